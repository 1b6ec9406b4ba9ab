/*
 * Holds one notice in full, adding content and an attachment list to the fields a list row
 * carries, through plain getters and setters that make no checks.
 */
package com.albeto.android.hanatalk.settings.data;

import java.util.ArrayList;

public class Notice
{

    /**
     * Kept as text, like readCount and noticeSeq, so values are stored exactly as given with no
     * number parsing.
     */
    private String isPosting;

    private String readCount;

    private String noticeSeq;

    /**
     * A boxed Long, so it stays null until set; callers that unbox it must check first.
     */
    private Long registYmdt;

    private String title;

    private String content;

    /**
     * Starts as an empty list so the getter returns a list before any setter runs;
     * setAttachFileInfoList replaces it, even with null.
     */
    private ArrayList<NoticeAttachmentItem> noticeFileList = new ArrayList<NoticeAttachmentItem>();

    public void setContent(String content)
    {
        this.content = content;
    }

    public String getContent()
    {
        return this.content;
    }

    public void setRegistYmdt(Long registYmdt)
    {
        this.registYmdt = registYmdt;
    }

    public Long getRegistYmdt()
    {
        return this.registYmdt;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getTitle()
    {
        return this.title;
    }

    public void setReadCount(String readCount)
    {
        this.readCount = readCount;
    }

    public String getReadCount()
    {
        return this.readCount;
    }

    public void setNoticeSeq(String noticeSeq)
    {
        this.noticeSeq = noticeSeq;
    }

    public String getNoticeSeq()
    {
        return this.noticeSeq;
    }

    public void setIsPosting(String isPosting)
    {
        this.isPosting = isPosting;
    }

    public String getIsPosting()
    {
        return this.isPosting;
    }

    public ArrayList<NoticeAttachmentItem> getAttachFileInfoList()
    {
        return noticeFileList;
    }

    public void setAttachFileInfoList(ArrayList<NoticeAttachmentItem> noticeFileList)
    {
        this.noticeFileList = noticeFileList;
    }

}
