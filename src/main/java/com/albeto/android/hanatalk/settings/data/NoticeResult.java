/*
 * Holds the notice detail reply that Gson fills by field name through the no-argument constructor;
 * the getters only read the parsed fields.
 */
package com.albeto.android.hanatalk.settings.data;

/**
 * Reply of the notice detail API, read with Gson:
 * {"returnCode":"...","returnMessage":"OK","returnValue":{"notice":{...Notice...}}}.
 */
public class NoticeResult
{

    private String returnCode;

    private String returnMessage;

    /**
     * Stays null when the JSON has no returnValue key, because this field starts with no value.
     */
    private NoticeReturnValue returnValue;

    public NoticeResult()
    {

    }

    public String getReturnCode()
    {
        return this.returnCode;
    }

    public String getReturnMessage()
    {
        return this.returnMessage;
    }

    public NoticeReturnValue getReturnValue()
    {
        return this.returnValue;
    }
}
