/*
 * Robolectric tests of LogoScreen drawn on a 200x200 bitmap with native graphics. setUp resets the
 * static state that LogoScreen reads from NetHander and TVSDKView: two asset logos shown for 0.3
 * and 2 seconds, no ad, the first logo and no keys.
 */
package com.tordedex.tv.sdk.utils;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// The logo screens frame by frame, drawn on a bitmap.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogoScreenTest {
	@Before
	public void setUp() {
		NetHander.activity = Robolectric.buildActivity(Activity.class).get();
		NetHander.pngs = new String[] { "logo1.png", "logo2.png" };
		NetHander.logoTime = new float[] { 0.3f, 2 };
		NetHander.hasGuanggao = false;
		NetHander.getGuanggaoImgLose = false;
		LogoScreen.showIndex = 0;
		TVSDKView.isExit = false;
		TVSDKView.keyPressed = 0;
		Screen.SW = 200;
		Screen.SH = 200;
	}

	// a point that a logo centred on the screen covers
	int pixel(LogoScreen screen) {
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		screen.draw(new Graphics(new Canvas(bitmap)));
		return bitmap.getPixel(25, 60);
	}

	LogoScreen start() {
		TVSDKView.switchToScreen(new LogoScreen(1));
		return (LogoScreen) TVSDKView.screen;
	}

	@Test
	public void logoFadesInHoldsFadesOutThenTheNextFollows() {
		LogoScreen screen = start();
		// At 20 frames a second, 0.3 s gives 6 frames and the 2 s logo gives 40. The sample is
		// white at the start, the full logo colour after two updates and part faded after five,
		// and the sixth update moves on to the next logo.
		assertEquals(6, screen.showFrm);
		assertEquals(Color.WHITE, pixel(screen));
		screen.update();
		screen.update();
		assertEquals(Color.rgb(30, 80, 200), pixel(screen));
		for (int i = 0; i < 3; i++) {
			screen.update();
		}
		int fading = pixel(screen);
		assertTrue(Color.red(fading) > 30 && Color.red(fading) < 255);
		screen.update();
		assertEquals(1, LogoScreen.showIndex);
		assertEquals(40, ((LogoScreen) TVSDKView.screen).showFrm);
		assertFalse(TVSDKView.isExit);
	}

	@Test
	public void adEndsAfter2000FramesOrOnOk() throws Exception {
		// With no logos and an ad image, the ad lasts 2000 updates; a fresh ad screen ends on its
		// first update when keyPressed already holds KEY_OK.
		NetHander.pngs = null;
		NetHander.hasGuanggao = true;
		NetHander.imgGuanggao = Image.createImage("/tordedexTvsdk/logo/logo2.png");
		LogoScreen screen = start();
		for (int i = 1; i < 2000; i++) {
			screen.update();
		}
		assertFalse(TVSDKView.isExit);
		screen.update();
		assertTrue(TVSDKView.isExit);
		TVSDKView.isExit = false;
		TVSDKView.keyPressed = TVSDKView.KEY_OK;
		start().update();
		assertTrue(TVSDKView.isExit);
	}

	@Test
	public void screensSkipAMissingLogoAndEndWithNoAdOrALostAdImage() {
		// A logo that fails to load is skipped at init, and an index past the logos with no ad
		// ends at once. With an ad whose image hasn't loaded, the screen waits until the load is
		// flagged lost.
		NetHander.pngs = new String[] { "missing.png", "logo2.png" };
		assertNotNull(start().imgLogo);
		assertEquals(1, LogoScreen.showIndex);
		LogoScreen.showIndex = 2;
		start();
		assertTrue(TVSDKView.isExit);
		TVSDKView.isExit = false;
		NetHander.hasGuanggao = true;
		NetHander.imgGuanggao = null;
		LogoScreen screen = start();
		screen.update();
		assertFalse(TVSDKView.isExit);
		NetHander.getGuanggaoImgLose = true;
		screen.update();
		assertTrue(TVSDKView.isExit);
	}
}
