/*
 * Sets up a screen in a fixed order and gives subclasses shared helpers for stacking fragments,
 * reading intent extras, launching activities, showing one loading dialog and prompting for an app
 * update. onCreate inflates the layout id a subclass returns, then calls initView, initEvent and
 * setData in that order, so event wiring can use views already found and data setup can use both.
 * Every fragment goes into R.id.root_container on the back stack, and the update dialog pops that
 * stack when either button is pressed. The progress dialog field is shared by the show and cancel
 * helpers and by progressHandler.
 */
package com.melvetix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.melvetix.AppManager;
import com.melvetix.R;
import com.melvetix.download.DownloadService;
import com.melvetix.fragment.BaseFragment;
import com.melvetix.model.VersionModel;
import com.melvetix.util.AppUtil;
import com.melvetix.util.StringUtil;
import com.melvetix.util.ToastUtil;
import com.melvetix.view.ProgressDialog;

import java.io.Serializable;

public abstract class BaseFragmentActivity extends FragmentActivity {

    public String currFragmentTag = "";

    /**
     * Back-stack entry name given to every fragment this class adds, so all entries share one
     * name.
     */
    private static final String TAG = "com.ralrarix.customer.activitys.BaseFragmentActivity";
    private int networkErrCount = 0;
    /**
     * Holds the latest progress dialog, so cancelProgressDialog can dismiss it and
     * showProgressDialog can avoid stacking a second one.
     */
    private ProgressDialog progressDialog = null;

    protected abstract int initLayoutId();

    protected abstract void initEvent();

    protected abstract void initView();

    protected abstract void setData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fresco is initialized before the layout is inflated, because its drawee views need it
        // ready at inflation time.
        Fresco.initialize(this);
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(initLayoutId());
        AppManager.getAppManager().addActivity(this);
        initView();// 创建UI对象
        initEvent();// 注册事件
        setData();// 数据初始化
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Adds on top of what is already in the container rather than replacing it, and records the
     * step on the back stack so Back removes this fragment and reveals the one below. A call with
     * only a fragment resolves to this overload, not the varargs one, so setData is not called.
     */
    public void addFragment(BaseFragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.addToBackStack(TAG);
        transaction.add(R.id.root_container, fragment).commit();
    }

    /**
     * 将fragment添加到父容器
     *
     * @param fragment
     * @param params   传给fragment的数据
     */
    public void addFragment(BaseFragment fragment, Object... params) {
        // Data is handed over before the commit, which runs later, so it is in place when the
        // fragment's lifecycle callbacks start.
        fragment.setData(params);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.addToBackStack(TAG);
        transaction.add(R.id.root_container, fragment).commit();
    }

    /**
     * Works like the varargs addFragment, but commitAllowingStateLoss does not throw once the
     * activity has saved its state; the addition can then be lost if the activity is restored.
     */
    public void addFragmentCommitASL(BaseFragment fragment, Object... params) {
        fragment.setData(params);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.addToBackStack(TAG);
        transaction.add(R.id.root_container, fragment).commitAllowingStateLoss();
    }

    /**
     * 设置头部文本标题
     */
    protected void setTitle(View titleView, String value) {
        // A null view is ignored; a view that is not a TextView fails with ClassCastException.
        if (null != titleView) {
            ((TextView) titleView).setText(value);
        }
    }

    /**
     * Only this helper checks for a missing intent; the getters below call getIntent() directly.
     */
    protected boolean hasExtra(String key) {
        if (null != getIntent()) {
            return getIntent().hasExtra(key);
        } else {
            return false;
        }
    }

    /**
     * 获得Serialiable
     */
    @SuppressWarnings("unchecked")
    protected <V extends Serializable> V getSerializableExtra(String key) {
        // The cast is unchecked, so a wrong type for V fails with ClassCastException where the
        // caller assigns the result, not here.
        return (V) getIntent().getSerializableExtra(key);
    }

    /**
     * 获取传递过来的整型数据
     */
    protected int getIntExtra(String key) {
        // A missing key yields -1, so a stored -1 and an absent key look the same to callers.
        return getIntent().getIntExtra(key, -1);
    }

    /**
     * 获取字符串类型的传值
     */
    protected String getStringExtra(String key) {
        return getIntent().getStringExtra(key);
    }

