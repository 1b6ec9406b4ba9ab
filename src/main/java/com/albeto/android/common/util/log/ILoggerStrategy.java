/*
 * Contract for swappable loggers: five tagged level methods plus a write taking a network type.
 */
package com.albeto.android.common.util.log;

public interface ILoggerStrategy {
    void e(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void v(String tag, String msg);

    void d(String tag, String msg);

    void write(int netType, String type, String msg);
}
