package com.bririnex.fashionsta.helper;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bririnex.fashionsta.R;
import com.bririnex.fashionsta.model.ClassifiedCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Base of a fragment that shows an alphabetical list (ListView R.id.categoriesLV, whose adapter
 * gives ClassifiedCategory rows with letter headers) beside a letter index (LinearLayout
 * R.id.sideIndex). The index gets one letter per header of the list, redrawn whenever the list's
 * adapter or its size changes. Touching or dragging over the index scrolls the list to that
 * letter's header and shows the letter in R.id.selectedIndex.
 *
 * The subclass inflates the layout and fills userVector, dealList and totalListSize; it may set
 * mGestureDetector, whose scroll gestures move sideIndexX/Y and call displayListItem().
 */
public abstract class CustomListIndex extends Fragment {

    protected TextView selectedIndex;
    /** Where each letter starts in the category list, kept by the subclass. */
    protected List<Integer> dealList = new ArrayList<Integer>();
    /** Last touch point on the index, in the index's coordinates. */
    protected float sideIndexX, sideIndexY;
    /** Height of the index once drawn. */
    protected int sideIndexHeight;
    /** Rows in the list, headers included. */
    protected int totalListSize;
    protected Vector<ClassifiedCategory> userVector = new Vector<ClassifiedCategory>();
    protected GestureDetector mGestureDetector;
    /** A click on the index jumps to the letter under the last touch point. */
    protected View.OnClickListener onClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            displayListItem();
        }
    };

    private LinearLayout indexLayout;
    private ListView listView;
    private ListAdapter drawnAdapter;
    private int drawnCount = -1;
    private ArrayList<String> indexLetters = new ArrayList<String>();
    private ArrayList<Integer> indexPositions = new ArrayList<Integer>();

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (listView == null) {
                return;
            }
            ListAdapter adapter = listView.getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            if (adapter != drawnAdapter || count != drawnCount) {
                getDisplayListOnChange();
            }
        }
    };

    private final Runnable hideSelectedIndex = new Runnable() {
        @Override
        public void run() {
            if (selectedIndex != null) {
                selectedIndex.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (selectedIndex == null) {
            selectedIndex = (TextView) view.findViewById(R.id.selectedIndex);
        }
        if (selectedIndex != null) {
            selectedIndex.setVisibility(View.GONE);
        }
        indexLayout = (LinearLayout) view.findViewById(R.id.sideIndex);
        listView = (ListView) view.findViewById(R.id.categoriesLV);
        if (indexLayout != null) {
            indexLayout.setClickable(true);
            indexLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getActionMasked();
                    if (action == MotionEvent.ACTION_DOWN) {
                        sideIndexX = event.getX();
                        sideIndexY = event.getY();
                        displayListItem();
                    }
                    if (mGestureDetector != null) {
                        mGestureDetector.onTouchEvent(event);
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        sideIndexX = event.getX();
                        sideIndexY = event.getY();
                        displayListItem();
                    }
                    if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && selectedIndex != null) {
                        selectedIndex.removeCallbacks(hideSelectedIndex);
                        selectedIndex.postDelayed(hideSelectedIndex, 800);
                    }
                    // the index's own click handling (onClicked) runs after this
                    return false;
                }
            });
        }
        if (listView != null) {
            listView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    public void onDestroyView() {
        if (listView != null) {
            listView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        if (selectedIndex != null) {
            selectedIndex.removeCallbacks(hideSelectedIndex);
        }
        listView = null;
        indexLayout = null;
        drawnAdapter = null;
        drawnCount = -1;
        super.onDestroyView();
    }

    /**
     * Redraws the index from the list shown now: one letter for each header row, in list order.
     */
    public void getDisplayListOnChange() {
        if (listView == null || indexLayout == null || getActivity() == null) {
            return;
        }
        ListAdapter adapter = listView.getAdapter();
        drawnAdapter = adapter;
        drawnCount = adapter == null ? 0 : adapter.getCount();

        indexLetters.clear();
        indexPositions.clear();
        for (int i = 0; i < drawnCount; i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ClassifiedCategory && ((ClassifiedCategory) item).isHeader()) {
                indexLetters.add(((ClassifiedCategory) item).getName());
                indexPositions.add(Integer.valueOf(i));
            }
        }

        indexLayout.removeAllViews();
        boolean vertical = indexLayout.getOrientation() == LinearLayout.VERTICAL;
        for (int i = 0; i < indexLetters.size(); i++) {
            TextView letter = new TextView(getActivity());
            letter.setText(indexLetters.get(i));
            letter.setGravity(Gravity.CENTER);
            letter.setTextColor(selectedIndex != null ? selectedIndex.getCurrentTextColor() : Color.BLACK);
            LinearLayout.LayoutParams params = vertical
                    ? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f)
                    : new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            if (vertical && indexLayout.getLayoutParams() != null
                    && indexLayout.getLayoutParams().height == LinearLayout.LayoutParams.WRAP_CONTENT) {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            indexLayout.addView(letter, params);
        }
        sideIndexHeight = indexLayout.getHeight();
    }

    /**
     * Scrolls the list to the header of the letter under (sideIndexX, sideIndexY) on the index and
     * shows that letter in selectedIndex.
     */
    public void displayListItem() {
        if (indexLayout == null || listView == null || indexLetters.size() == 0) {
            return;
        }
        boolean vertical = indexLayout.getOrientation() == LinearLayout.VERTICAL;
        sideIndexHeight = indexLayout.getHeight();
        float length = vertical ? indexLayout.getHeight() : indexLayout.getWidth();
        float position = vertical ? sideIndexY : sideIndexX;
        int index = 0;
        if (length > 0) {
            index = (int) (position / (length / indexLetters.size()));
        }
        index = Math.max(0, Math.min(indexLetters.size() - 1, index));

        listView.setSelection(indexPositions.get(index).intValue());
        if (selectedIndex != null) {
            selectedIndex.setText(indexLetters.get(index));
            selectedIndex.setVisibility(View.VISIBLE);
        }
    }
}
