/*
 * Shows four text entries and opens a page activity for the one tapped. BaseFragment sends each
 * click to onClickId with the view id, which maps that id to an activity class and starts it with
 * an explicit Intent.
 */
package com.download.you.you.fragment;

import android.content.Intent;

import com.download.you.you.activity.DisclaimerActivity;
import com.download.you.you.activity.GuideActivity;
import com.download.you.you.activity.PrivacyActivity;
import com.download.you.you.activity.TermsActivity;

import instagram.download.you.R;

import twitter.download.core.ui.BaseFragment;

/**
 * The More tab: one entry each for the guide, privacy, terms and disclaimer pages.
 */
public class MoreFragment extends BaseFragment {

    public MoreFragment() {
    }

    @Override
    public int onBindLayout() {
        return R.layout.fragment_more;
    }

    @Override
    public void initView() {
    }

    @Override
    public void setListeners() {
        mView.findViewById(R.id.tv_more_guide).setOnClickListener(this);
        mView.findViewById(R.id.tv_more_privacy).setOnClickListener(this);
        mView.findViewById(R.id.tv_more_terms).setOnClickListener(this);
        mView.findViewById(R.id.tv_more_disclaimer).setOnClickListener(this);
    }

    @Override
    public void onClickId(int id) {
        // A detached fragment has no context to build the Intent from, so the click is ignored.
        if (getContext() == null) {
            return;
        }
        Class<?> page = null;
        if (id == R.id.tv_more_guide) {
            page = GuideActivity.class;
        } else if (id == R.id.tv_more_privacy) {
            page = PrivacyActivity.class;
        } else if (id == R.id.tv_more_terms) {
            page = TermsActivity.class;
        } else if (id == R.id.tv_more_disclaimer) {
            page = DisclaimerActivity.class;
        }
        // An id not matched above leaves page null, and nothing is started.
        if (page != null) {
            startActivity(new Intent(getContext(), page));
        }
    }
}
