/*
 * Downloads one file for a chat transfer job and records its progress in the chat table.
 * TransferRun first calls startWork, which binds the job's FileDownloadData and marks it started;
 * doWork then runs requestFileDownload. That method builds the request URL, checks free space, and
 * streams the response into internal or external storage. Along the way onProgress, onSuccess,
 * onError and onCancel forward to the optional progressHttpListener and write the row status
 * through FileTransferDAO, which finds the row by _id. mFile, _id and the progress timestamp are
 * shared between the download loop and these callbacks.
 */
package com.albeto.android.common.transfer;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.albeto.android.common.util.FileUtils;
import com.albeto.android.common.util.MemoryStatusUtils;
import com.albeto.android.common.util.StringUtils;
import com.albeto.android.common.util.log.Logger;
import com.albeto.android.hanatalk.common.ui.DialogCreator;
import com.albeto.android.hanatalk.common.util.ParameterUtils;
import com.albeto.android.hanatalk.config.Config;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DownloadRun extends TransferRun {

    /**
     * Set in startWork; every later method reads it, so doWork must not run before startWork.
     */
    private FileDownloadData mFileDownloadData;
    private File mFile;

    /**
     * Wall-clock time in ms of the last progress update that was forwarded, used to throttle
     * updates.
     */
    private long progressUpdatedItem;
    private static final String TAG = DownloadRun.class.getSimpleName();

    /**
     * Job id copied from the data in startWork; the DAO uses it as file_transfer_id to find the
     * chat row.
     */
    private long _id;

    public DownloadRun(Context context, FileTransferData item) {
        super(context, item);
    }

    @Override
    protected void startWork() {
        super.startWork();

        // The cast assumes the job was created with a FileDownloadData; any other FileTransferData
        // subclass throws ClassCastException here.
        mFileDownloadData = (FileDownloadData) fileTransfer;
        _id = mFileDownloadData.getId();
        Logger.d(TAG, "_id == " + _id);

        mFileDownloadData.setState(FileDownloadData.STATUS_STARTED);
    }

    @Override
    protected void doWork() {
        requestFileDownload();
    }

    private void requestFileDownload() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("filePath", mFileDownloadData.getDownloadUrl()));
        ParameterUtils.addDefaultParams(params);
        String url = Config.getNoteWasUrl() + "api/talk/file/download.nhn";

        InputStream in = null;
        BufferedOutputStream fout = null;
        // The local name comes from the download URL, not from getFileName.
        String fileName = StringUtils.replaceAllPathToUnderLine(mFileDownloadData.getDownloadUrl());

        try {
            url = buildUriWithParams(url, params);
            URL u = new URL(url);

            Logger.d(TAG, "download url : " + u);

            URLConnection connection = u.openConnection();
            connection.setConnectTimeout(3000);
            connection.setDoOutput(true);
            connection.connect();

            // getContentLength gives -1 when the server sends no length; that value is stored and
            // also used for the space checks.
            mFileDownloadData.setFileSize(connection.getContentLength());

            // The space check runs before any bytes are read. On failure the row is marked failed
            // via onCancel, the dialog is posted, and onSuccess is never reached.
            if (!isEnoughMemory(connection.getContentLength())) {
                onCancel();
                showNotEnoughMemoryErrorDialog();
                return;
            }

            in = connection.getInputStream();
            fout = new BufferedOutputStream(getFileOutputStream(fileName, connection.getContentLength()));

            // Copies in 4096-byte chunks. For a 10000-byte body, read goes 4096, 8192, 10000, with
            // a progress check after each chunk.
            byte data[] = new byte[4096];
            int size;
            int read = 0;
            while ((size = in.read(data)) != -1) {
                fout.write(data, 0, size);

                read += size;
                notifyProgress(_id, read, mFileDownloadData.getFileSize());
            }

            fout.flush();
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
            onError(-1, null);
            return;
        } finally {
            try { if (fout != null) fout.close(); } catch (Exception ignored) { }
            try { if (in != null) in.close(); } catch (Exception ignored) { }
        }
        // Reached only after the whole body was copied and flushed.
        onSuccess(mFile);
    }

    /**
     * Internal storage is preferred. For example, with a 10 MB body, 5 MB free internally and 50
     * MB free externally, the file goes to the download dir. mFile records the chosen path for
     * onSuccess, and null is returned when neither side has room.
     */
    private FileOutputStream getFileOutputStream(String fileName, long contentLength) throws FileNotFoundException {
        if (isEnoughInternalMemory(contentLength)) {
            mFile = FileUtils.getInternalChcheDir(context, fileName);
            return context.openFileOutput(fileName, Context.MODE_PRIVATE);
        } else if (isEnoughExternalMemory(contentLength)) {
            mFile = FileUtils.getDownloadDir(context, fileName);
            return new FileOutputStream(mFile);
        } else {
            return null;
        }
    }

    private boolean isEnoughMemory(long fileSize) {
        return isEnoughInternalMemory(fileSize) || isEnoughExternalMemory(fileSize);
    }

    private boolean isEnoughExternalMemory(long fileSize) {
        return MemoryStatusUtils.externalMemoryAvailable() && (MemoryStatusUtils.getAvailableExternalMemorySize() >= fileSize);
    }

    private boolean isEnoughInternalMemory(long fileSize) {
        return MemoryStatusUtils.getAvailableInternalMemorySize() >= fileSize;
    }

    private void notifyProgress(long id, long progress, long totalProgress) {
        // A canceled job stops reporting progress, but the copy loop keeps running.
        if (mFileDownloadData.getState() == FileDownloadData.STATUS_CANCELED) return;

        // Updates are skipped inside PROGRESS_UPDATE_INTERVAL_TIME unless the percent reaches 100.
        // For example, 4096 of 8192 bytes is 50% and is dropped if the interval has not passed,
        // while 8192 of 8192 always goes through, so the final 100% is written.
        if (System.currentTimeMillis() < progressUpdatedItem + PROGRESS_UPDATE_INTERVAL_TIME && (int) ((float) progress / (float) totalProgress * (float) 100) != 100) {
            return;
        }
        progressUpdatedItem = System.currentTimeMillis();

        onProgress(_id, progress, totalProgress);
    }

    @Override
    protected void onError(int errorCode, InputStream inputStream) {

        if (progressHttpListener != null)
            progressHttpListener.onError(errorCode, inputStream);

        // Uses the overload with an explicit state. It sets state 0, status FAILED and progress 0;
        // messageId -1 makes the DAO match by _id.
        FileTransferDAO.updateStatus(
                context, mFileDownloadData.getRoomId(), -1,
                0, _id, FileTransferData.STATUS_FAILED, 0);
    }

    @Override
    protected void onSuccess(Object data) {
        // A job canceled while downloading gets no success callback and no status write.
        if (mFileDownloadData.getState() == FileDownloadData.STATUS_CANCELED) return;
        if (progressHttpListener != null)
            progressHttpListener.onSuccess(data);

        // Completion is judged by the file existing at mFile: COMPLETE with 100% if so,
        // SERVER_ERROR with 0% if not.
        if (mFile != null && mFile.exists()) {
            FileTransferDAO.updateStatus(
                    context, mFileDownloadData.getRoomId(), -1,
                    _id, FileTransferData.STATUS_COMPLETE, 100);
        }
        else
            FileTransferDAO.updateStatus(
                    context, mFileDownloadData.getRoomId(), -1,
                    0, _id, FileTransferData.STATUS_SERVER_ERROR, 0);
    }

    @Override
    protected void onProgress(long id, long progress, long totalProgress) {
        if (progressHttpListener != null) {
            progressHttpListener.onProgress(id, progress, totalProgress);
        }

        // For example, 1024 of 4096 bytes gives 25. The status stays STARTED until onSuccess or
        // onError overwrites it.
        int percent = (int) ((float) progress / (float) totalProgress * (float) 100);

        FileTransferDAO.updateStatus(
                context,
                mFileDownloadData.getRoomId(),
                -1,
                _id,
                FileTransferData.STATUS_STARTED,
                percent);
    }

    /**
     * Records the row exactly as onError does (FAILED, progress 0, state 0), not as
     * STATUS_CANCELED.
     */
    protected void onCancel() {
        if (progressHttpListener != null)
            progressHttpListener.onCancel();

        FileTransferDAO.updateStatus(
                context,
                mFileDownloadData.getRoomId(),
                -1,
                0,
                _id,
                FileTransferData.STATUS_FAILED, 0);
    }

    private void showNotEnoughMemoryErrorDialog() {
        // Posts to the main looper so the dialog is built on the main thread, whatever thread the
        // download runs on.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                DialogCreator.createNoMoreMemorySpaceDialog(context, null).show();
            }
        });
    }
}
