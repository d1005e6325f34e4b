/*
 * Checks the level data G.readLevelInfo loads: which asset each level on either side of the first
 * 15-level boundary reads, and its object list. It also checks that LevelParser rejects a tag with
 * no loader, and that LevelLoader reports a non-XML asset as an IOException.
 */
package com.peldeTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.Evmeto.LevelConstants;
import com.Evmeto.LevelLoader;
import com.Evmeto.LevelParser;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** The level files that G.readLevelInfo reads through LevelLoader and LevelParser. */
public class LevelFileTest extends GameTest {
    @Test
    public void levelsMapToTheirAreasFiles() {
        host = GameHost.launch();
        // Level 15, the last of the first area, still reads game_stage01. Level 16 is the first to
        // read game_stage02.
        G.g_nGameLevel = 15;
        G.readLevelInfo();
        assertEquals("image/tilemap/game_stage01", G.g_levelInfo.m_pTileMapPath);
        assertEquals(6, G.g_levelInfo.m_nObjectNum);
        // The array is 0-based, so index 5 is the last of the 6 objects.
        assertEquals("OBJ_STARRING_CAT", G.g_levelInfo.m_aObjectArray[5].m_pObjectName);

        G.g_nGameLevel = 16;
        G.readLevelInfo();
        assertEquals("image/tilemap/game_stage02", G.g_levelInfo.m_pTileMapPath);
        assertEquals(5, G.g_levelInfo.m_nObjectNum);
        assertEquals(80f, G.g_levelInfo.m_aObjectArray[0].m_fObjectPosY, 0);
    }

    @Test
    public void anUnknownTagOrMalformedFileStopsTheLoad() throws Exception {
        HashMap<String, LevelLoader.IEntityLoader> loaders = new HashMap<String, LevelLoader.IEntityLoader>();
        // Only the level tag has a loader, so the nested crate tag is unknown.
        loaders.put(LevelConstants.TAG_LEVEL, (name, attributes) -> { });
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(new LevelParser(loaders));
        try {
            // The parser is driven directly, not through LevelLoader, so its
            // IllegalArgumentException arrives unwrapped, with the rejected tag named in the
            // message.
            reader.parse(new InputSource(new StringReader("<level name=\"m\" uid=\"1\"><crate x=\"1\"/></level>")));
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("crate"));
        }

        host = GameHost.launch();
        try {
            // A bitmap-font descriptor is not XML, so the SAX error arrives wrapped in an
            // IOException.
            new LevelLoader().loadLevelFromAsset(host.activity, "image/png/mice_font.fnt");
            fail();
        } catch (IOException e) {
            // not XML
        }
    }
}
