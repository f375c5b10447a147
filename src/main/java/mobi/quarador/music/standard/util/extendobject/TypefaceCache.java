/*
 * Caches typefaces by asset name in a static Hashtable, so each font file is loaded at most once
 * per process. A failed load returns null without adding an entry, so the next call tries again.
 */
package mobi.quarador.music.standard.util.extendobject;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public final class TypefaceCache {
    // This hashtable is used for fast retrieval of fonts.
    private static Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface getTypeface( String fontName, Context context ) {

        // Hashtable rejects null keys, so a null fontName throws here; setFont filters null names
        // before calling.
        Typeface tempTypeface = cache.get(fontName);

        if (tempTypeface == null) {

            try {
                // createFromAsset throws when the asset is missing or unreadable, and the catch
                // turns that into a null result.
                tempTypeface = Typeface.createFromAsset( context.getAssets(), fontName);

            } catch (Exception e ) {
                return null;
            }

            cache.put(fontName, tempTypeface);
        }

        return tempTypeface;
    }
}
