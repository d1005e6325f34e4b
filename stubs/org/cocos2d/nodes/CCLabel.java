/* Stand-in for the cocos2d engine (see README): a text label; it keeps its text and draws nothing. */
package org.cocos2d.nodes;

public class CCLabel extends CCNode {
    private String text;

    public static CCLabel makeLabel(String text, String fontName, float fontSize) {
        CCLabel label = new CCLabel();
        // The font name and size are ignored and the content size stays 0; cocos2d's label takes
        // the size of its rendered text.
        label.text = text;
        return label;
    }

    public void setString(String text) {
        this.text = text;
    }
}
