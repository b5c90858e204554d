/*
 * Shows a banner ad and a circular menu whose buttons open other screens, outside links and the
 * app's store page, share the referral code, or log the user out. The ad unit id comes from Prefs,
 * and the ad loads on every onCreate without a network check. An action runs only when a button's
 * click animation ends, and buttonIndex alone picks the action. An index outside 0 to 8 does
 * nothing.
 */
package com.zentetec.manager.policy.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zentetec.manager.policy.R;
import com.ramotion.circlemenu.CircleMenuView;

import unnamed.Prefs;

public class DrawerActivity extends AppCompatActivity {

    public LinearLayout adContainer;
    public AdView adView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_drawer);
        adContainer = findViewById(R.id.adtp);
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(Prefs.getString(DrawerActivity.this, Prefs.BANNER_AD_UNIT,""));
        DrawerAdListener drawerAdListener = new DrawerAdListener();
        adView.setAdListener(drawerAdListener);
        adView.loadAd(new AdRequest.Builder().build());
        adContainer.addView(adView);
        CircleMenuView menu = findViewById(R.id.circle_menu);
        menu.setEventListener(new CircleMenuView.EventListener() {

            // Acting only after the click animation ends lets the animation finish before another
            // screen covers the menu.
            @Override public void onButtonClickAnimationEnd(CircleMenuView menuView, int buttonIndex) {
                Log.d("D", "onButtonClickAnimationEnd| index: " + buttonIndex);

                switch (buttonIndex)
                {

                    case 0:
                        startActivity(new Intent(DrawerActivity.this, MyTask.class));
                        break;
                    case 1:
                        startActivity(new Intent(DrawerActivity.this,Wallet.class));
                        break;
                    case 2:
                        startActivity(new Intent(DrawerActivity.this, Group.class));
                        break;
                    case 3:

                        // NO_HISTORY keeps the opened screen off the back stack. NEW_DOCUMENT
                        // together with MULTIPLE_TASK opens it as a separate task in the recents
                        // list.
                        Uri uriUrl = Uri.parse("https://t.me/sample_channel");
                        Intent telegramIntent = new Intent(Intent.ACTION_VIEW, uriUrl);
                        telegramIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        startActivity(telegramIntent);
                        break;
                    case 4:
                        // Unlike case 3, the link here comes from Prefs.
                        final String channelLink = Prefs.getString(DrawerActivity.this,Prefs.CHANNEL_LINK,"");
                        Uri channelUri = Uri.parse(channelLink);
                        Intent channelIntent = new Intent(Intent.ACTION_VIEW, channelUri);
                        channelIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(channelIntent);
                        } catch (ActivityNotFoundException e) {
                            // The second attempt drops the three flags and uses a plain view
                            // intent. If no app can handle even that, a toast is shown instead of
                            // the activity crashing.
                            try {
                                startActivity(new Intent(
                                        Intent.ACTION_VIEW, Uri.parse(channelLink)));
                            } catch (ActivityNotFoundException e1) {
                                Toast.makeText(DrawerActivity.this, "No app can open this link", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case 5:

                        // The market scheme targets an installed store app. If none handles it,
                        // the catch below opens the store's web page for the same package over
                        // http.
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                        break;
                    case 6:

                        // The share text includes the stored referral code and a store link built
                        // from this package name. It is sent through a chooser, so the user picks
                        // the target app each time.
                        String referral_code = Prefs.getString(DrawerActivity.this,Prefs.REFERRAL_CODE, "");
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.app_name));
                        sendIntent.putExtra(Intent.EXTRA_TEXT,
                                "Hey,Earn Real Money by " +getString(R.string.app_name)+
                                        " app.\n\n" +
                                        "Here is my Referral Code "+referral_code +
                                        "\n\n" +
                                        "https://play.google.com/store/apps/details?id=" + getPackageName() +
                                        "\n\n" +
                                        "Try it.");
                        startActivity(Intent.createChooser(sendIntent, "Share via"));
                        break;
                    case 7:
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://app-site.example/"));
                        startActivity(intent);
                        break;
                    case 8:
                        // Logs out by clearing the login flag before MainActivity starts, so the
                        // next screen sees the user as logged out.
                        Prefs.putBoolean(DrawerActivity.this, Prefs.IS_LOGGED_IN,false);
                        startActivity(new Intent(DrawerActivity.this,MainActivity.class));
                        // finishAffinity removes this menu and the screens below it, so back from
                        // MainActivity cannot return to them. The transition is overridden after
                        // the start and finish calls so it applies to this switch.
                        finishAffinity();
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        break;
                }
            }


            @Override public void onButtonClickAnimationStart(CircleMenuView menuView, int buttonIndex) {
                // The remaining callbacks only log menu and button animation events under the "D"
                // tag.
                Log.d("D", "onButtonClickAnimationStart| index: " + buttonIndex);
            }


            @Override public void onMenuOpenAnimationEnd(CircleMenuView menuView) {
                Log.d("D", "onMenuOpenAnimationEnd");
            }

            @Override
            public void onMenuOpenAnimationStart(CircleMenuView menuView) {
                Log.d("D", "onMenuOpenAnimationStart");
            }

            @Override
            public void onMenuCloseAnimationEnd(CircleMenuView menuView) {
                Log.d("D", "onMenuCloseAnimationEnd");
            }

            @Override
            public void onMenuCloseAnimationStart(CircleMenuView menuView) {
                Log.d("D", "onMenuCloseAnimationStart");
            }
        });
    }

    /**
     * Forwards onAdLeftApplication to AdListener and adds no behaviour of its own.
     */
    public class DrawerAdListener extends AdListener {

        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }
    }
}
