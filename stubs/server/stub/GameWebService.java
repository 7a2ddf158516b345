package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the game's web service (sign-in, payment, push, promotion), which cannot be reached here.
 * It keeps accounts, sessions, signed-in devices, orders and push messages in memory and checks what it
 * is sent. The app reaches it through the JVM's proxy settings, whatever host it names: http on PORT, https
 * through a CONNECT tunnel on tlsPort(), with a certificate for *.nimbus.example made at start that only
 * the {@link #tls} context trusts. Passwords are refused over plain http.
 * Run: java stubs/server/stub/GameWebService.java PORT
 */
public class GameWebService {
	/** The apps it serves: app id to app key */
	static final Map<String, String> APPS = Map.of("10003", "kenan-key");
	static final long TOKEN_LIFE_MS = 60 * 60 * 1000;

	/** login (kind:name) to {userId, password} */
	final Map<String, String[]> users = new HashMap<>();
	final Map<String, String> sessions = new HashMap<>();
	/** devices signed in on a web sign-in page (provider:deviceId) */
	final List<String> webSignedIn = new ArrayList<>();
	/** token to {login, expiry} */
	final Map<String, String[]> tokens = new HashMap<>();
	/** order id to sku, and the orders paid */
	final Map<String, String> orders = new HashMap<>();
	public final List<String> paidOrders = new ArrayList<>();
	final List<String> pushMessages = new ArrayList<>();
	/** what the devices reported: "event:deviceId" */
	public final List<String> events = new ArrayList<>();
	/** Holds the stand-in's certificate: serves https, and trusts it as a client's socket factory */
	public SSLContext tls;
	private HttpServer server;
	private HttpsServer secure;
	private ServerSocket tunnel;

	public static void main(String[] args) throws Exception {
		GameWebService service = start(Integer.parseInt(args[0]));
		System.out.println("listening on " + service.port() + ", https tunnel on " + service.tlsPort());
	}

	public static GameWebService start(int port) throws Exception {
		GameWebService service = new GameWebService();
		service.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		service.server.createContext("/", service::handle);
		service.server.start();
		File store = File.createTempFile("stand-in", ".p12");
		store.delete();
		char[] pass = "stand-in".toCharArray();
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
				store.getPath(), "-storepass", String.valueOf(pass), "-keyalg", "RSA", "-validity", "2", "-dname",
				"CN=nimbus.example", "-ext", "SAN=dns:*.nimbus.example").inheritIO().start().waitFor();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, pass);
		}
		store.delete();
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, pass);
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(keys);
		service.tls = SSLContext.getInstance("TLS");
		service.tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		service.secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		service.secure.setHttpsConfigurator(new HttpsConfigurator(service.tls));
		service.secure.createContext("/", service::handle);
		service.secure.start();
		service.tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		daemon(() -> {
			while (!service.tunnel.isClosed()) {
				Socket client = service.tunnel.accept();
				daemon(() -> service.carry(client));
			}
		});
		return service;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The port that takes a proxy's CONNECT and carries it to the https server */
	public int tlsPort() {
		return tunnel.getLocalPort();
	}

	public void stop() throws IOException {
		server.stop(0);
		secure.stop(0);
		tunnel.close();
	}

	private void carry(Socket client) throws IOException {
		try (client; Socket target = new Socket(InetAddress.getLoopbackAddress(), secure.getAddress().getPort())) {
			InputStream in = client.getInputStream();
			// The CONNECT request ends with an empty line
			for (int ends = 0, c; ends < 4 && (c = in.read()) >= 0;) {
				ends = c == '\r' || c == '\n' ? ends + 1 : 0;
			}
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.UTF_8));
			daemon(() -> in.transferTo(target.getOutputStream()));
			target.getInputStream().transferTo(client.getOutputStream());
		}
	}

	private interface Job {
		void run() throws Exception;
	}

	private static void daemon(Job job) {
		Thread thread = new Thread(() -> {
			try {
				job.run();
			} catch (Exception ended) {
				// the socket was closed
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	/** Adds a push message for the app's devices */
	public synchronized void push(int id, String title, String text) {
		pushMessages.add(json("id", id, "pollInterval", 60000, "title", title, "text", text));
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		byte[] body;
		if (path.equals("/promo.png")) {
			BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
			Graphics graphics = image.getGraphics();
			graphics.setColor(new Color(240, 160, 30));
			graphics.fillRect(0, 0, 320, 160);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			body = png.toByteArray();
		} else {
			String answer;
			try {
				check(exchange instanceof HttpsExchange || !params.containsKey("passwd"), "Passwords only over https");
				answer = answer(path, params, "http://" + exchange.getRequestHeaders().getFirst("Host"));
			} catch (IllegalStateException refused) {
				answer = "{\"code\":100001,\"msg\":" + quote(refused.getMessage()) + "}";
			}
			body = answer.getBytes(StandardCharsets.UTF_8);
			String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
			if (accepted != null && accepted.contains("gzip")) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
					out.write(body);
				}
				body = zipped.toByteArray();
				exchange.getResponseHeaders().set("Content-Encoding", "gzip");
			}
		}
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	synchronized String answer(String path, Map<String, String> p, String host) {
		String deviceId = p.getOrDefault("deviceId", "");
		switch (path) {
		case "/v1/facebookparam.do":
		case "/v1/init_google.do":
			check(p.get("appKey") != null && p.get("appKey").equals(APPS.get(p.get("appId"))), "Wrong app id or key");
			return ok("fbId", "fb" + p.get("appId"), "vkId", 5100 + Integer.parseInt(p.get("appId")) % 100,
					"google", "pubkey-" + p.get("appId"));
		case "/v1/record_active.do":
		case "/ping":
			check(APPS.containsKey(p.get("sdk_app_id")), "Unknown app");
			check(!p.getOrDefault("device_id", "").isEmpty(), "No device id");
			events.add(p.get("event") + ":" + p.get("device_id"));
			return ok("messages", raw("[" + String.join(",", pushMessages) + "]"));
		case "/v1/pay/appExchange.do":
			app(p);
			return ok("app", raw(json("downloadUrl", host + "/down.do?appId=" + p.get("appId"),
					"picUrl", host + "/promo.png")));
		case "/quick/reg.do":
			app(p);
			check(!deviceId.isEmpty(), "No device id");
			String uname = "guest" + (users.size() + 1);
			String passwd = UUID.randomUUID().toString().substring(0, 8);
			addUser("quick:" + uname, passwd);
			return signIn("quick:" + uname, "uname", uname, "passwd", passwd);
		case "/quick/login.do":
			return signIn(account(p, "quick:", p.get("uname")));
		case "/gump/reg.do":
			app(p);
			check(!p.getOrDefault("email", "").isEmpty() && !p.getOrDefault("passwd", "").isEmpty(),
					"Email and password are needed");
			check(!users.containsKey("email:" + p.get("email")), "This email is taken");
			addUser("email:" + p.get("email"), p.get("passwd"));
			return signIn("email:" + p.get("email"));
		case "/gump/login.do":
			return signIn(account(p, "email:", p.get("email")));
		case "/facebook2/login.do":
		case "/google/login.do":
			app(p);
			check(!deviceId.isEmpty(), "No device id");
			webSignedIn.add(path.substring(1, path.indexOf('/', 1)) + ":" + deviceId);
			return "Signed in. Go back to the game.";
		case "/facebook2/checklogin.do":
		case "/google/clientChecklogin.do":
			app(p);
			String provider = path.startsWith("/google") ? "google:" : "facebook2:";
			String login;
			if (p.containsKey("token")) {
				String[] token = tokens.get(p.get("token"));
				check(token != null && Long.parseLong(token[1]) > System.currentTimeMillis(), "Sign in again");
				login = token[0];
			} else {
				check(webSignedIn.remove(provider + deviceId), "Not signed in on the web page");
				login = provider + deviceId;
				addUser(login, "");
			}
			String token = UUID.randomUUID().toString();
			long expires = System.currentTimeMillis() + TOKEN_LIFE_MS;
			tokens.put(token, new String[] { login, String.valueOf(expires) });
			return signIn(login, "token", token, "expires", expires);
		case "/v1/sdk/vk_login.do":
			app(p);
			check(!"0".equals(p.getOrDefault("vkId", "0")) && !deviceId.isEmpty(), "No VK id or device id");
			addUser("vk:" + p.get("vkId") + ":" + deviceId, "");
			return signIn("vk:" + p.get("vkId") + ":" + deviceId);
		case "/v1/order/generate.do":
			app(p);
			check(sessions.containsKey(p.get("sessionKey")), "Not signed in");
			check(!p.getOrDefault("gp_skuId", "").isEmpty(), "No product");
			String orderId = "O" + (orders.size() + 1) + System.currentTimeMillis() % 100000;
			orders.put(orderId, p.get("gp_skuId"));
			return ok("orderId", orderId);
		case "/v1/pay/gp.do":
			app(p);
			check(p.get("gp_skuId") != null && p.get("gp_skuId").equals(orders.get(p.get("orderId"))), "Unknown order");
			check(!paidOrders.contains(p.get("orderId")), "Order already paid");
			check(!p.getOrDefault("token", "").isEmpty(), "No purchase token");
			paidOrders.add(p.get("orderId"));
			return ok("orderId", p.get("orderId"));
		default:
			return "{\"code\":100404,\"msg\":\"No such path: " + path + "\"}";
		}
	}

	private void app(Map<String, String> p) {
		check(APPS.containsKey(p.get("appId")), "Unknown app");
	}

	/** Makes the account unless it is there, with the next user id */
	private void addUser(String login, String passwd) {
		users.putIfAbsent(login, new String[] { String.valueOf(1000 + users.size()), passwd });
	}

	private String account(Map<String, String> p, String kind, String name) {
		app(p);
		String[] user = users.get(kind + name);
		check(user != null && user[1].equals(p.get("passwd")), "Wrong account or password");
		return kind + name;
	}

	private String signIn(String login, Object... more) {
		String sessionKey = UUID.randomUUID().toString();
		sessions.put(sessionKey, users.get(login)[0]);
		Object[] kv = new Object[more.length + 4];
		System.arraycopy(new Object[] { "userId", users.get(login)[0], "sessionKey", sessionKey }, 0, kv, 0, 4);
		System.arraycopy(more, 0, kv, 4, more.length);
		return ok(kv);
	}

	private static void check(boolean accepted, String msg) {
		if (!accepted) {
			throw new IllegalStateException(msg);
		}
	}

	private static String ok(Object... kv) {
		return "{\"code\":100000,\"data\":" + json(kv) + "}";
	}

	private static Object raw(String json) {
		return new StringBuilder(json);
	}

	/** A JSON object of keys and values; a String value is quoted, any other is written as it is */
	private static String json(Object... kv) {
		StringBuilder out = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			out.append(i > 0 ? "," : "").append(quote((String) kv[i])).append(':')
					.append(kv[i + 1] instanceof String ? quote((String) kv[i + 1]) : kv[i + 1]);
		}
		return out.append('}').toString();
	}

	private static String quote(String s) {
		return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}
}
