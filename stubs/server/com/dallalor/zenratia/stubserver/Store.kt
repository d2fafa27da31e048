// Stand-in for the app's backend: the in-memory store of the backend stand-in, seeded from one data file
// (stubs/server/seed.json, read from the project root or from the class path). Each top-level key of the
// file is a collection (areas, users, products, ...) or a settings object; writes change it in memory only.
// Dates that move with the calendar (today's homework, yesterday's study) are written "${date+N}" / "${date-N}":
// the day N days after / before today, China time.
package com.dallalor.zenratia.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.util.UUID

class Store(val root: JsonObject) {
    private val sessions = HashMap<String, String>()
    private var seq = 100000

    fun nextId(): String = (++seq).toString()

    /** A collection by name (created empty when the seed has none). */
    fun list(name: String): JsonArray =
        root.getAsJsonArray(name) ?: JsonArray().also { root.add(name, it) }

    fun objs(name: String): List<JsonObject> = list(name).map { it.asJsonObject }

    fun cfg(name: String): JsonElement = root.get(name) ?: JsonObject()

    fun find(name: String, key: String, value: String?): JsonObject? =
        objs(name).firstOrNull { it.str(key) == value }

    /** The items of a per-user collection that belong to the user. */
    fun mine(name: String, user: JsonObject): List<JsonObject> = objs(name).filter { it.str("userID") == user.str("ID") }

    fun add(name: String, item: JsonObject, user: JsonObject? = null): JsonObject {
        if (!item.has("ID")) item.addProperty("ID", nextId())
        if (user != null) item.addProperty("userID", user.str("ID"))
        list(name).add(item)
        return item
    }

    fun remove(name: String, pred: (JsonObject) -> Boolean): Int {
        val arr = list(name)
        val keep = arr.filterNot { pred(it.asJsonObject) }
        val n = arr.size() - keep.size
        while (arr.size() > 0) arr.remove(0)
        keep.forEach { arr.add(it) }
        return n
    }

    /** Issues a token for the user; later calls carry it in a header. */
    fun login(user: JsonObject): String {
        val token = UUID.randomUUID().toString().replace("-", "")
        sessions[token] = user.str("ID")!!
        return token
    }

    fun logout(token: String?) {
        if (token != null) sessions.remove(token)
    }

    fun userOf(token: String): JsonObject? = sessions[token]?.let { find("users", "ID", it) }

    /** The user as UserInfoBean reads it (the password stays in the store). */
    fun userInfo(user: JsonObject, token: String?): JsonObject {
        val o = user.deepCopy()
        o.remove("password")
        o.addProperty("userID", user.get("ID")?.asString)
        if (token != null) o.addProperty("token", token)
        o.addProperty("schoolName", find("schools", "ID", user.str("enrollSchoolID"))?.str("schoolName"))
        return o
    }

    /** For tests only (through BackendStandIn.markOrderPaid): the order becomes paid and its products owned; an unpaid
     * points order takes its points. */
    fun markOrderPaid(orderID: String) {
        synchronized(this) {
            val order = find("orders", "orderID", orderID) ?: find("orders", "orderCode", orderID)
            ?: find("scoreOrders", "orderID", orderID)?.also { if (it.str("orderStatus") == "1") spendPoints(it) } ?: throw IllegalArgumentException("no order $orderID")
            order.addProperty("orderStatus", "2")
            order.addProperty("orderStatusText", "交易成功")
            order.addProperty("orderPayTime", now())
            grant(order)
        }
    }

    companion object {
        /** Loads the seed; "${backend}" in it (picture URLs) becomes the stand-in's own address, "${date+N}" a day. */
        fun load(path: String, backend: String): Store {
            val f = File(path)
            val text = if (f.isFile) f.readText() else
                (Store::class.java.classLoader?.getResourceAsStream(path.substringAfterLast("stubs/server/"))
                    ?: throw IllegalStateException("seed file $path not found"))
                    .use { it.readBytes().toString(Charsets.UTF_8) }
            val dated = Regex("\\$\\{date([+-]\\d+)}").replace(text) { today().plusDays(it.groupValues[1].toLong()).toString() }
            return Store(JsonParser.parseString(dated.replace("\${backend}", backend)).asJsonObject)
        }
    }
}

fun JsonObject.str(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString

/** A number field (null when missing, null or not a number). */
fun JsonObject.int(key: String): Int? = get(key)?.takeIf { it.isJsonPrimitive }?.asString?.toDoubleOrNull()?.toInt()

/** One page of a list in the PageDataEntity shape (currentPage, lastPage, total, data). */
fun page(items: List<JsonElement>, page: Int, size: Int): JsonObject {
    val p = if (page < 1) 1 else page
    val s = if (size < 1) 10 else size
    val o = JsonObject()
    o.addProperty("currentPage", p)
    o.addProperty("lastPage", maxOf(1, (items.size + s - 1) / s))
    o.addProperty("total", items.size)
    o.add("data", JsonArray().apply { items.drop((p - 1) * s).take(s).forEach { add(it) } })
    return o
}

fun arr(items: Iterable<JsonElement>): JsonArray = JsonArray().apply { items.forEach { add(it) } }
