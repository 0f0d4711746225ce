package com.melvetix;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Registry of the app's fragments. BaseFragment adds every fragment in onAttach and nothing
 * removes them, so fragments that have left their activity are dropped here, and only fragments
 * that are still added to a live activity are handed out.
 */
public class AppFragmentManager {

    private static final AppFragmentManager instance = new AppFragmentManager();

    private final List<Fragment> fragmentStack = new ArrayList<Fragment>();

    private AppFragmentManager() {
    }

    public static AppFragmentManager getAppManager() {
        return instance;
    }

    /**
     * Puts the fragment on top; a fragment attached again moves to the top.
     */
    public void addFragment(Fragment fragment) {
        removeDeadFragments();
        fragmentStack.remove(fragment);
        fragmentStack.add(fragment);
    }

    /**
     * The most recently attached live fragment of exactly this class, or null when that screen is
     * absent.
     */
    public Fragment getStrackFragment(Class<?> cls) {
        removeDeadFragments();
        for (int i = fragmentStack.size() - 1; i >= 0; i--) {
            Fragment fragment = fragmentStack.get(i);
            if (fragment.getClass().equals(cls) && isLive(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    private static boolean isLive(Fragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        return activity != null && !activity.isFinishing() && !activity.isDestroyed()
                && fragment.isAdded() && !fragment.isRemoving() && !fragment.isDetached();
    }

    /**
     * A fragment without an activity has been detached for good (a new attach adds it again).
     */
    private void removeDeadFragments() {
        Iterator<Fragment> iterator = fragmentStack.iterator();
        while (iterator.hasNext()) {
            Fragment fragment = iterator.next();
            FragmentActivity activity = fragment.getActivity();
            if (activity == null || activity.isDestroyed()) {
                iterator.remove();
            }
        }
    }
}
