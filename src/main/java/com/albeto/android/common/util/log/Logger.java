package com.albeto.android.common.util.log;

/**
 * 필요한 로그를 한 곳에서 정의하도록 함.
 */
public class Logger {

    private static ILoggerStrategy logger = new LoggerStrategyLog();

    /**
     * 사용할 Logger 형태를 설정
     *
     * @param logger
     */
    public static void setLogger(ILoggerStrategy logger) {
        Logger.logger = logger;
    }

    // 아래 로그 함수들은 출력하지 않음.
    public static void e(String tag, String msg) {
    }

    public static void i(String tag, String msg) {
    }

    public static void w(String tag, String msg) {
    }

    public static void v(String tag, String msg) {
    }

    public static void d(String tag, String msg) {
    }

    public static void write(int netType, String type, String msg) {
    }
}
