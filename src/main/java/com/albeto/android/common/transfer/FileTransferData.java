/*
 * Base state for a transfer job: the mode, job id, status code and notification fields shared by
 * upload and download runs. The STATUS_ codes are the values written to the chat table's
 * file_transfer_status column and compared against getState.
 */
package com.albeto.android.common.transfer;

public class FileTransferData {

    /**
     * Status codes stored in the chat row and in state; 0 (STATUS_NONE) is also the default of
     * state.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_COMPLETE = 1;
    public static final int STATUS_PENDING = 2;
    public static final int STATUS_PAUSED = 3;
    public static final int STATUS_CANCELED = 4;
    public static final int STATUS_FAILED = 5;
    public static final int STATUS_STARTED = 6;
    public static final int STATUS_SERVER_ERROR = 7;

    /**
     * Values for mode, telling download, manual upload and automatic upload jobs apart.
     */
    public static final int FILE_TRANSFER_MODE_DOWNLOAD = 1;
    public static final int FILE_TRANSFER_MODE_UPLOAD = 2;
    public static final int FILE_TRANSFER_MODE_AUTO_UPLOAD = 3;

    private int mode;
    /**
     * Job id; 0 until set. DownloadRun uses it as file_transfer_id when locating the chat row.
     */
    private long id = 0L;
    private int state = 0;
    private boolean visibility = false;
    private String notiDescription;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isVisibility() {
        return visibility;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    public String getNotiDescription() {
        return this.notiDescription;
    }

    public void setNotiDescription(String notiDescription) {
        this.notiDescription = notiDescription;
    }

    @Override
    public String toString() {
        return "FileTransferData [mode=" + mode + ", id=" + id + ", state="
                + state + ", visibility=" + visibility + ", notiDescription="
                + notiDescription + "]";
    }
}
