/*
 * Contract for stopping a job; the flag says whether to interrupt.
 */
package com.albeto.android.common.transfer;

public interface Cancelable {
    void cancel(boolean interrupt);
}
