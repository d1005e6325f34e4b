/*
 * Stand-in for the cocos2d engine (see README): a label in a bitmap font. The font's .fnt asset is
 * read once into a cache: its page image and its glyphs. Text with a glyph the font lacks fails.
 */
package org.cocos2d.opengl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCTextureCache;

public class CCBitmapFontAtlas extends CCNode {
    private static final HashMap<String, HashSet<Integer>> configurations = new HashMap<String, HashSet<Integer>>();
    private static final Pattern PAGE = Pattern.compile("^page .*file=\"([^\"]+)\"");
    private static final Pattern CHAR = Pattern.compile("^char id=(\\d+)");

    private String text;

    public static CCBitmapFontAtlas bitmapFontAtlas(String text, String fntFile) {
        HashSet<Integer> glyphs = configurations.get(fntFile);
        if (glyphs == null) {
            glyphs = readGlyphs(fntFile);
            configurations.put(fntFile, glyphs);
        }
        for (int i = 0; i < text.length(); i++)
            if (!glyphs.contains((int) text.charAt(i)))
                throw new IllegalArgumentException(fntFile + " has no glyph '" + text.charAt(i) + "'");
        // The label keeps only its text: no glyph sprites are laid out and nothing sets its
        // content size from them, as the engine's label does.
        CCBitmapFontAtlas label = new CCBitmapFontAtlas();
        label.text = text;
        return label;
    }

    private static HashSet<Integer> readGlyphs(String fntFile) {
        HashSet<Integer> glyphs = new HashSet<Integer>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(CCDirector.sharedDirector().openAsset(fntFile), "UTF-8"))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                Matcher page = PAGE.matcher(line), glyph = CHAR.matcher(line);
                if (page.find())
                    CCTextureCache.sharedTextureCache().addImage(fntFile.substring(0, fntFile.lastIndexOf('/') + 1) + page.group(1));
                else if (glyph.find())
                    glyphs.add(Integer.valueOf(glyph.group(1)));
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("unreadable font " + fntFile, e);
        }
        return glyphs;
    }

    public static void FNTConfigRemoveCache() {
        configurations.clear();
    }
}
