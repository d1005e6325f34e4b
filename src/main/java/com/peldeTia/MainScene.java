/*
 * Builds the main menu layer, which holds a background, a jittering light overlay, a title, a
 * score window and three buttons that switch to the level, options or extras scene. The
 * constructor swaps any game music for looping menu music and records a first launch in G. It
 * loads the menu sprite frames when they are missing and parks one cat and five mouse shadow pairs
 * off screen at 1.5 screen widths. A 60 Hz animationTimer runs the mice across the bottom, then
 * the cat, flips m_nAniDirect and repeats the run the other way. Each button callback unschedules
 * the timer before it replaces the scene, and onExit frees the sprites' textures and clears the
 * children.
 */
package com.peldeTia;

import android.media.MediaPlayer;

import org.cocos2d.actions.CCActionManager;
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

/**
 * Sets up everything regarding the main menu screen. Loads up the menu
 * options..
 * 
 */
public class MainScene extends CCLayer {
	/** @cond */
	// the sprite frame cache
	private CCSpriteFrameCache spFrmCache = CCSpriteFrameCache.sharedSpriteFrameCache();

	/**
	 * Count of cat shadow frames; frame names are numbered from m_nCatAniIdx % 15 + 1, so they run
	 * 1 to 15.
	 */
	private final int CAT_SHADOW_SPRITE_NUM = 15;
	/**
	 * Mouse frames cycle 1 to 4 through index % 4 + 1.
	 */
	private final int MICE_SHADOW_SPRITE_NUM = 4;

	/**
	 * Tags let releaseResources find the background, title and score window with getChildByTag,
	 * since those sprites are not kept in fields.
	 */
	private final int kTagBg = 0, kTagAlpha = 1, kTagTitle = 2, kTagTotalScore = 3;
	/**
	 * Z-orders: the background draws beneath everything, and the menu draws above the overlay,
	 * title, score window and shadows, which share order 0.
	 */
	private final int kOrderBg = -1, kOrderAlpha = 0, kOrderMenu = 1;

	/**
	 * Light overlay; animationTimer moves it to a new random offset from the screen centre on each
	 * tick.
	 */
	private CCSprite m_pAlpaSprite;
	private CCMenuItemSprite m_pPlayItem;
	private CCMenuItemSprite m_pOptionItem;
	private CCMenuItemSprite m_pExtraItem;
	private CCMenu m_pMainMenu;
	/**
	 * Each shadow is a pair made of a body sprite and a skewed copy anchored at its top. The timer
	 * keeps both at the same x.
	 */
	private CCSprite m_pCatShadowSprite;
	private CCSprite m_pCatShadowSkewSprite;
	/**
	 * Lead mouse; its x decides which run phase is active, and the four followers are placed at
	 * fixed offsets from it.
	 */
	private CCSprite m_pMiceShadowSprite;
	private CCSprite m_pMiceShadowSkewSprite;
	private CCSprite m_pMiceShadowSprite1;
	private CCSprite m_pMiceShadowSkewSprite1;
	private CCSprite m_pMiceShadowSprite2;
	private CCSprite m_pMiceShadowSkewSprite2;
	private CCSprite m_pMiceShadowSprite3;
	private CCSprite m_pMiceShadowSkewSprite3;
	private CCSprite m_pMiceShadowSprite4;
	private CCSprite m_pMiceShadowSkewSprite4;
	/**
	 * Tick counters: a sprite's x is a fixed step times its counter, so the counter sets both
	 * position and animation frame. Both are reset to 0 when the direction flips.
	 */
	private int m_nMiceAniIdx;
	private int m_nCatAniIdx;
	/**
	 * 1 selects the right-to-left run, and -1 selects the left-to-right run.
	 */
	private int m_nAniDirect;

	/** @endcond */

