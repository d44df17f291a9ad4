/*
 * Caches Typeface objects in a static map keyed by the name passed in. On first request each one
 * is loaded from the app's assets or from a file path, so every later caller gets the same
 * instance for that name.
 */
package com.mivaro.snmessenger.tools;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.util.HashMap;

public class FontManager {
    /**
     * Shared by both loaders, so an asset name and a file path that are equal strings resolve to
     * one entry; HashMap is not synchronized.
     */
    public static HashMap<String, Typeface> TypefaceMap = new HashMap<String, Typeface>();
    /**
     * Holds whichever Typeface was created last; it is overwritten on every cache miss.
     */
    public static Typeface tf;

    public static Typeface getTypefaceByFontName(Context ctx, String fileName) {
        if (TypefaceMap.containsKey(fileName)) {
            return TypefaceMap.get(fileName);
        }
        else {
            tf = Typeface.createFromAsset(ctx.getResources().getAssets(),
                                          fileName);
            TypefaceMap.put(fileName, tf);
            return tf;
        }

    }

    public static Typeface getTypefaceByFontNameFromSDCard(Context ctx,
                                                           String fileName) {
        if (TypefaceMap.containsKey(fileName)) {
            return TypefaceMap.get(fileName);
        }
        else {
            File file =
                      new File(fileName);
            if (file.exists()) {
                tf =
                        Typeface.createFromFile(file);
                TypefaceMap.put(fileName, tf);
                return tf;
            }
            else {
                // A missing file falls back to the bundled asset font, which is cached under the
                // asset name and not under this path, so each later call checks the file again.
                return getTypefaceByFontName(ctx,
                                             "fonts/iconfont.ttf");
            }
        }

    }

}
