/* Stand-in for the cocos2d engine (see README): an action that ends after a given time. */
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

public abstract class CCFiniteTimeAction extends CCAction {
    protected final float duration;
    private float elapsed;

    protected CCFiniteTimeAction(float duration) {
        this.duration = duration;
    }

    @Override
    public void start(CCNode node) {
        super.start(node);
        elapsed = 0;
    }

    @Override
    public boolean update(float dt) {
        // The first step after start already counts its dt; cocos2d's interval actions count their
        // first step as no time.
        elapsed += dt;
        progress(duration <= 0 ? 1 : Math.min(1, elapsed / duration));
        return elapsed >= duration;
    }

    /** Shows the action at t, from 0 (start) to 1 (end). */
    protected abstract void progress(float t);

    @Override
    public abstract CCFiniteTimeAction copy();
}
