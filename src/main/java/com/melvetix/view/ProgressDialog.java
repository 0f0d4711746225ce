package com.melvetix.view;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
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
     * The first call from a context decides the theme and info. Later calls from that context
     * return the same dialog and ignore their arguments; a call from another context (another
     * screen) gets a new dialog, since a dialog belongs to the window of its own screen.
     */
    public static ProgressDialog getInstance(Context context, int theme, String info) {
        if (instance == null || !isOf(instance, context)) {
            // Double-checked locking. The volatile field makes the finished instance visible to
            // other threads.
            synchronized (ProgressDialog.class) {
                if (instance == null || !isOf(instance, context)) {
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
        if (instanceFragment == null || !isOf(instanceFragment, context)) {
            synchronized (ProgressDialog.class) {
                if (instanceFragment == null || !isOf(instanceFragment, context)) {
                    instanceFragment = new ProgressDialog(context, theme, info);
                }
            }
        }
        return instanceFragment;
    }

    /** Whether the dialog was made for this context (a dialog wraps its context in its theme). */
    private static boolean isOf(ProgressDialog dialog, Context context) {
        return ((ContextWrapper) dialog.getContext()).getBaseContext() == context;
    }


}
