/*
 * Application lifecycle callbacks that keep the resumed activity in a static field and, on every
 * resume, run and drop all callbacks queued through register; nothing happens unless this instance
 * is registered with the Application.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tracks the resumed activity and keeps one callback per tag, which runs once, when an activity
 * is next resumed.
 */
public class ActivityRegistry implements Application.ActivityLifecycleCallbacks {
    public static Activity currentActivity;
    public static final Map<String, ActivityGate.Callback> callbacks = new LinkedHashMap<>();

    public static void register(String tag, ActivityGate.Callback callback) {
        // A later register with the same tag replaces the earlier callback, so at most one waits
        // per tag.
        callbacks.put(tag, callback);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        // Copying and then clearing before the loop makes each callback run once, and a callback
        // that registers again while running waits for the next resume.
        ArrayList<ActivityGate.Callback> pending = new ArrayList<>(callbacks.values());
        callbacks.clear();
        for (ActivityGate.Callback callback : pending) {
            callback.call();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clears only for the recorded activity, so a late pause of an older activity cannot erase
        // a newer resume.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
