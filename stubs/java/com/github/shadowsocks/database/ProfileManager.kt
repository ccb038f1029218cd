/* Stand-in for the shadowsocks core (the VPN engine can't run here): the profiles, kept in memory
 * (no database). Ids are given from 1, and again from 1 after clear(). */
package com.github.shadowsocks.database

import java.sql.SQLException

object ProfileManager {
    interface Listener {
        fun onAdd(profile: Profile)
        fun onRemove(profileId: Long)
        fun onCleared()
        fun reloadProfiles()
    }

    var listener: Listener? = null

    private val profiles = LinkedHashMap<Long, Profile>()
    private var nextId = 1L

    /** Stores the profile under a new id (set on it) and answers it; tells the listener onAdd. */
    @Throws(SQLException::class)
    fun createProfile(profile: Profile): Profile {
        synchronized(this) {
            profile.id = nextId++
            profiles[profile.id] = profile
        }
        listener?.onAdd(profile)
        return profile
    }

    /** The profile with this id, or null. */
    @Synchronized
    fun getProfile(id: Long): Profile? = profiles[id]

    /** All profiles in creation order. */
    @Synchronized
    fun getActiveProfiles(): MutableList<Profile?>? = profiles.values.toMutableList<Profile?>()

    /** Removes every profile; tells the listener onCleared. */
    fun clear() {
        synchronized(this) {
            profiles.clear()
            nextId = 1L
        }
        listener?.onCleared()
    }
}
