package com.bririnex.fashionsta.category;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * TabLayout that is fixed when all tabs fit and scrollable when they do not.
 */
public class CustomTabLayout extends TabLayout {
    private static final String TAG = "CustomTabLayout";
    public CustomTabLayout(Context context) {
        super(context);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Measured first, so the layout's own width is known before the tabs are summed.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getTabCount() == 0) return;

        try {
            // Child 0 is taken as the strip that holds the tab views; if it is not a ViewGroup the
            // cast fails and the mode is left unchanged.
            ViewGroup slidingTabStrip = (ViewGroup) getChildAt(0);

            int totalTabViewWidth = 0;
            for (int i = 0; i < slidingTabStrip.getChildCount(); i++)
            {
                // Each tab is measured at its own width: fixed mode stretches the tabs to fill the
                // layout, so their measured widths there always add up to a fit.
                slidingTabStrip.getChildAt(i).measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                totalTabViewWidth += slidingTabStrip.getChildAt(i).getMeasuredWidth();
            }
            // Example: tabs of 200, 300 and 400 px in a 1080 px layout fit, so the mode is fixed.
            setTabMode(totalTabViewWidth <= getMeasuredWidth() ? MODE_FIXED : MODE_SCROLLABLE);
            // Measured again for the mode now set, as the tabs' own widths were only for the sum.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
