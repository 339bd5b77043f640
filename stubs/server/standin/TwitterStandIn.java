package standin;
// SKELETON
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;

/** The Twitter API as twitter4j 2.2.6 calls it. */
class TwitterStandIn implements HttpHandler {
	private final StandInServer server;

	TwitterStandIn(StandInServer server) {
		this.server = server;
	}

	public void handle(HttpExchange exchange) throws IOException {
		exchange.sendResponseHeaders(404, -1);
		exchange.close();
	}
}
