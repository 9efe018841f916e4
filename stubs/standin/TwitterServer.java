// Stand-in for Twitter's OAuth 1.0a sign-in and status API (twitter.com), for tests and the start run.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterServer {

	private static final Pattern HEADER_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private static final SecureRandom RANDOM = new SecureRandom();

	private static class RequestToken {
		String secret;
		String callback;
		String verifier;
	}

	private static final Map<String, RequestToken> REQUEST_TOKENS = new HashMap<>();
	/** Access token to its secret. */
	private static final Map<String, String> ACCESS_TOKENS = new HashMap<>();
	/** Access token to the last status posted with it. */
	private static final Map<String, String> LAST_STATUS = new HashMap<>();
	private static final List<String> STATUSES = new ArrayList<>();
	private static boolean offline = false;

	/** The statuses posted so far, oldest first. */
	public static synchronized List<String> getStatuses() {
		return new ArrayList<>(STATUSES);
	}

	/** While offline, requests get no response, as when the network fails. */
	public static synchronized void setOffline(boolean offline) {
		TwitterServer.offline = offline;
	}

	static void handle(HttpExchange exchange) throws IOException, JSONException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = params(exchange);
		synchronized (TwitterServer.class) {
			dispatch(exchange, path, params);
		}
	}

	private static void dispatch(HttpExchange exchange, String path, Map<String, String> params) throws IOException, JSONException {
		if (offline) {
			exchange.close();
			return;
		}
		if (path.equals("/oauth/request_token")) {
			requestToken(exchange, params);
		} else if (path.equals("/oauth/authorize")) {
			authorize(exchange, params);
		} else if (path.equals("/oauth/access_token")) {
			accessToken(exchange, params);
		} else if (path.equals("/account/verify_credentials.json")) {
			verifyCredentials(exchange, params);
		} else if (path.equals("/statuses/update.json") && exchange.getRequestMethod().equals("POST")) {
			update(exchange, params);
		} else {
			StandIns.send(exchange, 404, "text/plain", "Not found");
		}
	}

	/**
	 * Only checks that oauth_consumer_key and oauth_callback are present; no OAuth signature,
	 * nonce or timestamp is verified, unlike Twitter, which answers a bad signature with 401.
	 */
	private static void requestToken(HttpExchange exchange, Map<String, String> params) throws IOException {
		String callback = params.get("oauth_callback");
		if (params.get("oauth_consumer_key") == null || callback == null) {
			StandIns.send(exchange, 401, "text/plain", "oauth_consumer_key and oauth_callback are required");
			return;
		}
		RequestToken requestToken = new RequestToken();
		requestToken.secret = newToken();
		requestToken.callback = callback;
		String token = newToken();
		REQUEST_TOKENS.put(token, requestToken);
		StandIns.send(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + requestToken.secret
			+ "&oauth_callback_confirmed=true");
	}

	/**
	 * Approves at once as user standin and redirects to the callback with a verifier, with no
	 * sign-in form, where Twitter asks the user to sign in and allow the app.
	 */
	private static void authorize(HttpExchange exchange, Map<String, String> params) throws IOException {
		String token = params.get("oauth_token");
		RequestToken requestToken = token == null ? null : REQUEST_TOKENS.get(token);
		if (requestToken == null) {
			StandIns.send(exchange, 401, "text/html", "<html><body>Unknown request token.</body></html>");
			return;
		}
		requestToken.verifier = newToken();
		String target = requestToken.callback + (requestToken.callback.contains("?") ? "&" : "?")
			+ "oauth_token=" + encode(token) + "&oauth_verifier=" + encode(requestToken.verifier);
		String href = target.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
		StandIns.send(exchange, 200, "text/html", "<html><head><title>Authorize</title>"
			+ "<meta http-equiv=\"refresh\" content=\"0; url=" + href + "\"></head>"
			+ "<body><p>Signed in as standin.</p><a href=\"" + href + "\">Return to the application</a></body></html>");
	}

	private static void accessToken(HttpExchange exchange, Map<String, String> params) throws IOException {
		String token = params.get("oauth_token");
		RequestToken requestToken = token == null ? null : REQUEST_TOKENS.get(token);
		if (requestToken == null || requestToken.verifier == null || !requestToken.verifier.equals(params.get("oauth_verifier"))) {
			StandIns.send(exchange, 401, "text/plain", "Invalid request token or verifier");
			return;
		}
		REQUEST_TOKENS.remove(token);
		String accessToken = newToken();
		String accessSecret = newToken();
		ACCESS_TOKENS.put(accessToken, accessSecret);
		StandIns.send(exchange, 200, "text/plain", "oauth_token=" + accessToken + "&oauth_token_secret=" + accessSecret
			+ "&user_id=1&screen_name=standin");
	}

	/**
	 * Returns only id, screen_name, name and statuses_count, where Twitter sends a full user
	 * object; statuses_count here counts the posts of every token.
	 */
	private static void verifyCredentials(HttpExchange exchange, Map<String, String> params) throws IOException, JSONException {
		if (!ACCESS_TOKENS.containsKey(params.get("oauth_token"))) {
			StandIns.send(exchange, 401, "application/json", "{\"error\":\"Could not authenticate you.\"}");
			return;
		}
		JSONObject user = new JSONObject();
		user.put("id", 1);
		user.put("screen_name", "standin");
		user.put("name", "Stand-in");
		user.put("statuses_count", STATUSES.size());
		StandIns.send(exchange, 200, "application/json", user.toString());
	}

	private static void update(HttpExchange exchange, Map<String, String> params) throws IOException, JSONException {
		String token = params.get("oauth_token");
		String status = params.get("status");
		if (!ACCESS_TOKENS.containsKey(token)) {
			StandIns.send(exchange, 401, "application/json", "{\"error\":\"Could not authenticate you.\"}");
			return;
		}
		if (status == null || status.isEmpty()) {
			StandIns.send(exchange, 400, "application/json", "{\"error\":\"status is required\"}");
			return;
		}
		if (status.equals(LAST_STATUS.get(token))) {
			StandIns.send(exchange, 403, "application/json", "{\"error\":\"Status is a duplicate.\"}");
			return;
		}
		LAST_STATUS.put(token, status);
		STATUSES.add(status);
		JSONObject posted = new JSONObject();
		posted.put("id", STATUSES.size());
		posted.put("text", status);
		StandIns.send(exchange, 200, "application/json", posted.toString());
	}

	/** The OAuth parameters of the Authorization header, then the query, then a form body. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (authorization != null && authorization.startsWith("OAuth ")) {
			Matcher matcher = HEADER_PARAM.matcher(authorization);
			while (matcher.find()) {
				params.put(matcher.group(1), URLDecoder.decode(matcher.group(2), StandardCharsets.UTF_8));
			}
		}
		StandIns.query(exchange).forEach(params::putIfAbsent);
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
			StandIns.parseForm(StandIns.readBody(exchange)).forEach(params::putIfAbsent);
		}
		return params;
	}

	private static String newToken() {
		byte[] bytes = new byte[16];
		RANDOM.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes) {
			token.append(String.format("%02x", b));
		}
		return token.toString();
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
