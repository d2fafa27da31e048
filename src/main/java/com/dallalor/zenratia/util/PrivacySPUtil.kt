/*
 * Keeps values in the private "privacy_data" preferences file through static String and Int
 * helpers, each of which reopens the file by name. init must supply the context before any call,
 * or reading the lateinit context throws.
 */
package com.dallalor.zenratia.util

import android.content.Context
import android.content.SharedPreferences

object PrivacySPUtil {
    /**
     * getInteger defaults to 0, the same as privacy_default, so a key that was never saved reads
     * as privacy_default; 1 and 2 appear only once saveInteger writes them.
     */
    public const val privacy_default = 0
    public const val privacy_yes = 1
    public const val privacy_no = 2


    private const val SHARED_PREFERENCES_NAME = "privacy_data"
    lateinit var context: Context
    fun init(
        c: Context
    ) {
        this.context = c
    }

    /**
     * @description 获取SharedPreferences
     */
    fun getSharedPreferences(): SharedPreferences {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
    }


    /**
     * @description 清除里面所有数据
     */
    @JvmStatic
    fun clear() {
        // apply updates the in-memory map at once and writes to disk asynchronously, so a read
        // right after sees the change.
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().apply()
    }

    /**
     * @description 存数据
     * @param value 数据
     */
    @JvmStatic
    fun saveString(key: String, value: String) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }

    /**
     * @description 取数据
     * @param default 默认值
     */
    @JvmStatic
    fun getString(key: String, default: String = ""): String {
        // A missing key returns default; the elvis guards the platform-typed result so the return
        // is never null.
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, default) ?: ""
    }

    /**
     * @description 存数据
     * @param value 数据
     */
    @JvmStatic
    fun saveInteger(key: String, value: Int) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply()
    }

    /**
     * @description 取数据
     * @param defaultValue 默认值
     */
    @JvmStatic
    fun getInteger(key: String, defaultValue: Int = 0): Int {
        // If the key holds a String written by saveString, getInt throws ClassCastException, so
        // each key must keep a single type.
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(key, defaultValue)
    }

    /**
     * @description 移除key对应的数据
     * @param key 删除数据的key
     */
    @JvmStatic
    fun removeKey(key: String) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().remove(key).apply()
    }
}
