/*
 * Stand-in for the cocos2d engine (see README): a sprite, a rectangle of a texture. Its content
 * size is the rectangle's size. A missing frame fails at once, as missing art should.
 */
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class CCSprite extends CCNode {
    private CCTexture2D texture;
    private CGRect rect;
    private int opacity = 255;
    private boolean flipX;

    public static CCSprite sprite(String imagePath) {
        CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(imagePath);
        CGSize size = texture.getContentSize();
        return sprite(new CCSpriteFrame(texture, CGRect.make(0, 0, size.width, size.height)));
    }

    public static CCSprite sprite(CCSpriteFrame frame) {
        CCSprite sprite = new CCSprite();
        sprite.setDisplayFrame(frame);
        return sprite;
    }

    public void setDisplayFrame(CCSpriteFrame frame) {
        if (frame == null) throw new IllegalArgumentException("sprite frame missing from the assets");
        texture = frame.texture;
        rect = frame.rect;
        contentSize = CGSize.make(rect.size.width, rect.size.height);
    }

    public CCTexture2D getTexture() {
        return texture;
    }

    public CGRect getTextureRect() {
        return rect;
    }

    public void setOpacity(int opacity) {
        // Only stored here; the engine's sprite would also update the colour it is drawn with.
        this.opacity = opacity;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setFlipX(boolean flip) {
        // Nothing reads flipX, so the sprite is never drawn mirrored, as it would be in the
        // engine.
        flipX = flip;
    }
}
