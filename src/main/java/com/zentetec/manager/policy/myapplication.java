/*
 * Runs once when the app process starts, and configures push handling through the PushSetup
 * builder, calling init after the display option and enabled flag are set.
 */
package com.zentetec.manager.policy;

import android.app.Application;

import unnamed.PushSetup;

public class myapplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PushSetup.Builder builder =  PushSetup.startInit(this);
        builder.setDisplayOption(PushSetup.DisplayOption.Notification);
        builder.setEnabled(true);
        builder.init();

    }
}
