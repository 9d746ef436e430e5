/*
 * Keeps the SDK's session in static fields, which callers set before a server call and read after
 * it, and one instance whose methods send those fields to the server. Construction needs activity
 * to be set already, because it opens the Rms store and reads the asset config. Each server call
 * goes through request, which blocks its caller until a worker thread has the reply. The ad image
 * and the heartbeat run on threads of their own and only write static fields.
 */
package com.tordedex.tv.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;

import com.tordedex.blazingteens.game.NetUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's state and its requests to the SDK server. Each request is a form POST of its values
 * and a sign (md5s of the values and the key) to serverUrl + action, answered with JSON in which
 * code 0 means accepted.
 */
public class NetHander {
	public static NetHander netHander;
	public static Activity activity;
	public static Intent intent;
	public static String key, cpId, gameId, gameVersion, deviceId, userId, bossId, payWay, threeRdUserId, sdkUserId;
	public static Rms rms;
	public static String productId, notifyUrl, gameExtend, orderCode;
	// 商品列表，下标一一对应
	public static String[] productIdList = {}, threeRdProductIdList = {}, threeRdpriceList = {}, productNameList = {}, productInfoList = {};
	public static String threeRdProductId, threeRdprice, productName, productInfo, gameName, sdkNotifyUrl;
	public static String[] threeRdCpId = {""}, threeRdGameId = {""};
	public static String threeRdOrderCode, threeRdReturnOrderCode, threeRdReturnPayResult, threeRdReturnPayInfo;
	// Logo图片及其显示秒数
	public static String[] pngs;
	public static float[] logoTime;
	// 广告
	public static boolean hasGuanggao;
	public static volatile Image imgGuanggao;
	public static volatile boolean getGuanggaoImgLose;

	static final long HEART_BEAT_TIME = 60000;
	String appKey;
	String serverUrl;

	/**
	 * The config must hold pngs and logoTime, with at least as many comma-separated times as
	 * names, or parsing throws.
	 */
	public NetHander(String key) {
		appKey = key;
		rms = new Rms(activity);
		Properties config = Utils.getNetConfigProperties(activity);
		serverUrl = config.getProperty("serverUrl");
		pngs = config.getProperty("pngs").split(",");
		String[] times = config.getProperty("logoTime").split(",");
		logoTime = new float[pngs.length];
		for (int i = 0; i < pngs.length; i++) {
			logoTime[i] = Float.parseFloat(times[i]);
		}
	}

