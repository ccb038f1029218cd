/* Stand-in for the shadowsocks core (the VPN engine can't run here): an in-memory service state
 * machine driven by startService/stopService; each change goes to every connected
 * ShadowsocksConnection's callback, posted on the main looper. No traffic is routed. */
package com.github.shadowsocks

import android.os.Handler
import android.os.Looper
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.database.Profile
import com.github.shadowsocks.database.ProfileManager
import java.util.concurrent.CopyOnWriteArrayList

object Core {
    /** The current service state. */
    @Volatile
    var state: BaseService.State = BaseService.State.Idle
        private set

    /** The id given to the last switchProfile; 0 while none. */
    var activeProfileId: Long = 0L
        private set

    internal val connections = CopyOnWriteArrayList<ShadowsocksConnection>()

    /** Selects the profile the next startService uses; answers it, or null when the id is unknown. */
    fun switchProfile(id: Long): Profile? {
        activeProfileId = id
        return ProfileManager.getProfile(id)
    }

    /**
     * Starts the service with the switched-to profile: Idle/Stopped -> Connecting -> Connected.
     * Answers false when refused (no profile switched to, or its id unknown); true when started or
     * already running.
     */
    @Synchronized
    fun startService(): Boolean {
        val profile = ProfileManager.getProfile(activeProfileId) ?: return false
        if (state == BaseService.State.Idle || state == BaseService.State.Stopped) {
            changeState(BaseService.State.Connecting, profile.host)
            changeState(BaseService.State.Connected, profile.host)
        }
        return true
    }

    /** Stops a running service: Connected -> Stopping -> Stopped; otherwise does nothing. */
    @Synchronized
    fun stopService() {
        if (!state.canStop) return
        val name = ProfileManager.getProfile(activeProfileId)?.host
        changeState(BaseService.State.Stopping, name)
        changeState(BaseService.State.Stopped, name)
    }

    private fun changeState(newState: BaseService.State, profileName: String?) {
        state = newState
        val targets = connections.toList()
        Handler(Looper.getMainLooper()).post {
            for (connection in targets) {
                if (connection in connections) connection.callback?.stateChanged(newState, profileName, null)
            }
        }
    }
}
