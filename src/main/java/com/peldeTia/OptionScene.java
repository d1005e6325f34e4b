/*
 * Builds an options screen with a background, a jittering light sprite, a title and a menu of
 * sound and music toggles plus a back button. The constructor loads sprite frames, lays out the
 * nodes and sets each toggle from the global sound and music flags. A 60 Hz timer moves the light
 * each frame. The toggle callbacks flip those flags and start or pause menu music, and onBack
 * swaps in the main menu. When the layer exits, onExit frees the textures and child nodes that the
 * constructor created.
 */
package com.peldeTia;

import org.cocos2d.actions.CCActionManager;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.menus.CCMenuItemToggle;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.sound.SoundEngine;

public class OptionScene extends CCLayer {
	
	private CCSpriteFrameCache spFrmCache = CCSpriteFrameCache.sharedSpriteFrameCache(); 
	
	
	
	/**
	 * Tags let releaseResources find the background and title later through getChildByTag, since
	 * no fields hold them.
	 */
	final private int kTagBg = 0;
	final private int kTagAlpha =1;
	final private int kTagTitle =2;
	

	/**
	 * Z-orders draw the background behind the light and title, which share order 0, with the menu
	 * on top.
	 */
	final private int kOrderBg =-1;
	final private int kOrderAlpha = 0;
	final private int kOrderMenu = 1;
	
	private CCSprite m_pAlpaSprite;
	
	private CCMenuItemToggle m_pSoundItem;
	private CCMenuItemToggle m_pMusicItem;
	private CCMenuItemSprite m_pBackItem;
	private CCMenu m_pMainMenu;
	
	
	public OptionScene() {
		 super();
		 
		 // Clears actions on the shared manager for every node, not only this layer's, so nothing
		 // from the previous screen keeps running here.
		 CCActionManager.sharedManager().removeAllActions();
		 
	 	// A missing light frame means the main menu sheet is not loaded, so all cached frames and
	 	// textures are dropped before reloading the plist. Each spriteFrameByName call below
	 	// depends on this.
	 	if(spFrmCache.getSpriteFrame("uio_stagesel_light.png") == null)
	 	{
	 		spFrmCache.removeAllSpriteFrames();
			CCTextureCache.sharedTextureCache().removeAllTextures();
	 		spFrmCache.addSpriteFrames("image/pvr/uio_mainmenu.plist");
	 	}
		CCSprite bgSprite = CCSprite.sprite("image/png/uio_mainsel_wall.jpg");
		
		bgSprite.setPosition(G.g_nWidth/2,G.g_nHeight/2);
		bgSprite.setScaleX(G.g_fScaleX);
		bgSprite.setScaleY(G.g_fScaleY);
		addChild(bgSprite, kOrderBg, kTagBg);
		

		// Scaled to 3.5 times the screen scale so the light spreads far beyond the centre.
		m_pAlpaSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_stagesel_light.png"));
		m_pAlpaSprite.setScaleX(G.g_fScaleX*3.5f);
		m_pAlpaSprite.setScaleY(G.g_fScaleY*3.5f);
		m_pAlpaSprite.setPosition(G.g_nWidth/2,G.g_nHeight/2);
		addChild(m_pAlpaSprite, kOrderAlpha, kTagAlpha);
		

		CCSprite titleSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_mainsel_logo.png"));
		
		titleSprite.setPosition(G.g_nWidth/2,G.g_nHeight*0.75f);
		titleSprite.setScaleX(G.g_fScaleX);
		titleSprite.setScaleY(G.g_fScaleY);
		addChild(titleSprite, kOrderAlpha, kTagTitle);
		
		CCSprite spNormal;
		CCSprite spSelected;
		CCMenuItemSprite OnItem;
		CCMenuItemSprite OffItem;
		

		spNormal = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_optionsel_button_soundon.png"));
		spSelected = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_optionsel_button_soundon_click.png"));
		// The sub-items get no selector; taps are handled by the toggle that wraps them.
		OnItem = CCMenuItemSprite.item(spNormal, spSelected, this, null);

		spNormal = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_optionsel_button_soundoff.png"));
		spSelected = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_optionsel_button_soundoff_click.png"));
		OffItem = CCMenuItemSprite.item(spNormal, spSelected, this, null);
		
		// Order sets the indices: index 0 is the "on" item and index 1 the "off" item.
		m_pSoundItem = CCMenuItemToggle.item(this, "onSound",OnItem,OffItem);		
		m_pSoundItem.setPosition(G.g_nWidth / 2,G.g_nHeight / 2);
		m_pSoundItem.setScaleX(G.g_fScaleX);
		m_pSoundItem.setScaleY(G.g_fScaleY);
		
		spNormal = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_optionsel_button_musicon.png"));
		spSelected = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_optionsel_button_musicon_click.png"));
		OnItem = CCMenuItemSprite.item(spNormal, spSelected, this, null);

		spNormal = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_optionsel_button_musicoff.png"));
		spSelected = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_optionsel_button_musicoff_click.png"));
		OffItem = CCMenuItemSprite.item(spNormal, spSelected, this, null);
		
		m_pMusicItem = CCMenuItemToggle.item(this, "onMusic",OnItem,OffItem);		
		m_pMusicItem.setPosition(G.g_nWidth / 2,G.g_nHeight * 0.4f);
		m_pMusicItem.setScaleX(G.g_fScaleX);
		m_pMusicItem.setScaleY(G.g_fScaleY);
		
		
		spNormal = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_stagenav_button_back.png"));
		spSelected = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_stagenav_button_back_click.png"));
		
		m_pBackItem = CCMenuItemSprite.item(spNormal,spSelected,this,"onBack");
		m_pBackItem.setPosition(G.g_nWidth/6,G.g_nHeight * 0.05f);
		m_pBackItem.setScaleX(G.g_fScaleX);
		m_pBackItem.setScaleY(G.g_fScaleY);
		
		
		m_pMainMenu = CCMenu.menu(m_pSoundItem,m_pMusicItem,m_pBackItem);
		// With the menu at the origin, each item's position is in layer coordinates.
		m_pMainMenu.setPosition(0,0);
		addChild(m_pMainMenu,kOrderMenu);
		
		// Flag 1 selects index 0, the "on" image; any other value shows "off".
		if(G.g_nMusicFlag == 1){
			m_pMusicItem.setSelectedIndex(0);
		}else{
			m_pMusicItem.setSelectedIndex(1);
		}
		
		if(G.g_nSoundFlag == 1){
			m_pSoundItem.setSelectedIndex(0);
		}else{
			m_pSoundItem.setSelectedIndex(1);
		}
		// Runs about 60 times a second and stops only via unschedule in onBack or
		// unscheduleAllSelectors.
		schedule("animationTimer", 1.0f/60.0f);
	}
	
