/* Stand-in for the cocos2d engine (see README): a texture, known by its size only. */
package org.cocos2d.opengl;

import org.cocos2d.types.CGSize;

public class CCTexture2D {
    private final CGSize size;

    public CCTexture2D(float width, float height) {
        size = CGSize.make(width, height);
    }

    public CGSize getContentSize() {
        return size;
    }
}
