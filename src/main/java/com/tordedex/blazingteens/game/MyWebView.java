/*
 * WebView that hosts the game page and exposes a JavaScript bridge named jsApk for video, payment,
 * exit, back and sound calls. Bridge methods that touch views or the music player post to the
 * activity's handler, while the sound-effect methods use the SoundPool directly. Back and menu
 * keys call the page's doBack or doMenu; other keys are remapped through
 * Common.convertKeyCode4Web, and after a load error any key exits. The page client keeps
 * navigation inside this view, unblocks images when a page finishes, and on errors shows a toast
 * and an error page.
 */
package com.tordedex.blazingteens.game;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.Gravity;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.HashMap;

public class MyWebView extends WebView {
	private MainActivity mainActivity;
	/**
	 * Background music player: null until playMusicBg runs, and replaced whenever the requested
	 * name changes.
	 */
	MediaPlayer mediaPlayer = null;
	SoundPool soundPool;
	/**
	 * Name of the track now in mediaPlayer, compared against by playMusicBg.
	 */
	String curMusicUrl = "";
	/**
	 * Maps an effect key to its SoundPool sample ID, and starts with one raw resource under
	 * blazingteens1.
	 */
	HashMap<String, Integer> soundPoolMap = new HashMap<String, Integer>();

	@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
	public MyWebView(MainActivity context) {
		super(context);
		mainActivity = context;
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		setBackgroundColor(Color.BLACK);
		setWebViewClient(new MyWebViewClient());
		// Page scripts reach MyJsInterface as window.jsApk.
		addJavascriptInterface(new MyJsInterface(), "jsApk");
		requestFocus();

		// Up to 10 effects can play at once, on the music stream.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);

		soundPoolMap.put("blazingteens1", soundPool.load(getContext(), R.raw.sfx_switch, 1));
	}
	
	// 登录游戏
	public void loginGame() {
		// Builds the login URL from the values onCreate stored in Globe. Its sign is Common.md5
		// over those same values plus a fixed suffix.
		String md5str=Common.md5(Globe.account + Globe.gameID + Globe.platform + "SIGN_SALT_PLACEHOLDER");
		String webUrl =Globe.initUrl+ "home/login?Account=" + Globe.account + "&GameID=" + Globe.gameID + "&platform=" + Globe.platform + "&sign="+md5str;
		System.out.println(webUrl);
		loadUrl(webUrl);
	}

	// ------------------- 处理按键事件 --------------------
	public boolean onKeyDown(int keyCode, KeyEvent event) {
      if(BuildConfig.DEBUG) {
			System.out.println("webview keyDown"+keyCode);
		}

	    // After onReceivedError sets isExit, any key ends the app.
	    if(Globe.mainActivity.isExit) {
	    	Globe.mainActivity.exit();
	    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes to the page's own doBack when one is defined, otherwise to the bridge's
			// doBack.
			MyWebView.this.loadUrl("javascript:if (window.doBack) {window.doBack(); } else {window.jsApk.doBack(); }");
			return true;
		} else if(keyCode==KeyEvent.KEYCODE_MENU) {
			// Menu is consumed even when the page has no doMenu.
			MyWebView.this.loadUrl("javascript:if (window.doMenu) {window.doMenu(); }");
		} else {
			// Other keys are remapped by Common.convertKeyCode4Web before WebView handles them.
			return super.onKeyDown(Common.convertKeyCode4Web(keyCode), event);
		}
		return true;
	}

	// -----------------------事件处理结束-----------------------

	// -------------------------Js桥接------------------------
	private class MyJsInterface {
		
		/**
		 * Bridge calls arrive on a thread other than the UI thread, which is why view work is
		 * posted.
		 */
		@JavascriptInterface
		public void playVideo(final String videoUrl) {
			// 只能在主线程中执行
			Globe.mainActivity.mHandler.post(new Runnable() {
				@Override
				public void run() {
					mainActivity.playVideo(videoUrl);
				}
			});
		}

		@JavascriptInterface
		public void preloadWebOK() {
			if(BuildConfig.DEBUG) {
				System.out.println("preloadWebOK");
			}
		}

		@JavascriptInterface
		public void loginGame() {
		}

		@JavascriptInterface
		public void logoutGame() {
			// 退出游戏
			mainActivity.exit();
		}

		@JavascriptInterface
		public void exitAPK() {
			// 退出游戏
			mainActivity.exit();
		}

