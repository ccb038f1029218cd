/* Stand-in for the shadowsocks core (the VPN engine can't run here): the service states only. */
package com.github.shadowsocks.bg

object BaseService {
    /** The states of the VPN service; canStop is true while a stop makes sense. */
    enum class State(val canStop: Boolean = false) {
        Idle,
        Connecting(true),
        Connected(true),
        Stopping,
        Stopped,
    }
}
