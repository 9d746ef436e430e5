/*
 * Plays the configured logo images in order, each fading in, holding and fading out over its own
 * duration. It then shows NetHander.imgGuanggao if hasGuanggao is set, and finally sets
 * TVSDKView.isExit. The static showIndex carries progress between instances, since each logo ends
 * by switching to a fresh LogoScreen whose init loads the next image.
 */
package com.tordedex.tv.sdk.utils;

import java.io.IOException;

class LogoScreen extends Screen {

	
	public static int showIndex = 0;
	Image imgLogo;
	int logoFrm = 0;
	public int showFrm;
	public boolean isGuanggao = false;
	public LogoScreen(int id) {
		super(id);
	}	
	
	public void init(){
		logoFrm = 0;
		if(NetHander.pngs!=null&&NetHander.pngs.length!=0){
			if(showIndex<NetHander.pngs.length){
				// 每帧50毫秒
				showFrm = (int)(((NetHander.logoTime[showIndex]*1000.0F))/50.0F);
				try {
					imgLogo = Image.createImage("/tordedexTvsdk/logo/"+NetHander.pngs[showIndex]);
				} catch (IOException e) {
					e.printStackTrace();
					// 图片无法加载时跳到下一张
					showIndex ++;
					init();
				}
			}else{
				if(NetHander.hasGuanggao){
					isGuanggao=true;
					imgLogo = NetHander.imgGuanggao;
				}else{
					TVSDKView.isExit = true;
					imgLogo=null;
					NetHander.imgGuanggao=null;
				}
			}
		}else{
			if(NetHander.hasGuanggao){
				isGuanggao=true;
				imgLogo = NetHander.imgGuanggao;
			}else{
				TVSDKView.isExit = true;
				imgLogo=null;
				NetHander.imgGuanggao=null;
			}
		}
	}
	
	public void update() {
		if(isGuanggao){
			if(imgLogo==null){
				imgLogo = NetHander.imgGuanggao;
			}
			if(NetHander.getGuanggaoImgLose){
				TVSDKView.isExit = true;
				imgLogo=null;
				NetHander.imgGuanggao=null;
			}
		}
		if(imgLogo!=null){
			if(NetHander.pngs==null||showIndex>=NetHander.pngs.length){
				if(NetHander.hasGuanggao){
					logoFrm++;
					// After 2000 frames (about 100 seconds at 50 ms per frame), or on OK, this
					// last image ends the screen.
					if(logoFrm == 2000){
						TVSDKView.isExit = true;
					}
					if (TVSDKView.iskeyPressed(TVSDKView.KEY_OK)) {
						TVSDKView.isExit = true;
					}
				}else{
					TVSDKView.isExit = true;
				}
			}else{
				logoFrm++;
				if(logoFrm==showFrm){
					logoFrm = 0;
					showIndex ++;
					TVSDKView.switchToScreen(new LogoScreen(2));
				}
			}
		}
	}


	public void draw(Graphics g) {
		if(imgLogo!=null){
			if(NetHander.pngs!=null&&showIndex<NetHander.pngs.length){
				g.setColor(0xFFFFFF);
				g.fillRect(0,0,SW,SH);
				int alpha = 0;
				// 淡入、停留、淡出各占三分之一
				if(logoFrm<showFrm/3){
					// With showFrm at 60, each third is 20 frames. Frame 10 gives alpha 127, and
					// in the fade-out, frame 50 gives 255-10*255/20 = 128.
					alpha = logoFrm*255/(showFrm/3);
					g.setAlpha(alpha);
				}else if(logoFrm<showFrm-(showFrm/3)){
					g.setAlpha(255);
				}else{
					alpha = 255-(logoFrm-(showFrm-(showFrm/3)))*255/(showFrm/3);
					g.setAlpha(alpha);
				}
			}
			g.drawImage(imgLogo,SW/2,SH/2,Graphics.HCENTER|Graphics.VCENTER);
		}

	}

	
	public void clear(){
		if(imgLogo!=null){
			imgLogo = null;
		}
	}
}
