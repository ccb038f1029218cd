/*
 * Runs the main tabbed screen: it hands three fragments and their tab views to BaseMainActivity,
 * asks for storage permission, and shows interstitial ads at two points. Ads are built from JSON
 * config read through AdConfigStorage and loaded by AdCore; the ready callbacks keep the ad
 * objects in fields, and the show paths read those fields. Playing a video loads the play-video
 * interstitial, which shows on the next onResume. The tab-switch count in onSwitch preloads a
 * second interstitial on counts of 1 mod 3 and shows it on counts of 0 mod 3. EventBus is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.download.you.you;

import android.Manifest;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.download.you.you.ad.base.AdConfigStorage;
import com.download.you.you.ad.entity.AdConfig;
import com.download.you.you.ad.listener.LoadAdResult;
import com.download.you.you.ad.loader.AdCore;
import com.download.you.you.fragment.DownloadedFragment;
import com.download.you.you.fragment.HomeFragment;
import com.download.you.you.fragment.MoreFragment;
import com.download.you.you.fragment.impl.DownloadedFragmentCallback;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter.download.core.event.MessageEvent;
import twitter.download.core.ui.BaseMainActivity;
import twitter.download.core.utils.Utils;

public class HomeActivity extends BaseMainActivity implements DownloadedFragmentCallback, LoadAdResult {

    /**
     * Both storage permissions are requested together in onCreate with request code 1, and only
     * when Utils reports storage permission missing.
     */
    private final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE//外部存储写权限
    };
    /**
     * Filled by dealIntent from the "postUrl" extra and handed to HomeFragment in addFragment; it
     * stays null when the intent has no such extra or dealIntent has not yet run.
     */
    private String postUrl;
    /**
     * Facebook interstitials: the first comes from the play-video load, the second from the
     * tab-switch load; only these two are destroyed in onDestroy.
     */
    private com.facebook.ads.InterstitialAd mInterstitialAd, mSwitchTabInterstitialAd;
    /**
     * Google counterparts of the fields above, set by the matching ready callbacks; showing checks
     * the Facebook field first.
     */
    private com.google.android.gms.ads.InterstitialAd admobInterstitialAd, mobSwitchTabInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.changeStatusBarBg(this, Color.parseColor("#FFFFFF"), true);
        if (!Utils.isStoragePermission(this)) {
            //申请写的权限
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE,
                    1);

        }

        // Clears the first-start flag, so on later launches this check is false.
        if (AppStore.getInstance().isFirstStart()) {
            AppStore.getInstance().setFirstStart(false);
        }
        // Without this registration Event never receives MessageEvent posts; onDestroy removes it.
        EventBus.getDefault().register(this);

    }

    @Override
    public int layoutResourceId() {
        return R.layout.activity_home;
    }

    @Override
    public int viewpagerId() {
        return R.id.vp;
    }

    @Override
    public int tabLayoutId() {
        return R.id.tab_layout;
    }

    @Override
    public void dealIntent() {
        postUrl = getIntent().getStringExtra("postUrl");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume tries the play-video interstitial; when nothing has been loaded yet,
        // showInterstitialAd just logs and returns.
        showInterstitialAd();
    }

    @Override
    public void addFragment(List<Fragment> fragments) {
        // List order sets the pager index: 0 home, 1 downloaded, 2 more; Event depends on index 1
        // being DownloadedFragment.
        fragments.add(new HomeFragment(postUrl, false));
        // The activity is passed as the callback, so onPlayVideo from this fragment reaches
        // loadInterstitialAd below.
        fragments.add(new DownloadedFragment(this));
        fragments.add(new MoreFragment());
    }

    @Override
    public View buildTabView(Fragment fragment) {
        // Inflated with no parent; a fragment of any other type keeps the layout's default text
        // and icon.
        View tabView = LayoutInflater.from(this).inflate(R.layout.main_tab_view, null);
        TextView tvName = tabView.findViewById(R.id.tv_tab_name);
        ImageView ivIcon = tabView.findViewById(R.id.tv_tab_icon);
        if (fragment instanceof HomeFragment) {
            tvName.setText(getString(R.string.app_home));
            ivIcon.setBackground(Utils.getDrawable(this, R.drawable.main_tab_home));
        } else if (fragment instanceof DownloadedFragment) {
            tvName.setText(getString(R.string.app_downloads));
            ivIcon.setBackground(Utils.getDrawable(this, R.drawable.main_tab_download));
        } else if (fragment instanceof MoreFragment) {
            tvName.setText(getString(R.string.app_more));
            ivIcon.setBackground(Utils.getDrawable(this, R.drawable.main_tab_more));
        }
        return tabView;
    }


    @Override
    public void onPlayVideo() {
        // Only starts the load; the ad is shown later, from onResume.
        loadInterstitialAd();
    }

    @Override
    protected void onDestroy() {
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
        }
        if (mSwitchTabInterstitialAd != null) {
            mSwitchTabInterstitialAd.destroy();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    /**
     * Delivered on the main thread, so the pager can be changed directly; event types other than 1
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {

        // 1: 跳转到download 页面
        if (event.getType() == 1) {
            if (viewPager != null) {
                viewPager.setCurrentItem(1);
            }
        }

    }

    /**
     * 加载广告
     */
    private void loadInterstitialAd() {
        // A null or empty config means no play-video ad is loaded at all.
        String adBody = AdConfigStorage.getInstance().getAdConfig("play_video_interstitial");
        if (TextUtils.isEmpty(adBody)) {
            return;
        }

        try {
            // Expects {"ids":[{"source","type","priority","id","expired_time"}, ...]}; one entry
            // with a missing key or wrong type throws JSONException, which is caught below, so no
            // ad loads even when the other entries are valid.
            JSONArray jsonArray = new JSONObject(adBody).getJSONArray("ids");
            List<AdConfig> adConfigs = new ArrayList<>();
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject item = jsonArray.getJSONObject(index);
                AdConfig adConfig = new AdConfig();
                adConfig.setSource(item.getString("source"));
                adConfig.setType(item.getString("type"));
                adConfig.setPriority(item.getInt("priority"));
                adConfig.setId(item.getString("id"));
                adConfig.setExpired_time(item.getInt("expired_time"));
                adConfigs.add(adConfig);
            }
            // Ascending priority: entries with priorities 3, 1, 2 reach AdCore in the order 1, 2,
            // 3.
            adConfigs.sort(Comparator.comparingInt(AdConfig::getPriority));
            // The activity itself is the listener, so results land in mInterstitialAd or
            // admobInterstitialAd.
            AdCore.loadInterstitialAd(this, adConfigs, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void showInterstitialAd() {
        if (mInterstitialAd == null && admobInterstitialAd == null) {
            Log.e(TAG, "mInterstitialAd == null  && admobInterstitialAd == null");
            return;
        }
        // A non-null Facebook ad takes precedence: if it is not loaded or is invalidated, the
        // method returns without trying the Google ad.
        if (mInterstitialAd != null) {
            Log.e(TAG, "mInterstitialAd != null");
            if (!mInterstitialAd.isAdLoaded()) {
                Log.e(TAG, "!mInterstitialAd.isAdLoaded()");
                return;
            }
            if (mInterstitialAd.isAdInvalidated()) {
                Log.e(TAG, "mInterstitialAd.isAdInvalidated()");
                return;
            }
            mInterstitialAd.show();
            return;
        }

        // Reached only when mInterstitialAd is null, so the first check guarantees
        // admobInterstitialAd is non-null here.
        if (!admobInterstitialAd.isLoaded()) {
            Log.e(TAG, "!admobInterstitialAd.isLoaded()");
            return;
        }
        admobInterstitialAd.show();

    }

    @Override
    public void onInterstitialAdReady(com.facebook.ads.InterstitialAd interstitialAd, Ad ad) {
        // Kept until onResume calls showInterstitialAd.
        mInterstitialAd = interstitialAd;
    }

    @Override
    public void onMobInterstitialAdReady(com.google.android.gms.ads.InterstitialAd interstitialAd) {
        admobInterstitialAd = interstitialAd;
    }

    /**
     * The remaining callbacks have no effect for this screen.
     */
    @Override
    public void onAdmobNativeAdReady(UnifiedNativeAd unifiedNativeAd) {

    }

    @Override
    public void onInterstitialAdDismiss() {

    }

    @Override
    public void onNativeAdReady(NativeAd nativeAd, Ad ad) {

    }

    @Override
    public void onBannerNativeReady(NativeBannerAd nativeBannerAd, Ad ad) {

    }

    @Override
    public void onNoResult() {

    }

    @Override
    public void onSwitch(int times) {
        // The count comes from BaseMainActivity on each tab switch.
        Log.i(TAG, "times==> " + times);
        // Counts 1, 4, 7 preload, counts 3, 6, 9 show, and counts 2, 5, 8 do nothing, so each load
        // has two switches to finish before the show attempt.
        if (times % 3 == 1) {
            Log.i(TAG, "times==> preload");
            loadSwitchTabInterstitialAd();
        } else if (times % 3 == 0) {
            Log.i(TAG, "times==> show");
            // No ad has arrived yet, for example when the preload on count 1 was skipped because
            // of empty config.
            if (mSwitchTabInterstitialAd == null && mobSwitchTabInterstitialAd == null) {
                Log.e(TAG, "mSwitchTabInterstitialAd == null && mobSwitchTabInterstitialAd == null");
                return;
            }
            // As in showInterstitialAd, the Facebook ad wins whenever it is set, even if it cannot
            // be shown.
            if (mSwitchTabInterstitialAd != null) {
                if (!mSwitchTabInterstitialAd.isAdLoaded()) {
                    Log.e(TAG, "!mSwitchTabInterstitialAd.isAdLoaded()");
                    return;
                }
                if (mSwitchTabInterstitialAd.isAdInvalidated()) {
                    Log.e(TAG, "mSwitchTabInterstitialAd.isAdInvalidated()");
                    return;
                }
                mSwitchTabInterstitialAd.show();
            } else {
                if (!mobSwitchTabInterstitialAd.isLoaded()) {
                    Log.e(TAG, "!mobSwitchTabInterstitialAd.isLoaded()");
                    return;
                }
                mobSwitchTabInterstitialAd.show();
            }
        }
    }

    private void loadSwitchTabInterstitialAd() {
        // Same parsing as loadInterstitialAd, but with its own config key.
        String adBody = AdConfigStorage.getInstance().getAdConfig("tab_switch_interstitial");
        if (TextUtils.isEmpty(adBody)) {
            return;
        }

        try {
            JSONArray jsonArray = new JSONObject(adBody).getJSONArray("ids");
            List<AdConfig> adConfigs = new ArrayList<>();
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject item = jsonArray.getJSONObject(index);
                AdConfig adConfig = new AdConfig();
                adConfig.setSource(item.getString("source"));
                adConfig.setType(item.getString("type"));
                adConfig.setPriority(item.getInt("priority"));
                adConfig.setId(item.getString("id"));
                adConfig.setExpired_time(item.getInt("expired_time"));
                adConfigs.add(adConfig);
            }
            adConfigs.sort(Comparator.comparingInt(AdConfig::getPriority));
            // A separate anonymous listener stores results in the tab-switch fields, so this load
            // never replaces the play-video ads.
            AdCore.loadInterstitialAd(this, adConfigs, new LoadAdResult() {
                @Override
                public void onInterstitialAdReady(com.facebook.ads.InterstitialAd interstitialAd, Ad ad) {
                    mSwitchTabInterstitialAd = interstitialAd;
                }

                @Override
                public void onMobInterstitialAdReady(com.google.android.gms.ads.InterstitialAd interstitialAd) {
                    mobSwitchTabInterstitialAd = interstitialAd;
                }

                @Override
                public void onAdmobNativeAdReady(UnifiedNativeAd unifiedNativeAd) {

                }

                @Override
                public void onInterstitialAdDismiss() {

                }

                @Override
                public void onNativeAdReady(NativeAd nativeAd, Ad ad) {

                }

                @Override
                public void onBannerNativeReady(NativeBannerAd nativeBannerAd, Ad ad) {

                }

                @Override
                public void onNoResult() {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
