/*
 * Shows the guide layout. setListeners registers the activity itself as the back image's click
 * listener, and onClickView finishes when that image's id arrives.
 */
package com.download.you.you.activity;

import android.view.View;

import instagram.download.you.R;

import twitter.download.core.ui.BaseActivity;

public class GuideActivity extends BaseActivity {

    private View ivBack;

    @Override
    public int layoutResourceId() {
        return R.layout.activity_guide;
    }

    @Override
    public void initView() {
        ivBack = findViewById(R.id.iv_guide_back);
    }

    @Override
    public void setListeners() {
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClickView(int id) {
        // Matches by view id; clicks from any other id are ignored.
        if (id == R.id.iv_guide_back) {
            finish();
        }
    }
}
