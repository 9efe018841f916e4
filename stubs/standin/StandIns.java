// Starts the stand-ins for the app's servers (shared foods, UPC database, Twitter), for tests and the start run.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandIns {

	private static final char[] KEYSTORE_PASSWORD = "standin".toCharArray();

	private static boolean started = false;

	/**
	 * Starts the servers once per class loader. A port that is already bound (for example by a copy
	 * started in another Robolectric sandbox) is logged and skipped.
	 */
	public static synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		// The servers' dispatcher threads inherit the daemon flag of the thread that starts them.
		Thread starter = new Thread(StandIns::startServers, "standin-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void startServers() {
		ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "standin-server");
			thread.setDaemon(true);
			return thread;
		});
		InetAddress loopback;
		try {
			loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
			http.createContext("/", StandIns::route);
			http.setExecutor(executor);
			http.start();
			log("http stand-ins listening on " + http.getAddress());
		} catch (Exception e) {
			log("http stand-ins not started: " + e);
		}
		try {
			HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			https.createContext("/", StandIns::route);
			https.setExecutor(executor);
			https.start();
			log("https stand-ins listening on " + https.getAddress());
		} catch (Exception e) {
			log("https stand-ins not started: " + e);
		}
	}

	private static SSLContext sslContext() throws Exception {
		String path = System.getProperty("standin.keystore");
		if (path == null) {
			throw new IllegalStateException("system property standin.keystore is not set");
		}
		// Reads JKS or PKCS12 (keytool's default type), whichever the file is.
		KeyStore keyStore = KeyStore.getInstance(new File(path), KEYSTORE_PASSWORD);
		// The default providers: under Robolectric that is Conscrypt, whose EC support breaks the JDK's own TLS.
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, KEYSTORE_PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		return context;
	}

	private static void route(HttpExchange exchange) throws IOException {
		try {
			String host = exchange.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
			if (host.equals("foodshare.example")) {
				SharedFoodsServer.handle(exchange);
			} else if (host.equals("www.upcdatabase.com")) {
				UpcDatabaseServer.handle(exchange);
			} else if (host.equals("twitter.com")) {
				TwitterServer.handle(exchange);
			} else {
				send(exchange, 404, "text/plain", "No stand-in for host " + host);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(exchange, 500, "text/plain", e.toString());
			} catch (Exception ignored) {
				// the response had already started
			}
		} finally {
			exchange.close();
		}
	}

	static void log(String message) {
		System.err.println("[standin] " + message);
	}

	static void send(HttpExchange exchange, int code, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}
	}

	static String readBody(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			in.transferTo(body);
		}
		return body.toString(StandardCharsets.UTF_8);
	}

	/** Decodes a=1&b=2 (a query string or a form body); a repeated name keeps its first value. */
	static Map<String, String> parseForm(String form) {
		Map<String, String> values = new HashMap<>();
		if (form == null) {
			return values;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int equals = pair.indexOf('=');
			String name = equals < 0 ? pair : pair.substring(0, equals);
			String value = equals < 0 ? "" : pair.substring(equals + 1);
			values.putIfAbsent(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return values;
	}

	static Map<String, String> query(HttpExchange exchange) {
		return parseForm(exchange.getRequestURI().getRawQuery());
	}
}
