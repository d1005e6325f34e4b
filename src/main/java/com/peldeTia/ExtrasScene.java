/*
 * Builds the extras menu layer: a scaled background, a jittering light sprite, a title and four
 * sprite buttons. Before building, it loads the menu sprite atlas if its frames are missing from
 * the shared cache. Intro, Ending and Credits play a tap sound when G.g_nSoundFlag is 1 and store
 * a movie index in G.g_nMovieIdx, while Back returns to MainScene. Ending is enabled only when
 * G.g_bIsComplate is set at construction. A callback scheduled at 60 Hz moves the light each
 * frame. On exit the layer drops its sprites' textures from the shared texture cache, stops its
 * callbacks and removes its children before CCLayer.onExit runs.
 */
package com.peldeTia;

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

public class ExtrasScene extends CCLayer {

    private CCSpriteFrameCache spFrmCache = CCSpriteFrameCache.sharedSpriteFrameCache();

    //Spirte Tag
    private final int kTagBg = 0;
    /**
     * Tags let releaseResources find the background and title again through getChildByTag, since
     * only the light sprite is kept in a field.
     */
    private final int kTagAlpha = 1;
    private final int kTagTitle = 2;

    //Spirte Order
    private final int kOrderBg = -1;
    /**
     * Children with equal z-order draw in insertion order, so the title, added after the light,
     * draws over it; the menu at order 1 draws over both.
     */
    private final int kOrderAlpha = 0;
    private final int kOrderMenu = 1;

    //Sprite virables
    private CCSprite m_pAlpaSprite;

    //Menu virables
    private CCMenuItemSprite m_pIntroItem;                //인트로
    private CCMenuItemSprite m_pEndingItem;               //엔딩
    private CCMenuItemSprite m_pCreditsItem;              //크레딧
    private CCMenuItemSprite m_pBackItem;                //뒤로
    private CCMenu m_pMainMenu;


