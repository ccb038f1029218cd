/*
 * Shows a splash screen with a progress bar that fills over eight seconds. Meanwhile it requests a
 * splash interstitial, preloads the guide and home ad slots, and rebuilds the stored proxy
 * profiles. It then opens either the first-run guide or the main screen. The bar's end, the
 * ad-ready callbacks, a dismissed ad and onNoResult all lead to skipMainActivity, and alreadySkip
 * lets that run only once. Text shared into the app through a plain-text send intent is carried to
 * the main screen as "postUrl".
 */
package com.download.you.you;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import com.download.you.you.activity.FirstActivity;
import com.download.you.you.ad.base.AdConfigStorage;
import com.download.you.you.ad.base.ServiceConfigStorage;
import com.download.you.you.ad.entity.AdConfig;
import com.download.you.you.ad.listener.LoadAdResult;
import com.download.you.you.ad.loader.AdCore;
import com.download.you.you.store.AppStore;
import com.facebook.ads.Ad;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeBannerAd;
import com.github.shadowsocks.database.Profile;
import com.github.shadowsocks.database.ProfileManager;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import instagram.download.you.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

import twitter.download.core.ui.BaseActivity;
import twitter.download.core.utils.Utils;

public class SplashActivity extends BaseActivity implements LoadAdResult {

    /**
     * Guards skipMainActivity so that the bar ending, the ad callbacks and onNoResult together
     * start the next screen at most once, and none once the splash is destroyed.
     */
    private boolean alreadySkip = false;
    /**
     * Facebook interstitial handed over by onInterstitialAdReady; onDestroy destroys it if set.
     */
    private com.facebook.ads.InterstitialAd mInterstitialAd;
    /**
     * AdMob interstitial handed over by onMobInterstitialAdReady; showInterstitialAd only falls
     * back to it when no loaded Facebook ad is present.
     */
    private InterstitialAd admobInterstitialAd;
    /**
     * Drives the progress bar, and its end serves as the timeout; onDestroy sets it to null after
     * cancelling.
     */
    private ObjectAnimator objectAnimator;
    /**
     * Shared text read by deal; only the MainActivity path forwards it, and the guide path drops
     * it.
     */
    private String postUrl;

