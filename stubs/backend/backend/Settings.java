/*
 * Stand-in for the messenger's servers: the user's own settings on the WAS.
 * ne/SetPush.php keeps push_msg_yn, push_memo_yn, manner_yn, manner_starttime and manner_endtime
 * (those sent) in the user's profile switches, which GetUserProfile.php returns at the next login.
 * ne/MyTalkName.php get|set: <node nickname/>; set keeps nickName, and the app then sends 1027,
 * on which the session server pushes 1031 to every connection (Session).
 * ne/MyWorkStat.php get|set: <node workstat/> and <workstat_list> from the data file's
 * [workstats] section; a user starts with its first entry.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Settings {

	private static final String[] PUSH_KEYS = { "push_msg_yn", "push_memo_yn", "manner_yn", "manner_starttime", "manner_endtime" };

	/** Work status per unique id, as the app set it ("Out:24.05.01~24.05.01"). */
	private static final Map<String, String> sWorkStats = new ConcurrentHashMap<String, String>();

	static String workStat(Users.User user) {
		String workStat = sWorkStats.get(user.uniqueId);
		return workStat != null ? workStat : Data.rows("workstats").get(0)[1];
	}

	static void register() {
		Backend.route(true, "/ne/SetPush.php", new Http.Was() {
			@Override
			String reply(HttpExchange exchange, Map<String, String> params, Users.User user, String langCode) {
				for (String key : PUSH_KEYS) {
					if (params.containsKey(key)) {
						user.settings.put(key, params.get(key));
					}
				}
				return "";
			}
		});

		Backend.route(true, "/ne/MyTalkName.php", new Http.Was() {
			@Override
			String reply(HttpExchange exchange, Map<String, String> params, Users.User user, String langCode) {
				if ("set".equals(params.get("action"))) {
					user.nickname = params.get("nickName");
				}
				return "<node" + Http.attr("nickname", user.nickname) + "/>";
			}
		});

		Backend.route(true, "/ne/MyWorkStat.php", new Http.Was() {
			@Override
			String reply(HttpExchange exchange, Map<String, String> params, Users.User user, String langCode) {
				if ("set".equals(params.get("action"))) {
					sWorkStats.put(user.uniqueId, params.get("workstat"));
				}
				StringBuilder list = new StringBuilder("<workstat_list>");
				for (String[] row : Data.rows("workstats")) {
					list.append("<item").append(Http.attr("idx", row[0])).append(Http.attr("nm", row[1])).append("/>");
				}
				return "<node" + Http.attr("workstat", workStat(user)) + "/>" + list.append("</workstat_list>");
			}
		});
	}
}
