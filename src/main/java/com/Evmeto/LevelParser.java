/*
 * SAX handler that hands each opening tag's attributes to the loader registered under that tag's
 * local name. Closing tags and text fall back to DefaultHandler's empty handling.
 */
package com.Evmeto;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LevelParser extends DefaultHandler implements LevelConstants {

    private final HashMap<String, LevelLoader.IEntityLoader> mEntityLoaders;

    public LevelParser(final HashMap<String, LevelLoader.IEntityLoader> pEntityLoaders) {
        mEntityLoaders = pEntityLoaders;
    }

    @Override
    public void startElement(final String pUri, final String pLocalName, final String pQualifiedName, final Attributes pAttributes) throws SAXException {
        final LevelLoader.IEntityLoader entityLoader = this.mEntityLoaders.get(pLocalName);

        if(entityLoader == null) {
            // A tag with no registered loader throws an unchecked exception, which ends the parse
            // at that element.
            throw new IllegalArgumentException("Unexpected tag: '" + pLocalName + "'.");
        }

        entityLoader.onLoadEntity(pLocalName, pAttributes);
    }
}
