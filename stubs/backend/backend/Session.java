/*
 * Stand-in for the messenger's servers: the session server (socket protocol on ports 10500-10509).
 * Login (257 -> 33025), multi-login kill (260), logout (258), presence and nickname (1025, 1026,
 * 1027), state subscriptions (1282/1283 -> 1028, pushes 1031). PING 0x81 is answered with 0x82.
 * Bodies of 1028/1031: buddyId s2, flag i1 (bit0 state, bit1 nickname), status i1, nickname s2
 * (as common.data.StateAndNicknameReceivePacket reads them). Every reply is sent with encType 0.
 * A live session socket is never closed from here: the app does not notice a closed peer.
 */
package backend;

import com.albeto.android.common.util.DataEncryption;
import com.albeto.android.common.util.LEByteUtils;
import com.albeto.android.hanatalk.packet.PacketConstants;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Session {

	static final int PORT = 10500;
	static final int PORTS = 10;

	private static final int FLAG_STATE = 0x01;
	private static final int FLAG_NICK = 0x02;
	private static final int MOBILE = 0x10;

	private static final List<ServerSocket> sListeners = new ArrayList<ServerSocket>();
	/** Every open connection, logged in or not. */
	private static final List<Conn> sConns = new ArrayList<Conn>();
	/** The session of each logged-in user. */
	private static final Map<String, Conn> sLive = new HashMap<String, Conn>();

	private static final class Conn {
		final Socket socket;
		final OutputStream out;
		Users.User user;
		int osType;
		/** State subscriptions: group -> ids. */
		final Map<Integer, Set<String>> groups = new HashMap<Integer, Set<String>>();

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			out = socket.getOutputStream();
		}

		void send(byte[] bytes) {
			synchronized (out) {
				try {
					out.write(bytes);
					out.flush();
				} catch (IOException ignore) {
					// the reader sees the broken connection
				}
			}
		}

		/** Subscribed to the id, or the id is in one of the user's favorite groups. */
		boolean watches(String id) {
			if (People.buddies(user.uniqueId).contains(id)) {
				return true;
			}
			for (Set<String> ids : groups.values()) {
				if (ids.contains(id)) {
					return true;
				}
			}
			return false;
		}
	}

	static synchronized void listen(boolean on) throws IOException {
		if (!on) {
			for (ServerSocket server : sListeners) {
				server.close();
			}
			sListeners.clear();
			return;
		}
		if (!sListeners.isEmpty()) {
			return;
		}
		for (int port = PORT; port < PORT + PORTS; port++) {
			ServerSocket server = new ServerSocket();
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(port));
			sListeners.add(server);
			accept(server);
		}
	}

	private static void accept(final ServerSocket server) {
		Backend.DAEMON.newThread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					final Socket socket;
					try {
						socket = server.accept();
					} catch (IOException e) {
						// closed by listen(false)
						return;
					}
					Backend.DAEMON.newThread(new Runnable() {
						@Override
						public void run() {
							serve(socket);
						}
					}).start();
				}
			}
		}).start();
	}

	private static void serve(Socket socket) {
		Conn conn;
		try {
			conn = new Conn(socket);
		} catch (IOException e) {
			return;
		}
		synchronized (Session.class) {
			sConns.add(conn);
		}

		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			while (true) {
				int first = in.read();
				if (first < 0) {
					break;
				}
				if (first == PacketConstants.MC_PING) {
					conn.send(new byte[] { (byte) PacketConstants.MC_PONG });
					continue;
				}
				if (first != PacketConstants.MC_REQUEST) {
					// PONG or a stray byte
					continue;
				}

				byte[] header = new byte[Wire.HEADER];
				header[0] = (byte) first;
				in.readFully(header, 1, Wire.HEADER - 1);
				int headerLength = LEByteUtils.toIntFrom2Bytes(header, PacketConstants.OFFSET_HEADER_LENGTH);
				int command = LEByteUtils.toIntFrom2Bytes(header, PacketConstants.OFFSET_COMMAND_CODE);
				int bodyLength = LEByteUtils.toIntFrom2Bytes(header, PacketConstants.OFFSET_BODY_LENGTH);
				if (headerLength > Wire.HEADER) {
					in.readFully(new byte[headerLength - Wire.HEADER]);
				}
				byte[] body = new byte[bodyLength];
				in.readFully(body);

				try {
					handle(conn, command, new Wire.In(body));
				} catch (RuntimeException e) {
					// a malformed body; the connection stays
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			// connection lost
		} finally {
			closed(conn);
		}
	}

	private static synchronized void handle(Conn conn, int command, Wire.In in) {
		if (command == PacketConstants.CMD_REQ_LOGIN) {
			login(conn, in);
			return;
		}
		if (conn.user == null) {
			return;
		}

		switch (command) {
			case PacketConstants.CMD_LOGOUT:
				logout(conn);
				break;
			case PacketConstants.CMD_INITONLINE: {
				int flag = in.i1();
				int status = in.i1();
				String nickname = in.s2();
				setStatus(conn, status, (flag & FLAG_NICK) != 0 ? nickname : null);
				// the states of the user's favorites, as a 1282 would give them
				for (String id : People.buddies(conn.user.uniqueId)) {
					sendState(conn, id);
				}
				break;
			}
			case PacketConstants.CMD_SETSTATUS:
				setStatus(conn, in.i1(), null);
				break;
			case PacketConstants.CMD_PUSH_NOTIFY_NICKNAME_CHANGED:
				setNickname(conn, in.s2());
				break;
			case PacketConstants.CMD_SEND_GET_STATE:
				subscribe(conn, in);
				break;
			case PacketConstants.CMD_SEND_GET_STATE_CANCEL:
				// userId s2, group i1
				in.s2();
				conn.groups.remove((int) (byte) in.i1());
				break;
			default:
				break;
		}
	}

	/**
	 * 257: userId s1 ("examplecorp\kim"), pwType i1, encPw s2 (encrypted with the userId as seed),
	 * keySerial i4, osType i2, osVersion s1 ("NtalkAndroid,<ver>|..."), country i2, push target s2
	 * (encrypted like the password; kept, for the push service) and phone, which is not kept.
	 */
	private static void login(Conn conn, Wire.In in) {
		String sentId = in.s1();
		in.i1();
		byte[] password = in.b2();
		in.i4();
		int osType = in.i2();
		String osVersion = in.s1();
		in.i2();
		String pushTarget = decrypt(in.b2(), sentId);

		Users.User user = Users.byLogin(sentId);
		int result = 0;
		if (user == null || !user.password.equals(decrypt(password, sentId))) {
			result = 202;
		} else if (Updates.tooOld(clientVersion(osVersion))) {
			result = 221;
		}
		if (result != 0) {
			String error = (result == 221) ? "update required" : "invalid id or password";
			conn.send(Wire.frame(PacketConstants.CMD_RES_LOGIN, new Wire.Out().i2(result).s2(error).bytes()));
			return;
		}

		// a login again on the same session keeps its ticket (requests with it may be on their way)
		boolean again = conn.user == user && user.ticket != null;
		if (conn.user != null && conn.user != user) {
			logout(conn);
		}
		Conn first = sLive.get(user.uniqueId);
		if (first != null && first != conn) {
			// a second login of the same user ends the first session (its socket stays open)
			first.send(Wire.frame(PacketConstants.CMD_KILL, new byte[0]));
			first.user = null;
			first.groups.clear();
		}
		conn.user = user;
		conn.osType = osType;
		user.pushTarget = pushTarget;
		sLive.put(user.uniqueId, conn);
		String ticket = again ? user.ticket : Users.newTicket(user);

		// res, errStr, a bare length of "name|nickname" (the app skips it), name, nickname,
		// uniqueId, no buddies, ticket, unread chats (the user's total over the rooms)
		int nameNickLength = (user.nameKo + "|" + user.nickname).getBytes(StandardCharsets.UTF_8).length;
		byte[] body = new Wire.Out().i2(0).s2("").i2(nameNickLength).s2(user.nameKo).s2(user.nickname)
				.s2(user.uniqueId).i2(0).s2(ticket).i2(Rooms.unread(user.uniqueId)).bytes();
		conn.send(Wire.frame(PacketConstants.CMD_RES_LOGIN, body));
	}

	private static String decrypt(byte[] data, String seed) {
		try {
			return new String(DataEncryption.decryptWithSeed(data, seed.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** "NtalkAndroid,2.2.0.0|display|model|affiliate" -> "2.2.0.0" */
	private static String clientVersion(String osVersion) {
		int bar = osVersion.indexOf('|');
		return osVersion.substring(osVersion.indexOf(',') + 1, bar < 0 ? osVersion.length() : bar);
	}

	private static void logout(Conn conn) {
		Users.endTicket(conn.user);
		offline(conn);
		conn.user = null;
		conn.groups.clear();
	}

	private static synchronized void closed(Conn conn) {
		sConns.remove(conn);
		offline(conn);
		try {
			conn.socket.close();
		} catch (IOException ignore) {
		}
	}

	private static void offline(Conn conn) {
		Users.User user = conn.user;
		if (user == null || sLive.get(user.uniqueId) != conn) {
			return;
		}
		sLive.remove(user.uniqueId);
		if (user.status != 0) {
			user.status = 0;
			notifyState(user, FLAG_STATE);
		}
	}

	/** 1025/1026: the app's status plus the mobile bit; a new nickname from 1025 is taken too. */
	private static void setStatus(Conn conn, int status, String nickname) {
		Users.User user = conn.user;
		int flag = FLAG_STATE;
		if (nickname != null && !nickname.isEmpty() && !nickname.equals(user.nickname)) {
			user.nickname = nickname;
			flag |= FLAG_NICK;
		}
		user.status = (conn.osType == PacketConstants.OT_MOBILE) ? (status | MOBILE) : status;
		notifyState(user, flag);
	}

	/** 1027: every logged-in connection hears of it, the sender's own included. */
	private static void setNickname(Conn conn, String nickname) {
		Users.User user = conn.user;
		user.nickname = nickname;
		byte[] packet = Wire.frame(PacketConstants.CMD_PUSH_NOTIFY_STATE_CHANGED, state(user.uniqueId, FLAG_NICK));
		for (Conn other : sConns) {
			if (other.user != null) {
				other.send(packet);
			}
		}
	}

	/** 1282: userId s2, group i1 (signed), count i2, ids s2 each; one 1028 per id at once. */
	private static void subscribe(Conn conn, Wire.In in) {
		in.s2();
		int group = (byte) in.i1();
		int count = in.i2();
		Set<String> ids = conn.groups.get(group);
		if (ids == null) {
			ids = new HashSet<String>();
			conn.groups.put(group, ids);
		}
		for (int i = 0; i < count; i++) {
			String id = in.s2();
			ids.add(id);
			sendState(conn, id);
		}
	}

	private static void sendState(Conn conn, String id) {
		conn.send(Wire.frame(PacketConstants.CMD_PUSH_NOTIFY_ONLINE, state(id, FLAG_STATE | FLAG_NICK)));
	}

	/** 1031 to the connections that subscribed to the user. */
	private static void notifyState(Users.User user, int flag) {
		byte[] packet = Wire.frame(PacketConstants.CMD_PUSH_NOTIFY_STATE_CHANGED, state(user.uniqueId, flag));
		for (Conn conn : sConns) {
			if (conn.user != null && conn.watches(user.uniqueId)) {
				conn.send(packet);
			}
		}
	}

	private static byte[] state(String id, int flag) {
		Users.User user = Users.byId(id);
		return new Wire.Out().s2(id).i1(flag).i1(user == null ? 0 : user.status)
				.s2(user == null ? "" : user.nickname).bytes();
	}

	static synchronized void push(String uniqueId, byte[] packet) {
		Conn conn = sLive.get(uniqueId);
		if (conn != null) {
			conn.send(packet);
		}
	}

	static synchronized void pushAll(byte[] packet) {
		for (Conn conn : sLive.values()) {
			conn.send(packet);
		}
	}

	static synchronized boolean watches(String uniqueId, String otherId) {
		Conn conn = sLive.get(uniqueId);
		return conn != null && conn.watches(otherId);
	}

	static synchronized void drop(String uniqueId) {
		Conn conn = sLive.get(uniqueId);
		if (conn != null) {
			try {
				conn.socket.close();
			} catch (IOException ignore) {
			}
		}
	}
}
