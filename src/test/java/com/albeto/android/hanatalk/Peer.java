/*
 * Drives a second chat client for tests over raw sockets, built from the app's own request
 * packets. The constructor logs in on the session socket, reads the login reply directly, then
 * announces presence and hands that socket to a reader thread; openRoom and join do the same with
 * a room socket. Every reader thread pushes whole frames into one queue. await drains that queue
 * while the app keeps running, so a frame from either server can match.
 */
package com.albeto.android.hanatalk;

import com.albeto.android.common.network.http.HttpServiceHelper;
import com.albeto.android.common.util.IOUtils;
import com.albeto.android.common.util.LEByteUtils;
import com.albeto.android.hanatalk.chat.data.InitChatRoomSendPacket;
import com.albeto.android.hanatalk.chat.data.JoinChatRoomSendPacket;
import com.albeto.android.hanatalk.chat.data.MessageReceiveAckPacket;
import com.albeto.android.hanatalk.chat.data.MessageSendPacket;
import com.albeto.android.hanatalk.common.data.EmployeeInfoParcel;
import com.albeto.android.hanatalk.config.Config;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.login.data.InitOnlineRequestPacket;
import com.albeto.android.hanatalk.login.data.LoginRequestPacket;
import com.albeto.android.hanatalk.login.data.LoginResponsePacket;
import com.albeto.android.hanatalk.packet.AbstractRequestPacket;
import com.albeto.android.hanatalk.packet.PacketConstants;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Another user's client made of the app's packet classes: logged in and online on the session
 * server, and on the room server in the rooms it opens or joins. Frames from both queue up until
 * a test takes them.
 */
public final class Peer {

	/** The peers stay reachable, so their sockets are never collected (and closed) under a test. */
	private static final List<Peer> ALIVE = new ArrayList<Peer>();

	/**
	 * Taken from the login reply; every packet this peer sends carries it as user id, and doubled
	 * as "id|id" as name.
	 */
	public final String id;
	/**
	 * Taken from the login reply and sent with the room-creation HTTP request.
	 */
	public final String ticket;
	private final Socket mSession;
	/**
	 * Stays null until openRoom or join connects, so say, ack and sendToRoom need one of those
	 * first.
	 */
	private Socket mRoom;
	/**
	 * Filled by every reader thread and emptied only by await, so frames nobody awaits pile up
	 * until a later await skips past them.
	 */
	private final LinkedBlockingQueue<byte[]> mFrames = new LinkedBlockingQueue<byte[]>();

	public Peer(String login) throws Exception {
		// The sent id is the affiliate, a backslash, then the login, and the same string also goes
		// into the password call.
		String sentId = Config.getAffiliate() + "\\" + login;
		LoginRequestPacket packet = new LoginRequestPacket();
		packet.setUserId(sentId);
		packet.setUserPwd(login + "1234", sentId);
		packet.setOsVersion("NtalkAndroid,2.2.0.0|test|test|" + Config.getAffiliate());
		mSession = new Socket(Config.getServerIp(), Config.getServerPort());
		send(mSession, packet);
		// The reply is read here, before listen starts a reader on this socket, so the reader
		// thread cannot move it into the queue first.
		LoginResponsePacket reply = new LoginResponsePacket(read(new DataInputStream(mSession.getInputStream())));
		id = reply.getUniqueId();
		ticket = reply.getTicket();
		InitOnlineRequestPacket online = new InitOnlineRequestPacket();
		online.setFlag(3);
		online.setStatus(1);
		online.setNickname(reply.getNickname());
		send(mSession, online);
		listen(mSession);
		ALIVE.add(this);
	}