	// 在子线程中请求服务器并等待结果（主线程不能联网）；未应答或被拒绝时返回null
	JSONObject request(final String action, String... params) {
		// Params alternate name and value: ("a","x","b",null) gives the body a=x&b=&sign= followed
		// by md5s of "x" plus appKey. Values are URL-encoded in the body but signed raw, and names
		// are not signed.
		StringBuffer data = new StringBuffer();
		StringBuffer sign = new StringBuffer();
		for (int i = 0; i < params.length; i += 2) {
			String value = params[i + 1] == null ? "" : params[i + 1];
			data.append(params[i]).append('=').append(Uri.encode(value)).append('&');
			sign.append(value);
		}
		final String rawData = data.append("sign=").append(md5s(sign + appKey)).toString();
		// A one-slot array lets the anonymous thread hand back its result, and join makes that
		// write visible here.
		final JSONObject[] reply = new JSONObject[1];
		Thread thread = new Thread() {
			@Override
			public void run() {
				reply[0] = NetUtil.getJsonFromUrl(serverUrl + action, rawData);
			}
		};
		thread.start();
		try {
			// If the wait is interrupted, the reply may not be in yet, and the call then counts as
			// failed.
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// A missing code counts as -1, so only an explicit code 0 is accepted.
		if (reply[0] == null || reply[0].optInt("code", -1) != 0) {
			return null;
		}
		return reply[0];
	}

	public void getUserIdFromServer() {
		JSONObject reply = request("getUserId", "sdkUserId", sdkUserId, "cpId", cpId, "gameId", gameId);
		if (reply != null) {
			sdkUserId = reply.optString("userId", sdkUserId);
		}
	}

	public void login() {
		request("login", "userId", sdkUserId, "cpId", cpId, "gameId", gameId, "gameVersion", gameVersion,
				"deviceId", deviceId, "bossId", bossId, "payWay", payWay);
	}

	public void get3rdConfig() {
		JSONObject reply = request("get3rdConfig", "cpId", cpId, "gameId", gameId, "bossId", bossId);
		if (reply == null) {
			return;
		}
		threeRdCpId = new String[] { reply.optString("threeRdCpId") };
		threeRdGameId = new String[] { reply.optString("threeRdGameId") };
		gameName = reply.optString("gameName");
		sdkNotifyUrl = reply.optString("notifyUrl");
		// Each list takes one field from every product row, so the five arrays share indices; a
		// row without that field gives an empty string.
		JSONArray products = reply.optJSONArray("products");
		productIdList = column(products, "productId");
		threeRdProductIdList = column(products, "threeRdProductId");
		threeRdpriceList = column(products, "price");
		productNameList = column(products, "productName");
		productInfoList = column(products, "productInfo");
		// 有广告时另起线程加载图片
		final String adUrl = reply.optString("guanggao");
		hasGuanggao = adUrl.length() > 0;
		// These are reset first, so readers see neither an image nor a failure until this load
		// ends.
		imgGuanggao = null;
		getGuanggaoImgLose = false;
		if (hasGuanggao) {
			new Thread() {
				@Override
				public void run() {
					try {
						// A download that fails or doesn't decode sets getGuanggaoImgLose, which
						// lets the logo screens stop waiting for the ad.
						imgGuanggao = Image.createImage(new URL(adUrl).openStream());
					} catch (IOException e) {
						e.printStackTrace();
						getGuanggaoImgLose = true;
					}
				}
			}.start();
		}
	}

	private static String[] column(JSONArray rows, String name) {
		String[] list = new String[rows.length()];
		for (int i = 0; i < list.length; i++) {
			list[i] = rows.optJSONObject(i).optString(name);
		}
		return list;
	}

	public boolean toupOrder() {
		JSONObject reply = request("toupOrder", "orderCode", orderCode, "productId", productId, "userId", userId,
				"threeRdProductId", threeRdProductId, "threeRdprice", threeRdprice, "notifyUrl", notifyUrl,
				"gameExtend", gameExtend);
		if (reply == null) {
			return false;
		}
		// The server's order code is kept for topupResult and for later status checks.
		threeRdOrderCode = reply.optString("threeRdOrderCode");
		return true;
	}

	public boolean topupResult() {
		// Reports the third-party payment outcome for the order from toupOrder; the result is true
		// only if the server accepts it.
		return request("topupResult", "threeRdOrderCode", threeRdOrderCode, "payResult", threeRdReturnPayResult,
				"payInfo", threeRdReturnPayInfo) != null;
	}

	// 查询订单状态，返回服务器给出的各订单状态（JSON数组）
	public String getOrderStatus(String orders) {
		JSONObject reply = request("getOrderStatus", "orders", orders);
		// Gives an empty string on failure, not null.
		return reply == null ? "" : reply.optString("orders");
	}

	public void logOut() {
		request("logOut", "userId", sdkUserId);
	}

	// 心跳：定时告诉服务器用户在线
	public static void startHeartBeat() {
		// Sends a request each minute whatever the reply; netHander must be set before the first
		// one. As a daemon, the thread doesn't keep the process alive.
		Thread thread = new Thread() {
			@Override
			public void run() {
				while (true) {
					netHander.request("heartBeat", "userId", sdkUserId);
					NetHander.sleep(HEART_BEAT_TIME);
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	// 启动Logo页面，等待其显示结束
	public static void showLogo() {
		// Cleared first, because the view's loop stops at once if the flag is still true from an
		// earlier show; intent must already be set.
		TVSDKView.isExit = false;
		activity.startActivity(intent);
		while (!TVSDKView.isExit) {
			sleep(100);
		}
	}

	public static String getVersionName() {
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Runs busybox ifconfig and takes the text after the first HWaddr, trimmed; it gives an empty
	 * string if the command fails or no line has one.
	 */
	public static String getLocalMacAddressFromBusybox() {
		String mac = "";
		try {
			Process process = Runtime.getRuntime().exec("busybox ifconfig");
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				int index = line.indexOf("HWaddr");
				if (index >= 0) {
					mac = line.substring(index + 6).trim();
					break;
				}
			}
			reader.close();
		} catch (IOException e) {
			System.out.println("busybox ifconfig: " + e);
		}
		return mac;
	}

	public static String md5s(String plainText) {
		StringBuffer buf = new StringBuffer();
		try {
			byte[] b = MessageDigest.getInstance("MD5").digest(plainText.getBytes("UTF-8"));
			for (int i = 0; i < b.length; i++) {
				// ORing 0x100 keeps two digits per byte: 0x0A becomes 10a, then 0a once the first
				// character is cut, so the result is 32 lowercase hex characters.
				buf.append(Integer.toHexString((b[i] & 0xFF) | 0x100).substring(1));
			}
		} catch (Exception e) {
			// Every exception here comes before any digit is appended, so the method then returns
			// an empty string.
			e.printStackTrace();
		}
		return buf.toString();
	}

	public static void sleep(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
