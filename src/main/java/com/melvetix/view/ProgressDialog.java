package com.melvetix.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvetix.R;

/**
 * Dialog showing the progress container with optional text. It also holds two lazily created
 * shared instances.
 */
public class ProgressDialog extends Dialog {

    private static volatile ProgressDialog instance;
    private static volatile ProgressDialog instanceFragment;
    private RelativeLayout progressContainer;

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
        this.initView(null);
    }

    public ProgressDialog(Context context) {
        super(context);
        this.initView(null);
    }

    public ProgressDialog(Context context, int theme, String info) {
        super(context, theme);
        this.initView(info);
    }

    private void initView(String info) {
        setContentView(R.layout.progress_dialog);
        progressContainer = (RelativeLayout) findViewById(R.id.progress_container);
        progressContainer.setVisibility(View.VISIBLE);
        TextView progressInfo = (TextView) findViewById(R.id.progress_show);
        // info may be null, because two of the constructors pass null.
        if (progressInfo != null) {
            progressInfo.setText(info);
        }
    }

    /**
     * Only the first call's context, theme and info are used. Later calls return that same dialog
     * and ignore their arguments.
     */
    public static ProgressDialog getInstance(Context context, int theme, String info) {
        if (instance == null) {
            // Double-checked locking. The volatile field makes the finished instance visible to
            // other threads.
            synchronized (ProgressDialog.class) {
                if (instance == null) {
                    instance = new ProgressDialog(context, theme, info);
                }
            }
        }
        return instance;
    }

    /**
     * This is a separate instance from getInstance, so both dialogs can exist at the same time.
     */
    public static ProgressDialog getInstanceFragment(Context context, int theme, String info) {
        if (instanceFragment == null) {
            synchronized (ProgressDialog.class) {
                if (instanceFragment == null) {
                    instanceFragment = new ProgressDialog(context, theme, info);
                }
            }
        }
        return instanceFragment;
    }


}
