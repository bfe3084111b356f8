/*
 * Lets the header bar scroll up with the content and then stick at the top edge once the flexible
 * image has scrolled away.
 */
package com.bririnex.fashionsta.fillgaprecyclerview;

import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.github.ksoichiro.android.observablescrollview.Scrollable;

public abstract class FillGap2BaseActivity<S extends Scrollable> extends FillGapBaseActivity<S> {

    @Override
    protected float getHeaderTranslationY(int scrollY) {
        // Example: image height 300, bar height 56 and scroll 100 give 144, while scroll 400 gives
        // -156 and is clamped to 0.
        return ScrollUtils.getFloat(-scrollY + mFlexibleSpaceImageHeight - mHeaderBar.getHeight(), 0, Float.MAX_VALUE);
    }
}
