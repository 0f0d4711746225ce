/*
 * Inflates the group_buy layout as a static page: no views are looked up, no listeners are set, no
 * data is loaded, and the click handler does nothing.
 */
package com.ralrarix.cus.fragment;

import android.view.View;

import com.melvetix.fragment.BaseFragment;
import com.ralrarix.cus.R;

public class GroupBuyFm extends BaseFragment implements View.OnClickListener {
    @Override
    protected int initLayoutId() {
        return R.layout.group_buy;
    }

    @Override
    protected void initView(View parent) {

    }

    @Override
    protected void initEvent(View parent) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void setData() {

    }
}
