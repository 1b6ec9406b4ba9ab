/*
 * Unchecked exception for duplicate data; it can carry no detail, a message, or a wrapped cause
 * exception.
 */
package com.albeto.android.hanatalk.provider;

public class DuplicationException extends RuntimeException {
    private static final long serialVersionUID = 516136015813043430L;

    public DuplicationException() {
    }

    public DuplicationException(String detailMessage) {
        super(detailMessage);
    }

    public DuplicationException(Exception ex) {
        super(ex);
    }
}
