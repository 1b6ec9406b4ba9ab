/*
 * A lazily created single instance whose getClassAndMethodName returns "Class / method" for its
 * caller, read from stack frame 1 of a new exception.
 */
package com.albeto.android.common.util.log;

public class LoggerInfo {

    private static LoggerInfo instance = null;

    public static LoggerInfo getInstance() {
        if (null == instance) {
            instance = new LoggerInfo();
        }

        return instance;
    }

    // class 명과 method 명을 얻어오는 함수
    public String getClassAndMethodName() {

        return (new Exception().getStackTrace()[1].getClassName() + " / " + new Exception()
                .getStackTrace()[1].getMethodName());
    }
}
