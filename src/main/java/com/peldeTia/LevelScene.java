/*
 * Runs the level-select screen for four areas of 15 levels each, with the area taken from
 * G.g_nGameLevel as (level-1)/15. The constructor swaps the menu music for looping game music and
 * loads the area background. It then sums per-area score and cheese totals and builds two views: a
 * horizontally scrolling strip of door sprites (createDoorGroup) and a grid of 15 level buttons
 * (createLevelBtnGroup). m_bIsDoorViewed chooses the view, and doorGroupAnimation slides the strip
 * in or out. Tapping an unlocked door rebuilds the area through replaceBackgroundWithIdx, a button
 * starts GameScene, and onExit frees every texture.
 */
package com.peldeTia;

import android.media.MediaPlayer;
import android.view.MotionEvent;

import java.util.ArrayList;

import org.cocos2d.actions.CCActionManager;
import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.layers.CCTMXTiledMap;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCBitmapFontAtlas;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

/**
 * Layer that owns every sprite of the level-select screen; the touch handlers, the timer and both
 * views share its fields.
 */
public class LevelScene extends CCLayer {
	//背景瓦片地图
	private CCTMXTiledMap m_pBGMap;

	//背景
	private CCSprite m_pBGSprite;

	/**
	 * Shared frame cache fetched first in the constructor; every spriteFrameByName lookup below
	 * goes through it.
	 */
	private CCSpriteFrameCache spFrmCache;

	/**
	 * Area-specific header texture, loaded from a file, not from the frame cache;
	 * replaceBackgroundWithIdx releases and reloads it for each area.
	 */
	private CCSprite m_pStageScoreHeadSprite;

	/**
	 * Shows "Area Total:" plus the area's sum from G.g_nStageScore; its text is replaced when the
	 * area changes.
	 */
	private CCLabel m_pStageScoreLabel;

	/**
	 * Static cheese icon at the bottom of the screen, next to the cheese count label.
	 */
	private CCSprite m_pCheeseSprite;

	/**
	 * Shows the area's eaten-cheese sum from G.g_nStageEatenCNum, formatted as a number over 60.
	 */
	private CCLabel m_pStageAchieveCheeseNumLabel;

	// 闪光效果
	private CCSprite m_pAlpaSprite;
	
	//返回按钮
	private CCMenuItemSprite m_pBackItem;
	
	//主菜单
	private CCMenu m_pMainMenu;
	
	//门的容器
	private ArrayList<CCSprite> m_aDoorGroup;
	
	//墙的容器
	private ArrayList<CCSprite> m_aWallGroup;

	//关卡文字纹理的容器
	private ArrayList<CCSprite> m_aStageLabelGroup;
	
	//地板
	private CCSprite m_pFloorSprite;
	
	//之前的主要门ID
	private int m_nPrevCenterDoorIdx;
	
	//关卡按钮的容器
	private ArrayList<CCMenuItemSprite> m_aLevelBtnGroup;

	//关卡文字的容器
	private ArrayList<CCBitmapFontAtlas> m_aLevelLabelGroup;

	//奶酪图标的容器
	private ArrayList<CCSprite> m_aLevelCheeseGroup;

	//关卡菜单
	private CCMenu m_pLevelBtnMenu;
	
	//是否正在查看门
	private boolean m_bIsDoorViewed;	
	
	//触摸的起始点和移动
	private float m_ptTouchStartX;
	/**
	 * Last x seen by ccTouchesMoved, so each move applies only the delta since the previous event;
	 * m_ptTouchStartX keeps the press x to tell a tap from a swipe.
	 */
	private float m_ptTouchMoveX;
	
