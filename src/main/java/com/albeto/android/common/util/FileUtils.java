package com.albeto.android.common.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.albeto.android.hanatalk.note.data.AttachmentDownloadManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

    private static final String HANATALK_DIRECTORY = "HanaTalk";
    private static final String DOWNLOAD_DIRECTORY = "download";
    private static final String CAMERA_DIRECTORY = "camera";

    /**
     * 마지막 '.' 뒤의 확장자 (점 제외, 대소문자 그대로). 없으면 ""
     */
    public static String getExtension(String fileName) {
        int dot = (fileName == null) ? -1 : fileName.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }

        return fileName.substring(dot + 1);
    }

    /**
     * 쪽지 첨부파일을 저장할 이름: 확장자 앞에 "_" + 쪽지 번호를 붙인다 ("a.pdf", "12" -> "a_12.pdf").
     * 번호가 없으면(공지 "") 이름 그대로.
     */
    public static String getFileRenameWithNoteSeq(String fileName, String sedRcvSeq) {
        if (StringUtils.isEmpty(sedRcvSeq)) {
            return fileName;
        }

        int dot = fileName.lastIndexOf('.');
        if (dot < 0) {
            return fileName + "_" + sedRcvSeq;
        }

        return fileName.substring(0, dot) + "_" + sedRcvSeq + fileName.substring(dot);
    }

    /**
     * AttachmentDownloadService가 받아 둔 파일이 다운로드 폴더에 있는지
     */
    public static boolean isExistsHanaTalkDownloadedFile(String fileName, String sedRcvSeq) {
        String directory = AttachmentDownloadManager.getInstance().getDownloadAttachmentDirectory();
        return new File(directory, getFileRenameWithNoteSeq(fileName, sedRcvSeq)).exists();
    }

    /**
     * 외장 저장소의 HanaTalk 폴더 (없으면 만든다)
     */
    public static File getSDcardDirectory() {
        File dir = new File(Environment.getExternalStorageDirectory(), HANATALK_DIRECTORY);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * DownloadRun이 채팅 파일을 저장한 곳: 내부 저장소에 있으면 그 파일, 아니면 외장 다운로드 폴더의 파일
     */
    public static File getDownloadedFile(Context context, String downloadUrl) {
        String fileName = StringUtils.replaceAllPathToUnderLine(downloadUrl);

        File internalFile = getInternalChcheDir(context, fileName);
        if (internalFile.exists()) {
            return internalFile;
        }

        return getDownloadDir(context, fileName);
    }

    /**
     * Context.openFileOutput(fileName)이 쓰는 파일
     */
    public static File getInternalChcheDir(Context context, String fileName) {
        return new File(context.getFilesDir(), fileName);
    }

    /**
     * 외장 저장소 HanaTalk/download 안의 파일 (폴더는 만들어 둔다)
     */
    public static File getDownloadDir(Context context, String fileName) {
        File dir = new File(getSDcardDirectory(), DOWNLOAD_DIRECTORY);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return new File(dir, fileName);
    }

    /**
     * 카메라 촬영 결과를 받을 새 파일 (외장 저장소 HanaTalk/camera, FileProvider external-path 안)
     */
    public static File getOutputMediaFile(Context context, String type) {
        File dir = new File(getSDcardDirectory(), CAMERA_DIRECTORY);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        if ("image".equals(type)) {
            return new File(dir, "IMG_" + timeStamp + ".jpg");
        }
        return new File(dir, "VID_" + timeStamp + ".mp4");
    }

    /**
     * file:// 은 경로, content:// 는 MediaStore의 _data, http(s)(웹 앨범)는 주소 그대로. 알 수 없으면 null
     */
    public static String getAbsolutePath(Context context, Uri uri) {
        String scheme = uri.getScheme();

        if ("file".equals(scheme)) {
            return uri.getPath();
        }

        if ("http".equals(scheme) || "https".equals(scheme)) {
            return uri.toString();
        }

        if ("content".equals(scheme)) {
            String path = null;
            Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
            if (cursor != null) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0 && cursor.moveToFirst()) {
                    path = cursor.getString(index);
                }
                cursor.close();
            }
            return path;
        }

        return null;
    }

    public static long getFileSize(String path) {
        return new File(path).length();
    }

    /**
     * 경로의 마지막 부분
     */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