    /**
     * 获取字符串数组类型的传值
     */
    protected String[] getStringArrayExtra(String key) {
        return getIntent().getStringArrayExtra(key);
    }

    /**
     * 打开Activity
     */
    public void openActivity(Class<?> activity) {
        openActivity(activity, null);
    }

    /**
     * 打开Activity
     */
    protected void openActivity(Class<?> activity, Bundle bundle) {
        Intent intent = new Intent(this, activity);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 打开Activity
     */
    protected void openActivity(String name) {
        openActivity(name, null);
    }

    /**
     * 打开Activity
     */
    protected void openActivity(String name, Bundle bundle) {
        // Builds an implicit intent from an action name; if no activity matches it, startActivity
        // throws ActivityNotFoundException.
        Intent intent = new Intent(name);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 进入Activity for result 不传递数据
     */
    protected void openActivityForResult(String name, int requestCode) {
        openActivityForResult(name, null, requestCode);
    }

    /**
     * 进入Activity for result 传递bundle数据
     */
    protected void openActivityForResult(String name, Bundle bundle, int requestCode) {
        Intent intent = new Intent(name);
        if (bundle != null)
            intent.putExtras(bundle);
        // The result comes back through onActivityResult with the same requestCode.
        startActivityForResult(intent, requestCode);
    }

    /**
     * 进入Activity for result 不传递数据
     */
    protected void openActivityForResult(Class<?> activity, int requestCode) {
        openActivityForResult(activity, null, requestCode);
    }

    /**
     * 进入Activity for result 传递bundle数据
     */
    protected void openActivityForResult(Class<?> activity, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, activity);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 显示进度条
     */
    protected void showProgressDialog(String msg) {
        // Drops any queued show request first, so a delayed message cannot open another dialog
        // after this call.
        progressHandler.removeMessages(200);
        // A dialog still showing stays the only one, so that one cancel closes it.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        progressDialog = new ProgressDialog(this, R.style.progressDialog, msg);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * A message with what 200 opens the dialog with the standard loading text, and any other value
     * closes it. Returning false lets the Handler's own handleMessage run as well.
     */
    private Handler progressHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message message) {
            if (message.what == 200) showProgressDialog(getString(R.string.loading));
            else cancelProgressDialog();
            return false;
        }
    });

    /**
     * 取消进度条
     */
    protected void cancelProgressDialog() {
        // Removing pending 200 messages before dismissing stops a queued show from reopening the
        // dialog just after it is cancelled.
        progressHandler.removeMessages(200);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public boolean isLogin() {
        // Login is judged only by the stored "customer_u_id" value; an absent value defaults to ""
        // and so counts as logged out.
        String login_tag = AppUtil.getParam("customer_u_id", "");
        if (StringUtil.isEmpty(login_tag)) return false;
        else return true;
    }

    public void addUpdateDialog(final VersionModel versionModel) {
        // The second customView argument wraps the version_update layout in a scroll view, so long
        // release notes stay reachable.
        MaterialDialog updateDialog = new MaterialDialog.Builder(this).title(R.string.title_tip)
                .customView(R.layout.version_update, true).positiveText(R.string.update_version)
                .negativeText(android.R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // Both buttons pop the top back-stack entry at once, so the top fragment
                        // closes whichever choice is made; with an empty back stack nothing is
                        // popped.
                        getSupportFragmentManager().popBackStackImmediate();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // The download URL reaches DownloadService under the key
                        // "DOWNLOAD_APK_URL", and the intent is built with the application context
                        // rather than the activity.
                        Intent downLoadIntent = new Intent(getApplicationContext(), DownloadService.class);
                        downLoadIntent.putExtra("DOWNLOAD_APK_URL", versionModel.getDownloadUrl());
                        startService(downLoadIntent);
                        ToastUtil.showToast(BaseFragmentActivity.this, getString(R.string.downloading));
                        getSupportFragmentManager().popBackStackImmediate();
                    }
                }).build();

        TextView content = (TextView) updateDialog.getCustomView().findViewById(R.id.update_version_message);
        // The remark is rendered as HTML, so its tags show as formatting instead of raw text.
        content.setText(Html.fromHtml(versionModel.getRemark()));
        updateDialog.show();
    }
}
