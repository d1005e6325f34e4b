/*
 * Works through the main menu and its sub-screens by touches in a 320-wide test display. The main
 * menu's Play, Options and Extras sit at 0.5, 0.4 and 0.3 of the height. The other screens covered
 * are the sound and music toggles, the Extras items, the sliding area doors and the 15-button
 * level grid. Progress is seeded in SharedPreferences before GameHost.launch, so level select can
 * be checked against known unlocks, scores and cheese counts. Back sits bottom-left on every
 * sub-screen. In level select it first closes an open door, and only a second Back returns to the
 * main menu.
 */
package com.peldeTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemToggle;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.opengl.CCBitmapFontAtlas;
import org.cocos2d.types.CGPoint;
import org.junit.Test;

/** The main menu, Options, Extras and level select, by touches. */
public class MenuTest extends GameTest {
    /** The middle of the screen, and the Back buttons' x, in the 320-wide test display. */
    private final float midX = 160, backX = 160 / 6f;

    @Test
    public void mainMenuAnimatesAndOpensPlayOptionsAndExtras() {
        host = GameHost.launch();
        CCNode menu = host.screen();
        float[] before = xs(menu);
        host.idle(0.5f);
        float[] after = xs(menu);
        int moved = 0;
        for (int i = 0; i < before.length; i++) if (before[i] != after[i]) moved++;
        // More than two children must have moved in 0.5 s, which shows the menu is animating and
        // not just one element drifting.
        assertTrue(moved > 2);

        host.tap(midX, G.g_nHeight * 0.4f);
        assertTrue(host.screen() instanceof OptionScene);
        host.tap(backX, G.g_nHeight * 0.05f);
        assertTrue(host.screen() instanceof MainScene);
        host.tap(midX, G.g_nHeight * 0.3f);
        assertTrue(host.screen() instanceof ExtrasScene);
        host.tap(backX, G.g_nHeight * 0.05f);
        host.tap(midX, G.g_nHeight * 0.5f);
        assertTrue(host.screen() instanceof LevelScene);
        // Entering level select stops the menu music, or it was never set.
        assertFalse(G.musicMenu != null && G.musicMenu.isPlaying());
    }

    @Test
    public void optionsToggleSoundAndMusic() {
        host = GameHost.launch();
        host.tap(midX, G.g_nHeight * 0.4f);
        CCMenu menu = host.menus().get(0);
        // The first menu's children 0 and 1 are the sound and music toggles. They are tapped at
        // 0.5 and 0.4 of the height.
        CCMenuItemToggle sound = (CCMenuItemToggle) menu.getChildren().get(0);
        CCMenuItemToggle music = (CCMenuItemToggle) menu.getChildren().get(1);
        assertTrue(GameHost.shows(sound, "uio_optionsel_button_soundon.png"));

        host.tap(midX, G.g_nHeight * 0.5f);
        assertEquals(0, G.g_nSoundFlag);
        assertTrue(GameHost.shows(sound, "uio_optionsel_button_soundoff.png"));
        // Clears earlier plays, so the next check sees only the tap that turns sound back on.
        GameHost.forgetSounds();
        host.tap(midX, G.g_nHeight * 0.5f);
        assertEquals(1, G.g_nSoundFlag);
        // The tap that turns sound back on is heard with the button sound.
        assertTrue(GameHost.played(R.raw.sfx_button_tap));

        host.tap(midX, G.g_nHeight * 0.4f);
        assertEquals(0, G.g_nMusicFlag);
        assertFalse(G.musicMenu.isPlaying());
        assertTrue(GameHost.shows(music, "uio_optionsel_button_musicoff.png"));
        host.tap(midX, G.g_nHeight * 0.4f);
        assertEquals(1, G.g_nMusicFlag);
        assertTrue(G.musicMenu.isPlaying());

        host.tap(backX, G.g_nHeight * 0.05f);
        assertTrue(host.screen() instanceof MainScene);
    }

    @Test
    public void extrasPlayIntroAndCreditsAndKeepEndingDisabled() {
        host = GameHost.launch();
        host.tap(midX, G.g_nHeight * 0.3f);
        GameHost.forgetSounds();
        // Sets -1 beforehand so it can be seen whether a tap writes a movie index.
        G.g_nMovieIdx = -1;
        host.tap(midX, G.g_nHeight * 0.4f);
        // The item at 0.4 is the disabled ending: the index stays -1 and no tap sound plays.
        assertEquals(-1, G.g_nMovieIdx);
        assertFalse(GameHost.played(R.raw.sfx_button_tap));

        host.tap(midX, G.g_nHeight * 0.5f);
        // The item at 0.5 sets index 0, and the item at 0.3 below sets 2, each with the tap sound.
        assertEquals(0, G.g_nMovieIdx);
        assertTrue(GameHost.played(R.raw.sfx_button_tap));
        GameHost.forgetSounds();
        host.tap(midX, G.g_nHeight * 0.3f);
        assertEquals(2, G.g_nMovieIdx);
        assertTrue(GameHost.played(R.raw.sfx_button_tap));

        host.tap(backX, G.g_nHeight * 0.05f);
        assertTrue(host.screen() instanceof MainScene);
    }

