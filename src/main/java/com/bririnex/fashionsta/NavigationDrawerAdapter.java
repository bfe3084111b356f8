/*
 * Builds each drawer row in code as a plain TextView that shows the item's text with its drawable
 * on the left. The callbacks are optional: they are set after construction with
 * setNavigationDrawerCallbacks, and taps do nothing while they are unset.
 */
package com.bririnex.fashionsta;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Lists the drawer's NavigationItems, each row a text with its icon; a tap reports the row's
 * position to the NavigationDrawerCallbacks.
 */
public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.ViewHolder> {

    private List<NavigationItem> mData;
    private NavigationDrawerCallbacks mNavigationDrawerCallbacks;

    public NavigationDrawerAdapter(List<NavigationItem> data) {
        mData = data;
    }

    public void setNavigationDrawerCallbacks(NavigationDrawerCallbacks navigationDrawerCallbacks) {
        mNavigationDrawerCallbacks = navigationDrawerCallbacks;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        TextView textView = new TextView(viewGroup.getContext());
        // setPadding and setCompoundDrawablePadding take pixels, so these are 16 px whatever the
        // screen density.
        textView.setPadding(16, 16, 16, 16);
        textView.setCompoundDrawablePadding(16);
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        viewHolder.textView.setText(mData.get(i).getText());
        // The icon is placed at its intrinsic size to the left of the text.
        viewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(mData.get(i).getDrawable(), null, null, null);
        viewHolder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click reads the holder's position at tap time rather than the index i
                // captured when the row was bound.
                if (mNavigationDrawerCallbacks != null)
                    mNavigationDrawerCallbacks.onNavigationDrawerItemSelected(viewHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as zero rows.
        return mData != null ? mData.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }
    }
}
