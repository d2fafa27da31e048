/*
 * Stores and reads typed key/value pairs in the private SharedPreferences file "hlsapp". The
 * methods are the same as in SPNetDataUtil, plus contains and a saveString that accepts null. Call
 * init before any other method, because context is lateinit. Each write is applied asynchronously
 * with apply(), and each getter returns the caller's default for an absent key.
 */
package com.dallalor.zenratia.util

import android.content.Context
import kotlin.jvm.JvmStatic

object SharePreferencesUtil {

    /**
     * A separate file from SPNetDataUtil's "zenratia_net"; clear() and removeKey affect only this
     * one.
     */
    private const val SHARED_PREFERENCES_NAME = "hlsapp"

    /**
     * Any access before init throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    fun init(c:Context){
        context = c
    }
    /**
     * 清除所有数据
     */
    @JvmStatic
    fun clear() {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().apply()
    }

    @JvmStatic
    fun saveString(key: String, value: String?) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(key, value)
                .apply()
    }

    @JvmStatic
    fun getString(key: String, default: String = ""): String {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getString(key, default) ?: ""

    }

    @JvmStatic
    fun saveInteger(key: String, value: Int) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit()
                .putInt(key, value)
                .apply()
    }

    @JvmStatic
    fun getInteger(key: String, default: Int = 0): Int {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getInt(key, default)
    }

    @JvmStatic
    fun saveLong(key: String, value: Long) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit()
                .putLong(key, value)
                .apply()
    }

    @JvmStatic
    fun getLong(key: String, default: Long = 0): Long {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getLong(key, default)
    }

    @JvmStatic
    fun saveFloat(key: String, value: Float) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit()
                .putFloat(key, value)
                .apply()
    }

    @JvmStatic
    fun getFloat(key: String, default: Float = 0f): Float {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getFloat(key, default)

    }

    @JvmStatic
    fun saveBoolean(key: String, value: Boolean) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(key, value)
                .apply()
    }

    @JvmStatic
    fun getBoolean(key: String, default: Boolean = false): Boolean {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getBoolean(key, default)
    }

    @JvmStatic
    fun saveStringSet(key: String, value: Set<String>?) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putStringSet(key, value).apply()
    }

    @JvmStatic
    fun getStringSet(key: String): Set<String>? {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getStringSet(key, null)
    }

    @JvmStatic
    fun removeKey(key: String) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().remove(key).apply()
    }

    @JvmStatic
    fun contains(key: String): Boolean {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .contains(key)
    }

}