    public ExtrasScene() {



        // Clears every running action in the shared action manager, including any left by the
        // previous scene.
        CCActionManager.sharedManager().removeAllActions();                      // 스케줄 다 날림
        // The light frame is the check for whether the menu atlas is loaded. When it is absent,
        // all cached frames and textures are dropped before the plist is added, so every
        // spriteFrameByName call below relies on that plist supplying these frame names.
        if (spFrmCache.getSpriteFrame("uio_stagesel_light.png") == null) {

            spFrmCache.removeAllSpriteFrames();
            CCTextureCache.sharedTextureCache().removeAllTextures();
            spFrmCache.addSpriteFrames("image/pvr/uio_mainmenu.plist");

        }


        //Background
        CCSprite bgSprite = CCSprite.sprite("image/png/uio_mainsel_wall.jpg");
        // Centered and scaled by the global per-axis factors, as every sprite in this layer is.
        bgSprite.setPosition(G.g_nWidth / 2, G.g_nHeight / 2);
        bgSprite.setScaleX(G.g_fScaleX);
        bgSprite.setScaleY(G.g_fScaleY);
        addChild(bgSprite, kOrderBg, kTagBg);


        //Light
        m_pAlpaSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_stagesel_light.png"));
        // The light is drawn at 3.5 times the normal screen scale.
        m_pAlpaSprite.setScaleX(G.g_fScaleX * 3.5f);
        m_pAlpaSprite.setScaleY(G.g_fScaleY * 3.5f);
        m_pAlpaSprite.setPosition(G.g_nWidth / 2, G.g_nHeight / 2);
        addChild(m_pAlpaSprite, kOrderAlpha, kTagAlpha);


        //Title Sprite
        CCSprite titleSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_mainsel_logo.png"));
        // The title sits three quarters of the way up, above the buttons at 50%, 40%, 30% and 5%
        // of the height.
        titleSprite.setPosition(G.g_nWidth / 2, G.g_nHeight * 0.75f);
        titleSprite.setScaleX(G.g_fScaleX);
        titleSprite.setScaleY(G.g_fScaleY);
        addChild(titleSprite, kOrderAlpha, kTagTitle);                                //addTitleSprite



        // Menu
        CCSprite spNormal = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_extrasel_button_intro.png"));
        CCSprite spSelected = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_extrasel_button_intro_click.png"));

        // The selector is a method name string resolved on this object when the item is tapped, so
        // renaming onIntro, onEnding, onCredits or onBack means changing these strings too.
        m_pIntroItem = CCMenuItemSprite.item(spNormal, spSelected , this, "onIntro");
        m_pIntroItem.setPosition(G.g_nWidth / 2, G.g_nHeight / 2);
        m_pIntroItem.setScaleX(G.g_fScaleX);
        m_pIntroItem.setScaleY(G.g_fScaleY);

        spNormal = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_extrasel_button_ending.png"));
        spSelected = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_extrasel_button_ending_click.png"));
        CCSprite spDisabled = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_extrasel_button_ending_disabled.png"));

        // This five-argument form adds the disabled image, which is shown when the item is
        // disabled below.
        m_pEndingItem = CCMenuItemSprite.item(spNormal, spSelected, spDisabled, this, "onEnding");
        m_pEndingItem.setPosition(G.g_nWidth / 2, G.g_nHeight * 0.4f);
        m_pEndingItem.setScaleX(G.g_fScaleX);
        m_pEndingItem.setScaleY(G.g_fScaleY);

        spNormal = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_extrasel_button_credits.png"));
        spSelected = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_extrasel_button_credits_click.png"));

        m_pCreditsItem = CCMenuItemSprite.item(spNormal, spSelected , this, "onCredits");
        m_pCreditsItem.setPosition(G.g_nWidth / 2, G.g_nHeight * 0.3f);
        m_pCreditsItem.setScaleX( G.g_fScaleX );
        m_pCreditsItem.setScaleY( G.g_fScaleY );

        spNormal = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_stagenav_button_back.png"));
        spSelected = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_stagenav_button_back_click.png"));

        m_pBackItem = CCMenuItemSprite.item(spNormal, spSelected , this, "onBack");
        // Places the button at bottom left; on an 800 by 480 screen this gives x = 133.3 and y =
        // 24.
        m_pBackItem.setPosition(G.g_nWidth / 6, G.g_nHeight * 0.05f);
        m_pBackItem.setScaleX( G.g_fScaleX );
        m_pBackItem.setScaleY( G.g_fScaleY );


        // Ending은 회색 버튼, 게임을 모두 클리어해야 On됨(G.g_bIsComplate 가지고 판별)
        if(!G.g_bIsComplate)
            m_pEndingItem.setIsEnabled(false);



        // CCMenu places itself at screen center by default; moving it to the origin lets the item
        // positions above act as layer coordinates.
        m_pMainMenu = CCMenu.menu( m_pIntroItem, m_pEndingItem, m_pCreditsItem, m_pBackItem );
        m_pMainMenu.setPosition( 0, 0 );
        addChild( m_pMainMenu , kOrderMenu );



        // Registers animationTimer by name at 60 calls per second; onBack and releaseResources
        // undo this.
        schedule("animationTimer", 1.0f / 60.f);


    }
    /**
     * Each tick places the light at the center plus a random offset on both axes:
     * Math.random()*100 modulo (int)width/150, using integer division. With width 800 the divisor
     * is 5, so offsets fall in [0, 5) and the light shimmers slightly up and right of center. The
     * width term is used for both axes.
     */
    public void animationTimer(float dt) {
        //Title에 있는 알파 애니메이션

        m_pAlpaSprite.setPosition((float) (G.g_nWidth / 2 + (Math.random() * 100) % ((int) G.g_nWidth / 150)), (float) (G.g_nHeight / 2 + (Math.random() * 100) % ((int) G.g_nWidth / 150)));
    }



