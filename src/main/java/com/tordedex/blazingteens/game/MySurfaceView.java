/*
 * Transparent overlay whose drawing thread runs only while the status is not closed. Each loop
 * step calls update, clears the surface and draws the current message band, taking at least 60 ms
 * per step. In login status the thread calls the SDK login on its second frame, then on the next
 * frame closes itself and posts loginGame to the activity. It also carries payments: askPay stores
 * the order in fields, pay calls the SDK on a new thread, and payEnd returns focus to the web view
 * and calls a named JavaScript function with the result.
 */
package com.tordedex.blazingteens.game;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	SurfaceHolder holder;
	Canvas canvas;
	Paint paint;
	boolean isRun = true;
	/**
	 * Frame counter, reset to 1 by setStatus and advanced at the top of each loop step, so the
	 * first update after a status change sees 2.
	 */
	int frm;
	Thread thread;

	private final int STATUS_CLOSE=0;
	private final int STATUS_MSGSHOW=1;
	private final int STATUS_LOGIN=2;
	private int status=STATUS_CLOSE;
	private String msg="";
	
	// ------------------------
	String callFunc_PayEnd;
	String orderID;
	String productId;
	
    public MySurfaceView(MainActivity mainActivity) {
		super(mainActivity);
		holder = getHolder();
		holder.addCallback(this);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setTextSize(30);
		paint.setColor(Color.WHITE);
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
	}

    
    /**
     * A new thread starts only on a change from closed to a non-closed status; other changes just
     * swap the status the running loop reads. From closed, TVSDKLogin sets frm to 1 and starts a
     * thread. A later close makes the loop stop at its next update.
     */
    private void setStatus(int _status) {
		frm=1;
    	isRun=true;
    	if(status==STATUS_CLOSE && (_status!=STATUS_CLOSE)) {
	        if(BuildConfig.DEBUG) {
				System.out.println("setStatus线程");
			}
    		status=_status;
    		thread = new Thread(this);
    		thread.start();
    	} else {
    		status=_status;
    	}
    }
    
    public void TVSDKLogin() {
    	setStatus(STATUS_LOGIN);
    }
    
    public void msgShow(String msg) {
    	this.msg=msg;
    	setStatus(STATUS_MSGSHOW);
    }
    
    public void msgClose() {
    	msg="";
    	setStatus(STATUS_CLOSE);
    }
    

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Restarts the loop after surfaceDestroyed stopped it, as long as a message or login is
		// still pending.
		if(status!=STATUS_CLOSE && !isRun) {
	        thread = new Thread(this);
	        thread.start();
	        isRun = true;
		}
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Ends the loop at its next check.
		isRun = false;
	}

	public void update() {
		if(status==STATUS_LOGIN) {
			// frm is 2 on the first update after TVSDKLogin, so the SDK login runs once on this
			// thread. The next step, at frm 3, closes the status and hands loginGame to the main
			// thread.
			if(frm==2) {
				MainActivity.tvsdk.login();
			} else if(frm>2) {
				setStatus(STATUS_CLOSE);
				Globe.mainActivity.mHandler.post(new Runnable() {  
		             @Override  
		             public void run() {  
		                Globe.mainActivity.loginGame();
		             }  
		        });  
			}
		} else if(status==STATUS_CLOSE) {
			// Closed status ends the loop once this step's frame is drawn, and that frame clears
			// the surface.
			isRun=false;
		}
    }
	
	public void draw(Canvas canvas) {
		// Draws a black band 100 units tall, centred vertically across gWidth, with the message on
		// the centre line. Nothing is drawn while msg is empty.
		if(msg.length()>0) {
			paint.setTextAlign(Align.CENTER);
			paint.setColor(Color.BLACK);
			canvas.drawRect(0, Globe.mainActivity.gheight/2-50, Globe.mainActivity.gWidth, Globe.mainActivity.gheight/2+50, paint);
			paint.setColor(Color.WHITE);
			canvas.drawText(msg, Globe.mainActivity.gWidth/2, Globe.mainActivity.gheight/2, paint);
		}
	}
	
	public void run() {
        while (isRun) {
            frm++;
            // Wraps the counter above 1000, so 1001 becomes 1.
            if (frm > 1000)
                frm %= 1000;

            long start = System.currentTimeMillis();
            update();
            
            canvas = holder.lockCanvas();
            if (canvas != null) {
                // CLEAR wipes the translucent surface each frame so an old message does not
                // persist; SRC then draws colours as given.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawPaint(paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                draw(canvas);
                holder.unlockCanvasAndPost(canvas);
            }

            long end = System.currentTimeMillis();
            // Sleeps for the rest of a 60 ms step, so 15 ms of work gives a 45 ms sleep.
            if ((end - start) < 60) {
                try {
                    Thread.sleep(60 - (end - start));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

	// 启动线程进行支付，避免阻塞进程
		public void askPay(String orderID,String productId,String callFunc) {
			// Order data is kept in fields because pay and the Runnable posted by payEnd read it
			// later. A new askPay call replaces it.
			this.orderID=orderID;
			this.productId=productId;
			callFunc_PayEnd=callFunc;
			
			new Thread() {
				@Override
				public void run() {
					pay();
				}
			}.start();
		}
	
	    /**
	     * Runs on the payment thread, and tvsdk.pay returns its result as a JSON string. A
	     * payResult of "true" means success, and any other value passes payResultInfo on. A null
	     * result, bad JSON or a missing key all end as failure with an empty message.
	     */
	    private void pay() {
		HashMap<String, String> payInfo = new HashMap<String, String>();
		payInfo.put("productId", productId);
		payInfo.put("notifyUrl", "http://games.example/ott17new//Http/notify");
		payInfo.put("gameExtend", "");
		payInfo.put("orderCode", orderID);
		payInfo.put("userId", Globe.account);
	    if(BuildConfig.DEBUG) {
			System.out.println("tvsdk.pay==>"+productId+"@"+orderID+"@"+Globe.account);
		}
		// 调用SDK的支付方法，并将结果赋值于 result
		String result = MainActivity.tvsdk.pay(payInfo);
		// 对结果进行解析
		if (null != result) {
			JSONObject jObject;
			try {
				jObject = new JSONObject(result);

				if (jObject.getString("payResult").equals("true")) {
					payEnd(true,"");
				} else {
					String desc=jObject.getString("payResultInfo");
					payEnd(false,desc);
				}
			} catch (JSONException e) {
		        if(BuildConfig.DEBUG) {
					System.out.println("payEnd err: "+e);
				}
				payEnd(false,"");
				e.printStackTrace();
			}
		} else {
			payEnd(false,"");
		}
	}

	private void payEnd(Boolean isScuess,String msg) {
        if(BuildConfig.DEBUG) {
			System.out.println("payEnd msg: "+msg);
		}

		// On success, a notice with the order ID is sent through NetUtil.loadUrl. It is signed
		// with Common.md5 over account, order ID and a fixed suffix.
		if(isScuess) {
			String url="http://games.example/ott17new//Http/notifySimple";
			String md5str=Common.md5(Globe.account+orderID+"SIGN_SALT_PLACEHOLDER");
			NetUtil.loadUrl(url, "orderID="+orderID+"&isScuess=true&sign="+md5str);
		}
		
		// The result reaches the page on the main thread: focus returns to the web view and the
		// stored callback name is called, so callFunc "onPay" gives javascript:onPay(true). The
		// msg text is only logged.
		Globe.mainActivity.mHandler.post(new Runnable() {
            @Override
            public void run() {
        		Globe.mainActivity.switchWeb();
        		if(isScuess) {
	        		Globe.mainActivity.webView.loadUrl("javascript:"+callFunc_PayEnd+"(true)");
        		} else {
	        		Globe.mainActivity.webView.loadUrl("javascript:"+callFunc_PayEnd+"(false)");
        		}
            }
         });
	}
}
