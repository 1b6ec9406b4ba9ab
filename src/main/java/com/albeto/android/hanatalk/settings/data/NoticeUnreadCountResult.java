package com.albeto.android.hanatalk.settings.data;

/**
 * Reply of the notice count API, read with Gson:
 * {"returnCode":"...","returnMessage":"OK","returnValue":{"count":3}}. count is the number of
 * notices newer than the noticeSeq sent.
 */
public class NoticeUnreadCountResult
{

    private String returnMessage;

    /**
     * Stays an empty value (count 0) when the JSON has no returnValue key.
     */
    private ReturnValue returnValue = new ReturnValue();

    public String getReturnMessage()
    {
        return this.returnMessage;
    }

    public ReturnValue getReturnValue()
    {
        return this.returnValue;
    }

    public static class ReturnValue
    {
        private int count;

        public int getCount()
        {
            return this.count;
        }
    }
}
