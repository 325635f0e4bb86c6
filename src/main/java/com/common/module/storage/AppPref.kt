/*
 * Wraps two private SharedPreferences files, one for user data and one for hints, behind a
 * process-wide singleton. initialize must run before getInstance, which throws while the stored
 * instance is still null. Reads use a reified getter chosen by the requested type, and writes pick
 * the typed putter from the runtime value and apply in the background. A lazily loaded map of
 * integer levels stays in memory and is saved whole as JSON under one key on each update.
 */
package com.common.module.storage

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

class AppPref(mContext: Context) {

    var sharedPreferences: SharedPreferences
    var sharedPreferencesApp: SharedPreferences

    companion object {
        private const val PREF_NAME = "user_data"
        private const val PREF_HINT_NAME = "app_hint_data"

        private var instance: AppPref? = null

        const val IS_PURCHASE_PENDING = "IS_PURCHASE_PENDING"
        const val REMOVE_ADS_KEY = "REMOVE_ADS_KEY"
        const val DARK_MODE_IS_ACTIVE = "DARK_MODE_IS_ACTIVE"
        const val IS_FROM_PLAY_STORE = "IS_FROM_PLAY_STORE"
        const val LAST_DISCONNECT_TIME = "LAST_DISCONNECT_TIME"
        const val LAST_CONNECT_TIME = "LAST_CONNECT_TIME"

        /**
         *  shared pref keys for equalizer integration
         */
        val EQUALIZER_CHANGED = "equalizerChanged"

        const val EQUALIZER_1 = "equalizer1"
        const val EQUALIZER_2 = "equalizer2"
        const val EQUALIZER_3 = "equalizer3"
        const val EQUALIZER_4 = "equalizer4"
        const val EQUALIZER_5 = "equalizer5"

        const val IS_STATUS_CHANGED = "isStatusChanged"

        const val EEA_USER_KEY = "EEA_USER"

        /**
         * Casting a null instance throws, so any call before initialize fails here.
         */
        @Synchronized
        fun getInstance(): AppPref {
            return instance as AppPref
        }

        /**
         * Only the first call creates the instance; later calls, even with another context, keep
         * it.
         */
        fun initialize(context: Context) {
            if (instance == null) {
                instance = AppPref(context)
            }
        }

    }

    init {
        sharedPreferences = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        sharedPreferencesApp = mContext.getSharedPreferences(PREF_HINT_NAME, Context.MODE_PRIVATE)
    }

    private fun clearAppData() {
        sharedPreferences.edit().clear().apply()
        sharedPreferencesApp.edit().clear().apply()
    }

    private fun clearUserData() {
        sharedPreferences.edit().clear().apply()
    }

    // Generic editor function for set through lambda
    private inline fun edit(shouldApp: Boolean = false, block: (SharedPreferences.Editor) -> Unit) {
        // shouldApp selects the hint file, and the default selects the user file; apply runs after
        // the block so every put in it lands together.
        val editor = if (shouldApp) {
            sharedPreferencesApp.edit()
        } else {
            sharedPreferences.edit()
        }
        block(editor)
        editor.apply()
    }

    inline fun <reified T : Any> getValue(key: String, defaultValue: T): T {
        return sharedPreferences.get(key, defaultValue)
    }

    inline fun <reified T : Any> getAppValue(key: String, defaultValue: T): T {
        return sharedPreferencesApp.get(key, defaultValue)
    }

    /**
     * T's class picks the platform getter, so getValue("k", 5) becomes getInt("k", 5); other types
     * such as Double throw, and a stored value of another type makes the platform getter throw.
     */
    inline fun <reified T : Any> SharedPreferences.get(key: String, defaultValue: T): T {
        return when (T::class) {
            String::class -> getString(key, defaultValue as? String ?: "") as T
            Int::class -> getInt(key, defaultValue as? Int ?: 0) as T
            Boolean::class -> getBoolean(key, defaultValue as? Boolean ?: false) as T
            Float::class -> getFloat(key, defaultValue as? Float ?: 0f) as T
            Long::class -> getLong(key, defaultValue as? Long ?: 0L) as T
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
    }

    /**
     * Other types are saved as their toString text, so a Double 1.5 is stored as "1.5" and must be
     * read back as a String.
     */
    fun setValue(key: String, value: Any) {
        when (value) {
            is String -> edit { it.putString(key, value) }
            is Int -> edit { it.putInt(key, value) }
            is Boolean -> edit { it.putBoolean(key, value) }
            is Float -> edit { it.putFloat(key, value) }
            is Long -> edit { it.putLong(key, value) }
            else -> edit { it.putString(key, value.toString()) }
        }
    }

    /**
     * Unlike setValue, this writes to the hint file, accepts null and throws on types it does not
     * list.
     */
    fun setAppValue(key: String, value: Any?) {
        when (value) {
            is String -> edit(true) { it.putString(key, value) }
            is Int -> edit(true) { it.putInt(key, value) }
            is Boolean -> edit(true) { it.putBoolean(key, value) }
            is Float -> edit(true) { it.putFloat(key, value) }
            is Long -> edit(true) { it.putLong(key, value) }
            // Putting a null string removes the key from the hint file.
            null -> edit(true) { it.putString(key, value) }
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
    }


    /**
     * Starts from the stored JSON on first use, so each save keeps the levels saved before.
     */
    private val mapOfBatteryLevel: MutableMap<String, Int> by lazy {
        // Gson reads JSON numbers as Double, so each value is cut back to Int, for example 85.0 to
        // 85; no saved JSON gives an empty map.
        getMapFromPreferences()?.mapValues { it.value.toInt() }?.toMutableMap() ?: HashMap()
    }

    /**
     * Stores the value under the given key and saves the whole map into shared preferences.
     */
    fun saveMapToPreferences(key:String,level: Int) {
        mapOfBatteryLevel[key] = level
        // The whole map is serialized on every save, so the stored JSON always matches the
        // in-memory map.
        val json = Gson().toJson(mapOfBatteryLevel)
        // The write goes through the singleton rather than this object; both files coincide only
        // when this object is that instance.
        val pref: AppPref = AppPref.getInstance()
        pref.setValue("MAP_PREF_KEY", json)
    }

    /**
     * Returns the map stored on shared preferences as a map.
     *
     * @return The stored map, or null if none is saved.
     */
    fun getMapFromPreferences(): MutableMap<String, Double>? {
        val pref: AppPref = AppPref.getInstance()
        val json = pref.getValue("MAP_PREF_KEY", "")
        // A missing key returns the empty default, which yields null instead of a parse.
        return if (json != "") {
            // The raw MutableMap class drops generic types, so Gson decodes numbers as Double,
            // matching the declared value type.
            Gson().fromJson<MutableMap<String, Double>>(json, MutableMap::class.java)
        } else {
            null
        }
    }
}
