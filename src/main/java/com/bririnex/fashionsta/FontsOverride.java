package com.bririnex.fashionsta;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Swaps Typeface's static default fields through reflection. This changes the font process-wide
 * for text that uses those defaults.
 */
public final class FontsOverride {
    /**
     *
     * @param context context
     * @param staticTypefaceFieldName static type face (not used)
     * @param fontAssetName assets name
     */
	public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        // The same asset font is put into all three fields; staticTypefaceFieldName is ignored.
        final Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        replaceFont("DEFAULT", regular);
        replaceFont("MONOSPACE", regular);
        replaceFont("SANS_SERIF", regular);
    }

	/**
	 *
	 * @param staticTypefaceFieldName name of the static Typeface field
	 * @param newTypeface typeface to set on that field
	 */
	protected static void replaceFont(String staticTypefaceFieldName, Typeface newTypeface) {
		try {
			// If a field is missing or not accessible, the error is only logged and that default
			// keeps its old font.
			Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
			staticField.setAccessible(true);
			// The receiver is null because the field is static.
			staticField.set(null, newTypeface);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

    /**
     *
     * @param activity activity
     * @param staticTypefaceFieldName static type face (not used)
     * @param fontAssetName assets name
     */
	public static void setDefaultFont(Activity activity,String staticTypefaceFieldName, String fontAssetName) {
        // Same body as the Context overload. A call with an Activity resolves to this more
        // specific overload.
        final Typeface regular = Typeface.createFromAsset(activity.getAssets(), fontAssetName);
        replaceFont("DEFAULT", regular);
        replaceFont("MONOSPACE", regular);
        replaceFont("SANS_SERIF", regular);
    }
}