    //关卡选择场景
    public LevelScene()
	{		
		// Must come first: all frame lookups in the constructor and the create methods use this
		// cache.
		spFrmCache =  CCSpriteFrameCache.sharedSpriteFrameCache();
		
		// 清除所有动作
		CCActionManager.sharedManager().removeAllActions();
				
		// 停止BGM 
        if( G.musicMenu != null )
        {
            // The menu music is stopped only if it is playing, but it is always released and
            // nulled, so whoever needs it next creates a new player.
            if(G.musicMenu.isPlaying())
            {
            	G.musicMenu.stop();
            }
            G.musicMenu.release();
            G.musicMenu = null;
        }
        
        // 创建BGM
        if( G.musicGame == null )
        {
            // The game music player is created once and reused on later visits; setLooping keeps
            // it repeating for the whole session.
            G.musicGame = MediaPlayer.create(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.bgm_game);
            G.musicGame.setLooping(true);
        }
		
        // 播放BGM
        if(G.g_nMusicFlag == 1)
        {
        	// Music starts only when the music flag is 1; otherwise the player exists but stays
        	// silent.
        	G.musicGame.start();
        }
        
		// 精灵帧未加载时重新加载
		if(spFrmCache.getSpriteFrame("uio_stagesel_light.png") == null)
		{
			// If the light frame is missing, the frame cache and all cached textures are wiped and
			// the plist is reloaded, so the frame lookups below resolve.
			spFrmCache.removeAllSpriteFrames();
			CCTextureCache.sharedTextureCache().removeAllTextures();
			spFrmCache.addSpriteFrames("image/pvr/uio_mainmenu.plist");
		}
		
		// Area index from the 1-based level: levels 1–15 give 0, 16–30 give 1, 31–45 give 2, 46–60
		// give 3. Any other level matches no case, so m_pBGMap stays null and setScaleX below
		// throws.
		switch ((G.g_nGameLevel-1)/15) {
		case 0:		
			m_pBGSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_levelsel_walldeco_livingroom.png"));
			m_pStageScoreHeadSprite = CCSprite.sprite("image/png/notification_livingroom.png");
			m_pBGMap = CCTMXTiledMap.tiledMap("image/tilemap/levelsel_bg_stage01.tmx");
			break;
		case 1:
			m_pBGSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_levelsel_walldeco_kitchen.png"));
			m_pStageScoreHeadSprite = CCSprite.sprite("image/png/notification_kitchen.png");
			m_pBGMap = CCTMXTiledMap.tiledMap("image/tilemap/levelsel_bg_stage02.tmx");
			break;
		case 2:
			m_pBGSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_levelsel_walldeco_sewer.png"));
			m_pStageScoreHeadSprite = CCSprite.sprite("image/png/notification_sewer.png");
			m_pBGMap = CCTMXTiledMap.tiledMap("image/tilemap/levelsel_bg_stage03.tmx");
			break;
		case 3:
			m_pBGSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_levelsel_walldeco_cellar.png"));
			m_pStageScoreHeadSprite = CCSprite.sprite("image/png/notification_cellar.png");
			m_pBGMap = CCTMXTiledMap.tiledMap("image/tilemap/levelsel_bg_stage04.tmx");
			break;
		}
		
		//设置背景地图
    	m_pBGMap.setScaleX(G.g_fScaleX);
    	m_pBGMap.setScaleY(G.g_fScaleY);
    	// The map is added at z 0 with tag 2; the wall-decoration sprite added next at the same z
    	// is drawn over it, because cocos2d orders equal z values by insertion.
    	addChild(m_pBGMap, 0 , 2);
    	
        // Centered and scaled by the same global factors as the map, so the two line up on any
        // screen size.
        m_pBGSprite.setPosition(G.g_nWidth/2,G.g_nHeight/2);
        m_pBGSprite.setScaleX(G.g_fScaleX);
        m_pBGSprite.setScaleY(G.g_fScaleY);
        addChild(m_pBGSprite, 0);
        
        // The header sits at z 5 and the score label at z 6, so the text is drawn over its header.
        m_pStageScoreHeadSprite.setPosition((G.g_nWidth/2.2f), (G.g_nHeight*0.9f));
        m_pStageScoreHeadSprite.setScaleX(G.g_fScaleX);
        m_pStageScoreHeadSprite.setScaleY(G.g_fScaleY);
        addChild(m_pStageScoreHeadSprite,5);

        //计算过关的得分
        G.g_nStageScore[0] = 0;
        // The four area totals are zeroed before summing, since these global arrays keep their
        // values between visits.
        G.g_nStageScore[1] = 0;
        G.g_nStageScore[2] = 0;
        G.g_nStageScore[3] = 0;
        for (int i = 0;i < 60;i ++)
        {
            // Each of the 60 level scores is added to area i/15; for example, level index 17 goes
            // to area 1.
            G.g_nStageScore[i/15] += G.g_nLevelScore[i];
        }

    	// Only the current area's total is shown; the font size is scaled through G.getX so it
    	// tracks the screen width.
    	m_pStageScoreLabel = CCLabel.makeLabel(String.format("Area Total:%d", G.g_nStageScore[(G.g_nGameLevel-1)/15]), "Marker Felt",G.getX(15.0f));
    	m_pStageScoreLabel.setPosition((G.g_nWidth/1.8f), (G.g_nHeight*0.9f));
    	addChild(m_pStageScoreLabel,6);
    	
        m_pCheeseSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_levelsel_cheese_total.png"));
        // The cheese icon sits at two thirds of the width, and the count label sits to its right
        // at five sixths.
        m_pCheeseSprite.setPosition((G.g_nWidth*2/3), (G.g_nHeight*0.05f));
        m_pCheeseSprite.setScaleX(G.g_fScaleX);
        m_pCheeseSprite.setScaleY(G.g_fScaleY);
        addChild(m_pCheeseSprite,5);

        //计算该区域的奶酪得到文字
        G.g_nStageEatenCNum[0] = 0;
        G.g_nStageEatenCNum[1] = 0;
        G.g_nStageEatenCNum[2] = 0;
        G.g_nStageEatenCNum[3] = 0;
        for (int i = 0;i < 60;i ++)
        {
            // Same per-area bucketing as the scores, applied to the eaten-cheese counts of the 60
            // levels.
            G.g_nStageEatenCNum[i/15] += G.g_nLevelEatenCNum[i];
        }

    	m_pStageAchieveCheeseNumLabel = CCLabel.makeLabel(String.format("%d/60", G.g_nStageEatenCNum[(G.g_nGameLevel-1)/15]),  "Marker Felt",G.getX(20.0f));
    	m_pStageAchieveCheeseNumLabel.setPosition((G.g_nWidth*5/6), (G.g_nHeight*0.05f));
    	addChild(m_pStageAchieveCheeseNumLabel,6);
    	
        // The light sprite is scaled 3.5 times the screen factor and put at z 9, above the floor
        // (z 7) and the wallpaper (z 8).
        m_pAlpaSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_stagesel_light.png"));
        m_pAlpaSprite.setScaleX(G.g_fScaleX*3.5f);
        m_pAlpaSprite.setScaleY(G.g_fScaleY*3.5f);
        m_pAlpaSprite.setPosition(G.g_nWidth/2,G.g_nHeight/2);
        addChild(m_pAlpaSprite,9);
        
        //返回按钮
        CCSprite spNormal = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_stagenav_button_back.png"));
        CCSprite spSelected = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_stagenav_button_back_click.png"));
        // The selector is passed by name, so renaming onBack would break the button without any
        // compile error.
        m_pBackItem = CCMenuItemSprite.item(spNormal, spSelected, this, "onBack");
        m_pBackItem.setPosition(G.g_nWidth/6,G.g_nHeight*0.05f);
        m_pBackItem.setScaleX(G.g_fScaleX);
        m_pBackItem.setScaleY(G.g_fScaleY);
        //主菜单
        m_pMainMenu = CCMenu.menu(m_pBackItem);
        // The menu sits at the origin, so item positions are plain screen coordinates.
        m_pMainMenu.setPosition(0,0);
        // z 10 keeps the back button above the doors, the floor and the light.
        addChild(m_pMainMenu , 10);
        
        //从主菜单过来的
        if(G.g_bIsFromMainMenu == true)
        {
         	// The flag is set before createLevelBtnGroup runs, so that method builds the grid
         	// already hidden.
         	m_bIsDoorViewed = true;
        }
        
        //创建门组
        createDoorGroup();
        
        //创建关卡按钮
        createLevelBtnGroup();
        
        //门的打开动作 
		if(G.g_bIsFromMainMenu == true)
		{			
			// Coming from the main menu, the doors slide down. Otherwise the grid stays visible
			// and the doors stay parked above the screen, where createDoorGroup put them.
			doorGroupAnimation(true);
		}
        
        // The timer is scheduled by method name every G.g_rInterval; onBack and releaseResources
        // unschedule it.
        schedule("animationTimer", G.g_rInterval);
        // Touch uses the targeted delegate registered in registerWithTouchDispatcher.
        setIsTouchEnabled(true);
    }
    
	//*******************************************************
    // 动画的 计时器
    //*******************************************************
    public void animationTimer(float dt)
    {
		// Jitters the light around the screen center. The offset is Math.random()*100 taken modulo
		// (int)width/150; with width 480 that is modulo 3, so each axis moves by less than 3
		// units. Both axes use the width.
		m_pAlpaSprite.setPosition((float)(G.g_nWidth/2 + (Math.random() * 100 % (((int)G.g_nWidth)/150))), (float)(G.g_nHeight/2 + (Math.random() * 100 % (((int)G.g_nWidth)/150))));
		//未查看门时
		if(m_bIsDoorViewed == false)
		{
			//地板的当前位置
			if(m_pFloorSprite.getPosition().y < 0.0f)
			{
				// In grid view, touch comes back once the floor's center passes below y 0 while it
				// slides up; this undoes setIsTouchEnabled(false) in ccTouchesEnded.
				setIsTouchEnabled(true);
			}   				
		}
    }
    
