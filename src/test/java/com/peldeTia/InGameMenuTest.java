/*
 * Taps the in-game buttons of a game that GameHost has started and reads GameScene's fields and
 * G's statics. The Menu button sits at (0.9, 0.95) of the screen. Once paused, the items tapped by
 * height are 0.7 to continue, 0.6 for the next level, 0.5 for level select and 0.4 for the main
 * menu.
 */
package com.peldeTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.cocos2d.nodes.CCNode;
import org.junit.Test;

/** The in-game Reset and Menu buttons and the pause menu. */
public class InGameMenuTest extends GameTest {
    @Test
    public void resetRestartsTheLevel() {
        host = GameHost.launch();
        GameScene game = host.startLevel(1);
        CCNode view = game.m_pBox2dView;
        // Waits for m_nLifeNum to read 2, so the later check for 3 shows that the reset restored
        // it.
        host.idleUntil(() -> game.m_nLifeNum == 2, 1);
        host.tap(G.g_nWidth * 0.75f, G.g_nHeight * 0.95f);
        // The reset builds a new m_pBox2dView node instead of reusing the old one.
        assertNotSame(view, game.m_pBox2dView);
        assertEquals(3, game.m_nLifeNum);
    }

    @Test
    public void menuPausesThePlayAndContinueGoesOn() {
        host = GameHost.launch();
        GameScene game = host.startLevel(1);
        host.tap(G.g_nWidth * 0.9f, G.g_nHeight * 0.95f);
        assertEquals(4, visibleItems(game));
        host.throwBomb(300, 80);
        // Records the tag-2 child's x. The throw made during the pause must leave it exactly in
        // place, with delta 0, for half a second.
        float x = game.m_pBox2dView.getChildByTag(2).getPosition().x;
        host.idle(0.5f);
        assertEquals(x, game.m_pBox2dView.getChildByTag(2).getPosition().x, 0);

        host.tap(G.g_nWidth / 2, G.g_nHeight * 0.6f);
        // Level 2 is still locked, so next-level keeps the level at 1.
        assertEquals(1, G.g_nGameLevel);
        host.tap(G.g_nWidth / 2, G.g_nHeight * 0.7f);
        assertEquals(0, visibleItems(game));
        // After continuing, the throw made while paused moves the node by more than 1.
        assertNotEquals(x, game.m_pBox2dView.getChildByTag(2).getPosition().x, 1);
    }

    @Test
    public void nextLevelIsThereOnceTheNextLevelIsUnlocked() {
        host = GameHost.launch();
        GameScene game = host.winLevel(1);
        // This button on the result screen replays the level, which ResultTest shows.
        host.tap(G.g_nWidth * 0.2f, G.g_nHeight * 0.25f);
        host.idle(2.2f);
        host.tap(G.g_nWidth * 0.9f, G.g_nHeight * 0.95f);
        host.tap(G.g_nWidth / 2, G.g_nHeight * 0.6f);
        assertEquals(2, G.g_nGameLevel);
        // The win unlocked level 2, so next-level moves on and closes the menu.
        assertEquals(0, visibleItems(game));

        host.idle(2.2f);
        host.tap(G.g_nWidth * 0.9f, G.g_nHeight * 0.95f);
        host.tap(G.g_nWidth / 2, G.g_nHeight * 0.6f);
        assertEquals(2, G.g_nGameLevel);
        // On level 2, with level 3 still locked, the level stays 2 and the pause menu stays open.
        assertEquals(4, visibleItems(game));
    }

    @Test
    public void levelSelectAndMainMenuLeaveTheLevel() {
        host = GameHost.launch();
        host.startLevel(1);
        host.tap(G.g_nWidth * 0.9f, G.g_nHeight * 0.95f);
        host.tap(G.g_nWidth / 2, G.g_nHeight * 0.5f);
        assertTrue(host.screen() instanceof LevelScene);
        assertTrue(host.menus().get(0).getVisible());

        host.tapLevelButton(0);
        host.idle(2.2f);
        host.tap(G.g_nWidth * 0.9f, G.g_nHeight * 0.95f);
        host.tap(G.g_nWidth / 2, G.g_nHeight * 0.4f);
        assertTrue(host.screen() instanceof MainScene);
        assertFalse(G.musicGame != null);
        assertTrue(G.musicMenu.isPlaying());
    }

    /** The pause menu's items that show. */
    private static int visibleItems(GameScene game) {
        int n = 0;
        for (CCNode item : game.m_pMainMenu.getChildren())
            if (item.getVisible()) n++;
        // Two children are always visible, even with the menu closed, so 0 means closed and 4
        // means the four items.
        return n - 2;
    }
}
