package unnamed;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Checks the current activity from {@link ActivityRegistry ActivityRegistry}
 * and registers a callback when the check succeeds.
 */
public class ActivityGate {
    /**
     * Key for registering the callback with ActivityRegistry; every ActivityGate instance uses
     * this same key.
     */
    public static final String TAG = "zw";
    public final Callback callback;

    /**
     * Callback that the {@link ActivityGate ActivityGate} registers.
     */
    public interface Callback {
        public void call();
    }

    public ActivityGate(Callback callback) {
        this.callback = callback;
    }

    /**
     * Schedules a callback for the current activity.
     *
     * @return false if there is no current activity or the callback was registered
     */
    public boolean scheduleCallback() {
        // try to get a strong reference to the current activity
        Activity currentActivity = ActivityRegistry.currentActivity;
        // With no current activity, return without registering the callback.
        if (currentActivity == null) { return false; }

        WeakReference<Activity> currentActivityRef = new WeakReference<Activity>(currentActivity);
        // check if the current activity is finishing
        boolean isFinishing = ActivityChecker.isFinishing(currentActivityRef);

        // if the current activity is finishing
        if (isFinishing) {
            // register the callback under this class's tag
            ActivityRegistry.register(TAG, this.callback);
        }

        // True only when an activity exists and is not finishing; in that case no callback is
        // registered.
        return !isFinishing;
    }
}