	/**
	 * Constructor
	 */
	public MainScene() {
		// Remove any possible left over actions
		CCActionManager.sharedManager().removeAllActions();

		// Stops and frees the in-game player so only menu music can play; nulling it lets later
		// code create it again.
		if (G.musicGame != null) {
			if (G.musicGame.isPlaying()) {
				G.musicGame.stop();
			}
			G.musicGame.release();
			G.musicGame = null;
		}

		// The menu player is created once and kept in G, so returning to this menu reuses it
		// instead of creating a second player.
		if (G.musicMenu == null) {
			G.musicMenu = MediaPlayer.create(CCDirector.sharedDirector().getActivity().getApplicationContext(),
					R.raw.bgm_mainmenu);
			G.musicMenu.setLooping(true);
		}
		// Music starts only when the music flag is 1.
		if (G.g_nMusicFlag == 1)
			G.musicMenu.start();
		// A game count of 0 marks a first launch, which is recorded as 1 and saved at once.
		if (G.g_nGameNum == 0) {
			G.g_nGameNum = 1;
			G.saveUserInfo();
		}

		// One frame of the menu atlas serves as a marker. If it is absent, every cached texture
		// and frame is dropped before the menu plist loads. If it is present, loading is skipped
		// and the cached frames are used.
		if (spFrmCache.getSpriteFrame("uio_stagesel_light.png") == null) {
			// Remove textures from memory
			CCTextureCache.sharedTextureCache().removeAllTextures();

			// remove loaded frames
			spFrmCache.removeAllSpriteFrames();

			spFrmCache.addSpriteFrames("image/pvr/uio_mainmenu.plist");
		}
		// Create the background.
		CCSprite bgSprite = CCSprite.sprite("image/png/uio_mainsel_wall.jpg");
		// Centred and stretched by separate X and Y factors to cover the screen.
		bgSprite.setPosition(G.g_nWidth / 2, G.g_nHeight / 2);
		bgSprite.setScaleX(G.g_fScaleX);
		bgSprite.setScaleY(G.g_fScaleY);
		addChild(bgSprite, kOrderBg, kTagBg);

		// Create the alpha blending.
		m_pAlpaSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_stagesel_light.png"));
		// The overlay is scaled to 3.5 times the screen factors and centred; the timer moves it
		// from here.
		m_pAlpaSprite.setScaleX(G.g_fScaleX * 3.5f);
		m_pAlpaSprite.setScaleY(G.g_fScaleY * 3.5f);
		m_pAlpaSprite.setPosition(G.g_nWidth / 2, G.g_nHeight / 2);
		addChild(m_pAlpaSprite, kOrderAlpha, kTagAlpha);

		// Create the title.
		CCSprite titleSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_mainsel_logo.png"));
		titleSprite.setPosition(G.g_nWidth / 2, G.g_nHeight * 0.75f);
		titleSprite.setScaleX(G.g_fScaleX);
		titleSprite.setScaleY(G.g_fScaleY);
		addChild(titleSprite, kOrderAlpha, kTagTitle);

		// Create the scroe window.
		CCSprite totalScoreSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_mainsel_totalscore_window.png"));
		// Placed at 70% of the width and 1/15 of the height.
		totalScoreSprite.setPosition(G.g_nWidth * 0.7f, G.g_nHeight / 15);
		totalScoreSprite.setScaleX(G.g_fScaleX);
		totalScoreSprite.setScaleY(G.g_fScaleY);
		addChild(totalScoreSprite, kOrderAlpha, kTagTotalScore);

		// Create the menu.
		CCSprite spNormal = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_mainsel_button_playgame.png"));
		CCSprite spSelected = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_mainsel_button_playgame_click.png"));

		// The callback is given as a method name string, so renaming onPlay, onOption or onExtra
		// breaks the button without any compile error.
		m_pPlayItem = CCMenuItemSprite.item(spNormal, spSelected, this, "onPlay");
		// Buttons are stacked at 50%, 40% and 30% of the screen height.
		m_pPlayItem.setPosition(G.g_nWidth / 2, G.g_nHeight / 2);
		m_pPlayItem.setScaleX(G.g_fScaleX);
		m_pPlayItem.setScaleY(G.g_fScaleY);

		spNormal = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_mainsel_button_options.png"));
		spSelected = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_mainsel_button_options_click.png"));
		m_pOptionItem = CCMenuItemSprite.item(spNormal, spSelected, this, "onOption");
		m_pOptionItem.setPosition(G.g_nWidth / 2, G.g_nHeight * 0.4f);
		m_pOptionItem.setScaleX(G.g_fScaleX);
		m_pOptionItem.setScaleY(G.g_fScaleY);

		spNormal = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_mainsel_button_extra.png"));
		spSelected = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_mainsel_button_extra_click.png"));
		m_pExtraItem = CCMenuItemSprite.item(spNormal, spSelected, this, "onExtra");
		m_pExtraItem.setPosition(G.g_nWidth / 2, G.g_nHeight * 0.3f);
		m_pExtraItem.setScaleX(G.g_fScaleX);
		m_pExtraItem.setScaleY(G.g_fScaleY);

		m_pMainMenu = CCMenu.menu(m_pPlayItem, m_pOptionItem, m_pExtraItem);

		// With the menu at the origin, the item positions above act as screen coordinates.
		m_pMainMenu.setPosition(0, 0);
		addChild(m_pMainMenu, kOrderMenu);

		// Create the shadows info...get the sprite.
		spFrmCache.addSpriteFrames("image/pvr/uio_shadow.plist");

		// Cat shadow
		m_pCatShadowSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_mainsel_cat_shadow0001.png"));
		// Starts 1.5 screen widths to the right, off screen; the timer sets the running heights.
		m_pCatShadowSprite.setPosition(G.g_nWidth * 1.5f, G.g_nHeight / 10);
		m_pCatShadowSkewSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_mainsel_cat_shadow_skew_0001.png"));
		m_pCatShadowSkewSprite.setPosition(G.g_nWidth * 1.5f, G.g_nHeight / 12);
		// The anchor is at the top centre, so the skewed copy hangs below its position and leans
		// about that point.
		m_pCatShadowSkewSprite.setAnchorPoint(0.5f, 1);

		m_pCatShadowSprite.setScaleX(G.g_fScaleX);
		m_pCatShadowSprite.setScaleY(G.g_fScaleY);
		m_pCatShadowSkewSprite.setScaleX(G.g_fScaleX);
		m_pCatShadowSkewSprite.setScaleY(G.g_fScaleY);

		addChild(m_pCatShadowSprite, kOrderAlpha);
		addChild(m_pCatShadowSkewSprite, kOrderAlpha);
		// Mice shadow
		m_pMiceShadowSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_mainsel_mouse_shadow0001.png"));
		m_pMiceShadowSprite.setPosition(G.g_nWidth * 1.5f, G.g_nHeight / 8);
		m_pMiceShadowSkewSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_mainsel_mouse_shadow_skew.png"));
		m_pMiceShadowSkewSprite.setPosition(G.g_nWidth * 1.5f, G.g_nHeight / 10);
		m_pMiceShadowSkewSprite.setAnchorPoint(0.5f, 1);
		m_pMiceShadowSprite.setScaleX(G.g_fScaleX);
		m_pMiceShadowSprite.setScaleY(G.g_fScaleY);
		m_pMiceShadowSkewSprite.setScaleX(G.g_fScaleX);
		m_pMiceShadowSkewSprite.setScaleY(G.g_fScaleY);
		addChild(m_pMiceShadowSprite, kOrderAlpha);
		addChild(m_pMiceShadowSkewSprite, kOrderAlpha);
		// Four more mice are built exactly like the first; only the timer's offsets and frame
		// formulas tell them apart.
		m_pMiceShadowSprite1 = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_mainsel_mouse_shadow0001.png"));
		m_pMiceShadowSprite1.setPosition(G.g_nWidth * 1.5f, G.g_nHeight / 8);
		m_pMiceShadowSkewSprite1 = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_mainsel_mouse_shadow_skew.png"));
		m_pMiceShadowSkewSprite1.setPosition(G.g_nWidth * 1.5f, G.g_nHeight / 10);
		m_pMiceShadowSkewSprite1.setAnchorPoint(0.5f, 1);
		m_pMiceShadowSprite1.setScaleX(G.g_fScaleX);
		m_pMiceShadowSprite1.setScaleY(G.g_fScaleY);
		m_pMiceShadowSkewSprite1.setScaleX(G.g_fScaleX);
		m_pMiceShadowSkewSprite1.setScaleY(G.g_fScaleY);
		addChild(m_pMiceShadowSprite1, kOrderAlpha);
		addChild(m_pMiceShadowSkewSprite1, kOrderAlpha);
		m_pMiceShadowSprite2 = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_mainsel_mouse_shadow0001.png"));
		m_pMiceShadowSprite2.setPosition(G.g_nWidth * 1.5f, G.g_nHeight / 8);
		m_pMiceShadowSkewSprite2 = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_mainsel_mouse_shadow_skew.png"));
		m_pMiceShadowSkewSprite2.setPosition(G.g_nWidth * 1.5f, G.g_nHeight / 10);
		m_pMiceShadowSkewSprite2.setAnchorPoint(0.5f, 1);
		m_pMiceShadowSprite2.setScaleX(G.g_fScaleX);
		m_pMiceShadowSprite2.setScaleY(G.g_fScaleY);
		m_pMiceShadowSkewSprite2.setScaleX(G.g_fScaleX);
		m_pMiceShadowSkewSprite2.setScaleY(G.g_fScaleY);
		addChild(m_pMiceShadowSprite2, kOrderAlpha);
		addChild(m_pMiceShadowSkewSprite2, kOrderAlpha);
		m_pMiceShadowSprite3 = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_mainsel_mouse_shadow0001.png"));
		m_pMiceShadowSprite3.setPosition(G.g_nWidth * 1.5f, G.g_nHeight / 8);
		m_pMiceShadowSkewSprite3 = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_mainsel_mouse_shadow_skew.png"));
		m_pMiceShadowSkewSprite3.setPosition(G.g_nWidth * 1.5f, G.g_nHeight / 10);
		m_pMiceShadowSkewSprite3.setAnchorPoint(0.5f, 1);
		m_pMiceShadowSprite3.setScaleX(G.g_fScaleX);
		m_pMiceShadowSprite3.setScaleY(G.g_fScaleY);
		m_pMiceShadowSkewSprite3.setScaleX(G.g_fScaleX);
		m_pMiceShadowSkewSprite3.setScaleY(G.g_fScaleY);
		addChild(m_pMiceShadowSprite3, kOrderAlpha);
		addChild(m_pMiceShadowSkewSprite3, kOrderAlpha);
		m_pMiceShadowSprite4 = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_mainsel_mouse_shadow0001.png"));
		m_pMiceShadowSprite4.setPosition(G.g_nWidth * 1.5f, G.g_nHeight / 8);
		m_pMiceShadowSkewSprite4 = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_mainsel_mouse_shadow_skew.png"));
		m_pMiceShadowSkewSprite4.setPosition(G.g_nWidth * 1.5f, G.g_nHeight / 10);
		m_pMiceShadowSkewSprite4.setAnchorPoint(0.5f, 1);
		m_pMiceShadowSprite4.setScaleX(G.g_fScaleX);
		m_pMiceShadowSprite4.setScaleY(G.g_fScaleY);
		m_pMiceShadowSkewSprite4.setScaleX(G.g_fScaleX);
		m_pMiceShadowSkewSprite4.setScaleY(G.g_fScaleY);
		addChild(m_pMiceShadowSprite4, kOrderAlpha);
		addChild(m_pMiceShadowSkewSprite4, kOrderAlpha);

		// Starts in the right-to-left phase with both counters at zero.
		m_nMiceAniIdx = 0;
		m_nCatAniIdx = 0;
		m_nAniDirect = 1;
		// The timer is scheduled by name every 1/60 s. Motion moves one fixed step per call, so
		// its speed follows the call rate, not dt.
		schedule("animationTimer", 1.0f / 60.0f);
	}

