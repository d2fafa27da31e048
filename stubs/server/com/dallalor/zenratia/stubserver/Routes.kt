// Stand-in for the app's backend: the route table of the backend stand-in. Each endpoint is one line
// `enc("METHOD path") { req -> data }` (or `plain(...)` for an unencrypted service), the path as written in
// the app's Retrofit service interface (net/service/*.kt); each area's calls are added in their own file.
package com.dallalor.zenratia.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

object Routes {
    fun registerAll(s: BackendStandIn) {
        s.appRoutes()
        s.accountRoutes()
        s.homeRoutes()
        s.userRoutes()
        s.productRoutes()
        s.commerceRoutes()
        s.studyRoutes()
        s.exerciseRoutes()
        s.examRoutes()
        s.classRoutes()
        s.miscRoutes()
        s.oldApiRoutes()
        s.meRoutes()
    }
}

/** The page number and size of a list call: path {page}/{size} or the page parameters in query or body. */
fun Req.pageNo(): Int = (s("page") ?: s("pageNum") ?: s("currentPage"))?.toIntOrNull() ?: 1

fun Req.pageSize(def: Int = 20): Int = (s("size") ?: s("pageSize") ?: s("limit"))?.toIntOrNull() ?: def

fun Req.paged(items: List<JsonElement>, def: Int = 20): JsonObject = page(items, pageNo(), pageSize(def))

/** A copy of an object with some keys dropped. */
fun JsonObject.without(vararg keys: String): JsonObject = deepCopy().also { o -> keys.forEach { o.remove(it) } }

fun jsonOf(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
    pairs.forEach { (k, v) ->
        when (v) {
            null -> add(k, null)
            is JsonElement -> add(k, v)
            is Number -> addProperty(k, v)
            is Boolean -> addProperty(k, v)
            else -> addProperty(k, v.toString())
        }
    }
}

fun JsonObject.has(key: String, value: String): Boolean {
    val e = get(key) ?: return false
    return if (e is JsonArray) e.any { it.isJsonPrimitive && it.asString == value } else e.isJsonPrimitive && e.asString == value
}
