package com.bririnex.fashionsta;

/**
 * Functional Interface to define when the ObservableScrollView has stopped scrolling
 */
public interface ScrollViewListener
{
    /**
     * Receives the view along with its current and previous scroll offsets.
     */
    void onScrollEnded(ObservableScrollView scrollView, int x, int y, int oldX, int oldY);
}
