package com.dallalor.core.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities in start order (the last is on top). BaseActivity adds each screen
 * in onCreate and removes it in onDestroy.
 */
public class ActivityTask {

    public static final ActivityTask instance = new ActivityTask();

    public final List<Activity> activityList = new ArrayList<>();

    public static ActivityTask getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        if (activity != null && !activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * The most recently started activity still open, null when none.
     */
    public Activity getTopActivity() {
        return activityList.isEmpty() ? null : activityList.get(activityList.size() - 1);
    }

    /**
     * The top-most open activity of that class, null when none.
     */
    public Activity getActivityByClass(Class<?> cls) {
        for (int i = activityList.size() - 1; i >= 0; i--) {
            Activity activity = activityList.get(i);
            if (activity.getClass() == cls) {
                return activity;
            }
        }
        return null;
    }

    public boolean contains(Class<?> cls) {
        return getActivityByClass(cls) != null;
    }

    /**
     * Finishes every open activity of that class.
     */
    public void finishAllActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activityList)) {
            if (activity.getClass() == cls) {
                finish(activity);
            }
        }
    }

    /**
     * Finishes the activities above the top-most one of that class, which stays open. Nothing is
     * finished when no activity of that class is open.
     */
    public void finishUntil(Class<?> cls) {
        if (!contains(cls)) {
            return;
        }
        for (int i = activityList.size() - 1; i >= 0; i--) {
            Activity activity = activityList.get(i);
            if (activity.getClass() == cls) {
                break;
            }
            finish(activity);
        }
    }

    public void finishAll() {
        for (Activity activity : new ArrayList<>(activityList)) {
            finish(activity);
        }
    }

    /**
     * Finishes every activity except those of the given class.
     */
    public void finishAllBut(Class<?> cls) {
        List<Class<?>> keep = new ArrayList<>();
        keep.add(cls);
        finishAllBut(keep);
    }

    /**
     * Finishes every activity except those of the given classes.
     */
    public void finishAllBut(List<? extends Class<?>> keep) {
        for (Activity activity : new ArrayList<>(activityList)) {
            if (keep == null || !keep.contains(activity.getClass())) {
                finish(activity);
            }
        }
    }

    private void finish(Activity activity) {
        activityList.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
