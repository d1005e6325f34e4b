/* Stand-in for the cocos2d engine (see README): a menu item that shows one of its sub-items and
 * moves to the next one when activated. */
package org.cocos2d.menus;

import org.cocos2d.types.CGSize;

/**
 * Press highlighting is not passed on to the shown sub-item here; cocos2d's toggle forwards
 * selected and unselected to it.
 */
public class CCMenuItemToggle extends CCMenuItem {
    private final CCMenuItem[] items;
    private int selectedIndex = -1;

    protected CCMenuItemToggle(Object target, String selector, CCMenuItem[] items) {
        super(target, selector);
        this.items = items;
        setSelectedIndex(0);
    }

    public static CCMenuItemToggle item(Object target, String selector, CCMenuItem... items) {
        return new CCMenuItemToggle(target, selector, items);
    }

    public void setSelectedIndex(int index) {
        if (selectedIndex >= 0) removeChild(items[selectedIndex], false);
        selectedIndex = index;
        addChild(items[index]);
        CGSize size = items[index].getContentSize();
        contentSize = CGSize.make(size.width, size.height);
    }

    @Override
    void activate() {
        setSelectedIndex((selectedIndex + 1) % items.length);
        super.activate();
    }
}
