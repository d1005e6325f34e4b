/*
 * Checks the activity's start-up and lifecycle: the intro layer, the full-screen window, the
 * default unlocks and saved progress. It also checks that music and the menu animation stop during
 * a pause and carry on after a resume, a stop and restart, or a relaunch.
 */
package com.peldeTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.junit.Test;

/** Launch, and leaving and coming back. */
public class LaunchTest extends GameTest {
    @Test
    public void showsTheIntroThenTheMainMenuWithItsMusic() {
        host = new GameHost();
        // At 1.5 s the intro is still up, and 0.7 s more reaches the main menu.
        host.idle(1.5f);
        assertTrue(host.screen() instanceof HouseOfMice.HelloLayer);
        assertTrue(host.screen().getChildByTag(0) instanceof CCSprite);
        assertTrue((host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // With nothing saved, only the first level is open.
        assertTrue(G.g_fLevelUnLockFlag[0]);
        assertFalse(G.g_fLevelUnLockFlag[1]);

        host.idle(0.7f);
        assertTrue(host.screen() instanceof MainScene);
        assertTrue(G.musicMenu.isPlaying());
    }

    @Test
    public void loadsTheSavedProgress() {
        GameHost.savedProgress(2, 5);
        host = GameHost.launch();
        assertTrue(G.g_fLevelUnLockFlag[1]);
        assertTrue(G.g_fLevelUnLockFlag[4]);
        assertFalse(G.g_fLevelUnLockFlag[2]);
    }

    @Test
    public void musicAndMenuStopWhileAwayAndGoOnAfterwards() {
        host = GameHost.launch();
        host.controller.pause();
        assertFalse(G.musicMenu.isPlaying());
        // The x of the menu layer's tag-1 child serves as a marker of animation. It must not move
        // at all while paused, and must move after the resume.
        float light = host.screen().getChildByTag(1).getPosition().x;
        host.idle(0.5f);
        assertEquals(light, host.screen().getChildByTag(1).getPosition().x, 0);

        host.controller.resume();
        host.idle(0.5f);
        assertTrue(G.musicMenu.isPlaying());
        assertNotEquals(light, host.screen().getChildByTag(1).getPosition().x, 0);

        // Stopped and started again, the game goes on with the screen it showed.
        CCNode menu = host.screen();
        // A full stop and restart must keep the same layer object instead of rebuilding the scene.
        host.controller.pause().stop().restart().resume();
        host.idle(0.5f);
        assertSame(menu, host.screen());

        host.destroy();
        // Destroying clears the director's running scene, and a new launch in the same process
        // still reaches the main menu.
        assertNull(CCDirector.sharedDirector().getRunningScene());
        host = GameHost.launch();
        assertTrue(host.screen() instanceof MainScene);
    }
}
