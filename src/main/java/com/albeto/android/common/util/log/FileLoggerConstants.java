/*
 * Message type labels for log entries, each paired with an acknowledgement variant.
 */
package com.albeto.android.common.util.log;

public interface FileLoggerConstants {
    String MSG = "MSG";
    String MSG_ACK = "MSG_ACK";

    String MSG_RESULT = "MSG_RESULT";
    String MSG_RESULT_ACK = "MSG_RESULT_ACK";

    String MSG_RELAY = "MSG_RELAY";
    String MSG_RELAY_ACK = "MSG_RELAY_ACK";
}
