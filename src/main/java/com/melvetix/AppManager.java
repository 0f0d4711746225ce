package com.melvetix;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stack of the app's activities. BaseFragmentActivity adds every activity in onCreate and nothing
 * removes them, so finishing or destroyed activities are dropped here before each use and are
 * never handed out.
 */
public class AppManager {

    private static final AppManager instance = new AppManager();

    private final List<Activity> activityStack = new ArrayList<Activity>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return instance;
    }

    /**
     * Adds the activity on top of the stack. An activity already on the stack is not added twice.
     */
    public void addActivity(Activity activity) {
        removeDeadActivities();
        if (!activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    /**
     * The topmost live activity of exactly this class, or null when there is none.
     */
    public Activity getStrackActivity(Class<?> cls) {
        removeDeadActivities();
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Finishes every live activity of this class.
     */
    public void finishActivity(Class<?> cls) {
        removeDeadActivities();
        Iterator<Activity> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (activity.getClass().equals(cls)) {
                iterator.remove();
                activity.finish();
            }
        }
    }

    public void finishAllActivity() {
        List<Activity> activities = new ArrayList<Activity>(activityStack);
        activityStack.clear();
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    private void removeDeadActivities() {
        Iterator<Activity> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (activity.isFinishing() || activity.isDestroyed()) {
                iterator.remove();
            }
        }
    }
}
