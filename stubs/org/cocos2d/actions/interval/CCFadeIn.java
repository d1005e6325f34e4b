/* Stand-in for the cocos2d engine (see README): takes a sprite's opacity to 255. */
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

public class CCFadeIn extends CCFiniteTimeAction {
    private final int to;
    private int from;

    protected CCFadeIn(float duration, int opacity) {
        super(duration);
        to = opacity;
    }

    public static CCFadeIn action(float duration) {
        return new CCFadeIn(duration, 255);
    }

    @Override
    public void start(CCNode node) {
        super.start(node);
        // The fade starts from the sprite's current opacity; cocos2d's CCFadeIn sets the opacity
        // to 255 times t, whatever it was.
        from = ((CCSprite) node).getOpacity();
    }

    @Override
    protected void progress(float t) {
        ((CCSprite) target).setOpacity(Math.round(from + (to - from) * t));
    }

    @Override
    public CCFadeIn copy() {
        return new CCFadeIn(duration, to);
    }
}
