package com.dallalor.zenratia.util

import android.annotation.SuppressLint
import android.content.Context

import kotlin.jvm.JvmStatic

/**
 * 试卷数据的 SharedPreferences 存储工具
 */
@SuppressLint("StaticFieldLeak")
object PaperDataSPUtil {

    /**
     * Every method uses this one private file, so clear only wipes paper data and leaves other
     * preferences alone.
     */
    private const val SHARED_PREFERENCES_NAME = "paper_data"
    /**
     * init must run before any other method, or the first access throws
     * UninitializedPropertyAccessException; the Context passed in is held for the life of the
     * process.
     */
    lateinit var context: Context

    fun init(c: Context) {
        context = c
    }

    /**
     * 清除全部数据
     */
    @JvmStatic
    fun clear() {
        // apply returns before the disk write finishes; readers in this process see the change at
        // once.
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().apply()
    }

    /**
     * 保存字符串
     *
     * @param key 关联Key
     * @param value 字符串
     */
    @JvmStatic
    fun saveString(key: String, value: String) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }

    /**
     * （默认值为'')取数据
     *
     * @param key     关联Key
     * @param default 默认值
     * @return 结果
     */
    @JvmStatic
    fun getString(key: String, default: String = ""): String {
        // Never returns null; a missing key yields the default, and the elvis only covers the
        // platform type.
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, default) ?: ""
    }

    /**
     * 保存int
     *
     * @param key   关联key
     * @param value 值
     */
    @JvmStatic
    fun saveInteger(key: String, value: Int) {
        // Each key keeps the type it was saved with; reading it with a getter for another type
        // throws ClassCastException.
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply()
    }

    /**
     * （默认值为0）取数据
     *
     * @param key          关联Key
     * @param defaultValue 默认值
     * @return 结果
     */
    @JvmStatic
    fun getInteger(key: String, defaultValue: Int = 0): Int {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(key, defaultValue)
    }

    /**
     * 保存long
     *
     * @param key   关键字
     * @param value 数据
     */
    @JvmStatic
    fun saveLong(key: String, value: Long) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putLong(key, value).apply()
    }

    /**
     * （默认值为0）取数据
     *
     * @param key          关联Key
     * @param defaultValue 默认值
     * @return 结果
     */
    @JvmStatic
    fun getLong(key: String, defaultValue: Long = 0L): Long {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getLong(key, defaultValue)
    }

    /**
     * 保存float
     *
     * @param key   关键字
     * @param value 数据
     */
    @JvmStatic
    fun saveFloat(key: String, value: Float) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putFloat(key, value).apply()
    }

    /**
     * （默认值为0）取数据
     *
     * @param key          关联Key
     * @param defaultValue 默认值
     * @return 结果
     */
    @JvmStatic
    fun getFloat(key: String, defaultValue: Float = 0f): Float {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getFloat(key, defaultValue)
    }

    /**
     * 保存boolean
     *
     * @param key   关键字
     * @param value 数据
     */
    @JvmStatic
    fun saveBoolean(key: String, value: Boolean) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply()
    }

    /**
     * （默认值为false）取数据
     *
     * @param key          关联Key
     * @param defaultValue 默认值
     * @return 结果
     */
    @JvmStatic
    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean(key, defaultValue)
    }

    /**
     * 保存Set
     *
     * @param key   关联Key
     * @param value 值
     */
    @JvmStatic
    fun saveStringSet(key: String, value: MutableSet<String>?) {
        // Passing null removes the key.
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putStringSet(key, value).apply()
    }

    /**
     * 获取Set
     *
     * @param key 关联Key
     * @return 值
     */
    @JvmStatic
    fun getStringSet(key: String): Set<String>? {
        // Returns null when the key is missing; the returned set must not be modified.
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getStringSet(key, null)
    }

    /**
     * 删除指定Key的数据
     *
     * @param key 关联Key
     */
    @JvmStatic
    fun removeKey(key: String) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().remove(key).apply()
    }

}
