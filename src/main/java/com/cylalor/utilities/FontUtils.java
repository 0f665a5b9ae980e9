/*
 * Caches typefaces by asset path for the whole process, so each font file is loaded once.
 */
package com.cylalor.utilities;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces loaded from assets, one per path for the life of the process.
 */
public class FontUtils {

	private static final HashMap<String, Typeface> fonts = new HashMap<String, Typeface>();

	public static Typeface getFont(AssetManager assets, String path) {
		// Locked on the map so that two threads asking for the same path don't both load it.
		synchronized (fonts) {
			Typeface font = fonts.get(path);
			if (font == null) {
				font = Typeface.createFromAsset(assets, path);
				fonts.put(path, font);
			}
			return font;
		}
	}
}
