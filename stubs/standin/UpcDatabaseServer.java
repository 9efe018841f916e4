// Stand-in for the UPC database's XML-RPC server (www.upcdatabase.com), for tests and the start run.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpcDatabaseServer {

	private static final Pattern METHOD_NAME = Pattern.compile("<methodName>\\s*([^<]*?)\\s*</methodName>");
	private static final Pattern STRING_PARAM = Pattern.compile("<param>\\s*<value>\\s*(?:<string>)?([^<]*)");

	static void handle(HttpExchange exchange) throws IOException {
		if (!exchange.getRequestURI().getPath().equals("/rpc") || !exchange.getRequestMethod().equals("POST")) {
			StandIns.send(exchange, 404, "text/plain", "Not found");
			return;
		}
		String request = StandIns.readBody(exchange);
		Matcher methodName = METHOD_NAME.matcher(request);
		Matcher param = STRING_PARAM.matcher(request);
		String response;
		if (!methodName.find() || !methodName.group(1).equals("lookupUPC")) {
			response = fault(1, "Unknown method");
		} else if (!param.find()) {
			response = fault(2, "lookupUPC takes one string parameter");
		} else {
			String upc = unescape(param.group(1)).trim();
			String description = lookUp(upc);
			if (description == null) {
				response = struct(member("upc", upc) + member("message", "No Match"));
			} else {
				response = struct(member("upc", upc) + member("description", description) + member("message", "Database entry found"));
			}
		}
		StandIns.send(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + response);
	}

	/** The description of upc in the data file, or null. */
	private static String lookUp(String upc) throws IOException {
		// Entries come from a tab-separated local file, read again on every lookup, not from the
		// service's own database; a missing file throws and the request fails.
		Path file = Paths.get(System.getProperty("standin.dir", "stubs"), "upc-database.txt");
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			String[] fields = line.split("\t", 2);
			if (fields.length == 2 && fields[0].trim().equals(upc)) {
				return fields[1].trim();
			}
		}
		return null;
	}

	private static String struct(String members) {
		return "<methodResponse><params><param><value><struct>" + members + "</struct></value></param></params></methodResponse>";
	}

	private static String fault(int code, String message) {
		return "<methodResponse><fault><value><struct>"
			+ "<member><name>faultCode</name><value><int>" + code + "</int></value></member>"
			+ member("faultString", message)
			+ "</struct></value></fault></methodResponse>";
	}

	private static String member(String name, String value) {
		return "<member><name>" + name + "</name><value><string>" + escape(value) + "</string></value></member>";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String unescape(String text) {
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}
}
