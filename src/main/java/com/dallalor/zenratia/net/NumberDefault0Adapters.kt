/*
 * Gives Gson lenient parsing of primitive numbers. Each subclass supplies its zero and how to read
 * the element. The base class returns that zero for JSON null, "", the string "null", or text that
 * fails number parsing, and writes values back unchanged.
 */
package com.dallalor.zenratia.net

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Number adapters: a blank, "null" or unreadable value gives 0 instead of failing the parse.
 */
abstract class NumberDefault0Adapter<T : Number>(private val zero: T, private val read: (JsonElement) -> T) :
    JsonSerializer<T>, JsonDeserializer<T> {
    override fun serialize(src: T?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        return JsonPrimitive(src)
    }

    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): T {
        try {
            // asString throws for arrays and objects. That exception is swallowed so that read
            // decides what happens to those elements.
            if (json.isJsonNull || json.asString == "" || json.asString == "null") {
                return zero
            }
        } catch (ignore: Exception) {
        }
        // Only NumberFormatException is caught, so "abc" gives zero but an object element still
        // fails the parse.
        return try {
            read(json)
        } catch (e: NumberFormatException) {
            zero
        }
    }
}

/**
 * The string "12.5" fails Integer.parseInt and reads as 0, while the JSON number 12.5 truncates to
 * 12.
 */
class IntegerDefault0Adapter : NumberDefault0Adapter<Int>(0, { it.asInt })

class LongDefault0Adapter : NumberDefault0Adapter<Long>(0L, { it.asLong })

class DoubleDefault0Adapter : NumberDefault0Adapter<Double>(0.0, { it.asDouble })

class FloatDefault0Adapter : NumberDefault0Adapter<Float>(0f, { it.asFloat })
