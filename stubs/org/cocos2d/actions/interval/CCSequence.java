/* Stand-in for the cocos2d engine (see README): runs actions one after another. */
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

public class CCSequence extends CCFiniteTimeAction {
    private final CCFiniteTimeAction[] actions;
    private int current;

    protected CCSequence(CCFiniteTimeAction[] actions) {
        super(0);
        this.actions = actions;
    }

    public static CCSequence actions(CCFiniteTimeAction first, CCFiniteTimeAction... rest) {
        CCFiniteTimeAction[] all = new CCFiniteTimeAction[rest.length + 1];
        all[0] = first;
        System.arraycopy(rest, 0, all, 1, rest.length);
        return new CCSequence(all);
    }

    @Override
    public void start(CCNode node) {
        super.start(node);
        current = 0;
        actions[0].start(node);
    }

    @Override
    public boolean update(float dt) {
        // An action that ends hands on at once, so a call after a delay runs in the same frame.
        while (current < actions.length && actions[current].update(dt)) {
            // Time past the end of an action is not passed on; cocos2d's sequence splits its whole
            // elapsed time, so the overshoot goes to the next action.
            dt = 0;
            if (++current < actions.length) actions[current].start(target);
        }
        return current == actions.length;
    }

    @Override
    protected void progress(float t) {
    }

    @Override
    public CCSequence copy() {
        CCFiniteTimeAction[] copies = new CCFiniteTimeAction[actions.length];
        for (int i = 0; i < actions.length; i++) copies[i] = actions[i].copy();
        return new CCSequence(copies);
    }
}
