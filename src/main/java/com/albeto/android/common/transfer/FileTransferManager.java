/*
 * Process-wide front end to FileTransferService: it starts the service, binds to it, and forwards
 * job and query calls once the binding is live. init or getInstance creates the single instance on
 * the application context and starts the bind. FileTransferConnection then stores the service and
 * fires the PrepareCallback, which flips enable. Until onServiceConnected runs, isStartCompleted
 * is false and every forwarding method returns false, 0 or does nothing. release and stop unbind
 * and clear the service reference.
 */
package com.albeto.android.common.transfer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.albeto.android.common.util.log.Logger;

public class FileTransferManager {
    private static final String TAG = "FileTransferManager";

    /**
     * Created once on the application context, so it does not hold an Activity.
     */
    private static FileTransferManager instance;
    private final Context context;
    private FileTransferService fileTransferService = null;
    private FileTransferConnection connection = null;
    private PrepareCallback prepareCallback;
    /**
     * True between the callback's onStart and onStop; release checks it before stopping.
     */
    private boolean enable = false;

    private FileTransferManager(Context context) {
        this.context = context;
    }

    /**
     * Safe to call repeatedly: the instance is created only once, and the bind is requested only
     * while no service is connected. The callback's onStart and onStop keep enable in step with
     * the binding.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new FileTransferManager(context.getApplicationContext());
        }

        if (!instance.isStartCompleted()) {
            instance.start(new PrepareCallback() {
                @Override
                public void onStart() {
                    instance.enable = true;
                }

                @Override
                public void onStop() {
                    instance.enable = false;
                }
            });
        }
    }

    public static void release() {
        if (instance != null && instance.enable) instance.stop();
    }

    public static FileTransferManager getInstance(Context context) {
        // A null context is rejected before any instance exists.
        if (context == null) throw new IllegalArgumentException();

        if (instance == null) {
            // The class lock covers only the first creation; later calls return the existing
            // instance without locking.
            synchronized (FileTransferManager.class) {
                init(context);
            }
        }

        return instance;
    }

    public interface PrepareCallback {
        void onStart();

        void onStop();
    }

    /**
     * Returns false only when startService finds no service. An earlier binding is unbound before
     * the new one, so at most one connection stays registered. The result arrives later through
     * onServiceConnected; if already bound, onStart fires at once.
     */
    public synchronized boolean start(PrepareCallback prepareCallback) {
        this.prepareCallback = prepareCallback;
        if (!isStartCompleted()) {
            Intent intent = new Intent(context, FileTransferService.class);

            if (context.startService(intent) == null) {
                return false;
            }

            if (connection != null) {
                context.unbindService(connection);
            }
            connection = new FileTransferConnection();
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } else {
            prepareCallback.onStart();
        }
        return true;
    }

    /**
     * onStop is called even when nothing was bound, so start must have set prepareCallback first.
     * The listener is removed before unbinding while the service is still reachable.
     */
    public synchronized void stop() {
        if (isStartCompleted()) {
            if (connection != null) {
                removeListener();
                context.unbindService(connection);
                connection = null;
                fileTransferService = null;
            }
        }

        prepareCallback.onStop();
    }

    public boolean isStartCompleted() {
        return fileTransferService != null;
    }

    /**
     * Returns the service's job id, or 0 when not yet bound, in which case the job is not queued.
     */
    public long addJob(TransferRun item) {
        long id = 0L;
        if(isStartCompleted()) {
            id = fileTransferService.addJob(item);
        }

        Logger.d(TAG, "FileTransferManager addJob : " + id);
        return id;
    }

    public boolean cancelJob(long jobId) {
        if (isStartCompleted()) {
            return fileTransferService.cancelJob(jobId);
        }
        return false;
    }

    public void cancelAllJob() {
        if (isStartCompleted()) {
            fileTransferService.cancelAllJob();
        }
    }

    public void cancelUploadAllJob() {
        if (isStartCompleted()) {
            fileTransferService.cancelUploadAllJob();
        }
    }

    public void cancelAutoUploadAllJob() {
        if (isStartCompleted()) {
            fileTransferService.cancelAutoUploadAllJob();
        }
    }

    public void cancelDownloadAllJob() {
        if (isStartCompleted()) {
            fileTransferService.cancelDownloadAllJob();
        }
    }

    public boolean isNowUpload() {
        if (isStartCompleted()) {
            return fileTransferService.isNowUpload();
        }
        return false;
    }

    public boolean isNowAutoUpload() {
        if (isStartCompleted()) {
            return fileTransferService.isNowAutoUpload();
        }
        return false;
    }

    public boolean isNowDownload() {
        if (isStartCompleted()) {
            return fileTransferService.isNowDownload();
        }
        return false;
    }

    public boolean isDownloadJob(long jobId) {
        if (isStartCompleted()) {
            return fileTransferService.isDownloadJob(jobId);
        }
        return false;
    }

    public boolean isUploadJob(long jobId) {
        if (isStartCompleted()) {
            return fileTransferService.isUploadJob(jobId);
        }
        return false;
    }

    public boolean isPauseAutoUpload() {
        if (isStartCompleted()) {
            return fileTransferService.isPauseAutoUpload();
        }
        return false;
    }

    public boolean isPauseUpload() {
        if (isStartCompleted()) {
            return fileTransferService.isPauseUpload();
        }
        return false;
    }

    public void setPauseUpload(boolean isPause) {
        if (isStartCompleted()) {
            fileTransferService.setPauseUpload(isPause);
        }
    }

    public boolean isPauseDownload() {
        if (isStartCompleted()) {
            return fileTransferService.isPauseDownload();
        }
        return false;
    }

    public void setPauseDownload(boolean isPause) {
        if (isStartCompleted()) {
            fileTransferService.setPauseDownload(isPause);
        }
    }

    public int getRemainUploadCount() {
        if (isStartCompleted()) {
            return fileTransferService.getRemainUploadCount();
        }
        return 0;
    }

    public int getRemainDownloadCount() {
        if (isStartCompleted()) {
            return fileTransferService.getRemainDownloadCount();
        }
        return 0;
    }

    public int getRemainAutoUploadCount() {
        if (isStartCompleted()) {
            return fileTransferService.getRemainAutoUploadCount();
        }
        return 0;
    }

    public void setListener(FileTransferService.FileTransferListener listener) {
        if (isStartCompleted()) {
            fileTransferService.setListener(listener);
        }
    }

    public void removeListener() {
        if (isStartCompleted()) {
            fileTransferService.removeListener();
        }
    }

    /**
     * Bridges bind events to the manager, updating the service reference and callback under the
     * manager's lock so they don't interleave with start and stop.
     */
    private class FileTransferConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Logger.d(TAG, "onServiceConnected");
            synchronized (FileTransferManager.this) {
                // Any exception from the binder cast or from onStart is dropped, so no error
                // reaches the caller.
                try {
                    fileTransferService = ((FileTransferService.LocalBinder) service).getService();
                    prepareCallback.onStart();
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Logger.d(TAG, "onServiceDisconnected");
            synchronized (FileTransferManager.this) {
                // Clearing the reference makes every forwarding method fall back to its default
                // until the service reconnects.
                fileTransferService = null;
                prepareCallback.onStop();
            }
        }
    }
}
