/*
 * Provides typed static wrappers over the private "prod_net" preferences file, with one save/get
 * pair per SharedPreferences value type plus removeKey. Every call looks the file up by name and
 * writes through apply, so in-process reads see a write immediately while it reaches disk later.
 * init must run first, because every method reads the lateinit context.
 */
package com.dallalor.zenratia.util

import android.content.Context

object ProdNetSPUtil {
    private const val SHARED_PREFERENCES_NAME = "prod_net"
    lateinit var context: Context
    fun init(c: Context) {
        this.context = c
    }


    @JvmStatic
    fun saveString(key: String, value: String) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
            .putString(key, value).apply()
    }

    @JvmStatic
    fun getString(key: String, default: String = ""): String {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
            .getString(key, default) ?: ""
    }

    @JvmStatic
    fun saveInteger(key: String, value: Int) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
            .putInt(key, value).apply()
    }

    /**
     * Getters return the given default when the key is absent; a key saved with a different type
     * makes the typed getter throw ClassCastException, for example getInteger on a key written by
     * saveLong.
     */
    @JvmStatic
    fun getInteger(key: String, defaultValue: Int = 0): Int {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
            .getInt(key, defaultValue)
    }

    @JvmStatic
    fun saveLong(key: String, value: Long) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
            .putLong(key, value).apply()
    }

    @JvmStatic
    fun getLong(key: String, defaultValue: Long = 0): Long {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
            .getLong(key, defaultValue)
    }

    @JvmStatic
    fun saveFloat(key: String, value: Float) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
            .putFloat(key, value).apply()
    }

    @JvmStatic
    fun getFloat(key: String, defaultValue: Float = 0.0F): Float {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
            .getFloat(key, defaultValue)
    }

    @JvmStatic
    fun saveBoolean(key: String, value: Boolean) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
            .putBoolean(key, value).apply()
    }

    @JvmStatic
    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
            .getBoolean(key, defaultValue)
    }

    /**
     * Passing null removes the key, since putStringSet treats a null value like remove.
     */
    @JvmStatic
    fun saveStringSet(key: String, value: Set<String>?) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
            .putStringSet(key, value).apply()
    }

    /**
     * Returns null when the key is absent. The returned set is the preferences' own instance, so
     * it must be copied before being modified.
     */
    @JvmStatic
    fun getStringSet(key: String): MutableSet<String>? {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
            .getStringSet(key, null)
    }

    /**
     * Removal is queued through apply like every write, so a getter called right after already
     * sees the default.
     */
    @JvmStatic
    fun removeKey(key: String) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
            .remove(key).apply()
    }
}