	public void animationTimer(float dt) {
		// Jitter is Math.random()*100 modulo (int)width/150, which is integer division. For a
		// width of 800 the divisor is 5, so each axis moves 0 to under 5 units; the y offset uses
		// the width as well.
		m_pAlpaSprite.setPosition((float) (G.g_nWidth / 2 + Math.random() * 100 % ((int) G.g_nWidth / 150)),
				(float) (G.g_nHeight / 2 + Math.random() * 100 % ((int) G.g_nWidth / 150)));
		// The mice run first; the cat runs once the lead mouse has passed its end point.
		if (m_nAniDirect == 1) {
			// Mice running from right to left.
			if (m_pMiceShadowSprite.getPosition().x > G.g_nWidth * -0.5f) {
				// Frame from the tick count; for example, tick 6 gives 6 % 4 + 1 = frame 3.
				String frameName = String.format("uio_mainsel_mouse_shadow%04d.png", m_nMiceAniIdx % MICE_SHADOW_SPRITE_NUM + 1);
				m_pMiceShadowSprite.setDisplayFrame(spFrmCache.spriteFrameByName(frameName));
				m_pMiceShadowSprite.setFlipX(false);
				// x = 1.5W - tick * G.getX(5), so the run ends after the tick where x is at or
				// below -0.5W. The body is drawn at H/4.9.
				m_pMiceShadowSprite.setPosition(G.g_nWidth * 1.5f - m_nMiceAniIdx * G.getX(5), G.g_nHeight / 4.9f);
				// The skewed copy follows the body's x at the lower fixed height H/7.4, and its
				// slant depends on where it is across the screen.
				m_pMiceShadowSkewSprite.setPosition(m_pMiceShadowSprite.getPosition().x, G.g_nHeight / 7.4f);
				m_pMiceShadowSkewSprite.setAnchorPoint(0.5f, 1);
				m_pMiceShadowSkewSprite.setSkewX(getSkewDegree(m_pMiceShadowSprite.getPosition().x));

				// Followers use shifted or slowed indices so the mice do not step in sync. At tick
				// 12 the lead shows frame 1; followers 1 to 4 show frames 2, 4, 1 and 3.
				frameName = String.format("uio_mainsel_mouse_shadow%04d.png", (m_nMiceAniIdx + 5) % MICE_SHADOW_SPRITE_NUM + 1);
				m_pMiceShadowSprite1.setDisplayFrame(spFrmCache.spriteFrameByName(frameName));
				m_pMiceShadowSprite1.setFlipX(false);
				// Followers trail to the right of the lead by 50, 70, 110 and 140 G.getX units and
				// copy its height.
				m_pMiceShadowSprite1.setPosition(m_pMiceShadowSprite.getPosition().x + G.getX(50),
						m_pMiceShadowSprite.getPosition().y);
				m_pMiceShadowSkewSprite1.setPosition(m_pMiceShadowSprite1.getPosition().x,
						m_pMiceShadowSkewSprite.getPosition().y);
				m_pMiceShadowSkewSprite1.setAnchorPoint(0.5f, 1);
				m_pMiceShadowSkewSprite1.setSkewX(getSkewDegree(m_pMiceShadowSprite1.getPosition().x));

				frameName = String.format("uio_mainsel_mouse_shadow%04d.png", m_nMiceAniIdx / 4 % MICE_SHADOW_SPRITE_NUM + 1);
				m_pMiceShadowSprite2.setDisplayFrame(spFrmCache.spriteFrameByName(frameName));
				m_pMiceShadowSprite2.setFlipX(false);
				m_pMiceShadowSprite2.setPosition(m_pMiceShadowSprite.getPosition().x + G.getX(70),
						m_pMiceShadowSprite.getPosition().y);
				m_pMiceShadowSkewSprite2.setPosition(m_pMiceShadowSprite2.getPosition().x,
						m_pMiceShadowSkewSprite.getPosition().y);
				m_pMiceShadowSkewSprite2.setAnchorPoint(0.5f, 1);
				m_pMiceShadowSkewSprite2.setSkewX(getSkewDegree(m_pMiceShadowSprite2.getPosition().x));

				frameName = String.format("uio_mainsel_mouse_shadow%04d.png", m_nMiceAniIdx / 3 % MICE_SHADOW_SPRITE_NUM + 1);
				m_pMiceShadowSprite3.setDisplayFrame(spFrmCache.spriteFrameByName(frameName));
				m_pMiceShadowSprite3.setFlipX(false);
				m_pMiceShadowSprite3.setPosition(m_pMiceShadowSprite.getPosition().x + G.getX(110),
						m_pMiceShadowSprite.getPosition().y);
				m_pMiceShadowSkewSprite3.setPosition(m_pMiceShadowSprite3.getPosition().x,
						m_pMiceShadowSkewSprite.getPosition().y);
				m_pMiceShadowSkewSprite3.setAnchorPoint(0.5f, 1);
				m_pMiceShadowSkewSprite3.setSkewX(getSkewDegree(m_pMiceShadowSprite3.getPosition().x));

				frameName = String.format("uio_mainsel_mouse_shadow%04d.png", m_nMiceAniIdx / 2 % MICE_SHADOW_SPRITE_NUM + 1);
				m_pMiceShadowSprite4.setDisplayFrame(spFrmCache.spriteFrameByName(frameName));
				m_pMiceShadowSprite4.setFlipX(false);
				m_pMiceShadowSprite4.setPosition(m_pMiceShadowSprite.getPosition().x + G.getX(140),
						m_pMiceShadowSprite.getPosition().y);
				m_pMiceShadowSkewSprite4.setPosition(m_pMiceShadowSprite4.getPosition().x,
						m_pMiceShadowSkewSprite.getPosition().y);
				m_pMiceShadowSkewSprite4.setAnchorPoint(0.5f, 1);
				m_pMiceShadowSkewSprite4.setSkewX(getSkewDegree(m_pMiceShadowSprite4.getPosition().x));

				// The counter only advances while the lead mouse is still running.
				m_nMiceAniIdx++;
			}
			// The cat runs only after the lead mouse passes -0.5W and until the cat itself passes
			// it. From then on the mice stay where they stopped.
			if (m_pMiceShadowSprite.getPosition().x <= G.g_nWidth * -0.5f
					&& m_pCatShadowSprite.getPosition().x > G.g_nWidth * -0.5f) {
				// Body and skew frames share one index, cycling through 15 frames.
				String frameName = String.format("uio_mainsel_cat_shadow%04d.png", m_nCatAniIdx % CAT_SHADOW_SPRITE_NUM + 1);
				String skewFrameName = String.format("uio_mainsel_cat_shadow_skew_%04d.png", m_nCatAniIdx % CAT_SHADOW_SPRITE_NUM + 1);
				m_pCatShadowSprite.setDisplayFrame(spFrmCache.spriteFrameByName(frameName));
				m_pCatShadowSkewSprite.setDisplayFrame(spFrmCache.spriteFrameByName(skewFrameName));
				m_pCatShadowSprite.setFlipX(false);
				m_pCatShadowSkewSprite.setFlipX(false);
				// The cat moves 3 units per tick, slower than the mice's 5, at height H/3.1.
				m_pCatShadowSprite.setPosition(G.g_nWidth * 1.5f - m_nCatAniIdx * G.getX(3), G.g_nHeight / 3.1f);
				m_pCatShadowSkewSprite.setPosition(m_pCatShadowSprite.getPosition().x, G.g_nHeight / 7.6f);
				m_pCatShadowSkewSprite.setAnchorPoint(0.5f, 1);
				// The slant is taken from the skewed copy's x, which was just set equal to the
				// cat's x.
				m_pCatShadowSkewSprite.setSkewX(getSkewDegree(m_pCatShadowSkewSprite.getPosition().x));

				m_nCatAniIdx++;
				// Once the cat is past the left limit, the direction flips and both counters
				// reset, so the next tick starts the mice from -0.5W.
				if (m_pCatShadowSkewSprite.getPosition().x <= G.g_nWidth * -0.5f) {
					m_nAniDirect = -1;
					m_nCatAniIdx = 0;
					m_nMiceAniIdx = 0;
				}

			}
		} else {
			// Mice running from left to right.
			if (m_pMiceShadowSprite.getPosition().x < G.g_nWidth * 1.5f) {
				// This is the mirror of the branch above. Sprites are flipped and start at -0.5W,
				// moving right until 1.5W.
				String frameName = String.format("uio_mainsel_mouse_shadow%04d.png", m_nMiceAniIdx % MICE_SHADOW_SPRITE_NUM + 1);
				m_pMiceShadowSprite.setDisplayFrame(spFrmCache.spriteFrameByName(frameName));
				m_pMiceShadowSprite.setFlipX(true);
				// x = tick * G.getX(5) - 0.5W; at tick 0 this puts the lead at the left start
				// point.
				m_pMiceShadowSprite.setPosition(m_nMiceAniIdx * G.getX(5) - G.g_nWidth * 0.5f, G.g_nHeight / 4.9f);
				m_pMiceShadowSkewSprite.setPosition(m_pMiceShadowSprite.getPosition().x, G.g_nHeight / 7.4f);
				m_pMiceShadowSkewSprite.setAnchorPoint(0.5f, 1);
				m_pMiceShadowSkewSprite.setSkewX(getSkewDegree(m_pMiceShadowSprite.getPosition().x));

				frameName = String.format("uio_mainsel_mouse_shadow%04d.png", (m_nMiceAniIdx + 5) % MICE_SHADOW_SPRITE_NUM + 1);
				m_pMiceShadowSprite1.setDisplayFrame(spFrmCache.spriteFrameByName(frameName));
				m_pMiceShadowSprite1.setFlipX(true);
				// Offsets are subtracted here, so the followers trail to the lead's left.
				m_pMiceShadowSprite1.setPosition(m_pMiceShadowSprite.getPosition().x - G.getX(50),
						m_pMiceShadowSprite.getPosition().y);
				m_pMiceShadowSkewSprite1.setPosition(m_pMiceShadowSprite1.getPosition().x,
						m_pMiceShadowSkewSprite.getPosition().y);
				m_pMiceShadowSkewSprite1.setAnchorPoint(0.5f, 1);
				m_pMiceShadowSkewSprite1.setSkewX(getSkewDegree(m_pMiceShadowSprite1.getPosition().x));

				frameName = String.format("uio_mainsel_mouse_shadow%04d.png", m_nMiceAniIdx / 4 % MICE_SHADOW_SPRITE_NUM + 1);
				m_pMiceShadowSprite2.setDisplayFrame(spFrmCache.spriteFrameByName(frameName));
				m_pMiceShadowSprite2.setFlipX(true);
				m_pMiceShadowSprite2.setPosition(m_pMiceShadowSprite.getPosition().x - G.getX(70),
						m_pMiceShadowSprite.getPosition().y);
				m_pMiceShadowSkewSprite2.setPosition(m_pMiceShadowSprite2.getPosition().x,
						m_pMiceShadowSkewSprite.getPosition().y);
				m_pMiceShadowSkewSprite2.setAnchorPoint(0.5f, 1);
				m_pMiceShadowSkewSprite2.setSkewX(getSkewDegree(m_pMiceShadowSprite2.getPosition().x));

				frameName = String.format("uio_mainsel_mouse_shadow%04d.png", m_nMiceAniIdx / 3 % MICE_SHADOW_SPRITE_NUM + 1);
				m_pMiceShadowSprite3.setDisplayFrame(spFrmCache.spriteFrameByName(frameName));
				m_pMiceShadowSprite3.setFlipX(true);
				m_pMiceShadowSprite3.setPosition(m_pMiceShadowSprite.getPosition().x - G.getX(110),
						m_pMiceShadowSprite.getPosition().y);
				m_pMiceShadowSkewSprite3.setPosition(m_pMiceShadowSprite3.getPosition().x,
						m_pMiceShadowSkewSprite.getPosition().y);
				m_pMiceShadowSkewSprite3.setAnchorPoint(0.5f, 1);
				m_pMiceShadowSkewSprite3.setSkewX(getSkewDegree(m_pMiceShadowSprite3.getPosition().x));

				frameName = String.format("uio_mainsel_mouse_shadow%04d.png", m_nMiceAniIdx / 2 % MICE_SHADOW_SPRITE_NUM + 1);
				m_pMiceShadowSprite4.setDisplayFrame(spFrmCache.spriteFrameByName(frameName));
				m_pMiceShadowSprite4.setFlipX(true);
				m_pMiceShadowSprite4.setPosition(m_pMiceShadowSprite.getPosition().x - G.getX(140),
						m_pMiceShadowSprite.getPosition().y);
				m_pMiceShadowSkewSprite4.setPosition(m_pMiceShadowSprite4.getPosition().x,
						m_pMiceShadowSkewSprite.getPosition().y);
				m_pMiceShadowSkewSprite4.setAnchorPoint(0.5f, 1);
				m_pMiceShadowSkewSprite4.setSkewX(getSkewDegree(m_pMiceShadowSprite4.getPosition().x));

				m_nMiceAniIdx++;
			}
			// The cat starts once the lead mouse reaches 1.5W and stops when the cat does.
			if (m_pMiceShadowSprite.getPosition().x >= G.g_nWidth * 1.5f
					&& m_pCatShadowSprite.getPosition().x < G.g_nWidth * 1.5f) {
				String frameName = String.format("uio_mainsel_cat_shadow%04d.png", m_nCatAniIdx % CAT_SHADOW_SPRITE_NUM + 1);
				String skewFrameName = String.format("uio_mainsel_cat_shadow_skew_%04d.png", m_nCatAniIdx % CAT_SHADOW_SPRITE_NUM + 1);
				m_pCatShadowSprite.setDisplayFrame(spFrmCache.spriteFrameByName(frameName));
				m_pCatShadowSkewSprite.setDisplayFrame(spFrmCache.spriteFrameByName(skewFrameName));
				m_pCatShadowSprite.setFlipX(true);
				m_pCatShadowSkewSprite.setFlipX(true);
				// The cat's x grows from -0.5W by 3 units per tick.
				m_pCatShadowSprite.setPosition(m_nCatAniIdx * G.getX(3) - G.g_nWidth * 0.5f, G.g_nHeight / 3.1f);
				m_pCatShadowSkewSprite.setPosition(m_pCatShadowSprite.getPosition().x, G.g_nHeight / 7.6f);
				m_pCatShadowSkewSprite.setAnchorPoint(0.5f, 1);
				m_pCatShadowSkewSprite.setSkewX(getSkewDegree(m_pCatShadowSkewSprite.getPosition().x));

				m_nCatAniIdx++;

				// Crossing 1.5W switches back to the right-to-left phase with counters reset.
				if (m_pCatShadowSkewSprite.getPosition().x >= G.g_nWidth * 1.5f) {
					m_nAniDirect = 1;
					m_nCatAniIdx = 0;
					m_nMiceAniIdx = 0;
				}
			}
		}
	}

