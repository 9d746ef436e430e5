/*
 * Stand-in for the TV SDK's sign-in and billing server (a server that can't be had), for the
 * launcher and the tests. It listens on 127.0.0.1 at the port of the SDK's net config and answers
 * NetHander's form POSTs with JSON (code 0: accepted) from what it is sent and what it holds: user
 * ids per device hash, signed-in users and their last heartbeat, the game config with the product
 * table of stubs/server/config.properties and an ad image (stubs/server/ad.png) it serves itself,
 * and orders.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkServer implements HttpHandler {
	static SdkServer server;
	public final HashMap<String, String> userIds = new HashMap<String, String>();
	// signed-in users and the time of their last heartbeat (0 before the first)
	public final HashMap<String, Long> heartBeats = new HashMap<String, Long>();
	// orders by threeRdOrderCode
	public final HashMap<String, JSONObject> orders = new HashMap<String, JSONObject>();
	final Properties data = new Properties();
	final String baseUrl;

	SdkServer(String baseUrl) throws IOException {
		this.baseUrl = baseUrl;
		FileInputStream in = new FileInputStream("stubs/server/config.properties");
		data.load(in);
		in.close();
	}

	public static synchronized SdkServer start(String serverUrl) throws IOException {
		if (server == null) {
			URI uri = URI.create(serverUrl);
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
			server = new SdkServer(serverUrl);
			http.createContext(uri.getPath(), server);
			http.start();
		}
		return server;
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String action = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
		byte[] body;
		if (action.equals("ad.png")) {
			body = Files.readAllBytes(Paths.get("stubs/server/ad.png"));
		} else {
			HashMap<String, String> form = new HashMap<String, String>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
				String[] nameValue = pair.split("=", 2);
				form.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
			}
			JSONObject reply = new JSONObject();
			try {
				reply.put("code", answer(action, form, reply));
			} catch (JSONException e) {
				reply = new JSONObject();
			}
			body = reply.toString().getBytes("UTF-8");
		}
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	ArrayList<String[]> products() {
		ArrayList<String[]> products = new ArrayList<String[]>();
		for (int i = 1; data.containsKey("product." + i); i++) {
			products.add(data.getProperty("product." + i).split(","));
		}
		return products;
	}

	// fills reply and returns its code: 0 accepted, 1 refused, 2 unknown action
	int answer(String action, HashMap<String, String> form, JSONObject reply) throws JSONException {
		String userId = form.get("userId");
		if (action.equals("getUserId")) {
			String device = form.get("sdkUserId");
			if (!userIds.containsKey(device)) {
				userIds.put(device, "U" + (1001 + userIds.size()));
			}
			reply.put("userId", userIds.get(device));
		} else if (action.equals("login")) {
			if (!userIds.containsValue(userId)) {
				return 1;
			}
			heartBeats.put(userId, 0L);
		} else if (action.equals("heartBeat")) {
			if (!heartBeats.containsKey(userId)) {
				return 1;
			}
			heartBeats.put(userId, System.currentTimeMillis());
		} else if (action.equals("logOut")) {
			return heartBeats.remove(userId) == null ? 1 : 0;
		} else if (action.equals("get3rdConfig")) {
			reply.put("threeRdCpId", "hb" + form.get("cpId"));
			reply.put("threeRdGameId", "hb" + form.get("gameId"));
			reply.put("gameName", data.getProperty("gameName"));
			reply.put("notifyUrl", baseUrl + "notify");
			JSONArray products = new JSONArray();
			for (String[] product : products()) {
				products.put(new JSONObject().put("productId", product[0]).put("threeRdProductId", product[1])
						.put("price", product[2]).put("productName", product[3]).put("productInfo", product[4]));
			}
			reply.put("products", products);
			reply.put("guanggao", baseUrl + "ad.png");
		} else if (action.equals("toupOrder")) {
			// only a product of the table, at its price
			boolean known = false;
			for (String[] product : products()) {
				known |= product[1].equals(form.get("threeRdProductId")) && product[2].equals(form.get("threeRdprice"));
			}
			if (!known) {
				return 1;
			}
			String threeRdOrderCode = "T" + (orders.size() + 1);
			JSONObject order = new JSONObject(form);
			order.put("status", "unpaid");
			orders.put(threeRdOrderCode, order);
			reply.put("threeRdOrderCode", threeRdOrderCode);
		} else if (action.equals("topupResult")) {
			// an unpaid order of a game order that no other order has paid
			JSONObject order = orders.get(form.get("threeRdOrderCode"));
			if (order == null || !order.getString("status").equals("unpaid")) {
				return 1;
			}
			for (JSONObject other : orders.values()) {
				if (other.getString("orderCode").equals(order.getString("orderCode")) && other.getString("status").equals("paid")) {
					return 1;
				}
			}
			order.put("status", form.get("payResult").equals("true") ? "paid" : "failed");
			order.put("payInfo", form.get("payInfo"));
		} else if (action.equals("getOrderStatus")) {
			JSONArray asked = new JSONArray(form.get("orders"));
			JSONArray statuses = new JSONArray();
			for (int i = 0; i < asked.length(); i++) {
				String threeRdOrderCode = asked.getJSONObject(i).getString("orderCode");
				JSONObject order = orders.get(threeRdOrderCode);
				statuses.put(new JSONObject().put("orderCode", threeRdOrderCode)
						.put("status", order == null ? "unknown" : order.getString("status")));
			}
			reply.put("orders", statuses);
		} else {
			return 2;
		}
		return 0;
	}
}
