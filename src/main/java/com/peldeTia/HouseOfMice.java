/*
 * Runs the game in one fullscreen Activity holding a cocos2d GL view, and ties the cocos2d
 * director, the two music players and the texture caches to the Activity lifecycle. On first start
 * it works out screen scale factors and runs a scene whose HelloLayer shows a splash image. That
 * layer also loads the progress of sixty levels from SharedPreferences into static fields of G.
 * After two seconds it replaces itself with MainScene. Pause, resume and destroy pause, restart or
 * release the director and the music held in G.
 */
package com.peldeTia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import org.cocos2d.actions.CCActionManager;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.opengl.CCTexture2D;

public class HouseOfMice extends Activity {
	
	static { 
		// Runs once, when the class is first used, so the native code is loaded before onCreate or
		// any later call needs it.
		System.loadLibrary("gdx"); 
	}
	
	private CCGLSurfaceView mGLSurfaceView;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);                
        
        // fullscreen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // attach the OpenGL view to a window
        mGLSurfaceView = new CCGLSurfaceView(this);
        
        setContentView(mGLSurfaceView);
	}
    
    public void onStart() {
    	super.onStart();
    	// Back from the background, the director still runs the screen the player left: it goes on.
    	if (CCDirector.sharedDirector().getRunningScene() != null)
    		return;
    	// Must run before the HelloLayer is built, because its constructor reads the scale factors
    	// and sizes set here.
    	getScaledCoordinate();
    	
        // The view has to be attached before runWithScene, or the director has no surface to draw
        // on.
        CCDirector.sharedDirector().attachInView(mGLSurfaceView);        
        CCScene scene = CCScene.node();
        scene.addChild(new HelloLayer());
        CCDirector.sharedDirector().runWithScene(scene);
    }
    
	/**
	 * Each player is paused only when music is switched on, it exists and it is playing, so
	 * onResume later restarts just that state.
	 */
	public void onPause() {
		// SFX 퇴피차 여기서 pause 처리
		if(G.g_nMusicFlag == 1 && G.musicMenu != null && G.musicMenu.isPlaying())
			G.musicMenu.pause();
		if(G.g_nMusicFlag == 1 && G.musicGame != null && G.musicGame.isPlaying())
			G.musicGame.pause();

		super.onPause();
        // The director stops ticking and every running action is dropped, so no scheduled action
        // fires while the Activity is hidden.
        CCDirector.sharedDirector().pause();
		CCActionManager.sharedManager().removeAllActions();
		
        // Cached textures are dropped on every pause, so an image loaded after resume is read
        // again. The sprite frames stay: the running screen goes on looking its frames up.
        CCTextureCache.sharedTextureCache().removeAllTextures();
        System.gc();
	}
	
	public void onResume() {
		super.onResume();
        CCDirector.sharedDirector().resume();
        
		// Starts again the music that onPause paused.
		if(G.g_nMusicFlag == 1 && G.musicMenu != null && !G.musicMenu.isPlaying())
			G.musicMenu.start();
		// Each player that exists and is not playing is started when the music flag is 1.
		if(G.g_nMusicFlag == 1 && G.musicGame != null && !G.musicGame.isPlaying())
			G.musicGame.start();

		System.gc();
	}
	
	// 액티비티가 종료되거나 꺼질 때
	public void onDestroy(){
		// SFX 퇴피차 여기서 stop 처리
		if(G.musicMenu != null) {
			G.musicMenu.stop();
			G.musicMenu.release();
			// Nulling after release makes the null checks in onPause and onResume skip a released
			// player.
			G.musicMenu = null;
		}
		if(G.musicGame != null) {
			G.musicGame.stop();
			G.musicGame.release();
			G.musicGame = null;
		}
			
		
		super.onDestroy();
        // After the director ends, both caches are emptied, here including the sprite frames that
        // onPause keeps.
        CCDirector.sharedDirector().end();
		CCActionManager.sharedManager().removeAllActions();
		
        CCTextureCache.sharedTextureCache().removeAllTextures();
        CCSpriteFrameCache.sharedSpriteFrameCache().removeAllSpriteFrames();
    }
	
	// 좌표 scale Factor 구하기.
	private void getScaledCoordinate() {
		// 해상도 구한다.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		G.g_nWidth = dm.widthPixels;
		G.g_nHeight = dm.heightPixels;
		// Width is made the shorter side whatever the orientation: a 800x480 landscape report
		// becomes width 480, height 800.
		if (G.g_nHeight < G.g_nWidth) {
			G.g_nWidth = dm.heightPixels;
			G.g_nHeight = dm.widthPixels;
		}
		// Scales are taken against a 320x480 base: on a 480x800 screen scaleX is 1.5 and scaleY
		// about 1.667.
		G.g_fScaleX = G.g_nWidth / 320.0f;
		G.g_fScaleY = G.g_nHeight / 480.0f;
	}
	

    class HelloLayer extends CCLayer { 
        public HelloLayer() {
			// Clears actions, textures and sprite frames so the splash starts from empty caches.
			CCActionManager.sharedManager().removeAllActions();
			CCTextureCache.sharedTextureCache().removeAllTextures();
			CCSpriteFrameCache.sharedSpriteFrameCache().removeAllSpriteFrames();

            CCSprite background = CCSprite.sprite("default.png");
            background.setScaleX(G.g_fScaleX);
            background.setScaleY(G.g_fScaleY);
            background.setPosition(G.g_nWidth / 2.0f, G.g_nHeight / 2.0f);
            // Tag 0 is what releaseResources looks up to find this sprite; z -1 keeps it behind
            // any other child.
            addChild(background, -1, 0);

            // 로딩처리
    		loadUserInfo();
    		
    		// 신규 유저면 여기서 초기화
    		if(G.g_nGameNum == 0) {
    			// The byte index is enough, since it only counts to 60.
    			for(byte i=0; i<60; i++) {
    				G.g_fLevelUnLockFlag[i] = false;
    				G.g_nLevelEatenCNum[i] = 0;
    				G.g_nLevelScore[i] = 0;
					G.g_nLevelHiScore[i][0] = 0;
					G.g_nLevelHiScore[i][1] = 0;
					G.g_nLevelHiScore[i][2] = 0;
    			}
    		}
    		
			// 1 레벨은 항상 오픈
			G.g_fLevelUnLockFlag[0] = true;
			// Level one is unlocked after both the load and the reset, so even a fresh save can
			// play it.
			G.g_nGameLevel = 1;

    		// update is called every 2 seconds; its first call replaces this scene, so the splash
    		// shows for about that long.
    		schedule("update", 2.0f);
        } 
        
        // 인트로 창 살짝 보여주다가 사라지도록
       	public void update(float dt) {
            CCScene scene = CCScene.node(); 
            scene.addChild(new MainScene(), 0);
			CCDirector.sharedDirector().replaceScene(scene);
        } 
       	
        private void loadUserInfo() {
    		// 세이브 파일 읽어온다.
    		SharedPreferences pres = CCDirector.sharedDirector().getActivity().getSharedPreferences("HouseOfMice", Context.MODE_PRIVATE);
    		// With no save file the default 0 is returned, and the constructor then takes the
    		// player as new.
    		G.g_nGameNum = pres.getInt("Info_nGameNum", 0); 

    		for(int i=0; i<60; i++) {
    			G.g_fLevelUnLockFlag[i] = pres.getBoolean("Info_fLevelUnLockFlag_"+String.format("%d", i), false);
    			G.g_nLevelEatenCNum[i] = pres.getInt("Info_nLevelEatenCNum_"+String.format("%d", i), 0);
    			G.g_nLevelScore[i] = pres.getInt("Info_nLevelScore_"+String.format("%d", i), 0);
    			// The slot digit is appended after the level number, so level 12, slot 2 is read
    			// from key "Info_nLevelHiScore_122".
    			G.g_nLevelHiScore[i][0] = pres.getInt("Info_nLevelHiScore_"+String.format("%d", i)+"0", 0);			
    			G.g_nLevelHiScore[i][1] = pres.getInt("Info_nLevelHiScore_"+String.format("%d", i)+"1", 0);			
    			G.g_nLevelHiScore[i][2] = pres.getInt("Info_nLevelHiScore_"+String.format("%d", i)+"2", 0);			
    		}
    	}
        
        // 텍스쳐 캐쉬에서 삭제.
        private void releaseSprite( CCSprite target ){
             CCTexture2D texture = target.getTexture();
             // Removes the sprite's texture from the shared cache, so the next load of that image
             // reads it again.
             CCTextureCache.sharedTextureCache().removeTexture ( texture );
        }
        
        // 리소스 정리
        private void releaseResources() {
        	// Tag 0 is the background added in the constructor.
        	releaseSprite((CCSprite)getChildByTag(0));
        }
        
        // 현재 펼쳐진 레이어를 삭제함.
        public void onExit() {
        	// Textures are released while the children still exist, because releaseResources finds
        	// the sprite by its tag among them.
        	releaseResources();
        	removeAllChildren( true );
            super.onExit();
        }
    }
}
