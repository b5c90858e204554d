// Stand-in for the ad SDK's listener; the stand-in banner calls none of it.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLeftApplication() {
    }
}
