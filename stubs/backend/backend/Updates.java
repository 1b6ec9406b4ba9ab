/*
 * Stand-in for the messenger's servers: the update host (http) with the version file
 * (mobile/versions.xml, read by settings.data.CheckVersionResult) and the APKs of the update URLs,
 * with the update pages (mobile/android/install.htm, installbeta.htm: the latest version and a
 * link to the APK beside them), and the minimum client version checked at login.
 * Versions are a.b.c.d and compare as a*1000000 + b*10000 + c*100 + d, like CheckVersionMobileItem.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class Updates {

	private static volatile String sMinVersion = Data.value("config", "min_version");

	static void setMinVersion(String version) {
		sMinVersion = version;
	}

	static boolean tooOld(String version) {
		return number(version) < number(sMinVersion);
	}

	static int number(String version) {
		String[] parts = version.split("\\.");
		int number = 0;
		try {
			for (int i = 0; i < 4; i++) {
				number = number * 100 + (i < parts.length ? Integer.parseInt(parts[i].trim()) : 0);
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		return number;
	}

	static void register() {
		// no parameters come with it (CheckVersionTask opens the URL as it is)
		Backend.route(false, "/mobile/versions.xml", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Http.xml(exchange, Http.result(100, "OK") + "<mobiles><mobile"
						+ Http.attr("type", "android") + Http.attr("version", Data.value("config", "latest_version"))
						+ "/></mobiles>");
			}
		});

		HttpHandler apk = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = ("stand-in APK " + Data.value("config", "latest_version") + "\n").getBytes(StandardCharsets.UTF_8);
				Http.send(exchange, 200, "application/vnd.android.package-archive", body);
			}
		};
		Backend.route(false, "/mobile/android/Messenger.apk", apk);
		Backend.route(false, "/mobile/android/Messengerbeta.apk", apk);

		// the page that ProgramInfoActivity opens in the browser
		for (final String beta : new String[] { "", "beta" }) {
			Backend.route(false, "/mobile/android/install" + beta + ".htm", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					String page = "<html><body><h1>HanaTalk " + Data.value("config", "latest_version") + "</h1><a href=\"Messenger"
							+ beta + ".apk\">Android</a></body></html>";
					Http.send(exchange, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
				}
			});
		}
	}
}
