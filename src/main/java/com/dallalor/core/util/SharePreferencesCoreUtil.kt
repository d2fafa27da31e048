/*
 * Wraps one private SharedPreferences file, named by SHARED_PREFERENCES_NAME, behind typed save
 * and get calls. init must run before any other call, since context is lateinit and reading it
 * unset throws UninitializedPropertyAccessException. Each call looks up the preferences by name
 * again. Writes use apply(), which updates memory at once and writes to disk in the background, so
 * a read right after a save sees the new value but disk failures are not reported. @JvmStatic lets
 * Java code call these as static methods.
 */
package com.dallalor.core.util

import android.content.Context

import kotlin.jvm.JvmStatic

object SharePreferencesCoreUtil {
  private const val SHARED_PREFERENCES_NAME = "hlsapp"

  /**
   * Holds whatever Context init receives for as long as this object lives.
   */
  lateinit var context: Context

  fun init(c: Context) {
    context = c
  }
  
  @JvmStatic
  fun saveString(key: String, value: String?) {
    context
        .getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
        .edit()
        .putString(key, value)
        .apply()
  }

    @JvmStatic
    fun getString(key: String, defaultValue: String = ""): String {
        // The elvis fallback keeps the result non-null even when the stored value is null.
        return context
            .getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
            .getString(key, defaultValue) ?: ""
    }

  @JvmStatic
  fun saveInteger(key: String, value: Int) {
    context
        .getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
        .edit()
        .putInt(key, value)
        .apply()
  }

    @JvmStatic
    fun getInteger(key: String, defaultValue: Int = 0): Int {
        return context
            .getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
            .getInt(key, defaultValue)
    }

  @JvmStatic
  fun saveLong(key: String, value: Long) {
    context
        .getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
        .edit()
        .putLong(key, value)
        .apply()
  }

    @JvmStatic
    fun getLong(key: String, defaultValue: Long = 0): Long {
        return context
            .getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
            .getLong(key, defaultValue)
    }

  @JvmStatic
  fun saveFloat(key: String, value: Float) {
    context
        .getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
        .edit()
        .putFloat(key, value)
        .apply()
  }

    @JvmStatic
    fun getFloat(key: String, defaultValue: Float = 0f): Float {
        return context
            .getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
            .getFloat(key, defaultValue)
    }

  @JvmStatic
  fun saveBoolean(key: String, value: Boolean) {
    context
        .getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
        .edit()
        .putBoolean(key, value)
        .apply()
  }

    @JvmStatic
    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        return context
            .getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
            .getBoolean(key, defaultValue)
    }

  @JvmStatic
  fun saveStringSet(key: String, value: Set<String>?) {
    context
        .getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
        .edit()
        .putStringSet(key, value)
        .apply()
  }

    @JvmStatic
    fun getStringSet(key: String): Set<String>? {
        return context
            .getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
            .getStringSet(key, null)
    }

    @JvmStatic
    fun removeKey(key: String) {
    context
        .getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
        .edit()
        .remove(key)
        .apply()
  }

    @JvmStatic
    fun contains(key: String): Boolean {
        return context
            .getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
            .contains(key)
    }
}
