/*
 * Stand-in for the cocos2d engine (see README): a node of the scene graph. It keeps its children in
 * z order, its place, scale, rotation and visibility, and runs its timers while it is running. It
 * draws nothing.
 */
package org.cocos2d.nodes;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.actions.CCActionManager;
import org.cocos2d.actions.base.CCAction;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCNode {
    /** Every scheduled timer of every node; the director runs the due ones each frame. */
    private static final ArrayList<Timer> timers = new ArrayList<Timer>();

    private final ArrayList<CCNode> children = new ArrayList<CCNode>();
    private CCNode parent;
    private int zOrder;
    private int tag = -1;
    private CGPoint position = CGPoint.ccp(0, 0);
    private float scaleX = 1, scaleY = 1, rotation, skewX, anchorX = 0.5f, anchorY = 0.5f;
    private boolean visible = true;
    protected CGSize contentSize = CGSize.make(0, 0);
    /** True between onEnter and onExit. */
    protected boolean running;
    private boolean paused;

    public void addChild(CCNode child) {
        addChild(child, child.zOrder, child.tag);
    }

    public void addChild(CCNode child, int z) {
        addChild(child, z, child.tag);
    }

    public void addChild(CCNode child, int z, int tag) {
        // Adding a node that is already a child here does nothing; cocos2d's addChild asserts that
        // the child has no parent.
        if (child.parent == this) return;
        child.zOrder = z;
        child.tag = tag;
        child.parent = this;
        insert(child);
        if (running) child.onEnter();
    }

    private void insert(CCNode child) {
        int i = children.size();
        while (i > 0 && children.get(i - 1).zOrder > child.zOrder) i--;
        children.add(i, child);
    }

    public CCNode getChildByTag(int tag) {
        for (CCNode child : children)
            if (child.tag == tag) return child;
        return null;
    }

    public List<CCNode> getChildren() {
        return children;
    }

    public CCNode getParent() {
        return parent;
    }

    public void reorderChild(CCNode child, int z) {
        if (!children.remove(child)) return;
        child.zOrder = z;
        insert(child);
    }

    public void removeChild(CCNode child, boolean cleanup) {
        if (child == null || child.parent != this) return;
        if (running) child.onExit();
        if (cleanup) child.cleanup();
        children.remove(child);
        child.parent = null;
    }

    public void removeAllChildren(boolean cleanup) {
        for (CCNode child : new ArrayList<CCNode>(children)) removeChild(child, cleanup);
    }

    public void onEnter() {
        if (running) return;
        // The paused flag stays set across onExit and onEnter here; cocos2d's onEnter calls
        // resumeSchedulerAndActions, so a re-entered node runs again.
        running = true;
        for (CCNode child : new ArrayList<CCNode>(children)) child.onEnter();
    }

    public void onExit() {
        running = false;
        for (CCNode child : new ArrayList<CCNode>(children)) child.onExit();
    }

    /** Drops this node's timers and actions, and its children's. */
    void cleanup() {
        stopAllActions();
        unscheduleAllSelectors();
        for (CCNode child : new ArrayList<CCNode>(children)) child.cleanup();
    }

    /** Whether this node's timers and actions run now: it has entered and is not paused. */
    public boolean runsTimersAndActions() {
        return running && !paused;
    }

    public CGPoint getPosition() {
        return CGPoint.ccp(position.x, position.y);
    }

    public void setPosition(CGPoint p) {
        setPosition(p.x, p.y);
    }

    public void setPosition(float x, float y) {
        position = CGPoint.ccp(x, y);
    }

    /**
     * The anchor, like rotation and skew, is only stored: no position or hit test here reads it;
     * in cocos2d it sets which point of the content sits at the node's position.
     */
    public void setAnchorPoint(float x, float y) {
        anchorX = x;
        anchorY = y;
    }

    public void setScale(float s) {
        scaleX = scaleY = s;
    }

    public void setScaleX(float s) {
        scaleX = s;
    }

    public void setScaleY(float s) {
        scaleY = s;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setRotation(float degrees) {
        rotation = degrees;
    }

    public float getRotation() {
        return rotation;
    }

    public void setSkewX(float degrees) {
        skewX = degrees;
    }

    public void setVisible(boolean v) {
        visible = v;
    }

    public boolean getVisible() {
        return visible;
    }

    public CGSize getContentSize() {
        return contentSize;
    }

    public CCAction runAction(CCAction action) {
        CCActionManager.sharedManager().addAction(action, this);
        return action;
    }

    public void stopAllActions() {
        CCActionManager.sharedManager().removeAllActions(this);
    }

    /** Calls this node's public method name(float dt) every interval seconds (0: every frame). */
    public void schedule(String name, float interval) {
        for (Timer t : timers)
            if (t.target == this && t.name.equals(name)) {
                t.interval = interval;
                return;
            }
        timers.add(new Timer(this, name, interval));
    }

    public void unschedule(String name) {
        for (Timer t : new ArrayList<Timer>(timers))
            if (t.target == this && t.name.equals(name)) t.drop();
    }

    public void unscheduleAllSelectors() {
        for (Timer t : new ArrayList<Timer>(timers))
            if (t.target == this) t.drop();
    }

    public void pauseSchedulerAndActions() {
        paused = true;
    }

    public void resumeSchedulerAndActions() {
        paused = false;
    }

    /** One frame of every running node's timers; a timer may change the graph and the timers. */
    static void runTimers(float dt) {
        for (Timer t : new ArrayList<Timer>(timers))
            if (!t.dropped && t.target.runsTimersAndActions()) t.update(dt);
    }

    static void dropAllTimers() {
        for (Timer t : new ArrayList<Timer>(timers)) t.drop();
    }

    private static final class Timer {
        final CCNode target;
        final String name;
        final Selector selector;
        float interval;
        /** Time since the last call, and time towards the next one. */
        float sinceCall, due;
        boolean dropped;

        Timer(CCNode target, String name, float interval) {
            this.target = target;
            this.name = name;
            this.interval = interval;
            selector = new Selector(target, name, float.class);
        }

        void update(float dt) {
            // Every frame adds its dt, the first one too; cocos2d's timer counts its first frame
            // as zero, calls with the elapsed time once it reaches the interval, then resets it to
            // 0.
            sinceCall += dt;
            due += dt;
            if (due < interval) return;
            // Keeps the remainder, so a 1/60 s timer keeps pace with frames of whole milliseconds.
            due = due - interval < interval ? due - interval : 0;
            float elapsed = sinceCall;
            sinceCall = 0;
            selector.call(elapsed);
        }

        void drop() {
            dropped = true;
            timers.remove(this);
        }
    }
}
