package com.bririnex.fashionsta;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * This class is an ScrollView. This class gives the call back when it reaches in the end.
 */
public class ObservableScrollView extends ScrollView {

	/**
	 * {@link ScrollViewListener} object.
	 */
	private ScrollViewListener scrollViewListener = null;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This method sets the listener.
	 * 
	 * @param scrollViewListener
	 *            {@link ScrollViewListener} object.
	 */
	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		
		// The last child is taken as the scrolled content.
		View view = getChildAt(getChildCount() - 1);
	    // Zero means the content bottom, with the bottom padding below it, meets the viewport
	    // bottom, e.g. bottom 2000, padding 0, height 800, scrollY 1200.
	    int diff = (view.getBottom()+getPaddingBottom()-(getHeight() + getScrollY()));
	    
	    // Only an exact zero fires, so each scroll event reaching the end calls the listener.
	    if (diff == 0 && scrollViewListener != null) {
			scrollViewListener.onScrollEnded(this, x, y, oldX, oldY);
		}
		super.onScrollChanged(x, y, oldX, oldY);
	}
}
