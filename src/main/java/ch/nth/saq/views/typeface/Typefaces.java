package ch.nth.saq.views.typeface;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import ch.nth.saq.R;

import java.util.Hashtable;

/**
 * Loads fonts from assets once per path and applies them to text views.
 */
public class Typefaces {
    /**
     * Keyed by the path relative to the fonts folder, so changing the folder later does not
     * invalidate cached entries.
     */
    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();
    private static String FONTS_FOLDER = "fonts/";

    /**
     * Obtain typeface.
     *
     * @param assetPath portion of font file path.
     * @return requested typeface, or null if it can't be loaded.
     */
    public static Typeface get(Context context, String assetPath) {
        // Locking the cache makes the check-then-put atomic, so a font is created at most once per
        // key across threads.
        synchronized (cache) {
            if (!cache.containsKey(assetPath)) {
                try {
                    Typeface t = Typeface.createFromAsset(context.getAssets(),
                            FONTS_FOLDER + assetPath);
                    cache.put(assetPath, t);
                } catch (Exception exc) {
                    // Failures are not cached, so a missing font is retried on every request.
                    return null;
                }
            }
            return cache.get(assetPath);
        }
    }

    /***
     * Set default view font
     */
    public static void setCustomFont(Context context, AttributeSet attrs, TextView view) {
        setCustomFont(context, getCustomFontPath(context, attrs), view);
    }

    /***
     * Set default view font
     */
    public static void setCustomFont(Context context, int resid, TextView view) {
        setCustomFont(context, getCustomFontPath(context, resid), view);
    }

    /***
     * Set typeface using view default font
     */
    private static void setCustomFont(Context context, String assetPath, TextView view) {
        // An absent or empty attribute leaves the view's current typeface untouched.
        if (!TextUtils.isEmpty(assetPath)) {
            Typeface typeface = Typefaces.get(context, assetPath);
            if (typeface != null)
                view.setTypeface(typeface);
        }
    }

    /***
     * Get font path from view attribute CustomFont
     */
    public static String getCustomFontPath(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomFont);
        // Null when the attribute is not set.
        String assetPath = typedArray.getString(R.styleable.CustomFont_customFont);
        typedArray.recycle();
        return assetPath;
    }

    /***
     * Get font path from view attribute CustomFont
     */
    public static String getCustomFontPath(Context context, int resid) {
        TypedArray typedArray = context.obtainStyledAttributes(resid, R.styleable.CustomFont);
        String assetPath = typedArray.getString(R.styleable.CustomFont_customFont);
        typedArray.recycle();
        return assetPath;
    }

    /***
     * Set fonts folder
     *
     * @param fontsFolder relative path to fonts folder
     */
    public static void setFontsFolder(String fontsFolder) {
        // Only null is rejected; the value is prepended as given, so it must end with a separator,
        // like "fonts/".
        if (fontsFolder == null)
            throw new IllegalArgumentException("folderName must not be null");
        FONTS_FOLDER = fontsFolder;
    }
}
