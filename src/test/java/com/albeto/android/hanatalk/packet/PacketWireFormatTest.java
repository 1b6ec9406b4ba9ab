/*
 * Checks the byte layout of socket packets: a 16-byte little-endian header, then a body of
 * fixed-size numbers and length-prefixed strings, some of them encrypted with DataEncryption
 * seeded by the user id. One test encodes a LoginRequestPacket and walks it back field by field;
 * the others build response frames with frame, short2 and string2 and parse them through
 * LoginResponsePacket and AnnouncementPacket. The helpers write numbers low byte first, as the
 * header does, so the values written are the values the packet classes must read.
 */
package com.albeto.android.hanatalk.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.albeto.android.common.util.DataEncryption;
import com.albeto.android.hanatalk.common.data.AnnouncementPacket;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.login.data.LoginRequestPacket;
import com.albeto.android.hanatalk.login.data.LoginResponsePacket;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The socket frames as the first commit's packet classes write and read them: a 16-byte
 * little-endian header, then the body.
 */
@RunWith(RobolectricTestRunner.class)
public class PacketWireFormatTest {

	@Test
	public void loginRequestBytesDecodeToHeaderAndFields() throws Exception {
		LoginRequestPacket packet = new LoginRequestPacket();
		packet.setUserId("examplecorp\\kim");
		packet.setUserPwd("secret", "examplecorp\\kim");
		packet.setOsVersion("NtalkAndroid,2.2.0.0|x|y|examplecorp");
		packet.setCountryCode(82);
		packet.setTargetId("token", "examplecorp\\kim");
		packet.setPhoneNumber("010-0000-0000", "examplecorp\\kim");

		ByteBuffer in = ByteBuffer.wrap(packet.getBytes()).order(ByteOrder.LITTLE_ENDIAN);
		// Header fields in order: marker, header length 16, command, two single bytes, an int and
		// a short that are not checked, then the body length.
		assertEquals(BasePacket.MC_REQUEST, in.getShort());
		assertEquals(16, in.getShort());
		assertEquals(BasePacket.CMD_REQ_LOGIN, in.getShort());
		assertEquals(1, in.get());
		assertEquals(0, in.get());
		in.getInt();
		in.getShort();
		// The body length is masked to 16 bits to read it unsigned, and it must equal the total
		// size minus the 16-byte header.
		assertEquals(in.capacity() - 16, in.getShort() & 0xFFFF);

		// The user id carries a one-byte length prefix, while the encrypted fields below use a
		// two-byte one.
		assertEquals("examplecorp\\kim", new String(bytes(in, in.get())));
		assertEquals(2, in.get());
		byte[] password = bytes(in, in.getShort());
		// The password is not sent in the clear; decrypting it with the user id as seed must give
		// back the original bytes.
		assertArrayEquals("secret".getBytes(), DataEncryption.decryptWithSeed(password, "examplecorp\\kim".getBytes()));
		assertEquals(0, in.getInt());
		assertEquals(2, in.getShort());
		assertEquals("NtalkAndroid,2.2.0.0|x|y|examplecorp", new String(bytes(in, in.get())));
		assertEquals(82, in.getShort());
		assertArrayEquals("token".getBytes(), DataEncryption.decryptWithSeed(bytes(in, in.getShort()), "examplecorp\\kim".getBytes()));
		assertArrayEquals("010-0000-0000".getBytes(), DataEncryption.decryptWithSeed(bytes(in, in.getShort()), "examplecorp\\kim".getBytes()));
		// Nothing may be left over, which proves every field above was accounted for.
		assertEquals(0, in.remaining());
	}

	@Test
	public void loginReplyParsesAndCommandCodesAboveSignedShortStayPositive() throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The body is laid out in the order LoginResponsePacket reads it; the getters below show
		// which value lands where.
		short2(body, 0);
		string2(body, "");
		short2(body, 0);
		string2(body, "김철수");
		string2(body, "철수");
		string2(body, "kim@examplecorp");
		short2(body, 0);
		string2(body, "TICKET1");
		short2(body, 3);

