/*
 * Downloads queued note attachments one at a time and reports each one through notifications. Each
 * start command rebuilds the shared notification builder and progress layout, then runs
 * FileDownloadServiceTask on the next item taken from the AttachmentDownloadManager singleton. The
 * task hands the URL to the system DownloadManager, polls it on a joined thread to drive a
 * progress notification under one fixed id, and in onPostExecute posts a result notification for
 * that file, keyed by the item's hash code. From there it either chains a new task for the next
 * queued item or stops the service, which happens on failure, low storage, cancellation or an
 * empty queue.
 */
package com.albeto.android.hanatalk.service;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.RemoteViews;

import com.albeto.android.common.util.FileUtils;
import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.data.AttachmentItem;
import com.albeto.android.hanatalk.note.data.AttachmentDownloadManager;
import com.albeto.android.hanatalk.note.ui.AttachmentDownloadCancelActivity;
import com.albeto.android.hanatalk.push.NotificationUtils;

import java.io.File;

public class AttachmentDownloadService extends Service {

    /**
     * Selectors for getPendingIntentByIntentType: 1100 gives a bare content intent, 1101 opens the
     * downloaded file, and 1102 opens the cancel screen.
     */
    private static final int INTENT_NOTIFICATION_INITIALIZE   = 1100;
    private static final int INTENT_LAUNCH_FILE               = 1101;
    private static final int INTENT_CANCEL_DOWNLOAD           = 1102;
    /**
     * Fixed id of the single progress notification. Per-file result notifications use the item
     * hash code instead, so a result does not replace the progress bar and each file keeps its own
     * entry.
     */
    private static final int DOWNLOADING_NOTIFICATION_ID      = 292513;

    /**
     * Shared notification state, created in initNotificationViews and changed by the task on the
     * main thread and on the polling thread. Values set on the builder stay on it until they are
     * overwritten.
     */
    private NotificationManager mNotificationManager;
    private Notification.Builder mNotificationBuilder;
    private RemoteViews mRemoteViews;
    private PendingIntent mContentIntent;

    private AttachmentDownloadManager fileDownloadManager;

    /**
     * mNoteSedRcvSeq is set by getFileData and mFileNameWithNoteSeq by doInBackground; together
     * they name the saved file.
     */
    private String mNoteSedRcvSeq;
    private String mFileNameWithNoteSeq;

    /**
     * Latest start id. stopSelf(mStartId) stops the service only if no newer start request arrived
     * after this one.
     */
    private int mStartId;

