/* Stand-in for the shadowsocks core (the VPN engine can't run here): the bound service as seen by
 * a ShadowsocksConnection. */
package com.github.shadowsocks.aidl

interface IShadowsocksService {
    /** The current state, as an ordinal of BaseService.State. */
    val state: Int
}
