/*
 * Sends error, info and warning entries to FileLogger and drops verbose, debug and write calls.
 * Each logged entry starts with its level, the Android release and the tag. Entries are skipped
 * while the active config is the beta one. Nothing reaches the file until FileLogger.init has
 * opened one.
 */
package com.albeto.android.common.util.log;

import android.os.Build;

import com.albeto.android.hanatalk.config.Config;
import com.albeto.android.hanatalk.config.ConfigHanaTalkBeta;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 콘솔에는 출력하지 않고, 베타 버전이 아니면 Error / Info / Warn 로그만 파일에 남김.
 */
public class LoggerStrategyNoLog implements ILoggerStrategy {

    /**
     * This value is read once, when the class loads.
     */
    private static String mVersion = Build.VERSION.RELEASE; // OS 버전

    @Override
    public void e(String tag, String msg) {

        if (!(Config.getConfig() instanceof ConfigHanaTalkBeta)) {
            StringWriter stringWriter = new StringWriter();
            // A new, unthrown Exception captures the caller's stack, so error and info entries
            // show where they were logged; warnings leave it out.
            new Exception().printStackTrace((new PrintWriter(stringWriter)));
            FileLogger.getInstance().write("ERROR:" + mVersion + "|" + tag + "|" + msg + " Error Log" + stringWriter.toString());
        }
    }

    @Override
    public void i(String tag, String msg) {

        if (!(Config.getConfig() instanceof ConfigHanaTalkBeta)) {
            StringWriter stringWriter = new StringWriter();
            new Exception().printStackTrace((new PrintWriter(stringWriter)));
            FileLogger.getInstance().write("INFO:" + mVersion + "|" + tag + "|" + msg + " info Log" + stringWriter.toString());
        }
    }

    @Override
    public void w(String tag, String msg) {

        if (!(Config.getConfig() instanceof ConfigHanaTalkBeta))
            FileLogger.getInstance().write("WARN:" + mVersion + "|" + tag + "|" + msg);
    }

    @Override
    public void v(String tag, String msg) {

    }

    @Override
    public void d(String tag, String msg) {

    }

    @Override
    public void write(int netType, String type, String msg) {

    }
}
