/*
 * Drives the HouseOfMice activity under Robolectric. It builds the activity and runs it to
 * resumed, moves game time by advancing the paused main looper, and injects touch gestures into
 * the game's content view. Tests give y measured upward, and touch() flips it against the view's
 * height. Sound checks reach SoundEngine's private soundPool by reflection and query Robolectric's
 * shadow of it. The static helpers write SharedPreferences, so a test must seed progress before it
 * constructs a host, because setup reads it at launch.
 */
package com.peldeTia;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.menus.CCMenuItemToggle;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.sound.SoundEngine;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The Robolectric host's part of a launch, for the start command and the tests: media info for
 * the game's MediaPlayer, the activity's life, time on the main looper and touches on the game's
 * view in the game's own coordinates (y up).
 */
final class GameHost {
    final ActivityController<HouseOfMice> controller;
    final HouseOfMice activity;

    GameHost() {
        // Every media source reports a 60000 ms duration. This must be in place before the
        // activity is built, because setup() already creates the game's players.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        controller = Robolectric.buildActivity(HouseOfMice.class).setup();
        activity = controller.get();
        // Drops the plays recorded during setup, so played() sees only what the test itself
        // triggers.
        forgetSounds();
    }

    /** Launches the game and moves time past the intro. */
    static GameHost launch() {
        GameHost host = new GameHost();
        // After 2.2 s the main menu is showing. LaunchTest still sees the intro at 1.5 s and the
        // menu by 2.2 s.
        host.idle(2.2f);
        return host;
    }

    /** Saved progress of a returning player who has unlocked these levels (1-based). */
    static void savedProgress(int... unlockedLevels) {
        SharedPreferences.Editor editor = prefs().edit().putInt("Info_nGameNum", 1);
        // Flags are stored 0-based. For example, savedProgress(2, 5) writes
        // Info_fLevelUnLockFlag_1 and Info_fLevelUnLockFlag_4.
        for (int level : unlockedLevels) editor.putBoolean("Info_fLevelUnLockFlag_" + (level - 1), true);
        // commit() writes synchronously, so the values are in place before the activity is built.
        editor.commit();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("HouseOfMice", 0);
    }

    /** From the main menu: Play, the door of the level's area, then the level's button. */
    GameScene startLevel(int level) {
        // The centre of the main menu is Play, as MenuTest's taps at half the height show.
        tap(G.g_nWidth / 2, G.g_nHeight / 2);
        idle(0.6f);
        // Each area holds 15 levels, and one leftward drag moves one door on. Level 16 gives (16 -
        // 1) / 15 = 1 drag, and level 15 gives none.
        for (int area = 0; area < (level - 1) / 15; area++) drag(G.getX(300), G.g_nHeight / 2, G.getX(108), G.g_nHeight / 2);
        tap(G.g_nWidth / 2, doorY());
        idle(0.6f);
        // The index within the area: level 16 gives (16 - 1) % 15 = 0, its area's first button.
        tapLevelButton((level - 1) % 15);
        idle(2.2f);
        // The cast assumes the level really started. A locked level leaves another layer running,
        // and the cast throws.
        return (GameScene) screen();
    }

    /** Starts the level from the main menu and wins it with a throw straight up at the cat. */
    GameScene winLevel(int level) {
        GameScene game = startLevel(level);
        // The throw goes from the bomb at (160, 80) straight up to (160, 200).
        throwBomb(160, 200);
        // Allows up to 3 s of frames for the result view to appear.
        idleUntil(() -> game.m_pGameOverView != null, 3);
        return game;
    }

    /** Middle of the centred door once the doors have slid in. */
    static float doorY() {
        return G.g_nHeight - G.getY(270);
    }

    void tapLevelButton(int i) {
        // Buttons form a grid four wide, spaced 70 across from x 50 and 65 down from y 350. Index
        // 5 is column 1, row 1, which gives (120, 285) before G.getX and G.getY.
        tap(G.getX(50 + (i % 4) * 70), G.getY(350 - (i / 4) * 65));
    }

    /** Drags from the standing bomb towards a point of the level (design coordinates, y up). */
    void throwBomb(float x, float y) {
        drag(G.getX(160), G.getY(80), G.getX(x), G.getY(y));
    }

