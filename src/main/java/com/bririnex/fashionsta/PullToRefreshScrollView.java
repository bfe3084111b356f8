/*
 * A ScrollView that can hold a ScrollViewListener and that, on each scroll change, measures how
 * far its last child's bottom lies below the visible bottom edge before passing the event on to
 * ScrollView.
 */
package com.bririnex.fashionsta;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends ScrollView{

    private ScrollViewListener scrollViewListener = null;

    public PullToRefreshScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // diff is the child bottom minus (height + scrollY): for example, bottom 2000, height 800
        // and scrollY 1200 give 0, which is the scrolled-to-end position.
        View view = getChildAt(getChildCount()-1);
        int diff = (view.getBottom()-(getHeight() + getScrollY()));

        if (diff == 0) {
        }
        super.onScrollChanged(x, y, oldX, oldY);
    }
}
