/*
 * Robolectric tests that drive Dashboard and Wallet over HTTPS against a separate API server
 * process, using the users listed in the class comment. The server starts once for the whole
 * class. Each helper signs a user in, builds the screen and runs the main looper until the replies
 * arrive, judged either by the progress dialog closing or by the balance label changing. Several
 * tests first store a stale token so that the screens' resend-on-status-9 path is exercised too.
 */
package com.zentetec.manager.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zentetec.manager.policy.Activity.Dashboard;
import com.zentetec.manager.policy.Activity.Wallet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

import unnamed.ApiConfig;
import unnamed.SessionStore;

/**
 * Dashboard's notifications and Wallet's balance and recharge against the stand-in API server,
 * through the pinned HTTPS connection. Users of stubs/server/users.tsv: 1001 has two
 * notifications and 250.00, 1002 none, 1003 is the one whose balance is recharged from.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
    public final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // One server process serves every test in the class, so any test that stops it must start
        // it again.
        TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        TestSupport.stopServer();
    }

    /**
     * Returns only after the request's progress dialog has closed, so the list, empty view or
     * toast is already in place.
     */
    public Dashboard dashboardFor(String userId) throws Exception {
        TestSupport.signIn(context, userId);
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        TestSupport.waitForReplies();
        return dashboard;
    }

    /** Waits until the label shows the balance. */
    public Wallet walletWithBalance(String userId, String balance) throws Exception {
        TestSupport.signIn(context, userId);
        Wallet wallet = Robolectric.buildActivity(Wallet.class).setup().get();
        // Matches the label's exact text, the balance followed by a space and the rupee sign, so a
        // wrong decrypted value times out.
        TestSupport.waitFor(() -> wallet.lblCurBalance.getText().toString().equals(balance + " ₹"));
        return wallet;
    }

    public static void waitForToast(String text) throws InterruptedException {
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Reads the message view of the latest dialog shown; ShadowDialog returns null when no dialog
     * has been shown.
     */
    public static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void dashboardListsTheUsersNotifications() throws Exception {
        // The server answers a token it did not issue with status "9": Dashboard repeats with the new one.
        SessionStore.setRandomToken("stale");
        Dashboard dashboard = dashboardFor("1001");
        // User 1001 has two notifications; row 1 is built through the adapter directly, so the
        // list does not have to lay it out.
        assertEquals(2, dashboard.listView.getAdapter().getCount());
        View row = dashboard.listView.getAdapter().getView(1, null, dashboard.listView);
        assertEquals("Your task reward of 50.00 was added.", ((TextView) row.findViewById(R.id.lblMessage)).getText().toString());
        assertEquals("2026-12-10 18:05", ((TextView) row.findViewById(R.id.lblDate)).getText().toString());
    }

    @Test
    public void dashboardShowsEmptyViewOrToastsForUnknownUser() throws Exception {
        Dashboard dashboard = dashboardFor("1002");
        // A user with no notifications gets the lbldata view shown, while an unknown user gets a
        // toast instead.
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.lbldata).getVisibility());

        dashboardFor("9999");
        assertEquals("No Any Notification Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void walletShowsTheDecryptedBalance() throws Exception {
        SessionStore.setRandomToken("stale");
        Wallet wallet = walletWithBalance("1001", "250.00");
        // currentBalance holds the parsed number, 250.0, alongside the formatted label.
        assertEquals(250.0, wallet.currentBalance, 0);
    }

    @Test
    public void walletToastsForUnknownUser() throws Exception {
        TestSupport.signIn(context, "9999");
        Robolectric.buildActivity(Wallet.class).setup();
        waitForToast("Fail to Login Try again");
    }

    @Test
    public void rechargeWithinBalanceIsTakenAndOkReloadsTheBalance() throws Exception {
        // User 1003 starts at 100.00, so recharging 40 leaves 60.00 once the OK button reloads the
        // balance.
        Wallet wallet = walletWithBalance("1003", "100.00");
        wallet.edt_amount.setText("40");
        // A stale token makes the first reply "9": Wallet resends the same amount.
        SessionStore.setRandomToken("stale");
        wallet.btn_recahrge.performClick();
        TestSupport.waitForReplies();
        assertEquals("Recharge of 40 sent", dialogMessage());
        // A sent request clears the amount field.
        assertEquals("", wallet.edt_amount.getText().toString());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> wallet.lblCurBalance.getText().toString().equals("60.00 ₹"));
    }

    @Test
    public void rechargeRefusesEmptyAmountAndAmountAboveBalance() throws Exception {
        Wallet wallet = walletWithBalance("1001", "250.00");
        // A lone dot and an empty field are both refused before any request; clearing the error
        // between clicks ensures the second assertion sees a freshly set error.
        wallet.edt_amount.setText(".");
        wallet.btn_recahrge.performClick();
        assertEquals("Please Enter Amount", wallet.edt_amount.getError().toString());
        wallet.edt_amount.setError(null);
        wallet.edt_amount.setText("");
        wallet.btn_recahrge.performClick();
        assertEquals("Please Enter Amount", wallet.edt_amount.getError().toString());

        // 300 exceeds the 250.00 balance, so a dialog explains the refusal instead of a request
        // being sent.
        wallet.edt_amount.setText("300");
        wallet.btn_recahrge.performClick();
        assertEquals("Your Request has been not send because your current balance is 250.0", dialogMessage());
    }

    @Test
    public void pinnedConnectionsRefuseAHostTheCertificateDoesNotName() throws Exception {
        Dashboard dashboard = dashboardFor("1001");
        Wallet wallet = walletWithBalance("1001", "250.00");
        // Keeps the port and path but addresses the server by IP, which its certificate does not
        // name, so only the hostname check differs from the working requests.
        URL url = new URL(ApiConfig.BASE_URL.replace("localhost", "127.0.0.1") + ApiConfig.NOTIFICATIONS);
        HttpsURLConnection viaDashboard = (HttpsURLConnection) url.openConnection();
        viaDashboard.setSSLSocketFactory(dashboard.createSslSocketFactory());
        viaDashboard.setHostnameVerifier(dashboard.createHostnameVerifier());
        HttpsURLConnection viaWallet = (HttpsURLConnection) url.openConnection();
        viaWallet.setSSLSocketFactory(wallet.createSslSocketFactory());
        viaWallet.setHostnameVerifier(wallet.createHostnameVerifier());
        // Both screens' factory and verifier pairs are checked, and the exception message doubles
        // as the assertion message so that any other failure shows its cause.
        for (HttpsURLConnection connection : Arrays.asList(viaDashboard, viaWallet)) {
            IOException refused = assertThrows(IOException.class, connection::getResponseCode);
            assertTrue(refused.getMessage(), refused.getMessage().contains("hostname"));
        }
    }

    @Test
    public void failedRechargeToastsTryAgain() throws Exception {
        Wallet wallet = walletWithBalance("1001", "250.00");
        wallet.edt_amount.setText("10");
        // With the server gone the request fails, and the finally block restarts the server for
        // the remaining tests whatever the outcome.
        TestSupport.stopServer();
        try {
            wallet.btn_recahrge.performClick();
            waitForToast("Try Again...");
        } finally {
            TestSupport.startServer();
        }
    }

    @Test
    public void noConnectionToastsOnBothScreens() throws Exception {
        // A null active network makes both screens see no connection; each screen words its toast
        // differently, and Wallet still runs as the user dashboardFor signed in.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        dashboardFor("1001");
        assertEquals("Please Check Your Internet Connection", ShadowToast.getTextOfLatestToast());
        Robolectric.buildActivity(Wallet.class).setup();
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
    }
}
