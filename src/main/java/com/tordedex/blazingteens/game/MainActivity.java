/*
 * Fullscreen activity that starts the TV SDK, lays out a scaled WebView with a transparent
 * SurfaceView over it, and drives start-up. onCreate stores bossId and userId from the SDK's init
 * JSON in Globe, and initGame builds the views and has the surface view run the SDK login. The
 * surface view then posts loginGame, which plays an intro video, and the first closeVideo loads
 * the web login page. Lifecycle callbacks pause, resume or close music and video, and
 * switchSurface and switchWeb hand key focus between the two views during payment. Other classes
 * reach this instance and its mHandler mostly through Globe.mainActivity.
 */
package com.tordedex.blazingteens.game;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.widget.FrameLayout;

import com.tordedex.tv.sdk.TVSDKClient;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	public static TVSDKClient tvsdk;
	MyWebView webView;
	MySurfaceView surfaceView;
	MyVideoView videoView;
	/**
	 * Main-thread handler; the surface thread and the JavaScript bridge post their UI work through
	 * it.
	 */
	public Handler mHandler=new Handler();
	/**
	 * Set by the web client after a load error; MyWebView.onKeyDown then exits on any key.
	 */
	public boolean isExit = false;
	/**
	 * Screen size, divided by density when density exceeds 1: 1920x1080 at density 2 becomes
	 * 960x540. All three views and the surface message are placed with these values.
	 */
	public int gWidth;
	public int gheight;
	public float gDensity;
	/**
	 * Guards closeVideo so the web login page is loaded only once.
	 */
	boolean isLogged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    if(BuildConfig.DEBUG) {
			System.out.println("onCreate");
		}
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON ,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Set before any view is built, because MyWebView and MySurfaceView reach this activity
        // through Globe.mainActivity.
        Globe.mainActivity = this;

        //------初始化SDK------
        tvsdk = new TVSDKClient();
        HashMap<String, String> gameInfo = new HashMap<String, String>();
        gameInfo.put("key", Globe.gameKey);// 鉴权的key值由游戏方提供
        gameInfo.put("cpId", Globe.cpID);
        gameInfo.put("gameId", Globe.gameID);// 游戏ID由计费侧设定

        gameInfo.put("isNetGame", "true");

        gameInfo.put("deviceId", "");
        gameInfo.put("userId", "");

        String userInfo = tvsdk.init(gameInfo,this);//this必须为activity或者application的context
        System.out.println("userInfo:"+userInfo);
   		// If parsing fails, platform and account keep their empty defaults, and the login URL and
   		// pay request are later built with them.
   		try {
			JSONObject jo=new JSONObject(userInfo);
			Globe.platform = jo.getString("bossId");
			Globe.account = jo.getString("userId");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}


		//------获取设备分辨率------
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		gWidth = dm.widthPixels;
		gheight = dm.heightPixels;
		gDensity=dm.density;

		// At density 1 or below, the raw pixel sizes are kept.
		if(gDensity>1)	{
			gWidth=(int) (gWidth/gDensity);
			gheight=(int) (gheight/gDensity);
		}

		if(BuildConfig.DEBUG) {
			System.out.println("设备尺寸gWidth=" + gWidth + ";gheight" + "=" + gheight + ";gDensity="+dm.density);
			Common.printDeviceInf();
		}
		initGame();
	}

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if(BuildConfig.DEBUG) {
			System.out.println("main onKeyDown="+keyCode);
		}
		// These three keys are always consumed, even when there is no video. Once the video view
		// exists they close it, and the first close also starts the web login.
		if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER))  {
	    	if(videoView!=null) closeVideo();
	    	return true;
	    }
	    return super.onKeyDown(keyCode, event);
  }

	/**
	 * Must run after gWidth, gheight and gDensity are set. It builds the scaled WebView as content
	 * and the overlay on top, then starts the SDK login on the surface thread.
	 */
	public void initGame() {
		webView = new MyWebView(this);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		WebSettings set = webView.getSettings();
		set.setJavaScriptEnabled(true);
		set.setSupportZoom(true);
		set.setRenderPriority(RenderPriority.HIGH);
		// Network images stay blocked until MyWebViewClient.onPageFinished turns them back on.
		set.setBlockNetworkImage(true);
		set.setUseWideViewPort(false); // 这个很关键
		set.setLoadWithOverviewMode(true); // 这个很关键

		// Ratios of screen size to 640 and 530. For example, gWidth 960 gives timesX 1.5, and
		// gheight 540 gives timesY about 1.02.
		float timesX=gWidth/640f;
		float timesY=gheight/530f;

		// ----计算WebView的实际宽高----
		int webW = gWidth;
		int webH = gheight;

		// At density above 1 the height gains 80, so 540 becomes 620.
		if(gDensity>1) {
				webH+=80;
		}
		// 小米
		if (gDensity>1 && Common.isXiaoMi()) {
			// When Common.isXiaoMi() holds, both sizes are scaled back up by density and 80 is
			// added a second time. At density 2 and 960x540: webH is 540+80+80=700, then 1400, and
			// webW is 1920.
			webW*=gDensity;
			if (Common.isXiaoMi()) webH+=80;
			webH*=gDensity;
		}

		FrameLayout.LayoutParams lpws = new FrameLayout.LayoutParams(webW,webH);

		// Margins come from the unscaled size and the scale factor. With webW 960 and timesX 1.5,
		// leftMargin is 960*0.5/2 = 240.
		lpws.leftMargin=(int) (webW*(timesX-1)/2);
		lpws.topMargin=(int) (webH*(timesY-1)/2);

		// Scale is applied after layout, so the layout size stays webW by webH.
		webView.setScaleX(timesX);
		webView.setScaleY(timesY);

		setContentView(webView, lpws);

		// The overlay covers gWidth by gheight, centred, and is added after the web view so it
		// sits above it.
		surfaceView = new MySurfaceView(this);
		FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(gWidth, gheight);
		lps.gravity = Gravity.CENTER;
		addContentView(surfaceView, lps);
		// Starts the surface thread. That thread calls the SDK login and then posts loginGame back
		// here.
		surfaceView.TVSDKLogin();
	}

	/**
	 * Reached once, through the surface thread's post after SDK login. Creates the video view over
	 * the others and plays the intro, and its listeners close the loading message or the video.
	 */
	public void loginGame() {
		videoView = new MyVideoView(this);
		videoView.setVisibility(View.INVISIBLE);
		FrameLayout.LayoutParams lpsVideo = new FrameLayout.LayoutParams(gWidth, gheight);
		addContentView(videoView, lpsVideo);

		videoView.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
		        if(BuildConfig.DEBUG) {
					System.out.println("video onCompletion");
				}

				Globe.mainActivity.closeVideo();
			}
		});

		videoView.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
		        if(BuildConfig.DEBUG) {
					System.out.println("video onPrepared");
				}
				// Clears the download message shown by playVideo once playback can start.
				surfaceView.msgClose();
			}
		});

		videoView.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
		        if(BuildConfig.DEBUG) {
					System.out.println("video onError:what="+what+"; extra="+extra);
				}
				Globe.mainActivity.closeVideo();
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});

		webView.setFocusable(true);
		webView.requestFocus();
		// playVideo moves focus on to the video view right after this.
		playVideo("http://games.example/ott17new/Resource/Video/Common/cg.mp4");
	}

	@Override
	protected void onDestroy() {
	    if(BuildConfig.DEBUG) {
			System.out.println("main onDestroy");
		}
	    // Players are released before webView.destroy(). soundPool is created in the MyWebView
	    // constructor, so it exists whenever webView does.
	    if(webView!=null && webView.mediaPlayer!=null) webView.mediaPlayer.release();
	    if(webView!=null) webView.soundPool.release();
	    if(webView!=null) webView.destroy();
		super.onDestroy();
	}


	@Override
	protected void onResume() {
		// Resumes background music if a player exists and is not already playing.
		if(webView!=null && webView.mediaPlayer!=null && !webView.mediaPlayer.isPlaying()) {
			webView.mediaPlayer.start();
		}

		super.onResume();
		if(BuildConfig.DEBUG) {
			System.out.println("onResume");
		}
		TVSDKClient.onResume(this);
	}

	@Override
	protected void onPause() {
	    // Leaving the activity ends any video. Because closeVideo also starts the first web login,
	    // pausing during the intro moves straight on to the login page.
	    if(videoView!=null) closeVideo();

		super.onPause();
	}

	@Override
	protected void onStop() {
		// Pauses background music on stop, and the SDK is told after super.onStop().
		if(webView!=null && webView.mediaPlayer!=null && webView.mediaPlayer.isPlaying()) {
			webView.mediaPlayer.pause();
		}

		super.onStop();
		TVSDKClient.onPause(this);
	}

	/**
	 * Used while a payment runs: the web view stops taking focus so keys go to the overlay.
	 */
	public void switchSurface() {
		webView.setFocusable(false);
		surfaceView.setFocusable(true);

		surfaceView.requestFocus();
		surfaceView.setVisibility(View.VISIBLE);
	}

	/**
	 * Reverse of switchSurface, called from payEnd on the main thread.
	 */
	public void switchWeb() {
		if(BuildConfig.DEBUG) {
			System.out.println("switchWeb");
		}

		surfaceView.setFocusable(false);
		surfaceView.setVisibility(View.INVISIBLE);

		webView.setFocusable(true);
		webView.requestFocus();
	}

	/**
	 * Needs videoView from loginGame. Background music is paused and the web view hidden until
	 * closeVideo restores them.
	 */
	public void playVideo(String path) {
		if(webView.mediaPlayer!=null) {
			webView.mediaPlayer.pause();
		}

		webView.setFocusable(false);
		webView.setVisibility(View.INVISIBLE);
		surfaceView.msgShow("视频下载中... ...");

		videoView.setVisibility(View.VISIBLE);
		if(path.length()==0) path="http://192.168.1.18:8080/videotest/1.mp4";
		Uri uri = Uri.parse(path);
		if(BuildConfig.DEBUG) {
			System.out.println("playVideo uri===>"+uri);
		}
		videoView.setVideoURI(uri);
		videoView.start();
		videoView.requestFocus();
	}

	/**
	 * Restores the web view, its focus and the background music. The first call, whether from
	 * video end, error, key or pause, also loads the login page.
	 */
	public void closeVideo() {
		surfaceView.msgClose();
		videoView.stopPlayback();
		videoView.setVisibility(View.GONE);
		if(BuildConfig.DEBUG) {
			System.out.println("closeVideo");
		}
		webView.setVisibility(View.VISIBLE);
		webView.setFocusable(true);
		webView.requestFocus();

		if(webView.mediaPlayer!=null) {
			webView.mediaPlayer.start();
		}

		// 作为网页加载完成标志
		if(!isLogged) {
			isLogged=true;
			webView.loginGame();
		}
	}

	/**
	 * Closes the SDK first, then finishes the activity and ends the whole process.
	 */
	public void exit() {
		tvsdk.close();
	    finish();
	    System.exit(0);
	}
}
