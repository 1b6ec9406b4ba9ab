/*
 * Stand-in for the messenger's servers: notices (MTS host).
 * api/notice/getNoticeListCount.nhn counts the notices newer than `noticeSeq` (all of them when it
 * is empty): {"returnCode":"0","returnMessage":"OK","returnValue":{"count":n}}.
 * Notices are the rows of the data file's [notices] section; their first column is the seq.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

final class Notices {

	static void register() {
		Backend.route(true, "/api/notice/getNoticeListCount.nhn", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> params = Http.params(exchange);
				if (Http.user(params, "sessionId") == null) {
					Http.json(exchange, Http.NOTICE_EXPIRED);
					return;
				}
				String seen = params.get("noticeSeq");
				long last = (seen == null || seen.isEmpty()) ? 0 : Long.parseLong(seen);
				int count = 0;
				for (String[] row : Data.rows("notices")) {
					if (Long.parseLong(row[0]) > last) {
						count++;
					}
				}
				Http.json(exchange, "{\"returnCode\":\"0\",\"returnMessage\":\"OK\",\"returnValue\":{\"count\":" + count + "}}");
			}
		});
	}
}
