/*
 * Stand-in for the cocos2d engine (see README): keeps every running action with its node and
 * steps them each frame while their node runs.
 */
package org.cocos2d.actions;

import java.util.ArrayList;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

public class CCActionManager {
    private static final CCActionManager shared = new CCActionManager();

    private ArrayList<Entry> entries = new ArrayList<Entry>();

    public static CCActionManager sharedManager() {
        return shared;
    }

    public void addAction(CCAction action, CCNode target) {
        action.start(target);
        entries.add(new Entry(target, action));
    }

    /** Stops every action of every node. */
    public void removeAllActions() {
        for (Entry e : entries) e.done = true;
        entries = new ArrayList<Entry>();
    }

    public void removeAllActions(CCNode target) {
        for (Entry e : entries)
            if (e.target == target) e.done = true;
        entries.removeIf(e -> e.done);
    }

    /** Steps the actions of running nodes by dt seconds; an action may add or stop actions. */
    public void update(float dt) {
        for (Entry e : new ArrayList<Entry>(entries))
            if (!e.done && e.target.runsTimersAndActions() && e.action.update(dt)) {
                // A finished action is only dropped here; cocos2d's action manager also calls the
                // action's stop method, which this stub's CCAction does not have.
                e.done = true;
                entries.remove(e);
            }
    }

    private static final class Entry {
        final CCNode target;
        final CCAction action;
        boolean done;

        Entry(CCNode target, CCAction action) {
            this.target = target;
            this.action = action;
        }
    }
}
