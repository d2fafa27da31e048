package com.dallalor.zenratia.util

import com.google.gson.Gson
import com.google.gson.JsonParser

/**
 * JSON helpers over Gson: lists and objects from cached strings, objects to strings.
 */
object JsonParse {
    private val gson = Gson()

    /** A JSON array text as a list of [clazz]; an empty or blank text gives an empty list. */
    @JvmStatic
    fun <T> jsonString2List(json: String?, clazz: Class<T>): ArrayList<T> {
        val list = ArrayList<T>()
        if (json.isNullOrBlank()) return list
        JsonParser.parseString(json).asJsonArray.forEach { list.add(gson.fromJson(it, clazz)) }
        return list
    }

    @JvmStatic
    fun <T> getEntity(json: String?, clazz: Class<T>): T? =
        if (json.isNullOrBlank()) null else gson.fromJson(json, clazz)

    @JvmStatic
    fun toJson(obj: Any?): String = gson.toJson(obj)

    /**
     * Empty-string values (`"key":""`) become null, so a field that the server leaves empty where
     * an object or number is expected reads as absent instead of failing the parse.
     */
    @JvmStatic
    fun jsonEmpty2null(json: String): String = json.replace(Regex(""":\s*""(?=\s*[,}\]])"""), ":null")
}
