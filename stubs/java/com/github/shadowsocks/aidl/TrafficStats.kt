/* Stand-in for the shadowsocks core (the VPN engine can't run here): traffic counters; no traffic
 * is routed, so they stay at zero. */
package com.github.shadowsocks.aidl

data class TrafficStats(
    var txRate: Long = 0L,
    var rxRate: Long = 0L,
    var txTotal: Long = 0L,
    var rxTotal: Long = 0L,
)
