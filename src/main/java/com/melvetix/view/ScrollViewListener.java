package com.melvetix.view;

/**
 * Told of every scroll of an InterceptTouchScrollview.
 */
public interface ScrollViewListener {

    void onScrollChanged(InterceptTouchScrollview scrollView, int x, int y, int oldx, int oldy);
}
