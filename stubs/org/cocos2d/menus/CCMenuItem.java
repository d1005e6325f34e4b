/* Stand-in for the cocos2d engine (see README): a menu item; activating it calls its target's
 * public no-argument method, when it has one. */
package org.cocos2d.menus;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.Selector;

public class CCMenuItem extends CCNode {
    private final Selector selector;
    private boolean enabled = true;

    protected CCMenuItem(Object target, String selector) {
        this.selector = selector == null ? null : new Selector(target, selector);
    }

    public void setIsEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    boolean isEnabled() {
        return enabled;
    }

    /** Shows whether a finger is on the item. */
    void selected(boolean on) {
    }

    void activate() {
        // The method is called with no argument; cocos2d-android's items look up name(Object) and
        // pass themselves as the sender.
        if (selector != null) selector.call();
    }
}