    //*******************************************************
    // 门的动画运行的方法
    //*******************************************************
    private void doorGroupAnimation(boolean isDown)
    {
    	// true slides the strip into view and hides the grid; false slides it out and shows the
    	// grid. Every move takes 0.5 s, and the flag flips at once, before the animations finish.
    	if(isDown == true)
    	{
			//各门运动
			for (int i = 0; i < m_aDoorGroup.size(); i++)
			{
				CCSprite tmp = m_aDoorGroup.get(i);
				// The target y puts the wallpaper's top edge on the screen's top edge: height
				// minus half its scaled height.
				CGPoint toPoint = CGPoint.ccp(tmp.getPosition().x, G.g_nHeight - G.getY(tmp.getContentSize().height/2));
				tmp.runAction(CCMoveTo.action(0.5f,toPoint));
			}
			
			//墙各移动
			for (int i = 0; i < m_aWallGroup.size(); i++)
			{
				CCSprite tmp = m_aWallGroup.get(i);
				// Mini doors and lock overlays go to mid-screen; their x offsets from
				// createDoorGroup and any swipes are kept.
				CGPoint toPoint = CGPoint.ccp(tmp.getPosition().x, G.g_nHeight/2);
				tmp.runAction(CCMoveTo.action(0.5f,toPoint));
			}
			
			//关卡文字移动
			for (int i = 0; i < m_aStageLabelGroup.size(); i++)
			{
				CCSprite tmp = m_aStageLabelGroup.get(i);
				// Area titles drop to 85% of the height; titles with opacity 0 stay invisible.
				CGPoint toPoint = CGPoint.ccp(tmp.getPosition().x, G.g_nHeight*0.85f);
				tmp.runAction(CCMoveTo.action(0.5f,toPoint));
			}

			//地板
			CGPoint toPoint = CGPoint.ccp(G.g_nWidth/2, G.getY(m_pFloorSprite.getContentSize().height/2));
			// The floor's bottom edge lands on y 0 in view, since its center goes to half its
			// scaled height.
			m_pFloorSprite.runAction(CCMoveTo.action(0.5f,toPoint));
			
			//可以触摸容器中的精灵  
			m_bIsDoorViewed = true;
			
			//隐藏  关卡按钮 和  奶酪 图标
			m_pLevelBtnMenu.setVisible(false);   
			// The light is put back at z 9, above the strip, after the up branch sent it to z 1.
			reorderChild(m_pAlpaSprite, 9);
			
			for (int i = 0; i < m_aLevelCheeseGroup.size(); i++)
			{
				CCSprite tmp = m_aLevelCheeseGroup.get(i);
				tmp.setVisible(false);
			}
			
			for (int i = 0; i < m_aLevelLabelGroup.size(); i++)
			{
				CCBitmapFontAtlas tmp = m_aLevelLabelGroup.get(i);
				tmp.setVisible(false);
			}

			//隐藏背景
			m_pBGSprite.setVisible( false );
    	}
    	else
    	{
			//各门
			for (int i = 0; i < m_aDoorGroup.size(); i++)
			{
				CCSprite tmp = m_aDoorGroup.get(i);
				// Wallpapers rise by one scaled height from where they are, a relative move,
				// unlike the absolute target used by the down branch.
				CGPoint toPoint = CGPoint.ccp(tmp.getPosition().x, tmp.getPosition().y+G.getY(tmp.getContentSize().height));
				tmp.runAction(CCMoveTo.action(0.5f,toPoint));
			}
			
			//墙
			for (int i = 0; i < m_aWallGroup.size(); i++)
			{
				CCSprite tmp = m_aWallGroup.get(i);
				// Mini doors and overlays go to one scaled height above the top of the screen.
				CGPoint toPoint = CGPoint.ccp(tmp.getPosition().x, G.g_nHeight+G.getY(tmp.getContentSize().height));
				tmp.runAction(CCMoveTo.action(0.5f,toPoint));
			}
			
			for (int i = 0; i < m_aStageLabelGroup.size(); i++)
			{
				CCSprite tmp = m_aStageLabelGroup.get(i);
				// Titles return to 1.5 times the height, the off-screen y they were created at.
				CGPoint toPoint = CGPoint.ccp(tmp.getPosition().x, G.g_nHeight*1.5f);
				tmp.runAction(CCMoveTo.action(0.5f,toPoint));
			}

			//地板
			CGPoint toPoint = CGPoint.ccp(G.g_nWidth/2, m_pFloorSprite.getContentSize().height/2*(-m_pFloorSprite.getScaleY()));
			// The floor goes back to its start position, center at minus half its scaled height.
			// After this the light drops to z 1, below the grid buttons.
			m_pFloorSprite.runAction(CCMoveTo.action(0.5f,toPoint));
			//alpa 后移
			reorderChild(m_pAlpaSprite, 1);   
			
			//可以触摸精灵和按钮
			m_bIsDoorViewed = false;
			
			//显示关卡按钮和奶酪图标
			m_pLevelBtnMenu.setVisible(true);
			
			for (int i = 0; i < m_aLevelCheeseGroup.size(); i++)
			{
				CCSprite tmp = m_aLevelCheeseGroup.get(i);
				tmp.setVisible(true);
			}
			
			for (int i = 0; i < m_aLevelLabelGroup.size(); i++)
			{
				CCBitmapFontAtlas tmp = m_aLevelLabelGroup.get(i);
				tmp.setVisible(true);
			}

			//显示背景
			m_pBGSprite.setVisible( true );
    	}
    }
    
