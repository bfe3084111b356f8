package com.bririnex.fashionsta.fillgaprecyclerview;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.github.ksoichiro.android.observablescrollview.Scrollable;

/**
 * Base of the screens whose header image shrinks as their Scrollable scrolls: subclasses say
 * where the header sits for a scroll position.
 */
public abstract class FillGapBaseActivity<S extends Scrollable> extends AppCompatActivity {

    protected int mFlexibleSpaceImageHeight;
    protected View mHeaderBar;

    protected abstract float getHeaderTranslationY(int scrollY);
}
