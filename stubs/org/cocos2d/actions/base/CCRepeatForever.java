/* Stand-in for the cocos2d engine (see README): runs an action again each time it ends. */
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

public class CCRepeatForever extends CCAction {
    private final CCFiniteTimeAction inner;

    protected CCRepeatForever(CCFiniteTimeAction inner) {
        this.inner = inner;
    }

    public static CCRepeatForever action(CCFiniteTimeAction action) {
        return new CCRepeatForever(action);
    }

    @Override
    public void start(CCNode node) {
        super.start(node);
        inner.start(node);
    }

    @Override
    public boolean update(float dt) {
        // Time past the end of the inner action is lost here; cocos2d steps the restarted action
        // by that overshoot.
        if (inner.update(dt)) inner.start(target);
        return false;
    }

    @Override
    public CCRepeatForever copy() {
        return new CCRepeatForever(inner.copy());
    }
}
