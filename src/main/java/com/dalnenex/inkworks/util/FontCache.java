/*
 * A process-wide map from font file name to typeface. The method is synchronized on the class, so
 * two concurrent first loads of one font don't both create and store it.
 */
package com.dalnenex.inkworks.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;

/**
 * Loads each font from the assets' fonts folder once and keeps it for the next caller.
 */
public class FontCache {

    private static final HashMap<String, Typeface> sFonts = new HashMap<>();

    /**
     * Returns null when the font can't be loaded, so the view keeps its own typeface.
     */
    public static synchronized Typeface get(String name, Context context) {
        Typeface typeface = sFonts.get(name);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), CustomFont.FONT_DIR + name);
                // Failed loads are never stored, so the next call for that name tries the asset
                // again.
                sFonts.put(name, typeface);
            } catch (Exception e) {
                Log.e(FontCache.class.getName(), "get - Exception loading font " + name, e);
            }
        }
        return typeface;
    }
}
