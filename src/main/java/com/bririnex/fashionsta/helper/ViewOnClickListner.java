package com.bririnex.fashionsta.helper;

/**
 * Called when the positive button of Global.ShowAlertWIthTwoButton is pressed.
 */
public interface ViewOnClickListner {
    void onItemClick();
}
