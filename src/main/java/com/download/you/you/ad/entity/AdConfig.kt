package com.download.you.you.ad.entity

/**
 * One ad unit of a placement's "ids" list: the network (source "admob" or "fb"), the ad type, the
 * priority it is tried in (lowest first), the unit id and its expiry time. Kotlin properties, so
 * Kotlin callers can reference them (AdConfig::priority) and Java sees getters and setters.
 */
class AdConfig {
    var source: String = ""
    var type: String = ""
    var priority: Int = 0
    var id: String = ""
    var expired_time: Int = 0
}
