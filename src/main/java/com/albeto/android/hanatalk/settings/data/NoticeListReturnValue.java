/*
 * Holds the body of the notice list reply: the notice entries plus totalCount and remainCount,
 * which stay 0 when their keys are missing.
 */
package com.albeto.android.hanatalk.settings.data;

import java.util.ArrayList;

public class NoticeListReturnValue
{
    /**
     * Starts empty, so an absent noticeList key leaves an empty list rather than null.
     */
    private ArrayList<NoticeList> noticeList = new ArrayList<NoticeList>();

    private int totalCount;

    private int remainCount;

    public ArrayList<NoticeList> getNoticeList()
    {
        return noticeList;
    }

    public void setNoticeList(ArrayList<NoticeList> noticeList)
    {
        this.noticeList = noticeList;
    }

    public void setTotalCount(int totalCount)
    {
        this.totalCount = totalCount;
    }

    public int getTotalCount()
    {
        return this.totalCount;
    }

    public void setRemainCount(int remainCount)
    {
        this.remainCount = remainCount;
    }

    public int getRemainCount()
    {
        return this.remainCount;
    }
}
