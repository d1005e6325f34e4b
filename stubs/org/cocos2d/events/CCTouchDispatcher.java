/*
 * Stand-in for the cocos2d engine (see README): hands the view's touches to layers. On a press the
 * delegates are asked in priority order (lower first); one that claims the touch gets its moves
 * and its end, and a swallowing one keeps it from the later ones. Delegates added or removed while
 * a touch is handed on take effect afterwards.
 */
package org.cocos2d.events;

import android.view.MotionEvent;

import java.util.ArrayList;

import org.cocos2d.layers.CCLayer;

public class CCTouchDispatcher {
    private static final CCTouchDispatcher shared = new CCTouchDispatcher();

    private final ArrayList<Handler> handlers = new ArrayList<Handler>();
    private final ArrayList<Handler> claimed = new ArrayList<Handler>();

    public static CCTouchDispatcher sharedDispatcher() {
        return shared;
    }

    public void addTargetedDelegate(CCLayer delegate, int priority, boolean swallowsTouches) {
        for (Handler h : handlers)
            if (h.delegate == delegate) return;
        int i = handlers.size();
        while (i > 0 && handlers.get(i - 1).priority > priority) i--;
        handlers.add(i, new Handler(delegate, priority, swallowsTouches));
    }

    public void removeDelegate(CCLayer delegate) {
        handlers.removeIf(h -> h.delegate == delegate);
    }

    public void removeAllDelegates() {
        handlers.clear();
        claimed.clear();
    }

    /** One touch event of the game's view. */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            claimed.clear();
            for (Handler h : new ArrayList<Handler>(handlers))
                if (h.delegate.ccTouchesBegan(event)) {
                    claimed.add(h);
                    if (h.swallows) break;
                }
            return true;
        }
        ArrayList<Handler> targets = new ArrayList<Handler>(claimed);
        targets.retainAll(handlers);
        if (action == MotionEvent.ACTION_MOVE) {
            for (Handler h : targets) h.delegate.ccTouchesMoved(event);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            claimed.clear();
            // A cancel reaches no delegate here; cocos2d hands it to the claiming delegates as
            // ccTouchesCancelled.
            if (action == MotionEvent.ACTION_UP)
                for (Handler h : targets) h.delegate.ccTouchesEnded(event);
        }
        return true;
    }

    private static final class Handler {
        final CCLayer delegate;
        final int priority;
        final boolean swallows;

        Handler(CCLayer delegate, int priority, boolean swallows) {
            this.delegate = delegate;
            this.priority = priority;
            this.swallows = swallows;
        }
    }
}
