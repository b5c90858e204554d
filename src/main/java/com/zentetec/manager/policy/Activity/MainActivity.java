/*
 * Launcher entry that immediately starts Dashboard and finishes itself, so pressing Back on
 * Dashboard does not return to an empty launcher screen.
 */
package com.zentetec.manager.policy.Activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: opens Dashboard.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(MainActivity.this, Dashboard.class));
        finish();
    }
}
