/*
 * Stand-in for the messenger's servers: people (WAS host).
 * - ne/buddy/ListBuddy_Mobileios.php: the caller's favorite groups from the data file's [favorites]
 *   (favorite.data.FavoriteResult: <groups num><group grpid grpname sort_ord><buddy .../>).
 * - ne/org/ListOrgMember_Mobileios.php: one level of the department tree, grpid "" = top
 *   (note.data.NoteOrganizationResult).
 * - ne/org/SearchMember_Mobile.php: `keyword` found (ignoring case) in a name, nickname, department,
 *   position or duty; `cnt_per_page` a page, page `page_no` (common.data.EmployeeSearchResult).
 * - ne/emp/GetEmployeeInfo.php and GetEmployeeInfo_Mobile.php: every attribute of
 *   common.data.EmployeeInfoItem for each of the comma-separated `empids`, "" where unknown; phone
 *   numbers, keywords, work place, proxies and photo from the data file's [profiles], the work
 *   status as ne/MyWorkStat.php keeps it (Settings).
 * - ne/emp/GetPhoto.php?empid=: the profile photo, a PNG in a colour of its own per user (no ticket).
 * Names: emp_nm and the like in the langcode's language, then _kr and _us; _jp, _cn, _tw are empty.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

final class People {

	private static final String PHOTO_PATH = "/ne/emp/GetPhoto.php";

	/** The members of all favorite groups of a user; the session server pushes their states to him. */
	static Set<String> buddies(String owner) {
		Set<String> ids = new LinkedHashSet<String>();
		for (String[] row : Data.rows("favorites")) {
			if (row[0].equals(owner)) {
				ids.addAll(Arrays.asList(row[4].split(",")));
			}
		}
		return ids;
	}

	/** A column of the user's [profiles] row: 1 tel, 2 fax, 3 inco, 4 keyword, 5 work place, 6 proxies, 7 photo. */
	private static String profile(Users.User user, int column) {
		for (String[] row : Data.rows("profiles")) {
			if (row[0].equals(user.uniqueId)) {
				return row[column];
			}
		}
		return "";
	}

	/** attr (in the langcode's language, Korean when there is no English), attr_kr, attr_us, and empty attr_jp, _cn, _tw. */
	private static String names(String attr, String ko, String en, String langCode) {
		boolean english = langCode != null && langCode.startsWith("en") && !en.isEmpty();
		return Http.attr(attr, english ? en : ko) + Http.attr(attr + "_kr", ko) + Http.attr(attr + "_us", en)
				+ Http.attr(attr + "_jp", "") + Http.attr(attr + "_cn", "") + Http.attr(attr + "_tw", "");
	}

	/** Attributes shared by a buddy and an employee info node. */
	private static String person(Users.User user, String langCode) {
		Users.Dept dept = Users.dept(user.deptCode);
		return Http.attr("nickname", user.nickname) + names("emp_nm", user.nameKo, user.nameEn, langCode)
				+ names("jbps_nm", user.position, "", langCode) + names("jbdt_nm", user.duty, "", langCode)
				+ names("dept_nm", dept == null ? "" : dept.nameKo, dept == null ? "" : dept.nameEn, langCode)
				+ Http.attr("work_status", Settings.workStat(user));
	}

	static void register() {
		Backend.route(true, "/ne/buddy/ListBuddy_Mobileios.php", new Http.Was() {
			@Override
			String reply(HttpExchange exchange, Map<String, String> params, Users.User user, String langCode) {
				StringBuilder groups = new StringBuilder();
				int count = 0;
				for (String[] row : Data.rows("favorites")) {
					if (!row[0].equals(user.uniqueId)) {
						continue;
					}
					count++;
					groups.append("<group").append(Http.attr("grpid", row[1])).append(Http.attr("grpname", row[2]))
							.append(Http.attr("sort_ord", row[3])).append(">");
					for (String id : row[4].split(",")) {
						Users.User buddy = Users.byId(id);
						if (buddy != null) {
							groups.append("<buddy").append(Http.attr("buddyid", id)).append(person(buddy, langCode)).append("/>");
						}
					}
					groups.append("</group>");
				}
				return "<groups num=\"" + count + "\">" + groups + "</groups>";
			}
		});

		Backend.route(true, "/ne/org/ListOrgMember_Mobileios.php", new Http.Was() {
			@Override
			String reply(HttpExchange exchange, Map<String, String> params, Users.User user, String langCode) {
				String groupId = params.get("grpid") == null ? "" : params.get("grpid");
				Users.Dept current = Users.dept(groupId);
				Users.Dept parent = current == null ? null : Users.dept(current.parent);
				StringBuilder children = new StringBuilder();
				int childCount = 0;
				for (Users.Dept dept : Users.depts()) {
					if (dept.parent.equals(groupId)) {
						childCount++;
						children.append("<child_group").append(Http.attr("grpid", dept.code))
								.append(Http.attr("grpname", dept.name(langCode))).append(Http.attr("sort_ord", String.valueOf(childCount))).append("/>");
					}
				}
				StringBuilder users = new StringBuilder();
				int userCount = 0;
				for (Users.User member : Users.all()) {
					if (member.deptCode.equals(groupId)) {
						userCount++;
						users.append("<user").append(Http.attr("user_id", member.uniqueId)).append(Http.attr("emp_nm", member.name(langCode)))
								.append(Http.attr("nick_nm", member.nickname)).append(Http.attr("jbps_nm", member.position))
								.append(Http.attr("jbdt_nm", member.duty)).append("/>");
					}
				}
				return "<parent_group" + Http.attr("grpid", parent == null ? "" : parent.code) + Http.attr("grpname", parent == null ? "" : parent.name(langCode))
						+ "/><current_group" + Http.attr("grpid", groupId) + Http.attr("grpname", current == null ? "" : current.name(langCode))
						+ "/><child_groups num=\"" + childCount + "\">" + children + "</child_groups><users num=\"" + userCount + "\">" + users + "</users>";
			}
		});

		Backend.route(true, "/ne/org/SearchMember_Mobile.php", new Http.Was() {
			@Override
			String reply(HttpExchange exchange, Map<String, String> params, Users.User user, String langCode) {
				String keyword = params.get("keyword") == null ? "" : params.get("keyword").toLowerCase();
				List<Users.User> hits = new ArrayList<Users.User>();
				for (Users.User member : Users.all()) {
					Users.Dept dept = Users.dept(member.deptCode);
					String text = member.nameKo + "|" + member.nameEn + "|" + member.nickname + "|" + member.position + "|" + member.duty
							+ (dept == null ? "" : "|" + dept.nameKo + "|" + dept.nameEn);
					if (text.toLowerCase().contains(keyword)) {
						hits.add(member);
					}
				}
				int perPage = Integer.parseInt(params.get("cnt_per_page"));
				int page = Integer.parseInt(params.get("page_no"));
				List<Users.User> shown = hits.subList(Math.min(hits.size(), (page - 1) * perPage), Math.min(hits.size(), page * perPage));
				StringBuilder nodes = new StringBuilder();
				for (Users.User member : shown) {
					Users.Dept dept = Users.dept(member.deptCode);
					nodes.append("<node").append(Http.attr("user_id", member.uniqueId)).append(Http.attr("emp_nm", member.name(langCode)))
							.append(Http.attr("dept_nm", dept == null ? "" : dept.name(langCode))).append(Http.attr("jbps_nm", member.position))
							.append(Http.attr("jbdt_nm", member.duty)).append(Http.attr("nickname", member.nickname)).append("/>");
				}
				return "<nodes page_no=\"" + page + "\" total=\"" + hits.size() + "\" num=\"" + shown.size() + "\">" + nodes + "</nodes>";
			}
		});

		Http.Was employeeInfo = new Http.Was() {
			@Override
			String reply(HttpExchange exchange, Map<String, String> params, Users.User user, String langCode) {
				String photoUrl = "https://" + exchange.getRequestHeaders().getFirst("Host") + PHOTO_PATH + "?empid=";
				StringBuilder nodes = new StringBuilder();
				int count = 0;
				for (String id : params.get("empids").split(",")) {
					Users.User member = Users.byId(id);
					if (member == null) {
						continue;
					}
					count++;
					nodes.append("<node").append(Http.attr("user_id", id)).append(person(member, langCode))
							.append(Http.attr("email_addr", member.mail)).append(Http.attr("tel_no", profile(member, 1)))
							.append(Http.attr("cph_no", member.phone)).append(Http.attr("fax_no", profile(member, 2)))
							.append(Http.attr("inco_tel_no", profile(member, 3))).append(Http.attr("ipph_no", "")).append(Http.attr("rmngph_no", ""))
							.append(Http.attr("kwd_nm", profile(member, 4))).append(Http.attr("work_place", profile(member, 5)))
							.append(Http.attr("add_info_cont", profile(member, 6)))
							.append(Http.attr("photo_url", "y".equals(profile(member, 7)) ? photoUrl + URLEncoder.encode(id, StandardCharsets.UTF_8) : ""))
							.append("/>");
				}
				return "<nodes num=\"" + count + "\">" + nodes + "</nodes>";
			}
		};
		Backend.route(true, "/ne/emp/GetEmployeeInfo.php", employeeInfo);
		Backend.route(true, "/ne/emp/GetEmployeeInfo_Mobile.php", employeeInfo);

		Backend.route(true, PHOTO_PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Users.User member = Users.byId(Http.params(exchange).get("empid"));
				if (member == null || !"y".equals(profile(member, 7))) {
					Http.send(exchange, 404, "text/plain", "no photo".getBytes(StandardCharsets.UTF_8));
					return;
				}
				BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
				for (int i = 0; i < 96 * 96; i++) {
					image.setRGB(i % 96, i / 96, member.uniqueId.hashCode() & 0xFFFFFF);
				}
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(image, "png", png);
				// not image/png: for that type the JVM's URL.getContent(), which the app reads as a
				// stream, hands back an AWT image source
				Http.send(exchange, 200, "application/octet-stream", png.toByteArray());
			}
		});
	}
}