    /**
     * Started-only service; binding is not supported.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        mStartId = startId;
        fileDownloadManager = AttachmentDownloadManager.getInstance();
        initNotificationViews();
        startFileDownloadTask();
        NotificationUtils.extractDefaultNotificationTextColorAndSizeFromCurrentPlatform(getApplicationContext());
        return START_STICKY_COMPATIBILITY;
    }

    /**
     * Sets the defaults that every notification inherits from the shared builder: icon, ticker,
     * timestamp and, from Lollipop on (setColor exists only from API 21), the theme colour. The
     * RemoteViews inflate the attachment_download layout, whose progress bar and percentage text
     * the polling thread updates.
     */
    private void initNotificationViews() {
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationBuilder = new Notification.Builder(getApplicationContext());
        mNotificationBuilder.setSmallIcon(R.drawable.ic_stat_ic_notification);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mNotificationBuilder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.hanatalk_theme));
        }
        mNotificationBuilder.setTicker(getResources().getString(R.string.note_attachment_download_starting));
        mNotificationBuilder.setWhen(System.currentTimeMillis());
        mRemoteViews = new RemoteViews(getPackageName(), R.layout.attachment_download);
        mContentIntent = getPendingIntentByIntentType(INTENT_NOTIFICATION_INITIALIZE, null, null);
    }

    private void startFileDownloadTask() {
        // The poll call is evaluated as the argument before executeOnExecutor is entered. The
        // thread pool executor lets this task run beside other AsyncTasks instead of queuing
        // behind them on the serial default.
        new FileDownloadServiceTask(getApplicationContext(), false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileDownloadManager.pollDownloadAttachmentData());
    }

    /**
     * Builds the PendingIntent for one of the three INTENT_ types; any other type returns null.
     * Every type uses request code 0 with FLAG_CANCEL_CURRENT, so an existing PendingIntent for an
     * equal intent is cancelled and replaced. The file and mimeType arguments are read only for
     * INTENT_LAUNCH_FILE.
     */
    private PendingIntent getPendingIntentByIntentType(int type, File file, String mimeType) {
        PendingIntent pendingIntent = null;
        switch (type) {
            case INTENT_NOTIFICATION_INITIALIZE:
                Intent intentFirst = new Intent();
                intentFirst.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, intentFirst, PendingIntent.FLAG_CANCEL_CURRENT);
                break;
            case INTENT_LAUNCH_FILE :
                Intent intentSecond = new Intent();
                intentSecond.setAction(Intent.ACTION_VIEW);
                intentSecond.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri fileUri;
                if (Build.VERSION.SDK_INT >= 24){
                    intentSecond.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    fileUri = FileProvider.getUriForFile(getApplicationContext(), "com.albeto.android.hanatalk.provider", file);
                } else {
                    fileUri = Uri.fromFile(file);
                }
                intentSecond.setDataAndType(fileUri, mimeType);
                pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, intentSecond, PendingIntent.FLAG_CANCEL_CURRENT);
                break;
            case INTENT_CANCEL_DOWNLOAD:
                // The download_cancel extra tells this launch apart from the low-storage launch in
                // onPostExecute, which sets a different extra.
                Intent intentThird = new Intent(this, AttachmentDownloadCancelActivity.class);
                intentThird.putExtra("download_cancel", true);
                intentThird.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, intentThird, PendingIntent.FLAG_CANCEL_CURRENT);
                break;
            default:
                break;
        }
        return pendingIntent;
    }

    /**
     * Posts the custom-layout progress notification. Title and text are cleared first because the
     * shared builder still holds the ones set for earlier plain notifications. Assigning
     * FLAG_AUTO_CANCEL replaces any flags the builder set rather than adding to them, and the
     * content view stays on the builder afterwards.
     */
    private void showNotification(int id, RemoteViews remoteViews) {
        mNotificationBuilder.setContentTitle(null);
        mNotificationBuilder.setContentText(null);
        mNotificationBuilder.setContentIntent(mContentIntent);
        mNotificationBuilder.setContent(remoteViews);
        Notification notification = mNotificationBuilder.getNotification();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(id, notification);
    }

    private void showNotificationWithoutRemoteViews(int id , Notification notification) {
        mNotificationManager.notify(id, notification);
    }

    public boolean checkNextItemExist() {
        return fileDownloadManager.hasMoreAttachmentItem();
    }

    /**
     * Downloads one AttachmentItem. Its fields are filled on the worker thread and read later in
     * onPostExecute, which decides whether to chain the next task or stop the service.
     */
    private class FileDownloadServiceTask extends AdvancedAsyncTask<AttachmentItem, Integer, Void> {

        private static final int PERCENTAGE_DIVISION_VALUE = 37;

        private String mFileOriginalName;

        private String mMimeType;
        private String mDownloadUrl;

        private int mFileSizeKB;
        private long mFileSizeByte;
        private int mDownloadFileHashCode;

        private File mDownloadFile;

        private boolean isFailedDownloadBySocketException = false;

        /**
         * The cancelable argument is ignored; false is always passed to the superclass.
         */
        public FileDownloadServiceTask(Context context, boolean cancelable) {
            super(context, false);
        }

        /**
         * Copies the item's fields; a null item leaves them unset. The size is parsed from a
         * string, so a non-numeric size throws NumberFormatException and the task fails. The KB
         * value uses integer division, so 5000 bytes gives 4. The lower-cased name drives the MIME
         * lookup, the saved file name and the notification text.
         */
        private void getFileData(AttachmentItem item) {
            if (item != null) {
                mFileOriginalName = item.getFileName().toLowerCase();
                mDownloadUrl = item.getDownloadUrlWithTicket();
                mFileSizeByte = Long.parseLong(item.getFileSize());
                mNoteSedRcvSeq = item.getSedRcvSeq();
                mFileSizeKB = (int) (mFileSizeByte / 1024);
                // This hash code identifies the item in the completion broadcast and serves as the
                // id of its result notification.
                mDownloadFileHashCode = item.hashCode();
            }
        }

        @Override
        protected void onPreExecute(Context context) {
            super.onPreExecute(context);
            // Runs before the background work. It posts a plain "starting" notification, whose tap
            // opens the cancel screen, only when the manager reports no further queued item.
            if (!fileDownloadManager.hasMoreAttachmentItem()) {
                mContentIntent = getPendingIntentByIntentType(INTENT_CANCEL_DOWNLOAD, null, null);
                mNotificationBuilder.setSmallIcon(R.drawable.ic_stat_ic_notification);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mNotificationBuilder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.hanatalk_theme));
                }
                mNotificationBuilder.setTicker(getResources().getString(R.string.note_attachment_download_starting));
                mNotificationBuilder.setContentTitle(getResources().getString(R.string.noti_title));
                mNotificationBuilder.setContentText(getResources().getString(R.string.note_attachment_download_starting));
                mNotificationBuilder.setContentIntent(mContentIntent);
                mNotificationBuilder.setWhen(System.currentTimeMillis());
                Notification newNoti = mNotificationBuilder.getNotification();
                newNoti.flags = Notification.FLAG_AUTO_CANCEL;
                showNotificationWithoutRemoteViews(DOWNLOADING_NOTIFICATION_ID , newNoti);
            }
        }

        @Override
        protected Void doInBackground(Context context, AttachmentItem... params) throws Exception {
            getFileData(params[0]);
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            // The extension of the lower-cased name picks the MIME type. An unknown extension
            // yields null, which is later passed unchanged to the view intent.
            mMimeType = mimeTypeMap.getMimeTypeFromExtension(FileUtils.getExtension(mFileOriginalName));
            File downloadFileDirectory =  new File(fileDownloadManager.getDownloadAttachmentDirectory());
            // Creates the directory and any missing parents before the file path is built inside
            // it.
            if (!downloadFileDirectory.isDirectory()) {
                downloadFileDirectory.mkdirs();
            }
            // The on-disk name combines the file name with the note's sequence via FileUtils. The
            // existence check below uses this name to skip files that are already saved.
            mFileNameWithNoteSeq = FileUtils.getFileRenameWithNoteSeq(mFileOriginalName, mNoteSedRcvSeq);
            mDownloadFile = new File(fileDownloadManager.getDownloadAttachmentDirectory(), mFileNameWithNoteSeq);
            if(!mDownloadFile.exists()) {
                final DownloadManager dm = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
                // Wi-Fi and mobile networks are both allowed, including metered and roaming
                // connections. The destination is a file URI in the attachment directory.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mDownloadUrl))
                        .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setDestinationUri(Uri.fromFile(mDownloadFile))
                        .setAllowedOverMetered(true)
                        .setAllowedOverRoaming(true);
                // enqueue returns the id that the polling loop filters on.
                final long downloadId = dm.enqueue(request);
                // Poll the download's progress and update the notification until it succeeds or fails
                Thread pollThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Each pass queries the row for downloadId, with no delay between passes,
                        // and a missing row ends the loop as a failure. Status is read after the
                        // sizes, so the pass that sees success or failure still pushes one last
                        // progress update before the loop exits.
                        boolean downloading = true;
                        int bytes_downloaded;
                        int total_size;
                        while (downloading) {
                            DownloadManager.Query query = new DownloadManager.Query();
                            query.setFilterById(downloadId);
                            Cursor cursor = dm.query(query);
                            if (!cursor.moveToFirst()) {
                                cursor.close();
                                isFailedDownloadBySocketException = true;
                                break;
                            }
                            bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            total_size = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                                downloading = false;
                            }
                            if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                                isFailedDownloadBySocketException = true;
                                downloading = false;
                            }
                            // Example: 512 of 2048 bytes gives 0.25, shown as 25%. The double cast
                            // avoids integer division, which would stay at 0 until the download
                            // finished.
                            final int dl_progress = (int)(((double)bytes_downloaded / total_size) * 100);
                            // While the progress bar is shown, tapping the notification opens the
                            // cancel screen.
                            mContentIntent = getPendingIntentByIntentType(INTENT_CANCEL_DOWNLOAD, null, null);
                            mRemoteViews.setProgressBar(R.id.attachment_download_progress_bar, 100, dl_progress, false);
                            mRemoteViews.setTextViewText(R.id.attachment_download_percentage_text, dl_progress + "%");
                            showNotification(DOWNLOADING_NOTIFICATION_ID, mRemoteViews);
                            // The final progress is shown once the loop ends and the user has
                            // not cancelled; onPostExecute runs after this polling thread ends.
                            if (!downloading && !fileDownloadManager.isCancelDownloadCurrentAttachment()) {
                                showNotification(DOWNLOADING_NOTIFICATION_ID, mRemoteViews);
                            }
                            cursor.close();
                        }
                    }
                });
                pollThread.start();
                // join blocks the worker until polling ends. As a result, onPostExecute runs only
                // once the final status is known, and the flag written on the polling thread is
                // visible to it.
                pollThread.join();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Context context, Void result) {
            super.onPostExecute(context, result);
            sendBroadcast(new Intent("com.albeto.android.hanatalk.ATTACHMENT_DOWNLOAD_COMPLETE").putExtra("hashCode", mDownloadFileHashCode));
            // Read for the free-space check below; a null next item falls through to the last-item
            // branch.
            AttachmentItem nextAttachmentItem = fileDownloadManager.peekDownloadAttachmentData();
            if (isFailedDownloadBySocketException) {
                // A failure drops every queued item and the partial file, posts a "stopped"
                // notification under the item's own id, removes the progress notification and
                // stops the service.
                fileDownloadManager.removeAllDownloadItem();
                mDownloadFile.delete();
                mContentIntent = getPendingIntentByIntentType(INTENT_NOTIFICATION_INITIALIZE, null, null);
                mNotificationBuilder.setSmallIcon(R.drawable.ic_stat_ic_notification);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mNotificationBuilder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.hanatalk_theme));
                }
                mNotificationBuilder.setTicker(mFileOriginalName + " " + getResources().getString(R.string.note_attachment_download_stopped));
                mNotificationBuilder.setContentTitle(getResources().getString(R.string.noti_title));
                mNotificationBuilder.setContentText(mFileOriginalName + " " + getResources().getString(R.string.note_attachment_download_stopped));
                mNotificationBuilder.setContentIntent(mContentIntent);
                mNotificationBuilder.setWhen(System.currentTimeMillis());
                Notification errNoti = mNotificationBuilder.getNotification();
                errNoti.flags = Notification.FLAG_AUTO_CANCEL;
                showNotificationWithoutRemoteViews(mDownloadFileHashCode, errNoti);
                mNotificationManager.cancel(DOWNLOADING_NOTIFICATION_ID);
                stopSelf(mStartId);
                return;
            }
            if (fileDownloadManager.hasMoreAttachmentItem() && nextAttachmentItem != null ) {
                if (fileDownloadManager.isEnoughSpaceExternalStorage(nextAttachmentItem)) {
                    // The cancelled file is deleted and the flag reset before the next task
                    // starts, so the cancel applies to this item only.
                    if (fileDownloadManager.isCancelDownloadCurrentAttachment()) {
                        if (mDownloadFile != null) {
                            mDownloadFile.delete();
                        }
                        fileDownloadManager.setCancelCurrentDownloadAttachment(false);
                        startFileDownloadTask();
                    } else {
                        // The completion notification opens the saved file when tapped. Fields set
                        // here stay on the shared builder until the next task's showNotification
                        // clears the title and text.
                        mContentIntent = getPendingIntentByIntentType(INTENT_LAUNCH_FILE, mDownloadFile, mMimeType);
                        mNotificationBuilder.setSmallIcon(R.drawable.ic_stat_ic_notification);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            mNotificationBuilder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.hanatalk_theme));
                        }
                        mNotificationBuilder.setTicker(mFileOriginalName + " " + getResources().getString(R.string.note_attachment_download_completed));
                        mNotificationBuilder.setContentTitle(mFileOriginalName);
                        mNotificationBuilder.setContentText(getResources().getString(R.string.note_attachment_download_completed));
                        mNotificationBuilder.setContentIntent(mContentIntent);
                        mNotificationBuilder.setWhen(System.currentTimeMillis());
                        Notification newNoti = mNotificationBuilder.getNotification();
                        newNoti.flags = Notification.FLAG_AUTO_CANCEL;
                        showNotificationWithoutRemoteViews(mDownloadFileHashCode , newNoti);
                        startFileDownloadTask();
                    }
                } else {
                    // There is not enough space for the next item. The finished file is still
                    // offered for opening, the progress notification is removed, and the cancel
                    // activity is opened with the storage extra before the service stops.
                    mContentIntent = getPendingIntentByIntentType(INTENT_LAUNCH_FILE, mDownloadFile, mMimeType);
                    mNotificationBuilder.setSmallIcon(R.drawable.ic_stat_ic_notification);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mNotificationBuilder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.hanatalk_theme));
                    }
                    mNotificationBuilder.setTicker(getResources().getString(R.string.note_attachment_download_stopped_because_external_storage_space));
                    mNotificationBuilder.setContentTitle(getResources().getString(R.string.noti_title));
                    mNotificationBuilder.setContentText(getResources().getString(R.string.note_attachment_download_stopped_because_external_storage_space));
                    mNotificationBuilder.setContentIntent(mContentIntent);
                    mNotificationBuilder.setWhen(System.currentTimeMillis());
                    Notification newNoti = mNotificationBuilder.getNotification();
                    newNoti.flags = Notification.FLAG_AUTO_CANCEL;
                    showNotificationWithoutRemoteViews(mDownloadFileHashCode, newNoti);
                    mNotificationManager.cancel(DOWNLOADING_NOTIFICATION_ID);
                    Intent intent = new Intent(AttachmentDownloadService.this, AttachmentDownloadCancelActivity.class);
                    intent.putExtra("note_enough_free_space_external_storage", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    stopSelf(mStartId);
                }
            } else {
                // Last item: a cancelled download is deleted and its progress notification
                // cleared, with no result notification shown.
                if (fileDownloadManager.isCancelDownloadCurrentAttachment()) {
                    mDownloadFile.delete();
                    fileDownloadManager.setCancelCurrentDownloadAttachment(false);
                    mContentIntent = getPendingIntentByIntentType(INTENT_NOTIFICATION_INITIALIZE, null, null);
                    mNotificationManager.cancel(DOWNLOADING_NOTIFICATION_ID);
                    stopSelf(mStartId);
                } else {
                    mContentIntent = getPendingIntentByIntentType(INTENT_LAUNCH_FILE, mDownloadFile, mMimeType);
                    mNotificationManager.cancel(DOWNLOADING_NOTIFICATION_ID);
                    Context mContext = getApplicationContext();
                    // A fresh builder is used here so that the progress RemoteViews set on the
                    // shared builder by showNotification do not carry over into the completion
                    // notification.
                    Notification.Builder builder = new Notification.Builder(mContext);
                    builder.setSmallIcon(R.drawable.ic_stat_ic_notification);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.hanatalk_theme));
                    }
                    builder.setTicker(mFileOriginalName + " " + getResources().getString(R.string.note_attachment_download_completed));
                    builder.setContentTitle(mFileOriginalName);
                    builder.setContentText(getResources().getString(R.string.note_attachment_download_completed));
                    builder.setContentIntent(mContentIntent);
                    builder.setWhen(System.currentTimeMillis());
                    Notification newNoti = builder.getNotification();
                    newNoti.flags = Notification.FLAG_AUTO_CANCEL;
                    showNotificationWithoutRemoteViews(mDownloadFileHashCode, newNoti);
                    stopSelf(mStartId);
                }
                // Runs for both last-item outcomes, after their notifications are handled.
                fileDownloadManager.removeCurrentDownloadItem();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
