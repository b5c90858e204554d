/*
 * Key names for the default SharedPreferences plus two helpers. getString returns the supplied
 * default when the key is absent. putBoolean writes through apply, so a read right after sees the
 * value in memory even though the disk write may still be pending.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's stored settings and the signed-in user's identity.
 */
public class Prefs {
    /**
     * TestSupport.signIn fills USER_ID; the tests write the other keys directly before building
     * screens.
     */
    public static final String USER_ID = "user_id";
    public static final String UNIQUE_ID = "unique_id";
    public static final String IMEI = "imei";
    public static final String APP_ID = "app_id";
    public static final String MOBILE = "mobile";
    public static final String BANNER_AD_UNIT = "banner_ad_unit";
    public static final String CHANNEL_LINK = "channel_link";
    public static final String REFERRAL_CODE = "referral_code";
    public static final String IS_LOGGED_IN = "is_logged_in";

    public static String getString(Context context, String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