	public void animationTimer(float dt) {

		
		// Adds a random offset of 0 up to (but not including) (int)g_nWidth/150 to each axis; both
		// axes use the width. For width 480 the divisor is 3, so the offset is under 3 pixels.
		// Below width 150 the divisor is 0 and the double remainder is NaN.
		m_pAlpaSprite.setPosition((float) (G.g_nWidth/2 + Math.random() * 100 % ((int) G.g_nWidth/150)),
				(float) (G.g_nHeight/2 + Math.random() * 100 % ((int) G.g_nWidth/150)));
	}
	
	public void onSound(){
		// The tap sound plays only when sound is switched on, after the flag is set; turning it
		// off is silent.
		if(G.g_nSoundFlag == 1)
			G.g_nSoundFlag = 0;
		else{
			G.g_nSoundFlag = 1;
			SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector()
					.getActivity(), R.raw.sfx_button_tap);
		}
	}
	
	public void onMusic(){		
		// The tap is checked before the music state changes, so it follows the sound flag alone.
		if(G.g_nSoundFlag == 1)
			SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector()
					.getActivity(), R.raw.sfx_button_tap);
		
		if(G.g_nMusicFlag == 1){
			G.g_nMusicFlag = 0;
			G.musicMenu.pause();
		}else{
			G.g_nMusicFlag = 1;
			G.musicMenu.start();
		}
		
	}
	public void onBack(){
		if(G.g_nSoundFlag == 1)
			SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector()
					.getActivity(), R.raw.sfx_button_tap);	
				// The timer stops before the scene changes, so animationTimer no longer runs on
				// this layer.
				unschedule("animationTimer");		
			
				CCScene pScene = CCScene.node();
				pScene.addChild(new MainScene());
				
				// Replacing the scene makes the director call onExit on this layer, which releases
				// its resources.
				CCDirector.sharedDirector().replaceScene(pScene);
	}
	
	/**
	 * Removes the sprite's texture from the shared cache; the sprite node itself remains until its
	 * parent removes it.
	 */
	private void releaseSprite(CCSprite sp){
		CCTexture2D tex;
	
		tex = sp.getTexture();
		CCTextureCache.sharedTextureCache().removeTexture(tex);
	}
	
	private void releaseResources(){
		
		// The background and title are found by tag, so this must run before the children are
		// removed.
		releaseSprite((CCSprite)getChildByTag(kTagBg));
		releaseSprite(m_pAlpaSprite);
		releaseSprite((CCSprite)getChildByTag(kTagTitle));
		

		CCMenuItemSprite spItem;
		// For each image of the toggle's sub-items, the textures are freed first and then the
		// nodes are removed with cleanup.
		for(byte i = 0; i< m_pSoundItem.getChildren().size();i++){
			spItem = (CCMenuItemSprite)m_pSoundItem.getChildren().get(i);
			releaseSprite((CCSprite)spItem.getNormalImage());
			releaseSprite((CCSprite)spItem.getSelectedImage());
			spItem.removeAllChildren(true);
			
		}
		m_pSoundItem.removeAllChildren(true);
		
		for(byte i = 0; i< m_pMusicItem.getChildren().size();i++){
			spItem = (CCMenuItemSprite)m_pMusicItem.getChildren().get(i);
			releaseSprite((CCSprite)spItem.getNormalImage());
			releaseSprite((CCSprite)spItem.getSelectedImage());
			spItem.removeAllChildren(true);
			
		}
		
		m_pMusicItem.removeAllChildren(true);
		
		releaseSprite((CCSprite)m_pBackItem.getNormalImage());
		releaseSprite((CCSprite)m_pBackItem.getSelectedImage());
		m_pBackItem.removeAllChildren(true);
		
		m_pMainMenu.removeAllChildren(true);
		
		unscheduleAllSelectors();
	
	}

	@Override
	public void onExit() {
		// Runs before removeAllChildren because releaseResources looks up children by tag, and
		// those lookups would find nothing once the children were removed.
		releaseResources();
		removeAllChildren(true);
		super.onExit();
	
	}
	
}
