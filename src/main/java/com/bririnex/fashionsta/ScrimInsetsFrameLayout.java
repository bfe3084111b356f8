package com.bririnex.fashionsta;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The drawer panel's frame: it draws a scrim over the status-bar inset at its top, so the
 * drawer's content stays readable under a translucent status bar.
 */
public class ScrimInsetsFrameLayout extends FrameLayout {

    private static final int SCRIM_COLOR = 0x44000000;
    private Rect mInsets;

    public ScrimInsetsFrameLayout(Context context) {
        this(context, null);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(true);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        mInsets = new Rect(insets);
        setWillNotDraw(mInsets.top == 0);
        ViewCompat.postInvalidateOnAnimation(this);
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mInsets != null && mInsets.top > 0) {
            canvas.save();
            canvas.clipRect(0, 0, getWidth(), mInsets.top);
            canvas.drawColor(SCRIM_COLOR);
            canvas.restore();
        }
    }
}
