package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the maker's file server: a POST stores the request body and answers
 * {"status":"0","url":"<this server>/file/<n>"}; a GET of that URL gives the bytes back.
 */
public class FileStore implements HttpHandler {

	private final String base;
	/** The stored files, the n-th at /file/n. */
	public final List<byte[]> files = new ArrayList<byte[]>();

	public FileStore(String base) {
		this.base = base;
	}

	public void handle(HttpExchange exchange) throws IOException {
		byte[] reply;
		int code = 200;
		if ("POST".equals(exchange.getRequestMethod())) {
			byte[] body = FormService.readAll(exchange.getRequestBody());
			int n;
			synchronized (this) {
				files.add(body);
				n = files.size() - 1;
			}
			reply = ("{\"status\":\"0\",\"url\":\"" + base + "/file/" + n + "\"}").getBytes("UTF-8");
		} else {
			String path = exchange.getRequestURI().getPath();
			byte[] file = null;
			try {
				int n = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
				synchronized (this) {
					file = n < files.size() ? files.get(n) : null;
				}
			} catch (NumberFormatException e) {
				// no such file
			}
			if (file == null) {
				code = 404;
				reply = "not found".getBytes("UTF-8");
			} else {
				reply = file;
			}
		}
		exchange.sendResponseHeaders(code, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}
}
