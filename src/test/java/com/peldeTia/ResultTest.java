/*
 * Wins levels through GameHost and checks the result screen, the stored high scores and unlocks,
 * and what a relaunch restores. The result buttons are tapped at (0.2, 0.25) to retry, (0.8, 0.25)
 * for next and (0.5, 0.15) to exit to level select. Seeded keys Info_nLevelHiScore_00 to _02 fill
 * G.g_nLevelHiScore[0], as the asserted arrays show.
 */
package com.peldeTia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.opengl.CCBitmapFontAtlas;
import org.junit.Test;

/** The result screen, and progress saved across launches. */
public class ResultTest extends GameTest {
    @Test
    public void resultShowsRatingScoreAndTopThreeAndUnlocksTheNextLevel() {
        // Seeds level 1's three high scores before launch. Info_nGameNum is set as savedProgress
        // sets it.
        GameHost.prefs().edit().putInt("Info_nGameNum", 1).putInt("Info_nLevelHiScore_00", 6000)
                .putInt("Info_nLevelHiScore_01", 4000).putInt("Info_nLevelHiScore_02", 2000).commit();
        host = GameHost.launch();
        GameScene game = host.winLevel(1);
        assertEquals(1, GameHost.count(game.m_pGameOverView, "uii_resultsel_font_excellent.png"));
        assertTrue(GameHost.played(R.raw.sfx_stageclear_excellent));
        assertEquals(5000, G.g_nLevelScore[0]);
        assertEquals(3, G.g_nLevelEatenCNum[0]);
        // The new 5000 goes between 6000 and 4000, and the old lowest score, 2000, drops out of
        // the top three.
        assertArrayEquals(new int[] { 6000, 5000, 4000 }, G.g_nLevelHiScore[0]);
        assertTrue(G.g_fLevelUnLockFlag[1]);
    }

    @Test
    public void retryReplaysTheLevelSavesProgressAndStoresATieOnce() {
        host = GameHost.launch();
        GameScene game = host.winLevel(1);
        host.tap(G.g_nWidth * 0.2f, G.g_nHeight * 0.25f);
        assertNull(game.m_pGameOverView);
        // Leaving the result screen by retry has already written the high score and the unlock to
        // preferences.
        assertEquals(5000, GameHost.prefs().getInt("Info_nLevelHiScore_00", 0));
        assertTrue(GameHost.prefs().getBoolean("Info_fLevelUnLockFlag_1", false));

        host.idle(2.2f);
        host.throwBomb(160, 200);
        host.idleUntil(() -> game.m_pGameOverView != null, 3);
        // A second 5000 ties the stored one and is not added again, so the other two slots stay 0.
        assertArrayEquals(new int[] { 5000, 0, 0 }, G.g_nLevelHiScore[0]);
    }

    @Test
    public void nextPlaysTheNextLevelAndExitGoesToLevelSelect() {
        host = GameHost.launch();
        GameScene game = host.winLevel(1);
        host.tap(G.g_nWidth * 0.8f, G.g_nHeight * 0.25f);
        assertEquals(2, G.g_nGameLevel);
        assertNull(game.m_pGameOverView);

        host.idle(2.2f);
        host.throwBomb(160, 200);
        host.idleUntil(() -> game.m_pGameOverView != null, 3);
        // Winning level 2 unlocks level 3, index 2.
        assertTrue(G.g_fLevelUnLockFlag[2]);
        host.tap(G.g_nWidth * 0.5f, G.g_nHeight * 0.15f);
        assertTrue(host.screen() instanceof LevelScene);
        assertTrue(host.menus().get(0).getVisible());
    }

    @Test
    public void theLastLevelOfAnAreaHasNoNextAndOpensTheNextArea() {
        GameHost.savedProgress(15);
        host = GameHost.launch();
        GameScene game = host.winLevel(15);
        // Level 15 is rated great with 4000, and the win unlocks level 16, the first of the next
        // area.
        assertEquals(1, GameHost.count(game.m_pGameOverView, "uii_resultsel_font_great.png"));
        assertEquals(4000, G.g_nLevelScore[14]);
        assertTrue(G.g_fLevelUnLockFlag[15]);
        host.tap(G.g_nWidth * 0.8f, G.g_nHeight * 0.25f);
        // Next does nothing on an area's last level: the level stays 15 and the result screen
        // stays up.
        assertEquals(15, G.g_nGameLevel);
        assertTrue(game.m_pGameOverView != null);
    }

    @Test
    public void progressIsBackAfterTheNextLaunch() {
        host = GameHost.launch();
        host.winLevel(1);
        host.tap(G.g_nWidth * 0.5f, G.g_nHeight * 0.15f);
        // Destroying first means the second launch must find the progress among what was saved.
        host.destroy();

        host = GameHost.launch();
        host.tap(G.g_nWidth / 2, G.g_nHeight / 2);
        host.idle(0.6f);
        host.tap(G.g_nWidth / 2, GameHost.doorY());
        host.idle(0.6f);
        int numbers = 0;
        for (CCNode child : host.screen().getChildren())
            if (child instanceof CCBitmapFontAtlas && child.getVisible()) numbers++;
        // Levels 1 and 2 are open, so two number labels show.
        assertEquals(2, numbers);
        // Three cheeses eaten in level 1 show as the _03 frame.
        assertEquals(1, GameHost.count(host.screen(), "uio_levelsel_cheese_eaten_03.png"));
        assertEquals(5000, G.g_nStageScore[0]);
        assertArrayEquals(new int[] { 5000, 0, 0 }, G.g_nLevelHiScore[0]);
    }
}
