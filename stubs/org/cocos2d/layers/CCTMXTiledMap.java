/*
 * Stand-in for the cocos2d engine (see README): a tile map read from a TMX asset. Only the <map>
 * element is read, for the map's size; tiles are not drawn.
 */
package org.cocos2d.layers;

import javax.xml.parsers.DocumentBuilderFactory;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGSize;
import org.w3c.dom.Element;

public class CCTMXTiledMap extends CCNode {
    public static CCTMXTiledMap tiledMap(String tmxFile) {
        Element map;
        try {
            map = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(CCDirector.sharedDirector().openAsset(tmxFile)).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("unreadable tile map " + tmxFile, e);
        }
        CCTMXTiledMap tiledMap = new CCTMXTiledMap();
        tiledMap.contentSize = CGSize.make(number(map, "width") * number(map, "tilewidth"),
                number(map, "height") * number(map, "tileheight"));
        return tiledMap;
    }

    private static float number(Element map, String attribute) {
        return Float.parseFloat(map.getAttribute(attribute));
    }
}
