// Stand-in for the app's backend (the *.backend.example / *.example hosts, which can't be had): a small
// HTTP server on a loopback port, started in-process by the start command and the tests. It speaks the
// app's protocol (AES bodies through the app's own AESOperator, the code/message/data envelope of
// BaseEntity, plain JSON for the unencrypted services) and answers from the in-memory Store.
package com.dallalor.zenratia.stubserver

import com.dallalor.core.util.AESOperator
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

/** Thrown by a handler to answer an error envelope. */
class Fail(val code: String, message: String) : RuntimeException(message)

/** A whole answer given as is (no envelope), for the calls that don't read BaseEntity. */
class Raw(val body: JsonElement)

class Req(
    val method: String,
    val path: String,
    val params: Map<String, String>,
    val query: Map<String, String>,
    val body: JsonElement,
    val headers: Map<String, String>,
    val store: Store,
) {
    val token: String? = listOf("token", "new_token", "authorization", "x-token")
        .mapNotNull { headers[it] }.map { it.removePrefix("Bearer ").trim() }.firstOrNull { it.isNotEmpty() }
    /** The user a service names some other way than by token (the exam service: by user code). */
    var asUser: JsonObject? = null
    val user: JsonObject? get() = token?.let { store.userOf(it) } ?: asUser

    fun needUser(): JsonObject = user ?: throw Fail("401", "请先登录")

    /** A value by name: path parameter, then query, then body field. */
    fun s(name: String): String? = params[name] ?: query[name]
    ?: (body as? JsonObject)?.get(name)?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }

    fun i(name: String, def: Int): Int = s(name)?.toIntOrNull() ?: def
    fun obj(): JsonObject = body as? JsonObject ?: JsonObject()
}

typealias Handler = (Req) -> Any?

object BackendStandIn {
    /** The system property that points the app's OkHttp clients at the stand-in. */
    const val PROPERTY = "zenratia.backend"

    val gson: Gson = GsonBuilder().serializeNulls().create()

    private class Route(val method: String, val template: String, val plain: Boolean, val handler: Handler) {
        val names = Regex("\\{(\\w+)}").findAll(template).map { it.groupValues[1] }.toList()
        private val parts = template.split(Regex("\\{\\w+}"))

        // A parameter followed by "-" stops at the next "-"; one that fills the rest of a segment takes it whole.
        val regex = Regex(parts.mapIndexed { i, lit ->
            Regex.escape(lit) + if (i == parts.size - 1) "" else if (parts[i + 1].startsWith("-")) "([^/-]*)" else "([^/]*?)"
        }.joinToString(""))
    }

    private val exact = HashMap<String, Route>()
    private val templated = ArrayList<Route>()
    private var server: HttpServer? = null
    private var pool: java.util.concurrent.ExecutorService? = null

    lateinit var store: Store
        private set

    /** An encrypted call (AES body both ways): "METHOD path", path as in the service interface. */
    fun enc(key: String, handler: Handler) = add(key, false, handler)

    /** A call of an unencrypted service (plain JSON). */
    fun plain(key: String, handler: Handler) = add(key, true, handler)

    private fun add(key: String, plain: Boolean, handler: Handler) {
        val (method, path) = key.split(" ", limit = 2)
        val r = Route(method, path.trimStart('/'), plain, handler)
        if (r.names.isEmpty()) exact["$method ${r.template}"] = r else templated.add(r)
    }

    /** Starts the server on a free loopback port with the store seeded from seedPath; sets the property. */
    @JvmStatic
    @JvmOverloads
    @Synchronized
    fun start(seedPath: String = "stubs/server/seed.json"): Int {
        stop()
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        val port = s.address.port
        val backend = "http://127.0.0.1:$port"
        store = Store.load(seedPath, backend)
        synchronized(uploads) { uploads.clear() }
        if (exact.isEmpty()) Routes.registerAll(this)
        s.createContext("/") { ex -> serve(ex) }
        s.createContext("/socket.io/") { ex -> LiveChat.serve(ex) }
        // Cached rather than fixed: the live chat's long polls each hold a thread.
        pool = Executors.newCachedThreadPool { r -> Thread(r, "backend-stand-in").apply { isDaemon = true } }
        s.executor = pool
        // The dispatcher thread takes the daemon flag of the thread that starts it: a daemon, so a run
        // that never calls stop() can still end.
        Thread { s.start() }.apply { isDaemon = true; start(); join() }
        server = s
        System.setProperty(PROPERTY, backend)
        return port
    }

    @JvmStatic
    @Synchronized
    fun stop() {
        LiveChat.closeAll()
        server?.stop(0)
        server = null
        pool?.shutdownNow()
        pool = null
        System.clearProperty(PROPERTY)
    }

    /** The last SMS code the stand-in "sent" to a phone (no SMS leaves the machine). */
    @JvmStatic
    fun sentCode(phone: String): String? = synchronized(store) { store.sentCode(phone) }

    /** For tests only: marks an order paid (payment itself always answers unpaid). */
    @JvmStatic
    fun markOrderPaid(orderID: String) = store.markOrderPaid(orderID)

