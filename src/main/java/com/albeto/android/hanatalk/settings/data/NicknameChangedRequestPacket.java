/*
 * Builds a request packet whose body carries a nickname's length followed by the nickname; the
 * constructor sets a fixed header.
 */
package com.albeto.android.hanatalk.settings.data;

import com.albeto.android.hanatalk.packet.AbstractRequestPacket;

import java.io.OutputStream;

public class NicknameChangedRequestPacket extends AbstractRequestPacket
{
    private int mNicknameLength;
    private String mNickname;

    public NicknameChangedRequestPacket()
    {
    	setHeader(108, 16, 1027, 1, 0, 0, 0, 0);
    }

    /**
     * Call this before the body is written; until then the length is 0 and the nickname is null.
     */
    public void setNickname(String nickname)
    {
    	mNicknameLength = getLength(nickname);
        this.mNickname = nickname;
    }

    @Override
    protected void makeBody(OutputStream out)
    {
    	write(out, mNicknameLength, 2);
    	write(out, mNickname, mNicknameLength);
    }
}
