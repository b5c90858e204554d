/*
 * Fills the content with a single TextView showing the activity's title from getTitle(); Group
 * inherits this screen unchanged, so it shows its own title.
 */
package com.zentetec.manager.policy.Activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the screen's name, its label in the manifest.
 */
public class MyTask extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(getTitle());
        setContentView(title);
    }
}
