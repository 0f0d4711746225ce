/*
 * Shows the splash layout and fades its root container in with the alpha animation. When the
 * animation ends, it waits 1500 ms on a Handler and then opens MainActivity and closes itself.
 * setData needs initView to have run first, because it animates the view that initView looks up.
 */
package com.ralrarix.cus.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.melvetix.AppManager;
import com.melvetix.activity.BaseFragmentActivity;
import com.ralrarix.cus.R;


public class SplashActivity extends BaseFragmentActivity {

    private View view;

    /**
     * The handler holds the delayed jump to the main screen, so onDestroy can cancel it by
     * clearing every pending callback.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // A screen left before the delay ends opens nothing.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected int initLayoutId() {
        return R.layout.splash;
    }

    @Override
    protected void initView() {
        view = findViewById(R.id.root_container);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void setData() {
        // Registers the splash with the app-wide AppManager activity list.
        AppManager.getAppManager().addActivity(this);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha);

        // The listener is attached just after the animation starts, and its end callback is the
        // only thing that schedules the jump.
        view.startAnimation(animation);
        //动画开始休眠
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationRepeat(Animation anim) {

            }

            @Override
            public void onAnimationEnd(Animation anim) {
                //动画结束后的跳转
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The jump only runs if onDestroy has not already removed this runnable
                        // from the handler.
                        goHome();
                    }
                }, 1500);


            }
        });
    }

    private void goHome() {
        openActivity(MainActivity.class);
        // Finishing takes the splash off the back stack, so pressing back on the main screen does
        // not come back here.
        finish();
    }

}
