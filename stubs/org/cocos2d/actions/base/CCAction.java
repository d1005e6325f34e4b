/* Stand-in for the cocos2d engine (see README): an action that changes its node over time. */
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

/**
 * Here update takes a frame's seconds and returns true when the action is done; in cocos2d, step
 * takes the frame time, update takes progress from 0 to 1, and isDone reports the end.
 */
public abstract class CCAction {
    protected CCNode target;

    /** Called when the action starts to run on a node. */
    public void start(CCNode node) {
        target = node;
    }

    /** Steps the action by dt seconds; true when it is done. */
    public abstract boolean update(float dt);

    /** An independent copy that has not started. */
    public abstract CCAction copy();
}