    /**
     * Only plays the tap sound and records movie index 0 in G.g_nMovieIdx; no scene change happens
     * here.
     */
    public void onIntro() {
        if (G.g_nSoundFlag == 1) {
            SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity(), R.raw.sfx_button_tap);
        }


        G.g_nMovieIdx = 0;

    }

    public void onEnding() {
        if (G.g_nSoundFlag == 1) {
            SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity(), R.raw.sfx_button_tap);
        }

        // Index 1 can only be set when the item is enabled, which requires G.g_bIsComplate at
        // construction.
        G.g_nMovieIdx = 1;

    }

    public void onCredits() {
        if (G.g_nSoundFlag == 1) {
            SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity(), R.raw.sfx_button_tap);
        }

        G.g_nMovieIdx = 2;

    }

    public void onBack() {
        if (G.g_nSoundFlag == 1) {
            SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity(), R.raw.sfx_button_tap);
        }

        // Stopping the timer before the switch keeps it from firing on a layer that is being torn
        // down; releaseResources repeats this with unscheduleAllSelectors.
        unschedule("animationTimer");

        CCScene scene = CCScene.node();
        scene.addChild(new MainScene());
        // Replacing the scene runs this layer's onExit, which releases the textures and children
        // built in the constructor.
        CCDirector.sharedDirector().replaceScene(scene);

    }

    //스프라이트의 텍스쳐를 캐시에서 릴리즈 한다.
    private void releaseSprite(CCSprite sp){


        //스프라이트 텍스쳐 가져오기
        CCTexture2D tex = sp.getTexture();

        //텍스쳐 지우기
        CCTextureCache.sharedTextureCache().removeTexture(tex);

    }

    /**
     * Removes from the shared texture cache the texture behind every sprite this layer created,
     * reaching unnamed sprites through their tags and the items' image getters. It must run while
     * the children are still attached.
     */
    private void releaseResources() {

        //Background
        releaseSprite((CCSprite) getChildByTag(kTagBg));

        //Light
        releaseSprite(m_pAlpaSprite);

        //Title
        releaseSprite( (CCSprite) getChildByTag( kTagTitle ) );

        //Intro
        releaseSprite((CCSprite)m_pIntroItem.getNormalImage());
        // These casts hold because every item was built from CCSprite images in the constructor.
        releaseSprite((CCSprite)m_pIntroItem.getSelectedImage());

        //Ending
        releaseSprite((CCSprite)m_pEndingItem.getNormalImage());
        releaseSprite((CCSprite)m_pEndingItem.getSelectedImage());
        // Only the Ending item was given a disabled image, so only it releases one here.
        releaseSprite((CCSprite)m_pEndingItem.getDisabledImage());

        //Credits
        releaseSprite((CCSprite)m_pCreditsItem.getNormalImage());
        releaseSprite((CCSprite)m_pCreditsItem.getSelectedImage());

        //Back
        releaseSprite((CCSprite)m_pBackItem.getNormalImage());
        releaseSprite((CCSprite)m_pBackItem.getSelectedImage());

        // Also stops animationTimer when the layer leaves by a path other than onBack.
        unscheduleAllSelectors();
    }

    /**
     * Order matters: textures are released first because getChildByTag needs the children present.
     * Then the menu items, the menu and the layer's own children are removed with cleanup, and
     * CCLayer.onExit runs last.
     */
    @Override
    public void onExit() {

        //전에 있는 스프라이트를 메모리에서 지울 것이다.
        releaseResources();


        //Menu 없애버리는 것
        m_pIntroItem.removeAllChildren(true);
        m_pEndingItem.removeAllChildren(true);
        m_pCreditsItem.removeAllChildren(true);
        m_pBackItem.removeAllChildren(true);
        m_pMainMenu.removeAllChildren(true);

        //Master Node
        removeAllChildren(true);


        super.onExit();

    }
}
