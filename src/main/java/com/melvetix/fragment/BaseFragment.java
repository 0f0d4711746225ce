/*
 * Provides the base class for the app's support-fragment screens. It casts and stores the host
 * activity, registers each instance with AppFragmentManager on attach, and runs a fixed setup
 * order. onCreateView inflates the layout from initLayoutId, then passes the root to initView and
 * after that to initEvent, so views exist before listeners are bound. onStart calls the abstract
 * setData only on the instance's first start. A Handler and one ProgressDialog field share a
 * single loading dialog: message code 200 shows it and any other code hides it.
 */
package com.melvetix.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvetix.AppFragmentManager;
import com.melvetix.R;
import com.melvetix.activity.BaseFragmentActivity;
import com.melvetix.util.CommonUtil;
import com.melvetix.view.ProgressDialog;

public abstract class BaseFragment extends Fragment {

    /**
     * Set in onAttach by casting the host, so attaching to an activity that is not a
     * BaseFragmentActivity throws ClassCastException. It is null before attach, which is why the
     * back listener checks it.
     */
    protected BaseFragmentActivity mainGroup;
    /**
     * Set to true when the view is destroyed and never reset in this class, so it stays true even
     * if a later onCreateView builds a new view.
     */
    protected boolean isDestoryView = false;
    /**
     * Guards onStart so that setData() runs once per instance and not on every restart.
     */
    private boolean isDataSet = false;

    /**
     * View.OnClickListener ---- 默认执行回退事件
     */
    protected View.OnClickListener onClickListenerBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mainGroup != null) {
                // Hides the soft keyboard first, then pops the top back-stack entry synchronously,
                // so the pop is done by the time onClick returns.
                CommonUtil.setHideInputMethod(mainGroup);
            }
            getFragmentManager().popBackStackImmediate();
        }
    };

    /**
     * 加载布局
     */
    protected abstract int initLayoutId();

    /**
     * 初始控件
     */
    protected abstract void initView(View view);

    /**
     * 进行事件绑定
     */
    protected abstract void initEvent(View view);

    /**
     * 数据执行
     */
    protected abstract void setData();

    /**
     * A varargs overload that does nothing here. It is separate from the abstract setData() that
     * onStart calls, so overriding this one does not change the lifecycle call.
     */
    public void setData(Object... params) {
    }

    private ProgressDialog progressDialog;

    /**
     * Runs on the Looper of the thread that creates the fragment. Returning false lets the
     * Handler's own handleMessage run after this callback.
     */
    private Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (200 == msg.what) {
                showProgressDialog(getString(R.string.loading));
            } else {
                cancelProgressDialog();
            }
            return false;
        }
    });

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainGroup = (BaseFragmentActivity) activity;
        AppFragmentManager.getAppManager().addFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(initLayoutId(), container, false);
        initView(view);
        initEvent(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isDestoryView = true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // On the first start setData runs and the flag is then set, so starts after onStop skip
        // the reload.
        if (!isDataSet) {
            this.setData();
        }
        isDataSet = true;
    }

    public void setTitleText(TextView tv, String text) {
        tv.setText(text);
    }

    public void showProgressDialog(String message) {
        // A dialog still showing stays the only one, so that one cancel closes it.
        if (progressDialog == null || !progressDialog.isShowing()) {
            // The dialog is built on mainGroup, so this only works after onAttach.
            progressDialog = new ProgressDialog(mainGroup, R.style.progressDialog, message);
            // Drops any 200 message still queued so it does not fire again after this show.
            progressHandler.removeMessages(200);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    public void cancelProgressDialog() {
        // Removing queued 200 messages first means that a show posted with a delay and not yet
        // delivered is cancelled as well as any dialog already on screen.
        progressHandler.removeMessages(200);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void setTitle(View view, String msg) {
        // A non-null view that is not a TextView throws ClassCastException.
        if (view != null) {
            ((TextView) view).setText(msg);
        }
    }
}
