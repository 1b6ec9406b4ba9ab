/*
 * Stand-in for the messenger's servers: users, departments and tickets, and the WAS calls about the
 * user (ne/user/GetUserProfile.php, ne/GetHashCodeURL.php).
 * Users and departments come from the data file; nickname, presence and profile switches live in
 * memory. A ticket is made at each login (one per user, the latest) and ends at logout.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class Users {

	static final class User {
		final String loginId;
		final String password;
		final String uniqueId;
		final String deptCode;
		final String nameKo;
		final String nameEn;
		final String position;
		final String duty;
		final String phone;
		final String mail;
		final String level;
		final String functions;

		volatile String nickname;
		/** 0 offline; otherwise the PC state in the low nibble and 0x10 for mobile. */
		volatile int status;
		volatile String ticket;
		/** The push target (FCM token or JPush id) that the last login sent. */
		volatile String pushTarget;
		/** Profile switches, keyed by their GetUserProfile attribute (push_msg_yn, manner_yn, ...). */
		final Map<String, String> settings = new ConcurrentHashMap<String, String>();

		User(String[] row) {
			loginId = row[0];
			password = row[1];
			uniqueId = row[2];
			deptCode = row[3];
			nameKo = row[4];
			nameEn = row[5];
			nickname = row[6];
			position = row[7];
			duty = row[8];
			phone = row[9];
			mail = row[10];
			level = row[11];
			functions = row[12];

			settings.put("push_msg_yn", "y");
			settings.put("push_memo_yn", "y");
			settings.put("manner_yn", "n");
			// HHmmss, server time
			settings.put("manner_starttime", "220000");
			settings.put("manner_endtime", "070000");
		}

		/** Name in the language of a langcode parameter (en_US and the like: English). */
		String name(String langCode) {
			return langCode != null && langCode.startsWith("en") ? nameEn : nameKo;
		}
	}

	static final class Dept {
		final String code;
		final String parent;
		final String nameKo;
		final String nameEn;

		Dept(String[] row) {
			code = row[0];
			parent = row[1];
			nameKo = row[2];
			nameEn = row[3];
		}

		String name(String langCode) {
			return langCode != null && langCode.startsWith("en") ? nameEn : nameKo;
		}
	}

	private static final Map<String, User> sById = new LinkedHashMap<String, User>();
	private static final Map<String, Dept> sDepts = new LinkedHashMap<String, Dept>();
	private static final Map<String, User> sTickets = new ConcurrentHashMap<String, User>();

	static {
		for (String[] row : Data.rows("users")) {
			User user = new User(row);
			sById.put(user.uniqueId, user);
		}
		for (String[] row : Data.rows("departments")) {
			Dept dept = new Dept(row);
			sDepts.put(dept.code, dept);
		}
	}

	/** The user of a login id as the app sends it: "<affiliate>\<login>", affiliate = domain of the unique id. */
	static User byLogin(String sentId) {
		for (User user : sById.values()) {
			String domain = user.uniqueId.substring(user.uniqueId.indexOf('@') + 1);
			if (sentId.equals(domain + "\\" + user.loginId)) {
				return user;
			}
		}
		return null;
	}

	static User byId(String uniqueId) {
		return sById.get(uniqueId);
	}

	static Dept dept(String code) {
		return sDepts.get(code);
	}

	/** Every user and every department, in data file order. */
	static Collection<User> all() {
		return sById.values();
	}

	static Collection<Dept> depts() {
		return sDepts.values();
	}

	static User byTicket(String ticket) {
		return ticket == null ? null : sTickets.get(ticket);
	}

	/** A fresh ticket for the user; the previous one ends. Hex only, so it needs no URL encoding. */
	static synchronized String newTicket(User user) {
		endTicket(user);
		user.ticket = UUID.randomUUID().toString().replace("-", "");
		sTickets.put(user.ticket, user);
		return user.ticket;
	}

	static synchronized void endTicket(User user) {
		if (user.ticket != null) {
			sTickets.remove(user.ticket);
			user.ticket = null;
		}
	}

	static void register() {
		// UserConfigResult: <result/> and <node .../> with the UserConfigInfo attributes
		Backend.route(true, "/ne/user/GetUserProfile.php", new Http.Was() {
			@Override
			String reply(HttpExchange exchange, Map<String, String> params, User user, String langCode) {
				Dept dept = dept(user.deptCode);
				StringBuilder node = new StringBuilder("<node");
				node.append(Http.attr("user_lv", user.level));
				node.append(Http.attr("emp_nm", user.name(langCode)));
				node.append(Http.attr("talk_nm", user.nickname));
				node.append(Http.attr("jbps_nm", user.position));
				node.append(Http.attr("jbdt_nm", user.duty));
				node.append(Http.attr("dept_nm", dept == null ? "" : dept.name(langCode)));
				node.append(Http.attr("function_list", user.functions));
				for (Map.Entry<String, String> setting : user.settings.entrySet()) {
					node.append(Http.attr(setting.getKey(), setting.getValue()));
				}
				return node.append("/>").toString();
			}
		});

		// HashCodeConnectionPageResult: <node/> with one link per connection page from [hashcodes]
		Backend.route(true, "/ne/GetHashCodeURL.php", new Http.Was() {
			@Override
			String reply(HttpExchange exchange, Map<String, String> params, User user, String langCode) {
				StringBuilder node = new StringBuilder("<node");
				for (String[] row : Data.rows("hashcodes")) {
					node.append(Http.attr(row[0], row[1]));
				}
				return node.append("/>").toString();
			}
		});
	}
}
