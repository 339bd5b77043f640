package standin;
// SKELETON
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Stand-in for the servers that can't be had here: the artist API, the link shortener, image files and Twitter.
 */
public class StandInServer {
	public static final int PORT = 48133;

	private static StandInServer instance;

	final HttpServer http;

	private StandInServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		http.createContext("/twitter/", new TwitterStandIn(this));
		http.start();
	}

	/** Starts the server once for this process and returns it. */
	public static synchronized StandInServer start() {
		if (instance == null) {
			try {
				instance = new StandInServer();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return instance;
	}
}
