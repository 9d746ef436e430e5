/*
 * Tests of TVSDKClient and NetHander against the SDK server. Each instance draws a new cpId from
 * nanoTime, so user ids stored under cpId and game id, and orders from earlier tests, don't carry
 * over. Before each test the client is initialised for the game "game" and the third-party config
 * with its products is loaded.
 */
package com.tordedex.tv.sdk;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.KeyEvent;

import com.holybladesdk.sdk.PayActivity;
import com.holybladesdk.sdk.TordedexSDKClient;
import com.tordedex.blazingteens.game.Common;
import com.tordedex.blazingteens.game.NetUtil;
import com.tordedex.tv.sdk.utils.Host;
import com.tordedex.tv.sdk.utils.NetHander;
import com.tordedex.tv.sdk.utils.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

// The SDK client with the server and billing stand-ins, each test for a game of its own.
@RunWith(RobolectricTestRunner.class)
public class SdkTest {
	SdkServer server;
	Activity activity;
	TVSDKClient tvsdk = new TVSDKClient();
	String cpId = "cp" + System.nanoTime();

	@Before
	public void init() throws Exception {
		server = Host.server();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		init("game");
		NetHander.netHander.get3rdConfig();
	}

	/**
	 * Parses the JSON string that TVSDKClient.init returns.
	 */
	JSONObject init(String gameId) throws Exception {
		HashMap<String, String> gameInfo = new HashMap<String, String>();
		gameInfo.put("key", "YOUR_GAME_KEY");
		gameInfo.put("cpId", cpId);
		gameInfo.put("gameId", gameId);
		gameInfo.put("deviceId", "");
		gameInfo.put("userId", "");
		return new JSONObject(tvsdk.init(gameInfo, activity));
	}

	/**
	 * Pays for a product as the current SDK user and returns the parsed JSON answer of
	 * TVSDKClient.pay.
	 */
	JSONObject pay(String orderCode, String productId) throws Exception {
		HashMap<String, String> payInfo = new HashMap<String, String>();
		payInfo.put("productId", productId);
		payInfo.put("notifyUrl", "http://games.example/notify");
		payInfo.put("gameExtend", "");
		payInfo.put("orderCode", orderCode);
		payInfo.put("userId", NetHander.sdkUserId);
		return new JSONObject(tvsdk.pay(payInfo));
	}

	@Test
	public void userIdIsCachedPerGameElseAskedOfTheServer() throws Exception {
		// init stores the server's user id under tvsdk plus cpId plus game id at index 0. A stored
		// record is returned without asking the server, and a game with none gets the same server
		// id for this device.
		String serverId = server.userIds.get(Host.md5(NetHander.getLocalMacAddressFromBusybox()));
		assertEquals(serverId, NetHander.rms.getString("tvsdk" + cpId + "game", 0));
		NetHander.rms.put("tvsdk" + cpId + "other", "cached", 0);
		assertEquals("cached", init("other").getString("userId"));
		assertEquals(serverId, init("third").getString("userId"));
	}

	@Test
	public void payAnswersUnpaidAndRefusesUnknownProducts() throws Exception {
		// With paid left false, the answer reports startPay:false.
		JSONObject unpaid = pay("G" + System.nanoTime(), "vip30");
		assertEquals("startPay:false", unpaid.getString("payResultInfo"));
		// a product the config lacks goes on with the last product's fields as productIndex -1
		assertEquals("false", pay("G" + System.nanoTime(), "none").getString("payResult"));
		// Entry 1 is that second order, read back from TordedexSDKClient under the hb-prefixed
		// ids.
		JSONArray orders = new JSONArray(TordedexSDKClient.getUnfinshOrders(activity, "hb" + cpId, "hbgame"));
		assertEquals("-1", orders.getJSONObject(1).getString("productIndex"));
		assertEquals("12.00", orders.getJSONObject(1).getString("price"));
		NetHander.threeRdProductId = null; // as on a fresh start
		// Without a third-party product id, the toupOrder request fails.
		assertEquals("toupOrder false", pay("G" + System.nanoTime(), "none").getString("payResultInfo"));
	}

	@Test
	public void paidOrdersAreToppedUpOnce() throws Exception {
		String orderCode = "G" + System.nanoTime();
		// When paid, the server records the payment info that the client returns, and paying again
		// with the same order code is refused at top-up.
		TordedexSDKClient.paid = true;
		try {
			JSONObject paid = pay(orderCode, "gem60");
			assertEquals("true", paid.getString("payResult"));
			assertEquals("paid", server.orders.get(NetHander.threeRdOrderCode).getString("status"));
			assertEquals(paid.getString("payResultInfo"), server.orders.get(NetHander.threeRdOrderCode).getString("payInfo"));
			assertEquals("topupResult false", pay(orderCode, "gem60").getString("payResultInfo"));
		} finally {
			TordedexSDKClient.paid = false;
		}
	}

	@Test
	public void unfinishedOrdersGetTheirServerStatus() throws Exception {
		// Before any order the list is empty; an unpaid order then appears under its server order
		// code with status unpaid.
		assertEquals("", tvsdk.getUnfinshOrders());
		pay("G" + System.nanoTime(), "gem300");
		JSONObject status = new JSONArray(tvsdk.getUnfinshOrders()).getJSONObject(0);
		assertEquals(NetHander.threeRdOrderCode, status.getString("orderCode"));
		assertEquals("unpaid", status.getString("status"));
	}

	@Test
	public void closeEndsThePayPageAndLogsOut() {
		// login alone gives the user an entry in the server's heartbeat map; close finishes an
		// open pay page and logs out, which removes that entry.
		NetHander.netHander.login();
		assertTrue(server.heartBeats.containsKey(NetHander.sdkUserId));
		Activity payPage = Robolectric.buildActivity(PayActivity.class).setup().get();
		tvsdk.close();
		assertTrue(payPage.isFinishing());
		assertFalse(server.heartBeats.containsKey(NetHander.sdkUserId));
	}

	@Test
	public void okKeysReachThePageAsEnter() {
		// OK keys, the centre key or the first code the SDK lists, become Enter; other keys pass
		// through unchanged.
		assertEquals(KeyEvent.KEYCODE_ENTER, Common.convertKeyCode4Web(KeyEvent.KEYCODE_DPAD_CENTER));
		assertEquals(KeyEvent.KEYCODE_ENTER, Common.convertKeyCode4Web(TVSDKClient.getKeyCodes()[0]));
		assertEquals(KeyEvent.KEYCODE_DPAD_UP, Common.convertKeyCode4Web(KeyEvent.KEYCODE_DPAD_UP));
	}

	@Test
	public void netUtilPostsAndGivesNullForNoJson() throws Exception {
		String url = Utils.getNetConfigProperties(activity).getProperty("serverUrl");
		// An unknown action answers code 2. getJsonFromUrl gives null for an unreachable port or a
		// body that isn't JSON, and the array form gives null for an object body.
		assertEquals(new JSONObject().put("code", 2).toString(), NetUtil.loadUrl(url + "nothing", "a=1"));
		assertNotNull(NetUtil.getJsonFromUrl(url + "getUserId", "sdkUserId=x"));
		assertNull(NetUtil.getJsonFromUrl("http://127.0.0.1:1/", ""));
		assertNull(NetUtil.getJsonFromUrl(url + "ad.png", ""));
		assertNull(NetUtil.getJsonArrayFromUrl(url + "getUserId", "sdkUserId=x"));
	}
}
