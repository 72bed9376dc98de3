/*
 * Maps a font family name to one of four bundled font files fetched through FontCache. Names are
 * matched by substring in array order, and null, empty or unmatched names fall back to arial.ttf.
 */
package com.dalnenex.inkworks.util;

import android.content.Context;
import android.graphics.Typeface;

public class CustomFont {

	static String TAG = CustomFont.class.getName();
	static String fontStrArray[] = { "times new roman", "tahoma", "arial narrow", "arial" };
	static String fontFileNames[] = { "times.ttf", "tahoma.ttf", "ARIALN.TTF", "arial.ttf" };
	static String FONT_DIR = "fonts/";

	public static Typeface createCustomFont(Context context, String fontStr) {
		if (fontStr == null || fontStr.length() == 0) {
			fontStr = fontStrArray[3]; // Arial
		}

		fontStr = fontStr.toLowerCase();
		// "arial narrow" is tested before "arial", so "Arial Narrow Bold" gets ARIALN.TTF.
		for (int i = 0; i < fontStrArray.length; i++) {
			if (fontStr.indexOf(fontStrArray[i]) != -1) {
				return FontCache.get(fontFileNames[i], context);
			}
		}

		return FontCache.get(fontFileNames[3], context); // Arial by default;
	}

	public static String[] getFontStrArray() {
		return fontStrArray;
	}
}
