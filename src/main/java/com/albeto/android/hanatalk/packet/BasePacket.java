/*
 * Holds the header fields shared by request and response packets. The static getters peek at
 * two-byte header fields of a raw array at fixed offsets. readPacket frames one packet from a
 * stream. It discards bytes until a ping, pong or request magic byte appears, then returns a lone
 * ping or pong byte, or reads the rest of the 16-byte header, any extra header bytes and the body.
 */
package com.albeto.android.hanatalk.packet;

import com.albeto.android.common.util.IOUtils;
import com.albeto.android.common.util.LEByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class BasePacket implements PacketConstants {

	protected int mMagicCode;

	protected int mHeaderLength;

	protected int mCommandCode;

	protected int mVersion;

	protected int mEncryptType;

	protected int mTransactionId;

	protected int mSessionId;

	protected int mBodyLength;

	public BasePacket() {

		return;
	}

	public int getMagicCode() {

		return mMagicCode;
	}

	public int getHeaderLength() {

		return mHeaderLength;
	}

	public int getCommandCode() {

		return mCommandCode;
	}

	public int getVersion() {

		return mVersion;
	}

	public int getEncryptType() {

		return mEncryptType;
	}

	public int getTransactionId() {

		return mTransactionId;
	}

	public int getSessionId() {

		return mSessionId;
	}

	public int getBodyLength() {

		return mBodyLength;
	}

	public static int getHeaderLength(byte[] packetData) {

		// Arrays that are null or shorter than 16 bytes give 0 here and in the two getters below.
		if ((packetData == null) || (packetData.length < DEFAULT_HEADER_SIZE)) {
			return 0;
		}

		return LEByteUtils.toIntFrom2Bytes(packetData, OFFSET_HEADER_LENGTH);
	}

	public static int getBodyLength(byte[] packetData) {

		if ((packetData == null) || (packetData.length < DEFAULT_HEADER_SIZE)) {
			return 0;
		}

		return LEByteUtils.toIntFrom2Bytes(packetData, OFFSET_BODY_LENGTH);
	}

	public static int getCommandCode(byte[] packetData) {

		if ((packetData == null) || (packetData.length < DEFAULT_HEADER_SIZE)) {
			return 0;
		}

		return LEByteUtils.toIntFrom2Bytes(packetData, OFFSET_COMMAND_CODE);
	}

	/**
	 * Loops until every requested byte has arrived. End of stream returns null even after partial
	 * data, a zero-byte read retries, and an IOException propagates.
	 */
	private static byte[] read(InputStream aInputStream, int aByteCount) throws IOException {

		if (aByteCount <= 0) {
			return null;
		}

		int position = 0;
		int remain = aByteCount;

		byte[] data = new byte[aByteCount];
		int bytesRead;

		do {
			bytesRead = -1;

			try {
				bytesRead = aInputStream.read(data, position, remain);

			} catch (IOException e) {
				throw e;
			}

			if (bytesRead < 0) {
				return null;

			} else if (bytesRead <= 0) {
				continue;
			}

			position += bytesRead;
			remain -= bytesRead;
		} while (position < aByteCount);

		return data;
	}

	public static byte[] readPacket(InputStream aInputStream) throws IOException {

		if (aInputStream == null) {
			throw new IllegalArgumentException("InputStream is null.");
		}

		byte[] data;

		// Stray bytes are discarded one at a time, and end of stream returns null. A ping (129) or
		// pong (130) byte is returned alone as a one-byte packet. A 108 byte starts a full packet,
		// since requests and responses share that value.
		while ((data = read(aInputStream, 1)) != null) {

			/* PING */
			if ((data[0] & 0xFF) == BasePacket.MC_PING) {
				return data;
			}

			/* PONG */
			if ((data[0] & 0xFF) == BasePacket.MC_PONG) {
				return data;
			}

			if ((data[0] & 0xFF) == BasePacket.MC_REQUEST) {
				break;
			}
		}

		if (data == null) {
			return null;
		}

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		byteArrayOutputStream.write(data);

		data = null;

		// Reads 15 more bytes to complete the default 16-byte header.
		data = read(aInputStream, DEFAULT_HEADER_SIZE - 1);

		if (data == null) {
			return null;
		}

		byteArrayOutputStream.write(data);

		data = null;

		// A header length of 20 gives 4 extra bytes, and 16 gives 0. A value below 16 comes out
		// negative and is skipped.
		int headerLength = getHeaderLength(byteArrayOutputStream.toByteArray()) - DEFAULT_HEADER_SIZE;
		int bodyLength = getBodyLength(byteArrayOutputStream.toByteArray());

		if (headerLength > 0) {

			data = read(aInputStream, headerLength);

			if (data != null) {
				byteArrayOutputStream.write(data);

				data = null;
			} else {
				return null;
			}
		}

		if (bodyLength > 0) {

			data = read(aInputStream, bodyLength);

			if (data != null) {
				byteArrayOutputStream.write(data);

				data = null;
			} else {
				return null;
			}
		}

		try {
			// Returns the magic byte, header and body as one contiguous array.
			return byteArrayOutputStream.toByteArray();

		} finally {
			IOUtils.closeQuietly(byteArrayOutputStream);
		}
	}

	public abstract byte[] getBytes();
}
