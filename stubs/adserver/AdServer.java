/*
 * STAND-IN for the SDK's ad server (AdUrls.BASE), which can't be had here. It is not the real
 * service: a small HTTP server on 127.0.0.1, built on the JDK's HttpServer alone, that serves the
 * queues and ads of a data file (stubs/ads.tsv) and the PNG images beside it, and prints the
 * analytics events it receives.
 *
 * Run: java stubs/adserver/AdServer.java [port] [data file] [application id] [client key]
 * (defaults: 8089, stubs/ads.tsv, example-app, example-key); the SDK's base URL is then
 * http://127.0.0.1:<port>/v2. The tests start it in-process on a free port.
 *
 * Wire format (the SDK's own; the base URL's path is ignored, requests go by their last segment):
 *   GET  .../launch?creativeTypesWithTags=A,B,...   -> {"<queue key>": "<queue id>", ...}
 *        the keys of each asked type that the data holds: the type's name, or for interstitials
 *        <TYPE>_SLIM and <TYPE>_FAT (QueueIdJSON).
 *   GET  .../ads?queueId=<id>                        -> {"ads": [ad, ...]}
 *        ad: the Ad, InterstitialAd and NativeAd constructor fields by name (applicationId,
 *        subscriptionId, targetingId, storeId, callToActionUrl, blockWhenInstalled, frequencyCap,
 *        frequencyCapDurationInDays, placementTags [..], iconUrl, appName, ... buttonText) and
 *        "creative": {"id": ..., "url": ...}; image and icon URLs point at this server.
 *   GET  /images/<file>                              -> the PNG file from the data file's folder
 *   POST .../bootup | .../impression | .../click     -> 200 {}; 400 when a field is missing
 * Launch, ads and analytics requests need the application id and client key as HTTP Basic
 * credentials: 401 otherwise.
 *
 * Data file: one ad a line, tab-separated: queue key, queue id, then name=value fields. "image"
 * and "icon" name files beside the data file; "creativeId" is the creative's id; placementTags
 * are comma-separated. Lines starting with # are comments.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class AdServer {

	private static final Map<String, String[]> REQUIRED_FIELDS = new LinkedHashMap<>();

	static {
		String[] shared = {"advertiserId", "targetingId", "dateCreated", "creativeId", "sdkIdentifier", "advertAspectRatio", "deviceUser"};
		REQUIRED_FIELDS.put("bootup", new String[]{"dateCreated", "firstBootup", "sdkIdentifier", "deviceUser"});
		REQUIRED_FIELDS.put("impression", shared);
		List<String> click = new ArrayList<>(List.of(shared));
		click.add("clickId");
		REQUIRED_FIELDS.put("click", click.toArray(new String[0]));
	}

	private final HttpServer server;
	private final Path folder;
	private final String credentials;
	/** Queue key (e.g. INTERSTITIAL_PORTRAIT_SLIM) to queue id. */
	private final Map<String, String> queueIds = new LinkedHashMap<>();
	/** Queue id to its ads, each the fields of one data line. */
	private final Map<String, List<Map<String, String>>> ads = new LinkedHashMap<>();
	/** Analytics events received and accepted: "event body". */
	private final List<String> received = Collections.synchronizedList(new ArrayList<>());

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		Path data = Paths.get(args.length > 1 ? args[1] : "stubs/ads.tsv");
		AdServer server = start(port, data, args.length > 2 ? args[2] : "example-app", args.length > 3 ? args[3] : "example-key");
		System.out.println("Stand-in ad server: " + server.getBaseUrl());
	}

	public static AdServer start(int port, Path data, String applicationId, String clientKey) throws IOException {
		AdServer adServer = new AdServer(port, data, applicationId, clientKey);
		adServer.server.start();
		return adServer;
	}

	private AdServer(int port, Path data, String applicationId, String clientKey) throws IOException {
		folder = data.toAbsolutePath().getParent();
		credentials = "Basic " + Base64.getEncoder().encodeToString((applicationId + ":" + clientKey).getBytes(StandardCharsets.UTF_8));
		readData(data);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/v2";
	}

	/** The bodies of the accepted analytics events of one kind (bootup, impression, click). */
	public List<String> received(String event) {
		List<String> bodies = new ArrayList<>();
		synchronized (received) {
			for (String line : received) {
				if (line.startsWith(event + " ")) {
					bodies.add(line.substring(event.length() + 1));
				}
			}
		}
		return bodies;
	}

	public void stop() {
		server.stop(0);
	}

	private void readData(Path data) throws IOException {
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] columns = line.split("\t");
			queueIds.put(columns[0], columns[1]);
			Map<String, String> fields = new LinkedHashMap<>();
			for (int i = 2; i < columns.length; i++) {
				int equals = columns[i].indexOf('=');
				fields.put(columns[i].substring(0, equals), columns[i].substring(equals + 1));
			}
			ads.computeIfAbsent(columns[1], id -> new ArrayList<>()).add(fields);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String event = path.substring(path.lastIndexOf('/') + 1);
		try {
			if (path.startsWith("/images/")) {
				serveImage(exchange, event);
			} else if (!credentials.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				respond(exchange, 401, "{\"error\":\"wrong credentials\"}");
			} else if (event.equals("launch")) {
				respond(exchange, 200, launch(query(exchange).get("creativeTypesWithTags")));
			} else if (event.equals("ads")) {
				respond(exchange, 200, ads(query(exchange).get("queueId"), exchange.getRequestHeaders().getFirst("Host")));
			} else if (REQUIRED_FIELDS.containsKey(event) && exchange.getRequestMethod().equals("POST")) {
				analytics(exchange, event);
			} else {
				respond(exchange, 404, "{\"error\":\"no such path\"}");
			}
		} finally {
			exchange.close();
		}
	}

	private String launch(String creativeTypes) {
		StringBuilder json = new StringBuilder("{");
		for (String type : creativeTypes == null ? new String[0] : creativeTypes.split(",")) {
			for (String key : new String[]{type, type + "_SLIM", type + "_FAT"}) {
				if (queueIds.containsKey(key)) {
					json.append(json.length() > 1 ? "," : "").append(quote(key)).append(':').append(quote(queueIds.get(key)));
				}
			}
		}
		return json.append('}').toString();
	}

	private String ads(String queueId, String host) {
		StringBuilder json = new StringBuilder("{\"ads\":[");
		List<Map<String, String>> queueAds = ads.getOrDefault(queueId, Collections.emptyList());
		for (int i = 0; i < queueAds.size(); i++) {
			json.append(i > 0 ? "," : "").append(ad(queueAds.get(i), "http://" + host + "/images/"));
		}
		return json.append("]}").toString();
	}

	private String ad(Map<String, String> fields, String imageUrl) {
		StringBuilder json = new StringBuilder("{");
		for (Map.Entry<String, String> field : fields.entrySet()) {
			String name = field.getKey();
			String value = field.getValue();
			if (name.equals("creativeId")) {
				continue;
			}
			json.append(json.length() > 1 ? "," : "");
			switch (name) {
				case "image":
					json.append("\"creative\":{\"id\":").append(quote(fields.get("creativeId")))
							.append(",\"url\":").append(quote(imageUrl + value)).append('}');
					break;
				case "icon":
					json.append("\"iconUrl\":").append(quote(imageUrl + value));
					break;
				case "frequencyCap":
				case "frequencyCapDurationInDays":
				case "blockWhenInstalled":
					json.append(quote(name)).append(':').append(value);
					break;
				case "placementTags":
					json.append("\"placementTags\":[");
					String[] tags = value.split(",");
					for (int i = 0; i < tags.length; i++) {
						json.append(i > 0 ? "," : "").append(quote(tags[i]));
					}
					json.append(']');
					break;
				default:
					json.append(quote(name)).append(':').append(quote(value));
			}
		}
		return json.append('}').toString();
	}

	private void serveImage(HttpExchange exchange, String name) throws IOException {
		Path file = folder.resolve(name).normalize();
		if (!file.getParent().equals(folder) || !Files.isRegularFile(file)) {
			respond(exchange, 404, "");
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		byte[] image = Files.readAllBytes(file);
		exchange.sendResponseHeaders(200, image.length);
		exchange.getResponseBody().write(image);
	}

	private void analytics(HttpExchange exchange, String event) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String field : REQUIRED_FIELDS.get(event)) {
			if (!Pattern.compile("\"" + field + "\"\\s*:").matcher(body).find()) {
				System.out.println("analytics " + event + " refused, no " + field + ": " + body);
				respond(exchange, 400, "{\"error\":\"missing " + field + "\"}");
				return;
			}
		}
		System.out.println("analytics " + event + ": " + body);
		received.add(event + " " + body);
		respond(exchange, 200, "{}");
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> parameters = new LinkedHashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				parameters.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return parameters;
	}

	private static void respond(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String quote(String value) {
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
