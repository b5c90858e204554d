/*
 * Shared helpers for the Robolectric tests. startServer launches the server's source file with the
 * running JDK and polls its port, and stopServer ends the process and waits so the port is free
 * for a restart. signIn writes the user ID and a fixed device ID. waitFor repeatedly idles the
 * main looper so that Volley replies delivered there can run while the test thread waits.
 */
package com.zentetec.manager.policy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import unnamed.ApiConfig;
import unnamed.Prefs;

/**
 * Starts the stand-in API server as its own process on ApiConfig's port, signs a user in the way
 * a sign-in would leave Prefs, and lets Volley's replies reach the main looper.
 */
public final class TestSupport {
    /**
     * Holds the one running server; startServer overwrites it, so calls must alternate with
     * stopServer.
     */
    public static Process server;

    public static void startServer() throws Exception {
        // The port is taken from BASE_URL, so the app's requests reach this process.
        int port = new URL(ApiConfig.BASE_URL).getPort();
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        server = new ProcessBuilder(java, "stubs/server/ApiServer.java", String.valueOf(port),
                "stubs/server/users.tsv", "stubs/server/server.p12").inheritIO().start();
        // Polls every 200 ms for up to 60 seconds, and a process that exits early fails at once
        // instead of waiting out the deadline.
        long deadline = System.currentTimeMillis() + 60_000;
        while (true) {
            // A successful connect means the server is listening; try-with-resources closes the
            // probe socket straight away.
            try (Socket socket = new Socket("localhost", port)) {
                return;
            } catch (IOException e) {
                if (!server.isAlive() || System.currentTimeMillis() > deadline) {
                    throw new IllegalStateException("the API server did not start", e);
                }
                Thread.sleep(200);
            }
        }
    }

    public static void stopServer() throws InterruptedException {
        server.destroy();
        server.waitFor();
    }

    public static void signIn(Context context, String userId) {
        // commit writes synchronously, so an activity built next reads the user at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Prefs.USER_ID, userId).commit();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /** Runs the main looper until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (true) {
            // Idling runs every task posted to the main thread, including response deliveries,
            // before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            Thread.sleep(50);
        }
    }

    /** Runs the main looper until no progress dialog shows: every request has had its reply. */
    public static void waitForReplies() throws InterruptedException {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Holds at once when no dialog has been shown yet, since null is not a ProgressDialog,
            // so it only waits once a request has opened its dialog.
            return !(dialog instanceof ProgressDialog) || !dialog.isShowing();
        });
    }
}
