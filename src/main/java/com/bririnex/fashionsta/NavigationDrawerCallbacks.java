package com.bririnex.fashionsta;

/**
 * Told which drawer row was selected. The drawer's host activity implements it.
 */
public interface NavigationDrawerCallbacks {
    void onNavigationDrawerItemSelected(int position);
}
