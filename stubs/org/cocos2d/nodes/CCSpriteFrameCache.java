/*
 * Stand-in for the cocos2d engine (see README): sprite frames by name, read from XML property
 * lists whose "frames" dictionary gives each frame's rectangle as {{x,y},{w,h}} in the texture
 * that "metadata"/"textureFileName" names beside the list.
 */
package org.cocos2d.nodes;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGRect;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CCSpriteFrameCache {
    private static final CCSpriteFrameCache shared = new CCSpriteFrameCache();

    private final HashMap<String, CCSpriteFrame> frames = new HashMap<String, CCSpriteFrame>();

    public static CCSpriteFrameCache sharedSpriteFrameCache() {
        return shared;
    }

    public void addSpriteFrames(String plist) {
        Map<String, Element> root;
        try {
            Element plistElement = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(CCDirector.sharedDirector().openAsset(plist)).getDocumentElement();
            root = dictionary(firstElement(plistElement.getFirstChild()));
        } catch (Exception e) {
            throw new IllegalArgumentException("unreadable sprite frame list " + plist, e);
        }
        String textureFile = dictionary(root.get("metadata")).get("textureFileName").getTextContent();
        CCTexture2D texture = CCTextureCache.sharedTextureCache()
                .addImage(plist.substring(0, plist.lastIndexOf('/') + 1) + textureFile);
        for (Map.Entry<String, Element> frame : dictionary(root.get("frames")).entrySet()) {
            // Only each frame's "frame" rectangle is read; the offset, rotated and sourceSize
            // entries that the engine also applies to a frame are ignored, so trimmed or rotated
            // frames come out other than in the engine.
            String[] n = dictionary(frame.getValue()).get("frame").getTextContent()
                    .replaceAll("[{}\\s]", "").split(",");
            frames.put(frame.getKey(), new CCSpriteFrame(texture, CGRect.make(Float.parseFloat(n[0]),
                    Float.parseFloat(n[1]), Float.parseFloat(n[2]), Float.parseFloat(n[3]))));
        }
    }

    /** The <key>/value pairs of a <dict> element. */
    private static Map<String, Element> dictionary(Element dict) {
        Map<String, Element> entries = new LinkedHashMap<String, Element>();
        for (Element key = firstElement(dict.getFirstChild()); key != null;
                key = firstElement(key.getNextSibling())) {
            Element value = firstElement(key.getNextSibling());
            entries.put(key.getTextContent(), value);
            key = value;
        }
        return entries;
    }

    private static Element firstElement(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) node = node.getNextSibling();
        return (Element) node;
    }

    /** The frame, or null when no list holds it. */
    public CCSpriteFrame getSpriteFrame(String name) {
        return frames.get(name);
    }

    public CCSpriteFrame spriteFrameByName(String name) {
        return frames.get(name);
    }

    public void removeSpriteFrame(String name) {
        frames.remove(name);
    }

    public void removeAllSpriteFrames() {
        frames.clear();
    }
}
