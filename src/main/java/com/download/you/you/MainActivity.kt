/*
 * Hosts the downloader's three tabs (home, downloads, more) and also manages interstitial ads and
 * a Shadowsocks VPN connection. At creation it binds to the VPN service through a
 * ShadowsocksConnection and picks a server address from weighted remote config. Later it starts
 * the VPN by matching an active profile against that address and keeps the home tab's VPN switch
 * in line with service state callbacks. Two pairs of interstitial fields are filled by ad-loader
 * callbacks and shown later: one pair after video playback on the next resume, the other on every
 * third tab switch.
 */
package com.download.you.you

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceDataStore
import com.download.you.you.ad.base.AdConfigStorage
import com.download.you.you.ad.base.ServiceConfig
import com.download.you.you.ad.base.ServiceConfigStorage
import com.download.you.you.ad.entity.AdConfig
import com.download.you.you.ad.listener.LoadAdResult
import com.download.you.you.ad.loader.AdCore
import com.download.you.you.analytics.DownloadAnalytics
import com.download.you.you.fragment.DownloadedFragment
import com.download.you.you.fragment.HomeFragment
import com.download.you.you.fragment.MoreFragment
import com.download.you.you.fragment.impl.DownloadedFragmentCallback
import com.download.you.you.fragment.impl.SwitchVpnCallback
import com.download.you.you.store.AppStore
import com.facebook.ads.Ad
import com.facebook.ads.InterstitialAd
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeBannerAd
import com.github.shadowsocks.Core
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.aidl.TrafficStats
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.database.Profile
import com.github.shadowsocks.database.ProfileManager
import com.github.shadowsocks.preference.DataStore
import com.github.shadowsocks.preference.OnPreferenceDataStoreChangeListener
import com.github.shadowsocks.utils.StartService
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.firebase.analytics.FirebaseAnalytics
import es.dmoral.toasty.Toasty
import instagram.download.you.R
import java.util.Comparator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber
import twitter.download.core.event.MessageEvent
import twitter.download.core.ui.BaseMainActivity
import twitter.download.core.utils.Utils

