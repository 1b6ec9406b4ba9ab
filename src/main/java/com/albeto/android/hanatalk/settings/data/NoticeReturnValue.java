package com.albeto.android.hanatalk.settings.data;

/**
 * returnValue of the notice detail reply: the notice under the "notice" key.
 */
public class NoticeReturnValue
{
    private Notice notice;

    public Notice getNotice()
    {
        return this.notice;
    }
}
