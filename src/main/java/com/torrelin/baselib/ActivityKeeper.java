/*
 * Keeps a live list of activities, adding each on create and removing it on destroy, and answers
 * whether an instance of a class is open and not finishing. The copy-on-write list lets
 * isActivityRunning iterate while lifecycle callbacks modify it. Only the create and destroy
 * callbacks matter; the others are empty.
 */
package com.torrelin.baselib;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 记录已创建、未销毁的界面（BaseApplication 注册）
 */
public class ActivityKeeper implements Application.ActivityLifecycleCallbacks {
    private static final ActivityKeeper instance = new ActivityKeeper();
    private final List<Activity> activities = new CopyOnWriteArrayList<>();

    public static ActivityKeeper getInstance() {
        return instance;
    }

    /**
     * 该类的界面是否已打开且未在关闭
     */
    public boolean isActivityRunning(Class<?> cls) {
        for (Activity activity : activities) {
            // Class comparison is exact, so subclasses of cls don't match, and a finishing
            // activity still in the list counts as not running.
            if (activity.getClass() == cls && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
