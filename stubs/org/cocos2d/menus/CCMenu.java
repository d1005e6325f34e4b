/*
 * Stand-in for the cocos2d engine (see README): a touch layer of menu items at the front
 * (priority -128, swallowing). A press hits the visible, enabled item whose scaled rectangle
 * around its position holds the point; a release over the same item activates it. Only a visible
 * menu whose parents are visible takes touches.
 */
package org.cocos2d.menus;

import android.view.MotionEvent;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMenu extends CCLayer {
    private CCMenuItem selectedItem;

    public static CCMenu menu(CCMenuItem... items) {
        // The new menu stays at (0, 0) here; cocos2d places a new menu at the centre of the
        // window.
        CCMenu menu = new CCMenu();
        for (CCMenuItem item : items) menu.addChild(item);
        menu.setIsTouchEnabled(true);
        return menu;
    }

    /** The item pressed last, which a release activates. */
    public CCMenuItem getSelectedItem() {
        return selectedItem;
    }

    @Override
    public void registerWithTouchDispatcher() {
        CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, -128, true);
    }

    @Override
    public boolean ccTouchesBegan(MotionEvent event) {
        for (CCNode node = this; node != null; node = node.getParent())
            if (!node.getVisible()) return false;
        selectedItem = itemForTouch(event);
        if (selectedItem == null) return false;
        selectedItem.selected(true);
        return true;
    }

    @Override
    public boolean ccTouchesMoved(MotionEvent event) {
        selectedItem.selected(itemForTouch(event) == selectedItem);
        return true;
    }

    @Override
    public boolean ccTouchesEnded(MotionEvent event) {
        selectedItem.selected(false);
        if (itemForTouch(event) == selectedItem) selectedItem.activate();
        return true;
    }

    private CCMenuItem itemForTouch(MotionEvent event) {
        CGPoint p = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
        // Only the positions of the menu and its parents are taken off the point, ignoring their
        // scale, rotation and anchor; cocos2d converts the touch into node space through each full
        // transform.
        for (CCNode node = this; node != null; node = node.getParent())
            p = CGPoint.ccpSub(p, node.getPosition());
        for (CCNode child : getChildren()) {
            if (!(child instanceof CCMenuItem) || !child.getVisible() || !((CCMenuItem) child).isEnabled())
                continue;
            CGPoint c = child.getPosition();
            float halfWidth = child.getContentSize().width * Math.abs(child.getScaleX()) / 2;
            float halfHeight = child.getContentSize().height * Math.abs(child.getScaleY()) / 2;
            if (Math.abs(p.x - c.x) <= halfWidth && Math.abs(p.y - c.y) <= halfHeight)
                return (CCMenuItem) child;
        }
        return null;
    }
}
