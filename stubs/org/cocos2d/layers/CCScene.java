/* Stand-in for the cocos2d engine (see README): a scene, the root that the director runs. */
package org.cocos2d.layers;

import org.cocos2d.nodes.CCNode;

public class CCScene extends CCNode {
    public static CCScene node() {
        // The content size stays 0 here; cocos2d's scene takes the window size.
        return new CCScene();
    }
}
