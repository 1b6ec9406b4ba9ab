/*
 * Builds the outgoing bytes of a request packet. getBytes asks the subclass's makeBody for the
 * body, and encrypts it with the current user ID as key when the encrypt type is ET_AES. It then
 * records the body length and writes the 16-byte header, followed by the body. Header fields come
 * from setHeader, which must run before getBytes. The protected write helpers emit integers as 1,
 * 2 or 4 bytes through LEByteUtils, and strings as their default-charset bytes. They swallow
 * errors and skip arguments they reject.
 */
package com.albeto.android.hanatalk.packet;

import android.text.TextUtils;

import com.albeto.android.common.util.DataEncryption;
import com.albeto.android.common.util.IOUtils;
import com.albeto.android.common.util.LEByteUtils;
import com.albeto.android.hanatalk.constants.UserConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class AbstractRequestPacket extends BasePacket {

	public AbstractRequestPacket() {

		return;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.albeto.android.hanatalk.packet.BasePacket#getBytes()
	 */
	@Override
	public final byte[] getBytes() {
		// The body is built first because the header carries its final length.
		ByteArrayOutputStream bodyOutputStream = new ByteArrayOutputStream();

		this.makeBody(bodyOutputStream);

		byte[] bodyData = bodyOutputStream.toByteArray();

		IOUtils.closeQuietly(bodyOutputStream);

		bodyOutputStream = null;

		if (this.getEncryptType() == BasePacket.ET_AES) {
			/* 본문 암호화 */
			try {
				// The key is the user ID's bytes in the default charset. An exception or a null
				// result makes getBytes return null.
				bodyData = DataEncryption.encryptWithSeed(bodyData, UserConstants.getId().getBytes());
			} catch (Exception e) {
				e.printStackTrace();

				return null;
			}

			if (bodyData == null) {
				return null;
			}
		}

		// Overwrites any body length given to setHeader, so the header matches the body actually
		// sent, after encryption.
		mBodyLength = bodyData.length;

		ByteArrayOutputStream headerOutputStream = new ByteArrayOutputStream();

		this.makeHeader(headerOutputStream);

		byte[] headerData = headerOutputStream.toByteArray();

		IOUtils.closeQuietly(headerOutputStream);

		headerOutputStream = null;

		ByteArrayOutputStream packetOutputStream = new ByteArrayOutputStream();

		try {
			// toByteArray never returns null, so the header check always passes. When makeHeader
			// wrote nothing, the output is the body alone.
			if (headerData != null) {
				packetOutputStream.write(headerData);

				headerData = null;
			}

			if (bodyData != null) {
				packetOutputStream.write(bodyData);

				bodyData = null;
			}

			return packetOutputStream.toByteArray();

		} catch (IOException e) {
			return null;

		} finally {
			IOUtils.closeQuietly(packetOutputStream);

			packetOutputStream = null;
		}
	}

	public final void setHeader(int magicCode, int headerLength, int command_code, int version, int encryptType,
			int transactionId, int sessionId, int bodyLength) {

		mMagicCode = magicCode;
		mHeaderLength = headerLength;
		mCommandCode = command_code;
		mVersion = version;
		mEncryptType = encryptType;
		mTransactionId = transactionId;
		mSessionId = sessionId;
		mBodyLength = bodyLength;

		return;
	}

	public void setBodyLength(int aBodyLength) {

		mBodyLength = aBodyLength;

		return;
	}

	protected abstract void makeBody(OutputStream outputStream);

	/**
	 * The field widths are 2+2+2+1+1+4+2+2 = 16 bytes, which puts header length at offset 2,
	 * command at 4 and body length at 14, matching PacketConstants.
	 */
	private final void makeHeader(OutputStream aOutputStream) {

		// A header length below 16 produces no header bytes at all.
		if ((mHeaderLength < BasePacket.DEFAULT_HEADER_SIZE)) {
			return;
		}

		write(aOutputStream, mMagicCode, 2);
		write(aOutputStream, mHeaderLength, 2);
		write(aOutputStream, mCommandCode, 2);
		write(aOutputStream, mVersion, 1);
		write(aOutputStream, mEncryptType, 1);
		write(aOutputStream, mTransactionId);
		write(aOutputStream, mSessionId, 2);
		write(aOutputStream, mBodyLength, 2);

		return;
	}

	/**
	 * Only counts of 1, 2 and 4 write anything, so 3 writes nothing. For 1, only the low 8 bits go
	 * out, so 0x1A2 becomes 0xA2.
	 */
	protected final void write(OutputStream anOutputStream, int aValue, int aByteCount) {

		if (anOutputStream == null) {
			return;
		}

		if ((aByteCount <= 0) || (aByteCount > 4)) {
			return;
		}

		try {
			if (aByteCount == 1) {
				anOutputStream.write((byte) (aValue & 0xFF));

			} else if (aByteCount == 2) {
				anOutputStream.write(LEByteUtils.to2Bytes(aValue));

			} else if (aByteCount == 4) {
				anOutputStream.write(LEByteUtils.toBytes(aValue));
			}

		} catch (Exception ignore) {}

		return;
	}

	protected final void write(OutputStream anOutputStream, int aValue) {

		this.write(anOutputStream, aValue, 4);

		return;
	}

	/**
	 * The count is only a minimum: the whole array is written. A 5-byte array with count 3 writes
	 * 5 bytes, and with count 8 it writes none.
	 */
	protected final void write(OutputStream anOutputStream, byte[] aValue, int aByteCount) {

		if (anOutputStream == null) {
			return;
		}

		if (aValue == null) {
			return;
		}

		if (aByteCount <= 0) {
			return;
		}

		int size = aValue.length;

		if (size < aByteCount) {
			return;
		}

		try {
			anOutputStream.write(aValue);

		} catch (Exception ignore) {}

		return;
	}

	protected final void write(OutputStream anOutputStream, byte[] aValue) {

		if (aValue == null) {
			return;
		}

		this.write(anOutputStream, aValue, aValue.length);

		return;
	}

	/**
	 * A null or empty string writes nothing.
	 */
	protected final void write(OutputStream anOutputStream, String aValue, int aSize) {

		if (TextUtils.isEmpty(aValue)) {
			return;
		}

		this.write(anOutputStream, aValue.getBytes(), aSize);

		return;
	}

	protected final void write(OutputStream anOutputStream, String aValue) {

		if (TextUtils.isEmpty(aValue)) {
			return;
		}

		this.write(anOutputStream, aValue, this.getLength(aValue));

		return;
	}

	/**
	 * Counts encoded bytes, not characters, so a character that needs several bytes adds more than
	 * 1.
	 */
	protected final int getLength(String aValue) {

		if (TextUtils.isEmpty(aValue)) {
			return 0;
		}

		return aValue.getBytes().length;
	}
};
