/*
 * Base for fill-gap screens whose header bar rises with the flexible space as the content scrolls.
 */
package com.bririnex.fashionsta;

import com.bririnex.fashionsta.fillgaprecyclerview.FillGapBaseActivity;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.github.ksoichiro.android.observablescrollview.Scrollable;

public abstract class RecyclerBaseActivity<S extends Scrollable> extends FillGapBaseActivity<S> {

    @Override
    protected float getHeaderTranslationY(int scrollY) {
        return ScrollUtils.getFloat(-scrollY + mFlexibleSpaceImageHeight - mHeaderBar.getHeight(), 0, Float.MAX_VALUE);
    }
}
