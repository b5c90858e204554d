/*
 * Reports whether a weakly held activity is finishing; a cleared reference yields false, the same
 * answer as for a live activity that is not finishing.
 */
package unnamed;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ActivityChecker {
    /**
     * True when the referenced activity still exists and is finishing.
     */
    public static boolean isFinishing(WeakReference<Activity> activityRef) {
        Activity activity = activityRef.get();
        return activity != null && activity.isFinishing();
    }
}
