/*
 * Lets Gson read loosely typed booleans and writes them back as plain JSON booleans.
 */
package com.dallalor.zenratia.net

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type
import java.util.Locale

//boolean 值类型错误解析
class BooleanDefaultAdapter : JsonSerializer<Boolean>, JsonDeserializer<Boolean> {
    override fun serialize(src: Boolean?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        return JsonPrimitive(src);
    }

    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): Boolean {
        try {
            if (json.asString == "" || json.asString == "null") {//如果后台返回""或者null,则返回false
                return false
            }
        } catch (ignore: java.lang.Exception) {
        }
        try {
            // Matches y, yes or true in any case, or exactly "1". Anything else goes to Gson's own
            // parse, so "Yes" gives true while "0" or "no" give false.
            return with(json.asString) {
                "y" == lowercase(Locale.ROOT) ||
                "yes" == lowercase(Locale.ROOT) || "true" == lowercase(Locale.ROOT)
                        || "1" == this || json.asBoolean
            }
        } catch (e2: NumberFormatException) {
            // A parse failure yields false rather than failing the whole object.
            return false
        }
    }
}
