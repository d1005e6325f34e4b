/*
 * XML tag and attribute names for level files; the object count is read from "uid" and the path
 * from "name".
 */
package com.Evmeto;

public interface LevelConstants {
    static final String TAG_ATTRIBUTE_COUNT = "uid";
    static final String TAG_ATTRIBUTE_HEIGHT = "height";
    static final String TAG_ATTRIBUTE_PATH = "name";
    static final String TAG_ATTRIBUTE_WIDTH = "width";
    static final String TAG_LEVEL = "level";
}
