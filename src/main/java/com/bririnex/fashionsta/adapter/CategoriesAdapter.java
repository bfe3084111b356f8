/*
 * Shows BaseModel titles in a list and narrows them with a case-insensitive substring filter. The
 * constructor takes two copies of the given list. mListOriginal stays as the full source, while
 * mListFilter holds what is shown, and getView, getCount and getItem all read mListFilter.
 * ResultFilter builds a new list from mListOriginal in performFiltering, then swaps it into
 * mListFilter in publishResults and notifies the list so it redraws.
 */
package com.bririnex.fashionsta.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririnex.fashionsta.R;
import com.bririnex.fashionsta.model.BaseModel;

import java.io.File;
import java.util.ArrayList;

public class CategoriesAdapter  extends ArrayAdapter<BaseModel> {
    int layoutResourceId;
    protected Context mContext;
    protected File cacheDir;
    /**
     * Both lists are built in the constructor as new ArrayLists, so later changes to the caller's
     * list are not seen here.
     */
    protected ArrayList<BaseModel> mListOriginal = null;
    protected ArrayList<BaseModel> mListFilter = null;
    private Filter filter;
    protected Typeface  typeface;

    public CategoriesAdapter(Context context, ArrayList<BaseModel> list)
    {
        // The layout passed to super is not used for rows, since getView inflates list_item
        // itself. The ArrayAdapter's own item storage stays empty, which is why getCount and
        // getItem are overridden to read mListFilter.
        super(context, android.R.layout.simple_list_item_1);
        mContext = context;
        mListOriginal = new ArrayList<BaseModel>(list);
        mListFilter = new ArrayList<BaseModel>(list);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        View row = convertView;
        ErgebnisHolder holder;

        // position indexes the filtered list: with filter text "sh", position 0 is the first
        // matching title, not the first title in the full list.
        BaseModel item = mListFilter.get(position);

        if(row == null)                                                        //row is null when listview is not scrolled
        {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.list_item, parent, false);
            holder = new ErgebnisHolder();
            holder.name = (TextView) row.findViewById(R.id.txtTitle);

            row.setTag(holder);                                                //so that this row in visible from convertview
        }
        else
        {
            holder = (ErgebnisHolder)row.getTag();                        //get this when list is scrolled
        }

        // The title is set on every call because a recycled row still shows the previous item's
        // text.
        holder.name.setText(item.getTitle());

        return row;
    }

    @Override
    public Filter getFilter()
    {
        // The filter is created once and reused, so every getFilter call returns the same
        // ResultFilter.
        if (filter == null)
        {
            filter = new ResultFilter();
        }
        return filter;
    }

    @Override
    public int getCount()
    {
        return mListFilter.size();
    }
    @Override
    public BaseModel getItem(int position)
    {
        return mListFilter.get(position);
    }
    private class ResultFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            FilterResults items = new FilterResults();
            // A null or empty constraint takes the else branch and restores the full list.
            String text = constraint == null ? null : constraint.toString().toLowerCase();
            if ((text != null && text.length() != 0))
            {
                int i;
                ArrayList<BaseModel> listResult = new ArrayList<BaseModel>();
                ArrayList<BaseModel> list = new ArrayList<BaseModel>();
                // The copy is taken while holding the ResultFilter instance's lock, and the loop
                // then runs over this private snapshot.
                synchronized (this)
                {
                    list.addAll(mListOriginal);
                }
                for (i = 0; i < list.size(); i++)
                {
                    BaseModel result = list.get(i);
                    // Both sides are lowercased, so the text "shoe" matches titles "Shoes" and
                    // "Snowshoe".
                    if (result.getTitle().toLowerCase().contains(text))
                        listResult.add(result);
                }

                items.values = listResult;
                items.count = listResult.size();
            }
            else
            {
                synchronized (this)
                {
                    // With no filter text, mListOriginal itself is handed over, so afterwards
                    // mListFilter and mListOriginal are the same list object.
                    items.values = mListOriginal;
                    items.count = mListOriginal.size();
                }
            }
            return items;
        }
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults items)
        {
            mListFilter = (ArrayList<BaseModel>)items.values;
            // A zero count, meaning no matches, invalidates the data set instead of reporting a
            // change.
            if (items.count > 0)
            {
                notifyDataSetChanged();
            }
            else
            {
                notifyDataSetInvalidated();
            }
        }
    }
    static class ErgebnisHolder
    {
        ImageView image;
        TextView name,address,location;
    }

}
