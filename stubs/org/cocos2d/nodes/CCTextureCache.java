/*
 * Stand-in for the cocos2d engine (see README): textures by asset path. A texture's size is read
 * from the image file's bounds.
 */
package org.cocos2d.nodes;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.cocos2d.opengl.CCTexture2D;

public class CCTextureCache {
    private static final CCTextureCache shared = new CCTextureCache();

    private final HashMap<String, CCTexture2D> textures = new HashMap<String, CCTexture2D>();

    public static CCTextureCache sharedTextureCache() {
        return shared;
    }

    public CCTexture2D addImage(String path) {
        CCTexture2D texture = textures.get(path);
        if (texture != null) return texture;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the image's bounds are decoded, so no pixels are loaded and no OpenGL texture is
        // made, unlike the engine's cache.
        bounds.inJustDecodeBounds = true;
        try (InputStream in = CCDirector.sharedDirector().openAsset(path)) {
            BitmapFactory.decodeStream(in, null, bounds);
        } catch (IOException e) {
            throw new IllegalArgumentException("unreadable image " + path, e);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
            throw new IllegalArgumentException("not an image: " + path);
        texture = new CCTexture2D(bounds.outWidth, bounds.outHeight);
        textures.put(path, texture);
        return texture;
    }

    public void removeTexture(CCTexture2D texture) {
        textures.values().removeIf(t -> t == texture);
    }

    public void removeAllTextures() {
        textures.clear();
    }
}
