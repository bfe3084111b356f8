/*
 * Maps ViewPager tab positions 0 to 4 to new instances of five fragment classes, with the tab
 * count set by the constructor. Because getItemPosition always returns POSITION_NONE, every
 * notifyDataSetChanged makes the pager rebuild all pages. destroyItem does not call the
 * superclass, so only fragments at positions past the current count are removed by a transaction.
 */
package com.bririnex.fashionsta.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.bririnex.fashionsta.CelebrityTabFragment;
import com.bririnex.fashionsta.HomeTabFragment;
import com.bririnex.fashionsta.MyAccountFragment;
import com.bririnex.fashionsta.MyCartFragment;
import com.bririnex.fashionsta.WishlistFragment;

// Extending Fragment States Pager Adapter
public class TabsPagerAdapter extends FragmentStatePagerAdapter {
    // Store how many total tabs are there in the application
    private int totalTabs;

    // Constructor
    public TabsPagerAdapter(FragmentManager fragmentManager, int totalTabs) {
        super(fragmentManager);
        this.totalTabs = totalTabs;
    }

    // Getting the Item with the reference of position
    // Return Fragment Object Corresponding Respective Tab Item
    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment. A count above 5 would make this return null for
        // positions 5 and above.
        switch (position) {
            case 0:
                return new HomeTabFragment();
            case 1:
                return new CelebrityTabFragment();
            case 2:
                return new WishlistFragment();
            case 3:
                return new MyAccountFragment();
            case 4:
                return new MyCartFragment();
            default:
                return null;
        }
    }

    // Count Total Number Of Tabs
    public int getCount() {
        return totalTabs;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Only pages whose position is now outside the count, for example after the count shrinks,
        // are removed. Other fragments stay attached and are not saved by the state adapter.
        if (position >= this.getCount()) {
            FragmentManager manager = ((Fragment) object).getFragmentManager();
            FragmentTransaction trans = manager.beginTransaction();
            trans.remove((Fragment) object);
            trans.commit();
        }
    }

    @Override
    public int getItemPosition(Object object){
        return POSITION_NONE;
    }
}
