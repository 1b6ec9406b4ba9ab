/*
 * Stand-in for the messenger's servers: notes (note API host) and the note capacity (WAS).
 * Boxes come from the data file's [note_boxes] ("*" rows for everyone): 1 inbox, 2 sent, 100 and up
 * the user's own. A sent note gives the sender a copy (SD) in box 2 and each to/cc receiver one
 * copy (RC) in box 1; each copy has its own noteSedRcvSeq, the note one noteSeq. A reserved note's
 * RC copies show from their time on. Reading an RC copy marks it read (receiveConfirmTime).
 * Seed notes: [notes]. Everything else lives in memory.
 * JSON names: those of the app's note.data classes (NoteResult and its siblings). Lists are paged by
 * page (from 1) and indicationRow (rows per page), newest first; noteSedRcvSeqList joins seqs with
 * ",". attach/getId.nhn opens an attach id, attach/send.nhn (multipart, part "file") adds a file and
 * answers its realIndex (from 1), attach/delete.nhn drops one; a sent note keeps the files of its
 * attachId and serves each at api/note/attach/download.nhn?noteSeq=&index= (the app adds &ticket=).
 * ne/totalUsedCapa.php: <capa limited used> in bytes; the limit is [config] note_capacity_<login>
 * or note_capacity, used = content and files of the user's copies. A send past the sender's limit
 * gets ALERT -1003.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

final class Notes {

	private static final String URL = "https://api-note.messenger.example/api/note/attach/download.nhn";

	static final class Note {
		int seq;
		Users.User from;
		List<Users.User> to = new ArrayList<Users.User>();
		List<Users.User> cc = new ArrayList<Users.User>();
		String title;
		String content;
		long time;
		List<String[]> files = new ArrayList<String[]>();
		/** File bytes, parallel to files (name, size). */
		List<byte[]> data = new ArrayList<byte[]>();
		final Map<Users.User, Long> readAt = new HashMap<Users.User, Long>();

		String names(List<Users.User> users, String lang) {
			StringBuilder out = new StringBuilder();
			for (Users.User user : users) {
				out.append(out.length() == 0 ? "" : ", ").append(user.name(lang));
			}
			return out.toString();
		}
	}

	static final class Copy {
		int seq;
		Users.User owner;
		Note note;
		boolean sent;
		int box;

		boolean read() {
			return sent || note.readAt.containsKey(owner);
		}

		boolean visible() {
			return (sent || note.time <= System.currentTimeMillis() + sLater);
		}
	}

	/** Open attach ids: the files, and how many of the first came from an original note. */
	private static final class Attach {
		Note files = new Note();
		int original;
	}

	private static final List<Copy> sCopies = new ArrayList<Copy>();
	private static final Map<String, Attach> sAttach = new HashMap<String, Attach>();
	/** For tests: how far the clock of reserved sending is ahead of the real one. */
	static volatile long sLater;
	private static int sNoteSeq = 1000;
	private static int sCopySeq = 5000;

	static {
		long start = System.currentTimeMillis();
		for (String[] row : Data.rows("notes")) {
			Note note = new Note();
			note.from = user(row[0]);
			note.to = users(row[1]);
			note.cc = users(row[2]);
			note.time = start - Long.parseLong(row[5]) * 60000L;
			note.title = row[6];
			note.content = row[7];
			for (String file : row[8].isEmpty() ? new String[0] : row[8].split(";")) {
				String[] nameText = file.split("=", 2);
				addFile(note, nameText[0], nameText[1].getBytes(StandardCharsets.UTF_8));
			}
			for (Copy copy : deliver(note)) {
				if (!copy.sent) {
					copy.box = Integer.parseInt(row[3]);
					if (Arrays.asList(row[4].split(",")).contains(copy.owner.loginId)) {
						note.readAt.put(copy.owner, note.time);
					}
				}
			}
		}
	}

	private abstract static class Api implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			Map<String, String> params = Http.params(exchange);
			Users.User user = Http.user(params, "ticket");
			String json;
			synchronized (Notes.class) {
				json = user == null ? Http.NOTE_EXPIRED : reply(user, params, params.get("langcode"));
			}
			Http.json(exchange, json);
		}

		abstract String reply(Users.User user, Map<String, String> params, String lang);
	}

	/** An Api about the user's copy named by noteSedRcvSeq. */
	private abstract static class NoteApi extends Api {
		String reply(Users.User user, Map<String, String> params, String lang) {
			Copy copy = copy(user, params.get("noteSedRcvSeq"));
			return copy == null ? alert("-1000", "no such note") : reply(user, copy, params, lang);
		}

		abstract String reply(Users.User user, Copy copy, Map<String, String> params, String lang);
	}

	static void register() {
		api("unreadNoteCount", new Api() {
			String reply(Users.User user, Map<String, String> params, String lang) {
				int count = 0;
				for (Copy copy : copies(user, 0)) {
					count += copy.read() ? 0 : 1;
				}
				return ok(",\"unreadNoteCount\":" + count);
			}
		});
		Backend.route(true, "/api/notebox/allList.nhn", new Api() {
			String reply(Users.User user, Map<String, String> params, String lang) {
				StringBuilder out = new StringBuilder();
				for (String[] box : boxes(user)) {
					int unread = 0;
					for (Copy copy : copies(user, Integer.parseInt(box[1]))) {
						unread += copy.read() ? 0 : 1;
					}
					out.append(out.length() == 0 ? "" : ",").append("{\"notebxSeq\":\"").append(box[1])
							.append("\",\"notebxNm\":").append(boxName(box, lang))
							.append(",\"unreadNoteCnt\":\"").append(unread).append("\",\"sortOrd\":\"").append(box[1]).append("\"}");
				}
				return ok(",\"noteboxList\":[" + out + "]");
			}
		});
		api("getList", new Api() {
			String reply(Users.User user, Map<String, String> params, String lang) {
				return page(copies(user, Integer.parseInt(params.get("notebxSeq"))), params, lang);
			}
		});
		api("search/list", new Api() {
			String reply(Users.User user, Map<String, String> params, String lang) {
				String keyword = params.get("keyword");
				String type = params.get("Type");
				List<Copy> found = new ArrayList<Copy>();
				for (Copy copy : copies(user, 0)) {
					Note note = copy.note;
					String[] fields = { note.title, plain(note.content), note.from.nameKo + note.from.nameEn,
							names(note.to) + names(note.cc) };
					String[] types = { "title", "content", "from", "to" };
					for (int i = 0; i < fields.length; i++) {
						if ((type.equals("all") || type.equals(types[i])) && fields[i].contains(keyword)) {
							found.add(copy);
							break;
						}
					}
				}
				return page(found, params, lang);
			}
		});
		api("read", new NoteApi() {
			String reply(Users.User user, Copy copy, Map<String, String> params, String lang) {
				Note note = copy.note;
				if (!copy.read()) {
					note.readAt.put(user, System.currentTimeMillis());
				}
				StringBuilder files = new StringBuilder();
				for (int i = 0; i < note.files.size(); i++) {
					files.append(i == 0 ? "" : ",").append("{\"downloadUrl\":").append(Http.str(URL + "?noteSeq=" + note.seq + "&index=" + (i + 1)))
							.append(",\"fileSz\":\"").append(note.files.get(i)[1]).append("\",\"humanReadNoteboxSize\":\"")
							.append(note.files.get(i)[1]).append("\",\"noteSedRcvSeq\":\"").append(copy.seq)
							.append("\",\"rlFileNm\":").append(Http.str(note.files.get(i)[0])).append("}");
				}
				String[] box = box(user, copy.box);
				return ok(",\"noteInfo\":{" + row(copy, lang) + ",\"ccList\":" + users(note.cc, lang) + ",\"noteSeq\":\"" + note.seq
						+ "\",\"noteContent\":" + Http.str(note.content) + ",\"noteContentNoneHtml\":" + Http.str(plain(note.content))
						+ ",\"attachFileInfoList\":[" + files + "],\"notebxNm\":" + boxName(box, lang) + "}");
			}
		});
		api("delete", new Api() {
			String reply(Users.User user, Map<String, String> params, String lang) {
				for (String seq : params.get("noteSedRcvSeqList").split(",")) {
					Copy copy = copy(user, seq);
					if (copy != null) {
						sCopies.remove(copy);
					}
				}
				return ok("");
			}
		});
		api("move", new Api() {
			String reply(Users.User user, Map<String, String> params, String lang) {
				int target = Integer.parseInt(params.get("targetNotebxSeq"));
				if (box(user, target) == null) {
					return alert("-1000", "no such box");
				}
				for (String seq : params.get("noteSedRcvSeqList").split(",")) {
					Copy copy = copy(user, seq);
					if (copy != null && !copy.sent) {
						copy.box = target;
					}
				}
				return ok("");
			}
		});
		api("write/body", new NoteApi() {
			String reply(Users.User user, Copy copy, Map<String, String> params, String lang) {
				Note note = copy.note;
				String mode = params.get("writeMode");
				Set<Users.User> to = new LinkedHashSet<Users.User>();
				Set<Users.User> cc = new LinkedHashSet<Users.User>();
				String title = note.title;
				String attachId = null;
				StringBuilder files = new StringBuilder();
				if (mode.startsWith("reply")) {
					to.add(note.from);
					title = "RE: " + title;
					if (mode.equals("replyAll")) {
						to.addAll(note.to);
						cc.addAll(note.cc);
						to.remove(user);
						cc.remove(user);
					}
				} else {
					// forward and toMe go on with the original's files
					if (mode.equals("toMe")) {
						to.add(user);
					} else {
						title = "FW: " + title;
					}
					attachId = UUID.randomUUID().toString();
					Attach attach = new Attach();
					sAttach.put(attachId, attach);
					for (int i = 0; i < note.files.size(); i++) {
						addFile(attach.files, note.files.get(i)[0], note.data.get(i));
						files.append(i == 0 ? "" : ",").append("{\"rlFileNm\":").append(Http.str(note.files.get(i)[0]))
								.append(",\"fileSz\":\"").append(note.files.get(i)[1]).append("\"}");
					}
					attach.original = note.files.size();
				}
				return ok(",\"writeBody\":{\"toList\":" + users(new ArrayList<Users.User>(to), lang) + ",\"ccList\":"
						+ users(new ArrayList<Users.User>(cc), lang) + ",\"attachId\":" + (attachId == null ? "null" : Http.str(attachId))
						+ ",\"noteTtl\":" + Http.str(title) + ",\"noteContent\":" + Http.str(quote(note, lang)) + ",\"attachFileInfoList\":["
						+ files + "]}");
			}
		});
		api("send", new Api() {
			String reply(Users.User user, Map<String, String> params, String lang) {
				long used = used(user);
				if (used >= limit(user)) {
					return alert("-1003", "no capacity");
				}
				Note note = new Note();
				note.from = user;
				note.to = ids(params.get("toIdList"));
				note.cc = ids(params.get("ccIdList"));
				if (note.to.isEmpty()) {
					return alert("-1001", "no receiver");
				}
				note.title = params.get("noteTtl");
				note.content = params.get("noteContent");
				note.time = System.currentTimeMillis();
				if ("Y".equals(params.get("rsvDsphYn"))) {
					try {
						// device-local time, tmTpCd its offset in hours ("+9", "+5.50")
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						format.setTimeZone(TimeZone.getTimeZone("UTC"));
						note.time = format.parse(params.get("rsvDsphYmdt")).getTime()
								- (long) (Double.parseDouble(params.get("tmTpCd")) * 3600000L);
					} catch (Exception e) {
						return alert("-1019", "bad reservation time");
					}
				}
				Copy original = copy(user, params.get("noteSedRcvSeq"));
				boolean include = "Y".equals(params.get("includeOriginalNoteYn"));
				if (original != null && include) {
					note.content += quote(original.note, lang);
				}
				Attach attach = sAttach.remove(params.get("attachId"));
				if (attach != null) {
					for (int i = include ? 0 : attach.original; i < attach.files.files.size(); i++) {
						if (attach.files.data.get(i) != null) {
							addFile(note, attach.files.files.get(i)[0], attach.files.data.get(i));
						}
					}
				}
				deliver(note);
				return ok("");
			}
		});
		api("getReceiverList", new Api() {
			String reply(Users.User user, Map<String, String> params, String lang) {
				for (Copy copy : copies(user, 2)) {
					if (String.valueOf(copy.note.seq).equals(params.get("noteSeq"))) {
						return ok(",\"noteReceiverList\":" + receivers(copy.note, copy.note.to, lang) + ",\"noteCCList\":"
								+ receivers(copy.note, copy.note.cc, lang));
					}
				}
				return alert("-1000", "no such note");
			}
		});
		api("attach/getId", new Api() {
			String reply(Users.User user, Map<String, String> params, String lang) {
				String attachId = UUID.randomUUID().toString();
				sAttach.put(attachId, new Attach());
				return "{\"attachId\":" + Http.str(attachId) + "}";
			}
		});
		api("attach/delete", new Api() {
			String reply(Users.User user, Map<String, String> params, String lang) {
				Attach attach = sAttach.get(params.get("attachId"));
				int index = Integer.parseInt(params.get("realIndex")) - 1;
				if (attach == null || index < 0 || index >= attach.files.data.size()) {
					return "{\"Result\":\"FAIL\"}";
				}
				attach.files.data.set(index, null);
				return "{\"Result\":\"OK\"}";
			}
		});
		// multipart: langcode, userid, ticket, ostype, attachId and the part "file"
		api("attach/send", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String type = exchange.getRequestHeaders().getFirst("Content-Type");
				byte[] body = exchange.getRequestBody().readAllBytes();
				String raw = new String(body, StandardCharsets.ISO_8859_1);
				String delimiter = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0];
				Map<String, String> fields = new HashMap<String, String>();
				String fileName = null;
				byte[] file = null;
				for (int at = raw.indexOf(delimiter), next; (next = raw.indexOf(delimiter, at + 1)) > 0; at = next) {
					int start = at + delimiter.length() + 2;
					int head = raw.indexOf("\r\n\r\n", start);
					String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
					byte[] data = Arrays.copyOfRange(body, head + 4, next - 2);
					String name = quoted(headers, "name=\"");
					if (headers.contains("filename=\"")) {
						fileName = quoted(headers, "filename=\"");
						file = data;
					} else {
						fields.put(name, new String(data, StandardCharsets.UTF_8));
					}
				}
				String json = "{\"Result\":\"FAIL\"}";
				synchronized (Notes.class) {
					Attach attach = sAttach.get(fields.get("attachId"));
					if (Http.user(fields, "ticket") != null && attach != null && file != null) {
						addFile(attach.files, fileName, file);
						json = "{\"Result\":\"OK\",\"realIndex\":" + attach.files.files.size() + "}";
					}
				}
				Http.json(exchange, json);
			}
		});
		api("attach/download", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> params = Http.params(exchange);
				byte[] data = null;
				synchronized (Notes.class) {
					for (Copy copy : copies(Http.user(params, "ticket"), 0)) {
						if (String.valueOf(copy.note.seq).equals(params.get("noteSeq"))) {
							data = copy.note.data.get(Integer.parseInt(params.get("index")) - 1);
						}
					}
				}
				if (data == null) {
					Http.send(exchange, 404, "text/plain", new byte[0]);
				} else {
					Http.send(exchange, 200, "application/octet-stream", data);
				}
			}
		});
		Backend.route(true, "/ne/totalUsedCapa.php", new Http.Was() {
			@Override
			String reply(HttpExchange exchange, Map<String, String> params, Users.User user, String langCode) {
				long used;
				synchronized (Notes.class) {
					used = used(user);
				}
				return "<capa" + Http.attr("limited", String.valueOf(limit(user))) + Http.attr("used", String.valueOf(used)) + "/>";
			}
		});
	}

	/** For tests: each note of a user's box, newest first, as "title / content / file names". */
	static synchronized List<String> list(String uniqueId, int box) {
		List<String> out = new ArrayList<String>();
		for (Copy copy : copies(Users.byId(uniqueId), box)) {
			StringBuilder files = new StringBuilder();
			for (String[] file : copy.note.files) {
				files.append(file[0]).append(' ');
			}
			out.add(copy.note.title + " / " + copy.note.content + " / " + files);
		}
		return out;
	}

	/** For tests: a note from one user to another (logins), delivered now; the receiver's copy seq. */
	static synchronized int send(String from, String to, String title) {
		Note note = new Note();
		note.from = user(from);
		note.to = users(to);
		note.title = title;
		note.content = title;
		note.time = System.currentTimeMillis();
		return deliver(note).get(1).seq;
	}

	private static void api(String name, HttpHandler handler) {
		Backend.route(true, "/api/note/" + name + ".nhn", handler);
	}

	/** Stores the note and gives the sender and each receiver (once) a copy; returns the copies. */
	private static List<Copy> deliver(Note note) {
		note.seq = ++sNoteSeq;
		Set<Users.User> receivers = new LinkedHashSet<Users.User>(note.to);
		receivers.addAll(note.cc);
		List<Copy> made = new ArrayList<Copy>();
		made.add(copy(note, note.from, true));
		for (Users.User receiver : receivers) {
			made.add(copy(note, receiver, false));
		}
		sCopies.addAll(made);
		return made;
	}

	private static Copy copy(Note note, Users.User owner, boolean sent) {
		Copy copy = new Copy();
		copy.seq = ++sCopySeq;
		copy.note = note;
		copy.owner = owner;
		copy.sent = sent;
		copy.box = sent ? 2 : 1;
		return copy;
	}

	private static void addFile(Note note, String name, byte[] data) {
		note.files.add(new String[] { name, String.valueOf(data.length) });
		note.data.add(data);
	}

	/** The user's visible copies in a box (0: all), newest first. */
	private static List<Copy> copies(Users.User user, int box) {
		List<Copy> out = new ArrayList<Copy>();
		for (Copy copy : sCopies) {
			if (copy.owner == user && copy.visible() && (box == 0 || copy.box == box)) {
				out.add(copy);
			}
		}
		out.sort(new java.util.Comparator<Copy>() {
			@Override
			public int compare(Copy a, Copy b) {
				return Long.compare(b.note.time, a.note.time);
			}
		});
		return out;
	}

	private static Copy copy(Users.User user, String seq) {
		for (Copy copy : copies(user, 0)) {
			if (String.valueOf(copy.seq).equals(seq)) {
				return copy;
			}
		}
		return null;
	}

	private static String page(List<Copy> copies, Map<String, String> params, String lang) {
		int rows = Integer.parseInt(params.get("indicationRow"));
		int from = (Integer.parseInt(params.get("page")) - 1) * rows;
		StringBuilder out = new StringBuilder();
		for (int i = from; i < Math.min(from + rows, copies.size()); i++) {
			out.append(i == from ? "" : ",").append("{").append(row(copies.get(i), lang)).append("}");
		}
		return ok(",\"noteList\":[" + out + "],\"totalCount\":" + copies.size());
	}

	/** The fields shared by a list row and noteInfo. */
	private static String row(Copy copy, String lang) {
		Note note = copy.note;
		return "\"noteSedRcvSeq\":\"" + copy.seq + "\",\"noteType\":\"" + (copy.sent ? "SD" : "RC") + "\",\"notebxSeq\":\""
				+ copy.box + "\",\"sedRcvTime\":\"" + note.time + "\",\"sedRcvTimeMillis\":\"" + note.time + "\",\"sedRcvYmdt\":\""
				+ ymdt(note.time) + "\",\"noteTtl\":" + Http.str(note.title) + ",\"attachFileCount\":\"" + note.files.size()
				+ "\",\"rcvCfmYn\":\"" + (copy.read() ? "Y" : "N") + "\",\"from\":" + person(note.from, lang) + "}"
				+ ",\"toList\":" + users(note.to, lang);
	}

	/** {"userId","userName" without the closing brace. */
	private static String person(Users.User user, String lang) {
		return "{\"userId\":" + Http.str(user.uniqueId) + ",\"userName\":" + Http.str(user.name(lang));
	}

	private static String users(List<Users.User> users, String lang) {
		StringBuilder out = new StringBuilder();
		for (Users.User user : users) {
			out.append(out.length() == 0 ? "" : ",").append(person(user, lang)).append("}");
		}
		return "[" + out + "]";
	}

	private static String receivers(Note note, List<Users.User> users, String lang) {
		StringBuilder out = new StringBuilder();
		for (Users.User user : users) {
			Long read = note.readAt.get(user);
			out.append(out.length() == 0 ? "" : ",").append(person(user, lang)).append(",\"rcvCfmYn\":\"").append(read == null ? "N" : "Y")
					.append("\",\"receiveConfirmTime\":\"").append(read == null ? "" : read).append("\"}");
		}
		return "[" + out + "]";
	}

	/** The original note below a reply or forward. */
	private static String quote(Note note, String lang) {
		return "<br><br>-----Original Message-----<br>From: " + note.from.name(lang) + "<br>Sent: " + ymdt(note.time) + "<br>To: "
				+ note.names(note.to, lang) + "<br>Subject: " + note.title + "<br><br>" + note.content;
	}

	private static String ok(String fields) {
		return "{\"result\":\"OK\",\"errorCode\":\"\",\"message\":\"\"" + fields + "}";
	}

	private static String alert(String code, String message) {
		return "{\"result\":\"ALERT\",\"errorCode\":\"" + code + "\",\"message\":" + Http.str(message) + "}";
	}

	private static String ymdt(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	private static String plain(String html) {
		return html.replaceAll("<[^>]*>", " ");
	}

	private static String names(List<Users.User> users) {
		StringBuilder out = new StringBuilder();
		for (Users.User user : users) {
			out.append(user.nameKo).append(user.nameEn);
		}
		return out.toString();
	}

	private static String quoted(String text, String start) {
		int from = text.indexOf(start) + start.length();
		return text.substring(from, text.indexOf('"', from));
	}

	/** [note_boxes] rows of the user: owner, seq, name_ko, name_en. */
	private static List<String[]> boxes(Users.User user) {
		List<String[]> out = new ArrayList<String[]>();
		for (String[] row : Data.rows("note_boxes")) {
			if (row[0].equals("*") || row[0].equals(user.loginId)) {
				out.add(row);
			}
		}
		return out;
	}

	private static String boxName(String[] box, String lang) {
		return Http.str(box == null ? "" : lang != null && lang.startsWith("en") ? box[3] : box[2]);
	}

	private static String[] box(Users.User user, int seq) {
		for (String[] row : boxes(user)) {
			if (Integer.parseInt(row[1]) == seq) {
				return row;
			}
		}
		return null;
	}

	private static long used(Users.User user) {
		long used = 0;
		for (Copy copy : copies(user, 0)) {
			used += copy.note.content.getBytes(StandardCharsets.UTF_8).length;
			for (byte[] data : copy.note.data) {
				used += data.length;
			}
		}
		return used;
	}

	private static long limit(Users.User user) {
		String own = Data.value("config", "note_capacity_" + user.loginId);
		return Long.parseLong(own != null ? own : Data.value("config", "note_capacity"));
	}

	private static Users.User user(String login) {
		for (String[] row : Data.rows("users")) {
			if (row[0].equals(login)) {
				return Users.byId(row[2]);
			}
		}
		return null;
	}

	/** Logins joined by ",". */
	private static List<Users.User> users(String logins) {
		List<Users.User> out = new ArrayList<Users.User>();
		for (String login : logins.isEmpty() ? new String[0] : logins.split(",")) {
			out.add(user(login));
		}
		return out;
	}

	/** "Name<id>;Name<id>" as NoteWritingActivity sends it; unknown ids are left out. */
	private static List<Users.User> ids(String list) {
		List<Users.User> out = new ArrayList<Users.User>();
		for (String entry : list == null ? new String[0] : list.split(";")) {
			Users.User user = entry.contains("<") ? Users.byId(entry.substring(entry.lastIndexOf('<') + 1, entry.lastIndexOf('>'))) : null;
			if (user != null && !out.contains(user)) {
				out.add(user);
			}
		}
		return out;
	}
}
