/*
 * Restyles the items of a support-library bottom navigation bar after every layout pass. onLayout
 * first lets the base class lay out. It then treats the first child as the menu container and
 * clears that container's private shifting flag by reflection. Finally it walks each item view,
 * re-applying its checked state and setting text size, a cached asset font and all caps on both
 * labels.
 */
package com.bririnex.fashionsta.maintabs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.support.design.internal.BaselineLayout;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririnex.fashionsta.R;
import com.bririnex.fashionsta.helper.Global;

import java.lang.reflect.Field;

//Custom Tab Navigation - BottomNavigationView - onLayout is the callback
public final class ExtendedBottomNavigationView extends BottomNavigationView {

    private final Context context;
    /**
     * Null until the first onLayout. It is built from assets there and reused on every later pass,
     * so the asset is read at most once per view.
     */
    private Typeface fontFace = null;
    //Global Class Variable
    private Global globalClass;


    /**
     * Only the two-argument constructor is declared, so the view is created from XML or with
     * explicit attributes. The context is kept for asset and resource access in onLayout.
     */
    public ExtendedBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        globalClass = new Global(context);
    }


    @Override
    @SuppressLint("RestrictedApi")
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Child 0 is taken as the menu container whose children are all cast to item views below.
        final ViewGroup mContainer = (ViewGroup) this.getChildAt(0);
        final int count = mContainer.getChildCount();
        //Items Tab fontType Set
        if(fontFace == null) {
            fontFace = Typeface.createFromAsset(context.getAssets(), globalClass.fontMedium("en"));
        }
        //Disable item shifting mode
        try {
            // The flag is written after super.onLayout, so the current pass has already run with
            // the old value; the false value counts from later passes. If the field does not
            // exist, the exception is printed and styling still runs.
            Field mShiftingMode = mContainer.getClass().getDeclaredField("mShiftingMode");
            mShiftingMode.setAccessible(true);
            mShiftingMode.setBoolean(mContainer, false);
            mShiftingMode.setAccessible(false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        //Items Tab Views Set
        for (int i = 0; i < count; i++) {
            final BottomNavigationItemView mItemView = (BottomNavigationItemView) mContainer.getChildAt(i);
                //Re-apply the item's own checked state, so only the selected tab is drawn as checked
                mItemView.setChecked(mItemView.getItemData().isChecked());
                // Child 1 of each item view is cast to a baseline layout, and both its children
                // are cast to TextView labels. Both labels get the same size, typeface and caps.
                final BaselineLayout mBaselineLayout = (BaselineLayout) mItemView.getChildAt(1);
                //Item Text Size Set
                ((TextView) mBaselineLayout.getChildAt(0)).setTextSize(globalClass.getDimenWithoutDensity(context.getResources().getDimension(R.dimen.SmallTextSize)));
                ((TextView) mBaselineLayout.getChildAt(1)).setTextSize(globalClass.getDimenWithoutDensity(context.getResources().getDimension(R.dimen.SmallTextSize)));
                //Item Text fontType Set
                ((TextView) mBaselineLayout.getChildAt(0)).setTypeface(fontFace);
                ((TextView) mBaselineLayout.getChildAt(1)).setTypeface(fontFace);
                //Item All Capital
                ((TextView) mBaselineLayout.getChildAt(0)).setAllCaps(true);
                ((TextView) mBaselineLayout.getChildAt(1)).setAllCaps(true);
        }
    }


}
