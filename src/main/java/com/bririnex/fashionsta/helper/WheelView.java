/*
 * Draws a list of strings as a wheel whose only scroll state is offsetY, the distance in pixels
 * the wheel has turned. Drags change offsetY directly in the gesture listener. Flings, taps and
 * releases instead give the Scroller a target. computeScroll then copies the Scroller's position
 * into offsetY on each frame and snaps it onto a row when the animation ends. onDraw places every
 * row relative to offsetY, and getSeletedIndex rounds the same offset, or the Scroller's end
 * point, to a row.
 */
package com.bririnex.fashionsta.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A scroll-wheel picker of strings. It shows VISIBLE_ITEMS rows; the row in the middle, between
 * the two lines, is the selected one. Dragging or flinging turns the wheel, which always comes to
 * rest on a row; tapping a row above or below the middle turns it to that row.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private List<String> items = new ArrayList<String>();
    private Paint textPaint, selectedPaint, linePaint;
    private float itemHeight;
    /** How far the wheel is turned, in pixels: row i is selected at offset i * itemHeight. */
    private float offsetY = 0;
    private Scroller scroller;
    private GestureDetector gestureDetector;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics());
        // Each row is 2.2 times the text size: at 18sp on a screen with scale 2 the text is 36px,
        // each row 79.2px, and five rows want about 396px of height.
        itemHeight = textSize * 2.2f;

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);

        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setTextSize(textSize * 1.1f);
        selectedPaint.setColor(Color.BLACK);
        selectedPaint.setTextAlign(Paint.Align.CENTER);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(Math.max(1, context.getResources().getDisplayMetrics().density));

        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new WheelGestureListener());
        setClickable(true);
    }

    /** The strings to pick from; the first one is selected. */
    public void setItems(List<String> list) {
        // Copies the caller's list so later changes to it do not shift rows under the wheel; a
        // null list gives an empty wheel.
        items = new ArrayList<String>();
        if (list != null) {
            items.addAll(list);
        }
        // Cancels a turn still running, otherwise computeScroll would carry an old offset into the
        // new list.
        scroller.forceFinished(true);
        offsetY = 0;
        requestLayout();
        invalidate();
    }

    /** Index of the selected string (where the wheel comes to rest when it is still turning). */
    public int getSeletedIndex() {
        // While the wheel still moves the Scroller's end point is used, so a read during a fling
        // gives the row it will stop on.
        float position = scroller.isFinished() ? offsetY : scroller.getFinalY();
        return indexAt(position);
    }

    private int indexAt(float position) {
        if (items.size() == 0) {
            return 0;
        }
        // Rounds to the nearest row, then clamps to the list: at itemHeight 79.2, position 120
        // gives round(1.52) = 2, and a negative position gives 0.
        int index = Math.round(position / itemHeight);
        return Math.max(0, Math.min(items.size() - 1, index));
    }

    private float maxOffset() {
        // The offset of the last row; an empty or one-item list gives 0, so the wheel cannot turn.
        return Math.max(0, (items.size() - 1) * itemHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wantedHeight = (int) (itemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(wantedHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // Rounded like getSeletedIndex, so during a drag the highlight moves once the wheel is
        // more than half a row past a row.
        int selected = indexAt(offsetY);

        for (int i = 0; i < items.size(); i++) {
            // At offsetY = 2 * itemHeight, row 2 lands exactly on centerY.
            float rowCenter = centerY + i * itemHeight - offsetY;
            if (rowCenter < -itemHeight || rowCenter > getHeight() + itemHeight) {
                continue;
            }
            Paint paint = (i == selected) ? selectedPaint : textPaint;
            // rows fade towards the edges of the wheel
            float distance = Math.abs(rowCenter - centerY) / (getHeight() / 2f + itemHeight);
            // Scaled by half the height plus one row, with alpha never under 51: at height 396 and
            // row 79.2, a row two off center gives 158.4 / 277.2 = 0.57, alpha (int)(255 * 0.43) =
            // 109.
            paint.setAlpha((int) (255 * Math.max(0.2f, 1f - distance)));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // ascent is negative, so this puts the text's vertical middle on rowCenter.
            float baseline = rowCenter - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(items.get(i), centerX, baseline, paint);
        }

        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.size() == 0) {
            return super.onTouchEvent(event);
        }
        // The detector runs first, so onDown has already stopped any turn before the checks below.
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            // keep a scrolling parent from taking the drag
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // A release with nothing animating means no fling was started, so the wheel snaps to the
        // nearest row; a fling keeps its own row-aligned end.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            scrollToIndex(indexAt(offsetY));
        }
        return true;
    }

    /** Stops a turn in progress at its current position. */
    private void stopScroller() {
        if (!scroller.isFinished()) {
            // Brings the Scroller to the present time; without it getCurrY gives the last frame's
            // position.
            scroller.computeScrollOffset();
            offsetY = scroller.getCurrY();
            scroller.forceFinished(true);
        }
    }

    /** Turns the wheel smoothly to row index. */
    private void scrollToIndex(int index) {
        int target = (int) (index * itemHeight);
        stopScroller();
        scroller.startScroll(0, (int) offsetY, 0, target - (int) offsetY, 250);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offsetY = scroller.getCurrY();
            if (scroller.isFinished()) {
                // Snaps the whole-pixel end to an exact row: at itemHeight 79.2, row 3 ends at 237
                // and is set back to 237.6.
                offsetY = indexAt(offsetY) * itemHeight;
            }
            invalidate();
        }
    }

    private class WheelGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // a touch stops the wheel where it is now
            stopScroller();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceY is positive when the finger moves up, bringing later rows in; the clamp
            // keeps the wheel between the first and last rows.
            offsetY = Math.max(0, Math.min(maxOffset(), offsetY + distanceY));
            invalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocity is negated because an upward fling is negative on screen but must increase
            // offsetY.
            scroller.fling(0, (int) offsetY, 0, (int) -velocityY, 0, 0, 0, (int) maxOffset());
            // come to rest on a row
            scroller.setFinalY((int) (indexAt(scroller.getFinalY()) * itemHeight));
            invalidate();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            float centerY = getHeight() / 2f;
            // A tap 100px below center gives round(1.26) = 1, one row forward; taps near the
            // middle give 0 and only re-snap.
            int rows = Math.round((e.getY() - centerY) / itemHeight);
            scrollToIndex(indexAt(offsetY + rows * itemHeight));
            performClick();
            return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
