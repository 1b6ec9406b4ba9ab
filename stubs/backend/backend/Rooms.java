/*
 * Stand-in for the messenger's servers: chat rooms. The room server (socket protocol on PORT, handed
 * out as ipaddress/port in every room reply), the WAS calls ne/chat/GetNewRoom.php,
 * GetMyRoomList.php and GetMyMessage.php, and the chat file calls of the note host
 * api/talk/file/upload.nhn and download.nhn.
 *
 * Room server: a connection is bound to (user, room) by 3074/3108; 3104 comes alone on a fresh
 * connection. 3073 (init) -> 35841, 3074/3108 -> 35842/35876, 3076 (invite) -> 3075 to every
 * connected member, 3088 -> 35856 to the sender and 3089 to the other connected members, 3136 ->
 * 35904 and 3137, acks 35857/35905 -> 3121 to the sender (1 delivered or stored for an offline
 * member, 10 when a connected member has not acked within ACK_SECONDS), 35889 is read and dropped,
 * 3104 -> 3105 to the members left. endRoom/forceLeave send 3109/3123 (the server ends a room or a
 * membership). Message text is kept as plain text (decrypted with the sender's id as seed).
 *
 * HTTP formats are those of chat.data (ChatRoomListResult, ChatHistoryResult, NewChatRoomResult).
 * GetNewRoom.php (empids = the other members, comma-separated) gives back the live 1:1 room of the
 * two users when there is one. History (direction 1) holds the messages after msg_number and after
 * the user joined; the user's own messages carry send_total/send_succ. upload.nhn answers
 * {"Result":"OK","filePath":"talk/<n>/<name>"} (SendChatAttachmentResult); download.nhn?filePath=
 * serves those bytes with their Content-Length.
 */
package backend;

