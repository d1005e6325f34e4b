/*
 * Builds the end-of-level result screen: a jittering light sprite, a rating banner picked from the
 * level's eaten count, retry, next and exit buttons, and the level's top three scores after the
 * current score is merged into them. The constructor reads the level index and score arrays from G
 * and writes the updated ranking back into G.g_nLevelHiScore. A 60 Hz timer shakes the light until
 * a button handler stops it and hands control to m_pGameScene. On exit the user info is saved, the
 * sprites' textures are dropped from the shared cache and the children are detached.
 */
package com.peldeTia;

import org.cocos2d.actions.CCActionManager;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;

public class GameOverView extends CCLayer 
{
	/**
	 * Receives every button action. It is not assigned in this class, so the creator must set it
	 * before any button is pressed.
	 */
	GameScene m_pGameScene;
	private CCSpriteFrameCache spFrmCache = CCSpriteFrameCache.sharedSpriteFrameCache();
	
	private CCSprite m_pAlpaSprite;
	private CCSprite m_pWinSprite;
	private CCMenuItemSprite m_pRetryItem;
	private CCMenuItemSprite m_pNextItem;
	private CCMenuItemSprite m_pExitItem;
	private CCMenu m_pMainMenu;
	
	private CCSprite m_pBestScoreSprite;
	private CCSprite m_pSecondScoreSprite;
	private CCSprite m_pThirdScoreSprite;
	
