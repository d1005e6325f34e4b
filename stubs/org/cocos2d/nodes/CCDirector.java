/*
 * Stand-in for the cocos2d engine (see README): the director. It runs the frame loop on the main
 * thread, 60 frames a second: each frame swaps in a pending scene, then, unless paused, runs the
 * due timers and steps the actions by the time since the last frame. It renders nothing.
 */
package org.cocos2d.nodes;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import org.cocos2d.actions.CCActionManager;
import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCScene;
import org.cocos2d.types.CGPoint;

public class CCDirector {
    private static final CCDirector shared = new CCDirector();

    private View view;
    private Activity activity;
    private CCScene runningScene, nextScene;
    private Handler handler;
    private boolean paused;
    private long start, lastFrame;
    private int frames;

    private final Runnable frame = new Runnable() {
        public void run() {
            long now = SystemClock.uptimeMillis();
            float dt = (now - lastFrame) / 1000f;
            lastFrame = now;
            if (nextScene != null) {
                CCScene old = runningScene;
                runningScene = nextScene;
                nextScene = null;
                if (old != null) {
                    old.onExit();
                    ((CCNode) old).cleanup();
                }
                // Only onEnter is called; the cocos2d director also calls
                // onEnterTransitionDidFinish on the new scene, which this stub's nodes lack.
                runningScene.onEnter();
            }
            if (!paused) {
                CCNode.runTimers(dt);
                CCActionManager.sharedManager().update(dt);
            }
            if (handler != null) handler.postAtTime(this, start + ++frames * 1000L / 60);
        }
    };

    public static CCDirector sharedDirector() {
        return shared;
    }

    public void attachInView(View view) {
        this.view = view;
        activity = (Activity) view.getContext();
        if (handler != null) return;
        // Frames run on the main looper here, on the same thread as touch and UI callbacks;
        // cocos2d-android runs them on the GL render thread.
        handler = new Handler(Looper.getMainLooper());
        start = lastFrame = SystemClock.uptimeMillis();
        frames = 1;
        handler.postAtTime(frame, start + 1000L / 60);
    }

    public Activity getActivity() {
        return activity;
    }

    /** The scene that the last frame ran. */
    public CCScene getRunningScene() {
        return runningScene;
    }

    public void runWithScene(CCScene scene) {
        replaceScene(scene);
    }

    /** The scene is swapped in at the start of the next frame. */
    public void replaceScene(CCScene scene) {
        nextScene = scene;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        lastFrame = SystemClock.uptimeMillis();
    }

    public void end() {
        if (runningScene != null) {
            runningScene.onExit();
            ((CCNode) runningScene).cleanup();
        }
        runningScene = nextScene = null;
        CCNode.dropAllTimers();
        CCActionManager.sharedManager().removeAllActions();
        CCTouchDispatcher.sharedDispatcher().removeAllDelegates();
        if (handler != null) handler.removeCallbacks(frame);
        handler = null;
        view = null;
        activity = null;
        paused = false;
    }

    /** View coordinates (y down) to GL coordinates (y up). */
    public CGPoint convertToGL(CGPoint p) {
        // The point is only flipped against the view height; cocos2d's convertToGL also turns it
        // for the device orientation.
        return CGPoint.ccp(p.x, view.getHeight() - p.y);
    }

    /** Opens one of the game's assets; a missing one fails at once. */
    public InputStream openAsset(String path) {
        try {
            return activity.getAssets().open(path);
        } catch (IOException e) {
            throw new IllegalArgumentException("missing asset " + path, e);
        }
    }
}
