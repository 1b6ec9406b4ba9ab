/*
 * Wraps a single NoticeListItem under the notice key of each entry in the notice list reply.
 */
package com.albeto.android.hanatalk.settings.data;

public class NoticeList
{
    private NoticeListItem notice;

    public void setNotice(NoticeListItem notice)
    {
        this.notice = notice;
    }

    public NoticeListItem getNotice()
    {
        return this.notice;
    }

}
