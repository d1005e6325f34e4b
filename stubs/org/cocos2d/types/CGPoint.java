/* Stand-in for the cocos2d engine (see README): a point. */
package org.cocos2d.types;

public class CGPoint {
    public float x, y;

    public static CGPoint ccp(float x, float y) {
        CGPoint p = new CGPoint();
        p.x = x;
        p.y = y;
        return p;
    }

    public static CGPoint ccpAdd(CGPoint a, CGPoint b) {
        return ccp(a.x + b.x, a.y + b.y);
    }

    public static CGPoint ccpSub(CGPoint a, CGPoint b) {
        return ccp(a.x - b.x, a.y - b.y);
    }
}
