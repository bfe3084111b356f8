/*
 * Shows orders as rows of the order_item layout, backed by two copies of the caller's list:
 * mListOriginal keeps every order and mListFilter holds what is shown, and getCount, getItem and
 * getView all read mListFilter. The filter from getFilter builds a narrowed list of orders whose
 * status contains the typed text, and publishResults swaps it into mListFilter before telling the
 * view to refresh. When getView inflates a new row, it first applies the saved language and loads
 * the fonts into fields, and every later bind, including recycled rows, reuses those fields.
 */
package com.bririnex.fashionsta.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.bririnex.fashionsta.FontsOverride;
import com.bririnex.fashionsta.R;
import com.bririnex.fashionsta.helper.Global;
import com.bririnex.fashionsta.model.AddressModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class OrderAdapter extends ArrayAdapter<AddressModel>
{
    protected int layoutResourceId;
    private Filter filter;
    protected File cacheDir;
    protected ArrayList<AddressModel> mListOriginal = null;
    protected ArrayList<AddressModel> mListFilter = null;
    protected Context mContext;

    protected Locale locale;
    protected String strLocale;
    protected SharedPreferences pref_locale;
    protected Typeface typSemibold, typeNormal;
    protected Global globalClass;
    protected Typeface typeface;

    public OrderAdapter(Context context, ArrayList<AddressModel> values)
    {
        // The ArrayAdapter's own storage stays empty; the count and items come from the overridden
        // getCount and getItem below.
        super(context, android.R.layout.simple_list_item_1);
        this.mContext = context;
        // Both lists start as separate copies with the same orders, so filtering replaces
        // mListFilter without touching mListOriginal or the caller's list.
        this.mListOriginal = new ArrayList<AddressModel>(values);
        this.mListFilter = new ArrayList<AddressModel>(values);
    }

    /**
     * Caches a row's TextViews so findViewById runs once per inflated row; getView looks up only
     * eight of these fields, and the rest stay null.
     */
    static class ErgebnisHolder
    {
        TextView total, orderid, date, address, status, orderStatus, ordertotal, time, txttime, txtUserName, txtMobile, orderAdd,
                orderNo;
    }

    /**
     * position indexes mListFilter, so it must be below getCount() for the current filter result.
     */
    @Override
    public View getView(final int position, View rowView, ViewGroup parent)
    {
        int[] colors = new int[] { mContext.getResources().getColor(R.color.white), mContext.getResources().getColor(R.color.white) };
        final AddressModel item = mListFilter.get(position);
        ErgebnisHolder holder = null;
        if (rowView == null)
        {
            // This setup runs only when a row is inflated. It reads the saved language code
            // (default "en"), makes it the default locale, applies it to the resources, and asks
            // Global for the matching font asset paths. globalClass, pref_locale and both
            // typefaces are set only here, so the binding code below depends on this adapter
            // having inflated at least one row.
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.order_item, parent, false);
            globalClass = new Global(mContext);
            pref_locale = mContext.getSharedPreferences("locale", Context.MODE_PRIVATE);
            strLocale = pref_locale.getString("lang", "en");
            locale = new Locale(strLocale);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            mContext.getResources().updateConfiguration(config, mContext.getResources().getDisplayMetrics());
            FontsOverride.setDefaultFont(mContext, "DEFAULT", globalClass.fontNormal(pref_locale.getString("lang", "en")));
            typSemibold = Typeface.createFromAsset(mContext.getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en")));
            typeNormal = Typeface.createFromAsset(mContext.getAssets(), globalClass.fontNormal(pref_locale.getString("lang", "en")));

            holder = new ErgebnisHolder();
            holder.total = (TextView) rowView.findViewById(R.id.txtPrice);
            holder.orderid = (TextView) rowView.findViewById(R.id.txtName);
            holder.address = (TextView) rowView.findViewById(R.id.txtAddress);
            holder.txtUserName = (TextView) rowView.findViewById(R.id.txtUserName);
            holder.status = (TextView) rowView.findViewById(R.id.txtStatus);
            holder.date = (TextView) rowView.findViewById(R.id.txtDate);
            holder.txtMobile = (TextView) rowView.findViewById(R.id.txtMobile);
            holder.orderNo = (TextView) rowView.findViewById(R.id.txtOrdername);

            // Storing the holder on the row lets the else branch recover it when the list hands
            // back a recycled view.
            rowView.setTag(holder);
        }
        else
        {
            holder = (ErgebnisHolder) rowView.getTag();
        }
        int colorPos = position % colors.length;

        // getOrderId() must not be null, because toString() is called on its result.
        holder.orderid.setText(item.getOrderId().toString());
        // Joins city and country id, e.g. city "Salmiya" and id "KW" give "Salmiya, KW".
        holder.address.setText(item.getShippingAddresscity() + ", " + item.getShippingAddresscountry_id());
        // Global formats the grand total for the saved "country" preference, which falls back to
        // "KWT" when none is stored.
        holder.total.setText(globalClass.priceFormatting(item.getTotalsgrand_total(), pref_locale.getString("country", "KWT")));
        holder.status.setText(item.getOrderStatus());
        holder.txtUserName.setText(item.getCustomer_firstname() + " " + item.getCustomer_lastname());
        // Typefaces are set on every bind, not only at inflation, so a recycled row always shows
        // the fonts loaded here.
        holder.txtUserName.setTypeface(typSemibold);
        holder.orderNo.setTypeface(typSemibold);
        holder.date.setText(item.getCreated_at());
        holder.txtMobile.setText("Mobile No. " + item.getShippingAddresstelephone());
        holder.address.setTypeface(typeNormal);
        holder.date.setTypeface(typeNormal);
        holder.status.setTypeface(typSemibold);
        holder.orderid.setTypeface(typSemibold);
        holder.total.setTypeface(typSemibold);
        holder.txtMobile.setTypeface(typeNormal);

        return rowView;
    }

    @Override
    public Filter getFilter()
    {
        // One filter is created lazily and then reused for every query on this adapter.
        if (filter == null)
        {
            filter = new ResultFilter();
        }

        return filter;
    }

    private class ResultFilter extends Filter
    {
        /**
         * Exposes the adapter's context from inside the filter.
         */
        public Context getContext()
        {
            return mContext;
        }

        @Override
        protected FilterResults performFiltering(CharSequence prefix)
        {
            FilterResults results = new FilterResults();

            // Case-insensitive substring match on order status. toLowerCase uses the default
            // locale, which getView sets to the saved language. A null or empty prefix restores
            // all orders.
            String filter = prefix == null ? null : prefix.toString().toLowerCase();
            if (filter == null || filter.length() == 0)
            {
                synchronized (this)
                {
                    // The full list itself is handed over, not a copy, so after clearing the text
                    // mListFilter and mListOriginal refer to the same list.
                    results.values = mListOriginal;
                    results.count = mListOriginal.size();
                }
            }
            else
            {
                // Filtering works on a snapshot copy of the originals taken under the lock, then
                // scans that copy.
                ArrayList<AddressModel> listFilter = new ArrayList<AddressModel>();
                ArrayList<AddressModel> listOriginal = new ArrayList<AddressModel>();
                synchronized (this)
                {
                    listOriginal.addAll(mListOriginal);
                }
                for (int i = 0, size = listOriginal.size(); i < size; i++)
                {
                    AddressModel order = listOriginal.get(i);
                    // getOrderStatus() must not be null. Example: the text "PEND" lowercases to
                    // "pend" and matches the status "Pending".
                    if (order.getOrderStatus().toLowerCase().contains(filter))
                    {
                        listFilter.add(order);

                    }
                }
                results.values = listFilter;
                results.count = listFilter.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // This runs on the UI thread after filtering and replaces the displayed list. A
            // non-empty result refreshes the rows; an empty one invalidates the data set.
            mListFilter = (ArrayList<AddressModel>) results.values;
            if (results.count > 0)
            {
                notifyDataSetChanged();
            }
            else
            {
                notifyDataSetInvalidated();
            }
        }
    }

    @Override
    public int getCount()
    {
        // Counts the filtered list, so the view sees only orders that match.
        return mListFilter.size();
    }

    @Override
    public AddressModel getItem(int position)
    {
        // Reads from the filtered list, so positions match what getView shows.
        return mListFilter.get(position);
    }

}