    @Override
    public int layoutResourceId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initView() {
        ProgressBar progressBar = findViewById(R.id.splash_progress);
        // Animates the bar's "progress" from its current value up to its max, linearly over 8000
        // ms; for example, with a max of 100 and a start of 0, it passes 50 at four seconds.
        objectAnimator = ObjectAnimator.ofInt(progressBar,
                "progress",
                progressBar.getProgress(),
                progressBar.getMax());
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setDuration(8000);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Runs when the bar fills, and also on cancel; alreadySkip makes it a no-op if an
                // ad or onDestroy has already ended the splash.
                skipMainActivity();
            }
        });
        objectAnimator.start();

        // Reads the share intent before the ad requests, whose callbacks can reach
        // skipMainActivity, and skipMainActivity reads postUrl.
        deal();
        loadInterstitialAd();
        // Preloads the guide ad only when FirstActivity will follow, since that screen loads the
        // same "guide_interstitial" slot.
        if (AppStore.getInstance().isFirstGuide()) {
            preloadGuideAd();
        }
        preloadHomeNativeAd();
    }

    private void deal() {
        // Only a send intent with a plain-text type sets postUrl; any other intent leaves it null,
        // and MainActivity then gets no extra.
        if (Intent.ACTION_SEND.equals(getIntent().getAction()) && getIntent().getType() != null) {
            if ("text/plain".equals(getIntent().getType())) {
                postUrl = getIntent().getStringExtra(Intent.EXTRA_TEXT);
            } else if (getIntent().getType().startsWith("image/")) {

            }
        }
    }

    @Override
    public void setListeners() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.changeStatusBarBg(this, Color.parseColor("#3746BB"), false);
        // Each splash creation clears and rebuilds the whole proxy profile list.
        setMiramaLocation();
    }

    @Override
    protected void onDestroy() {
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
        }

        // Cancelling the bar fires its end listener; a splash the user left starts no screen.
        alreadySkip = true;
        if (objectAnimator != null) {
            objectAnimator.pause();
            objectAnimator.cancel();
            objectAnimator = null;
        }

        super.onDestroy();
    }

    @Override
    public void onClickView(int id) {

    }

    private void loadInterstitialAd() {
        // The config is a JSON object whose "ids" array holds one entry per ad unit. An empty
        // config means no splash ad, and only the bar's timeout moves on.
        String stringConfig = AdConfigStorage.getInstance().getAdConfig("splash_ad");
        if (TextUtils.isEmpty(stringConfig))
            return;
        try {
            // A missing key or a wrong type in any entry throws, which drops the whole list, so no
            // ad loads and the bar's timeout exits.
            JSONObject jsonObject = new JSONObject(stringConfig);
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
            // Sorts ascending, so an entry with priority 1 comes before one with priority 3 in the
            // list AdCore receives.
            adConfigs.sort(Comparator.comparingInt(AdConfig::getPriority));
            // Passes this activity as the listener, so results return through the LoadAdResult
            // callbacks below.
            AdCore.loadInterstitialAd(SplashActivity.this, adConfigs, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showInterstitialAd() {
        // The ready callbacks have paused the bar, so every branch that does not show an ad must
        // leave itself. There are four cases: no loaded Facebook ad and no AdMob ad leaves; a
        // loaded Facebook ad is shown unless invalidated; a loaded AdMob ad is shown; and an AdMob
        // ad that is present but not loaded leaves.
        if ((mInterstitialAd == null || !mInterstitialAd.isAdLoaded()) && admobInterstitialAd == null) {
            Log.e(TAG, "nativeAd == null || !nativeAd.isAdLoaded() || firstStart && admobInterstitialAd == null");
            skipMainActivity();
            return;
        } else if (mInterstitialAd != null && mInterstitialAd.isAdLoaded()) {
            Log.e(TAG, "show fb InterstitialAd");
            // An invalidated ad is not shown, and the splash leaves rather than wait.
            if (mInterstitialAd.isAdInvalidated()) {
                Log.e(TAG, "nativeAd.isAdInvalidated()");
                skipMainActivity();
            } else {
                // Show the ad
                mInterstitialAd.show();
            }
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
    public void onAdmobNativeAdReady(UnifiedNativeAd ad) {

    }

    @Override
    public void onInterstitialAdDismiss() {
        // Starts nothing from a destroyed activity; onDestroy also sets alreadySkip, so
        // skipMainActivity would do nothing then as well.
        if (!isDestroyed()) {
            skipMainActivity();
        }
    }

    @Override
    public void onNoResult() {
        // Reached when no configured ad loaded, so the splash leaves at once instead of waiting
        // out the bar.
        skipMainActivity();
    }

    @Override
    public void onInterstitialAdReady(com.facebook.ads.InterstitialAd interstitialAd, Ad baseAd) {
        // Pausing the bar stops its timeout from leaving while the ad is on screen.
        // onInterstitialAdDismiss then does the exit. An ad that loads after the splash moved on
        // or was destroyed is not shown.
        if (alreadySkip) return;
        mInterstitialAd = interstitialAd;
        objectAnimator.pause();
        showInterstitialAd();
    }

    @Override
    public void onMobInterstitialAdReady(InterstitialAd interstitialAd) {
        // Same guard, pause and hand-off as the Facebook callback above.
        if (alreadySkip) return;
        admobInterstitialAd = interstitialAd;
        objectAnimator.pause();
        showInterstitialAd();
    }

    /**
     * The single exit. While the first-guide flag is set it opens FirstActivity, which clears the
     * flag. Otherwise it opens MainActivity with postUrl attached when non-empty. finish removes
     * the splash from the back stack either way.
     */
    private void skipMainActivity() {
        if (!alreadySkip) {
            if (AppStore.getInstance().isFirstGuide()) {
                startActivity(new Intent(SplashActivity.this, FirstActivity.class));
                finish();
            } else {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                if (!TextUtils.isEmpty(postUrl)) {
                    intent.putExtra("postUrl", postUrl);
                }
                startActivity(intent);
                finish();
            }
            // Set after starting the screen, so a later bar end, ad callback or dismissal does
            // nothing.
            alreadySkip = true;
        }
    }

    /**
     * Parses the same "ids" format as loadInterstitialAd but passes no listener, so this screen
     * gets no result from the guide ad request.
     */
    private void preloadGuideAd() {
        String stringConfig = AdConfigStorage.getInstance().getAdConfig("guide_interstitial");
        if (TextUtils.isEmpty(stringConfig))
            return;
        try {
            JSONObject jsonObject = new JSONObject(stringConfig);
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
            adConfigs.sort(Comparator.comparingInt(AdConfig::getPriority));
            AdCore.loadInterstitialAd(SplashActivity.this, adConfigs, null, "guide_interstitial");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parsing again; the sorted list goes to AdCore's home native cache under "home_native"
     * with no listener.
     */
    private void preloadHomeNativeAd() {
        String stringConfig = AdConfigStorage.getInstance().getAdConfig("home_native");
        if (TextUtils.isEmpty(stringConfig))
            return;
        try {
            JSONObject jsonObject = new JSONObject(stringConfig);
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
            adConfigs.sort(Comparator.comparingInt(AdConfig::getPriority));
            AdCore.cacheHomeNativeAd(SplashActivity.this, adConfigs, "home_native", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears all profiles and installs a listener that only logs each added profile id. It then
     * creates one profile per element of the service config JSON array, reading "ip",
     * "remotePort", "password" and "method" from each.
     */
    private void setMiramaLocation() {
        try {
            ProfileManager.INSTANCE.clear();
            ProfileManager.INSTANCE.setListener(new ProfileManager.Listener() {
                @Override
                public void onAdd(Profile profile) {
                    Timber.tag(TAG).i("buildLocation->onAdd->%s", profile.getId());
                }

                @Override
                public void onRemove(long profileId) {

                }

                @Override
                public void reloadProfiles() {

                }

                @Override
                public void onCleared() {

                }
            });
            String serviceConfig = ServiceConfigStorage.getInstance().getServiceConfig();
            JSONArray jsonArray = new JSONArray(serviceConfig);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Profile profile = new Profile();
                profile.setHost(jsonObject.getString("ip"));
                profile.setRemotePort(jsonObject.getInt("remotePort"));
                profile.setPassword(jsonObject.getString("password"));
                profile.setMethod(jsonObject.getString("method"));
                ProfileManager.INSTANCE.createProfile(profile);
            }
        } catch(SQLException | JSONException e) {
            // On a parse or database failure, one fixed profile is added from VConfigConstant.
            // Profiles created before the failure stay: if element 3 fails, elements 1 and 2
            // remain alongside the fixed one.
            e.printStackTrace();
            Profile profile = new Profile();
            profile.setHost(VConfigConstant.MIRAMA_USA);
            profile.setRemotePort(VConfigConstant.MIRAMA_PORT);
            profile.setPassword(VConfigConstant.MIRAMA_KEY);
            profile.setMethod(VConfigConstant.MIRAMA_METHOD);
            try {
                // A database failure here is only logged, and the store is then left with just
                // what was created before it.
                ProfileManager.INSTANCE.createProfile(profile);
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
        }
    }
}
