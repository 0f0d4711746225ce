// Stand-in for TagView's OnTagClickListener (com.cunoraz.tagview): told which tag was tapped.
package com.cunoraz.tagview;

public interface OnTagClickListener {

    void onTagClick(Tag tag, int position);
}
