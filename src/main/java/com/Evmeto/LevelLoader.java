/*
 * Parses a level asset with a namespace-aware SAX reader and hands each element to the
 * IEntityLoader registered under its name, using a LevelParser built over this object's loader
 * map. Loaders must be registered before loadLevelFromAsset is called. Any parse or parser-setup
 * failure leaves the method as an IOException.
 */
package com.Evmeto;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Reads a level file: each tag is handed to the loader registered under its local name, through
 * LevelParser.
 */
public class LevelLoader {

    public interface IEntityLoader {
        void onLoadEntity(final String pEntityName, final Attributes pAttributes);
    }

    /**
     * Keyed by tag name. Registering the same name twice replaces the earlier loader, as
     * HashMap.put does.
     */
    private final HashMap<String, IEntityLoader> mEntityLoaders = new HashMap<String, IEntityLoader>();

    public void registerEntityLoader(final String pEntityName, final IEntityLoader pEntityLoader) {
        mEntityLoaders.put(pEntityName, pEntityLoader);
    }

    /**
     * Malformed XML comes out as an IOException; an unexpected tag as LevelParser's
     * IllegalArgumentException.
     */
    public void loadLevelFromAsset(final Context pContext, final String pAssetPath) throws IOException {
        // The try-with-resources closes the asset stream whether parsing finishes or throws.
        try (final InputStream in = pContext.getAssets().open(pAssetPath)) {
            final SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness makes the reader supply the local names that tags are matched
            // by.
            factory.setNamespaceAware(true);
            final XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(new LevelParser(mEntityLoaders));
            reader.parse(new InputSource(in));
        } catch (final SAXException | ParserConfigurationException e) {
            // Wrapping keeps IOException as the only checked exception, and the SAX or
            // configuration error stays attached as its cause.
            throw new IOException(e);
        }
    }
}
