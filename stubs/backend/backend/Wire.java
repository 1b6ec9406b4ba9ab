/*
 * Stand-in for the messenger's servers: frames of the socket protocol.
 * Header (16 bytes, little-endian): magic 108 (2), header length 16 (2), command (2), version 1 (1),
 * encType (1, always 0 here), transaction id (4), session id (2), body length (2). Strings are UTF-8
 * with a 1- or 2-byte length before them.
 */
package backend;

import com.albeto.android.common.util.LEByteUtils;
import com.albeto.android.hanatalk.packet.PacketConstants;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

final class Wire {

	static final int HEADER = 16;

	static byte[] frame(int command, byte[] body) {
		return new Out().i2(PacketConstants.MC_RESPONSE).i2(HEADER).i2(command).i1(1).i1(0).i4(0).i2(0).i2(body.length)
				.raw(body).bytes();
	}

	/** Builds a body. */
	static final class Out {
		private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();

		Out i1(int value) {
			mOut.write(value);
			return this;
		}

		Out i2(int value) {
			return raw(LEByteUtils.to2Bytes(value));
		}

		Out i4(int value) {
			return raw(LEByteUtils.toBytes(value));
		}

		Out s2(String value) {
			byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
			return i2(bytes.length).raw(bytes);
		}

		Out raw(byte[] bytes) {
			mOut.write(bytes, 0, bytes.length);
			return this;
		}

		byte[] bytes() {
			return mOut.toByteArray();
		}
	}

	/** Reads a body from its start. */
	static final class In {
		private final byte[] mData;
		private int mPos;

		In(byte[] data) {
			mData = data;
		}

		int i1() {
			return mData[mPos++] & 0xFF;
		}

		int i2() {
			int value = LEByteUtils.toIntFrom2Bytes(mData, mPos);
			mPos += 2;
			return value;
		}

		int i4() {
			int value = LEByteUtils.toInt(mData, mPos);
			mPos += 4;
			return value;
		}

		byte[] take(int length) {
			if (mPos + length > mData.length) {
				throw new IndexOutOfBoundsException("body too short");
			}
			byte[] bytes = Arrays.copyOfRange(mData, mPos, mPos + length);
			mPos += length;
			return bytes;
		}

		String s1() {
			return new String(take(i1()), StandardCharsets.UTF_8);
		}

		String s2() {
			return new String(take(i2()), StandardCharsets.UTF_8);
		}

		byte[] b2() {
			return take(i2());
		}

		int remaining() {
			return mData.length - mPos;
		}
	}
}
