package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for the maker's file-upload service. POST /upload?name=file.ext with the file's bytes
 * as the body stores them and answers {"status":0,"url":"http://host/upload/<id>/<name>"};
 * GET on that url gives the bytes back.
 */
public class FileUploadHandler implements HttpHandler {

	/** the stored files, by their path under /upload/ */
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final AtomicInteger nextId = new AtomicInteger(1);

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if ("POST".equals(ex.getRequestMethod()) && path.equals("/upload")) {
			String query = ex.getRequestURI().getQuery();
			String name = "file";
			if (query != null) {
				for (String kv : query.split("&")) {
					if (kv.startsWith("name=") && kv.length() > 5) {
						name = kv.substring(5);
					}
				}
			}
			String key = nextId.getAndIncrement() + "/" + name;
			files.put(key, readAll(ex.getRequestBody()));
			String url = "http://" + ex.getRequestHeaders().getFirst("Host") + "/upload/" + key;
			answer(ex, 200, ("{\"status\":0,\"url\":\"" + url + "\"}").getBytes("UTF-8"));
		} else if ("GET".equals(ex.getRequestMethod()) && files.containsKey(path.replaceFirst("^/upload/", ""))) {
			answer(ex, 200, files.get(path.replaceFirst("^/upload/", "")));
		} else {
			answer(ex, 404, new byte[0]);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void answer(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}