    //*******************************************************
    // 门的创建
    //*******************************************************
    private void createDoorGroup()
    {
		//根据当前关卡确定门的ID
		int currentCenterDoorIdx = (G.g_nGameLevel-1)/15;	
		
        // The floor starts fully below the screen, centered at minus half its scaled height, at z
        // 7.
        m_pFloorSprite = CCSprite.sprite("image/png/uio_stagesel_floor.jpg");
        m_pFloorSprite.setScaleX(G.g_fScaleX);
        m_pFloorSprite.setScaleY(G.g_fScaleY);
        m_pFloorSprite.setPosition(G.g_nWidth/2,m_pFloorSprite.getContentSize().height/2*(-m_pFloorSprite.getScaleY()));
        addChild(m_pFloorSprite,7);
		
		//门的容器
		m_aDoorGroup = new ArrayList<CCSprite>();
		
		//墙的容器
		m_aWallGroup = new ArrayList<CCSprite>();
		
		//文字
		m_aStageLabelGroup = new ArrayList<CCSprite>();
		
		// Layout built here: m_aDoorGroup gets 10 wallpapers (3 side, 4 full, 3 side), so area k's
		// wallpaper is index k+3. m_aWallGroup gets, per area, the mini door at index 2k and its
		// lock overlay at 2k+1. m_aStageLabelGroup gets one title per area.
		CCSprite tmpDoorSprite = null;
		CCSprite tmpLabelSprite = null;
		//开头的三个墙纸
		CCSprite tmpSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_stagesel_wallpaper_side.png"));
		// The first piece's left edge is at x 0, and its center is one height above the screen
		// top, so it starts hidden.
		tmpSprite.setPosition(G.getX(tmpSprite.getContentSize().width/2), G.g_nHeight + G.getY(tmpSprite.getContentSize().height));
		tmpSprite.setScaleX(G.g_fScaleX);
		tmpSprite.setScaleY(G.g_fScaleY);
		addChild(tmpSprite,8);
		m_aDoorGroup.add(tmpSprite);
		
		// Running x offset: each piece advances by its width minus 8 design units, so neighbors
		// overlap; with width 100 the second center is 50+92 = 142 before scaling.
		float currentDoorOffset = G.getX(tmpSprite.getContentSize().width-8);
		
		tmpSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_stagesel_wallpaper_side.png"));
		tmpSprite.setPosition(G.getX(tmpSprite.getContentSize().width/2) + currentDoorOffset, G.g_nHeight + G.getY(tmpSprite.getContentSize().height));
		tmpSprite.setScaleX(G.g_fScaleX);
		tmpSprite.setScaleY(G.g_fScaleY);
		addChild(tmpSprite,8);
		m_aDoorGroup.add(tmpSprite);
		
		currentDoorOffset += G.getX(tmpSprite.getContentSize().width-8);
		
		tmpSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_stagesel_wallpaper_side.png"));
		tmpSprite.setPosition(G.getX(tmpSprite.getContentSize().width/2) + currentDoorOffset, G.g_nHeight + G.getY(tmpSprite.getContentSize().height));
		tmpSprite.setScaleX(G.g_fScaleX);
		tmpSprite.setScaleY(G.g_fScaleY);
		addChild(tmpSprite,8);
		m_aDoorGroup.add(tmpSprite);
		
		currentDoorOffset += G.getX(tmpSprite.getContentSize().width-8);
		
		//门
		for (int i = 0; i < 4; i++)
		{
			//该门所在的墙纸
			CCSprite tmpSprite1 = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_stagesel_wallpaper_full.png"));
			// The full wallpaper for area i uses the same offset chain and hidden y as the side
			// pieces.
			tmpSprite1.setPosition(G.getX(tmpSprite1.getContentSize().width/2) + currentDoorOffset, G.g_nHeight + G.getY(tmpSprite1.getContentSize().height));
			tmpSprite1.setScaleX(G.g_fScaleX);
			tmpSprite1.setScaleY(G.g_fScaleY);
			addChild(tmpSprite1,8);
			m_aDoorGroup.add(tmpSprite1);
            
            currentDoorOffset += G.getX(tmpSprite1.getContentSize().width-8);
            
			switch (i) 
			{
			case 0:
				tmpDoorSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_stagesel_wall_livingroom_mini.png"));
				tmpLabelSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_stagesel_title_livingroom.png"));
				break;
			case 1:
				tmpDoorSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_stagesel_wall_kitchen_mini.png"));
				tmpLabelSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_stagesel_title_kitchen.png"));
				break;
			case 2:
				tmpDoorSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_stagesel_wall_sewer_mini.png"));
				tmpLabelSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_stagesel_title_sewer.png"));
				break;
			case 3:
				tmpDoorSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_stagesel_wall_cellar_mini.png"));
				tmpLabelSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_stagesel_title_cellar.png"));
				break;
			}
			
			// The mini door is bottom-aligned with its wallpaper: wallpaper y, minus half the
			// wallpaper height, plus half the door height.
			tmpDoorSprite.setPosition(tmpSprite1.getPosition().x, 
									  (tmpSprite1.getPosition().y - G.getY(tmpSprite1.getContentSize().height/2))+ G.getY(tmpDoorSprite.getContentSize().height/2));
			tmpDoorSprite.setScaleX(G.g_fScaleX);
			tmpDoorSprite.setScaleY(G.g_fScaleY);
			addChild(tmpDoorSprite,6);
			m_aWallGroup.add(tmpDoorSprite);
			
			//关卡文字
			tmpLabelSprite.setPosition(tmpSprite1.getPosition().x, G.g_nHeight*1.5f);
			tmpLabelSprite.setScaleX(G.g_fScaleX);
			tmpLabelSprite.setScaleY(G.g_fScaleY);
			addChild(tmpLabelSprite,8);
			//如果不是当前关卡
			if(i != currentCenterDoorIdx)
			{
				// Only the current area's title is opaque; ccTouchesEnded fades titles in and out
				// as the centered door changes.
				tmpLabelSprite.setOpacity(0);
			}
			// Records which title is opaque, so the first swipe knows which one to fade out.
			m_nPrevCenterDoorIdx = currentCenterDoorIdx;
			m_aStageLabelGroup.add(tmpLabelSprite);
			
            //此关卡的门是否解锁
            CCSprite tmpdoorLockSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_levelsel_wall_disable.png"));
            // The lock overlay is placed exactly over the mini door and added after it at the same
            // z, so it covers the door when shown.
            tmpdoorLockSprite.setPosition(tmpSprite1.getPosition().x, 
			  (tmpSprite1.getPosition().y - G.getY(tmpSprite1.getContentSize().height/2))+ G.getY(tmpDoorSprite.getContentSize().height/2));
            tmpdoorLockSprite.setScaleX(G.g_fScaleX);
            tmpdoorLockSprite.setScaleY(G.g_fScaleY);
            addChild(tmpdoorLockSprite,6);
            tmpdoorLockSprite.setVisible(false);
            m_aWallGroup.add(tmpdoorLockSprite);
            
            //如果此关卡没有解锁
            if(G.g_fLevelUnLockFlag[i*15] == false)
            {
                // Shown when the area's first level (index i*15) is locked; ccTouchesEnded reads
                // this visibility as the area's unlock state.
                tmpdoorLockSprite.setVisible(true);               
            }
        }
			
		//最后三个墙纸
		tmpSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_stagesel_wallpaper_side.png"));
		// Three trailing side pieces continue the offset chain, so the strip can scroll past the
		// last area.
		tmpSprite.setPosition(G.getX(tmpSprite.getContentSize().width/2) + currentDoorOffset, G.g_nHeight + G.getY(tmpSprite.getContentSize().height));
		tmpSprite.setScaleX(G.g_fScaleX);
		tmpSprite.setScaleY(G.g_fScaleY);
		addChild(tmpSprite,8);
		m_aDoorGroup.add(tmpSprite);
		
		currentDoorOffset += G.getX(tmpSprite.getContentSize().width-8);
		
		tmpSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_stagesel_wallpaper_side.png"));
		tmpSprite.setPosition(G.getX(tmpSprite.getContentSize().width/2) + currentDoorOffset, G.g_nHeight + G.getY(tmpSprite.getContentSize().height));
		tmpSprite.setScaleX(G.g_fScaleX);
		tmpSprite.setScaleY(G.g_fScaleY);
		addChild(tmpSprite,8);
		m_aDoorGroup.add(tmpSprite);
		
		currentDoorOffset += G.getX(tmpSprite.getContentSize().width-8);
		
		tmpSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_stagesel_wallpaper_side.png"));
		tmpSprite.setPosition(G.getX(tmpSprite.getContentSize().width/2) + currentDoorOffset, G.g_nHeight + G.getY(tmpSprite.getContentSize().height));
		tmpSprite.setScaleX(G.g_fScaleX);
		tmpSprite.setScaleY(G.g_fScaleY);
		addChild(tmpSprite,8);
		m_aDoorGroup.add(tmpSprite);
		
		currentDoorOffset += G.getX(tmpSprite.getContentSize().width-8);
		//当前门移动到中间
		CCSprite tmpSprite1 = m_aDoorGroup.get(currentCenterDoorIdx+3);
		float offset = tmpSprite1.getPosition().x - G.g_nWidth/2;
		//各门
		for (int i = 0; i < m_aDoorGroup.size(); i++)
		{
			tmpSprite = m_aDoorGroup.get(i);
			// The same offset is taken from all three lists, so doors, overlays and titles stay
			// aligned while the current area is centered.
			tmpSprite.setPosition(CGPoint.ccpSub(tmpSprite.getPosition(), CGPoint.ccp(offset, 0)));
		}
		
		//墙面移动
		for (int i = 0; i < m_aWallGroup.size(); i++)
		{
			tmpSprite = m_aWallGroup.get(i);
			tmpSprite.setPosition(CGPoint.ccpSub(tmpSprite.getPosition(), CGPoint.ccp(offset, 0)));
		}

		//关卡文字动移动
		for (int i = 0; i < m_aStageLabelGroup.size(); i++)
		{
			tmpSprite = m_aStageLabelGroup.get(i);
			tmpSprite.setPosition(CGPoint.ccpSub(tmpSprite.getPosition(), CGPoint.ccp(offset, 0)));
		}
    }
     
