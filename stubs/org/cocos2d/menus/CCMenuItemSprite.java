/* Stand-in for the cocos2d engine (see README): a menu item shown by a normal, a selected and
 * optionally a disabled image. */
package org.cocos2d.menus;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGSize;

public class CCMenuItemSprite extends CCMenuItem {
    private final CCNode normalImage, selectedImage, disabledImage;

    protected CCMenuItemSprite(CCNode normal, CCNode selected, CCNode disabled, Object target, String selector) {
        super(target, selector);
        normalImage = normal;
        selectedImage = selected;
        disabledImage = disabled;
        for (CCNode image : new CCNode[] { normal, selected, disabled })
            if (image != null) addChild(image);
        CGSize size = normal.getContentSize();
        contentSize = CGSize.make(size.width, size.height);
        show(normal);
    }

    public static CCMenuItemSprite item(CCNode normal, CCNode selected, Object target, String selector) {
        return new CCMenuItemSprite(normal, selected, null, target, selector);
    }

    public static CCMenuItemSprite item(CCNode normal, CCNode selected, CCNode disabled, Object target, String selector) {
        return new CCMenuItemSprite(normal, selected, disabled, target, selector);
    }

    public CCNode getNormalImage() {
        return normalImage;
    }

    public CCNode getSelectedImage() {
        return selectedImage;
    }

    public CCNode getDisabledImage() {
        return disabledImage;
    }

    @Override
    public void setIsEnabled(boolean enabled) {
        super.setIsEnabled(enabled);
        show(enabled || disabledImage == null ? normalImage : disabledImage);
    }

    @Override
    void selected(boolean on) {
        show(on ? selectedImage : normalImage);
    }

    private void show(CCNode image) {
        for (CCNode child : new CCNode[] { normalImage, selectedImage, disabledImage })
            if (child != null) child.setVisible(child == image);
    }
}
