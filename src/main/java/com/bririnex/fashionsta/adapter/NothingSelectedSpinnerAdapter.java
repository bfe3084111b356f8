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
import com.bririnex.fashionsta.model.BaseModel;

import java.util.Locale;

/**
 * Wraps a SpinnerModelAdapter and puts one extra prompt row at position 0, so every wrapped item
 * sits one position later here.
 */
public class NothingSelectedSpinnerAdapter implements android.widget.SpinnerAdapter, ListAdapter
{
	Global globalClass;
	SharedPreferences pref_locale;
	protected Context context;
	Typeface typeSemibold, typeNormal;
	String text, color, strLocale;
    /**
     * Number of prompt rows put in front; a wrapped position is always this position minus EXTRA.
     */
    protected static final int EXTRA = 1;
    protected SpinnerModelAdapter adapter;
    protected LayoutInflater layoutInflater;
    protected int nothingSelectedLayout;
    protected int nothingSelectedDropdownLayout;
    Locale locale;
	public NothingSelectedSpinnerAdapter(SpinnerModelAdapter spinnerAdapter,
										  int nothingSelectedLayout, Activity context, String text)
    {
		// -1 means no dropdown layout, so position 0 in the dropdown becomes an empty View.
		this(spinnerAdapter, nothingSelectedLayout, -1, context, text);
    }

    public NothingSelectedSpinnerAdapter(SpinnerModelAdapter spinnerAdapter, int nothingSelectedLayout, int nothingSelectedDropdownLayout, Activity context, String text)
    {
    	this.adapter = spinnerAdapter;
    	this.context = context;
        this.nothingSelectedLayout = nothingSelectedLayout;
        this.nothingSelectedDropdownLayout = nothingSelectedDropdownLayout;
		this.text = text;
        layoutInflater = LayoutInflater.from(context);
		globalClass = new Global(context);
		pref_locale = context.getSharedPreferences("locale", Context.MODE_PRIVATE);
		// Language comes from the "locale" preferences, defaulting to "en", and drives both the
		// resources locale and the font choice below.
		strLocale = pref_locale.getString("lang", "en");
			/*for Change local language*/
		locale = new Locale(strLocale);
		// Locale.setDefault is process-wide, not limited to this adapter.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

		FontsOverride.setDefaultFont(context, "DEFAULT", globalClass.fontNormal(pref_locale.getString("lang", "en")));

		typeSemibold = Typeface.createFromAsset(context.getAssets(), globalClass.fontMedium(pref_locale.getString("lang", "en")));
		typeNormal = Typeface.createFromAsset(context.getAssets(), globalClass.fontNormal(pref_locale.getString("lang", "en")));
    }

    public final View getView(int position, View convertView, ViewGroup parent)
    {
    	// This provides the View for the Selected Item in the Spinner, not
        // the dropdown (unless dropdownView is not set).
    	if (position == 0)
    		return getNothingSelectedView(parent);

    	// Position 1 maps to wrapped item 0. convertView is not handed on because it may be the
    	// prompt view.
    	return adapter.getView(position-EXTRA, null, parent); // Could re-use
        // the convertView if
        // possible, use
        // setTag...
    }
    
    /**
     * Override this method to define the layout for how the (No XXX) View
     * should look, where XXX is whatever makes sense in the adapter's context.
     * Will be used as the Spinners View when nothing is selected.
     */
    protected View getNothingSelectedView(ViewGroup parent)
    {
        // The prompt layout must contain a TextView with id company, or the lines below throw.
        View view = layoutInflater.inflate(nothingSelectedLayout, parent, false);
        TextView txtTitle = (TextView)view.findViewById(R.id.company);
		txtTitle.setTextColor(context.getResources().getColor(R.color.white));
		txtTitle.setText(text);
		txtTitle.setTypeface(typeNormal);
        return view;
    }

    /**
     * Provides the dropdown views. Position 0 is the nothing-selected entry,
     * shown as an empty View unless a dropdown layout was given.
     */
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        // Spinner does not support multiple view types
        if (position == 0)
            return nothingSelectedDropdownLayout == -1 ? new View(context) : getNothingSelectedDropdownView(parent);

        // Could re-use the convertView if possible.
        return adapter.getDropDownView(position - EXTRA, null, parent);
    }

    /**
     * Override this method to define the layout for how the (No XXX) dropdown
     * View should look, where XXX is whatever makes sense in the adapter's
     * context. Will be used as the Dropdown Views only view when nothing is
     * selected.
     */
    protected View getNothingSelectedDropdownView(ViewGroup parent)
    {
        return layoutInflater.inflate(nothingSelectedDropdownLayout, parent, false);
    }
    
    public int getCount()
    {
        int count = adapter.getCount();
        
        // An empty wrapped adapter gives 0 rows, so no prompt either; 3 wrapped items give 4 rows.
        return  count == 0 ? 0 : count + EXTRA;
    }

    public Object getItem(int position)
    {
        // The prompt row has no item. Wrapped items must be BaseModel, or the cast throws.
        return position == 0 ? null : (BaseModel) adapter.getItem(position - EXTRA);
    }
    
    public int getItemViewType(int position)
    {
        // getViewTypeCount() returns 1, as Spinner requires, so the prompt row reports type 0.
        return position == 0 ? getViewTypeCount() - 1 : adapter.getItemViewType(position - EXTRA);
    }

    public int getViewTypeCount()
    {
        return 1;
    }

    public long getItemId(int position)
    {
        return adapter.getItemId(position - EXTRA);
    }
    
    // The first (nothing selected) item is never enabled.
    public boolean areAllItemsEnabled()
    {
        // Header
        return false;
    }

    public boolean hasStableIds()
    {
        return adapter.hasStableIds();
    }

    public boolean isEmpty()
    {
        // Follows the wrapped adapter, matching getCount returning 0 when it is empty.
        return adapter.isEmpty();
    }
    
    /**
     * We never allow item to be selected when it's the first one (No XXX
     * message)
     */
    public boolean isEnabled(int position)
    {
        // Only the prompt row is disabled; wrapped rows are enabled whatever the wrapped adapter
        // says.
        return position == 0 ? false : true;
    }
    
    @Override
    public void registerDataSetObserver(DataSetObserver observer)
    {
    	// Observers sit on the wrapped adapter, so its change notifications refresh the spinner.
    	this.adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer)
    {
    	this.adapter.unregisterDataSetObserver(observer);
    }
}
