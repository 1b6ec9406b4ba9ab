/*
 * Stand-in for the messenger's servers: change notices (announcements of service checks).
 * api/changeNotice/getChangeNoticeList.nhn (MTS host, at login) serves the notice posted now
 * (bulletin window) for the custcoId; api/changeNotice/getChangeNoticeNowChecking.nhn (static WAS)
 * serves the notice whose check window holds now. JSON as login/data/AnnouncementResult reads it:
 * {"returnCode":"0","returnMessage":"OK","returnValue":{"changeNotice":{...}}}, times in ms.
 * With no notice the list call leaves "changeNotice" out (the app reads that as an empty notice),
 * while the static call sends "changeNotice":null (the app reads an
 * empty notice there as a check in progress and logs out). A notice added for push goes out at once
 * as the announcement packet 1792.
 */
package backend;

import com.albeto.android.hanatalk.packet.PacketConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class Announcements {

	private static final class Item {
		int seq;
		String type;
		List<String> cycles;
		List<String> locations;
		List<String> customers;
		long bulletinStart;
		long bulletinEnd;
		long checkStart;
		long checkEnd;
		String reason;
	}

	private static final List<Item> sItems = new ArrayList<Item>();

	static {
		try {
			for (String[] row : Data.rows("announcements")) {
				add(row);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Row of the [announcements] section: seq, type, cycles, locations, customers, bulletin start/end, check start/end, reason. */
	static synchronized void add(String[] row) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Item item = new Item();
		item.seq = Integer.parseInt(row[0]);
		item.type = row[1];
		item.cycles = Arrays.asList(row[2].split(","));
		item.locations = Arrays.asList(row[3].split(","));
		item.customers = Arrays.asList(row[4].split(","));
		item.bulletinStart = format.parse(row[5]).getTime();
		item.bulletinEnd = format.parse(row[6]).getTime();
		item.checkStart = format.parse(row[7]).getTime();
		item.checkEnd = format.parse(row[8]).getTime();
		item.reason = row[9];
		sItems.add(item);
		// 푸시로 알리는 공지 (EXC02, EXC03): 1792 to every live session, osType i2 (2),
		// msg s2 = {"changeNoticeList":[notice]} (common.data.AnnouncementPacket, AnnouncementPushResult)
		if (item.cycles.contains("EXC02") || item.cycles.contains("EXC03")) {
			Session.pushAll(Wire.frame(PacketConstants.CMD_ANNOUNCEMENT, new Wire.Out().i2(2).s2("{\"changeNoticeList\":[" + json(item) + "]}").bytes()));
		}
	}

	private static synchronized Item posted(String customer, long now) {
		for (Item item : sItems) {
			if (item.bulletinStart <= now && now < item.bulletinEnd && item.customers.contains(customer)) {
				return item;
			}
		}
		return null;
	}

	private static synchronized Item checking(long now) {
		for (Item item : sItems) {
			if (item.checkStart <= now && now < item.checkEnd) {
				return item;
			}
		}
		return null;
	}

	private static String json(Item item) {
		return "{\"changeNoticeSeq\":" + item.seq
				+ ",\"changeTypeCode\":" + Http.str(item.type)
				+ ",\"exposureCycleCd\":" + list(item.cycles)
				+ ",\"exposureLocation\":" + list(item.locations)
				+ ",\"custcoIdList\":" + list(item.customers)
				+ ",\"serviceId\":\"msn_mobile\""
				+ ",\"bltnStrtYmdt\":" + item.bulletinStart
				+ ",\"bltnEndYmdt\":" + item.bulletinEnd
				+ ",\"chckStrtYmdt\":" + item.checkStart
				+ ",\"chckEndYmdt\":" + item.checkEnd
				+ ",\"checkReason\":" + Http.str(item.reason) + "}";
	}

	private static String list(List<String> values) {
		StringBuilder out = new StringBuilder("[");
		for (String value : values) {
			out.append(out.length() > 1 ? "," : "").append(Http.str(value));
		}
		return out.append("]").toString();
	}

	private static String reply(String returnValue) {
		return "{\"returnCode\":\"0\",\"returnMessage\":\"OK\",\"returnValue\":" + returnValue + "}";
	}

	static void register() {
		Backend.route(true, "/api/changeNotice/getChangeNoticeList.nhn", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> params = Http.params(exchange);
				if (Http.user(params, "sessionId") == null) {
					Http.json(exchange, Http.NOTICE_EXPIRED);
					return;
				}
				Item item = posted(params.get("custcoId"), System.currentTimeMillis());
				Http.json(exchange, reply(item == null ? "{}" : "{\"changeNotice\":" + json(item) + "}"));
			}
		});

		// The app asks here when the session server is unreachable, often with no live ticket
		// (none is stored across starts), so this static reply does not look at it.
		Backend.route(false, "/api/changeNotice/getChangeNoticeNowChecking.nhn", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Item item = checking(System.currentTimeMillis());
				Http.json(exchange, reply("{\"changeNotice\":" + (item == null ? "null" : json(item)) + "}"));
			}
		});
	}
}
