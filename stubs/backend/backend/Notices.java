/*
 * Stand-in for the messenger's servers: notices (MTS host), JSON as settings.data reads it.
 * api/notice/getNoticeListCount.nhn counts the notices newer than `noticeSeq` (all of them when it
 * is empty): {"returnCode":"0","returnMessage":"OK","returnValue":{"count":n}}.
 * api/notice/getNoticeListMobile.nhn: newest first, `rowCountPerPage` rows older than
 * `lastNoticeSeq` (from the newest when it is absent), with totalCount and remainCount (rows after
 * this page). api/notice/getNoticeMobile.nhn: one notice by `noticeSeq` with its HTML content and
 * noticeFileList; reading it counts in readCount. api/notice/getNoticeFile.nhn?noticeSeq&filename
 * (plus the app's &ticket) serves an attachment.
 * Notices are the rows of the data file's [notices] section; their first column is the seq. Their
 * attachments are the rows of [notice_files].
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Notices {

	/** Reads per notice seq. */
	private static final Map<String, Integer> sReads = new ConcurrentHashMap<String, Integer>();

	private abstract static class Mts implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			Map<String, String> params = Http.params(exchange);
			if (Http.user(params, "sessionId") == null) {
				Http.json(exchange, Http.NOTICE_EXPIRED);
				return;
			}
			String reply = reply(exchange, params);
			Http.json(exchange, reply == null ? "{\"returnCode\":\"-1\",\"returnMessage\":\"no notice\",\"returnValue\":{}}"
					: "{\"returnCode\":\"0\",\"returnMessage\":\"OK\",\"returnValue\":" + reply + "}");
		}

		/** The returnValue, or null for an unknown notice. */
		abstract String reply(HttpExchange exchange, Map<String, String> params) throws IOException;
	}

	/** Notices newer than seq when newer, else older than it; newest first. */
	private static List<String[]> rows(String seq, boolean newer) {
		long from = (seq == null || seq.isEmpty()) ? (newer ? 0 : Long.MAX_VALUE) : Long.parseLong(seq);
		List<String[]> rows = new ArrayList<String[]>();
		for (String[] row : Data.rows("notices")) {
			long rowSeq = Long.parseLong(row[0]);
			if (newer ? rowSeq > from : rowSeq < from) {
				rows.add(0, row);
			}
		}
		return rows;
	}

	private static List<String[]> files(String seq) {
		List<String[]> files = new ArrayList<String[]>();
		for (String[] file : Data.rows("notice_files")) {
			if (file[0].equals(seq)) {
				files.add(file);
			}
		}
		return files;
	}

	/** Fields of a list row or (with the content and files) of the detail. */
	private static String notice(String[] row, String fileList) throws IOException {
		long registered;
		try {
			registered = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(row[1]).getTime();
		} catch (Exception e) {
			throw new IOException(e);
		}
		Integer reads = sReads.get(row[0]);
		return "{\"noticeSeq\":" + Http.str(row[0]) + ",\"title\":" + Http.str(row[3]) + ",\"registYmdt\":" + registered
				+ ",\"readCount\":\"" + (reads == null ? 0 : reads) + "\",\"isPosting\":" + Http.str(row[2])
				+ (fileList == null ? ",\"addedFileCount\":\"" + files(row[0]).size() + "\"}"
						: ",\"content\":" + Http.str(row[4]) + ",\"noticeFileList\":" + fileList + "}");
	}

	static void register() {
		Backend.route(true, "/api/notice/getNoticeListCount.nhn", new Mts() {
			@Override
			String reply(HttpExchange exchange, Map<String, String> params) {
				return "{\"count\":" + rows(params.get("noticeSeq"), true).size() + "}";
			}
		});

		Backend.route(true, "/api/notice/getNoticeListMobile.nhn", new Mts() {
			@Override
			String reply(HttpExchange exchange, Map<String, String> params) throws IOException {
				List<String[]> rows = rows(params.get("lastNoticeSeq"), false);
				int count = Math.min(rows.size(), Integer.parseInt(params.get("rowCountPerPage")));
				StringBuilder list = new StringBuilder();
				for (String[] row : rows.subList(0, count)) {
					list.append(list.length() == 0 ? "" : ",").append("{\"notice\":").append(notice(row, null)).append("}");
				}
				return "{\"noticeList\":[" + list + "],\"totalCount\":" + Data.rows("notices").size()
						+ ",\"remainCount\":" + (rows.size() - count) + "}";
			}
		});

		Backend.route(true, "/api/notice/getNoticeMobile.nhn", new Mts() {
			@Override
			String reply(HttpExchange exchange, Map<String, String> params) throws IOException {
				String seq = params.get("noticeSeq");
				for (String[] row : Data.rows("notices")) {
					if (row[0].equals(seq)) {
						Integer reads = sReads.get(seq);
						sReads.put(seq, reads == null ? 1 : reads + 1);
						StringBuilder list = new StringBuilder();
						for (String[] file : files(seq)) {
							String url = "https://" + exchange.getRequestHeaders().getFirst("Host") + "/api/notice/getNoticeFile.nhn?noticeSeq="
									+ seq + "&filename=" + URLEncoder.encode(file[1], StandardCharsets.UTF_8);
							list.append(list.length() == 0 ? "" : ",").append("{\"filename\":").append(Http.str(file[1]))
									.append(",\"fileSize\":\"").append(file[2].getBytes(StandardCharsets.UTF_8).length)
									.append("\",\"accessUrl\":").append(Http.str(url)).append(",\"noticeSedRcvSeq\":").append(Http.str(seq)).append("}");
						}
						return "{\"notice\":" + notice(row, "[" + list + "]") + "}";
					}
				}
				return null;
			}
		});

		Backend.route(true, "/api/notice/getNoticeFile.nhn", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> params = Http.params(exchange);
				for (String[] file : files(params.get("noticeSeq"))) {
					if (Http.user(params, "ticket") != null && file[1].equals(params.get("filename"))) {
						Http.send(exchange, 200, "application/octet-stream", file[2].getBytes(StandardCharsets.UTF_8));
						return;
					}
				}
				Http.send(exchange, 404, "text/plain", "no file".getBytes(StandardCharsets.UTF_8));
			}
		});
	}
}
