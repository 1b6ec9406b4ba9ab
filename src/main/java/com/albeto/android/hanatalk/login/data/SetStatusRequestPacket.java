/*
 * Builds the status-change request, whose body is the single status byte set through setStatus
 * after the fixed header from the constructor.
 */
package com.albeto.android.hanatalk.login.data;

import com.albeto.android.hanatalk.packet.AbstractRequestPacket;

import java.io.OutputStream;

public class SetStatusRequestPacket extends AbstractRequestPacket {

	private int mStatus;

	public SetStatusRequestPacket() {
		super();

		setHeader(108, 16, 1026, 1, 0, 0, 0, 0);
	}

	public void setStatus(int status) {
		mStatus = status;
	}

	@Override
	protected void makeBody(OutputStream output) {
		write(output, mStatus, 1);
	}
}