	/** A room of this user and the others (GetNewRoom.php, then 3073 and the join). */
	public int openRoom(String... others) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("empids", String.join(",", others)));
		params.add(new BasicNameValuePair("ticket", ticket));
		HttpServiceHelper http = new HttpServiceHelper(Config.getWasUrl() + "ne/chat/GetNewRoom.php", 0);
		http.setHttpMethod(1);
		http.setRequestParameter(params);
		// Only the first room element's id is used, read from the response body as text: `<room
		// id="42"` gives 42.
		Matcher room = Pattern.compile("<room id=\"(\\d+)\"").matcher(IOUtils.toString(http.execute().getContent()));
		room.find();
		int roomId = Integer.parseInt(room.group(1));

		ArrayList<EmployeeInfoParcel> members = new ArrayList<EmployeeInfoParcel>();
		for (String other : others) {
			members.add(new EmployeeInfoParcel(other, other, "", ""));
		}
		InitChatRoomSendPacket init = new InitChatRoomSendPacket();
		init.setRoomId(roomId);
		init.setCreatorId(id);
		init.setNames(id);
		init.setMembers(members);
		// Each call opens a fresh room connection and stores it in mRoom; the reader of an earlier
		// room socket keeps feeding the same queue.
		connectRoom();
		send(mRoom, init);
		// The join goes out only after the room server confirms the room was set up.
		await(PacketConstants.CMD_RECV_INIT_CHAT_ROOM);
		join(roomId);
		return roomId;
	}

	public void join(int roomId) throws Exception {
		if (mRoom == null) {
			connectRoom();
		}
		JoinChatRoomSendPacket join = new JoinChatRoomSendPacket(PacketConstants.CMD_SEND_JOIN_CHAT_ROOM);
		join.setRoomId(roomId);
		join.setUserId(id);
		join.setNameAndNickname(id + "|" + id);
		send(mRoom, join);
		await(PacketConstants.CMD_RECV_JOIN_CHAT_ROOM);
	}

	/** Text (1) or a sticker (4), encrypted with this user's id as the app does with its own. */
	public void say(int roomId, String text, int type) throws IOException {
		String appUser = UserConstants.getId();
		// The peer's id is set only around setMessage, and the app's own id is put back before the
		// packet is sent.
		UserConstants.setId(id);
		MessageSendPacket packet = new MessageSendPacket();
		packet.setMessage(text);
		UserConstants.setId(appUser);
		packet.setRoomId(roomId);
		packet.setUserId(id);
		packet.setName(id + "|" + id);
		// Masking the sign bit keeps the key non-negative.
		packet.setTransactionKey((int) (System.nanoTime() & 0x7fffffff));
		packet.setMessageType(type);
		send(mRoom, packet);
	}

	public void ack(int roomId, int messageId, int trxKey) throws IOException {
		MessageReceiveAckPacket ack = new MessageReceiveAckPacket();
		ack.setRoomId(roomId);
		ack.setMessageId(messageId);
		ack.setUserId(id);
		ack.setTransactionKey(trxKey);
		send(mRoom, ack);
	}

	/** To the session server. */
	public void send(AbstractRequestPacket packet) throws IOException {
		send(mSession, packet);
	}

	public void sendToRoom(AbstractRequestPacket packet) throws IOException {
		send(mRoom, packet);
	}

	/** Logs out and closes, as quitting the client would. */
	public void close() throws IOException {
		mSession.close();
		if (mRoom != null) {
			mRoom.close();
		}
	}

	/** The next frame of the command from either server (others before it are dropped), with the app running meanwhile. */
	public byte[] await(final int command) {
		// A one-element array lets the anonymous condition hand its match back to this method.
		final byte[][] found = new byte[1][];
		AppDriver.idleUntil(new AppDriver.Condition() {
			@Override
			public boolean holds() {
				// Checked frames are removed, so non-matching ones are lost for good; the loop
				// stops at the first match and leaves later frames queued.
				while (found[0] == null && !mFrames.isEmpty()) {
					byte[] frame = mFrames.poll();
					// The command is the two bytes at offset 4 of the frame header.
					if (LEByteUtils.toIntFrom2Bytes(frame, 4) == command) {
						found[0] = frame;
					}
				}
				return found[0] != null;
			}
		}, 10000);
		// If idleUntil returns without a match, this is null.
		return found[0];
	}

	private void connectRoom() throws IOException {
		// The room server is reached on the local host at a fixed port, not through Config like
		// the session server.
		mRoom = new Socket("127.0.0.1", 10600);
		listen(mRoom);
	}

	private void listen(Socket socket) throws IOException {
		final DataInputStream in = new DataInputStream(socket.getInputStream());
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A null frame means the stream ended; a closed socket ends the loop through
					// the IOException instead.
					for (byte[] frame = read(in); frame != null; frame = read(in)) {
						mFrames.add(frame);
					}
				} catch (IOException e) {
					// closed
				}
			}
		});
		// Daemon, so a reader blocked on an open socket does not keep the JVM running.
		reader.setDaemon(true);
		reader.start();
	}

	private static void send(Socket socket, AbstractRequestPacket packet) throws IOException {
		OutputStream out = socket.getOutputStream();
		out.write(packet.getBytes());
		out.flush();
	}

	/** One frame, header included; null at the end of the stream. */
	private static byte[] read(DataInputStream in) throws IOException {
		// Bytes before the first response marker are skipped; reaching end of stream there returns
		// null.
		for (int first = in.read(); first != PacketConstants.MC_RESPONSE; first = in.read()) {
			if (first < 0) {
				return null;
			}
		}
		byte[] header = new byte[16];
		header[0] = PacketConstants.MC_RESPONSE;
		in.readFully(header, 1, 15);
		// The payload length is the two bytes at header offset 14; a length of 20 makes a 36-byte
		// frame, header included.
		byte[] frame = Arrays.copyOf(header, 16 + LEByteUtils.toIntFrom2Bytes(header, 14));
		in.readFully(frame, 16, frame.length - 16);
		return frame;
	}
}
