package com.albeto.android.hanatalk.common.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The result element of every WAS reply: {@code <result code="100" msg="OK"/>}. The codes are the
 * WASCODE_* values of HttpResultConstants.
 */
@Root(name = "result")
public class HttpResult
{
    @Attribute(name = "code")
    private int code;

    @Attribute(name = "msg", required = false)
    private String msg;

    public HttpResult()
    {

    }

    public int getCode()
    {
        return this.code;
    }

    public String getMsg()
    {
        return this.msg;
    }

    @Override
    public String toString()
    {
        return "code=" + this.code + ", msg=" + this.msg;
    }
}
