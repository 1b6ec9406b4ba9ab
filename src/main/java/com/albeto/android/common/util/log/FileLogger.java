/*
 * Appends text lines to one log file in a HanaTalk folder under external storage, through a single
 * shared instance. init resolves the folder, closes any open writer and opens the named file for
 * appending. write then echoes each message to logcat and appends it, and release closes the file.
 * Until init succeeds the writer is null and write does nothing.
 */
package com.albeto.android.common.util.log;

import android.os.Environment;
import android.util.Log;

import com.albeto.android.common.util.DateTimeUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileLogger {
    private FileWriter writer;
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance.
     */
    private static volatile FileLogger logger = null;

    private FileLogger() {
    }

    /**
     * 인스턴스 생성
     */
    public static FileLogger getInstance() {
        if (logger == null) {
            synchronized (FileLogger.class) {
                if (logger == null) {
                    logger = new FileLogger();
                }
            }
        }

        return logger;
    }

    /**
     * Log 파일 생성할 폴더를 얻어온다.
     */
    public File getDirectory() {
        File sdDir = Environment.getExternalStorageDirectory();

        // A null result means external storage is not writable, and callers then skip logging.
        if (sdDir.canWrite()) {
            File dir = new File(sdDir, "HanaTalk");

            // A plain file named HanaTalk is removed so the folder can take its place.
            if (dir.isFile()) {
                dir.delete();
            }

            if (!dir.exists()) {
                dir.mkdir();
            }

            return dir;
        } else {
            return null;
        }
    }

    /**
     * Log 파일 생성
     *
     * @param fileName
     */
    public void init(String fileName) {
        File sdDir = getDirectory();

        if (null == sdDir) {
            return;
        }

        // 새로운 로그 파일을 생성하기 전에 이전 로그 파일 Release
        release();

        // 새로운 로그 파일 생성
        File file = new File(sdDir, fileName);

        try {
            // The file opens in append mode, so its earlier content is kept; if opening fails, the
            // writer stays null.
            writer = new FileWriter(file, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 해당 로그 파일 제거 처리
     */
    public void release() {
        if (null == writer) {
            return;
        }

        try {
            writer.close();
        } catch (IOException ex) {

        } finally {
            writer = null;
        }
    }

    public void write(String msg) {

        if (writer != null) {
            Log.d("LogToFile", msg);

            try {
                writer.write(msg + "\r\n");
                // Flushing after every line keeps entries on disk if the process dies.
                writer.flush();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    public void setLog(String type, int isNetwork, int netType, String isWifi2G, String remoteIP, String localIP, String deviceModel) {
        // Each record has the form
        // timestamp:M:type:isNetwork:netType:isWifi2G:remoteIP:MOBILE:localIP:deviceModel.
        FileLogger.getInstance().write(
                DateTimeUtils.getTimeStampForLog(System.currentTimeMillis())
                        + ":M:" + type + ":" + isNetwork + ":" + netType + ":" + isWifi2G
                        + ":" + remoteIP + ":MOBILE:" + localIP + ":" + deviceModel);
    }

}