class MainActivity : BaseMainActivity(), DownloadedFragmentCallback, LoadAdResult,
    SwitchVpnCallback, ShadowsocksConnection.Callback, OnPreferenceDataStoreChangeListener {
    /**
     * Play-video interstitials: onPlayVideo triggers a load, the LoadAdResult callbacks fill
     * whichever network succeeds, and onResume shows it, checking the Facebook ad before the AdMob
     * one.
     */
    private var mInterstitialAd: InterstitialAd? = null
    private var admobInterstitialAd: com.google.android.gms.ads.InterstitialAd? = null
    /**
     * Tab-switch interstitials, filled only by the anonymous listener in
     * loadSwitchTabInterstitialAd and shown by onSwitch; kept separate so the two ad slots never
     * overwrite each other.
     */
    private var mSwitchTabInterstitialAd: InterstitialAd? = null
    private var mobSwitchTabInterstitialAd: com.google.android.gms.ads.InterstitialAd? = null

    private val PERMISSIONS_STORAGE = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    private var postUrl: String? = null

    /**
     * Local copy of the VPN service state, starting Idle until onServiceConnected or stateChanged
     * updates it; its canStop flag is what the home tab's switch and the open/close guards read.
     */
    private var state = BaseService.State.Idle
    private var mHomeFragment: HomeFragment? = null

    /**
     * Set just before a user-started connect so stateChanged logs exactly one analytics result,
     * then cleared on the first Connected or Stopped state.
     */
    private var isStartConnecting = false

    /**
     * Launcher for the service-start contract; a true result shows the permission-denied warning,
     * and otherwise nothing more happens here because progress arrives through stateChanged.
     */
    private val connect = registerForActivityResult(StartService()) {
        if (it) Toasty.warning(this, R.string.vpn_permission_denied).show()
    }

    private val connection = ShadowsocksConnection(true)
    /**
     * Server host chosen by foundLocation; onOpenVpn only starts a profile whose host equals this
     * value, and it is also the location reported to analytics.
     */
    private var mCurrentIP = "203.0.113.10"
    override fun layoutResourceId(): Int {
        return R.layout.activity_home
    }

    override fun viewpagerId(): Int {
        return R.id.vp
    }

    override fun tabLayoutId(): Int {
        return R.id.tab_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The status bar is white, and the true flag is passed to match that background.
        Utils.changeStatusBarBg(this, Color.parseColor("#FFFFFF"), true)
        /*
         * 检查是否有必需权限
         */if (!Utils.isStoragePermission(this)) ActivityCompat.requestPermissions(
            this,
            PERMISSIONS_STORAGE,
            1
        )
        // The first-start flag is simply cleared on the first launch; nothing else here depends on
        // it.
        if (AppStore.getInstance()?.isFirstStart == true) {
            AppStore.getInstance()?.isFirstStart = false
        }
        /*
         * 注册eventBus
         */
        EventBus.getDefault().register(this)
        /*
         * 连接shadowsock vpn service
         */
        connection.connect(this, this)
        // Must be paired with the unregister in onDestroy, as must the EventBus registration and
        // the service connection above.
        DataStore.publicStore.registerChangeListener(this)
        /*
         * 选择一个服务器scoket ip address
         */
        foundLocation()
    }

    override fun onResume() {
        super.onResume()
        // Shows a play-video interstitial that was loaded earlier, so an ad requested in
        // onPlayVideo appears when the user returns to this screen.
        showInterstitialAd()
    }

    override fun onStart() {
        super.onStart()
        // Requests traffic updates every 500 ms while visible; onStop sets it back to 0 before the
        // activity stops.
        connection.setBandwidthTimeout(500L)
    }

    override fun onStop() {
        connection.setBandwidthTimeout(0)
        super.onStop()
    }

    override fun onDestroy() {
        // Only the Facebook interstitials are destroyed here; the EventBus, preference listener
        // and service binding are released after super.onDestroy.
        mInterstitialAd?.destroy()
        mSwitchTabInterstitialAd?.destroy()
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        DataStore.publicStore.unregisterChangeListener(this)
        connection.disconnect(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(messageEvent: MessageEvent) {
        // Type 1 selects page index 1, which addFragment fills with the downloads tab; other types
        // are ignored.
        when (messageEvent.type) {
            1 -> {
                viewPager?.currentItem = 1
            }
        }
    }

    override fun dealIntent() {
        // The stored URL is passed to HomeFragment when addFragment builds the tabs.
        postUrl = intent.getStringExtra("postUrl")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        postUrl = intent?.getStringExtra("postUrl")
        // Rebinds to the VPN service when a new intent arrives; the new postUrl is only stored and
        // not pushed to the existing HomeFragment.
        connection.connect(this, this)
    }

    override fun addFragment(fragmentList: MutableList<Fragment>?) {
        /*
          添加HomeFragment
         */
        mHomeFragment = HomeFragment(postUrl, state.canStop)
        // Adding order fixes the page indices: 0 home, 1 downloads, 2 more, which Event relies on.
        mHomeFragment?.let { fragmentList?.add(it) }
        /*
          添加已下载Fragment
         */
        fragmentList?.add(DownloadedFragment(this))
        /*
          添加更多Fragment
         */
        fragmentList?.add(MoreFragment())
    }

    override fun buildTabView(fragment: Fragment?): View {
        // Each tab gets its own inflated view; a fragment of any other type returns the view with
        // its default text and icon.
        val tabView = LayoutInflater.from(this).inflate(R.layout.main_tab_view, null)
        val tvTabName = tabView.findViewById<TextView>(R.id.tv_tab_name)
        val ivTabIcon = tabView.findViewById<ImageView>(R.id.tv_tab_icon)
        when (fragment) {
            is HomeFragment -> {
                tvTabName.text = getString(R.string.app_home)
                ivTabIcon.background =
                    Utils.getDrawable(this, R.drawable.main_tab_home)
            }
            is DownloadedFragment -> {
                tvTabName.text = getString(R.string.app_downloads)
                ivTabIcon.background =
                    Utils.getDrawable(this, R.drawable.main_tab_download)
            }
            is MoreFragment -> {
                tvTabName.text = getString(R.string.app_more)
                ivTabIcon.background =
                    Utils.getDrawable(this, R.drawable.main_tab_more)
            }
        }
        return tabView
    }

    override fun onSwitch(times: Int) {
        Timber.tag(TAG).i("times==> %s", times)
        // The prompt appears on every switch while the VPN is not running, whatever the count, and
        // the ad logic below still runs.
        if (!state.canStop) {
            val alertDialog = AlertDialog.Builder(this)
                .setTitle("Turn on secure mode to protect privacy")
                .setPositiveButton("Open") { _, _ ->
                    DownloadAnalytics.analytics(this@MainActivity,
                        "vpn",
                       "vpn_click",
                       "open")
                    onOpenVpn()
                }
                .setNegativeButton("Cancel") { _, _ ->
                }.create()
            alertDialog.show()
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(resources.getColor(R.color.color_108EE9))
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(resources.getColor(R.color.color_000000))
        }
        // The count decides the step: for example times 4 gives 1 and preloads, times 6 gives 0
        // and shows the loaded ad, and times 5 gives 2 and does nothing, so a preload always comes
        // two switches before a show.
        when (times % 3) {
            0 -> {
                Timber.tag(TAG).i("times==> show")
                // Nothing is shown if neither network has delivered an ad yet, for example when
                // the preload failed or config was empty.
                if (mSwitchTabInterstitialAd == null && mobSwitchTabInterstitialAd == null) {
                    Timber.tag(TAG).e("mSwitchTabInterstitialAd == null && mobSwitchTabInterstitialAd == null")
                    return
                }
                // The Facebook ad wins when both exist, and it must be loaded and not invalidated
                // before show.
                if (mSwitchTabInterstitialAd != null) {
                    if (!mSwitchTabInterstitialAd!!.isAdLoaded) {
                        Timber.tag(TAG).e("!mSwitchTabInterstitialAd.isAdLoaded()")
                        return
                    }
                    if (mSwitchTabInterstitialAd!!.isAdInvalidated) {
                        Timber.tag(TAG).e("mSwitchTabInterstitialAd.isAdInvalidated()")
                        return
                    }
                    mSwitchTabInterstitialAd!!.show()
                } else {
                    // Reached only when the Facebook field is null, so the guard above ensures the
                    // AdMob field is set.
                    if (!mobSwitchTabInterstitialAd!!.isLoaded) {
                        Timber.tag(TAG).e("!mobSwitchTabInterstitialAd.isLoaded()")
                        return
                    }
                    mobSwitchTabInterstitialAd!!.show()
                }
            }
            1 -> {
                Timber.tag(TAG).i("times==> preload")
                loadSwitchTabInterstitialAd()
            }
            else -> {
            }
        }
    }

    override fun onPlayVideo() {
        // Loading here and showing in onResume means the ad appears after playback returns to this
        // activity.
        loadInterstitialAd()
    }

    override fun onInterstitialAdReady(interstitialAd: InterstitialAd?, ad: Ad?) {
        // Receives callbacks from loadInterstitialAd because that call passes this activity as the
        // listener.
        mInterstitialAd = interstitialAd
    }

    override fun onMobInterstitialAdReady(interstitialAd: com.google.android.gms.ads.InterstitialAd?) {
        admobInterstitialAd = interstitialAd
    }

    override fun onOpenVpn() {
        Timber.tag(TAG).i("onOpenVpn")
        // Already running or stoppable means there is nothing to start.
        if (state.canStop) return
        val profileList: MutableList<Profile?>? = ProfileManager.getActiveProfiles()
        if (profileList == null) return
        var profile: Profile? = null
        // Takes the first active profile whose host equals the address chosen by foundLocation; if
        // none matches, the VPN is not started.
        for (element in profileList) {
            if (element?.host == mCurrentIP) {
                profile = element
                break
            }
        }
        // A profile id of 0 is treated as no usable profile.
        if (profile == null || profile.id == 0L) return
        Core.switchProfile(profile.id)
        // Set before launching so the state changes caused by this start are the ones reported to
        // analytics.
        isStartConnecting = true
        connect.launch(null)
    }

    override fun onCloseVpn() {
        Timber.tag(TAG).i("onCloseVpn")
        if (state.canStop) Core.stopService()
    }

    override fun stateChanged(state: BaseService.State, profileName: String?, msg: String?) {
        // Repeated reports of the same state are ignored, so each transition is logged and
        // forwarded once.
        if (this.state == state) return
        Timber.tag(TAG).i("stateChanged->state->$state")
        this.state = state
        // Only the final outcome of a user-started connect is logged; intermediate states such as
        // connecting leave the flag set until Connected or Stopped arrives.
        if (isStartConnecting) {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val firebaseBundle = Bundle()
            if (state == BaseService.State.Connected) {
                Timber.tag("MainActivity--").i("success-->currentIp-->$mCurrentIP")
                firebaseBundle.putString("vpn_connect_status", "success")
                firebaseBundle.putString("vpn_connect_location", mCurrentIP)
                firebaseAnalytics.logEvent("vpn_connect", firebaseBundle)
                isStartConnecting = false
            } else if (state == BaseService.State.Stopped) {
                Timber.tag("MainActivity--").i("failed-->currentIp-->$mCurrentIP")
                firebaseBundle.putString("vpn_connect_status", "failed")
                firebaseBundle.putString("vpn_connect_location", mCurrentIP)
                firebaseAnalytics.logEvent("vpn_connect", firebaseBundle)
                isStartConnecting = false
            }
        }

        // The home switch is refreshed only for Connected and Stopped, so it keeps its last value
        // through transitional states.
        if (this.state == BaseService.State.Connected) {
            mHomeFragment?.setVpnOn(this.state.canStop)
        } else if (this.state == BaseService.State.Stopped) {
            mHomeFragment?.setVpnOn(this.state.canStop)
        }
    }

    override fun trafficUpdated(profileId: Long, stats: TrafficStats) {
        super.trafficUpdated(profileId, stats)
    }

    override fun trafficPersisted(profileId: Long) {
        super.trafficPersisted(profileId)
        Timber.tag(TAG).i("trafficPersisted")
    }

    override fun onServiceConnected(service: IShadowsocksService) {
        // The service reports its state as an index into BaseService.State, converted here to the
        // enum.
        state = BaseService.State.values()[service.state]
        Timber.tag(TAG).i("onServiceConnected->msg->%s", BaseService.State.values()[service.state])
        if (state == BaseService.State.Connected) {
            mHomeFragment?.setVpnOn(state.canStop)
        } else if (state == BaseService.State.Stopped) {
            mHomeFragment?.setVpnOn(state.canStop)
        }
    }

    override fun onServiceDisconnected() {
        super.onServiceDisconnected()
        Timber.tag(TAG).i("onServiceDisconnected")
        // Losing the binding is treated as Idle, so the home switch shows off until the service
        // reconnects.
        state = BaseService.State.Idle
        mHomeFragment?.setVpnOn(state.canStop)
    }

    override fun onBinderDied() {
        super.onBinderDied()
        Timber.tag(TAG).i("onBinderDied")
        // Disconnecting first clears the dead binding so connect can bind again.
        connection.disconnect(this)
        connection.connect(this, this)
    }

    override fun onPreferenceDataStoreChanged(store: PreferenceDataStore, key: String) {
        Timber.tag(TAG).i("onPreferenceDataStoreChanged")
    }

    override fun onAdmobNativeAdReady(nativeAd: UnifiedNativeAd?) {
    }

    override fun onNativeAdReady(nativeAd: NativeAd?, ad: Ad?) {
    }

    override fun onBannerNativeReady(nativeBannerAd: NativeBannerAd?, ad: Ad?) {
    }

    override fun onNoResult() {
    }

    override fun onInterstitialAdDismiss() {
    }

    private fun loadSwitchTabInterstitialAd() {
        // Expected config shape: an object whose "ids" array holds entries with source, type,
        // priority, id and expired_time.
        val adConfig: String? =
            AdConfigStorage.getInstance()?.getAdConfig("tab_switch_interstitial")
        // Null or empty config skips loading, so the tab-switch fields stay as they were.
        if (TextUtils.isEmpty(adConfig)) return
        try {
            val jsonObject = JSONObject(adConfig)
            // A missing key in any entry throws JSONException, which is caught below, and then no
            // ad is requested at all.
            val idsArray: JSONArray = jsonObject.getJSONArray("ids")
            val adConfigList = ArrayList<AdConfig>()
            for (i in 0 until idsArray.length()) {
                val idObject = idsArray.getJSONObject(i)
                val config = AdConfig()
                config.source = idObject.getString("source")
                config.type = idObject.getString("type")
                config.priority = idObject.getInt("priority")
                config.id = idObject.getString("id")
                config.expired_time = idObject.getInt("expired_time")
                adConfigList.add(config)
            }
            // Ascending priority, so an entry with priority 1 comes before one with priority 2 in
            // the list handed to AdCore.
            adConfigList.sortWith(Comparator.comparingInt(AdConfig::priority));
            // A separate listener is used so the result lands in the tab-switch fields and not in
            // the play-video ones handled by this activity's own callbacks.
            AdCore.loadInterstitialAd(this, adConfigList, object : LoadAdResult {
                override fun onInterstitialAdReady(interstitialAd: InterstitialAd, ad: Ad) {
                    mSwitchTabInterstitialAd = interstitialAd
                }

                override fun onMobInterstitialAdReady(
                    interstitialAd: com.google.android.gms.ads.InterstitialAd,
                ) {
                    mobSwitchTabInterstitialAd = interstitialAd
                }

                override fun onAdmobNativeAdReady(nativeAd: UnifiedNativeAd) {
                }

                override fun onNativeAdReady(nativeAd: NativeAd, ad: Ad) {
                }

                override fun onBannerNativeReady(nativeBannerAd: NativeBannerAd, ad: Ad) {
                }

                override fun onInterstitialAdDismiss() {
                }

                override fun onNoResult() {
                }
            })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun loadInterstitialAd() {
        val adConfig: String? =
            AdConfigStorage.getInstance()?.getAdConfig("play_video_interstitial")
        // Same parsing as the tab-switch loader, but with a different config key, and results go
        // to this activity's LoadAdResult methods.
        if (TextUtils.isEmpty(adConfig)) {
            return
        }
        try {
            val jsonObject = JSONObject(adConfig)
            val idsArray: JSONArray = jsonObject.getJSONArray("ids")
            val adConfigList = ArrayList<AdConfig>()
            for (i in 0 until idsArray.length()) {
                val idObject = idsArray.getJSONObject(i)
                val config = AdConfig()
                config.source = idObject.getString("source")
                config.type = idObject.getString("type")
                config.priority = idObject.getInt("priority")
                config.id = idObject.getString("id")
                config.expired_time = idObject.getInt("expired_time")
                adConfigList.add(config)
            }
            adConfigList.sortWith(Comparator.comparingInt(AdConfig::priority));
            // Passing this routes the result to onInterstitialAdReady or onMobInterstitialAdReady,
            // which fill the play-video fields.
            AdCore.loadInterstitialAd(this, adConfigList, this)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun showInterstitialAd() {
        // The common case before any load has finished; onResume calls this every time, so it must
        // return quietly.
        if (mInterstitialAd == null && admobInterstitialAd == null) {
            Timber.tag(TAG).e("mInterstitialAd == null  && admobInterstitialAd == null")
            return
        }
        // Facebook takes precedence, and the ad is shown only if it is loaded and not invalidated.
        if (mInterstitialAd != null) {
            Timber.tag(TAG).e("mInterstitialAd != null")
            if (!mInterstitialAd!!.isAdLoaded) {
                Timber.tag(TAG).e("!mInterstitialAd.isAdLoaded()")
                return
            }
            if (mInterstitialAd!!.isAdInvalidated) {
                Timber.tag(TAG).e("mInterstitialAd.isAdInvalidated()")
                return
            }
            mInterstitialAd!!.show()
        } else {
            // Reached only when the Facebook field is null, so the guard above ensures the AdMob
            // field is set.
            if (!admobInterstitialAd!!.isLoaded) {
                Timber.tag(TAG).e("!admobInterstitialAd.isLoaded()")
                return
            }
            admobInterstitialAd!!.show()
        }
    }

    /**
     * 根据配置的概率选择服务器地址
     */
    private fun foundLocation() {
        // Server config is a JSON array of objects with ip, remotePort, password, method and rate;
        // only ip and rate are used for the choice.
        val dataConfig: String? =
            ServiceConfigStorage.getInstance()?.getServiceConfig()
        try {
            // Any exception while parsing or selecting lands in the catch below, which resets the
            // address.
            val array = JSONArray(dataConfig)
            val serviceConfigs: MutableList<ServiceConfig?> = ArrayList()
            for (i in 0 until array.length()) {
                val jsonObject = array.getJSONObject(i)
                val serviceConfig = ServiceConfig()
                serviceConfig.ip = jsonObject.getString("ip")
                serviceConfig.remotePort = jsonObject.getInt("remotePort")
                serviceConfig.password = jsonObject.getString("password")
                serviceConfig.method = jsonObject.getString("method")
                serviceConfig.rate = jsonObject.getInt("rate")
                serviceConfigs.add(serviceConfig)
            }
            // Draw in 1..10 compared against rates as cumulative thresholds: with rates 3 and 10,
            // a draw of 2 picks the first server and a draw of 5 picks the second.
            val randoms = (1..10).random()
            Timber.tag("MainActivity--").i("foundLocation-->randoms-->$randoms")
            // If no rate reaches the draw, mCurrentIP keeps its earlier value.
            for (serviceConfig in serviceConfigs) {
                if (randoms <= serviceConfig!!.rate) {
                    mCurrentIP = serviceConfig.ip
                    Timber.tag("MainActivity--").i("foundLocation-->currentIp-->$mCurrentIP")
                    break
                }
            }
        } catch (e: Exception) {
            // Falls back to the same address the field starts with, so onOpenVpn still has a host
            // to match.
            mCurrentIP = "203.0.113.10"
            Timber.tag("MainActivity--").i("foundLocation-->Exception-->$mCurrentIP")
        }
    }
}
