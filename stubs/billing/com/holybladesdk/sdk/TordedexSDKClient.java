/*
 * Stand-in for the billing SDK's client (outside code that can't be had). It keeps a small config
 * table, answers every payment unpaid and keeps such orders as unfinished per cpId and gameId.
 * Only a test may set paid, which makes it answer paid with a pay code of its own.
 */
package com.holybladesdk.sdk;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TordedexSDKClient {
	// set by tests alone: answer paid
	public static boolean paid = false;
	static HashMap<String, String> configs = new HashMap<String, String>();
	static HashMap<String, JSONArray> unfinishedOrders = new HashMap<String, JSONArray>();
	static int payCount = 0;

	static {
		configs.put("payList", "1,2");
	}

	public static void init(Activity activity) {
		System.out.println("billing stand-in init: " + activity.getPackageName());
	}

	public static String getConfigs(String key, Context context) {
		return configs.get(key);
	}

	public static String startPay(Context context, String orderCode, String price, String bossId, String notifyUrl,
			String productInfo, String cpId, String gameId, String userId, HashMap<String, String> extra,
			String gameExtend) {
		JSONObject reply = new JSONObject();
		try {
			if (paid) {
				payCount++;
				reply.put("payResult", "true");
				reply.put("payResultInfo", "PAY" + payCount + "-" + orderCode);
			} else {
				JSONObject order = new JSONObject();
				order.put("orderCode", orderCode);
				order.put("price", price);
				order.put("productName", extra.get("productName"));
				order.put("productIndex", extra.get("productIndex"));
				order.put("userId", userId);
				orders(cpId, gameId).put(order);
				reply.put("payResult", "false");
				reply.put("payResultInfo", "unpaid");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return reply.toString();
	}

	public static String getUnfinshOrders(Context context, String cpId, String gameId) {
		return orders(cpId, gameId).toString();
	}

	static JSONArray orders(String cpId, String gameId) {
		String key = cpId + "/" + gameId;
		if (!unfinishedOrders.containsKey(key)) {
			unfinishedOrders.put(key, new JSONArray());
		}
		return unfinishedOrders.get(key);
	}
}
