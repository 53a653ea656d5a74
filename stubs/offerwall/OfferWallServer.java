/*
 * Stand-in for the offer wall's server, which can't be had here: a small working replacement on
 * the JDK's HTTP server, on 127.0.0.1. It serves the ads of ads.json beside it and their icon
 * files. start() points the JVM's http.proxyHost and http.proxyPort at it, so the offer wall's
 * requests for Constants.BASE_URL reach it; the icons' URLs are its own loopback address.
 */
package offerwall;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferWallServer {
	private static final String TAG = "OfferWallServer";
	private static final Path DIR = Paths.get("stubs", "offerwall");

	private final HttpServer server;
	private final JSONObject data;

	private OfferWallServer() throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(DIR.resolve("ads.json")), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/offerwall/getVersion.php", exchange -> reply(exchange, () -> data.getString("version")));
		server.createContext("/offerwall/getAdListNew.php", exchange -> reply(exchange, () -> adList().toString()));
		server.createContext("/offerwall/getRewardNew.php",
				exchange -> reply(exchange, () -> rewards(new JSONObject(body(exchange))).toString()));
		server.createContext("/icons/", exchange -> {
			byte[] icon = Files.readAllBytes(DIR.resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName()));
			exchange.sendResponseHeaders(200, icon.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(icon);
			}
		});
	}

	public static OfferWallServer start() throws IOException, JSONException {
		OfferWallServer offerWallServer = new OfferWallServer();
		offerWallServer.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(offerWallServer.server.getAddress().getPort()));
		return offerWallServer;
	}

	public void stop() {
		server.stop(0);
	}

	/* Its ads, each icon as a URL on this server */
	private JSONArray adList() throws JSONException {
		JSONArray ads = new JSONArray(data.getJSONArray("ads").toString());
		for (int i = 0; i < ads.length(); i++) {
			JSONObject ad = ads.getJSONObject(i);
			ad.put("icon", "http://127.0.0.1:" + server.getAddress().getPort() + "/icons/" + ad.getString("icon"));
		}
		Log.i(TAG, "ad list: " + ads.length() + " ads");
		return ads;
	}

	/* For each reported aid that is one of its ads: the ad's reward, action and package */
	private JSONArray rewards(JSONObject request) throws JSONException {
		JSONArray rewards = new JSONArray();
		JSONArray users = request.getJSONArray("users");
		JSONArray ads = data.getJSONArray("ads");
		for (int u = 0; u < users.length(); u++) {
			JSONObject user = users.getJSONObject(u);
			JSONObject aids = user.getJSONObject("aids");
			for (int i = 0; i < ads.length(); i++) {
				JSONObject ad = ads.getJSONObject(i);
				if (aids.has(ad.getString("aid"))) {
					rewards.put(new JSONObject().put("aid", ad.getInt("aid")).put("count", ad.getInt("reward"))
							.put("action", ad.getInt("action")).put("game", ad.getString("package"))
							.put("uid", user.getString("userid")));
				}
			}
		}
		Log.i(TAG, "rewards: " + rewards);
		return rewards;
	}

	private static String body(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private interface Answer {
		String get() throws IOException, JSONException;
	}

	private static void reply(HttpExchange exchange, Answer answer) throws IOException {
		byte[] body;
		int status = 200;
		try {
			body = answer.get().getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			status = 400;
			body = e.toString().getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