		// 33025 is above 32767, so read as a signed short it would be 33025 - 65536 = -32511; the
		// getter must return it unchanged.
		LoginResponsePacket reply = new LoginResponsePacket(frame(33025, 0, body.toByteArray()));
		assertEquals(33025, reply.getCommandCode());
		assertEquals(LoginResponsePacket.LOGIN_SUCCESS, reply.getWasResCode());
		assertEquals("김철수", reply.getName());
		assertEquals("철수", reply.getNickname());
		assertEquals("kim@examplecorp", reply.getUniqueId());
		assertEquals("TICKET1", reply.getTicket());
		assertEquals(3, reply.getUnreadChatCount());

		ByteArrayOutputStream failure = new ByteArrayOutputStream();
		// A failure reply holds only the result code and a message, so the ticket is never set and
		// getTicket returns null.
		short2(failure, LoginResponsePacket.LOGIN_AUTH_FAIL);
		string2(failure, "auth");
		LoginResponsePacket refused = new LoginResponsePacket(frame(33025, 0, failure.toByteArray()));
		assertEquals(LoginResponsePacket.LOGIN_AUTH_FAIL, refused.getWasResCode());
		assertNull(refused.getTicket());
	}

	@Test
	public void encryptedBodyIsDecryptedWithTheUserIdOnReceipt() throws Exception {
		// The id set here is the seed the packet uses to decrypt, and it matches the seed used to
		// encrypt the body below.
		UserConstants.setId("kim@examplecorp");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		short2(body, 2);
		string2(body, "{\"msg\":\"점검\"}");
		byte[] encrypted = DataEncryption.encryptWithSeed(body.toByteArray(), "kim@examplecorp".getBytes());

		// ET_AES in the header's encryption byte tells the packet to decrypt the body before
		// parsing it.
		AnnouncementPacket packet = new AnnouncementPacket(frame(BasePacket.CMD_ANNOUNCEMENT, BasePacket.ET_AES, encrypted));
		assertEquals(2, packet.getOSType());
		assertEquals("{\"msg\":\"점검\"}", packet.getMessage());
	}

	/**
	 * Decrypting with a different seed must throw rather than return wrong bytes.
	 */
	@Test(expected = Exception.class)
	public void decryptionRefusesAWrongSeed() throws Exception {
		byte[] encrypted = DataEncryption.encryptWithSeed("secret".getBytes(), "examplecorp\\kim".getBytes());
		DataEncryption.decryptWithSeed(encrypted, "examplecorp\\lee".getBytes());
	}

	/**
	 * Builds a response frame with the same 16-byte header layout the request test reads:
	 * 2+2+2+1+1+4+2+2 bytes.
	 */
	static byte[] frame(int command, int encryptType, byte[] body) {
		ByteBuffer out = ByteBuffer.allocate(16 + body.length).order(ByteOrder.LITTLE_ENDIAN);
		out.putShort((short) BasePacket.MC_RESPONSE).putShort((short) 16).putShort((short) command).put((byte) 1).put((byte) encryptType);
		out.putInt(0).putShort((short) 0).putShort((short) body.length).put(body);
		return out.array();
	}

	private static void short2(ByteArrayOutputStream out, int value) {
		// Low byte first: 300 becomes 0x2C then 0x01.
		out.write(value & 0xFF);
		out.write((value >> 8) & 0xFF);
	}

	private static void string2(ByteArrayOutputStream out, String value) {
		// The prefix is the byte length, not the char count, so a Korean string takes more than
		// one byte per character.
		byte[] data = value.getBytes();
		short2(out, data.length);
		out.write(data, 0, data.length);
	}

	private static byte[] bytes(ByteBuffer in, int length) {
		// Masking to 16 bits turns a two-byte length above 32767, which getShort returns negative,
		// back into its unsigned value: (short) -32768 becomes 32768.
		byte[] data = new byte[length & 0xFFFF];
		in.get(data);
		return data;
	}
}