import com.albeto.android.common.util.DataEncryption;
import com.albeto.android.common.util.LEByteUtils;
import com.albeto.android.hanatalk.packet.PacketConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class Rooms {

	static final String IP = "127.0.0.1";
	static final int PORT = 10600;
	static final int ACK_SECONDS = 3;

	private static final class Msg {
		int seq;
		String from;
		String fromName;
		int type;
		String text;
		int time;
		int trx;
		int os;
		Conn sender;
		/** recipient -> send result (0 while a connected recipient has not acked) */
		final Map<String, Integer> results = new LinkedHashMap<String, Integer>();
	}

	private static final class Room {
		final int id;
		final List<String> members = new ArrayList<String>();
		/** member -> seq after which the member sees the history */
		final Map<String, Integer> joinIds = new HashMap<String, Integer>();
		final Map<String, Integer> unread = new HashMap<String, Integer>();
		final List<Msg> msgs = new ArrayList<Msg>();
		final int created = now();
		boolean group;

		Room(int id) {
			this.id = id;
		}

		int lastSeq() {
			return msgs.isEmpty() ? 0 : msgs.get(msgs.size() - 1).seq;
		}
	}

	private static final class Conn {
		final Socket socket;
		String user;
		int room;

		Conn(Socket socket) {
			this.socket = socket;
		}

		void send(int command, Wire.Out body) {
			try {
				OutputStream out = socket.getOutputStream();
				synchronized (out) {
					out.write(Wire.frame(command, body.bytes()));
					out.flush();
				}
			} catch (IOException ignore) {
				// the reader sees the broken connection
			}
		}
	}

	private static final Map<Integer, Room> sRooms = new LinkedHashMap<Integer, Room>();
	private static final List<Conn> sConns = new ArrayList<Conn>();
	private static final Map<String, byte[]> sFiles = new HashMap<String, byte[]>();
	private static final ScheduledExecutorService sTimer = Executors.newSingleThreadScheduledExecutor(Backend.DAEMON);
	private static int sNextRoom = 1;
	private static int sResultSeq;

	static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	// ---- room server ----

	static void register() throws IOException {
		final ServerSocket server = new ServerSocket(PORT);
		Backend.DAEMON.newThread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						final Conn conn = new Conn(server.accept());
						Backend.DAEMON.newThread(new Runnable() {
							@Override
							public void run() {
								serve(conn);
							}
						}).start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}).start();
		registerHttp();
	}

	private static void serve(Conn conn) {
		synchronized (Rooms.class) {
			sConns.add(conn);
		}
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(conn.socket.getInputStream()));
			for (int first = in.read(); first >= 0; first = in.read()) {
				if (first == PacketConstants.MC_PING) {
					conn.socket.getOutputStream().write(PacketConstants.MC_PONG);
				} else if (first == PacketConstants.MC_REQUEST) {
					byte[] header = new byte[Wire.HEADER];
					in.readFully(header, 1, Wire.HEADER - 1);
					in.skipBytes(LEByteUtils.toIntFrom2Bytes(header, PacketConstants.OFFSET_HEADER_LENGTH) - Wire.HEADER);
					byte[] body = new byte[LEByteUtils.toIntFrom2Bytes(header, PacketConstants.OFFSET_BODY_LENGTH)];
					in.readFully(body);
					try {
						handle(conn, LEByteUtils.toIntFrom2Bytes(header, PacketConstants.OFFSET_COMMAND_CODE), body);
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (IOException e) {
			// connection lost
		}
		synchronized (Rooms.class) {
			sConns.remove(conn);
		}
	}

	private static synchronized void handle(Conn conn, int command, byte[] body) {
		Wire.In in = new Wire.In(body);
		Room room = sRooms.get(in.i4());
		if (room == null) {
			if (command == PacketConstants.CMD_SEND_JOIN_CHAT_ROOM || command == PacketConstants.CMD_SEND_REJOIN_CHAT_ROOM
					|| command == PacketConstants.CMD_SEND_INIT_CHAT_ROOM) {
				conn.send(command == PacketConstants.CMD_SEND_INIT_CHAT_ROOM ? PacketConstants.CMD_RECV_INIT_CHAT_ROOM : command + PacketConstants.CMD_MASK,
						new Wire.Out().i4(LEByteUtils.toInt(body, 0)).i2(100).i2(0).i2(0).i4(0).i4(0));
			}
			return;
		}
		switch (command) {
			case PacketConstants.CMD_SEND_INIT_CHAT_ROOM: {
				// creator, names, window type, then the members
				String creator = in.s2();
				in.s2();
				in.i2();
				for (int count = in.i4(); count > 0; count--) {
					addMember(room, in.s2());
					in.s2();
				}
				conn.send(PacketConstants.CMD_RECV_INIT_CHAT_ROOM, new Wire.Out().i4(room.id).i2(room.members.contains(creator) ? 0 : 110));
				break;
			}
			case PacketConstants.CMD_SEND_JOIN_CHAT_ROOM:
			case PacketConstants.CMD_SEND_REJOIN_CHAT_ROOM: {
				String user = in.s2();
				int result = room.members.contains(user) ? 0 : 110;
				Wire.Out reply = new Wire.Out().i4(room.id).i2(result).i2(result == 0 ? room.members.size() : 0);
				if (result == 0) {
					conn.user = user;
					conn.room = room.id;
					room.unread.put(user, 0);
					for (String member : room.members) {
						reply.s2(member).s2(nameNick(member));
					}
				}
				conn.send(command + PacketConstants.CMD_MASK, reply.i2(type(room)).i4(result == 0 ? room.joinIds.get(user) : 0).i4(room.lastSeq()));
				break;
			}
			case PacketConstants.CMD_SEND_INVITEES:
				for (int count = in.i4(); count > 0; count--) {
					String id = in.s2();
					in.s2();
					if (Users.byId(id) != null && !room.members.contains(id)) {
						room.group = true;
						addMember(room, id);
						Msg msg = store(room, id, nameNick(id), 2, "", 0, 2);
						room.joinIds.put(id, msg.seq - 1);
						for (Conn member : connected(room, null)) {
							member.send(PacketConstants.CMD_RECV_EMPLOYEE_JOINED, new Wire.Out().i4(room.id).s2(id).s2(msg.fromName).i2(2).i4(msg.seq)
									.i4(msg.time).i4(room.members.size()).i2(1));
						}
					}
				}
				break;
			case PacketConstants.CMD_SEND_MESSAGE: {
				String from = in.s2();
				String name = in.s2();
				int os = in.i2();
				byte[] encrypted = in.b2();
				in.i4();
				int trx = in.i4();
				Msg msg = find(room, in.i4());
				int type = in.i1();
				if (!room.members.contains(from)) {
					return;
				}
				if (msg == null) {
					msg = store(room, from, name, type, decrypt(encrypted, from), trx, os);
				}
				msg.sender = conn;
				conn.send(PacketConstants.CMD_SEND_MESSAGE_ACK, new Wire.Out().i4(room.id).i4(msg.seq).s2(from).i4(trx).i4(msg.time));
				relay(room, msg, PacketConstants.CMD_RECV_MESSAGE, new Wire.Out().i4(room.id).s2(from).s2(name).i2(os).i4(msg.time).i2(encrypted.length)
						.raw(encrypted).i4(msg.seq).i4(0).i4(trx).i1(type));
				break;
			}
			case PacketConstants.CMD_SEND_ATTACH: {
				String from = in.s2();
				String name = in.s2();
				int os = in.i2();
				int trx = in.i4();
				Msg msg = find(room, in.i4());
				int type = in.i1();
				String[] file = file(body, body.length - in.remaining());
				if (!room.members.contains(from)) {
					return;
				}
				if (msg == null) {
					msg = store(room, from, name, type, file[0] + "|" + file[1] + "|" + file[2], trx, os);
				}
				msg.sender = conn;
				conn.send(PacketConstants.CMD_SEND_ATTACH_ACK, new Wire.Out().i4(room.id).i4(msg.seq).s2(from).i4(trx).i4(msg.time));
				relay(room, msg, PacketConstants.CMD_RECV_ATTACH, new Wire.Out().i4(room.id).s2(from).s2(name).i2(os).i4(msg.time).i4(trx).i4(msg.seq)
						.i1(type).s2(file[0]).i4(Integer.parseInt(file[1])).s2(file[2]));
				break;
			}
			case PacketConstants.CMD_RECV_MESSAGE_ACK:
			case PacketConstants.CMD_RECV_ATTACH_ACK: {
				Msg msg = find(room, in.i4());
				String user = in.s2();
				if (msg != null && msg.results.containsKey(user)) {
					msg.results.put(user, 1);
					if (!msg.results.containsValue(0)) {
						sendResults(room, msg);
					}
				}
				break;
			}
			case PacketConstants.CMD_SEND_LEAVE: {
				String user = in.s2();
				if (room.members.remove(user)) {
					unbind(room, user);
					Msg msg = store(room, user, in.s2(), 3, "", 0, 2);
					for (Conn member : connected(room, null)) {
						member.send(PacketConstants.CMD_RECV_EMPLOYEE_LEFT, new Wire.Out().i4(room.id).s2(user).s2(msg.fromName).i2(2).i4(msg.seq).i4(msg.time)
								.i4(room.members.size()));
					}
				}
				break;
			}
			default:
				// 35889 (result ack) and the rest need no answer
				break;
		}
	}

	/** "name|size|url" of a 3136 body from the file name on: without the receiver block if that ends the body exactly. */
	private static String[] file(byte[] body, int at) {
		Wire.In in = new Wire.In(Arrays.copyOfRange(body, at, body.length));
		String[] file = { in.s2(), String.valueOf(in.i4()), in.s2() };
		if (in.remaining() == 0) {
			return file;
		}
		in = new Wire.In(Arrays.copyOfRange(body, at, body.length));
		for (int count = in.i2(); count > 0; count--) {
			in.s2();
		}
		return new String[] { in.s2(), String.valueOf(in.i4()), in.s2() };
	}

	private static void addMember(Room room, String id) {
		if (Users.byId(id) != null && !room.members.contains(id)) {
			room.members.add(id);
			room.joinIds.put(id, room.lastSeq());
		}
	}

	private static Msg store(Room room, String from, String fromName, int type, String text, int trx, int os) {
		Msg msg = new Msg();
		msg.seq = room.lastSeq() + 1;
		msg.from = from;
		msg.fromName = fromName;
		msg.type = type;
		msg.text = text;
		msg.time = now();
		msg.trx = trx;
		msg.os = os;
		room.msgs.add(msg);
		return msg;
	}

	private static Msg find(Room room, int seq) {
		for (Msg msg : room.msgs) {
			if (msg.seq == seq) {
				return msg;
			}
		}
		return null;
	}

	/** To the other connected members (awaiting their acks); offline members count it unread. */
	private static void relay(final Room room, final Msg msg, int command, Wire.Out body) {
		msg.results.clear();
		List<Conn> online = connected(room, msg.from);
		for (String member : room.members) {
			if (!member.equals(msg.from)) {
				msg.results.put(member, 1);
				Integer unread = room.unread.get(member);
				room.unread.put(member, unread == null ? 1 : unread + 1);
			}
		}
		for (Conn member : online) {
			msg.results.put(member.user, 0);
			room.unread.put(member.user, 0);
			member.send(command, body);
		}
		if (online.isEmpty()) {
			sendResults(room, msg);
			return;
		}
		sTimer.schedule(new Runnable() {
			@Override
			public void run() {
				synchronized (Rooms.class) {
					if (msg.results.containsValue(0)) {
						for (Map.Entry<String, Integer> result : msg.results.entrySet()) {
							if (result.getValue() == 0) {
								result.setValue(10);
							}
						}
						sendResults(room, msg);
					}
				}
			}
		}, ACK_SECONDS, TimeUnit.SECONDS);
	}

	private static void sendResults(Room room, Msg msg) {
		Wire.Out body = new Wire.Out().i4(room.id).i4(msg.seq).i4(msg.trx).i4(now()).i2(msg.os).i4(++sResultSeq).i4(msg.results.size());
		for (Map.Entry<String, Integer> result : msg.results.entrySet()) {
			body.s2(result.getKey()).s2(Users.byId(result.getKey()).nameKo).i2(2).i4(result.getValue());
		}
		msg.sender.send(PacketConstants.CMD_SEND_MESSAGE_RESULT, body);
	}

	/** Connections bound to the room, but for those of the given user. */
	private static List<Conn> connected(Room room, String except) {
		List<Conn> conns = new ArrayList<Conn>();
		for (Conn conn : sConns) {
			if (conn.room == room.id && conn.user != null && !conn.user.equals(except)) {
				conns.add(conn);
			}
		}
		return conns;
	}

	private static void unbind(Room room, String user) {
		for (Conn conn : connected(room, null)) {
			if (conn.user.equals(user)) {
				conn.room = 0;
			}
		}
		if (room.members.isEmpty()) {
			sRooms.remove(room.id);
		}
	}

	private static int type(Room room) {
		return room.group || room.members.size() > 2 ? 10 : 1;
	}

	private static String nameNick(String id) {
		Users.User user = Users.byId(id);
		return user == null ? id : user.nameKo + "|" + user.nickname;
	}

	private static String decrypt(byte[] data, String seed) {
		try {
			return new String(DataEncryption.decryptWithSeed(data, seed.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	/** 3109 (type 1, timeout) to the connected members; the room is gone. */
	static synchronized void endRoom(int roomId) {
		Room room = sRooms.remove(roomId);
		for (Conn conn : connected(room, null)) {
			conn.send(PacketConstants.CMD_RECV_CHAT_ROOM_ENDED, new Wire.Out().i4(roomId).i2(1));
			conn.room = 0;
		}
	}

	/** 3123 to the connected members, the removed one included; the member is out of the room. */
	static synchronized void forceLeave(int roomId, String actor, String left) {
		Room room = sRooms.get(roomId);
		for (Conn conn : connected(room, null)) {
			conn.send(PacketConstants.CMD_RECV_FORCE_LEAVE, new Wire.Out().i4(roomId).s2(actor).s2(nameNick(actor)).i2(2).s2(left).s2(nameNick(left)));
		}
		room.members.remove(left);
		unbind(room, left);
	}

	// ---- HTTP ----

	private static void registerHttp() {
		Backend.route(true, "/ne/chat/GetNewRoom.php", new Http.Was() {
			@Override
			String reply(HttpExchange exchange, Map<String, String> params, Users.User user, String langCode) {
				List<String> members = new ArrayList<String>();
				members.add(user.uniqueId);
				for (String id : params.get("empids").split(",")) {
					if (Users.byId(id) != null && !members.contains(id)) {
						members.add(id);
					}
				}
				return "<room" + Http.attr("id", String.valueOf(newRoom(members)))
						+ "><server" + Http.attr("ipaddress", IP) + Http.attr("port", String.valueOf(PORT)) + "/></room>";
			}
		});

		Backend.route(true, "/ne/chat/GetMyRoomList.php", new Http.Was() {
			@Override
			String reply(HttpExchange exchange, Map<String, String> params, Users.User user, String langCode) {
				return roomList(user.uniqueId, langCode);
			}
		});

		Backend.route(true, "/ne/chat/GetMyMessage.php", new Http.Was() {
			@Override
			String reply(HttpExchange exchange, Map<String, String> params, Users.User user, String langCode) {
				return history(user.uniqueId, Integer.parseInt(params.get("room_id")), Integer.parseInt(params.get("msg_number")));
			}
		});

		Backend.route(true, "/api/talk/file/upload.nhn", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String type = exchange.getRequestHeaders().getFirst("Content-Type");
				Map<String, byte[]> parts = multipart(exchange.getRequestBody().readAllBytes(),
						("--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0]).getBytes(StandardCharsets.UTF_8));
				if (parts.get("ticket") == null || Users.byTicket(new String(parts.get("ticket"), StandardCharsets.UTF_8)) == null) {
					Http.json(exchange, Http.NOTE_EXPIRED);
					return;
				}
				String path;
				synchronized (Rooms.class) {
					path = "talk/" + (sFiles.size() + 1) + "/" + new String(parts.get("filename"), StandardCharsets.UTF_8);
					sFiles.put(path, parts.get("file"));
				}
				Http.json(exchange, "{\"Result\":\"OK\",\"filePath\":" + Http.str(path) + "}");
			}
		});

		Backend.route(true, "/api/talk/file/download.nhn", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> params = Http.params(exchange);
				byte[] bytes;
				synchronized (Rooms.class) {
					bytes = sFiles.get(params.get("filePath"));
				}
				if (Http.user(params, "ticket") == null || bytes == null) {
					Http.send(exchange, 404, "text/plain", "no file".getBytes(StandardCharsets.UTF_8));
				} else {
					Http.send(exchange, 200, "application/octet-stream", bytes);
				}
			}
		});
	}

	private static synchronized int newRoom(List<String> members) {
		if (members.size() == 2) {
			for (Room room : sRooms.values()) {
				if (!room.group && room.members.containsAll(members) && room.members.size() == 2) {
					return room.id;
				}
			}
		}
		Room room = new Room(sNextRoom++);
		for (String member : members) {
			addMember(room, member);
		}
		room.group = members.size() > 2;
		sRooms.put(room.id, room);
		return room.id;
	}

	/** The member's unread messages over all rooms (the login reply's unread chats). */
	static synchronized int unread(String user) {
		int total = 0;
		for (Room room : sRooms.values()) {
			Integer unread = room.unread.get(user);
			total += room.members.contains(user) && unread != null ? unread : 0;
		}
		return total;
	}

	private static synchronized String roomList(String user, String langCode) {
		StringBuilder xml = new StringBuilder();
		for (Room room : sRooms.values()) {
			if (!room.members.contains(user)) {
				continue;
			}
			Msg last = null;
			for (Msg msg : room.msgs) {
				if (msg.type == 1 || msg.type == 4 || msg.type == 5) {
					last = msg;
				}
			}
			Integer unread = room.unread.get(user);
			xml.append("<room").append(Http.attr("id", String.valueOf(room.id))).append("><server")
					.append(Http.attr("ipaddress", IP)).append(Http.attr("port", String.valueOf(PORT)))
					.append(Http.attr("not_read_msg_count", String.valueOf(unread == null ? 0 : unread)))
					.append(Http.attr("last_msg_time", String.valueOf(last == null ? room.created : last.time)))
					.append(Http.attr("last_msg", last == null ? "" : last.text))
					.append(Http.attr("last_msg_user_id", last == null ? "" : last.from))
					.append(Http.attr("last_msg_type", String.valueOf(last == null ? 1 : last.type)))
					.append(Http.attr("trid", String.valueOf(last == null ? 0 : last.trx)))
					.append(Http.attr("os_type", String.valueOf(last == null ? 2 : last.os)))
					.append(Http.attr("room_type", String.valueOf(type(room)))).append("/>");
			for (String id : room.members) {
				Users.User member = Users.byId(id);
				Users.Dept dept = Users.dept(member.deptCode);
				xml.append("<member").append(Http.attr("id", id)).append(Http.attr("emp_nm", member.name(langCode)))
						.append(Http.attr("dept_nm", dept == null ? "" : dept.name(langCode))).append(Http.attr("jbps_nm", member.position))
						.append(Http.attr("jbdt_nm", member.duty)).append(Http.attr("nickname", member.nickname)).append("/>");
			}
			xml.append("</room>");
		}
		return xml.toString();
	}

	private static synchronized String history(String user, int roomId, int after) {
		Room room = sRooms.get(roomId);
		if (room == null || !room.members.contains(user)) {
			return "<room" + Http.attr("id", String.valueOf(roomId)) + Http.attr("direction", "1") + Http.attr("pre_total_cnt", "0") + "/>";
		}
		int from = Math.max(after, room.joinIds.get(user));
		StringBuilder xml = new StringBuilder();
		int before = 0;
		for (Msg msg : room.msgs) {
			if (msg.seq <= from) {
				before += msg.seq > room.joinIds.get(user) ? 1 : 0;
				continue;
			}
			xml.append("<message").append(Http.attr("from_user", msg.from)).append(Http.attr("from_user_nm", msg.fromName))
					.append(Http.attr("msg_seq", String.valueOf(msg.seq))).append(Http.attr("msg_type", String.valueOf(msg.type)))
					.append(Http.attr("msg", msg.text)).append(Http.attr("recv_time", String.valueOf(msg.time)))
					.append(Http.attr("member_cnt", String.valueOf(room.members.size())))
					.append(Http.attr("trid", String.valueOf(msg.trx))).append(Http.attr("os_type", String.valueOf(msg.os)));
			if (msg.from.equals(user) && !msg.results.isEmpty()) {
				xml.append(Http.attr("send_total", String.valueOf(msg.results.size())))
						.append(Http.attr("send_succ", String.valueOf(Collections.frequency(msg.results.values(), 1))));
			}
			xml.append("/>");
		}
		return "<room" + Http.attr("id", String.valueOf(roomId)) + Http.attr("direction", "1")
				+ Http.attr("pre_total_cnt", String.valueOf(before)) + ">" + xml + "</room>";
	}

	/** Parts of a multipart/form-data body by name; a file part also gives "filename". */
	private static Map<String, byte[]> multipart(byte[] body, byte[] boundary) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		int at = indexOf(body, boundary, 0);
		while (at >= 0) {
			// The part headers are taken to start right after the boundary and its CRLF. The
			// padding that multipart/form-data allows between a boundary and its CRLF is not
			// skipped here. The closing "--boundary--" ends the loop because no boundary follows
			// it.
			int start = at + boundary.length + 2;
			int next = indexOf(body, boundary, start);
			int content = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
			if (next < 0 || content < 0 || content > next) {
				break;
			}
			String headers = new String(body, start, content - start, StandardCharsets.UTF_8);
			// The name is taken from the first `; name="..."` in the headers, with no unescaping
			// or encoded form. When no such parameter is there, replaceAll finds no match and the
			// whole header text becomes the key.
			String name = headers.replaceAll("(?s).*?; name=\"([^\"]*)\".*", "$1");
			// The content stops two bytes before the next boundary, which drops the CRLF that
			// belongs to the delimiter. Content-Transfer-Encoding is not applied; the bytes are
			// kept as sent.
			parts.put(name, Arrays.copyOfRange(body, content + 4, next - 2));
			if (headers.contains("filename=\"")) {
				// Every file part writes the same "filename" key, so only the last file part's
				// name is kept. That key also shares the map with a form field named "filename",
				// and whichever part comes later wins.
				parts.put("filename", headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1").getBytes(StandardCharsets.UTF_8));
			}
			at = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		for (int i = from; i <= data.length - part.length; i++) {
			int j = 0;
			while (j < part.length && data[i + j] == part[j]) {
				j++;
			}
			if (j == part.length) {
				return i;
			}
		}
		return -1;
	}
}
