/*
 * Keeps a registry of the app's live activities, fed only by the lifecycle callbacks that init
 * registers on the Application. Creation appends and destruction removes, so the list holds
 * created-but-not-destroyed activities in creation order; resume sets the current activity, and
 * destroying that same instance clears it. init must run once, before any query, or every query
 * sees an empty list and a null current activity.
 */
package com.jieli.component;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录应用内存活的Activity: 通过生命周期回调跟踪创建、显示和销毁
 */
public class ActivityManager {
    private static ActivityManager instance;
    // 按创建顺序排列, 最后一个是栈顶
    private final List<Activity> activities = new ArrayList<>();
    private Activity currentActivity;

    private ActivityManager() {
    }

    public static void init(Application application) {
        // Goes through getInstance so the callbacks registered here feed the same singleton that
        // later getInstance calls read.
        application.registerActivityLifecycleCallbacks(getInstance().lifecycleCallbacks);
    }

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    /**
     * 最近一次显示(resume)的Activity, 销毁后为null
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * 最后创建且未销毁的Activity
     */
    public Activity getTopActivity() {
        // The last element is the most recently created activity still alive; an empty list gives
        // null instead of throwing.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public Activity findActivtyByName(String className) {
        for (Activity activity : activities) {
            // Compares the fully qualified class name and returns the first, oldest match when
            // several instances of one class are alive.
            if (activity.getClass().getName().equals(className)) {
                return activity;
            }
        }
        return null;
    }

    public int getCacheActivitySize() {
        return activities.size();
    }

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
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

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
            // Clears only when the destroyed activity is the current one, so destroying a
            // background activity leaves the resumed one in place.
            if (currentActivity == activity) {
                currentActivity = null;
            }
        }
    };
}
