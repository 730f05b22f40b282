/*
 * Stand-in for the ad server and the analytics endpoint, for the tests: a small HTTP server on
 * 127.0.0.1 (free port). It answers decision requests from the inventory in inventory.json beside
 * this folder, picking for each placement the first of its adTypes that an inventory entry serves
 * (none: the decision is null); serves plain solid PNG placeholders at /img/WIDTHxHEIGHT.png; and
 * answers every other request (impressions, clicks, conversions, analytics posts) with 200,
 * recording each request so that tests can read what arrived.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public final class StubAdServer implements Closeable {

	private static final Pattern IMAGE = Pattern.compile("/img/(\\d+)x(\\d+)\\.png");

	private final HttpServer server;
	private final String inventory;
	private final List<String[]> requests = new ArrayList<String[]>();

	public StubAdServer() throws IOException {
		inventory = new String(Files.readAllBytes(Paths.get("stubs/ad-server/inventory.json")),
				StandardCharsets.UTF_8);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** @return the absolute URL of a path on this server */
	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** @return the bodies of the requests that arrived at paths starting with the prefix, in order */
	public synchronized List<String> bodies(String pathPrefix) {
		List<String> bodies = new ArrayList<String>();
		for (String[] request : requests)
			if (request[0].startsWith(pathPrefix))
				bodies.add(request[1]);
		return bodies;
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		synchronized (this) {
			requests.add(new String[] { path, body });
		}
		byte[] answer;
		Matcher image = IMAGE.matcher(path);
		try {
			if (path.equals("/api/v2"))
				answer = decide(body).getBytes(StandardCharsets.UTF_8);
			else if (image.matches())
				answer = placeholder(Integer.parseInt(image.group(1)), Integer.parseInt(image.group(2)));
			else
				answer = "OK".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
		} catch (Exception e) {
			answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(400, answer.length);
		}
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	@SuppressWarnings("unchecked")
	private String decide(String body) throws Exception {
		JSONArray entries = (JSONArray) new JSONParser().parse(inventory.replace("{base}", url("")));
		JSONObject decisions = new JSONObject();
		for (Object placement : (JSONArray) ((JSONObject) new JSONParser().parse(body)).get("placements")) {
			JSONObject decision = null;
			for (Object adType : (JSONArray) ((JSONObject) placement).get("adTypes")) {
				for (Object entry : entries)
					if (decision == null && ((JSONObject) entry).get("adType").equals(adType))
						decision = (JSONObject) ((JSONObject) entry).get("decision");
			}
			decisions.put(((JSONObject) placement).get("divName"), decision);
		}
		JSONObject user = new JSONObject();
		user.put("key", "stub-user");
		JSONObject response = new JSONObject();
		response.put("user", user);
		response.put("decisions", decisions);
		return response.toJSONString();
	}

	private static byte[] placeholder(int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				image.setRGB(x, y, 0x1E88E5);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}
