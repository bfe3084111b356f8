/*
 * The fitted size (origWidth, origHeight), the zoom factor saveScale and the shared matrix are set
 * by fitImageToView when the view is laid out or given a drawable. Pinches reach ScaleListener
 * through the gesture detector, which multiplies saveScale within minScale..maxScale and scales
 * the matrix. Single-finger moves translate the matrix only while zoomed. After each change,
 * fixTrans pulls the translation back into range, and canScrollHorizontally reads the same matrix
 * to tell a parent pager whether the image can still move.
 */
package com.bririnex.fashionsta.helper;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image into the view and lets the user pinch to zoom (up to
 * setMaxZoom, 3x by default) and drag the zoomed image. While the image is not zoomed, or is
 * dragged to an edge, horizontal swipes go to the parent (the ViewPager of the image viewer).
 */
public class TouchImageView extends ImageView {

    /**
     * DRAG is set when the first finger goes down and ZOOM once a pinch starts; after a second
     * finger lifts the mode is NONE, so the remaining finger does not drag until a new
     * ACTION_DOWN.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private Matrix matrix;
    /**
     * Scratch array for Matrix.getValues, reused on every read.
     */
    private float[] m;
    private int mode = NONE;
    private PointF last = new PointF();
    private float minScale = 1f;
    private float maxScale = 3f;
    /** The zoom relative to the fitted image: 1 is fitted. */
    private float saveScale = 1f;
    private int viewWidth, viewHeight;
    /** Size of the fitted image (zoom 1) in the view. */
    private float origWidth, origHeight;
    private ScaleGestureDetector mScaleDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The fit here returns early while the view still has no size; onSizeChanged fits again once
     * it does.
     */
    private void init(Context context) {
        super.setClickable(true);
        matrix = new Matrix();
        m = new float[9];
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        setScaleType(ScaleType.MATRIX);
        fitImageToView();
    }

    public void setMaxZoom(float x) {
        maxScale = x;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // the ImageView constructor sets the XML src before init has run
        if (matrix != null) {
            fitImageToView();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        fitImageToView();
    }

    /** Scales the image to fit the view, centred, and resets the zoom. */
    private void fitImageToView() {
        Drawable drawable = getDrawable();
        // The size is read again because setImageDrawable also calls this method, not only
        // onSizeChanged.
        viewWidth = getWidth();
        viewHeight = getHeight();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        // The smaller ratio makes the whole image visible. For example, a 1080x1920 view and a
        // 2000x1000 drawable give ratios 0.54 and 1.92, so the scale is 0.54, the fitted size
        // 1080x540, and the image is shifted down by 690.
        float scale = Math.min((float) viewWidth / drawableWidth, (float) viewHeight / drawableHeight);
        matrix.setScale(scale, scale);
        origWidth = scale * drawableWidth;
        origHeight = scale * drawableHeight;
        matrix.postTranslate((viewWidth - origWidth) / 2, (viewHeight - origHeight) / 2);
        saveScale = 1f;
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first so it can begin a pinch and call ScaleListener
        // before the switch below runs.
        mScaleDetector.onTouchEvent(event);
        PointF curr = new PointF(event.getX(), event.getY());

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(curr);
                mode = DRAG;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // a pinch belongs to this view, not to a scrolling parent
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // At the fitted size a drag does nothing here, which leaves the swipe to the
                // parent. After a pinch the mode is ZOOM, which blocks dragging.
                if (mode == DRAG && saveScale > 1f) {
                    float deltaX = curr.x - last.x;
                    float deltaY = curr.y - last.y;
                    matrix.postTranslate(deltaX, deltaY);
                    fixTrans();
                    last.set(curr.x, curr.y);
                }
                break;

            case MotionEvent.ACTION_UP:
                // The mode is still DRAG only when no pinch began since the finger went down.
                if (mode == DRAG) {
                    performClick();
                }
                mode = NONE;
                break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }

        // The matrix is applied after every event, including the changes ScaleListener made.
        setImageMatrix(matrix);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** True while the zoomed image can still be dragged in that direction. */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (saveScale <= 1f) {
            return false;
        }
        matrix.getValues(m);
        float transX = m[Matrix.MTRANS_X];
        // For example, with origWidth 1080, zoom 2 and transX -500, the content is 2160 wide. Both
        // directions return true because -500 < -1 and -500 + 2160 = 1660 > 1081. The 1-pixel
        // margins count an image within a pixel of an edge as being at that edge.
        float contentWidth = origWidth * saveScale;
        if (direction < 0) {
            return transX < -1;
        }
        return transX + contentWidth > viewWidth + 1;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mode = ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            float origScale = saveScale;
            saveScale *= scaleFactor;
            if (saveScale > maxScale) {
                saveScale = maxScale;
                // The factor is recomputed so the matrix ends exactly at the bound. For example,
                // at zoom 2.8 a factor of 1.2 would give 3.36, so the zoom becomes 3 and the
                // factor 3 / 2.8 ≈ 1.071.
                scaleFactor = maxScale / origScale;
            } else if (saveScale < minScale) {
                saveScale = minScale;
                scaleFactor = minScale / origScale;
            }

            // While either axis still fits inside the view, the pivot is the view centre; past
            // that, the zoom follows the fingers' focal point.
            if (origWidth * saveScale <= viewWidth || origHeight * saveScale <= viewHeight) {
                matrix.postScale(scaleFactor, scaleFactor, viewWidth / 2f, viewHeight / 2f);
            } else {
                matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            }
            fixTrans();
            return true;
        }
    }

    /** Keeps the image inside the view: centred on an axis where it is smaller than the view. */
    private void fixTrans() {
        matrix.getValues(m);
        float transX = m[Matrix.MTRANS_X];
        float transY = m[Matrix.MTRANS_Y];
        float fixTransX = getFixTrans(transX, viewWidth, origWidth * saveScale);
        float fixTransY = getFixTrans(transY, viewHeight, origHeight * saveScale);
        if (fixTransX != 0 || fixTransY != 0) {
            matrix.postTranslate(fixTransX, fixTransY);
        }
    }

    private float getFixTrans(float trans, float viewSize, float contentSize) {
        // The return value is the shift to add to trans. For example, with a view of 1080 and
        // content of 2160, the allowed range is -1080..0, so trans 100 returns -100 and trans
        // -1200 returns 120; content no larger than the view is centred.
        if (contentSize <= viewSize) {
            return (viewSize - contentSize) / 2 - trans;
        }
        float minTrans = viewSize - contentSize;
        float maxTrans = 0;
        if (trans < minTrans) {
            return minTrans - trans;
        }
        if (trans > maxTrans) {
            return maxTrans - trans;
        }
        return 0;
    }
}
