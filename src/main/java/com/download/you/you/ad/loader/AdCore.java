/*
 * Requests ads as a waterfall: a method takes the first AdConfig off the caller's list, loads it
 * from Audience Network (via AdFBLoader) or AdMob by its source, and on failure or an unknown
 * source calls itself with the shortened list until an ad loads or the list is empty, which
 * reports onNoResult if a callback is given. Loads are asynchronous, so results reach LoadAdResult
 * after the method returns. Two static stores are shared by all calls: placeCache keeps one
 * prefetched AdMob ad per place name when adResult is null, and nativeAdList keeps spare AdMob
 * native ads from a batch request; either is consulted before a new AdMob load.
 */
package com.download.you.you.ad.loader;

import android.content.Context;
import android.util.Log;

import com.download.you.you.ad.entity.AdConfig;
import com.download.you.you.ad.listener.LoadAdResult;
import com.download.you.you.ad.listener.LoadFBAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdCore {
    private static final String TAG = "AdCore";
    /**
     * Spare AdMob native ads from a batch load in cacheNativeAd; static, so shared by every caller
     * for as long as the class is loaded, and always taken from the front.
     */
    private static final List<UnifiedNativeAd> nativeAdList = new ArrayList<>();
    /**
     * At most one prefetched ad per place name: an AdMob InterstitialAd from the place overload of
     * loadInterstitialAd or a UnifiedNativeAd from cacheHomeNativeAd. Readers cast by their own ad
     * kind, so one place name must not be used for both kinds, or the cast throws
     * ClassCastException.
     */
    private static final Map<String, Object> placeCache = new HashMap<>();
    private static final String ADMOB_NATIVE_TEST_CODE = "ca-app-pub-3940256099942544/2247696110";
    private static final String ADMOB_INTERSTITIAL_TEST_CODE = "ca-app-pub-3940256099942544/1033173712";

    /**
     * //最高层级的插页广告 请求
     *
     * @param context  activity
     * @param configs  广告配置
     * @param adResult 广告结果
     */
    public static void loadInterstitialAd(Context context, List<AdConfig> configs, LoadAdResult adResult) {
        // adResult is called here without a null check, so it must be non-null; an empty list,
        // whether at the start or after every entry has failed, ends in onNoResult.
        if (configs.size() > 0) {
            // Removing rather than indexing shortens the caller's list, and the recursive retries
            // below share it; pass a copy if the list is needed again. Example: [fb A, admob B]
            // tries A, then B if A errors, then onNoResult if B fails too. getSource() must be
            // non-null, since equals is called on it.
            AdConfig adConfig = configs.remove(0);
            // A source other than fb or admob is skipped, and the next config is tried.
            if (adConfig.getSource().equals("fb")) {
                // Only the interstitial callbacks matter here: a load or dismiss is forwarded to
                // adResult, and an error retries with the remaining configs.
                LoadFBAdListener fbAdListener = new LoadFBAdListener() {
                    @Override
                    public void onInterstitialLoaded(InterstitialAd interstitialAd, Ad ad) {
                        Log.i(TAG, "on request " + adConfig.getId() + " onLoader");
                        adResult.onInterstitialAdReady(interstitialAd, ad);
                    }

                    @Override
                    public void onDismiss(Ad ad) {
                        Log.i(TAG, "on request " + adConfig.getId() + " dismiss");
                        adResult.onInterstitialAdDismiss();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Log.i(TAG, "on request " + adConfig.getId() + " error");
                        // Recursing from the error callback is what advances the waterfall; this
                        // config is already gone from the list.
                        loadInterstitialAd(context, configs, adResult);
                    }

                    @Override
                    public void onNativeLoaded(NativeAd nativeAd, Ad ad) {
                        //banner 不用
                    }

                    @Override
                    public void onNativeBannerLoaded(NativeBannerAd nativeBannerAd, Ad ad) {
                        //banner 不用
                    }
                };
                // The load is asynchronous, so this call returns at once and the outcome arrives
                // later through fbAdListener.
                AdFBLoader.loadInterstitialAdOne(context, adConfig, fbAdListener);
            } else if (adConfig.getSource().equals("admob")) {
                // A new AdMob interstitial is built per attempt; this same instance is handed to
                // onMobInterstitialAdReady so the caller can show it, and its listener also
                // forwards the later close.
                com.google.android.gms.ads.InterstitialAd interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
                interstitialAd.setAdUnitId(adConfig.getId());
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.i(TAG, "admob InterstitialAd onAdLoaded->");
                        adResult.onMobInterstitialAdReady(interstitialAd);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.i(TAG, "admob InterstitialAd onAdFailedToLoad->" + loadAdError.getMessage());
                        // Failure moves on to the next config, as in the fb branch.
                        loadInterstitialAd(context, configs, adResult);
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Log.i(TAG, "on request " + adConfig.getId() + " dismiss");
                        adResult.onInterstitialAdDismiss();
                    }
                });
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            } else {
                loadInterstitialAd(context, configs, adResult);
            }
        } else {
            Log.i(TAG, "onNoResult");
            adResult.onNoResult();
        }
    }

    /**
     * //最高层级的插页广告 请求
     * adResult 为空时加载成功的广告放入缓存
     */
    public static void loadInterstitialAd(Context context, List<AdConfig> configs, LoadAdResult adResult, final String adPlace) {
        // A non-null entry for this place short-circuits the request and leaves configs untouched.
        // With a null adResult the cached ad stays where it is and nothing else happens, so a
        // repeated prefetch never replaces it.
        if (placeCache.get(adPlace) != null) {
            if (adResult != null) {
                Log.i(TAG, "插页广告位：" + adPlace + "的缓存没有使用");
                // remove takes the ad out of the cache so it is handed out once; the next call for
                // this place starts a new waterfall.
                com.google.android.gms.ads.InterstitialAd interstitialAd = (com.google.android.gms.ads.InterstitialAd) placeCache.remove(adPlace);
                if (interstitialAd != null) {
                    adResult.onMobInterstitialAdReady(interstitialAd);
                    // Replacing the listener drops the one set when the ad was prefetched without
                    // a callback, and routes the later close to this caller.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            adResult.onInterstitialAdDismiss();
                        }
                    });
                    Log.i(TAG, "插页广告位：" + adPlace + "缓存使用后缓存map的大小->" + placeCache.size());
                }
            }
        } else {
            if (configs.size() > 0) {
                AdConfig adConfig = configs.remove(0);
                // Priority is only logged; the order tried is the list order, not getPriority().
                Log.i(TAG, "请求插页广告位" + adPlace + "第" + adConfig.getPriority() + "层");
                // Only admob entries are requested here. Other sources are removed from the list
                // and the next config is tried.
                if (adConfig.getSource().equals("admob")) {
                    com.google.android.gms.ads.InterstitialAd interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
                    interstitialAd.setAdUnitId(adConfig.getId());
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            Log.i(TAG, "插页广告位 " + adPlace + "请求成功");
                            // In prefetch mode (null adResult) the loaded ad is stored in
                            // placeCache; otherwise it goes straight to the caller and is not
                            // cached.
                            if (adResult != null) {
                                Log.i(TAG, "插页广告位 " + adPlace + "请求成功->直接回调");
                                adResult.onMobInterstitialAdReady(interstitialAd);
                            } else {
                                Log.i(TAG, "插页广告位 " + adPlace + "请求成功->放入缓存");
                                placeCache.put(adPlace, interstitialAd);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            Log.i(TAG, "插页广告 id-> " + adConfig.getId() + "，请求失败-->" + loadAdError.getMessage());
                            // The retry keeps adPlace and adResult, so a prefetch stays a prefetch
                            // through every remaining config.
                            loadInterstitialAd(context, configs, adResult, adPlace);
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            adResult.onInterstitialAdDismiss();
                        }
                    });
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequest);
                } else {
                    loadInterstitialAd(context, configs, adResult, adPlace);
                }
            } else {
                Log.i(TAG, "插页广告位:" + adPlace + "三层请求没有广告返回");
                // With no callback, running out of configs is silent: nothing is cached and
                // nothing is reported.
                if (adResult != null) {
                    adResult.onNoResult();
                }
            }
        }
    }

    /**
     * 原生广告位请求，有缓存时直接使用缓存
     *
     * @param context  activity
     * @param configs  广告数据
     * @param adResult 广告回调
     */
    public static void cacheHomeNativeAd(Context context, List<AdConfig> configs, String adPlace, LoadAdResult adResult) {
        // Same cache rule as the interstitial place overload: a cached ad for this place is served
        // and removed only when adResult is non-null; with a null adResult it stays, and no
        // request is made.
        if (placeCache.get(adPlace) != null) {
            Log.i(TAG, "广告位：" + adPlace + "的缓存没有使用");
            if (adResult != null) {
                adResult.onAdmobNativeAdReady((UnifiedNativeAd) placeCache.remove(adPlace));
            }
            Log.i(TAG, "广告位：" + adPlace + "缓存使用后缓存map的大小->" + placeCache.size());
        } else {
            if (configs.size() > 0) {
                AdConfig adConfig = configs.remove(0);
                Log.i(TAG, "请求原生位" + adPlace + "广告->第" + adConfig.getPriority() + "层");
                if (adConfig.getSource().equals("admob")) {

                    // An AdLoader is built per attempt for one unified native ad; the loaded ad is
                    // delivered or cached in the listener here, while load failures arrive through
                    // the AdListener below.
                    AdLoader adLoader = new AdLoader.Builder(context, adConfig.getId()).forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            Log.i(TAG, "原生广告位 " + adPlace + "请求成功");
                            if (adResult != null) {
                                Log.i(TAG, "原生广告位 " + adPlace + "请求成功->直接回调");
                                adResult.onAdmobNativeAdReady(unifiedNativeAd);
                            } else {
                                Log.i(TAG, "原生广告位 " + adPlace + "请求成功->放入缓存");
                                // Example: cacheHomeNativeAd(ctx, configs, "home", null) at
                                // startup caches the ad under "home"; a later call for "home" with
                                // a callback gets it at once and leaves its own list untouched.
                                placeCache.put(adPlace, unifiedNativeAd);
                            }
                        }
                    }).withAdListener(new AdListener() {

                        // These overrides only call super and change no behaviour.
                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.i(TAG, "原生广告 id-> " + adConfig.getId() + "，请求失败-->" + loadAdError.getMessage());
                            // Retries with the remaining configs for the same place and callback.
                            cacheHomeNativeAd(context, configs, adPlace, adResult);
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                        }


                    }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();

                    AdRequest adRequest = new AdRequest.Builder().build();
                    // loadAd asks for a single ad, unlike the batch load in cacheNativeAd.
                    adLoader.loadAd(adRequest);
                } else {
                    // Only admob entries are requested here; another source moves on to the next.
                    cacheHomeNativeAd(context, configs, adPlace, adResult);
                }
            } else {
                Log.i(TAG, "原生广告位:" + adPlace + "三层请求没有广告返回");
                if (adResult != null) {
                    adResult.onNoResult();
                }
            }
        }
    }


    /**
     * 缓存原生广告 3个 请求
     *
     * @param context  activity
     * @param configs  广告配置
     * @param adResult 广告结果
     */
    public static void cacheNativeAd(Context context, List<AdConfig> configs, LoadAdResult adResult) {
        // Same consuming waterfall as loadInterstitialAd, for native ads; adResult must be
        // non-null, since every outcome calls it directly.
        if (configs.size() > 0) {
            AdConfig adConfig = configs.remove(0);
            if (adConfig.getSource().equals("fb")) {
                // Only onError and onNativeLoaded are used here: an error moves on to the next
                // config, and a load forwards the Audience Network NativeAd.
                LoadFBAdListener fbAdListener = new LoadFBAdListener() {
                    @Override
                    public void onInterstitialLoaded(InterstitialAd interstitialAd, Ad ad) {
                        //插屏 不用

                    }

                    @Override
                    public void onDismiss(Ad ad) {
                        //插屏 不用
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Log.i(TAG, "Native Ad request " + adConfig.getId() + " error");
                        cacheNativeAd(context, configs, adResult);
                    }

                    @Override
                    public void onNativeLoaded(NativeAd nativeAd, Ad facebookAd) {
                        Log.i(TAG, "Native Ad request " + adConfig.getId() + " onLoader");
                        adResult.onNativeAdReady(nativeAd, facebookAd);
                    }

                    @Override
                    public void onNativeBannerLoaded(NativeBannerAd nativeBannerAd, Ad facebookAd) {
                        //banner 不用
                    }
                };
                AdFBLoader.loadNativeAdOne(context, adConfig, fbAdListener);
            } else if (adConfig.getSource().equals("admob")) {
                // The shared native cache is checked only once an admob config is reached, so fb
                // configs ahead of it are still requested first. A cache hit returns without any
                // request and leaves the rest of the list unused.
                if (nativeAdList.size() != 0) {
                    Log.i(TAG, "Native Ad request use cache");
                    adResult.onAdmobNativeAdReady(nativeAdList.remove(0));
                    return;
                }
                Log.i(TAG, "Native Ad request 3 ad and cached");
                AdLoader adLoader = new AdLoader.Builder(context, adConfig.getId()).forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    // Belongs to this listener instance, so each batch request answers its own
                    // caller exactly once.
                    private boolean handedOut;

                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        nativeAdList.add(unifiedNativeAd);
                        // The first ad of the request goes to the caller at once, oldest first,
                        // and the others are kept, however many arrive. Example: three loads leave
                        // two cached, those serve the next two admob calls, and the call after
                        // that requests again.
                        if (!handedOut) {
                            handedOut = true;
                            adResult.onAdmobNativeAdReady(nativeAdList.remove(0));
                        }
                    }
                }).withAdListener(new AdListener() {
                    // Ignored because loaded ads are handled in onUnifiedNativeAdLoaded above.
                    @Override
                    public void onAdLoaded() {
                        //admob 原生不用管
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i(TAG, "Native admob Ad request " + adConfig.getId() + " error");
                        // The retry uses the next config; if that one is admob, the native cache
                        // is checked again first.
                        cacheNativeAd(context, configs, adResult);
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }
                }).withNativeAdOptions(new NativeAdOptions.Builder()
                        .build()).build();
                AdRequest adRequest = new AdRequest.Builder().build();
                // loadAds asks AdMob for up to three ads in one request, and each one that arrives
                // passes through onUnifiedNativeAdLoaded.
                adLoader.loadAds(adRequest, 3);
            } else {
                // Unknown source: skipped without a request.
                cacheNativeAd(context, configs, adResult);
            }
        } else {
            Log.i(TAG, "Native Ad onNoResult");
            adResult.onNoResult();
        }
    }


}
