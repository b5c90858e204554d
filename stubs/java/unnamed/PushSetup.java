// Stand-in for the push service's set-up; there is no push server here. init() registers
// ActivityRegistry with the application, so that ActivityGate has a current activity.
package unnamed;

import android.app.Application;
import android.content.Context;

public class PushSetup {
    public enum DisplayOption { Notification }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        public final Context context;
        public DisplayOption displayOption;
        public boolean enabled;

        public Builder(Context context) {
            this.context = context;
        }

        public void setDisplayOption(DisplayOption displayOption) {
            this.displayOption = displayOption;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void init() {
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new ActivityRegistry());
        }
    }
}
