/*
 * Callback that reports the grid position of a tapped item.
 */
package com.bririnex.fashionsta;

public interface ClickInterFace {

    void onClickListener(int position);
}
