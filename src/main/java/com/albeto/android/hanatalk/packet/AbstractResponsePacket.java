/*
 * Parses a received packet from its raw bytes. The constructor reads the header and body lengths
 * at fixed offsets and stops early when the data is shorter than both together. It then reads the
 * header fields in wire order, skips any header bytes beyond 16, and decrypts the body with the
 * user ID as key when the encrypt type is ET_AES. Finally it hands a stream positioned at the body
 * to the subclass's parseBody. getBytes returns the array passed to the constructor. The read
 * helpers return -1 or null on a short or failed read.
 */
package com.albeto.android.hanatalk.packet;

import com.albeto.android.common.util.DataEncryption;
import com.albeto.android.common.util.IOUtils;
import com.albeto.android.common.util.LEByteUtils;
import com.albeto.android.hanatalk.constants.UserConstants;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractResponsePacket extends BasePacket {

	private byte[] mData;

	public AbstractResponsePacket(byte[] data) {

		// Kept before any checks, so getBytes returns the bytes even when parsing stops early.
		mData = data;

		mHeaderLength = getHeaderLength(data);
		mBodyLength = getBodyLength(data);

		int dataSize = data.length;

		// For truncated data, every header field except the two lengths keeps its default of 0,
		// and parseBody is never called.
		if (dataSize < (mHeaderLength + mBodyLength)) {
			return;
		}

		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);

		parseHeader(byteArrayInputStream);

		InputStream inputStream;
		// The encrypt type is known only after parseHeader has run.
		if (getEncryptType() == BasePacket.ET_AES) {
			if (getBodyLength() > 0) {
				byte[] tempData = null;
				try {
					// If either the read or the decryption fails, tempData ends up null and
					// parseBody is skipped.
					tempData = readBytes(byteArrayInputStream, getBodyLength());

					tempData = DataEncryption.decryptWithSeed(tempData, UserConstants.getId().getBytes());
				} catch (Exception e) {
					e.printStackTrace();
					tempData = null;
				}

				IOUtils.closeQuietly(byteArrayInputStream);
				byteArrayInputStream = null;

				if (tempData == null) {
					return;
				}

				inputStream = new ByteArrayInputStream(tempData);

			} else {
				// An ET_AES packet with an empty body is still parsed, from the remaining
				// unencrypted stream.
				inputStream = byteArrayInputStream;
			}
		} else {
			inputStream = byteArrayInputStream;
		}

		parseBody(inputStream);

		IOUtils.closeQuietly(inputStream);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.albeto.android.hanatalk.packet.BasePacket#getBytes()
	 */
	@Override
	public final byte[] getBytes() {

		return mData;
	}

	protected abstract void parseBody(InputStream inputStream);

	/**
	 * OFFSET_HEADER_LENGTH, which is 2, serves here as the byte width of the two-byte fields.
	 * Reading 2+2+2+1+1+4+2+2 = 16 bytes leaves the stream at offset 16.
	 */
	private final void parseHeader(InputStream aInputStream) {

		mMagicCode = readInt(aInputStream, OFFSET_HEADER_LENGTH);
		mHeaderLength = readInt(aInputStream, OFFSET_HEADER_LENGTH);
		mCommandCode = readInt(aInputStream, OFFSET_HEADER_LENGTH);
		mVersion = readInt(aInputStream, 1);
		mEncryptType = readInt(aInputStream, 1);
		mTransactionId = readInt(aInputStream, 4);
		mSessionId = readInt(aInputStream, OFFSET_HEADER_LENGTH);
		mBodyLength = readInt(aInputStream, OFFSET_HEADER_LENGTH);

		// 헤더의 길이가 기본길이(16)보다 클 경우 Offset 계산에 영향을 줄 수 있으므로 한꺼번에 읽어버린다.
		if (mHeaderLength > DEFAULT_HEADER_SIZE) {
			// For example, a header length of 20 skips 4 bytes, so the body read starts at offset
			// 20.
			readBytes(aInputStream, mHeaderLength - DEFAULT_HEADER_SIZE);
		}

		return;
	}

	/**
	 * Returns -1 for a count outside 1, 2 or 4 (3 included), for a short read, and for an
	 * exception. A one-byte read at end of stream also yields -1.
	 */
	protected final int readInt(InputStream aInputStream, int aByteCount) {

		if (aInputStream == null) {
			return -1;
		}

		if ((aByteCount <= 0) || (aByteCount > 4)) {
			return -1;
		}

		try {
			if (aByteCount == 1) {
				return aInputStream.read();

			} else if (aByteCount == 2) {
				byte[] data = new byte[2];

				int bytesRead = aInputStream.read(data);

				if (bytesRead == 2) {
					return LEByteUtils.toIntFrom2Bytes(data, 0);
				}

			} else if (aByteCount == 4) {
				byte[] data = new byte[4];

				int bytesRead = aInputStream.read(data);

				if (bytesRead == 4) {
					return LEByteUtils.toInt(data, 0);
				}
			}

		} catch (Exception ignore) {}

		return -1;
	}

	protected final byte[] readBytes(InputStream aInputStream, int aByteCount) {

		if (aInputStream == null) {
			return null;
		}

		if (aByteCount <= 0) {
			return null;
		}

		byte[] data = new byte[aByteCount];

		try {
			// Makes a single read call and returns null unless that one call fills the whole
			// array.
			int bytesRead = aInputStream.read(data);

			if (bytesRead == aByteCount) {
				return data;
			}

		} catch (IOException ignore) {}

		return null;
	}

	protected final String readString(InputStream aInputStream, int aByteCount) {

		if (aInputStream == null) {
			return null;
		}

		if (aByteCount <= 0) {
			return null;
		}

		byte[] data = readBytes(aInputStream, aByteCount);

		if (data != null) {
			// Decodes with the platform default charset.
			return new String(data);

		} else {
			return null;
		}
	}
};