	private CCLabel m_pBestScoreLabel;
	private CCLabel m_pSecondScoreLabel;
	private CCLabel m_pThirdScoreLabel;
	public GameOverView() 
	{
		// Stops every action in the shared action manager, not only this layer's, before the
		// screen is built.
		CCActionManager.sharedManager().removeAllActions();
	
		// The light is scaled to 3.5 times the screen scale, centred, and added at z-order 0 so it
		// sits behind the z-order 1 content.
		m_pAlpaSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uii_resultsel_light.png"));
		m_pAlpaSprite.setScaleX(G.g_fScaleX*3.5f);
		m_pAlpaSprite.setScaleY(G.g_fScaleY*3.5f);
		m_pAlpaSprite.setPosition(G.g_nWidth/2.0f, G.g_nHeight/2.0f);
		addChild(m_pAlpaSprite,0);
		
		// G.g_nGameLevel is 1-based, hence the -1. An eaten count of 0, 1, 2 or 3 selects the
		// passable, good, great or excellent banner.
		if(G.g_nLevelEatenCNum[G.g_nGameLevel-1] == 0)
		{
			m_pWinSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uii_resultsel_font_passable.png"));
		}
		else if(G.g_nLevelEatenCNum[G.g_nGameLevel-1] == 1)
		{
			m_pWinSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uii_resultsel_font_good.png"));
		}
		else if(G.g_nLevelEatenCNum[G.g_nGameLevel-1] == 2)
		{
			m_pWinSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uii_resultsel_font_great.png"));
		}
		else if(G.g_nLevelEatenCNum[G.g_nGameLevel-1] == 3)
		{
			m_pWinSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uii_resultsel_font_excellent.png"));
		}
		m_pWinSprite.setScaleX(G.g_fScaleX);
		m_pWinSprite.setScaleY(G.g_fScaleY);
		m_pWinSprite.setPosition(G.g_nWidth*0.5f,G.g_nHeight*0.8f);
		addChild(m_pWinSprite,1);
		
	
		CCSprite spNormal = CCSprite.sprite(spFrmCache.spriteFrameByName("uii_resultsel_button_retry.png"));
		CCSprite spSelected = CCSprite.sprite(spFrmCache.spriteFrameByName("uii_resultsel_button_retry_click.png"));
	
		m_pRetryItem = CCMenuItemSprite.item(spNormal, spSelected,this,"onRetry");
		m_pRetryItem.setPosition(G.g_nWidth*0.2f,G.g_nHeight*0.25f);
		m_pRetryItem.setScaleX(G.g_fScaleX);
		m_pRetryItem.setScaleY(G.g_fScaleY);
		
		spNormal = CCSprite.sprite(spFrmCache.spriteFrameByName("uii_resultsel_button_next.png"));
		spSelected = CCSprite.sprite(spFrmCache.spriteFrameByName("uii_resultsel_button_next_click.png"));
		
		m_pNextItem = CCMenuItemSprite.item(spNormal, spSelected,this,"onNextLevel");
		m_pNextItem.setPosition(G.g_nWidth*0.8f,G.g_nHeight*0.25f);
		m_pNextItem.setScaleX(G.g_fScaleX);
		m_pNextItem.setScaleY(G.g_fScaleY);
		
		// On every 15th level (15, 30, ...) the next button is both hidden and disabled, so it can
		// neither be seen nor tapped.
		if(G.g_nGameLevel%15==0)
		{
			m_pNextItem.setVisible(false);
			m_pNextItem.setIsEnabled(false);	
		}
		spNormal = CCSprite.sprite(spFrmCache.spriteFrameByName("uii_resultsel_button_exit.png"));
		spSelected = CCSprite.sprite(spFrmCache.spriteFrameByName("uii_resultsel_button_exit_click.png"));
	
		m_pExitItem = CCMenuItemSprite.item(spNormal, spSelected,this,"onLevelSelect");
		m_pExitItem.setPosition(G.g_nWidth*0.5f,G.g_nHeight*0.15f);
		m_pExitItem.setScaleX(G.g_fScaleX);
		m_pExitItem.setScaleY(G.g_fScaleY);
		
		m_pMainMenu = CCMenu.menu(m_pRetryItem, m_pNextItem, m_pExitItem);
		// With the menu at the origin, the item positions set above act as screen coordinates.
		m_pMainMenu.setPosition(0,0);
		addChild(m_pMainMenu,1);
		
		m_pBestScoreSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uii_resultsel_score_1st.png"));
		m_pBestScoreSprite.setScaleX(G.g_fScaleX);
		m_pBestScoreSprite.setScaleY(G.g_fScaleY);
		m_pBestScoreSprite.setPosition(G.g_nWidth/2.0f,G.g_nHeight*0.6f);
		addChild(m_pBestScoreSprite,1);
		
		m_pSecondScoreSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uii_resultsel_score_2nd.png"));
		m_pSecondScoreSprite.setScaleX(G.g_fScaleX);
		m_pSecondScoreSprite.setScaleY(G.g_fScaleY);
		m_pSecondScoreSprite.setPosition(G.g_nWidth/2.0f,G.g_nHeight*0.5f);
		addChild(m_pSecondScoreSprite,1);
		
		m_pThirdScoreSprite = CCSprite.sprite(spFrmCache.spriteFrameByName("uii_resultsel_score_3rd.png"));
		m_pThirdScoreSprite.setScaleX(G.g_fScaleX);
		m_pThirdScoreSprite.setScaleY(G.g_fScaleY);
		m_pThirdScoreSprite.setPosition(G.g_nWidth/2.0f,G.g_nHeight*0.4f);
		addChild(m_pThirdScoreSprite,1);
		
		
		
		// Insert the level score into the top-3 list, shifting lower scores down
		int tmp =  G.g_nLevelScore[G.g_nGameLevel-1];
		// The score carried in tmp swaps into the first smaller slot and the displaced value moves
		// on down. For example, [500,300,100] with a score of 400 gives [500,400,300], and 100
		// drops out. A score below all three entries leaves the list unchanged. Meeting an equal
		// entry stops the pass, so a repeated score is not inserted twice.
		for (int i=0; i<3; i++)
		{
			if (G.g_nLevelHiScore[G.g_nGameLevel-1][i] == tmp) break;
			if (G.g_nLevelHiScore[G.g_nGameLevel-1][i] < tmp)
			{
				int displacedScore =  G.g_nLevelHiScore[G.g_nGameLevel-1][i];
				G.g_nLevelHiScore[G.g_nGameLevel-1][i] = tmp;
				tmp = displacedScore;
			}
		}

		// Each label shows the updated ranking at 70% of the width, on the same row as its rank
		// sprite (60%, 50% and 40% of the height).
		m_pBestScoreLabel = 
			CCLabel.makeLabel(String.format("%d",G.g_nLevelHiScore[G.g_nGameLevel-1][0]), "Marker Felt", G.getX(25));
		m_pBestScoreLabel.setPosition(G.g_nWidth*0.7f,G.g_nHeight*0.6f);
		addChild(m_pBestScoreLabel,1);
		
		m_pSecondScoreLabel = 
			CCLabel.makeLabel(String.format("%d",G.g_nLevelHiScore[G.g_nGameLevel-1][1]), "Marker Felt", G.getX(25));
		m_pSecondScoreLabel.setPosition(G.g_nWidth*0.7f,G.g_nHeight*0.5f);
		addChild(m_pSecondScoreLabel,1);
		
		m_pThirdScoreLabel = 
			CCLabel.makeLabel(String.format("%d",G.g_nLevelHiScore[G.g_nGameLevel-1][2]), "Marker Felt", G.getX(25));
		m_pThirdScoreLabel.setPosition(G.g_nWidth*0.7f,G.g_nHeight*0.4f);
		addChild(m_pThirdScoreLabel,1);
		
		// This runs animationTimer about 60 times per second until a handler or releaseResources
		// unschedules it.
		schedule("animationTimer",1.0f / 60);
	}
	/**
	 * Each handler stops the shake timer before it delegates to the owning scene.
	 */
	public void onRetry()
	{
		unschedule("animationTimer");
		m_pGameScene.onReset();
	}
	
