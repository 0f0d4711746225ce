/*
 * Settings page with entries for an about page, a version check and logout. The version check
 * shows a progress dialog, starts a VersionTask with this fragment as its listener and makes the
 * row unclickable until version() is called back. version() closes the dialog and then either
 * offers the update through mainGroup or shows a toast and makes the row clickable again. Logout
 * closes the app's activities and opens the login screen.
 */
package com.ralrarix.cus.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melvetix.download.VersionListener;
import com.melvetix.fragment.BaseFragment;
import com.melvetix.model.VersionModel;
import com.melvetix.util.AppUtil;
import com.melvetix.util.CommonUtil;
import com.melvetix.util.ToastUtil;
import com.ralrarix.cus.R;
import com.ralrarix.cus.activity.LoginActivity;
import com.ralrarix.cus.task.VersionTask;

/**
 * 配置页
 *
 */
public class SetFm extends BaseFragment implements View.OnClickListener, VersionListener {
    private View checkVersion;
    private TextView versionTv;
    private TextView memoryNum;

    @Override
    protected int initLayoutId() {
        return R.layout.set_app;
    }

    @Override
    protected void initView(View view) {
        memoryNum = (TextView) view.findViewById(R.id.cache_num);
        versionTv = (TextView) view.findViewById(R.id.version_tv);
        // The cache size label starts out empty.
        memoryNum.setText("");
        checkVersion = view.findViewById(R.id.check_version);
    }

    @Override
    protected void initEvent(View view) {
        view.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        view.findViewById(R.id.about_me).setOnClickListener(this);
        view.findViewById(R.id.clean_memory).setOnClickListener(this);
        view.findViewById(R.id.exit_or_change).setOnClickListener(this);
        view.findViewById(R.id.check_version).setOnClickListener(this);
    }

    @Override
    protected void setData() {
        // The label shows the current version string from CommonUtil.
        versionTv.setText(CommonUtil.getVersionCode(mainGroup, 0));// 当前版本
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.about_me:// 关于
                mainGroup.addFragment(new AboutMeFm());
                break;
            case R.id.check_version: {// 检查更新
                showProgressDialog(getString(R.string.loading));
                VersionTask versionTask = new VersionTask(mainGroup);
                versionTask.setOnVersionListener(this);
                versionTask.getVersion();
                // The row stays unclickable while a check is pending, which stops a second
                // request; only the not-new branch of version() turns it back on.
                checkVersion.setClickable(false);
                break;
            }
            case R.id.exit_or_change:// 退出登录
                // All activities are closed first, then the login screen is started from mainGroup
                // before mainGroup finishes itself.
                AppUtil.exitApp();// 关闭activity
                startActivity(new Intent(mainGroup, LoginActivity.class));
                mainGroup.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void version(boolean isNew, boolean async, VersionModel versionModel) {
        cancelProgressDialog();
        // When an update is found, the update dialog is shown and the row stays unclickable.
        if (isNew) {
            mainGroup.addUpdateDialog(versionModel);
        } else {
            // With no newer version, async true is reported as a server error and false as already
            // up to date.
            if (async) {
                ToastUtil.showToast(mainGroup, getString(R.string.server_error));
            } else {
                ToastUtil.showToast(mainGroup, getString(R.string.version_not_new));
            }
            checkVersion.setClickable(true);
        }
    }
}
