/* Stand-in for the cocos2d engine (see README): calls a target's public method once. */
package org.cocos2d.actions.instant;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.Selector;

public class CCCallFunc extends CCFiniteTimeAction {
    private final Object callee;
    private final String name;

    protected CCCallFunc(Object callee, String name) {
        super(0);
        this.callee = callee;
        this.name = name;
    }

    public static CCCallFunc action(Object target, String selector) {
        return new CCCallFunc(target, selector);
    }

    @Override
    protected void progress(float t) {
        // The method is called on the first step after start; cocos2d's CCCallFunc calls it as the
        // action starts.
        new Selector(callee, name).call();
    }

    @Override
    public CCCallFunc copy() {
        return new CCCallFunc(callee, name);
    }
}
