/*
 * Uploads the file of one transfer record to the server as a multipart POST, and reports progress
 * and the outcome to a listener and to FileTransferDAO. startWork must run before doWork and the
 * callbacks, because it sets mFileUploadData and _id, which they all read. doWork checks that the
 * file exists, calls requestFileUpload, and handleResult then routes to onSuccess or onError.
 * Upload progress travels from the multipart helper through the listener field to notifyProgress,
 * which throttles it before onProgress. The static helpers are separate calls that fetch an attach
 * id, upload to the note attach endpoint, or delete an attachment.
 */
package com.albeto.android.common.transfer;

import android.content.Context;

import com.google.gson.Gson;
import com.albeto.android.common.network.http.HttpServiceHelper;
import com.albeto.android.common.network.http.MultipartHelper;
import com.albeto.android.common.network.http.multipart.FilePart;
import com.albeto.android.common.util.IOUtils;
import com.albeto.android.common.util.log.Logger;
import com.albeto.android.hanatalk.chat.data.SendChatAttachmentResult;
import com.albeto.android.hanatalk.common.util.ParameterUtils;
import com.albeto.android.hanatalk.config.Config;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Runs one upload through the TransferRun lifecycle and holds static helpers for the note
 * attachment endpoints.
 */
public class UploadRun extends TransferRun {
    private static final String TAG = "UploadRun";
    /**
     * This is the same object as fileTransfer, cast in startWork, so state and result set here are
     * seen by whoever holds that transfer.
     */
    private FileUploadData mFileUploadData;
    /**
     * This is the transfer id, cached in startWork. Progress and DAO updates report it in place of
     * any id passed in by a listener.
     */
    private long _id;
    /**
     * In this class these framing constants are used only by HttpFileUpload, which writes its
     * multipart body by hand.
     */
    protected static final String CRLF = "\r\n";
    protected static final String TWO_HYPHENS = "--";
    protected static final String BOUNDARY = "*****b*o*u*n*d*a*r*y*****";

    /**
     * Receives the attachId string that getAttachId reads from the server response.
     */
    public static interface OnGetAttachIdResult {
        void onResult(String attachId);
    }

    public UploadRun(Context context, FileTransferData fileTransfer) {
        super(context, fileTransfer);
    }

    @Override
    protected void startWork() {
        super.startWork();
        mFileUploadData = (FileUploadData) fileTransfer;
        _id = fileTransfer.getId();
        Logger.d(TAG, "_id == " + _id);
        // Marks the transfer with state 6, the same status code onProgress writes to the DAO while
        // bytes are flowing.
        mFileUploadData.setState(6);
    }

    @Override
    protected void doWork() {
        File attachFile = new File(mFileUploadData.getFilePath());
        // A missing file sets state 5, reports error -1 to the listener and FileTransferDAO, and
        // returns. No request is sent.
        if (!attachFile.exists()) {
            Logger.e(TAG, "File Not Exist~~");
            mFileUploadData.setState(5);
            onError(-1, null);
            return;
        }
        // requestFileUpload returns mFileUploadData even when the request fails. On failure it
        // skips setResult, so handleResult tells failure apart by getResult() being null.
        handleResult(requestFileUpload(attachFile));
    }

    /**
     * Sends the file together with the default parameters to the note attach endpoint. It returns
     * realIndex when Result equals OK, ignoring case, and -1 for any other Result. Network, parse
     * and missing-key errors all propagate to the caller.
     */
    public static int requestFileUploadToNote(File attachFile, String attachId,
            FilePart.FilePartProgressListener listener) throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        ParameterUtils.addDefaultParams(params);

        // A null attachId and an empty one are treated alike: no attachId part is sent.
        if (attachId != null && !attachId.isEmpty()) {
            params.add(new BasicNameValuePair("attachId", attachId));
        }

        String url = Config.getNoteWasUrl() + "api/note/attach/send.nhn";

        MultipartHelper multipartHelper = new MultipartHelper(url);
        multipartHelper.setProgressListener(listener);

        for (NameValuePair param : params) {
            multipartHelper.setParameterPart(param.getName(), param.getValue());
        }

        // With a null file, only the parameter parts are posted.
        if (attachFile != null) {
            multipartHelper.setFilePart("file", attachFile.getAbsolutePath());
        }

        HttpEntity entity = multipartHelper.execute().getEntity();

        String result = IOUtils.toString(entity.getContent());
        entity.consumeContent();
        JSONObject jsonObject = new JSONObject(result);
        String Result = jsonObject.getString("Result");
        if (Result != null && Result.equalsIgnoreCase("OK")) {
            int realIndex = jsonObject.getInt("realIndex");
            return realIndex;
        }

