/*
 * Shows three swipeable guide pages on first run. A tap on the image on the last page tries one
 * guide interstitial before opening the main screen. onCreate clears the first-guide flag, so
 * later launches skip this screen. The tap parses the "guide_interstitial" config and asks AdCore
 * for an ad, and only the AdMob ready callback acts; the Facebook ready callbacks do nothing. A
 * dismissed ad, no result, a missing or unloaded ad, and an empty or broken config all end in
 * skipMainActivity.
 */
package com.download.you.you.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.download.you.you.MainActivity;
import com.download.you.you.ad.base.AdConfigStorage;
import com.download.you.you.ad.entity.AdConfig;
import com.download.you.you.ad.listener.LoadAdResult;
import com.download.you.you.ad.loader.AdCore;
import com.download.you.you.store.AppStore;
import com.facebook.ads.Ad;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import instagram.download.you.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter.download.core.ui.BaseActivity;
import twitter.download.core.utils.Utils;

public class FirstActivity extends BaseActivity implements LoadAdResult {

    /**
     * Kept so that setListeners can reach the button on the third page; initView must have
     * inflated it first, or this is null.
     */
    private View lastGuidePage;
    private InterstitialAd admobInterstitialAd;

    @Override
    public int layoutResourceId() {
        return R.layout.activity_first;
    }

    @Override
    public void initView() {
        BGABanner guideContent = findViewById(R.id.banner_guide_content);
        List<View> views = new ArrayList<>();
        views.add(View.inflate(this, R.layout.layout_guide_one, null));
        views.add(View.inflate(this, R.layout.layout_guide_two, null));
        lastGuidePage = View.inflate(this, R.layout.layout_guide_three, null);
        views.add(lastGuidePage);
        guideContent.setData(views);
    }

    @Override
    public void setListeners() {
        // The third page's image is the only view given a click listener here.
        lastGuidePage.findViewById(R.id.iv_guide_3_2).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.changeStatusBarBg(this, Color.parseColor("#4F87F7"), false);

        // Clearing the flag on first creation makes SplashActivity open MainActivity directly on
        // later launches.
        if (AppStore.getInstance().isFirstGuide()) {
            AppStore.getInstance().setFirstGuide(false);
        }
    }

    @Override
    public void onClickView(int id) {
        // Each tap starts a fresh ad request for the guide slot.
        loadInterstitialAd();
    }

    private void loadInterstitialAd() {
        String stringConfig = AdConfigStorage.getInstance().getAdConfig("guide_interstitial");
        // With no config there is no ad to wait for, so the tap goes straight to the main screen.
        if (TextUtils.isEmpty(stringConfig)) {
            skipMainActivity();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(stringConfig);
            // Entries are parsed like SplashActivity's; any missing key or wrong type throws and
            // takes the catch path.
            JSONArray jsonArray = jsonObject.getJSONArray("ids");
            List<AdConfig> adConfigs = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject idObject = jsonArray.getJSONObject(i);
                AdConfig adConfig = new AdConfig();
                adConfig.setSource(idObject.getString("source"));
                adConfig.setType(idObject.getString("type"));
                adConfig.setPriority(idObject.getInt("priority"));
                adConfig.setId(idObject.getString("id"));
                adConfig.setExpired_time(idObject.getInt("expired_time"));
                adConfigs.add(adConfig);
            }
            // Ascending sort, so priority 1 precedes priority 2 in the list AdCore receives.
            adConfigs.sort(Comparator.comparingInt(AdConfig::getPriority));
            AdCore.loadInterstitialAd(FirstActivity.this, adConfigs, this, "guide_interstitial");
        } catch (JSONException e) {
            e.printStackTrace();
            // A broken config shows no ad, as an empty one does.
            skipMainActivity();
        }
    }

    private void showInterstitialAd() {
        // A null ad leaves at once; a present but unloaded ad takes the final branch and also
        // leaves.
        if (admobInterstitialAd == null) {
            Log.e(TAG, "admobInterstitialAd == null");
            skipMainActivity();
            return;
        } else if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
            Log.e(TAG, "show admob InterstitialAd");
            admobInterstitialAd.show();
            return;
        } else {
            skipMainActivity();
            return;
        }
    }

    @Override
    public void onNativeAdReady(NativeAd nativeAd, Ad ad) {

    }

    @Override
    public void onBannerNativeReady(NativeBannerAd nativeBannerAd, Ad ad) {

    }

    @Override
    public void onInterstitialAdReady(com.facebook.ads.InterstitialAd interstitialAd, Ad baseAd) {

    }

    @Override
    public void onAdmobNativeAdReady(UnifiedNativeAd ad) {

    }

    /**
     * Starts MainActivity and finishes, so the guide is gone from the back stack; no postUrl is
     * passed on from here.
     */
    private void skipMainActivity() {
        Intent intent = new Intent(FirstActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onInterstitialAdDismiss() {
        skipMainActivity();
    }

    @Override
    public void onNoResult() {
        skipMainActivity();
    }

    @Override
    public void onMobInterstitialAdReady(InterstitialAd interstitialAd) {
        // Shows the ad as soon as it arrives; onInterstitialAdDismiss then moves on to the main
        // screen.
        admobInterstitialAd = interstitialAd;
        showInterstitialAd();
    }
}
