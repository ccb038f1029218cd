/*
 * Shows the terms layout; its back image finishes the activity and returns to the screen below.
 */
package com.download.you.you.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import instagram.download.you.R;

public class TermsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        findViewById(R.id.iv_guide_back).setOnClickListener(v -> finish());
    }
}
