/*
 * Stand-in for the servers the app talks to that can't be had here: the NorbeTro artist API (/api/),
 * the bit.ly link shortener (/shorten), the image files of the artist's photos and picture (/images/)
 * and, through TwitterStandIn, the Twitter API (/twitter/). One small HTTP server on localhost:48133.
 * The artist's content comes from the data file stubs/server/artist.json; what clients send is kept in memory.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class StandInServer {
	public static final int PORT = 48133;

	static final String DATA_FILE = "stubs/server/artist.json";

	static final ObjectMapper MAPPER = new ObjectMapper();

	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

	private static StandInServer instance;

	/** One request to the artist API, as a client sent it. */
	public static class Request {
		public final String method;
		public final String path;
		public final String query;
		public final String sessionId;

		Request(String method, String path, String query, String sessionId) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.sessionId = sessionId;
		}

		@Override
		public String toString() {
			return method + " " + path + (query == null ? "" : "?" + query) + " session " + sessionId;
		}
	}

	/** A status and a body to answer with. */
	private static class Reply {
		final int status;
		final JsonNode body;

		Reply(int status, JsonNode body) {
			this.status = status;
			this.body = body;
		}
	}

	public final List<Request> requests = new CopyOnWriteArrayList<Request>();
	public final Map<Integer, String> pushKeys = new ConcurrentHashMap<Integer, String>();
	public final Map<Integer, Boolean> pushEnabled = new ConcurrentHashMap<Integer, Boolean>();
	public final Set<String> fans = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	public final List<byte[]> uploadedPhotos = new CopyOnWriteArrayList<byte[]>();
	public final Map<Integer, List<Integer>> plays = new ConcurrentHashMap<Integer, List<Integer>>();
	public final Map<String, String> shortLinks = new ConcurrentHashMap<String, String>();

	final HttpServer http;

	private final JsonNode data;
	private final TwitterStandIn twitter;

	private final Set<Integer> devices = new HashSet<Integer>();
	private final Set<Integer> links = new HashSet<Integer>();
	private int lastSession;
	private int lastDevice = 100;
	private int lastLink = 500;
	private boolean lastPushEnabled;
	private final AtomicInteger lastShortLink = new AtomicInteger(1000);

	private volatile String platformStatus;
	private volatile String versionMinimum;
	private volatile boolean connectionsRefused;

	private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();

	private StandInServer() throws IOException {
		System.setProperty("java.awt.headless", "true");
		data = MAPPER.readTree(new File(DATA_FILE));
		platformStatus = data.path("platform").path("status").getTextValue();
		versionMinimum = data.path("platform").path("version_minimum").getTextValue();

		http = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		http.createContext("/api/", new Handler() {
			void serve(HttpExchange exchange) throws IOException {
				api(exchange);
			}
		});
		http.createContext("/images/", new Handler() {
			void serve(HttpExchange exchange) throws IOException {
				image(exchange);
			}
		});
		http.createContext("/shorten", new Handler() {
			void serve(HttpExchange exchange) throws IOException {
				shorten(exchange);
			}
		});
		http.createContext("/", new Handler() {
			void serve(HttpExchange exchange) throws IOException {
				sendJson(exchange, 404, error("not_found", "No resource " + exchange.getRequestURI().getPath()));
			}
		});
		twitter = new TwitterStandIn(this);
		http.createContext("/twitter/", twitter);
		http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable, "stand-in server");
				thread.setDaemon(true);
				return thread;
			}
		}));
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

	/** The artist's content, as the data file has it. */
	public JsonNode data() {
		return data;
	}

	public TwitterStandIn twitter() {
		return twitter;
	}

	/** The platform status the next connections answer, e.g. "Disabled for maintenance" or "Enabled". */
	public void setPlatformStatus(String status) {
		platformStatus = status;
	}

	/** The minimum app version the next connections answer, e.g. "99.0" or "1.0". */
	public void setVersionMinimum(String version) {
		versionMinimum = version;
	}

	/** While refused, connections answer 503. */
	public void setConnectionsRefused(boolean refused) {
		connectionsRefused = refused;
	}

	/** A handler that answers 500 with the error when serving fails. */
	private abstract static class Handler implements HttpHandler {
		abstract void serve(HttpExchange exchange) throws IOException;

		public void handle(HttpExchange exchange) throws IOException {
			try {
				serve(exchange);
			} catch (RuntimeException e) {
				e.printStackTrace();
				sendJson(exchange, 500, error("server_error", String.valueOf(e)));
			} finally {
				exchange.close();
			}
		}
	}

	// the artist API

	private void api(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		requests.add(new Request(method, path, exchange.getRequestURI().getQuery(),
				exchange.getRequestHeaders().getFirst("Session-Id")));

		byte[] body = readBody(exchange);
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> params = params(exchange, body);
		Reply reply = route(method, path.substring("/api/".length()), params, body, contentType);
		sendJson(exchange, reply.status, reply.body);
	}

	private Reply route(String method, String resource, Map<String, String> params, byte[] body, String contentType) {
		String[] m;
		if ((m = match(method, resource, "POST", "mobile_connections\\.json")) != null) {
			return connect();
		}
		if ((m = match(method, resource, "GET", "artists/(\\d+)\\.json")) != null) {
			return isArtist(m[1]) ? artist(params) : noArtist(m[1]);
		}
		if ((m = match(method, resource, "GET", "artists/(\\d+)/(links|photos|videos|blogs|songs)\\.json")) != null) {
			return isArtist(m[1]) ? new Reply(200, results(data.get(m[2]))) : noArtist(m[1]);
		}
		if ((m = match(method, resource, "GET", "artists/(\\d+)/shows\\.json")) != null) {
			return isArtist(m[1]) ? new Reply(200, results(shows(params.get("mode")))) : noArtist(m[1]);
		}
		if ((m = match(method, resource, "POST", "artists/(\\d+)/fan_reaches\\.json")) != null) {
			return isArtist(m[1]) ? fanReach(params.get("email")) : noArtist(m[1]);
		}
		if ((m = match(method, resource, "POST", "user_photos\\.json")) != null) {
			return userPhoto(params.get("artist_id"), body, contentType);
		}
		if ((m = match(method, resource, "GET", "songs/file_tokens\\.json")) != null) {
			ObjectNode token = MAPPER.createObjectNode();
			token.put("rk", UUID.randomUUID().toString().replace("-", ""));
			token.put("tk", String.valueOf(System.currentTimeMillis() / 1000));
			return new Reply(200, token);
		}
		if ((m = match(method, resource, "POST", "songs/(\\d+)/plays\\.json")) != null) {
			return play(Integer.parseInt(m[1]), params.get("percent"));
		}
		if ((m = match(method, resource, "GET", "mobile_application_platform/(\\d+)\\.json")) != null) {
			return isApplication(m[1]) ? new Reply(200, data.get("mobile_application")) : noApplication(m[1]);
		}
		if ((m = match(method, resource, "GET", "mobile_applications/(\\d+)/mobile_application_pushnotifications\\.json")) != null) {
			return isApplication(m[1]) ? new Reply(200, data.get("notifications")) : noApplication(m[1]);
		}
		if ((m = match(method, resource, "PATCH", "mobile_devices/(\\d+)\\.json")) != null) {
			return patchDevice(Integer.parseInt(m[1]), params.get("push_key"));
		}
		if ((m = match(method, resource, "PATCH", "mobile_application_platform_links/(\\d+)\\.json")) != null) {
			return patchLink(Integer.parseInt(m[1]), params.get("push_enabled"));
		}
		return new Reply(404, error("not_found", "No resource " + method + " " + resource));
	}

	/** The regex's groups when the method and the resource match, else null. */
	private static String[] match(String method, String resource, String routeMethod, String regex) {
		Matcher matcher = Pattern.compile(regex).matcher(resource);
		if (!method.equals(routeMethod) || !matcher.matches()) {
			return null;
		}
		String[] groups = new String[matcher.groupCount() + 1];
		for (int i = 0; i < groups.length; i++) {
			groups[i] = matcher.group(i);
		}
		return groups;
	}

	private boolean isArtist(String id) {
		return id.equals(data.path("mobile_application").path("page_object").path("id").asText());
	}

	private boolean isApplication(String id) {
		return id.equals(data.path("mobile_application").path("id").asText());
	}

	private static Reply noArtist(String id) {
		return new Reply(404, error("not_found", "No artist " + id));
	}

	private static Reply noApplication(String id) {
		return new Reply(404, error("not_found", "No mobile application " + id));
	}

	private synchronized Reply connect() {
		if (connectionsRefused) {
			return new Reply(503, error("unavailable", "The service is unavailable"));
		}
		int session = ++lastSession;
		int device = ++lastDevice;
		int link = ++lastLink;
		devices.add(device);
		links.add(link);

		ObjectNode platform = MAPPER.createObjectNode();
		platform.put("version_minimum", versionMinimum);
		platform.put("status", platformStatus);
		platform.put("store_url", data.path("platform").path("store_url").getTextValue());
		platform.put("mobile_application", data.get("mobile_application"));

		ObjectNode platformLink = MAPPER.createObjectNode();
		platformLink.put("id", link);
		platformLink.put("push_enabled", lastPushEnabled);
		platformLink.putObject("mobile_device").put("id", device);
		platformLink.put("mobile_application_platform", platform);

		ObjectNode connection = MAPPER.createObjectNode();
		connection.put("session_id", UUID.randomUUID().toString());
		connection.put("widget_url", data.path("widget_url").getTextValue());
		ObjectNode mobileSession = connection.putObject("mobile_session");
		mobileSession.put("id", session);
		mobileSession.put("mobile_application_platform_link", platformLink);
		ObjectNode content = connection.putObject("server").putObject("content");
		content.put("shows", data.path("shows").size());
		content.put("upcoming_shows", shows("upcoming").size());
		content.put("notifications", data.path("notifications").size());
		return new Reply(200, connection);
	}

	private Reply artist(Map<String, String> params) {
		JsonNode artist = data.get("artist");
		ObjectNode answer = MAPPER.createObjectNode();
		answer.put("id", data.path("mobile_application").path("page_object").path("id").getIntValue());
		answer.put("name", artist.path("name").getTextValue());
		answer.put("image", artist.path("image").getTextValue());
		String include = params.get("include");
		if (include != null && include.contains("bio")) {
			answer.put("bio", artist.path("bio").getTextValue());
		}
		return new Reply(200, answer);
	}

	/**
	 * The shows with their show_time, from the data file's day offsets: mode "upcoming" soonest first,
	 * "past" latest first, else all of them in time order.
	 */
	private ArrayNode shows(String mode) {
		final Map<ObjectNode, Date> times = new LinkedHashMap<ObjectNode, Date>();
		long now = System.currentTimeMillis();
		long today = now - now % (24L * 3600 * 1000);
		for (JsonNode show : data.path("shows")) {
			Date time = new Date(today + (show.path("days_from_now").getIntValue() * 24L + 20) * 3600 * 1000);
			if ("upcoming".equals(mode) && time.getTime() < now || "past".equals(mode) && time.getTime() >= now) {
				continue;
			}
			ObjectNode answer = MAPPER.createObjectNode();
			answer.putAll((ObjectNode) show);
			answer.remove("days_from_now");
			answer.put("show_time", iso(time));
			times.put(answer, time);
		}
		List<ObjectNode> sorted = new ArrayList<ObjectNode>(times.keySet());
		Collections.sort(sorted, new Comparator<ObjectNode>() {
			public int compare(ObjectNode lhs, ObjectNode rhs) {
				return times.get(lhs).compareTo(times.get(rhs));
			}
		});
		if ("past".equals(mode)) {
			Collections.reverse(sorted);
		}
		ArrayNode shows = MAPPER.createArrayNode();
		for (ObjectNode show : sorted) {
			shows.add(show);
		}
		return shows;
	}

	private Reply fanReach(String email) {
		if (email == null || !EMAIL.matcher(email).matches()) {
			return new Reply(422, error("invalid", "Not an email address: " + email));
		}
		ObjectNode answer = MAPPER.createObjectNode();
		answer.put("insertion_status", fans.add(email) ? "inserted" : "duplicate");
		return new Reply(200, answer);
	}

	private Reply userPhoto(String artistId, byte[] body, String contentType) {
		if (artistId == null || !isArtist(artistId)) {
			return new Reply(422, error("invalid", "No artist " + artistId + " for the photo"));
		}
		byte[] image = contentType == null ? null : part(body, contentType, "image");
		if (image == null) {
			return new Reply(422, error("invalid", "The photo has no image"));
		}
		uploadedPhotos.add(image);
		ObjectNode answer = MAPPER.createObjectNode();
		answer.put("id", uploadedPhotos.size());
		return new Reply(201, answer);
	}

	private Reply play(int songId, String percent) {
		boolean known = false;
		for (JsonNode song : data.path("songs")) {
			known |= song.path("id").getIntValue() == songId;
		}
		if (!known) {
			return new Reply(404, error("not_found", "No song " + songId));
		}
		if (percent == null || !percent.matches("\\d+")) {
			return new Reply(422, error("invalid", "No percent for the play"));
		}
		if (!plays.containsKey(songId)) {
			plays.putIfAbsent(songId, new CopyOnWriteArrayList<Integer>());
		}
		plays.get(songId).add(Integer.valueOf(percent));
		ObjectNode answer = MAPPER.createObjectNode();
		answer.put("song_id", songId);
		answer.put("percent", Integer.parseInt(percent));
		return new Reply(201, answer);
	}

	private synchronized Reply patchDevice(int deviceId, String pushKey) {
		if (!devices.contains(deviceId)) {
			return new Reply(404, error("not_found", "No mobile device " + deviceId));
		}
		pushKeys.put(deviceId, pushKey);
		ObjectNode answer = MAPPER.createObjectNode();
		answer.put("id", deviceId);
		answer.put("push_key", pushKey);
		return new Reply(200, answer);
	}

	private synchronized Reply patchLink(int linkId, String flag) {
		if (!links.contains(linkId)) {
			return new Reply(404, error("not_found", "No mobile application platform link " + linkId));
		}
		lastPushEnabled = "1".equals(flag) || "true".equals(flag);
		pushEnabled.put(linkId, lastPushEnabled);
		ObjectNode answer = MAPPER.createObjectNode();
		answer.put("id", linkId);
		answer.put("push_enabled", lastPushEnabled);
		return new Reply(200, answer);
	}

	// images and the link shortener

	private void image(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/images/".length());
		// Every name ending in .png is answered with a generated one-colour picture, whatever the
		// photo is, and any other name with a JSON 404, where a file host would serve the stored
		// file.
		if (!name.endsWith(".png")) {
			sendJson(exchange, 404, error("not_found", "No image " + name));
			return;
		}
		send(exchange, 200, "image/png", png(name.substring(0, name.length() - 4)));
	}

	/** A PNG of one plain colour, the same for the same name. */
	byte[] png(String name) throws IOException {
		byte[] png = images.get(name);
		if (png == null) {
			BufferedImage image = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
			Graphics2D graphics = image.createGraphics();
			graphics.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
			graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
			graphics.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			png = out.toByteArray();
			images.put(name, png);
		}
		return png;
	}

	private void shorten(HttpExchange exchange) throws IOException {
		// The login and apiKey parameters are never read, where bit.ly refuses a call without
		// valid credentials.
		String longUrl = params(exchange, readBody(exchange)).get("longUrl");
		if (longUrl == null || longUrl.length() == 0) {
			send(exchange, 500, "text/plain", "MISSING_ARG_URI".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String shortUrl = shortLinks.get(longUrl);
		if (shortUrl == null) {
			shortLinks.putIfAbsent(longUrl, "http://s.example/" + Integer.toString(lastShortLink.incrementAndGet(), 36));
			shortUrl = shortLinks.get(longUrl);
		}
		send(exchange, 200, "text/plain", shortUrl.getBytes(StandardCharsets.UTF_8));
	}

	// helpers, also for TwitterStandIn

	static ObjectNode error(String type, String message) {
		ObjectNode error = MAPPER.createObjectNode();
		error.put("type", type);
		error.put("message", message);
		return error;
	}

	private static ObjectNode results(JsonNode list) {
		ObjectNode results = MAPPER.createObjectNode();
		results.put("results", list);
		return results;
	}

	/** An ISO date like 2027-01-09T20:00:00.000+0000. */
	static String iso(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	static byte[] readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int read; (read = in.read(buffer)) > 0;) {
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}

	/** The parameters of the query string and of a form body. */
	static Map<String, String> params(HttpExchange exchange, byte[] body) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		decode(exchange.getRequestURI().getRawQuery(), params);
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
			decode(new String(body, StandardCharsets.ISO_8859_1), params);
		}
		return params;
	}

	private static void decode(String encoded, Map<String, String> params) {
		if (encoded == null || encoded.length() == 0) {
			return;
		}
		try {
			for (String pair : encoded.split("&")) {
				int equals = pair.indexOf('=');
				String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
				params.put(key, equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The content of the multipart body's part with this name, or null. */
	static byte[] part(byte[] body, String contentType, String name) {
		int at = contentType.indexOf("boundary=");
		if (at < 0) {
			return null;
		}
		String boundary = contentType.substring(at + "boundary=".length()).split(";")[0].trim().replace("\"", "");
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int next = indexOf(body, delimiter, start + delimiter.length);
			int headersEnd = indexOf(body, blankLine, start);
			if (next < 0 || headersEnd < 0 || headersEnd > next) {
				return null;
			}
			String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
			if (headers.contains("name=\"" + name + "\"")) {
				return Arrays.copyOfRange(body, headersEnd + blankLine.length, next - 2);
			}
			start = next;
		}
		return null;
	}

	private static int indexOf(byte[] bytes, byte[] sought, int from) {
		for (int i = from; i <= bytes.length - sought.length; i++) {
			int j = 0;
			while (j < sought.length && bytes[i + j] == sought[j]) {
				j++;
			}
			if (j == sought.length) {
				return i;
			}
		}
		return -1;
	}

	static void sendJson(HttpExchange exchange, int status, JsonNode body) throws IOException {
		send(exchange, status, "application/json; charset=utf-8", MAPPER.writeValueAsString(body).getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
