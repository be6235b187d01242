package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A service of the stub server that takes a form (POST body or query string) and answers JSON.
 */
public abstract class FormService implements HttpHandler {

	/** The answer to one request's form fields. */
	protected abstract JSONObject answer(Map<String, String> form) throws Exception;

	public void handle(HttpExchange exchange) throws IOException {
		byte[] reply;
		int code = 200;
		try {
			String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
			Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
			form.putAll(parse(body));
			reply = answer(form).toString().getBytes("UTF-8");
		} catch (Exception e) {
			code = 500;
			reply = String.valueOf(e).getBytes("UTF-8");
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	/** A status-only answer, with a message when it is an error. */
	protected static JSONObject status(String status, String message) throws Exception {
		JSONObject obj = new JSONObject();
		obj.put("status", status);
		if (message != null) {
			obj.put("message", message);
		}
		return obj;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bytes.write(buf, 0, n);
		}
		return bytes.toByteArray();
	}

	static Map<String, String> parse(String form) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (form == null || form.length() == 0) {
			return map;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}
}
