package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for the maker's file upload service. POST /upload?name=FILE with the file's bytes as the
 * body stores it and answers {"status":"0","url":"<this server>/upload/ID/FILE"}; GET on that URL
 * gives the bytes back.
 */
public class FileUploadHandler implements HttpHandler {

	/** the stored files, by their path (/upload/<id>/<name>) */
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final AtomicInteger nextId = new AtomicInteger(1);

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if ("POST".equals(ex.getRequestMethod())) {
			String name = "file";
			String query = ex.getRequestURI().getRawQuery();
			if (query != null && query.startsWith("name=")) {
				name = URLDecoder.decode(query.substring(5), "UTF-8");
			}
			String key = "/upload/" + nextId.getAndIncrement() + "/" + name;
			files.put(key, readAll(ex.getRequestBody()));
			String host = ex.getRequestHeaders().getFirst("Host");
			String url = "http://" + host + key;
			reply(ex, 200, ("{\"status\":\"0\",\"url\":\"" + url + "\"}").getBytes(StandardCharsets.UTF_8));
		} else if (files.containsKey(path)) {
			reply(ex, 200, files.get(path));
		} else {
			reply(ex, 404, "{\"status\":\"-1\",\"message\":\"no such file\"}".getBytes(StandardCharsets.UTF_8));
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}