    private fun serve(ex: HttpExchange) {
        val method = ex.requestMethod.uppercase()
        val uri = ex.requestURI
        val path = uri.rawPath.trimStart('/').split('/').joinToString("/") { URLDecoder.decode(it, "UTF-8") }
        val query = parseForm(uri.rawQuery)
        val headers = ex.requestHeaders.entries.associate { it.key.lowercase() to (it.value.firstOrNull() ?: "") }
        val bytes = ex.requestBody.readBytes()
        val raw = bytes.toString(Charsets.UTF_8)
        if (method == "GET" && path.startsWith("static/") && path.endsWith(".pdf")) return sendBytes(ex, 200, "application/pdf", Placeholder.pdf(path))
        if (method == "GET" && path.startsWith("static/")) return sendBytes(ex, 200, "image/png", Placeholder.png(path))
        // File uploads (the OSS form post the upload signature points at) are kept and served back.
        if (method == "POST" && path == "oss") return sendBytes(ex, 200, "application/json; charset=UTF-8", upload(headers["content-type"] ?: "", bytes))
        if (method == "GET" && path.startsWith("oss/")) {
            val file = synchronized(uploads) { uploads[path.removePrefix("oss/")] } ?: return sendBytes(ex, 404, "text/plain", ByteArray(0))
            return sendBytes(ex, 200, "application/octet-stream", file)
        }
        var route = exact["$method $path"]
        var params = emptyMap<String, String>()
        if (route == null) {
            for (r in templated) {
                if (r.method != method) continue
                val m = r.regex.matchEntire(path) ?: continue
                route = r
                params = r.names.zip(m.groupValues.drop(1)).toMap()
                break
            }
        }
        val out: String = try {
            if (route == null) throw Fail("404", "接口不存在: $method /$path")
            val body = parseBody(raw, headers["content-type"] ?: "")
            val req = Req(method, path, params, query, body, headers, store)
            val result = synchronized(store) { route.handler(req) }
            if (result is Raw) gson.toJson(result.body) else envelope("200", "success", result)
        } catch (f: Fail) {
            envelope(f.code, f.message ?: "", null)
        } catch (e: Exception) {
            envelope("500", "stand-in error: $e", null)
        }
        // A plain JSON request gets a plain answer; an unknown path answers encrypted, like most services.
        val plain = route?.plain == true || raw.trimStart().startsWith("{") || raw.trimStart().startsWith("[")
        val answer = if (plain) out else AESOperator.encrypt(out).replace("\n", "")
        val type = if (plain) "application/json; charset=UTF-8" else "text/plain; charset=UTF-8"
        sendBytes(ex, 200, type, answer.toByteArray(Charsets.UTF_8))
    }

    internal fun sendBytes(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private val uploads = HashMap<String, ByteArray>()

    /**
     * Takes the "key" and "file" parts of a multipart form and answers the upload's URL. Like the storage, a form
     * without a "callback" part gets an empty body.
     */
    private fun upload(contentType: String, body: ByteArray): ByteArray {
        val boundary = ("--" + contentType.substringAfter("boundary=", "").trim('"')).toByteArray(Charsets.ISO_8859_1)
        val text = String(body, Charsets.ISO_8859_1)
        var key: String? = null
        var file: ByteArray? = null
        var callback = false
        for (part in text.split(String(boundary, Charsets.ISO_8859_1))) {
            val head = part.substringBefore("\r\n\r\n", "")
            val content = part.substringAfter("\r\n\r\n", "").removeSuffix("\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            if (name == "key") key = String(content.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
            if (name == "file") file = content.toByteArray(Charsets.ISO_8859_1)
            if (name == "callback") callback = true
        }
        if (key == null || file == null) return envelope("400", "缺少文件", null).toByteArray(Charsets.UTF_8)
        synchronized(uploads) { uploads[key] = file }
        if (!callback) return ByteArray(0)
        val url = (System.getProperty(PROPERTY) ?: "") + "/oss/" + key
        val o = JsonObject()
        o.addProperty("code", 200)
        o.add("data", JsonParser.parseString(gson.toJson(mapOf("url" to url, "test" to mapOf("filename" to key)))))
        return gson.toJson(o).toByteArray(Charsets.UTF_8)
    }

    private fun envelope(code: String, message: String, data: Any?): String {
        val o = JsonObject()
        o.addProperty("code", code)
        o.addProperty("message", message)
        o.addProperty("msg", message)
        o.add("data", if (data is JsonElement) data else if (data == null) JsonNull.INSTANCE else gson.toJsonTree(data))
        return gson.toJson(o)
    }

    private fun parseBody(raw: String, contentType: String): JsonElement {
        val text = raw.trim()
        if (text.isEmpty()) return JsonObject()
        if (contentType.contains("multipart")) return JsonObject()
        if (contentType.contains("x-www-form-urlencoded")) {
            return JsonObject().apply { parseForm(text).forEach { (k, v) -> addProperty(k, v) } }
        }
        val json = if (text.startsWith("{") || text.startsWith("[")) text else AESOperator.decrypt(text) ?: ""
        return try {
            JsonParser.parseString(json)
        } catch (e: Exception) {
            JsonObject()
        }
    }

    internal fun parseForm(q: String?): Map<String, String> {
        if (q.isNullOrEmpty()) return emptyMap()
        return q.split('&').filter { it.isNotEmpty() }.associate {
            val kv = it.split('=', limit = 2)
            URLDecoder.decode(kv[0], "UTF-8") to URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
        }
    }
}
