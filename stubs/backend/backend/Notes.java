/*
 * Stand-in for the messenger's servers: notes (note API host).
 * api/note/unreadNoteCount.nhn: {"result":"OK","errorCode":"","message":"","unreadNoteCount":n}.
 * Notes themselves come with a later part; until then nobody has an unread note.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

final class Notes {

	static void register() {
		Backend.route(true, "/api/note/unreadNoteCount.nhn", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				if (Http.user(Http.params(exchange), "ticket") == null) {
					Http.json(exchange, Http.NOTE_EXPIRED);
					return;
				}
				Http.json(exchange, "{\"result\":\"OK\",\"errorCode\":\"\",\"message\":\"\",\"unreadNoteCount\":0}");
			}
		});
	}
}
