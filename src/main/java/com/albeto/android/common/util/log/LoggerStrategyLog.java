/*
 * Passes each log level straight to the matching android.util.Log call; write logs at debug level,
 * uses the given type as the tag and puts the network type and a bar in front of the message.
 */
package com.albeto.android.common.util.log;

import android.util.Log;

/**
 * 모든 로그를 콘솔(android.util.Log)에 출력.
 */
public class LoggerStrategyLog implements ILoggerStrategy {

    @Override
    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    @Override
    public void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    @Override
    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void write(int netType, String type, String msg) {
        Log.d(type, netType + "|" + msg);
    }
}
