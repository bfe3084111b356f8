package com.bririnex.fashionsta;

import android.graphics.drawable.Drawable;

/**
 * One row of the drawer's menu list: its text and icon.
 */
public class NavigationItem {
    private String mText;
    private Drawable mDrawable;

    public NavigationItem(String text, Drawable drawable) {
        mText = text;
        mDrawable = drawable;
    }

    public String getText() {
        return mText;
    }

    public Drawable getDrawable() {
        return mDrawable;
    }
}
