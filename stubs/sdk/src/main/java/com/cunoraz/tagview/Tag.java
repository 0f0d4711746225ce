// Stand-in for TagView's Tag (com.cunoraz.tagview): one chip's text and look.
package com.cunoraz.tagview;

import android.graphics.Color;

public class Tag {

    public String text;
    public int tagTextColor = Color.BLACK;
    public int layoutColor;
    public int layoutColorPress;
    public int layoutBorderColor;
    public float layoutBorderSize;
    public float radius;

    public Tag(String text) {
        this.text = text;
    }
}
