/*
 * Maps the node element of the talk name reply, reading its nickname attribute through Simple XML.
 */
package com.albeto.android.hanatalk.settings.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class MyTalkName
{
    @Attribute(name = "nickname")
    private String nickname;

    public MyTalkName()
    {

    }

    public String getNickname()
    {
        return this.nickname;
    }

}
