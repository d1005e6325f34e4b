/*
 * Runs the in-level screen. It is a layer that holds the physics view, a HUD of three cheese icons
 * and three life icons, top Reset and Menu buttons, and a pause menu of four hidden buttons. The
 * constructor loads the atlases, builds the HUD and menu, and slides in a new Box2dView.
 * lifeIconAnimationWithIdx, eatenCheeseIconAnimationWithIdx and viewGameOverView update the HUD
 * and show the result view. The button callbacks pause, resume, restart or leave the level.
 * Progress, scores and unlock flags live in static fields of G, indexed from the 1-based
 * G.g_nGameLevel.
 */
package com.peldeTia;

import org.cocos2d.actions.CCActionManager;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;

public class GameScene extends CCLayer
{
	private CCSpriteFrameCache spFrmCache;
	
	private CCMenuItemSprite m_pRetryItem;
	private CCMenuItemSprite m_pMenuItem;
	private CCMenuItemSprite m_pContinueItem;
	private CCMenuItemSprite m_pNextLevelItem;
	private CCMenuItemSprite m_pLevelSelectItem;
	private CCMenuItemSprite m_pMainMenuItem;
	CCMenu m_pMainMenu;
	
	/**
	 * Three HUD icons each. Index i sits at x = 8% of the width times i+1, so at 8%, 16% and 24%.
	 * Cheese icons sit at 95% of the height and life icons at 5%.
	 */
	private CCSprite m_pCheeseSprite[];		
	private CCSprite m_pMiceSprite[];
	
	/**
	 * Lives left, 3 at start. It drops only when a life animation finishes, and it counts toward
	 * the score.
	 */
	int m_nLifeNum;
	/**
	 * Cheese eaten this attempt, counted up by eatenCheeseIconAnimationWithIdx. It picks the clear
	 * sound and adds 1000 points per cheese.
	 */
	int m_nEatenCheese;
	
	Box2dView m_pBox2dView;
	GameOverView m_pGameOverView;
	
	/**
	 * Tick counter of the running life animation, set to 0 at its start and end.
	 */
	int m_nMiceAniIdx;
	
