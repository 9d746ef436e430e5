/*
 * Exposes the calls a game makes into the TV payment SDK, and every method reads and writes static
 * fields on NetHander. Because of that, init must run first: it sets the activity, the ids and the
 * NetHander.netHander instance that the other methods dereference. pay copies the request into
 * those fields, looks up the matching third-party product, places an order through netHander, runs
 * the TordedexSDKClient payment and reports the outcome as a JSON string.
 */
package com.tordedex.tv.sdk;

import android.app.Activity;
import android.content.Intent;

import com.tordedex.tv.sdk.utils.NetHander;
import com.tordedex.tv.sdk.utils.TVSDKShowActivity;
import com.tordedex.tv.sdk.utils.Utils;
import com.holybladesdk.sdk.TordedexSDKClient;
import com.holybladesdk.sdk.PayActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVSDKClient {
	/**
	 * Blocks the calling thread. After the login and config requests it may start PayActivity,
	 * clearing both of its flags first so the wait is for this launch. It then polls every 100 ms
	 * until that activity sets isShowPayLogoEnd.
	 */
	public void login() {
		NetHander.netHander.login();
		NetHander.netHander.get3rdConfig();
		// payList首位为1时跳转计费页面
		String list = TordedexSDKClient.getConfigs("payList",NetHander.activity);
		char[] result = list.toCharArray();
		System.out.println("list[0]"+result[0]);
		if (result[0]=='1') {
			PayActivity.isShowPayLogoEnd = false;
			PayActivity.isPay = false;
			Intent intent = new Intent(NetHander.activity, PayActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			NetHander.activity.startActivity(intent);
			// 等待计费页面Logo显示结束
			while (!PayActivity.isShowPayLogoEnd) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		NetHander.intent = new Intent(NetHander.activity, TVSDKShowActivity.class);
		NetHander.showLogo();
		NetHander.startHeartBeat();
		NetHander.sleep(100);
	}

	// 获得未完成订单
	public String getUnfinshOrders() {
		// Returns an empty string when the SDK reports nothing, when its reply is an empty JSON
		// array or when the reply does not parse. Only a non-empty array is passed on, as the raw
		// string, to getOrderStatus.
		String result = "";
		String ret = TordedexSDKClient.getUnfinshOrders(NetHander.activity,NetHander.threeRdCpId[0], NetHander.threeRdGameId[0]);
		System.out.println("getUnfinshOrders:"+ret);
		if (ret==null||ret.equals("")) {
			return result;
		}
		JSONArray ja;
		try {
			ja = new JSONArray(ret);
			int length = ja.length();
			if (length>0) {
				result = NetHander.netHander.getOrderStatus(ret);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public String pay(HashMap<String, String> payInfo) {
		NetHander.productId = payInfo.get("productId");
		NetHander.notifyUrl = payInfo.get("notifyUrl");
		NetHander.gameExtend = payInfo.get("gameExtend");
		NetHander.orderCode = payInfo.get("orderCode");
		NetHander.userId = payInfo.get("userId");
		String result = "";
		System.out.println("productId:"+NetHander.productId);
		int index = -1;
		// The matched index selects entries from the parallel third-party id, price, name and info
		// arrays, so those arrays must line up index for index with productIdList.
		for (int i = 0; i < NetHander.productIdList.length; i++) {
			if (NetHander.productId.equals(NetHander.productIdList[i])) {
				index = i;
				break;
			}
		}
		if (index >= 0) {
			NetHander.threeRdProductId = NetHander.threeRdProductIdList[index];
			NetHander.threeRdprice = NetHander.threeRdpriceList[index];
			NetHander.productName = NetHander.productNameList[index];
			NetHander.productInfo = NetHander.productInfoList[index];
		}else {
			System.out.println("get product index is null");
		}
		// 调用SDK计费,开始
		HashMap<String, String> heyouxiUse = new HashMap<String, String>();
		heyouxiUse.put("gameName", NetHander.gameName);
		heyouxiUse.put("productName", NetHander.productName);
		heyouxiUse.put("threeRdProductId", NetHander.threeRdProductId);
		heyouxiUse.put("threeRdOrderCode", NetHander.threeRdOrderCode);
		heyouxiUse.put("productIndex", ""+index);//productIndex in heyouxiUse
		
		// toupOrder must succeed before startPay is called; otherwise the result is
		// {"payResult":"false","payResultInfo":"toupOrder false"}.
		if (NetHander.netHander.toupOrder()) {
			String payresult = TordedexSDKClient.startPay(NetHander.activity,
					NetHander.threeRdOrderCode, NetHander.threeRdprice, NetHander.bossId,
					NetHander.sdkNotifyUrl, NetHander.productInfo, NetHander.threeRdCpId[0],
					NetHander.threeRdGameId[0], NetHander.userId, heyouxiUse,NetHander.gameExtend);
			result = payresult;
			NetHander.threeRdReturnOrderCode = "";
			try {
				JSONObject jo = new JSONObject(payresult);
				NetHander.threeRdReturnPayResult = jo.getString("payResult");
				// Only the string "true" counts as paid, and topupResult must then also succeed,
				// or the SDK reply is replaced by a failure JSON with payResultInfo "topupResult
				// false". A fully successful pay returns the SDK reply unchanged.
				if (NetHander.threeRdReturnPayResult.equals("true")) {
					String tempCode = jo.getString("payResultInfo");
					// An empty payResultInfo is stored as "return null".
					if (null == tempCode || tempCode.equals("")) {
						tempCode = "return null";
					}
					NetHander.threeRdReturnPayInfo = tempCode;
					if (!NetHander.netHander.topupResult()) {
						tempCode = "topupResult false";
						jo = new JSONObject();
						jo.put("payResult", "false");
						jo.put("payResultInfo", tempCode);
						result = jo.toString();
					}
				} else {
					String tempCode = "startPay:"+NetHander.threeRdReturnPayResult;
					jo = new JSONObject();
					jo.put("payResult", "false");
					jo.put("payResultInfo", tempCode);
					result = jo.toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Unlike the other paths, this result is plain text rather than JSON, for example
				// when the SDK reply has no payResult key.
				result = "pay Exception"+e.toString();
			}
		} else {
			String tempCode = "toupOrder false";
			JSONObject jo = new JSONObject();
			try {
				jo.put("payResult", "false");
				jo.put("payResultInfo", tempCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			result = jo.toString();
		}
		return result;
	}

	public void close() {
		if (PayActivity.activity != null) {
			PayActivity.activity.finish();
		}
		NetHander.netHander.logOut();
	}

	// 此方法请不要修改
	public static void onResume(Activity nowActivity) {
	}

	// 此方法请不要修改
	public static void onPause(Activity nowActivity) {
	}

	// 自定义按键表，不需要的项目改成-1
	public static int[] getKeyCodes() {
		return new int[] {96,96,
				96,96,
				96,96,
				96 };
	}

	/**
	 * Returns JSON such as {"userId":...,"bossId":...}. bossId and payWay come from the network
	 * config properties read through Utils.
	 */
	public String init(HashMap<String, String> gameInfo, Activity activity) {
		NetHander.activity = activity;
		NetHander.key = gameInfo.get("key");
		NetHander.cpId = gameInfo.get("cpId");
		NetHander.gameId = gameInfo.get("gameId");
		NetHander.gameVersion = NetHander.getVersionName();
		NetHander.deviceId = gameInfo.get("deviceId");
		NetHander.userId = gameInfo.get("userId");
		NetHander.bossId = Utils.getNetConfigProperties(NetHander.activity).getProperty(
				"platformId");
		NetHander.payWay = Utils.getNetConfigProperties(NetHander.activity).getProperty(
				"paywayId");
		NetHander.threeRdUserId = "";
		NetHander.netHander = new NetHander(NetHander.key);
		// The user id is cached in rms under "tvsdk"+cpId+gameId, so each cpId and gameId pair
		// keeps its own id across runs.
		NetHander.sdkUserId = NetHander.rms.getString("tvsdk" + NetHander.cpId + NetHander.gameId, 0);
		System.out.println("sdkUserId:" + NetHander.sdkUserId);
		if (NetHander.sdkUserId == null || NetHander.sdkUserId.equals("")) {
			NetHander.sdkUserId = "";
			// With no cached id, the id becomes the md5 of the MAC address and getUserIdFromServer
			// runs. A non-empty id afterwards is cached and also replaces userId; a cached id
			// leaves the userId from gameInfo in place.
			String macAddress = NetHander.getLocalMacAddressFromBusybox();
			NetHander.sdkUserId = NetHander.md5s(macAddress);
			NetHander.netHander.getUserIdFromServer();
			if (NetHander.sdkUserId != null && !NetHander.sdkUserId.equals("")) {
				NetHander.rms.put("tvsdk" + NetHander.cpId + NetHander.gameId, NetHander.sdkUserId, 0);
				NetHander.userId = NetHander.sdkUserId;
			}
		}
		JSONObject jo = new JSONObject();
		try {
			jo.put("userId", NetHander.sdkUserId);
			jo.put("bossId", NetHander.bossId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 初始化计费SDK
		TordedexSDKClient.init(activity);
		return jo.toString();
	}
}
