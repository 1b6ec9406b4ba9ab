/*
 * Holds the summary fields of one notice row in the list reply, filled by Gson from keys matching
 * the field names; absent keys leave fields null.
 */
package com.albeto.android.hanatalk.settings.data;

public class NoticeListItem
{

    /**
     * A boxed Long, so a missing registYmdt stays null rather than 0.
     */
    private Long registYmdt;

    private String title;

    private String readCount;

    private String noticeSeq;

    private String isPosting;

    /**
     * The attachment count arrives as text and is returned unparsed.
     */
    private String addedFileCount;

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

    public String getAddedFileCount()
    {
        return addedFileCount;
    }

    public void setAddedFileCount(String addedFileCount)
    {
        this.addedFileCount = addedFileCount;
    }
}