	// Skew goes linearly from 60 to -60 degrees as x runs from -0.5 to 1.5 screen widths.
	private float getSkewDegree(float x) {
		// Worked values: x = -0.5W gives 60; x = 0.5W gives 60 - (120 / 2W) * W = 0; x = 1.5W
		// gives -60.
		return 60 - 120.0f / (G.g_nWidth * 2) * (G.g_nWidth * 0.5f + x);
	}

	/**
	 * Play the game. Go to level selection.
	 */
	public void onPlay() {
		// The tap sound plays only when the sound flag is 1.
		if (G.g_nSoundFlag == 1)
			SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity(), R.raw.sfx_button_tap);
		// The menu player is stopped but kept in G, so the constructor can restart it when the
		// menu returns.
		if (G.g_nMusicFlag == 1)
			G.musicMenu.stop();
		// Records in G that the level scene was entered from this menu.
		G.g_bIsFromMainMenu = true;
		// The timer is stopped before the scene change so no tick runs against sprites that onExit
		// is releasing.
		unschedule("animationTimer");
		// A fresh scene wraps the new layer, and replaceScene swaps it in, which triggers this
		// layer's onExit.
		CCScene scene = CCScene.node();
		scene.addChild(new LevelScene());
		CCDirector.sharedDirector().replaceScene(scene);
	}

	/**
	 * Go to options scene.
	 */
	public void onOption() {
		// Same as onPlay, except the menu music keeps playing and the main-menu flag is left
		// unchanged.
		if (G.g_nSoundFlag == 1)
			SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity(), R.raw.sfx_button_tap);
		unschedule("animationTimer");
		CCScene scene = CCScene.node();
		scene.addChild(new OptionScene());
		CCDirector.sharedDirector().replaceScene(scene);
	}

	/**
	 * Go to extras scene.
	 */
	public void onExtra() {
		if (G.g_nSoundFlag == 1)
			SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity(), R.raw.sfx_button_tap);
		// The timer is unscheduled before leaving, as in the other callbacks.
		unschedule("animationTimer");
		CCScene scene = CCScene.node();
		scene.addChild(new ExtrasScene());
		CCDirector.sharedDirector().replaceScene(scene);
	}

	private void releaseSprite(CCSprite sp) {
		// Removes the sprite's texture from the shared cache. The sprite node stays in the tree
		// until onExit removes the children.
		CCTexture2D tex = sp.getTexture();
		CCTextureCache.sharedTextureCache().removeTexture(tex);

	}

	private void releaseResources() {
		// Tagged children must be looked up before onExit removes all children, or getChildByTag
		// would find nothing.
		releaseSprite((CCSprite) getChildByTag(kTagBg));

		releaseSprite(m_pAlpaSprite);

		releaseSprite((CCSprite) getChildByTag(kTagTitle));

		releaseSprite((CCSprite) getChildByTag(kTagTotalScore));

		// Button images were created as CCSprite, so the casts match how the items were built.
		releaseSprite((CCSprite) m_pPlayItem.getNormalImage());
		releaseSprite((CCSprite) m_pPlayItem.getSelectedImage());
		releaseSprite((CCSprite) m_pOptionItem.getNormalImage());
		releaseSprite((CCSprite) m_pOptionItem.getSelectedImage());
		releaseSprite((CCSprite) m_pExtraItem.getNormalImage());
		releaseSprite((CCSprite) m_pExtraItem.getSelectedImage());

		releaseSprite(m_pCatShadowSprite);
		releaseSprite(m_pCatShadowSkewSprite);

		// All five mice use frames from the same shadow atlas, so these calls can name the same
		// texture more than once.
		releaseSprite(m_pMiceShadowSprite);
		releaseSprite(m_pMiceShadowSkewSprite);
		releaseSprite(m_pMiceShadowSprite1);
		releaseSprite(m_pMiceShadowSkewSprite1);
		releaseSprite(m_pMiceShadowSprite2);
		releaseSprite(m_pMiceShadowSkewSprite2);
		releaseSprite(m_pMiceShadowSprite3);
		releaseSprite(m_pMiceShadowSkewSprite3);
		releaseSprite(m_pMiceShadowSprite4);
		releaseSprite(m_pMiceShadowSkewSprite4);

		CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrame("image/pvr/uio_shadow.plist");
	}

	@Override
	public void onExit() {
		// Releases textures first, while the fields and tagged children are still attached, then
		// clears the node tree.
		releaseResources();

		// Clears from the inside out: the button images, then the menu's items, then everything on
		// the layer. The true argument asks for cleanup of each removed node.
		m_pPlayItem.removeAllChildren(true);
		m_pOptionItem.removeAllChildren(true);
		m_pExtraItem.removeAllChildren(true);
		m_pMainMenu.removeAllChildren(true);
		this.removeAllChildren(true);
		// The base class exit runs last, after this layer has released its own resources.
		super.onExit();
	}
}
