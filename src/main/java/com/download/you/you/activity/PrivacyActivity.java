/*
 * Shows the privacy text in a TextView and lets the text scroll inside that view; the back image
 * finishes the activity.
 */
package com.download.you.you.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import instagram.download.you.R;

public class PrivacyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        TextView tvContent = findViewById(R.id.tv_content);
        // Makes long text scroll within the TextView's own bounds when dragged.
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        findViewById(R.id.iv_guide_back).setOnClickListener(v -> finish());
    }
}
