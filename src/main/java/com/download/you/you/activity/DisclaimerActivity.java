/*
 * Shows the disclaimer layout; its back image finishes the activity and returns the user to the
 * previous screen.
 */
package com.download.you.you.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import instagram.download.you.R;

public class DisclaimerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);
        findViewById(R.id.iv_guide_back).setOnClickListener(v -> finish());
    }
}
