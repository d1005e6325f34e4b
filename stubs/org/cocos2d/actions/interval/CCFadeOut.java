/* Stand-in for the cocos2d engine (see README): takes a sprite's opacity to 0. */
package org.cocos2d.actions.interval;

public class CCFadeOut extends CCFadeIn {
    protected CCFadeOut(float duration) {
        // This fades from the current opacity; cocos2d's CCFadeOut sets 255 times (1 - t).
        super(duration, 0);
    }

    public static CCFadeOut action(float duration) {
        return new CCFadeOut(duration);
    }

    @Override
    public CCFadeOut copy() {
        return new CCFadeOut(duration);
    }
}