    public void onNextLevel()
    {
    	unschedule("animationTimer");
    	m_pGameScene.onNextLevel();
    }

    public void onLevelSelect()
    {
    	unschedule("animationTimer");
    	m_pGameScene.onLevelSelect();
    }
    public void animationTimer(float dt)
    {
    	// Math.random()*100 lies in [0,100), and taking it modulo (int)width/150 limits the
    	// offset. With a width of 800 the divisor is 5, so each axis moves up to 5 pixels from
    	// centre. Both axes use the width.
    	m_pAlpaSprite.setPosition((float)(G.g_nWidth/2.0f+(Math.random()*100%((int)G.g_nWidth/150))),
    			(float)(G.g_nHeight/2.0f+(Math.random()*100%((int)G.g_nWidth/150))));
    }
    private void releaseSprite(CCSprite sp)
    {
    	// This removes the sprite's whole texture from the shared cache, not just the sprite.
    	CCTexture2D tex = sp.getTexture();
	  	CCTextureCache.sharedTextureCache().removeTexture(tex);
    }
    private void releaseResources()
    {
    	// This persists the high scores that the constructor updated.
    	G.saveUserInfo();
    	releaseSprite(m_pWinSprite);
    	releaseSprite(m_pAlpaSprite);
    	releaseSprite(m_pBestScoreSprite);
    	releaseSprite(m_pSecondScoreSprite);
    	releaseSprite(m_pThirdScoreSprite);
    	
    	// The casts hold because every item was built from CCSprite images in the constructor.
    	releaseSprite((CCSprite)m_pRetryItem.getNormalImage());
    	releaseSprite((CCSprite)m_pRetryItem.getSelectedImage());
    	
    	releaseSprite((CCSprite)m_pNextItem.getNormalImage());
    	releaseSprite((CCSprite)m_pNextItem.getSelectedImage());
    	
    	releaseSprite((CCSprite)m_pExitItem.getNormalImage());
    	releaseSprite((CCSprite)m_pExitItem.getSelectedImage());
    	
    	m_pRetryItem.removeAllChildren(true);
    	m_pNextItem.removeAllChildren(true);
    	m_pExitItem.removeAllChildren(true);
    	m_pMainMenu.removeAllChildren(true);
    	m_pBestScoreLabel.removeAllChildren(true);
    	m_pSecondScoreLabel.removeAllChildren(true);
    	m_pThirdScoreLabel.removeAllChildren(true);
    	
    	// This also removes animationTimer if the screen is left without pressing a button.
    	unscheduleAllSelectors();
    }
    @Override
    public void onExit() 
    {
    	
    	// Resources are released first, while the fields and item images are still attached, and
    	// super.onExit() runs last.
    	releaseResources();
    	removeAllChildren(true);
    	super.onExit();
    }
}
