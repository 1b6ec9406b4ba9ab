/*
 * Stand-in for the messenger's servers (session socket, WAS, note and notice APIs, static WAS,
 * update host), for tests and local runs. JDK only. Tests call start() once per JVM; main() runs it
 * alone so that two app processes can talk through it.
 *
 * The key store was made with (run in stubs/):
 *   keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
 *     -dname "CN=*.messenger.example" -ext "SAN=dns:*.messenger.example,dns:messenger.example" \
 *     -keystore backend.jks -storetype JKS -storepass changeit -keypass changeit
 *   keytool -exportcert -rfc -alias backend -keystore backend.jks -storepass changeit -file /tmp/backend.cer
 *   keytool -importcert -noprompt -alias backend -file /tmp/backend.cer \
 *     -keystore truststore.jks -storetype JKS -storepass changeit
 * The app trusts it through -Djavax.net.ssl.trustStore=stubs/truststore.jks and finds the hosts
 * through -Djdk.net.hosts.file=stubs/hosts.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

	/** Folder of the data file and the key store, relative to the repository root. */
	static final String DIR = "stubs/";

	private static final char[] STORE_PASSWORD = "changeit".toCharArray();

	/** Paths served over https on 443 (all https hosts) and over http on 80 (static WAS, update host). */
	private static final Map<String, HttpHandler> sSecureRoutes = new HashMap<String, HttpHandler>();
	private static final Map<String, HttpHandler> sPlainRoutes = new HashMap<String, HttpHandler>();

	private static boolean sStarted;

	static final ThreadFactory DAEMON = new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "backend");
			thread.setDaemon(true);
			return thread;
		}
	};

	/** Starts every server; a second call does nothing. */
	public static synchronized void start() throws Exception {
		if (sStarted) {
			return;
		}

		Users.register();
		Notes.register();
		Notices.register();
		Announcements.register();
		Updates.register();
		People.register();
		Settings.register();
		Rooms.register();

		HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		serve(https, sSecureRoutes);
		serve(HttpServer.create(new InetSocketAddress(80), 0), sPlainRoutes);

		Session.listen(true);

		sStarted = true;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("backend: https 443, http 80, session " + Session.PORT + "-" + (Session.PORT + Session.PORTS - 1)
				+ ", chat rooms " + Rooms.PORT);
		// runs until the process is stopped
		new CountDownLatch(1).await();
	}

	// ---- for tests ----

	/** Sends one packet (header + body, encType 0) to the live session of a user. */
	public static void push(String uniqueId, int command, byte[] body) {
		Session.push(uniqueId, Wire.frame(command, body));
	}

	/** The push target that the user's last login sent, where the push service would deliver. */
	public static String pushTarget(String uniqueId) {
		return Users.byId(uniqueId).pushTarget;
	}

	/** Whether the user is online (has a session that sent its presence). */
	public static boolean online(String uniqueId) {
		return Users.byId(uniqueId).status != 0;
	}

	/** Whether the user's session hears of the other's state changes (a favorite or a 1282 not yet cancelled). */
	public static boolean watches(String uniqueId, String otherId) {
		return Session.watches(uniqueId, otherId);
	}

	/** Closes the session socket of a user, as a lost connection would. */
	public static void drop(String uniqueId) {
		Session.drop(uniqueId);
	}

	/** Ends a chat room as the room server does at its timeout (3109 to the members in it). */
	public static void endRoom(int roomId) {
		Rooms.endRoom(roomId);
	}

	/** Takes a member out of a chat room on the actor's behalf (3123 to the members in it). */
	public static void forceLeave(int roomId, String actorId, String leftId) {
		Rooms.forceLeave(roomId, actorId, leftId);
	}

	/** Stops or resumes accepting session connections (open sessions stay). */
	public static void setSessionListening(boolean listening) throws Exception {
		Session.listen(listening);
	}

	/** Logins from clients older than this get 221. */
	public static void setMinVersion(String version) {
		Updates.setMinVersion(version);
	}

	/** Adds an announcement given as a row of the data file's [announcements] section. */
	public static void addAnnouncement(String row) throws Exception {
		Announcements.add(row.split("\t", -1));
	}

	/** The notes in a box of a user (1 inbox, 2 sent), newest first, as "title / content / file names". */
	public static java.util.List<String> notes(String uniqueId, int box) {
		return Notes.list(uniqueId, box);
	}

	/** Lets the time of reserved notes pass, as if the clock were that much later. */
	public static void passNoteTime(long millis) {
		Notes.sLater += millis;
	}

	/** A note from one user to another (logins) as another client sends it; the receiver's copy (noteSedRcvSeq). */
	public static int sendNote(String from, String to, String title) {
		return Notes.send(from, to, title);
	}

	// ---- routing ----

	static void route(boolean secure, String path, HttpHandler handler) {
		(secure ? sSecureRoutes : sPlainRoutes).put(path, handler);
	}

	private static void serve(HttpServer server, final Map<String, HttpHandler> routes) {
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				// from the raw URI: the app may ask for "host//path", which URI.getPath() reads as an authority
				String uri = exchange.getRequestURI().toString();
				int query = uri.indexOf('?');
				String path = (query < 0 ? uri : uri.substring(0, query)).replaceAll("/+", "/");
				HttpHandler handler = routes.get(path);
				try {
					if (handler == null) {
						Http.send(exchange, 404, "text/plain", ("no " + path).getBytes("UTF-8"));
					} else {
						handler.handle(exchange);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					exchange.close();
				}
			}
		});
		server.setExecutor(Executors.newCachedThreadPool(DAEMON));
		server.start();
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore store = KeyStore.getInstance("JKS");
		InputStream in = new FileInputStream(DIR + "backend.jks");
		try {
			store.load(in, STORE_PASSWORD);
		} finally {
			in.close();
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, STORE_PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}
}
