/*
 * Answers every Twitter call from one handler that tests the path below /twitter/ in a fixed
 * order. The access token, timeline, profile picture and user lookup calls come before the token
 * check and answer without an Authorization header. The other calls need a token that accessToken
 * issued.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the Twitter API (REST version 1 and the xAuth access token) as twitter4j 2.2.6 calls it
 * with the URLs of twitter4j.properties. The accounts and their tweets come from the "twitter" object of
 * the data file; what clients send (tweets, follows, retweets) is kept here.
 */
public class TwitterStandIn implements HttpHandler {
	/** Friends ids per page, as Twitter pages them. */
	static final int FRIENDS_PAGE = 5000;

	private static final Pattern OAUTH_TOKEN = Pattern.compile("oauth_token=\"([^\"]*)\"");
	private static final Pattern RETWEET = Pattern.compile("1/statuses/retweet/(\\d+)\\.json");
	private static final Pattern PROFILE_IMAGE = Pattern.compile("1/users/profile_image/([^/]+)\\.json");
	private static final Pattern PICTURE = Pattern.compile("profile_images/([^/]+)\\.png");

	/** Texts of the statuses posted, in order. */
	public final List<String> tweets = Collections.synchronizedList(new ArrayList<String>());
	/** Follows made, as "user->followed" (screen names). */
	public final Set<String> follows = Collections.synchronizedSet(new LinkedHashSet<String>());
	/** Ids of the statuses retweeted, in order. */
	public final List<Long> retweets = Collections.synchronizedList(new ArrayList<Long>());
	/** Every request, as "METHOD path" (path below /twitter/). */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private final StandInServer server;
	/** Access tokens issued, token → screen name. */
	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	private final AtomicLong nextStatusId = new AtomicLong(900000000000000000L);

	TwitterStandIn(StandInServer server) {
		this.server = server;
	}

