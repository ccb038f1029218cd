/* Stand-in for the shadowsocks core (the VPN engine can't run here): a "binding" to the in-memory
 * service kept by Core. Every callback is posted on the main looper, as a real binding's would be. */
package com.github.shadowsocks.aidl

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.github.shadowsocks.Core
import com.github.shadowsocks.bg.BaseService

class ShadowsocksConnection(val listenForDeath: Boolean = false) {
    interface Callback {
        fun stateChanged(state: BaseService.State, profileName: String?, msg: String?)
        fun onServiceConnected(service: IShadowsocksService)
        fun trafficUpdated(profileId: Long, stats: TrafficStats) {}
        fun trafficPersisted(profileId: Long) {}
        fun onServiceDisconnected() {}
        fun onBinderDied() {}
    }

    /** The service handed to onServiceConnected: its state is read live from Core. */
    private object Service : IShadowsocksService {
        override val state: Int get() = Core.state.ordinal
    }

    internal var callback: Callback? = null
        private set

    /** Kept only; no traffic is routed, so no traffic updates are sent. */
    private var bandwidthTimeoutMs = 0L

    /** Binds to the service; a second call while bound does nothing. */
    fun connect(context: Context, callback: Callback) {
        if (this.callback != null) return
        this.callback = callback
        Core.connections.add(this)
        Handler(Looper.getMainLooper()).post {
            if (this.callback === callback) callback.onServiceConnected(Service)
        }
    }

    /** Unbinds: the callback gets nothing more (no onServiceDisconnected, as with a real unbind). */
    fun disconnect(context: Context) {
        Core.connections.remove(this)
        callback = null
    }

    fun setBandwidthTimeout(timeout: Long) {
        bandwidthTimeoutMs = timeout
    }
}
