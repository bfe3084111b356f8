package com.bririnex.fashionsta;

import android.support.v4.app.Fragment;

public class HomeTabFragment extends Fragment {
    public boolean isSearchVisible;

    public void hideSearchView() {
    }
}
