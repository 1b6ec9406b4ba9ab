/*
 * Keeps one process-wide queue of attachments waiting to be downloaded and starts the download
 * service to work through it. addAttachmentDownloadItem enqueues an item and starts
 * AttachmentDownloadService when no running service with that class name is found.
 * pollDownloadAttachmentData removes the head and records it as the current item. The queue, the
 * current item, the cancel flag and the last Context passed in all live on the single instance,
 * and none of the methods is synchronized.
 */
package com.albeto.android.hanatalk.note.data;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.albeto.android.common.util.MemoryStatusUtils;
import com.albeto.android.hanatalk.common.data.AttachmentItem;
import com.albeto.android.hanatalk.service.AttachmentDownloadService;

import java.util.LinkedList;

public class AttachmentDownloadManager {

    /**
     * The holder class is initialized by the JVM on the first getInstance call, so exactly one
     * manager is created, lazily.
     */
    private static class AttachmentDownloadManagerHolder {
        public static final AttachmentDownloadManager INSTANCE = new AttachmentDownloadManager();
    }

    public static AttachmentDownloadManager getInstance() {
        return AttachmentDownloadManagerHolder.INSTANCE;
    }

    /**
     * Replaced by every add, start and stop call; isAttachmentDownloadServiceRunning reads it, so
     * a Context must have been passed in before that check runs.
     */
    private Context mContext;

    private AttachmentDownloadQueue mAttachmentDownloadQueue = new AttachmentDownloadQueue();
    private AttachmentItem mCurrentDownloadItem;

    private boolean mCancelCurrentDownloadAttachment;

    private class AttachmentDownloadQueue {

        /**
         * Once 10 items are waiting, push drops new items without any error; its return value is
         * the size afterwards, so a return of 10 can mean the item was not added.
         */
        private static final int QUEUE_SIZE_LIMIT = 10;

        private LinkedList<AttachmentItem> mAttachmentItems;

        public AttachmentDownloadQueue() {
            mAttachmentItems = new LinkedList<AttachmentItem>();
        }

        public int push(AttachmentItem item) {
            if (mAttachmentItems.size() < QUEUE_SIZE_LIMIT)
                mAttachmentItems.add(item);

            return this.mAttachmentItems.size();
        }

        public AttachmentItem poll() {
            if (!mAttachmentItems.isEmpty()) {
                return mAttachmentItems.poll();
            }
            return null;
        }

        public AttachmentItem peek() {
            if (!mAttachmentItems.isEmpty()) {
                return mAttachmentItems.peek();
            }
            return null;
        }

        public boolean isEmpty() {
            return mAttachmentItems.isEmpty();
        }

        public int getCurrentQueueSize() {
            return mAttachmentItems.size();
        }

        public boolean hasElement(AttachmentItem item) {
            if (mAttachmentItems.isEmpty()) {
                return false;
            }

            if (hashCodeComparate(item)) {
                return true;
            }

            return false;
        }

        public void removeAllItem() {
            mAttachmentItems.clear();
        }

        /**
         * Matching is by identity hash, not equals, so a different NoteAttachmentItem instance
         * with equal fields is reported as not queued.
         */
        private boolean hashCodeComparate(AttachmentItem item) {

            for (AttachmentItem attachmentItem : mAttachmentItems) {
                if (System.identityHashCode(item) == System.identityHashCode(attachmentItem)) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Add AttachmentItem to Queue. If service not running, start service.
     */
    public void addAttachmentDownloadItem(Context context, AttachmentItem item) {
        // Stored first because the running-service check right after it reads mContext.
        mContext = context;

        // start service
        if (!isAttachmentDownloadServiceRunning()) {
            // The item is pushed before the service starts; the service is started even when push
            // dropped the item because the queue was full.
            mAttachmentDownloadQueue.push(item);
            startDownloadService(mContext, AttachmentDownloadService.class);
        } else {

            mAttachmentDownloadQueue.push(item);
        }
    }

    public AttachmentItem pollDownloadAttachmentData() {

        if (mAttachmentDownloadQueue.isEmpty()) {
            return null;
        }

        // The head becomes the current item before it is removed, and it stays current until the
        // next poll or removeCurrentDownloadItem.
        setCurrentDownloadItem(mAttachmentDownloadQueue.peek());

        return mAttachmentDownloadQueue.poll();
    }

    public AttachmentItem peekDownloadAttachmentData() {

        if (mAttachmentDownloadQueue.isEmpty()) {
            return null;
        }

        return mAttachmentDownloadQueue.peek();
    }

    public void startDownloadService(Context context, Class<? extends AttachmentDownloadService> serviceClass) {
        mContext = context;

        mContext.startService(new Intent().setClass(mContext, serviceClass));
    }

    public void stopDownloadService(Context context, Class<? extends AttachmentDownloadService> serviceClass) {
        mContext = context;

        // Pending items are cleared and the service stopped only when something is still queued;
        // with an empty queue this call only updates mContext.
        if (!mAttachmentDownloadQueue.isEmpty()) {
            removeAllDownloadItem();
            mContext.stopService(new Intent().setClass(mContext, serviceClass));
        }
    }

    public boolean hasMoreAttachmentItem() {
        return !mAttachmentDownloadQueue.isEmpty();
    }

    public int getRemainDataSize() {
        return mAttachmentDownloadQueue.getCurrentQueueSize();
    }

    private boolean isAttachmentDownloadServiceRunning() {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans every running service and matches the fully qualified class name as a string.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.albeto.android.hanatalk.service.AttachmentDownloadService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Nothing here or in the poll clears this flag; it stays set until
     * setCancelCurrentDownloadAttachment(false) is called.
     */
    public boolean isCancelDownloadCurrentAttachment() {

        if (mCancelCurrentDownloadAttachment) {
            return true;
        }

        return false;
    }

    public void setCancelCurrentDownloadAttachment(boolean bool) {
        mCancelCurrentDownloadAttachment = bool;
    }

    public String getDownloadAttachmentDirectory() {
        return Environment.getExternalStorageDirectory().toString() + "/HanaTalk/download";
    }

    /**
     * Is this AttachmentItem element exist in download Queue
     */
    public boolean isAttachmentItemInQueue(AttachmentItem item) {
        return mAttachmentDownloadQueue.hasElement(item);
    }

    public boolean isEnoughSpaceExternalStorage(AttachmentItem item) {

        if (MemoryStatusUtils.externalMemoryAvailable()) {
            long availableExternal = MemoryStatusUtils.getAvailableExternalMemorySize();
            // getFileSize() must be a decimal byte count; null or non-numeric text makes
            // Long.parseLong throw NumberFormatException. Needing 5,000,000 bytes with 4,000,000
            // free gives false.
            long needByte = Long.parseLong(item.getFileSize());

            if (availableExternal >= needByte) {
                return true;
            }
        }

        return false;
    }

    public AttachmentItem getCurrentDownloadItem() {
        return mCurrentDownloadItem;
    }

    public void setCurrentDownloadItem(AttachmentItem mCurrentDownloadItem) {
        this.mCurrentDownloadItem = mCurrentDownloadItem;
    }

    public void removeCurrentDownloadItem() {
        this.mCurrentDownloadItem = null;
    }

    public boolean removeAllDownloadItem() {

        // Returns whether anything was actually removed.
        if (!mAttachmentDownloadQueue.isEmpty()) {
            mAttachmentDownloadQueue.removeAllItem();
            return true;
        }

        return false;
    }
}