    void idle(float seconds) {
        // idleFor moves the shadow clock on and runs every task that falls due. Fractions of a
        // millisecond are truncated by the long cast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    /** Moves time on a frame at a time until the condition holds, at most the given time. */
    void idleUntil(BooleanSupplier condition, float seconds) {
        // The condition is checked before each step, so a condition that already holds costs no
        // time. With 3 s the loop throws once frame reaches 181, after 181 steps of 1/60 s.
        for (int frame = 0; !condition.getAsBoolean(); frame++) {
            if (frame > seconds * 60) throw new AssertionError("not within " + seconds + " s");
            idle(1 / 60f);
        }
    }

    /** The running scene's layer. */
    CCNode screen() {
        // Throws if no scene is running. This happens after destroy(), as LaunchTest shows.
        return CCDirector.sharedDirector().getRunningScene().getChildren().get(0);
    }

    View view() {
        // The game's view is the first child of the activity's content frame.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    void tap(float x, float y) {
        // A tap also sends four ACTION_MOVE events, all at the press point.
        drag(x, y, x, y);
    }

    /** Presses at (x1, y1), moves to (x2, y2) in steps a frame apart, and lets go there. */
    void drag(float x1, float y1, float x2, float y2) {
        // Every event of one gesture shares this down time.
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 4; i++)
            touch(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
        touch(down, MotionEvent.ACTION_UP, x2, y2);
        // Gives the game time to act on the release before the next gesture or assertion reads its
        // state.
        idle(0.1f);
    }

    private void touch(long down, int action, float x, float y) {
        // The view's y grows downward, so the game's upward y is converted with the view's height.
        // Meta state is 0.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, view().getHeight() - y, 0);
        view().dispatchTouchEvent(event);
        // The event came from obtain()'s pool, so it is returned once dispatched.
        event.recycle();
        // Each event gets its own slice of looper time, so the game handles every step separately.
        idle(0.02f);
    }

    /** Whether the sound effect played since the launch or the last forgetSounds(). */
    static boolean played(int rawId) {
        // False while SoundEngine has no pool yet.
        return soundPool() != null && shadowOf(soundPool()).wasResourcePlayed(rawId);
    }

    static void forgetSounds() {
        if (soundPool() != null) shadowOf(soundPool()).clearPlayed();
    }

    private static SoundPool soundPool() {
        try {
            // A missing or inaccessible field fails the test through AssertionError instead of
            // reading as "not played".
            Field field = SoundEngine.class.getDeclaredField("soundPool");
            field.setAccessible(true);
            return (SoundPool) field.get(SoundEngine.sharedEngine());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the sprite, or the sub-item a toggle shows, is cut from the named frame. */
    static boolean shows(CCNode node, String frame) {
        // Only the normal image of the first child is compared, cast to CCMenuItemSprite. A child
        // of another type throws.
        if (node instanceof CCMenuItemToggle) node = ((CCMenuItemSprite) node.getChildren().get(0)).getNormalImage();
        // This throwaway sprite exists only to read the frame's texture rect.
        CCSprite expected = CCSprite.sprite(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frame));
        // Only the origin of the rect in the texture is compared, not its size or its texture.
        return node instanceof CCSprite && ((CCSprite) node).getTextureRect().origin.x == expected.getTextureRect().origin.x
                && ((CCSprite) node).getTextureRect().origin.y == expected.getTextureRect().origin.y;
    }

    /** How many visible children of the node show the frame. */
    static int count(CCNode parent, String frame) {
        int n = 0;
        for (CCNode child : parent.getChildren())
            if (child.getVisible() && shows(child, frame)) n++;
        return n;
    }

    /** The screen's menus, in z order. */
    List<CCMenu> menus() {
        List<CCMenu> menus = new ArrayList<CCMenu>();
        // Only direct children of the layer are looked at, not menus nested deeper.
        for (CCNode child : screen().getChildren())
            if (child instanceof CCMenu) menus.add((CCMenu) child);
        return menus;
    }

    /** Leaves the game as Android does: pause, stop, destroy. */
    void destroy() {
        // An activity that is already destroyed is skipped, so a test that called destroy() itself
        // still passes through GameTest's cleanup.
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
    }
}