	public GameScene()
	{
		spFrmCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		m_pCheeseSprite = new CCSprite[3];
		m_pMiceSprite = new CCSprite[3];

		// Clears the actions of every node in the shared action manager before this scene builds
		// its own.
		CCActionManager.sharedManager().removeAllActions();
		// Music starts only when it is not already playing and music is on, so it continues when
		// entered from another scene that left it running.
		if (!G.musicGame.isPlaying()){
			if (G.g_nMusicFlag==1) {
				G.musicGame.start();
			}
		}
	
		// The empty-cheese frame acts as a probe. If it is missing, every cached frame and texture
		// is dropped and this scene's two atlases are loaded; otherwise the cache is reused as is.
		if (spFrmCache.getSpriteFrame("uii_gamesel_cheese_eaten_empty.png")==null)
		{
			spFrmCache.removeAllSpriteFrames();
			CCTextureCache.sharedTextureCache().removeAllTextures();

			spFrmCache.addSpriteFrames("image/pvr/uii_inner.plist");
			spFrmCache.addSpriteFrames("image/pvr/objects.plist");
		}
		
		m_nEatenCheese = 0;
		for (byte i=0; i<3; i++)
		{
			m_pCheeseSprite[i] = CCSprite.sprite(spFrmCache.spriteFrameByName("uii_gamesel_cheese_eaten_empty.png"));
			m_pCheeseSprite[i].setPosition(0.08f*G.g_nWidth*(i+1), 0.95f*G.g_nHeight);
			m_pCheeseSprite[i].setScaleX(G.g_fScaleX);
			m_pCheeseSprite[i].setScaleY(G.g_fScaleY);
			this.addChild(m_pCheeseSprite[i], 10);	
			
			m_pMiceSprite[i] = CCSprite.sprite(spFrmCache.spriteFrameByName("uii_remain_bomb_0001.png"));	
			m_pMiceSprite[i].setPosition(0.08f*G.g_nWidth*(i+1), 0.05f*G.g_nHeight);
			m_pMiceSprite[i].setScaleX(G.g_fScaleX);
			m_pMiceSprite[i].setScaleY(G.g_fScaleY);				
			this.addChild(m_pMiceSprite[i], 10);	
		}
		
		CCSprite spNormal = CCSprite.sprite(spFrmCache.spriteFrameByName("uii_gamesel_button_reset.png"));
		CCSprite spSelected = CCSprite.sprite(spFrmCache.spriteFrameByName("uii_gamesel_button_reset_click.png"));
		m_pRetryItem=CCMenuItemSprite.item(spNormal, spSelected, this, "onReset");
		m_pRetryItem.setPosition(0.75f*G.g_nWidth, 0.95f*G.g_nHeight);
		m_pRetryItem.setScaleX(G.g_fScaleX);
		m_pRetryItem.setScaleY(G.g_fScaleY);
	
		spNormal = CCSprite.sprite(spFrmCache.spriteFrameByName("uii_gamesel_button_menu.png"));
		spSelected = CCSprite.sprite(spFrmCache.spriteFrameByName("uii_gamesel_button_menu_click.png"));
		m_pMenuItem=CCMenuItemSprite.item(spNormal, spSelected, this, "onMenu");
		m_pMenuItem.setPosition(0.9f*G.g_nWidth, 0.95f*G.g_nHeight);
		m_pMenuItem.setScaleX(G.g_fScaleX);
		m_pMenuItem.setScaleY(G.g_fScaleY);		
	
		spNormal = CCSprite.sprite(spFrmCache.spriteFrameByName("uii_menusel_button_continue.png"));
		spSelected = CCSprite.sprite(spFrmCache.spriteFrameByName("uii_menusel_button_continue_click.png"));
		m_pContinueItem=CCMenuItemSprite.item(spNormal, spSelected, this, "onContinue");
		m_pContinueItem.setPosition(G.g_nWidth/2.0f,0.7f*G.g_nHeight);
		m_pContinueItem.setVisible(false);
		m_pContinueItem.setScaleX(G.g_fScaleX);
		m_pContinueItem.setScaleY(G.g_fScaleY);
		
		spNormal = CCSprite.sprite(spFrmCache.spriteFrameByName("uii_menusel_button_nextlevel.png"));
		spSelected = CCSprite.sprite(spFrmCache.spriteFrameByName("uii_menusel_button_nextlevel_click.png"));
		CCSprite spDisabled = CCSprite.sprite(spFrmCache.spriteFrameByName("uii_menusel_button_nextlevel_disabled.png"));
		m_pNextLevelItem=CCMenuItemSprite.item(spNormal, spSelected, spDisabled, this, "onNextLevel");
		m_pNextLevelItem.setPosition(G.g_nWidth/2.0f,0.6f*G.g_nHeight);
		m_pNextLevelItem.setVisible(false);
		m_pNextLevelItem.setScaleX(G.g_fScaleX);
		m_pNextLevelItem.setScaleY(G.g_fScaleY);
		// Next Level is disabled on level 60, and also when the flag at index g_nGameLevel is
		// false. With 1-based levels, that index is the next level's slot.
		if (G.g_nGameLevel == 60) {
			m_pNextLevelItem.setIsEnabled(false);
		}
		else if (G.g_fLevelUnLockFlag[G.g_nGameLevel] == false) {
			m_pNextLevelItem.setIsEnabled(false);
		}
		
		spNormal = CCSprite.sprite(spFrmCache.spriteFrameByName("uii_menusel_button_levelselect.png"));
		spSelected = CCSprite.sprite(spFrmCache.spriteFrameByName("uii_menusel_button_levelselect_click.png"));
		m_pLevelSelectItem=CCMenuItemSprite.item(spNormal, spSelected, this, "onLevelSelect");
		m_pLevelSelectItem.setPosition(G.g_nWidth/2.0f,0.5f*G.g_nHeight);
		m_pLevelSelectItem.setVisible(false);
		m_pLevelSelectItem.setScaleX(G.g_fScaleX);
		m_pLevelSelectItem.setScaleY(G.g_fScaleY);
		
		spNormal = CCSprite.sprite(spFrmCache.spriteFrameByName("uii_menusel_button_mainmenu.png"));
		spSelected = CCSprite.sprite(spFrmCache.spriteFrameByName("uii_menusel_button_mainmenu_click.png"));
		m_pMainMenuItem=CCMenuItemSprite.item(spNormal, spSelected, this, "onMainMenu");
		m_pMainMenuItem.setPosition(G.g_nWidth/2.0f,0.4f*G.g_nHeight);
		m_pMainMenuItem.setVisible(false);
		m_pMainMenuItem.setScaleX(G.g_fScaleX);
		m_pMainMenuItem.setScaleY(G.g_fScaleY);
		
		// All six buttons share one menu placed at the origin, so item positions are screen
		// coordinates. The last four stay hidden until onMenu shows them.
		m_pMainMenu=CCMenu.menu(m_pRetryItem, m_pMenuItem,m_pContinueItem, m_pNextLevelItem, m_pLevelSelectItem, m_pMainMenuItem);
		m_pMainMenu.setPosition(0,0);
		addChild(m_pMainMenu,10);
	
		m_nLifeNum = 3;
		m_nEatenCheese = 0;
		this.loadBox2dView();
		
		if (G.g_nSoundFlag==1)
		{
			SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity(), R.raw.sfx_cat_mocking);
		}
	}

	public void onReset()
	{
		if (G.g_nSoundFlag == 1) {
			SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity(), R.raw.sfx_button_tap);
		}
		
		// Removes the result view and clears the reference, so viewGameOverView builds a new one
		// next time.
		this.removeChild(m_pGameOverView, true);
		m_pGameOverView = null;
		restartGame();
		// Raises the menu to z 20, above the HUD at 10 and the physics view at 0, but below the
		// result view at 31.
		this.reorderChild(m_pMainMenu, 20);
	}
		
	public void viewGameOverView()
	{
		// Stops this layer's selectors, including a running lifeAnimation, so the life count is
		// fixed before scoring.
		unscheduleAllSelectors();
		
		// With zero cheese eaten, no clear sound plays.
		if (m_nEatenCheese == 3 && G.g_nSoundFlag == 1) {
			SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity(), R.raw.sfx_stageclear_excellent);
		}
		
		if (m_nEatenCheese == 2 && G.g_nSoundFlag == 1) {
			SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity(), R.raw.sfx_stageclear_normal);
		}
		
		if (m_nEatenCheese == 1 && G.g_nSoundFlag == 1) {
			SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity(), R.raw.sfx_stageclear_passable);
		}
		
		calcGameScore();
		
		// Unlocks the next level, whose flag sits at index g_nGameLevel, one past the current
		// 1-based slot. Level 60 unlocks nothing.
		if (G.g_nGameLevel != 60) {
			G.g_fLevelUnLockFlag[G.g_nGameLevel] = true;
		}
		G.g_nLevelEatenCNum[G.g_nGameLevel - 1] = m_nEatenCheese;
		
		pauseGame();
	
		// Reuses an existing result view instead of stacking a second one. A new view gets a
		// back-reference to this scene and z 31, so it covers the game.
		if (m_pGameOverView == null)
		{
			m_pGameOverView = new GameOverView();
			m_pGameOverView.m_pGameScene = this;
			this.addChild(m_pGameOverView, 31);
		}
		
		// The top buttons stay disabled until restartGame or onNextLevel enables them again.
		m_pRetryItem.setIsEnabled(false);
		m_pMenuItem.setIsEnabled(false);
	}

	/**
	 * The score is 1000 per cheese plus 1000 per life left. For example, 2 cheeses and 3 lives
	 * store 5000 at index level-1.
	 */
	private void calcGameScore()
	{
		G.g_nLevelScore[G.g_nGameLevel - 1] = m_nEatenCheese * 1000;
		G.g_nLevelScore[G.g_nGameLevel - 1] = G.g_nLevelScore[G.g_nGameLevel - 1] + m_nLifeNum * 1000;
	}

	/**
	 * Builds a fresh physics view at z 0 with tag 1. It starts offset by the screen height minus
	 * the map height and slides to the origin over one second, so the map scrolls into place. It
	 * also stores this scene in Box2dView's static m_pGameScene, replacing the previous value.
	 */
	private void loadBox2dView()
	{
		m_pBox2dView = new Box2dView();
		this.addChild(m_pBox2dView, 0, 1);
		m_pBox2dView.setAnchorPoint(0,0);    	
		m_pBox2dView.setPosition(0, G.g_nHeight - m_pBox2dView.m_mapHeight);
		Box2dView.m_pGameScene = this;

		m_pBox2dView.runAction(CCMoveTo.action(1.0f, CGPoint.ccp(0,0)));
	}

	/**
	 * Replaces the physics view and returns the HUD and buttons to their start state. It does not
	 * touch the result view, so onReset removes that first.
	 */
	void restartGame()
	{
		this.removeChild(m_pBox2dView, true);
		loadBox2dView();
	
		initGameParam();
		
		m_pContinueItem.setVisible(false);
		m_pNextLevelItem.setVisible(false);
		m_pLevelSelectItem.setVisible(false);
		m_pMainMenuItem.setVisible(false);		
		
		m_pRetryItem.setIsEnabled(true);
		m_pMenuItem.setIsEnabled(true);
	}

	/**
	 * Opens the pause menu: it disables the top buttons, shows the four items and pauses the game.
	 * onContinue undoes each of these steps.
	 */
	public void onMenu()
	{
		if (G.g_nSoundFlag == 1) {
			SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity(), R.raw.sfx_button_tap);
		}
		
		m_pRetryItem.setIsEnabled(false);
		m_pMenuItem.setIsEnabled(false);	
		// The next level may have been unlocked or reached since the constructor checked it.
		m_pNextLevelItem.setIsEnabled(G.g_nGameLevel != 60 && G.g_fLevelUnLockFlag[G.g_nGameLevel]);
		
		m_pContinueItem.setVisible(true);
		m_pNextLevelItem.setVisible(true);
		m_pLevelSelectItem.setVisible(true);
		m_pMainMenuItem.setVisible(true);
		pauseGame();
		this.reorderChild(m_pMainMenu, 20);
	}

	/**
	 * Pauses the Box2dView and each of the three slots in its static cheese, alpha and shadow
	 * arrays, skipping empty slots.
	 */
	private void pauseGame()
	{
		m_pBox2dView.pauseSchedulerAndActions();
		for (byte i=0; i<3; i++)
		{
			if (Box2dView.m_pCheese[i] != null) {
				Box2dView.m_pCheese[i].pauseSchedulerAndActions();
			}
			
			if (Box2dView.m_pCheeseAlpha[i] != null) {
				Box2dView.m_pCheeseAlpha[i].pauseSchedulerAndActions();
			}
			
			if (Box2dView.m_pCheeseShadow[i] != null) {
				Box2dView.m_pCheeseShadow[i].pauseSchedulerAndActions();
			}
		}
	}

	/**
	 * Mirrors pauseGame, but first schedules Box2dView's tick selector at G.g_rInterval, then
	 * resumes the view and the cheese nodes.
	 */
	private void resumeGame()
	{
		m_pBox2dView.schedule("tick", G.g_rInterval);
		m_pBox2dView.resumeSchedulerAndActions();
		for (byte i=0; i<3; i++)
		{
			if (Box2dView.m_pCheese[i] != null) {
				Box2dView.m_pCheese[i].resumeSchedulerAndActions();
			}
			
			if (Box2dView.m_pCheeseAlpha[i] != null) {
				Box2dView.m_pCheeseAlpha[i].resumeSchedulerAndActions();
			}
			
			if (Box2dView.m_pCheeseShadow[i] != null) {
				Box2dView.m_pCheeseShadow[i].resumeSchedulerAndActions();
			}
		}
	}
	
	public void onContinue()
	{
		if (G.g_nSoundFlag == 1) {
			SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity(), R.raw.sfx_button_tap);
		}
		
		m_pContinueItem.setVisible(false);
		m_pNextLevelItem.setVisible(false);
		m_pLevelSelectItem.setVisible(false);
		m_pMainMenuItem.setVisible(false);			
		
		m_pRetryItem.setIsEnabled(true);
		m_pMenuItem.setIsEnabled(true);
		
		resumeGame();
		this.reorderChild(m_pMainMenu, 20);
	}
	
	/**
	 * Moves to the next level in place: the same layer and HUD stay, with a fresh physics view and
	 * reset counters.
	 */
	public void onNextLevel()
	{
		if (G.g_nSoundFlag == 1) {
			SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity(), R.raw.sfx_button_tap);
		}
		
		// Unreachable past level 60 or into a locked level: onMenu disables the button there, and
		// the result screen has no Next on every 15th level.
		G.g_nGameLevel++;	
		
		this.removeChild(m_pGameOverView, true);
		m_pGameOverView = null;
		this.removeChild(m_pBox2dView, true);
		this.loadBox2dView();
		m_pContinueItem.setVisible(false);
		m_pNextLevelItem.setVisible(false);
		m_pLevelSelectItem.setVisible(false);
		m_pMainMenuItem.setVisible(false);			
		
		m_pRetryItem.setIsEnabled(true);
		m_pMenuItem.setIsEnabled(true);
		
		initGameParam();
	}
	
	public void onLevelSelect()
	{
		if (G.g_nSoundFlag == 1) {
			SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity(), R.raw.sfx_button_tap);
		}
		
		// Clears the from-main-menu flag before LevelScene is built.
		G.g_bIsFromMainMenu = false;

		this.removeChild(m_pGameOverView, true);
		m_pGameOverView = null;
		CCScene scene = CCScene.node();
		scene.addChild(new LevelScene());
		// Replacing the scene makes the director call onExit on this layer, which frees its
		// resources.
		CCDirector.sharedDirector().replaceScene(scene);
	}
	
	public void onMainMenu()
	{
		if (G.g_nSoundFlag == 1) {
			SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity(), R.raw.sfx_button_tap);
		}

		CCScene scene = CCScene.node();
		scene.addChild(new MainScene());
		CCDirector.sharedDirector().replaceScene(scene);			
	}	
	
	/**
	 * Resets lives to 3 and cheese to 0. Each icon goes back to its empty frame, home position, z
	 * 10 and visible state, undoing lifeAnimation and eatenCheeseIconAnimationWithIdx.
	 */
	private void initGameParam()
	{
		m_nLifeNum = 3;
		m_nEatenCheese = 0;
		for (byte i=0; i<3; i++)
		{
			m_pCheeseSprite[i].setDisplayFrame(spFrmCache.spriteFrameByName("uii_gamesel_cheese_eaten_empty.png"));
			m_pCheeseSprite[i].setPosition(0.08f*G.g_nWidth*(i+1), 0.95f*G.g_nHeight);
			reorderChild(m_pCheeseSprite[i], 10);
			m_pCheeseSprite[i].setVisible(true);
		
			m_pMiceSprite[i].setDisplayFrame(spFrmCache.spriteFrameByName("uii_remain_bomb_0001.png"));			
			m_pMiceSprite[i].setPosition(0.08f*G.g_nWidth*(i+1), 0.05f*G.g_nHeight);
			reorderChild(m_pMiceSprite[i], 10);
			m_pMiceSprite[i].setVisible(true);
		}	
	}

	/**
	 * Starts the life-loss animation from tick 0 at 30 ticks per second.
	 */
	public void lifeIconAnimationWithIdx(int idx)
	{
		m_nMiceAniIdx = 0;
		schedule("lifeAnimation", 1.0f / 30.0f);
	}
	
	/**
	 * Animates the rightmost remaining life icon, at index m_nLifeNum-1. Ticks 1 to 11 show frames
	 * 0002 to 0012, and tick 12 hides the icon. Tick 13 stops the selector, lowers m_nLifeNum and
	 * sets the next icon to frame 0001. For example, with 3 lives, icon 2 plays and vanishes, then
	 * icon 1 is reset, about 0.43 s in all.
	 */
	public void lifeAnimation(float dt)
	{
		m_nMiceAniIdx++;		
		// With no lives left, the selector just stops.
		if (m_nLifeNum < 1) {
			unschedule("lifeAnimation");
		}
		else 
		{
			if (m_nMiceAniIdx > 12)
			{
				unschedule("lifeAnimation");
				m_nLifeNum--;
				m_nMiceAniIdx = 0;
				// no life icon left to reset
				if (m_nLifeNum < 1) {
					return;
				}
			}
		
			if (m_nMiceAniIdx < 12)
			{
				m_pMiceSprite[m_nLifeNum - 1].setDisplayFrame(spFrmCache.spriteFrameByName(String.format("uii_remain_bomb_%04d.png", (m_nMiceAniIdx + 1))));
				m_pMiceSprite[m_nLifeNum - 1].setPosition(0.08f*G.g_nWidth*(m_nLifeNum), 0.05f*G.g_nHeight);
			}else {
				m_pMiceSprite[m_nLifeNum - 1].setVisible(false);
			}
		}
	}
	
	/**
	 * idx is 1-based: idx 1 fills the icon at index 0, at 8% of the width. Each call adds one to
	 * the eaten count, so a repeated idx is counted twice.
	 */
	public void eatenCheeseIconAnimationWithIdx(int idx)
	{	
		m_pCheeseSprite[idx - 1].setDisplayFrame(spFrmCache.spriteFrameByName("uii_gamesel_cheese_eaten.png"));	
		m_pCheeseSprite[idx - 1].setPosition(0.08f*G.g_nWidth*(idx), 0.95f*G.g_nHeight);
	
		m_nEatenCheese++;
	}

	/**
	 * Evicts the sprite's texture from the shared cache; the sprite node itself stays in place.
	 */
	private void releaseSprite(CCSprite sp)
	{
		CCTexture2D tex = sp.getTexture();
		CCTextureCache.sharedTextureCache().removeTexture(tex);
	}

	/**
	 * Frees what the scene built: the textures of the HUD and button images, the menu children,
	 * the atlas entries, the result and physics views, and this layer's selectors.
	 */
	private void releaseResources()
	{
		for (byte i=0; i<3; i++)
		{
			releaseSprite(m_pMiceSprite[i]);
			releaseSprite(m_pCheeseSprite[i]);
		}
		
		releaseSprite((CCSprite) m_pRetryItem.getNormalImage());
		releaseSprite((CCSprite) m_pRetryItem.getSelectedImage());
		releaseSprite((CCSprite) m_pMenuItem.getNormalImage());
		releaseSprite((CCSprite) m_pMenuItem.getSelectedImage());
		releaseSprite((CCSprite) m_pContinueItem.getNormalImage());
		releaseSprite((CCSprite) m_pContinueItem.getSelectedImage());
		releaseSprite((CCSprite) m_pNextLevelItem.getNormalImage());
		releaseSprite((CCSprite) m_pNextLevelItem.getSelectedImage());
		releaseSprite((CCSprite) m_pNextLevelItem.getDisabledImage());
		releaseSprite((CCSprite) m_pLevelSelectItem.getNormalImage());
		releaseSprite((CCSprite) m_pLevelSelectItem.getSelectedImage());
		releaseSprite((CCSprite) m_pMainMenuItem.getNormalImage());
		releaseSprite((CCSprite) m_pMainMenuItem.getSelectedImage());
		
		m_pRetryItem.removeAllChildren(true);
		m_pMenuItem.removeAllChildren(true);
		m_pContinueItem.removeAllChildren(true);
		m_pNextLevelItem.removeAllChildren(true);
		m_pLevelSelectItem.removeAllChildren(true);
		m_pMainMenu.removeAllChildren(true);
		
		spFrmCache.removeSpriteFrame("image/pvr/uio_inner.plist");
		spFrmCache.removeSpriteFrame("image/pvr/objects.plist");

		this.removeChild(m_pGameOverView, true);
		m_pGameOverView = null;
		this.removeChild(m_pBox2dView, true);
		this.unscheduleAllSelectors();
	}

	/**
	 * Resources are released before the children are removed and the superclass runs, because the
	 * release code reads images through the icon and button fields.
	 */
	@Override
	public void onExit()
	{
		releaseResources();
		this.removeAllChildren(true);
		super.onExit();
	}
}
