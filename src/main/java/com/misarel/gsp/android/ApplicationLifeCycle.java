/*
 * Registers one set of activity lifecycle callbacks on the application at construction and fans
 * each callback out to two listener lists. Activity listeners get every state with its activity
 * and bundle. Application listeners get resume on each activity resume, and background when the
 * started count falls to zero.
 */
package com.misarel.gsp.android;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners of the app's activities: each callback, any resume, and the app going to the
 * background (no activity started any more).
 */
public class ApplicationLifeCycle {

    public interface ApplicationEventListener {
        void onBackground();

        void onResume();
    }

    public interface ActivityEventListener {
        void onStateChanged(Activity activity, ActivityState state, Bundle savedInstanceState);
    }

    /**
     * One value per activity lifecycle callback.
     */
    public enum ActivityState {
        Create, Start, Resume, Pause, Stop, SaveInstanceState, Destroy
    }

    /**
     * Copy-on-write lists let a callback add a listener without disturbing the loop that is
     * calling it.
     */
    private final List<ApplicationEventListener> appListeners = new CopyOnWriteArrayList<>();
    private final List<ActivityEventListener> activityListeners = new CopyOnWriteArrayList<>();

    /**
     * Activities started and not yet stopped; callbacks come on the main thread.
     */
    private int started;

    /**
     * @param env The environment, whose application is already set.
     */
    public ApplicationLifeCycle(BasicEnvironment env) {
        // Only callbacks after this registration arrive, so an activity already started before
        // construction is never counted.
        env.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                notify(activity, ActivityState.Create, savedInstanceState);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                started++;
                notify(activity, ActivityState.Start, null);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                notify(activity, ActivityState.Resume, null);
                // Fires on every resume, including a switch between activities, not only on a
                // return from the background.
                for (ApplicationEventListener l : appListeners) {
                    l.onResume();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                notify(activity, ActivityState.Pause, null);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                notify(activity, ActivityState.Stop, null);
                // When switching from A to B, B starts before A stops, so the count goes 1, 2, 1
                // and background fires only when the last started activity stops. The > 0 guard
                // keeps an unmatched stop from driving the count negative.
                if (started > 0 && --started == 0) {
                    for (ApplicationEventListener l : appListeners) {
                        l.onBackground();
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                notify(activity, ActivityState.SaveInstanceState, outState);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                notify(activity, ActivityState.Destroy, null);
            }

            // Shared by all seven callbacks; the bundle is set for Create and SaveInstanceState
            // and null otherwise.
            private void notify(Activity activity, ActivityState state, Bundle bundle) {
                for (ActivityEventListener l : activityListeners) {
                    l.onStateChanged(activity, state, bundle);
                }
            }
        });
    }

    public void addApplicationEventListener(ApplicationEventListener listener) {
        appListeners.add(listener);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityListeners.add(listener);
    }

    /**
     * @return Whether the activity is the package's launcher activity.
     */
    public static boolean isLaunchActivity(Activity activity) {
        // A missing launch intent or component gives false. Otherwise the launcher's class name
        // must equal the activity's runtime class name, so a subclass does not match.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        ComponentName component = launch == null ? null : launch.getComponent();
        return component != null && component.getClassName().equals(activity.getClass().getName());
    }
}
