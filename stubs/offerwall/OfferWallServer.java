/*
 * Stand-in for the offer wall's server, which can't be had here: a small working replacement on
 * the JDK's HTTP server, on 127.0.0.1. It serves the ads of ads.json beside it and their icon
 * files. Constants.BASE_URL is HTTPS: start() points the JVM's https.proxyHost and
 * https.proxyPort at its tunnel, which answers CONNECT, speaks TLS as the offer wall's host with a
 * key that the JDK's keytool makes, and relays the requests to the server; the JVM's HTTPS
 * clients trust that key alone. The icons' URLs are the server's own loopback address.
 */
package offerwall;

import android.util.Log;

import com.elvetro.offerwall.ad.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferWallServer {
	private static final String TAG = "OfferWallServer";
	private static final Path DIR = Paths.get("stubs", "offerwall");
	private static final String HOST = URI.create(Constants.BASE_URL).getHost();
	private static final char[] PASSWORD = "offerwall".toCharArray();
	private static KeyStore keys;

	private final HttpServer server;
	private final JSONObject data;
	private final SSLContext tls;
	private final ServerSocket tunnel;

	private OfferWallServer() throws IOException, JSONException, GeneralSecurityException, InterruptedException {
		tls = tls();
		tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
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

	public static OfferWallServer start() throws IOException, JSONException, GeneralSecurityException,
			InterruptedException {
		OfferWallServer offerWallServer = new OfferWallServer();
		offerWallServer.server.start();
		daemon(offerWallServer::tunnel);
		HttpsURLConnection.setDefaultSSLSocketFactory(offerWallServer.tls.getSocketFactory());
		System.setProperty("https.proxyHost", offerWallServer.tunnel.getInetAddress().getHostAddress());
		System.setProperty("https.proxyPort", String.valueOf(offerWallServer.tunnel.getLocalPort()));
		return offerWallServer;
	}

	public void stop() {
		server.stop(0);
		try {
			tunnel.close();
		} catch (IOException e) {
			Log.w(TAG, "tunnel: " + e);
		}
	}

	/* TLS as the offer wall's host, with a self-signed key that keytool makes once a JVM */
	private static synchronized SSLContext tls() throws IOException, GeneralSecurityException, InterruptedException {
		if (keys == null) {
			Path file = Paths.get("target", "offerwall-keys.p12");
			Files.deleteIfExists(file);
			Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
					"-genkeypair", "-keystore", file.toString(), "-storepass", new String(PASSWORD), "-alias", HOST,
					"-keyalg", "EC", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST)
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
			keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(file)) {
				keys.load(in, PASSWORD);
			}
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, PASSWORD);
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(keys);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		return context;
	}

	/* The HTTPS proxy: takes connections until stop() closes it */
	private void tunnel() {
		while (!tunnel.isClosed()) {
			try {
				Socket client = tunnel.accept();
				daemon(() -> relay(client));
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/* Answers the CONNECT, then relays the TLS connection's requests to the server and its answers back */
	private void relay(Socket client) {
		try (client) {
			InputStream in = client.getInputStream();
			// The CONNECT request's head ends at its first empty line
			int end = 0;
			while (end < 4) {
				int c = in.read();
				if (c < 0) {
					return;
				}
				end = c == "\r\n\r\n".charAt(end) ? end + 1 : c == '\r' ? 1 : 0;
			}
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(client, HOST, client.getPort(), true);
			secure.setUseClientMode(false);
			Socket http = new Socket(server.getAddress().getAddress(), server.getAddress().getPort());
			daemon(() -> copy(secure, http));
			copy(http, secure);
		} catch (IOException e) {
			Log.w(TAG, "tunnel: " + e);
		}
	}

	/* Copies until either side closes, then closes both */
	private static void copy(Socket from, Socket to) {
		try (from; to) {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException e) {
			// the other side closed
		}
	}

	private static void daemon(Runnable work) {
		Thread thread = new Thread(work);
		thread.setDaemon(true);
		thread.start();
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
