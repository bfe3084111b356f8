package com.bririnex.fashionsta.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bririnex.fashionsta.FontsOverride;
import com.bririnex.fashionsta.R;
import com.bririnex.fashionsta.helper.Global;

import java.util.Locale;

/**
 * Wraps a SpinnerAdapter and adds one prompt row at position 0 showing text. Every other position
 * maps to the wrapped adapter at position - EXTRA.
 */
public class NothingSelectedAdapter implements android.widget.SpinnerAdapter,ListAdapter
{
    /**
     * Number of prompt rows placed before the wrapped items.
     */
    protected static final int EXTRA = 1;
    protected android.widget.SpinnerAdapter adapter;
    protected Context context;
    protected int nothingSelectedLayout;
    protected int nothingSelectedDropdownLayout;
    protected LayoutInflater layoutInflater;
    String text,color;
    Global globalClass;
    SharedPreferences pref_locale;
    String strLocale;
    Locale locale;
    Typeface typeSemibold,typeNormal;

    /**
     * Use this constructor to have NO 'Select One' item, instead use
     * the standard prompt or nothing at all.
     * @param adapter wrapped Adapter.
     * @param nothingSelectedLayout layout for nothing selected, perhaps
     * you want text grayed out like a prompt...
     */
    public NothingSelectedAdapter(
            android.widget.SpinnerAdapter adapter,
            int nothingSelectedLayout,
            Activity context, String text)
    {
        // -1 marks "no dropdown layout". getDropDownView then returns an empty View for row 0.
        this(adapter, nothingSelectedLayout, -1, context,text);
    }

    /**
     * Use this constructor to have 'Select One' (or
     * similar) item.
     * @param adapter wrapped Adapter.
     * @param nothingSelectedLayout layout for nothing selected, perhaps
     * you want text grayed out like a prompt...
     * @param nothingSelectedDropdownLayout layout for the dropdown 'Select One' item.
     */
    public NothingSelectedAdapter(
            android.widget.SpinnerAdapter adapter,
            int nothingSelectedLayout,
            int nothingSelectedDropdownLayout,
            Activity context, String text)
    {
        this.adapter = adapter;
        this.context = context;
        this.nothingSelectedLayout = nothingSelectedLayout;
        this.nothingSelectedDropdownLayout = nothingSelectedDropdownLayout;
        this.text=text;
        layoutInflater = LayoutInflater.from(context);
        globalClass=new Global(context);
        // Applies the saved locale to the process default and to the context's resources before
        // loading fonts, so both typefaces match the chosen language.
        pref_locale = context.getSharedPreferences("locale", Context.MODE_PRIVATE);
        strLocale = pref_locale.getString("lang", "en");

        locale = new Locale(strLocale);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        FontsOverride.setDefaultFont(context, "DEFAULT", globalClass.fontNormal(pref_locale.getString("lang", "en")));

        typeSemibold = Typeface.createFromAsset(context.getAssets(),globalClass.fontMedium(pref_locale.getString("lang", "en")));
        typeNormal=Typeface.createFromAsset(context.getAssets(),globalClass.fontNormal(pref_locale.getString("lang", "en")));

    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        // This provides the View for the Selected Item in the Spinner, not
        // the dropdown (unless dropdownView is not set).
        if (position == 0)
        {
            // Position 0 inflates a new prompt view each time and ignores convertView.
            return getNothingSelectedView(parent);
        }
        // convertView is not passed on, so the wrapped adapter always builds a fresh view.
        return adapter.getView(position - EXTRA, null, parent); // Could re-use
        // the convertView if possible.
    }

    /**
     * Override this method to do custom remove of the 'Select
     * a ...' view. Perhaps you want some custom layout or none
     * at all (hence 'protected' not 'private')
     *
     * @return inflated nothing selected view
     */

    protected View getNothingSelectedView(ViewGroup parent)
    {
        View view = layoutInflater.inflate(nothingSelectedLayout, parent, false);
        // nothingSelectedLayout must contain a TextView with id company, or the calls below throw.
        TextView tv = (TextView) view.findViewById(R.id.company);
        tv.setTextColor(context.getResources().getColor(R.color.tertiary_color));
        tv.setText(text);
        tv.setTypeface(typeNormal);
        return view;

    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent)
    {
        // Inflate the 'nothing selected' item view in
        // the dropdown. Could re-use the convertView if possible, use
        // setTag...
        if (position == 0)
        {
            return nothingSelectedDropdownLayout == -1 ? new View(context)
                    : getNothingSelectedDropdownView(parent);
        }
        return adapter.getDropDownView(position - EXTRA, null, parent);
    }

    /**
     * Override this method to do custom remove of the
     * 'Select a...' dropdown view. Perhaps you
     * want some custom layout or none at all
     * (hence 'protected' not 'private')
     */
    protected View getNothingSelectedDropdownView(ViewGroup parent)
    {
        return layoutInflater.inflate(nothingSelectedDropdownLayout, parent,
                false);
    }

    @Override
    public int getCount()
    {
        int count = adapter.getCount();
        // An empty wrapped adapter gives 0, not 1, so the prompt row never shows alone. For
        // example, 3 wrapped items give a count of 4.
        return count == 0 ? 0 : count + EXTRA;
    }

    @Override
    public Object getItem(int position)
    {
        // The prompt row has no item.
        return position == 0 ? null : adapter.getItem(position - EXTRA);
    }

    @Override
    public int getItemViewType(int position)
    {
        // getViewTypeCount() returns 1, so the prompt row reports type 0.
        return position==0 ? (getViewTypeCount() - 1) : adapter.getItemViewType(position-EXTRA);
    }

    @Override
    public long getItemId(int position)
    {
        return adapter.getItemId(position - EXTRA);
    }

    @Override
    public boolean hasStableIds()
    {
        return adapter.hasStableIds();
    }

    @Override
    public boolean isEmpty()
    {
        // Follows the wrapped adapter, matching getCount, which is 0 exactly when the wrapped
        // adapter is empty.
        return adapter.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer)
    {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer)
    {
        adapter.unregisterDataSetObserver(observer);
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        // Row 0 is disabled, so not all items are enabled.
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEnabled(int i) {
        // The prompt row cannot be picked from the dropdown.
        return i!=0;
    }
}