    //*******************************************************
    // 关卡按钮创建
    //*******************************************************
	private void createLevelBtnGroup()
	{
		//创建按钮
		m_aLevelBtnGroup = new ArrayList<CCMenuItemSprite>();
		
		//创建文字
		m_aLevelLabelGroup = new ArrayList<CCBitmapFontAtlas>();

		//创建奶酪
		m_aLevelCheeseGroup = new ArrayList<CCSprite>();
                
        //选择的 关卡ID 
        int stageIdx = (G.g_nGameLevel-1)/15;         
			
		//创建关卡按钮 并加到容器中去
        CCSprite spriteNormal = null;
        CCSprite spriteSelected = null;
        CCMenuItemSprite tmp = null;
        CGPoint pt;
        CCBitmapFontAtlas label;
        CCSprite cheeseSprite = null;
        
		// A fresh menu is created on each call, at the origin and z 1, so replaceBackgroundWithIdx
		// can drop the old one and rebuild.
		m_pLevelBtnMenu = CCMenu.menu();
 		m_pLevelBtnMenu.setPosition(0 , 0);
		addChild(m_pLevelBtnMenu , 1);
        for (int i = 0; i < 15; i++) 
        {
        	// 4-column grid in design units: x = 50+(i%4)*70, y = 350-(i/4)*65; for example, i=5
        	// gives (120, 285) before scaling, and the 15 buttons fill three rows of 4 and one of
        	// 3.
        	pt = CGPoint.ccp(G.getX(50+(i%4)*70), G.getY(350-(i/4)*65));
        	// A locked level uses the same veiled frame for normal and selected, so pressing it
        	// shows no change.
        	if(G.g_fLevelUnLockFlag[stageIdx*15+i] == false)
        	{
        		//按钮
            	spriteNormal = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_levelsel_veiled.png"));
            	spriteSelected = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_levelsel_veiled.png"));
        	}
        	else
        	{
        		//按钮
        		spriteNormal = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_levelsel_unveiled.png"));
            	spriteSelected = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_levelsel_unveiled.png"));
        	}
					 
            // Every button calls actionLevel by name; that method finds the pressed button with
            // getSelectedItem.
            tmp = CCMenuItemSprite.item(spriteNormal, spriteSelected, this, "actionLevel");
            tmp.setScaleX(G.g_fScaleX);
            tmp.setScaleY(G.g_fScaleY);
            tmp.setPosition(pt);
            m_aLevelBtnGroup.add(tmp);
            m_pLevelBtnMenu.addChild( tmp );
            
            //关卡文字资源 
            label = CCBitmapFontAtlas.bitmapFontAtlas(String.format("%d", (i+1)), "image/png/mice_font.fnt");
            label.setPosition(pt);

            if(G.g_fLevelUnLockFlag[stageIdx*15+i] == false)
            {
                label.setVisible(false);
            }
            label.setScaleX(G.g_fScaleX);
            label.setScaleY(G.g_fScaleY);
            addChild(label, 2);
            m_aLevelLabelGroup.add(label);
            
			// The cheese sprite is picked by the level's eaten count, 0–3. Count 0 still creates a
			// sprite, hidden, so this list keeps one entry per button.
			switch (G.g_nLevelEatenCNum[stageIdx*15+i]) 
            {
            	case 0:
            		cheeseSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_levelsel_cheese_eaten_00.png"));    
            		cheeseSprite.setVisible(false);
            		break;
            	case 1:
            		cheeseSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_levelsel_cheese_eaten_01.png"));    
            		break;
            	case 2:
            		cheeseSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_levelsel_cheese_eaten_02.png"));    
            		break;
            	case 3:
            		cheeseSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uio_levelsel_cheese_eaten_03.png"));    
            		break;
            }     
                     
            // The cheese badge is offset 20 right and 15 down (scaled) from the button center.
            cheeseSprite.setPosition((G.getX(20.0f)+pt.x), pt.y-G.getY(15.0f));
            cheeseSprite.setScaleX(G.g_fScaleX);
            cheeseSprite.setScaleY(G.g_fScaleY);
            addChild(cheeseSprite,3);
            m_aLevelCheeseGroup.add(cheeseSprite);
        }
        
        //如果看到门 
        if(m_bIsDoorViewed == true)
        {
        	//隐藏此按钮
            m_pLevelBtnMenu.setVisible(false);
            
			//隐藏 奶酪图标 
	        for (int i = 0; i < m_aLevelCheeseGroup.size(); i++)
			{
	        	// In door view the grid is built hidden; doorGroupAnimation(false) makes the menu,
	        	// labels and cheese sprites visible again.
	        	CCSprite tmpSprite = m_aLevelCheeseGroup.get(i);
	        	tmpSprite.setVisible(false);
			}

			//隐藏 标识 
	        for (int i = 0; i < m_aLevelLabelGroup.size(); i++)
			{
	        	CCBitmapFontAtlas tmpLabel = m_aLevelLabelGroup.get(i);
	        	tmpLabel.setVisible(false);
			}
        } 
	}

	//*******************************************************
    // 根据门切换对应的关卡  
	//*******************************************************       
    public void actionLevel()
    {
        //当前区域第一关的索引
        int firstLevelIdx = (G.g_nGameLevel - 1)/15*15;

		//被选中的按钮
		CCMenuItemSprite tmp = (CCMenuItemSprite)m_pLevelBtnMenu.getSelectedItem(); 
		// firstLevelIdx is the index of the area's first level, e.g. level 20 gives 19/15*15 = 15.
		int i = 0;
		// Finds the pressed button by identity in m_aLevelBtnGroup; its index i is the level
		// within the area.
		for (i = 0; i < 15; i++)
		{
			//按钮相同
			if(m_aLevelBtnGroup.get(i) == tmp)
			{
				//如果该关卡没有解锁就什么都不做
		        if(G.g_fLevelUnLockFlag[firstLevelIdx+i] == false)
		        {
		        	// A locked level ends here with no sound and no scene change.
		        	return;
		        }
		        //设置游戏的关卡的ID
		        G.g_nGameLevel = firstLevelIdx + i + 1;
		        break;
			}
		}  
		
		// The tap sound plays only when the sound flag is 1.
		if(G.g_nSoundFlag == 1)
		{
			//点击的音效
			SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity(), R.raw.sfx_button_tap);    
		}