	public void handle(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath().substring("/twitter/".length());
			requests.add(method + " " + path);
			Map<String, String> params = StandInServer.params(exchange, StandInServer.readBody(exchange));
			String user = tokenUser(exchange);
			Matcher m;

			if (path.equals("oauth/access_token") && method.equals("POST")) {
				accessToken(exchange, params);
			} else if (path.equals("1/statuses/user_timeline.json")) {
				JsonNode account = account(params.get("screen_name"));
				if (account == null) {
					error(exchange, 404, "Not found", path);
				} else {
					StandInServer.sendJson(exchange, 200, timeline(account));
				}
			} else if ((m = PROFILE_IMAGE.matcher(path)).matches()) {
				if (account(m.group(1)) == null) {
					error(exchange, 404, "Not found", path);
				} else {
					exchange.getResponseHeaders().add("Location", profileImageUrl(m.group(1)));
					exchange.sendResponseHeaders(302, -1);
				}
			} else if ((m = PICTURE.matcher(path)).matches()) {
				// plain bytes: TwitterActivity reads the picture with URL.getContent(), which on the JVM turns
				// image/png into an AWT image source where Android gives the stream
				StandInServer.send(exchange, 200, "application/octet-stream", server.png("twitter_" + m.group(1)));
			} else if (path.equals("1/users/show.json")) {
				JsonNode account = account(params.get("screen_name"));
				if (account == null) {
					error(exchange, 404, "Not found", path);
				} else {
					StandInServer.sendJson(exchange, 200, user(account));
				}
			} else if (user == null) {
				error(exchange, 401, "Could not authenticate you.", path);
			} else if (path.equals("1/account/verify_credentials.json")) {
				StandInServer.sendJson(exchange, 200, user(account(user)));
			} else if (path.equals("1/friends/ids.json")) {
				StandInServer.sendJson(exchange, 200, friendsIds(user, Long.parseLong(params.containsKey("cursor") ? params.get("cursor") : "-1")));
			} else if (path.equals("1/friendships/create.json") && method.equals("POST")) {
				JsonNode account = account(params.get("screen_name"));
				if (account == null) {
					error(exchange, 404, "Not found", path);
				} else {
					follows.add(user + "->" + account.get("screen_name").asText());
					StandInServer.sendJson(exchange, 200, user(account));
				}
			} else if ((m = RETWEET.matcher(path)).matches() && method.equals("POST")) {
				retweet(exchange, user, Long.parseLong(m.group(1)), path);
			} else if (path.equals("1/statuses/update.json") && method.equals("POST")) {
				// Any text is posted, a repeat included, where Twitter refuses a duplicate status
				// with 403.
				tweets.add(params.get("status"));
				StandInServer.sendJson(exchange, 200, status(nextStatusId.incrementAndGet(), now(), params.get("status"), account(user)));
			} else {
				error(exchange, 404, "Not found", path);
			}
		} finally {
			exchange.close();
		}
	}

	/** xAuth: an access token for the user name and password of an account in the data file. */
	private void accessToken(HttpExchange exchange, Map<String, String> params) throws IOException {
		JsonNode account = account(params.get("x_auth_username"));
		if (!"client_auth".equals(params.get("x_auth_mode"))) {
			text(exchange, 400, "x_auth_mode must be client_auth");
		} else if (account == null || !account.has("password")
				|| !account.get("password").asText().equals(params.get("x_auth_password"))) {
			text(exchange, 401, "Invalid user name or password");
		} else {
			String screenName = account.get("screen_name").asText();
			String token = account.get("id").asLong() + "-" + UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, screenName);
			text(exchange, 200, "oauth_token=" + token
					+ "&oauth_token_secret=" + UUID.randomUUID().toString().replace("-", "")
					+ "&user_id=" + account.get("id").asLong() + "&screen_name=" + screenName + "&x_auth_expires=0");
		}
	}

	private void retweet(HttpExchange exchange, String user, long id, String path) throws IOException {
		for (JsonNode account : accounts()) {
			for (JsonNode tweet : account.path("tweets")) {
				if (tweet.get("id").asLong() == id) {
					// The same status can be retweeted again here, where Twitter refuses a repeat
					// retweet.
					retweets.add(id);
					ObjectNode original = status(id, tweet.get("created_at").asText(), tweet.get("text").asText(), account);
					ObjectNode retweet = status(nextStatusId.incrementAndGet(), now(),
							"RT @" + account.get("screen_name").asText() + ": " + tweet.get("text").asText(), account(user));
					retweet.put("retweeted_status", original);
					StandInServer.sendJson(exchange, 200, retweet);
					return;
				}
			}
		}
		error(exchange, 404, "Not found", path);
	}

	/** The account's tweets, newest (highest id) first. */
	private ArrayNode timeline(JsonNode account) {
		// Every tweet comes back at once, with no count, since_id or max_id, where Twitter gives
		// 20 by default.
		List<JsonNode> list = new ArrayList<JsonNode>();
		for (JsonNode tweet : account.path("tweets")) {
			list.add(tweet);
		}
		Collections.sort(list, new Comparator<JsonNode>() {
			public int compare(JsonNode a, JsonNode b) {
				return Long.valueOf(b.get("id").asLong()).compareTo(a.get("id").asLong());
			}
		});
		ArrayNode statuses = StandInServer.MAPPER.createArrayNode();
		for (JsonNode tweet : list) {
			statuses.add(status(tweet.get("id").asLong(), tweet.get("created_at").asText(), tweet.get("text").asText(), account));
		}
		return statuses;
	}

	private ObjectNode friendsIds(String user, long cursor) {
		List<Long> ids = new ArrayList<Long>();
		for (JsonNode account : accounts()) {
			if (follows.contains(user + "->" + account.get("screen_name").asText())) {
				ids.add(account.get("id").asLong());
			}
		}
		// Cursors here are plain offsets into the follows made through this handler, unlike
		// Twitter's opaque ones: with 7000 follows, cursor -1 gives the first 5000 ids and
		// next_cursor 5000, which gives the last 2000 with next_cursor 0 and previous_cursor
		// -5000.
		int from = cursor > 0 ? (int) cursor : 0;
		int to = Math.min(ids.size(), from + FRIENDS_PAGE);
		ObjectNode page = StandInServer.MAPPER.createObjectNode();
		ArrayNode pageIds = page.putArray("ids");
		for (Long id : ids.subList(from, to)) {
			pageIds.add(id);
		}
		page.put("next_cursor", to < ids.size() ? to : 0);
		page.put("previous_cursor", from > 0 ? -from : 0);
		return page;
	}

	private ObjectNode status(long id, String createdAt, String text, JsonNode account) {
		ObjectNode status = StandInServer.MAPPER.createObjectNode();
		status.put("id", id);
		status.put("id_str", String.valueOf(id));
		status.put("created_at", createdAt);
		status.put("text", text);
		status.put("source", "web");
		status.put("truncated", false);
		status.put("user", user(account));
		return status;
	}

	private ObjectNode user(JsonNode account) {
		ObjectNode user = StandInServer.MAPPER.createObjectNode();
		user.put("id", account.get("id").asLong());
		user.put("id_str", account.get("id").asText());
		user.put("screen_name", account.get("screen_name").asText());
		user.put("name", account.get("name").asText());
		user.put("profile_image_url", profileImageUrl(account.get("screen_name").asText()));
		return user;
	}

	private String profileImageUrl(String screenName) {
		// Pictures point back at this server, not at Twitter's image host.
		return "http://localhost:" + StandInServer.PORT + "/twitter/profile_images/" + screenName.toLowerCase() + ".png";
	}

	private Iterable<JsonNode> accounts() {
		return server.data().path("twitter").path("users");
	}

	/** The account with this screen name (Twitter compares them ignoring case), or null. */
	private JsonNode account(String screenName) {
		for (JsonNode account : accounts()) {
			if (account.get("screen_name").asText().equalsIgnoreCase(screenName)) {
				return account;
			}
		}
		return null;
	}

	/** The screen name of the access token in the OAuth Authorization header, or null. */
	private String tokenUser(HttpExchange exchange) throws IOException {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (authorization == null) {
			return null;
		}
		// Only oauth_token is read and the signature, nonce and timestamp are never checked, where
		// Twitter answers 401 to a request whose OAuth signature does not verify.
		Matcher m = OAUTH_TOKEN.matcher(authorization);
		return m.find() ? tokens.get(URLDecoder.decode(m.group(1), "UTF-8")) : null;
	}

	private static String now() {
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	private void error(HttpExchange exchange, int status, String message, String path) throws IOException {
		ObjectNode error = StandInServer.MAPPER.createObjectNode();
		error.put("error", message);
		error.put("request", "/" + path);
		StandInServer.sendJson(exchange, status, error);
	}

	private static void text(HttpExchange exchange, int status, String body) throws IOException {
		StandInServer.send(exchange, status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}
}
