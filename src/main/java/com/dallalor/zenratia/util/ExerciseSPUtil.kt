/*
 * Stores course-selection and exercise values as strings and ints in a private preferences file
 * named by SHARED_PREFERENCES_NAME, using the key constants declared here. init must run before
 * any other call, because context is lateinit and reading it earlier throws. Writes use apply,
 * which updates the in-memory values at once and saves to disk in the background.
 */
package com.dallalor.zenratia.util

import android.content.Context
import android.content.SharedPreferences

object ExerciseSPUtil {

    fun init(c:Context){
        this.context = c
    }

    const val KEY_EXERCISE_SIZE = "exerciseSize"

    const val KEY_TYPE_SELECT_COURSE_NAME = "typeSelectCourseName"

    const val KEY_TYPE_SELECT_COURSE_ID = "typeSelectCourseID"

    const val KEY_TYPE_SELECT_STRUCTURE_URL = "typeSelectStructureUrl"

    const val KEY_CHAPTER_SELECT_COURSE_NAME = "chapterSelectCourseName"

    const val KEY_CHAPTER_SELECT_COURSE_ID = "chapterSelectCourseID"

    const val KEY_CHAPTER_SELECT_STRUCTURE_URL = "chapterSelectStructureUrl"

    const val KEY_EBANK_EXERCISE_ENTRY = "ebank_exercise_entry"

    private const val SHARED_PREFERENCES_NAME = "exercise_sp"

    /**
     * Set only by init; every method except the two integer ones reads it.
     */
    lateinit var context:Context

    fun getSharedPreferences(): SharedPreferences {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
    }
    /**
     * 清除数据
     */
    @JvmStatic
    fun clear() {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().apply()
    }

    /**
     * 将字符串键值对存进sp
     */
    @JvmStatic
    fun saveString(key: String, value: String) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }

    /**
     * 通过key|默认值获取String
     */
    @JvmStatic
    fun getString(key: String, default: String = ""): String {
        // If the stored value comes back null, this returns an empty string rather than default.
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, default) ?: return ""
    }

    /**
     * 将int键值对存进sp
     */
    @JvmStatic
    fun saveInteger(key: String, value: Int) {
        // This uses the context held by SharePreferencesUtil, not the one from init, so that
        // object must be initialised before the integer methods run; the file name is the same.
        SharePreferencesUtil.context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply()
    }

    /**
     * 通过key|默认值获取Integer
     */
    @JvmStatic
    fun getInteger(key: String, defaultValue: Int = 0): Int {
        return SharePreferencesUtil.context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(key, defaultValue)
    }

    /**
     * 删除键值
     */
    @JvmStatic
    fun removeKey(key: String) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().remove(key).apply()
    }
}
