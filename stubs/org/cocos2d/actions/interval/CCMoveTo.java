/* Stand-in for the cocos2d engine (see README): moves a node from where it is to a point. */
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMoveTo extends CCFiniteTimeAction {
    private final CGPoint end;
    private CGPoint from;

    protected CCMoveTo(float duration, CGPoint end) {
        super(duration);
        this.end = end;
    }

    public static CCMoveTo action(float duration, CGPoint position) {
        return new CCMoveTo(duration, position);
    }

    @Override
    public void start(CCNode node) {
        super.start(node);
        from = node.getPosition();
    }

    @Override
    protected void progress(float t) {
        target.setPosition(from.x + (end.x - from.x) * t, from.y + (end.y - from.y) * t);
    }

    @Override
    public CCMoveTo copy() {
        return new CCMoveTo(duration, end);
    }
}
