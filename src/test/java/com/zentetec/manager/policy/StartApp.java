/*
 * Runs the app as a device launch would. It starts the API server, signs in a user, asks the
 * package manager for the launcher intent, and builds each activity in turn, following the intent
 * each one starts until one starts none. It then lays that last screen out at 1080 by 1920, prints
 * every visible non-empty text and renders the screen into a PNG file. Native graphics mode is
 * what gives the drawn bitmap real pixels.
 */
package com.zentetec.manager.policy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command, left out of the test run: launches the app from the manifest's
 * launcher as a device would, for the user given as -Dstart.user, follows the activities it
 * starts, prints the texts on screen and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        try {
            Context context = RuntimeEnvironment.getApplication();
            // The user comes from the start.user system property, defaulting to 1001.
            TestSupport.signIn(context, System.getProperty("start.user", "1001"));
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = null;
            while (intent != null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, intent).setup().get();
                // Waiting for replies before reading the next intent lets a screen that loads data
                // settle first.
                TestSupport.waitForReplies();
                System.out.println("Started " + type.getSimpleName());
                // A null intent ends the loop, leaving activity as the last screen started.
                intent = shadowOf(activity).getNextStartedActivity();
            }
            View root = activity.getWindow().getDecorView();
            // Exact measure specs force the full 1080 by 1920 size before layout and drawing.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The target directory must already exist; the quality argument has no effect for
            // lossless PNG.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved target/screen.png");
        } finally {
            TestSupport.stopServer();
        }
    }

    /**
     * Walks the tree depth-first, and a view that is not shown ends the walk for its whole
     * subtree.
     */
    public static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  | " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
