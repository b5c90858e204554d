/*
 * Robolectric tests for behaviour that never reaches the API server: the launcher-to-Dashboard
 * hop, banner insertion, the circular menu's nine actions, push handling, token logging, styled
 * widgets, ActivityGate scheduling and MCrypt decryption. Each test starts with user 1001 signed
 * in. Effects are read through Robolectric shadows: started intents, posted notifications, toasts,
 * log entries and typeface descriptions. Preferences are committed before the activity that reads
 * them is built, so the values are already in place when the screen is created.
 */
package com.zentetec.manager.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.ramotion.circlemenu.CircleMenuView;
import com.zentetec.manager.policy.Activity.Dashboard;
import com.zentetec.manager.policy.Activity.DrawerActivity;
import com.zentetec.manager.policy.Activity.Group;
import com.zentetec.manager.policy.Activity.MainActivity;
import com.zentetec.manager.policy.Activity.MyTask;
import com.zentetec.manager.policy.Activity.Wallet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import unnamed.ActivityGate;
import unnamed.ActivityRegistry;
import unnamed.Prefs;

/**
 * The jobs that need no server: start, the drawer's menu, push messages, token refresh, activity
 * tracking, the font widgets, MCrypt and the ad banner.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * The application context, which shares SharedPreferences and system services with every
     * activity these tests build.
     */
    public final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        // Runs before each test so that screens reading USER_ID find a signed-in user.
        TestSupport.signIn(context, "1001");
    }

    @Test
    public void launcherOpensDashboardWhichTheRegistryTracks() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity starts Dashboard from onCreate, so after setup the intent is already queued
        // on its shadow.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // Building Dashboard from that same intent replays the device's next step; setup drives it
        // to resumed, which is when ActivityRegistry records it.
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, next).setup().get();
        assertSame(dashboard, ActivityRegistry.currentActivity);
        dashboard.findViewById(R.id.btnStart).performClick();
        assertEquals(DrawerActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void bothScreensAddTheBannerToAdtp() {
        // The ad unit is read when each screen creates its banner, so it is committed before
        // either screen is built.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Prefs.BANNER_AD_UNIT, "unit-7").commit();
        for (Class<? extends Activity> type : Arrays.asList(Dashboard.class, DrawerActivity.class)) {
            Activity activity = Robolectric.buildActivity(type).setup().get();
            // The banner is expected as the first child of the adtp container and carries the
            // stored unit ID.
            AdView banner = (AdView) ((LinearLayout) activity.findViewById(R.id.adtp)).getChildAt(0);
            assertEquals("unit-7", banner.adUnitId);
        }
    }

    @Test
    public void eachMenuButtonStartsItsScreenOrLink() {
        // Seeds the channel link, referral code and logged-in flag so the buttons that use them
        // have known values to check.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(Prefs.CHANNEL_LINK, "https://video.example/channel/42")
                .putString(Prefs.REFERRAL_CODE, "REF42")
                .putBoolean(Prefs.IS_LOGGED_IN, true).commit();
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        CircleMenuView menu = drawer.findViewById(R.id.circle_menu);
        List<Intent> started = new ArrayList<>();
        // Fires the listener the menu calls once a button's click animation ends, for indices 0 to
        // 8, and collects the intent each index starts; a null entry would mean that index started
        // nothing.
        for (int index = 0; index < 9; index++) {
            menu.getEventListener().onButtonClickAnimationEnd(menu, index);
            started.add(shadowOf(drawer).getNextStartedActivity());
        }
        assertEquals(MyTask.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals(Wallet.class.getName(), started.get(1).getComponent().getClassName());
        assertEquals(Group.class.getName(), started.get(2).getComponent().getClassName());
        // Index 3 opens a fixed link, while index 4 opens whatever is stored under CHANNEL_LINK.
        assertEquals("https://t.me/sample_channel", started.get(3).getDataString());
        assertEquals("https://video.example/channel/42", started.get(4).getDataString());
        assertEquals("market://details?id=com.zentetec.manager.policy", started.get(5).getDataString());
        // Index 6 wraps a text share in a chooser, and the referral code from preferences must
        // appear in the shared text.
        assertEquals(Intent.ACTION_CHOOSER, started.get(6).getAction());
        Intent share = started.get(6).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Here is my Referral Code REF42"));
        assertEquals("http://app-site.example/", started.get(7).getDataString());
        // The last index signs out: it returns to MainActivity, stores IS_LOGGED_IN as false (the
        // default of true in the read proves a value was written) and finishes the drawer.
        assertEquals(MainActivity.class.getName(), started.get(8).getComponent().getClassName());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Prefs.IS_LOGGED_IN, true));
        assertTrue(drawer.isFinishing());
    }

    @Test
    public void channelButtonToastsWhenNoAppOpensTheLink() {
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity resolves, as on a device without a matching app, which drives the channel
        // button's fallback toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        CircleMenuView menu = drawer.findViewById(R.id.circle_menu);
        menu.getEventListener().onButtonClickAnimationEnd(menu, 4);
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushMessageNotifiesAndBroadcastsLocally() {
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("NOTIFICATION_LOCAL_BROADCAST"));
        // The data payload carries the message and date keys the service reads.
        Map<String, String> data = new HashMap<>();
        data.put("message", "Your task was approved");
        data.put("date", "2026-12-16 10:00");

        // Calling onMessageReceived directly bypasses Firebase delivery; idling the main looper
        // then lets the local broadcast reach the receiver.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification uses the service's fixed channel, shows the message as its text and
        // opens Dashboard when tapped.
        assertEquals("my_channel_01", notification.getChannelId());
        assertEquals("Your task was approved", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Dashboard.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The broadcast passes the message on under the same key but the date under the datetime
        // extra.
        assertEquals("Your task was approved", received.get(0).getStringExtra("message"));
        assertEquals("2026-12-16 10:00", received.get(0).getStringExtra("datetime"));
    }

    @Test
    public void tokenRefreshLogsThisInstallsToken() {
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        // The first log entry under the service's tag must end with the token FirebaseInstanceId
        // reports for this install.
        assertEquals("Refreshed token: " + FirebaseInstanceId.getInstance().getToken(),
                ShadowLog.getLogsForTag("FirebaseIDService").get(0).msg);
    }

    @Test
    public void fontWidgetsCarryTheirAssetFonts() {
        // Inflating through the app theme lets the layouts' styled attributes resolve as they
        // would inside an activity.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(context, R.style.AppTheme));
        View wallet = inflater.inflate(R.layout.activity_wallet, null);
        View row = inflater.inflate(R.layout.row_notification, null);
        assertEquals("Merriweather-Bold.otf", fontOf(wallet.findViewById(R.id.lblCurBalance)));
        assertEquals("Merriweather-Regular.ttf", fontOf(wallet.findViewById(R.id.edt_amount)));
        assertEquals("Merriweather-Regular.ttf", fontOf(wallet.findViewById(R.id.btn_recahrge)));
        // Besides its font, the recharge button is expected to be bold.
        assertEquals(Typeface.BOLD, shadowOf(((TextView) wallet.findViewById(R.id.btn_recahrge)).getTypeface()).getFontDescription().getStyle());
        assertEquals("Merriweather-Regular.ttf", fontOf(row.findViewById(R.id.lblDate)));
    }

    /**
     * Returns the family name that Robolectric's typeface shadow records, which the assertions
     * compare with asset font file names.
     */
    public static String fontOf(TextView view) {
        return shadowOf(view.getTypeface()).getFontDescription().getFamilyName();
    }

    @Test
    public void activityGateRegistersOnlyForAFinishingActivity() {
        // A one-element array lets the lambda count calls while the variable stays effectively
        // final.
        int[] calls = {0};
        ActivityGate gate = new ActivityGate(() -> calls[0]++);
        ActivityController<MyTask> controller = Robolectric.buildActivity(MyTask.class).setup();
        // While MyTask is resumed the gate answers true. After a pause, and again once resumed but
        // finishing, it answers false. None of these steps runs the callback.
        assertTrue(gate.scheduleCallback());
        controller.pause();
        assertFalse(gate.scheduleCallback());
        controller.resume();
        controller.get().finish();
        assertFalse(gate.scheduleCallback());
        assertEquals(0, calls[0]);

        // Resuming the next activity runs the callback exactly once, and a later pause and resume
        // does not run it again, because ActivityRegistry drops callbacks after running them.
        ActivityController<Group> next = Robolectric.buildActivity(Group.class).setup();
        assertEquals(1, calls[0]);
        next.pause().resume();
        assertEquals(1, calls[0]);
    }

    @Test
    public void mcryptDecryptsTheServersHexAndRefusesEmptyInput() throws Exception {
        // The encrypt helper uses MCrypt's own key and IV fields, so a round trip checks decrypt
        // without the server.
        MCrypt mcrypt = new MCrypt(context);
        // Example: 250.00 is 6 bytes, padded with 10 zero bytes to one 16-byte block and sent as
        // 32 hex digits; decrypt must return just the 6 text bytes.
        assertEquals("250.00", new String(mcrypt.decrypt(encrypt(mcrypt, "250.00"))));
        // Only the padding's trailing zero bytes are cut, not a zero byte within the text.
        assertEquals("25\0.00", new String(mcrypt.decrypt(encrypt(mcrypt, "25\0.00"))));
        // Empty input raises an exception whose message is Empty string; hexToBytes returns null
        // both for null and for an odd-length string such as one digit.
        assertEquals("Empty string", assertThrows(Exception.class, () -> mcrypt.decrypt("")).getMessage());
        assertNull(MCrypt.hexToBytes(null));
        assertNull(MCrypt.hexToBytes("a"));
    }

    /** The text zero-padded to one block and encrypted as the server does, in hex. */
    public static String encrypt(MCrypt mcrypt, String text) throws Exception {
        // NoPadding needs a whole number of blocks, which copyOf to 16 supplies; text longer than
        // 16 bytes would be cut, so callers keep within one block.
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, mcrypt.keySpec, mcrypt.ivSpec);
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(Arrays.copyOf(text.getBytes(), 16))) {
            // %02x writes each byte as two lower-case hex digits, keeping a leading zero, so 16
            // bytes give 32 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
