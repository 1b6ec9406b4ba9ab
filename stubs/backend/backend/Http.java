/*
 * Stand-in for the messenger's servers: request parameters and replies of the HTTP APIs.
 * Parameters come from the query string and from a form body alike. A request whose `ticket`
 * (or `sessionId`) is not a live ticket gets the error reply of its kind: WAS XML result 220,
 * note JSON errorCode "-2001", notice JSON returnCode "-2001" (SessionManager.checkTicketExpired).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Http {

	static final String WAS_EXPIRED = result(220, "ticket expired");
	static final String NOTE_EXPIRED = "{\"result\":\"FAIL\",\"errorCode\":\"-2001\",\"message\":\"ticket expired\"}";
	static final String NOTICE_EXPIRED = "{\"returnCode\":\"-2001\",\"returnMessage\":\"ticket expired\",\"returnValue\":{}}";

	/** A WAS handler that runs only for a live ticket and replies with result 100 and what it returns. */
	abstract static class Was implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			Map<String, String> params = params(exchange);
			Users.User user = user(params, "ticket");
			xml(exchange, user == null ? WAS_EXPIRED : result(100, "OK") + reply(exchange, params, user, params.get("langcode")));
		}

		abstract String reply(HttpExchange exchange, Map<String, String> params, Users.User user, String langCode);
	}

	static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String uri = exchange.getRequestURI().toString();
		int query = uri.indexOf('?');
		parse(query < 0 ? null : uri.substring(query + 1), params);
		if ("POST".equals(exchange.getRequestMethod())) {
			parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
		}
		return params;
	}

	private static void parse(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** The user of the live ticket in the named parameter, or null. */
	static Users.User user(Map<String, String> params, String name) {
		return Users.byTicket(params.get(name));
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A WAS reply: the given elements inside <nemessenger>. */
	static void xml(HttpExchange exchange, String elements) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><nemessenger>" + elements + "</nemessenger>";
		send(exchange, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	static void json(HttpExchange exchange, String json) throws IOException {
		send(exchange, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}

	/** The common.data.HttpResult element. */
	static String result(int code, String msg) {
		return "<result" + attr("code", String.valueOf(code)) + attr("msg", msg) + "/>";
	}

	static String attr(String name, String value) {
		String escaped = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		return " " + name + "=\"" + escaped + "\"";
	}

	/** A JSON string literal. */
	static String str(String value) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : value.toCharArray()) {
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.append('"').toString();
	}
}
