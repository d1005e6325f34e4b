/*
 * Stand-in for the cocos2d engine (see README): a layer. While it runs with touches enabled it is
 * a delegate of the touch dispatcher.
 */
package org.cocos2d.layers;

import android.view.MotionEvent;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.nodes.CCNode;

public class CCLayer extends CCNode {
    private boolean touchEnabled;

    public void setIsTouchEnabled(boolean on) {
        if (touchEnabled == on) return;
        touchEnabled = on;
        if (!running) return;
        if (on)
            registerWithTouchDispatcher();
        else
            CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
    }

    public void registerWithTouchDispatcher() {
        // The layer registers as a swallowing targeted delegate at priority 0; cocos2d's CCLayer
        // registers as a standard delegate, which gets every touch and claims none.
        CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
    }

    @Override
    public void onEnter() {
        if (touchEnabled && !running) registerWithTouchDispatcher();
        super.onEnter();
    }

    @Override
    public void onExit() {
        if (touchEnabled) CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
        super.onExit();
    }

    /** True claims the touch: its moves and its end come here too. */
    public boolean ccTouchesBegan(MotionEvent event) {
        return false;
    }

    public boolean ccTouchesMoved(MotionEvent event) {
        return false;
    }

    public boolean ccTouchesEnded(MotionEvent event) {
        return false;
    }
}
