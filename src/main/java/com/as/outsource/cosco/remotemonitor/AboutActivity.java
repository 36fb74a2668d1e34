/*
 * Sets the layout, writes the header title in code and wires the back button.
 */
package com.as.outsource.cosco.remotemonitor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * About screen, opened from the settings tab; its back button closes it.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls, which find nothing until the layout is in
        // place.
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.header_title)).setText("关于");
        findViewById(R.id.header_back_btn).setOnClickListener(new FinishOnClickListener(this));
    }
}
