/*
 * Stores and reads typed key/value pairs in the private SharedPreferences file "zenratia_net".
 * init must be called first, because every method reads the lateinit context. Each method looks up
 * the preferences by name again and writes through apply(), so a new value can be read back at
 * once while the disk write finishes later. Getters return the caller's default when the key is
 * absent.
 */
package com.dallalor.zenratia.util

import android.content.Context
import kotlin.jvm.JvmStatic

/**
 * 网络数据的 SharedPreferences 存储
 *
 */
object SPNetDataUtil {

    private const val SHARED_PREFERENCES_NAME = "zenratia_net"

    /**
     * Calling any method before init throws UninitializedPropertyAccessException.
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
        // Removes only the keys in "zenratia_net". Files opened under other names are untouched.
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().apply()
    }

    @JvmStatic
    fun saveString(key: String, value: String) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit().putString(key, value).apply()
    }

    @JvmStatic
    fun getString(key: String, default: String = ""): String {
        // A missing key gives the caller's default, so getString("k", "x") returns "x". The ?:
        // only turns a null result from the platform into an empty string.
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getString(key, default) ?: ""

    }

    /**
     * A key must always be read with the type it was saved with. Reading an int key through
     * getLong or getString throws ClassCastException.
     */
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
        // Returns null rather than an empty set when the key is absent.
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getStringSet(key, null)
    }

    @JvmStatic
    fun removeKey(key: String) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().remove(key).apply()
    }


}
