package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * STAND-IN for the maker's HTTP services, which can't be had here: one small server on 127.0.0.1.
 * Each service is a handler class of its own in this package, doing the real work on what it is
 * given (store, look up, answer). The app reaches each through its URL setting (preferences).
 */
public class StubServer {

	private final HttpServer server;
	public final FileUploadHandler upload = new FileUploadHandler();
	public final AcdCenter acd = new AcdCenter();
	public final EchoTailService echoTail = new EchoTailService();
	public final SignInService signIn = new SignInService();
	public final ProfileService profile = new ProfileService();
	/** The IM server, at url() + "/im". */
	public final ImServerHandler im = new ImServerHandler();
	/** The account search of the unified service, at url() + "/unifiedservice". */
	public final SearchAccountHandler searchAccount = new SearchAccountHandler();

	public StubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// each service registers its path here
		server.createContext("/upload", upload);
		server.createContext("/acd", acd);
		server.createContext("/netPhoneEcho/netPhoneEchoService", echoTail);
		server.createContext("/signin", signIn);
		server.createContext("/profile", profile);
		server.createContext("/im", im);
		server.createContext("/unifiedservice", searchAccount);
		server.start();
	}

	/** The base URL of this server, e.g. http://127.0.0.1:port */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}
}