        return -1;
    }

    /**
     * Returns true only when the response's Result equals OK, ignoring case. The finally block
     * closes the helper and consumes the entity even if reading or parsing throws.
     */
    public static boolean deleteAttachment(String attachId, int realIndex) throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        ParameterUtils.addDefaultParams(params);

        params.add(new BasicNameValuePair("attachId", attachId));
        // Concatenating with an empty string turns the int into a decimal string, for example 3
        // becomes "3".
        params.add(new BasicNameValuePair("realIndex", "" + realIndex));

        HttpServiceHelper helper = new HttpServiceHelper(Config.getNoteWasUrl()
                + "api/note/attach/delete.nhn", 0);
        helper.setHttpMethod(1);
        helper.setRequestParameter(params);
        HttpEntity httpEntity = null;
        try {
            httpEntity = helper.execute();
            String jsonStr = IOUtils.toString(httpEntity.getContent());

            Logger.d("HttpEntity.getContent()", jsonStr);

            JSONObject jsonObject = new JSONObject(jsonStr);

            String Result = jsonObject.getString("Result");
            if (Result != null && Result.equalsIgnoreCase("OK")) {
                return true;
            } else {
                return false;
            }
        } finally {
            helper.close();
            if (httpEntity != null) {
                httpEntity.consumeContent();
            }
        }
    }

    /**
     * Fetches a new attach id with default parameters only, using HTTP method code 0, and passes
     * it to the callback synchronously on the calling thread. If the attachId value is not a
     * string, the cast throws before the callback runs.
     */
    public static void getAttachId(OnGetAttachIdResult result) throws Exception {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        ParameterUtils.addDefaultParams(params);

        HttpServiceHelper helper = new HttpServiceHelper(Config.getNoteWasUrl()
                + "api/note/attach/getId.nhn", 0);
        helper.setHttpMethod(0);
        helper.setRequestParameter(params);
        HttpEntity httpEntity = null;
        try {
            httpEntity = helper.execute();
            String jsonStr = IOUtils.toString(httpEntity.getContent());

            Logger.d("HttpEntity.getContent()", jsonStr);

            JSONObject jsonObject = new JSONObject(jsonStr);

            result.onResult((String) jsonObject.get("attachId"));
        } finally {
            helper.close();
            if (httpEntity != null) {
                httpEntity.consumeContent();
            }
        }
    }

    /**
     * Posts the file to the talk upload endpoint, with progress reported through the listener
     * field. Every exception is caught and logged, so this method never throws, and a failure
     * shows only as a result that was never set.
     */
    private FileUploadData requestFileUpload(File attachFile) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        ParameterUtils.addDefaultParams(params);

        String url = Config.getNoteWasUrl() + "api/talk/file/upload.nhn";

        MultipartHelper multipartHelper = new MultipartHelper(url);
        multipartHelper.setProgressListener(listener);
        for (NameValuePair param : params) {
            multipartHelper.setParameterPart(param.getName(), param.getValue());
            Logger.d(TAG, "name : " + param.getName() + ", value : " + param.getValue());
        }

        Logger.d(TAG, "request Url" + url);

        if (attachFile != null) {
            multipartHelper.setFilePart("file", attachFile.getAbsolutePath());
        }

        SendChatAttachmentResult result = new SendChatAttachmentResult();
        HttpEntity httpEntity = null;

        try {
            httpEntity = multipartHelper.execute().getEntity();
            String jsonStr = IOUtils.toString(httpEntity.getContent());
            // Gson maps the JSON body onto SendChatAttachmentResult and replaces the empty
            // instance created above.
            result = new Gson().fromJson(jsonStr, SendChatAttachmentResult.class);

            Logger.d(TAG, "upload result : " + result);
            mFileUploadData.setResult(result);

        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());

        } finally {
            // consumeContent has its own try, so an IOException it throws cannot escape this
            // method.
            try {
                if (httpEntity != null) {
                    httpEntity.consumeContent();
                }
            } catch (IOException e) {
                Logger.d(TAG, e.getMessage());
            }
        }

        return mFileUploadData;
    }

    /**
     * Streams the file over HttpsURLConnection as a single part named file, with the name/value
     * pairs placed in the URL query through buildUriWithParams. The JSON reply is stored as the
     * result, and any exception calls onError(-1, null).
     */
    private void HttpFileUpload(String urlString, List<NameValuePair> nameValuePairs,
            String fileName, long totalSize) {
        HttpsURLConnection connection = null;
        DataOutputStream outputStream = null;
        FileInputStream fileStream = null;
        InputStream is = null;

        int bytesRead = 0, bytesAvailable = 0, bufferSize = 0;
        int bufferMaxSize = 1024;

        byte[] buffer;

        try {
            fileStream = new FileInputStream(fileName);
            URL url = new URL(buildUriWithParams(urlString, nameValuePairs));
            connection = (HttpsURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");

            connection.setConnectTimeout(15000);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary="
                    + BOUNDARY);

            outputStream = new DataOutputStream(connection.getOutputStream());
            outputStream.writeBytes(TWO_HYPHENS + BOUNDARY + CRLF);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\""
                    + fileName + "\"" + CRLF);
            outputStream.writeBytes(CRLF);

            bytesAvailable = fileStream.available();
            // Each chunk is at most 1024 bytes. For example, with 2500 bytes available the reads
            // take 1024, then 1024, then 452; then available() gives 0, the read of 0 bytes
            // returns 0 and the loop stops.
            bufferSize = Math.min(bytesAvailable, bufferMaxSize);
            buffer = new byte[bufferSize];
            bytesRead = fileStream.read(buffer, 0, bufferSize);

            int totalRead = 0;

            while (bytesRead > 0) {
                outputStream.write(buffer, 0, bufferSize);
                bytesAvailable = fileStream.available();
                bufferSize = Math.min(bytesAvailable, bufferMaxSize);
                bytesRead = fileStream.read(buffer, 0, bufferSize);
                totalRead += bytesRead;

                if (listener != null) {
                    listener.onProgress(_id, totalRead, totalSize);
                }
            }

            outputStream.writeBytes(CRLF);
            // The closing delimiter is the boundary with two trailing hyphens, which ends the
            // multipart body.
            outputStream.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + CRLF);

            fileStream.close();

            // The body is flushed before getInputStream, which sends the request and waits for the
            // response.
            outputStream.flush();

            is = connection.getInputStream();
            SendChatAttachmentResult resultVo = new SendChatAttachmentResult();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));

            resultVo = new Gson().fromJson(rd, SendChatAttachmentResult.class);

            Logger.d(TAG, "upload result : " + resultVo);

            mFileUploadData.setResult(resultVo);

        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
            onError(-1, null);
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(outputStream);
            IOUtils.closeQuietly(fileStream);
        }
    }

    /**
     * A null upload record or a null parsed result both count as failure with code -1. Any parsed
     * result, even one whose Result is not OK, goes to onSuccess.
     */
    private void handleResult(FileUploadData fileUploadData) {
        if (fileUploadData == null || fileUploadData.getResult() == null) {
            onError(-1, null);
        } else {
            onSuccess(fileUploadData);
        }
    }

    /**
     * Adapts the multipart helper's progress callback into notifyProgress, so every upload path
     * shares the same throttling.
     */
    private final FilePart.FilePartProgressListener listener = new FilePart.FilePartProgressListener() {

        @Override
        public void onProgress(long id, long size, long totalSize) {
            notifyProgress(id, size, totalSize);
        }
    };

    /**
     * Holds the time in milliseconds of the last progress update forwarded. It starts at 0, so the
     * first update always passes.
     */
    private long progressUpdatedItem;

    private void notifyProgress(long id, long size, long totalSize) {
        Logger.d(TAG, "size : " + size + ", totalSize : " + totalSize);
        // 중지상태인지 확인
        if (mFileUploadData.getState() == 4) {
            return;
        }

        long now = System.currentTimeMillis();
        // Drops the update if it arrives within PROGRESS_UPDATE_INTERVAL_TIME of the last one,
        // unless the truncated percentage is exactly 100. For example, 995 of 1000 gives 99 and
        // can be dropped, while 1000 of 1000 always passes.
        if (now < progressUpdatedItem + PROGRESS_UPDATE_INTERVAL_TIME
                && (int) (((float) size / totalSize) * 100) != 100) {
            return;
        }
        progressUpdatedItem = System.currentTimeMillis();

        // Forwards the cached _id rather than the id argument.
        onProgress(_id, size, totalSize);
    }

    /**
     * Notifies the listener first, then writes status 5 with progress 0 for this transfer in the
     * DAO.
     */
    @Override
    protected void onError(int errorCode, InputStream errorResult) {
        if (progressHttpListener != null) {
            progressHttpListener.onError(errorCode, errorResult);
        }
        FileTransferDAO.updateStatus(context, mFileUploadData.getRoomId(), -1, 0, _id,
                5, 0);
    }

    @Override
    protected void onSuccess(Object result) {

        // 중지상태인지 확인
        if (mFileUploadData.getState() == 4) {
            return;
        }

        if (progressHttpListener != null) {
            progressHttpListener.onSuccess(result);
        }
        FileUploadData uploadData = (FileUploadData) result;
        // This comparison is case-sensitive, unlike the static helpers. OK records status 1 at 100
        // percent; any other Result records status 7 at 0.
        if ("OK".equals(uploadData.getResult().getResult())) {
            FileTransferDAO.updateStatus(context, mFileUploadData.getRoomId(), -1, _id,
                    1, 100);
        } else {
            FileTransferDAO.updateStatus(context, mFileUploadData.getRoomId(), -1, 0, _id,
                    7, 0);
        }
    }

    /**
     * Forwards the raw byte counts to the listener and stores a truncated percentage with status
     * 6. For example, 512 of 2048 gives 25.
     */
    @Override
    protected void onProgress(long id, long size, long totalSize) {
        if (progressHttpListener != null) {
            progressHttpListener.onProgress(id, size, totalSize);
        }
        int progress = (int) (((float) size / (float) totalSize) * 100);
        Logger.d(TAG, "onProgress : " + progress);
        FileTransferDAO.updateStatus(context, mFileUploadData.getRoomId(), -1, _id,
                6, progress);
    }
}
