// Stand-in for Fresco's SimpleDraweeView: a plain ImageView that keeps the image's URI but loads
// nothing (Fresco's native pipeline can't run here).
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SimpleDraweeView extends ImageView {

    private Uri uri;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(Uri uri) {
        this.uri = uri;
    }
}