        //转到 游戏场景 
        CCScene scene = CCScene.node();
        // Replacing the scene runs this layer's onExit, which releases its textures.
        scene.addChild(new GameScene());
        CCDirector.sharedDirector().replaceScene(scene);
    }

	//*******************************************************
    // 根据门 更换对应的背景  
	//*******************************************************  
    private void replaceBackgroundWithIdx(int idx)
    {
        //先去掉背景地图
        m_pBGMap.removeAllChildren(true);
		// The old map is removed with cleanup, and a new one is loaded below for area idx, which
		// must be 0–3.
		removeChild(m_pBGMap,true);
		
		//先去掉 包含分数的 纹理 
        releaseSprite(m_pStageScoreHeadSprite);
		// The old header's texture is dropped from the cache and the sprite removed; a new header
		// sprite is made in the switch.
		removeChild(m_pStageScoreHeadSprite,true);        
        
        //根据 ID 加载 对应的资源 
		switch (idx) 
		{
		case 0:
			// The same background sprite is kept and only its frame changes, unlike the map and
			// header, which are new objects.
			m_pBGSprite.setDisplayFrame(spFrmCache.spriteFrameByName("uio_levelsel_walldeco_livingroom.png"));
			m_pStageScoreHeadSprite = CCSprite.sprite("image/png/notification_livingroom.png");
			m_pBGMap = CCTMXTiledMap.tiledMap("image/tilemap/levelsel_bg_stage01.tmx");
			break;
		case 1:
			m_pBGSprite.setDisplayFrame(spFrmCache.spriteFrameByName("uio_levelsel_walldeco_kitchen.png"));
			m_pStageScoreHeadSprite = CCSprite.sprite("image/png/notification_kitchen.png");
			m_pBGMap = CCTMXTiledMap.tiledMap("image/tilemap/levelsel_bg_stage02.tmx");
			break;
		case 2:
			m_pBGSprite.setDisplayFrame(spFrmCache.spriteFrameByName("uio_levelsel_walldeco_sewer.png"));
			m_pStageScoreHeadSprite = CCSprite.sprite("image/png/notification_sewer.png");
			m_pBGMap = CCTMXTiledMap.tiledMap("image/tilemap/levelsel_bg_stage03.tmx");
			break;
		case 3:
			m_pBGSprite.setDisplayFrame(spFrmCache.spriteFrameByName("uio_levelsel_walldeco_cellar.png"));
			m_pStageScoreHeadSprite = CCSprite.sprite("image/png/notification_cellar.png");
			m_pBGMap = CCTMXTiledMap.tiledMap("image/tilemap/levelsel_bg_stage04.tmx");
			break;
		}
		
		//设置背景地图
    	m_pBGMap.setScaleX(G.g_fScaleX);
    	m_pBGMap.setScaleY(G.g_fScaleY);
    	// Re-added at z 0, tag 2, as in the constructor.
    	addChild(m_pBGMap, 0 , 2);
    	
        m_pBGSprite.setPosition(G.g_nWidth/2,G.g_nHeight/2);
        // The sprite is kept with its new frame: it leaves the layer, to come back once, over the new map.
        removeChild(m_pBGSprite, false);
        // Re-adding after the new map keeps the decoration drawn above it at the same z.
        addChild(m_pBGSprite, 0);
        
        // The new header is placed and layered exactly as in the constructor.
        m_pStageScoreHeadSprite.setScaleX(G.g_fScaleX);
        m_pStageScoreHeadSprite.setScaleY(G.g_fScaleY);
        m_pStageScoreHeadSprite.setPosition((G.g_nWidth/2.2f), (G.g_nHeight*0.9f));
        addChild(m_pStageScoreHeadSprite,5);  

        // 改变当前选择图的分数和 奶酪数量的文字
        m_pStageScoreLabel.removeAllChildren(true);
        // Uses the per-area sums computed in the constructor; they are not recomputed here.
        m_pStageScoreLabel.setString(String.format("Area Total:%d", G.g_nStageScore[idx]));
        
        m_pStageAchieveCheeseNumLabel.removeAllChildren(true);
        // The cheese label reads G.g_nStageEatenCNum[idx] the same way.
        m_pStageAchieveCheeseNumLabel.setString(String.format("%d/60", G.g_nStageEatenCNum[idx]));        

        //释放关卡按钮
        for (int i = 0; i < m_pLevelBtnMenu.getChildren().size(); i++)
        {
            // On the first outer pass i is 0, so this while removes buttons from the front until
            // the list is empty. The menu then has no children, and the outer loop stops.
            while (m_aLevelBtnGroup.size()>0)
            {
            	CCMenuItemSprite tmpItem = m_aLevelBtnGroup.get(i);
            	
            	// Each button's two image textures are dropped from the shared cache before the
            	// item is removed from the menu.
            	releaseSprite((CCSprite)tmpItem.getNormalImage());
            	releaseSprite((CCSprite)tmpItem.getSelectedImage());
            	tmpItem.removeAllChildren(true);
            	
            	m_pLevelBtnMenu.removeChild(tmpItem, true);
            	m_aLevelBtnGroup.remove(i);
            }
        }
		// Detaches and cleans the old menu; createLevelBtnGroup makes and adds a new one.
		m_pLevelBtnMenu.removeAllChildren(true);
		removeChild(m_pLevelBtnMenu,true);		
		m_aLevelBtnGroup.clear();
		
        //关卡文字
        while (m_aLevelLabelGroup.size()>0)
        {
        	// Labels are always taken from index 0 while the list shrinks.
        	m_aLevelLabelGroup.get(0).removeAllChildren(true);
			removeChild(m_aLevelLabelGroup.get(0),true);
			m_aLevelLabelGroup.remove(0);
        }  
        m_aLevelLabelGroup.clear();

        //关卡奶酪精灵
        while (m_aLevelCheeseGroup.size()>0)
        {
        	// Each cheese texture is dropped from the cache, then the sprite is removed from the
        	// layer.
        	releaseSprite(m_aLevelCheeseGroup.get(0));
			removeChild(m_aLevelCheeseGroup.get(0),true);
			m_aLevelCheeseGroup.remove(0);
        }  
        // The grid is rebuilt next from G.g_nGameLevel, so the caller must set the new area's
        // level first, as ccTouchesEnded does.
        m_aLevelCheeseGroup.clear();        
        
        //重新创建关卡按钮
        createLevelBtnGroup();         
    }    
    
    //*******************************************************
    // 从当前关卡到主场景回调函数
    //*******************************************************    
    public void onBack()
    {  
    	// The tap sound plays only when the sound flag is 1.
    	if(G.g_nSoundFlag == 1)
		{    	
			//点击的音效
			SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity(), R.raw.sfx_button_tap);
		}
		
    	//从 关卡 回到主场景
    	if(m_bIsDoorViewed == true)
    	{   
    		//停止 Timer
    		unschedule("animationTimer");
        	// From door view, the timer stops and the main menu replaces this scene; from grid
        	// view, the doors slide back down instead.
        	CCScene scene = CCScene.node();
        	scene.addChild(new MainScene());
        	CCDirector.sharedDirector().replaceScene(scene);
    	}
    	//回到门观看的位置
    	else
    	{    		
    		doorGroupAnimation(true);    		
    	}
    }  
    
    //*******************************************************
    // 触摸事件重写
    //*******************************************************
    @Override
    public void registerWithTouchDispatcher() 
    {
        // Priority 0, and true swallows touches this layer claims, so they are not passed to
        // lower-priority handlers.
        CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
    }	
    
    @Override
	public boolean ccTouchesBegan(MotionEvent event)
	{
        // The raw event y points down; convertToGL turns it into cocos2d coordinates with the
        // origin at the bottom left.
        CGPoint touchLocation = CGPoint.ccp(event.getX(), event.getY());
        
        // Start and last-move x both begin at the press point, so the first move delta is measured
        // from it.
        m_ptTouchMoveX = m_ptTouchStartX = CCDirector.sharedDirector().convertToGL(touchLocation).x;

        // Returning true claims the touch, so the moved and ended events come to this layer.
        return true;
	}    
    
    @Override
	public boolean ccTouchesEnded(MotionEvent event) 
	{
        CGPoint touchLocation = CGPoint.ccp(event.getX(), event.getY());
        touchLocation = CCDirector.sharedDirector().convertToGL(touchLocation);
        
        // Only horizontal travel counts; under 10% of the width is a tap, for example less than 48
        // on a 480-wide screen.
        float dis = Math.abs(touchLocation.x-m_ptTouchStartX);
        //点击
        if(dis < G.g_nWidth*0.1f)
        {        	
        	//门的触摸事件(点击)
        	for (int i = 0; i < m_aWallGroup.size() - 1; i++)
        	{
        		//门
        		CCSprite tmpSp = m_aWallGroup.get(i);
				
        		//根据点击到的门 跳关卡
        		if(CGRect.containsPoint(getRectOfSprite(tmpSp), CGPoint.ccp(touchLocation.x, G.g_nHeight-touchLocation.y)))
        		{
        			// The door at even index i is followed by its lock overlay at i+1; a hidden
        			// overlay means the area's first level is unlocked. The hit test flips y back
        			// to y-down because getRectOfSprite works that way.
        			CCSprite tmpSp1 = m_aWallGroup.get(i+1);
        			
        			//此关已经解锁
        			if(tmpSp1.getVisible() == false)
        			{
        				if(G.g_nSoundFlag == 1)
        			    {
                			//点击的音效
        					SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity(), R.raw.sfx_button_tap);
        				}
        				
        				//设置这一关卡
        				G.g_nGameLevel = (i/2)*15 + 1;
        				// The order matters: the level is set first, replaceBackgroundWithIdx
        				// rebuilds the grid from it, and touch stays off until animationTimer sees
        				// the floor below 0.
        				doorGroupAnimation(false);   
        				
        				//更换背景图
        				replaceBackgroundWithIdx(i/2);
        				setIsTouchEnabled(false);        				
        				return true;
        			}
        		}
        	}
        	// A tap that hits no unlocked door is still claimed and changes nothing.
        	return true;
        }
        else
        {
			//滑动结束时将最近的门对齐到中间
			int closestDoorId = 0;
			// Starts at twice the width so the first wallpaper checked is always closer.
			dis = G.g_nWidth*2.0f;
			float tmp;
			
			//查看门时
			if(m_bIsDoorViewed == true)
			{		
				//各个门
				for (int i = 3; i < m_aDoorGroup.size()-3; i++)
				{
					//当前的门
					CCSprite tmpSp = m_aDoorGroup.get(i);  				
					// Only indices 3 to size-4, the four area wallpapers, are checked. tmp is the
					// signed distance from screen center to the wallpaper center.
					tmp = G.g_nWidth/2 - tmpSp.getPosition().x;
					//得到当前中心的门的索引
					if(Math.abs(tmp) < dis)
					{
						// The signed value is kept, so adding it to every x puts that wallpaper at
						// center.
						dis = tmp;
						closestDoorId = i;
					}       
				}
						
				//第一个画面
				CCSprite tmpSp = m_aDoorGroup.get(0);
				// The snap is skipped if it would bring the first piece's left edge onscreen. The
				// check below does the same for the last piece's right edge.
				if( (tmpSp.getPosition().x + dis) > G.getX(tmpSp.getContentSize().width/2))
					return true;
				
				//最后一个画面
				CCSprite tmpSp1 = m_aDoorGroup.get(m_aDoorGroup.size()-1);
				if( (tmpSp1.getPosition().x + dis) < (G.g_nWidth-G.getX(tmpSp1.getContentSize().width/2)))
					return true;
				
				//各个门
				for (int i = 0; i < m_aDoorGroup.size(); i++)
				{
					CCSprite tmpSp2 = m_aDoorGroup.get(i);
					// The signed shift is applied to wallpapers, walls and titles alike to keep
					// them aligned.
					tmpSp2.setPosition(tmpSp2.getPosition().x + dis, tmpSp2.getPosition().y);
				}
				
				//墙
				for (int i = 0; i < m_aWallGroup.size(); i++)
				{
					CCSprite tmpSp2 = m_aWallGroup.get(i);
					tmpSp2.setPosition(tmpSp2.getPosition().x + dis, tmpSp2.getPosition().y);				    
				}
				
				//关卡文字
		        for (int i = 0; i < m_aStageLabelGroup.size(); i++)
				{
		        	CCSprite tmpSp2 = m_aStageLabelGroup.get(i);
		        	tmpSp2.setPosition(tmpSp2.getPosition().x + dis, tmpSp2.getPosition().y);
		        	
					CCFiniteTimeAction act2 = null;    					
					// Over 0.2 s the previously centered area's title fades out and the new one
					// fades in; nothing runs when the centered area did not change.
					if(i == m_nPrevCenterDoorIdx)
					{
						if(m_nPrevCenterDoorIdx != (closestDoorId-3))
						{
							act2 = CCFadeOut.action(0.2f);
						}
					}
					else
					{
						if(i == (closestDoorId -3))
						{						
							if(m_nPrevCenterDoorIdx != (closestDoorId-3))
							{
								act2 = CCFadeIn.action(0.2f);
							}
						}					
					}
						
					if(act2 != null)
					{
						tmpSp2.runAction(act2);
					}						
				}
		        // closestDoorId-3 turns the strip index into the area index.
		        m_nPrevCenterDoorIdx = closestDoorId-3;
		        
			}
				
			// In grid view a swipe only ends here; nothing moves.
			return true;
        }     
	}       
    
    @Override
	public boolean ccTouchesMoved(MotionEvent event)
	{
        CGPoint touchLocation = CGPoint.ccp(event.getX(), event.getY());
        touchLocation = CCDirector.sharedDirector().convertToGL(touchLocation);        
        // Only the x delta since the last event is used; the layer never scrolls vertically.
        CGPoint diff = CGPoint.ccp(touchLocation.x - m_ptTouchMoveX, 0);
        // Updated before the bounds checks, so a rejected move's delta is dropped, not carried
        // into the next one.
        m_ptTouchMoveX = touchLocation.x;
        
        //如果看到门的位置 
    	if(m_bIsDoorViewed == true)
    	{
        	//第一个画面
        	CCSprite tmp = m_aDoorGroup.get(0);
        	// A move that would pull the first piece's left edge right of x 0 is ignored whole,
        	// not clamped.
        	if((tmp.getPosition().x + diff.x) > G.getX(tmp.getContentSize().width/2))
        		return true;
        	
        	//最后一个画面
        	CCSprite tmp1 = m_aDoorGroup.get(m_aDoorGroup.size()-1);
        	// Likewise for the last piece's right edge passing left of the screen's right edge.
        	if((tmp1.getPosition().x + diff.x) < (G.g_nWidth-G.getX(tmp1.getContentSize().width/2)))
        		return true;
        	
        	//各门
        	for (int i = 0; i < m_aDoorGroup.size(); i++)
			{
				CCSprite tmp2 = m_aDoorGroup.get(i);
				// The same delta goes to all three lists, so they scroll as one strip.
				tmp2.setPosition(CGPoint.ccpAdd(tmp2.getPosition(), diff));
			}
        	
			//墙
			for (int i = 0; i < m_aWallGroup.size(); i++)
			{
				CCSprite tmp2 = m_aWallGroup.get(i);
				tmp2.setPosition(CGPoint.ccpAdd(tmp2.getPosition(), diff));
			}

			//关卡文字动移动
			for (int i = 0; i < m_aStageLabelGroup.size(); i++)
			{
				CCSprite tmp2 = m_aStageLabelGroup.get(i);
				tmp2.setPosition(CGPoint.ccpAdd(tmp2.getPosition(), diff));
			}        	
        }
    	return true;
	}   
    
    
    //精灵在屏幕坐标系(Y轴向下)中的矩形区域
    private CGRect getRectOfSprite(CCSprite aSprite)
    {
        CGRect tmpRect;
        
        // Builds the sprite's bounds in y-down coordinates from its real scale. A 50×40 sprite at
        // (240,100) on a 320-high screen gives origin (215, 200) and size 50×40.
        tmpRect = CGRect.make( (aSprite.getPosition().x-(aSprite.getContentSize().width*aSprite.getScaleX())/2),
                               (G.g_nHeight-aSprite.getPosition().y-(aSprite.getContentSize().height*aSprite.getScaleY())/2),
                               (aSprite.getContentSize().width*aSprite.getScaleX()),
                               (aSprite.getContentSize().height*aSprite.getScaleY()));

        return tmpRect;
    }
    
    private void releaseSprite(CCSprite sp)
    {
		// Only drops the texture from the shared cache; the sprite stays in the scene graph until
		// removed separately.
		CCTexture2D tex = sp.getTexture();
		CCTextureCache.sharedTextureCache().removeTexture(tex);    	
    }
    
    // 释放资源
    private void releaseResources()
    {   
      	//背景
      	releaseSprite(m_pBGSprite);
      	
    	// 闪光效果
    	releaseSprite(m_pAlpaSprite);

    	//包含不同关卡不同背景头
        releaseSprite(m_pStageScoreHeadSprite);
        
        //奶酪
        releaseSprite(m_pCheeseSprite);
        
        //地板
        releaseSprite(m_pFloorSprite);
        
        //返回按钮
        releaseSprite((CCSprite)m_pBackItem.getNormalImage());
        // The back button's two image textures are released before its children are cleaned up.
        releaseSprite((CCSprite)m_pBackItem.getSelectedImage());
        // Cleans the back item's children; the menu holding it is cleaned right after.
        m_pBackItem.removeAllChildren(true);
        
        //主菜单
        m_pMainMenu.removeAllChildren(true);
        
        //关卡按钮
        for (int i = 0; i < m_pLevelBtnMenu.getChildren().size(); i++)
        {
        	// Same pattern as in replaceBackgroundWithIdx: the first outer pass empties the list
        	// from index 0.
        	while (m_aLevelBtnGroup.size()>0)
            {
            	CCMenuItemSprite tmpItem = m_aLevelBtnGroup.get(i);
            	
            	releaseSprite((CCSprite)tmpItem.getNormalImage());
            	releaseSprite((CCSprite)tmpItem.getSelectedImage());

            	tmpItem.removeAllChildren(true);
            	m_pLevelBtnMenu.removeChild(tmpItem, true);
                m_aLevelBtnGroup.remove(i);
    		}
        }
   	
        // Detaches the level menu and clears the list of items already removed.
        m_pLevelBtnMenu.removeAllChildren(true);
       	removeChild(m_pLevelBtnMenu,true);		
       	m_aLevelBtnGroup.clear();   	
        
        //关卡文字
        while (m_aLevelLabelGroup.size()>0)
        {
        	// Labels are removed from the front; their font config cache is cleared at the end.
        	m_aLevelLabelGroup.get(0).removeAllChildren(true);
			removeChild(m_aLevelLabelGroup.get(0),true);
			m_aLevelLabelGroup.remove(0);
        }  
        m_aLevelLabelGroup.clear();
        
        //关卡奶酪精灵
        while (m_aLevelCheeseGroup.size()>0)
        {
        	// Each cheese texture is dropped from the cache, then the sprite is removed.
        	releaseSprite(m_aLevelCheeseGroup.get(0));
			removeChild(m_aLevelCheeseGroup.get(0),true);
			m_aLevelCheeseGroup.remove(0);
        }  
        m_aLevelCheeseGroup.clear(); 

        //门组
        while (m_aDoorGroup.size()>0)
        {
        	// Wallpaper, wall and title lists are emptied the same way: release the texture,
        	// remove the sprite, drop entry 0.
        	releaseSprite(m_aDoorGroup.get(0));
			removeChild(m_aDoorGroup.get(0),true);
			m_aDoorGroup.remove(0);
        }  
        m_aDoorGroup.clear(); 
        
        //墙组
        while (m_aWallGroup.size()>0)
        {
        	releaseSprite(m_aWallGroup.get(0));
			removeChild(m_aWallGroup.get(0),true);
			m_aWallGroup.remove(0);
        }  
        m_aWallGroup.clear(); 

        //关卡文字组
        while (m_aStageLabelGroup.size()>0)
        {
        	releaseSprite(m_aStageLabelGroup.get(0));
			removeChild(m_aStageLabelGroup.get(0),true);
			m_aStageLabelGroup.remove(0);
        }  
        m_aStageLabelGroup.clear();
        
        // Removes anything still attached, such as the map, the labels and the light.
        removeAllChildren(true);

        //释放位图字体配置缓存
        CCBitmapFontAtlas.FNTConfigRemoveCache();
        // Stops animationTimer even when the scene was left by starting a level, not through
        // onBack.
        unscheduleAllSelectors();
    }

    @Override
	public void onExit() 
	{
		// Releases everything before the base onExit runs, whichever way the scene is left.
		releaseResources(); 
		super.onExit();
	}     
}
