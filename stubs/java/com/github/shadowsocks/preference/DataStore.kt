/* Stand-in for the shadowsocks core (the VPN engine can't run here): the settings store, kept in
 * memory. Each put tells the registered listeners. */
package com.github.shadowsocks.preference

import androidx.preference.PreferenceDataStore
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

object DataStore {
    val publicStore: MemoryDataStore = MemoryDataStore()
}

/** A PreferenceDataStore over a map, with change listeners. */
class MemoryDataStore : PreferenceDataStore() {
    private val values = ConcurrentHashMap<String, Any>()
    private val listeners = CopyOnWriteArraySet<OnPreferenceDataStoreChangeListener>()

    fun registerChangeListener(listener: OnPreferenceDataStoreChangeListener) {
        listeners.add(listener)
    }

    fun unregisterChangeListener(listener: OnPreferenceDataStoreChangeListener) {
        listeners.remove(listener)
    }

    private fun put(key: String, value: Any?) {
        if (value == null) values.remove(key) else values[key] = value
        for (listener in listeners) listener.onPreferenceDataStoreChanged(this, key)
    }

    private inline fun <reified T> get(key: String, defValue: T): T = values[key] as? T ?: defValue

    override fun putString(key: String, value: String?) = put(key, value)
    override fun putStringSet(key: String, values: MutableSet<String>?) = put(key, values?.toMutableSet())
    override fun putInt(key: String, value: Int) = put(key, value)
    override fun putLong(key: String, value: Long) = put(key, value)
    override fun putFloat(key: String, value: Float) = put(key, value)
    override fun putBoolean(key: String, value: Boolean) = put(key, value)

    override fun getString(key: String, defValue: String?): String? = get(key, defValue)
    @Suppress("UNCHECKED_CAST")
    override fun getStringSet(key: String, defValues: MutableSet<String>?): MutableSet<String>? =
        values[key] as? MutableSet<String> ?: defValues
    override fun getInt(key: String, defValue: Int): Int = get(key, defValue)
    override fun getLong(key: String, defValue: Long): Long = get(key, defValue)
    override fun getFloat(key: String, defValue: Float): Float = get(key, defValue)
    override fun getBoolean(key: String, defValue: Boolean): Boolean = get(key, defValue)
}
