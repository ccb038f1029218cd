/* Stand-in for the shadowsocks core (the VPN engine can't run here): a server profile, kept in
 * memory by ProfileManager. */
package com.github.shadowsocks.database

class Profile {
    /** Given by ProfileManager.createProfile, from 1; 0 until then. */
    var id: Long = 0L
    var host: String = ""
    var remotePort: Int = 8388
    var password: String = ""
    var method: String = "aes-256-cfb"

    override fun toString(): String = "Profile(id=$id, host=$host, remotePort=$remotePort, method=$method)"
}
