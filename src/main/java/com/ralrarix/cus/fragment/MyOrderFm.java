/*
 * Hosts four order lists as swipeable tabs under one title. The ViewPager's adapter creates a
 * MyOrderItem for each tab index, and the TabPageIndicator takes its labels from titleList. The
 * tab index passed to setData(Object...) is selected in setData().
 */
package com.ralrarix.cus.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.melvetix.fragment.BaseFragment;
import com.ralrarix.cus.R;
import com.viewpagerindicator.TabPageIndicator;

/**
 * pour :订单页面
 */

public class MyOrderFm extends BaseFragment {
    private MyOrderViewPageAdapter adapter;
    private TabPageIndicator indicator;
    private ViewPager pager;
    private String[] titleList;
    /**
     * Holds -1 until setData(Object...) supplies the tab to open.
     */
    private int currentPosition = -1;

    @Override
    protected void initView(View view) {
        setTitleText((TextView) view.findViewById(R.id.title_tv),getString(R.string.my_order));
        // Must be filled before the adapter is attached, because getCount and getPageTitle read
        // it.
        titleList=new String[]{mainGroup.getString(R.string.all_order),mainGroup.getString(R.string.wait_for_payment),
                mainGroup.getString(R.string.wait_for_goods),mainGroup.getString(R.string.wait_for_evaluate)};
        pager = (ViewPager) view.findViewById(R.id.pager);
        indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
        // Pages are managed by this screen's child FragmentManager, so they go with it.
        adapter = new MyOrderViewPageAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
    }

    @Override
    protected void initEvent(View view) {
        view.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    protected void setData() {
        indicator.setCurrentItem(currentPosition);
    }

    @Override
    public void setData(Object... params) {
        // params[0] must be a boxed Integer; any other type throws ClassCastException.
        currentPosition = (int) params[0];
    }

    @Override
    protected int initLayoutId() {
        return R.layout.my_order;
    }

    /**
     * Off-screen pages are destroyed while their saved state is kept, and getItem is called only
     * when a page has to be created.
     */
    class MyOrderViewPageAdapter extends FragmentStatePagerAdapter {

        public MyOrderViewPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The tab index also serves as the list filter, because MyOrderItem sends it with each
            // list request.
            return MyOrderItem.newInstance(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList[position];
        }

        @Override
        public int getCount() {
            return titleList.length;
        }
    }
}