		@JavascriptInterface
		public void doBack() {
	        if(BuildConfig.DEBUG) {
				System.out.println("doBack");
			}
			// 只能在主线程中执行
			Globe.mainActivity.mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Walks back through page history; with none left, the activity finishes.
					if (mainActivity.webView.canGoBack()) {
						mainActivity.webView.goBack();
					} else {
						mainActivity.finish();
					}
				}
			});
		}

		@JavascriptInterface
		public void pay(final String orderID, final String productID, final String callFunc) {
			// 只能在主线程中执行
			Globe.mainActivity.mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Focus moves to the overlay before the SDK payment starts, so the page stops
					// receiving keys until payEnd calls switchWeb.
					mainActivity.switchSurface();
					mainActivity.surfaceView.askPay(orderID, productID, callFunc);
				}
			});
		}

		@JavascriptInterface
		public void playMusicBg(final String musicUrl) {  // 播放背景音乐
			// 只能在主线程中执行
			Globe.mainActivity.mHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						// Only a new name restarts music, and the old player is released first.
						// "bgm_1" selects bgm_1 and any other name selects bgm_2; the track loops.
						if (!musicUrl.equals(curMusicUrl)) { // 不一样时播放
							curMusicUrl = musicUrl;
							if (mediaPlayer != null) {
								mediaPlayer.release();
								mediaPlayer = null;
							}
							if (curMusicUrl.equals("bgm_1")) {
								mediaPlayer = MediaPlayer.create(getContext(), R.raw.bgm_1);
							} else {
								mediaPlayer = MediaPlayer.create(getContext(), R.raw.bgm_2);
							}
							mediaPlayer.setLooping(true);
							mediaPlayer.start();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
	        // Logged on the bridge thread, possibly before the posted Runnable runs.
	        if(BuildConfig.DEBUG) {
				System.out.println("js-playMusicBg:" + musicUrl);
			}
		}

		@JavascriptInterface
		public void playMusicEft(String musicUrl){  // 播放音效
			// A known key plays once at full volume. An unknown one is only loaded from that path,
			// so it first plays on a later call, after loading.
			if (soundPoolMap.containsKey(musicUrl)) {
				int loadID = soundPoolMap.get(musicUrl);
				soundPool.play(loadID, 1, 1, 0, 0, 1);
			} else {
				if(BuildConfig.DEBUG) {
					System.out.println("musicUrl:"+musicUrl);
				}
				soundPoolMap.put(musicUrl, soundPool.load(musicUrl, 1));
			}
		}

		@JavascriptInterface
		public void preloadMusicEft(String musicUrlArr){  // 预加载音效
			// Replaces every sample, including the initial raw one, with the '#'-separated list.
			// For example, "a.ogg#b.ogg#a.ogg" loads two samples.
			for (Integer loadID : soundPoolMap.values()) {
				soundPool.unload(loadID);
			}
			soundPoolMap.clear();
			String arr[] = musicUrlArr.split("#");

			for (int i = 0; i < arr.length; i++) {
				String musicUrl = arr[i];
				if (!soundPoolMap.containsKey(musicUrl)) {
					soundPoolMap.put(musicUrl, soundPool.load(musicUrl, 1));
				}
			}

	        if(BuildConfig.DEBUG) {
				System.out.println("js-preloadMusicEft" + musicUrlArr);
			}
		}		
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links are followed inside this view only while it is focusable, so during video or
			// payment they are dropped. Returning true keeps every URL from being handed
			// elsewhere.
			if(view.isFocusable()) {
			    if(BuildConfig.DEBUG) {
					System.out.println("loadUrl--"+url);
				}

				view.loadUrl(url);
			}

			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Images blocked in initGame load once the page has finished.
			view.getSettings().setBlockNetworkImage(false);
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if(BuildConfig.DEBUG) {
				System.out.println("ERR" + errorCode + "#" + description + "#" + failingUrl);
			}

			Toast toast;
			// ERROR_CONNECT gets a short network message; other codes show the code, description
			// and URL.
			if(errorCode==ERROR_CONNECT) {
				// 无法连接服务器
				toast = Toast.makeText(getContext(), "网络异常！", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				toast = Toast.makeText(getContext(), "抱歉！出错了"+errorCode+"#"+description+"#"+failingUrl, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

			// Sets the exit flag, then shows an error page whose link calls the bridge's exitAPK.
			Globe.mainActivity.isExit=true;
			String errorHtml = "<html><body><h1 style='color:White;'><a href='javascript:window.jsApk.exitAPK();'>Error!</a></h1></body></html>";
			view.getSettings().setDefaultTextEncodingName("utf-8");
			view.loadData(errorHtml, "text/html", "utf-8");
		}
	}
}
