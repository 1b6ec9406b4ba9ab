/*
 * Records uncaught crashes to files unless the active build is the beta configuration. init names
 * the log file from branch, version code and type, opens it through FileLogger, and then installs
 * a handler. That handler writes each uncaught throwable's stack trace to its own file in the
 * FileLogger directory. It keeps the previous default handler and passes every crash on to it
 * afterwards.
 */
package com.albeto.android.common.util.log;

import android.content.Context;

import com.albeto.android.hanatalk.config.Config;
import com.albeto.android.hanatalk.config.ConfigHanaTalkBeta;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 강제 종료 및 예외처리 되지 않은 Crash 현상 발생시 해당 로직 수행
 */
public class CrashLogUtils {
    private static CrashLogUtils instance = new CrashLogUtils();

    private static String LOG_FILE_NAME = "";

    Thread.UncaughtExceptionHandler defaultCrashHandler;

    private CrashLogUtils() {

    }

    private static CrashLogUtils getInstance() {
        return instance;
    }

    public static boolean init(Context context, String branch, String versionCode, String type) {
        // For example, branch "main", version "12" and type "rel" give "main_12_rel.log".
        LOG_FILE_NAME = branch + "_" + versionCode + "_" + type + ".log";

        // 베타 버전은 Crash 로그 적재 안함.
        if (Config.getConfig() instanceof ConfigHanaTalkBeta) {
            return false;
        }

        FileLogger.getInstance().init(LOG_FILE_NAME);

        return CrashLogUtils.getInstance().startCrashHandler();
    }

    private boolean startCrashHandler() {
        try {
            // The previous handler is saved before it is replaced so the crash handler can
            // delegate to it.
            this.defaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();

            Thread.setDefaultUncaughtExceptionHandler(crashHandler);

            return true;
        } catch (Exception ex) {
            return false;
        }
    }


    private Thread.UncaughtExceptionHandler crashHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable e) {

            try {
                File sdDir = FileLogger.getInstance().getDirectory();

                if (null != sdDir) {
                    // Each crash gets its own file, named with the log name, "_crash_" and the
                    // current time in milliseconds.
                    File crashFile = new File(sdDir, LOG_FILE_NAME + "_crash_" + System.currentTimeMillis());

                    PrintWriter pr = new PrintWriter(new FileWriter(crashFile), true);
                    e.printStackTrace(pr);
                    pr.close();
                }
            } catch (Exception ex) {
                System.err.println("Exception..!!");
            } finally {
                // Delegating in finally passes the crash on even when writing the file failed.
                defaultCrashHandler.uncaughtException(thread, e);
            }
        }
    };

}