    @Test
    public void doorsPanSnapAndOpenOnlyUnlockedAreas() {
        // Opens level 16, whose flag index is 15, the first level of the second area.
        GameHost.savedProgress(16);
        // Levels 16 and 17 (indexes 15 and 16) are seeded so the area totals can be checked below:
        // 3000 + 2000 = 5000 score and 2 + 1 = 3 cheeses.
        GameHost.prefs().edit().putInt("Info_nLevelScore_15", 3000).putInt("Info_nLevelScore_16", 2000)
                .putInt("Info_nLevelEatenCNum_15", 2).putInt("Info_nLevelEatenCNum_16", 1).commit();
        host = GameHost.launch();
        host.tap(midX, G.g_nHeight * 0.5f);
        host.idle(0.6f);
        // The level grid stays hidden until a door is opened.
        assertFalse(host.menus().get(0).getVisible());
        CCSprite livingRoom = middleTitle(host);
        assertEquals(255, livingRoom.getOpacity());

        // A drag of 50 leaves the same area centred. The drag of 192 after it moves one area on,
        // and 0.3 s lets the pan settle.
        host.drag(200, 300, 150, 300);
        assertSame(livingRoom, middleTitle(host));
        host.drag(300, 300, 108, 300);
        host.idle(0.3f);
        CCSprite kitchen = middleTitle(host);
        assertNotSame(livingRoom, kitchen);
        assertEquals(255, kitchen.getOpacity());
        // The title of the area moved away from fades to opacity 0.
        assertEquals(0, livingRoom.getOpacity());

        // A second drag centres an area with no unlocked level. Its door does not open, so the
        // grid stays hidden and G.g_nGameLevel stays at 1.
        host.drag(300, 300, 108, 300);
        host.tap(midX, GameHost.doorY());
        host.idle(0.6f);
        assertFalse(host.menus().get(0).getVisible());
        assertEquals(1, G.g_nGameLevel);

        host.drag(108, 300, 300, 300);
        host.tap(midX, GameHost.doorY());
        host.idle(0.6f);
        assertTrue(host.menus().get(0).getVisible());
        // Opening the second area points G.g_nGameLevel at its first level, 16, and sums its
        // seeded values into index 1. The first area had nothing seeded, so its total is 0.
        assertEquals(16, G.g_nGameLevel);
        assertEquals(5000, G.g_nStageScore[1]);
        assertEquals(3, G.g_nStageEatenCNum[1]);
        assertEquals(0, G.g_nStageScore[0]);

        // The first Back only closes the door, and the second Back leaves level select.
        host.tap(backX, G.g_nHeight * 0.05f);
        host.idle(0.6f);
        assertFalse(host.menus().get(0).getVisible());
        host.tap(backX, G.g_nHeight * 0.05f);
        assertTrue(host.screen() instanceof MainScene);
    }

    @Test
    public void levelGridStartsOnlyUnlockedLevels() {
        // Opens levels 1 and 2 and records 2 cheeses eaten in level 1.
        GameHost.savedProgress(2);
        GameHost.prefs().edit().putInt("Info_nLevelEatenCNum_0", 2).commit();
        host = GameHost.launch();
        host.tap(midX, G.g_nHeight * 0.5f);
        host.idle(0.6f);
        host.tap(midX, GameHost.doorY());
        host.idle(0.6f);
        int numbers = 0;
        for (CCNode child : host.screen().getChildren())
            if (child instanceof CCBitmapFontAtlas && child.getVisible()) numbers++;
        // Number labels show only on unlocked buttons, so two are visible.
        assertEquals(2, numbers);
        // The cheese for button 0 sits 20 right of and 15 below the button's tap point (50, 350).
        CCSprite cheese = spriteAt(host.screen(), CGPoint.ccp(G.getX(70), G.getY(335)));
        assertTrue(cheese.getVisible());
        // The frame matches the 2 cheeses that were seeded.
        assertTrue(GameHost.shows(cheese, "uio_levelsel_cheese_eaten_02.png"));

        // Button 2 is level 3, which is locked, so the tap leaves level select in place.
        host.tapLevelButton(2);
        assertTrue(host.screen() instanceof LevelScene);
        host.tap(backX, G.g_nHeight * 0.05f);
        host.idle(0.6f);
        assertFalse(host.menus().get(0).getVisible());

        host.tap(midX, GameHost.doorY());
        host.idle(0.6f);
        host.tapLevelButton(1);
        // Button 1 starts level 2.
        assertTrue(host.screen() instanceof GameScene);
        assertEquals(2, G.g_nGameLevel);
    }

    private static float[] xs(CCNode parent) {
        float[] xs = new float[parent.getChildren().size()];
        for (int i = 0; i < xs.length; i++) xs[i] = parent.getChildren().get(i).getPosition().x;
        return xs;
    }

    /** The area title in the middle of the door view. */
    private static CCSprite middleTitle(GameHost host) {
        return spriteAt(host.screen(), CGPoint.ccp(G.g_nWidth / 2, G.g_nHeight * 0.85f));
    }

    /**
     * Positions match within 1 unit in x and in y, and the first such sprite in child order is
     * returned.
     */
    private static CCSprite spriteAt(CCNode parent, CGPoint p) {
        for (CCNode child : parent.getChildren())
            if (child instanceof CCSprite && Math.abs(child.getPosition().x - p.x) < 1
                    && Math.abs(child.getPosition().y - p.y) < 1)
                return (CCSprite) child;
        throw new AssertionError("no sprite at " + p.x + "," + p.y);
    }
}
