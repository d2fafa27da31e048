// Stand-in for the live room's chat server (the socket.io host that the live info names, which can't be had
// and for which no socket.io server library is served): a small socket.io endpoint on the backend stand-in's
// loopback port, path /socket.io/. It speaks what the app's socket.io-client 1.0.x speaks: engine.io protocol 3
// over HTTP long-polling (the handshake offers no upgrade, so the client stays on polling) carrying socket.io
// packets (connect, events, acks). Events as chatroom/IMClient uses them: joinChatRoom, quitChatRoom,
// getLivingStatus and send_message from the client, each answered by an ack holding a JSON string with a code;
// connectStatus ("connected", "kicked") and new_message from the server. A sent message is kept in the store's
// "chatMessages" (the live chat record) and broadcast to the other clients in the room; the room's bans
// ("chatBans": "block" mutes a user, "black" keeps them out) refuse with 403.
package com.dallalor.zenratia.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

object LiveChat {
    private const val PING_INTERVAL = 25000L
    private const val PING_TIMEOUT = 60000L

    /** A long poll is answered with a no-op after this long (below the app's 30 s read timeout). */
    private const val HOLD_MS = 20000L

    private class Session(val sid: String, val user: JsonObject?) {
        val outbox = LinkedBlockingQueue<String>()
        val rooms = HashSet<String>()
        @Volatile var lastSeen = System.currentTimeMillis()
        @Volatile var closed = false
    }

    private val sessions = LinkedHashMap<String, Session>()

    /** Handles one HTTP request of the /socket.io/ path (engine.io polling). */
    fun serve(ex: HttpExchange) {
        val q = BackendStandIn.parseForm(ex.requestURI.rawQuery)
        if (q["EIO"] != "3" || q["transport"] != "polling") return answer(ex, 400, "{\"code\":0,\"message\":\"Transport unknown\"}")
        val sid = q["sid"]
        if (sid == null) {
            if (ex.requestMethod.uppercase() != "GET") return answer(ex, 400, "{\"code\":2,\"message\":\"Bad handshake method\"}")
            return answer(ex, 200, payload(listOf("0" + handshake(q["token"]).toString())))
        }
        val s = synchronized(this) { sessions[sid] } ?: return answer(ex, 400, "{\"code\":1,\"message\":\"Session ID unknown\"}")
        s.lastSeen = System.currentTimeMillis()
        if (ex.requestMethod.uppercase() == "POST") {
            decodePayload(ex.requestBody.readBytes().toString(Charsets.UTF_8)).forEach { onPacket(s, it) }
            return answer(ex, 200, "ok")
        }
        // A long poll: whatever is queued, or wait for the first packet (or a no-op when nothing comes).
        val out = ArrayList<String>()
        out.add(if (s.closed) "1" else s.outbox.poll(HOLD_MS, TimeUnit.MILLISECONDS) ?: "6")
        s.outbox.drainTo(out)
        s.lastSeen = System.currentTimeMillis()
        answer(ex, 200, payload(out))
    }

    /** A new session: the open packet's data; the socket.io connect of the default namespace follows. */
    private fun handshake(token: String?): JsonObject {
        val user = token?.let { synchronized(BackendStandIn.store) { BackendStandIn.store.userOf(it) } }
        val s = Session(UUID.randomUUID().toString().replace("-", ""), user)
        synchronized(this) {
            // The same account watching from another device: the older connection is told so.
            if (user != null) sessions.values.filter { it.user?.str("ID") == user.str("ID") }.forEach { emit(it, "connectStatus", JsonPrimitive("kicked")) }
            sessions[s.sid] = s
        }
        s.outbox.add("40")
        emit(s, "connectStatus", JsonPrimitive("connected"))
        return jsonOf("sid" to s.sid, "upgrades" to JsonArray(), "pingInterval" to PING_INTERVAL, "pingTimeout" to PING_TIMEOUT)
    }

    /** One engine.io packet from the client. */
    private fun onPacket(s: Session, p: String) {
        when (p.firstOrNull()) {
            '2' -> s.outbox.add("3" + p.substring(1))
            '1' -> drop(s)
            '4' -> onSocketPacket(s, p.substring(1))
        }
    }

    /** One socket.io packet (type, optional namespace, optional ack id, JSON data). */
    private fun onSocketPacket(s: Session, p: String) {
        var i = 1
        if (p.getOrNull(i) == '/') i = p.indexOf(',', i).let { if (it < 0) p.length else it + 1 }
        val idStart = i
        while (i < p.length && p[i].isDigit()) i++
        val ackId = p.substring(idStart, i).toIntOrNull()
        when (p.firstOrNull()) {
            '1' -> drop(s)
            '2' -> {
                val data = try {
                    JsonParser.parseString(p.substring(i)).asJsonArray
                } catch (e: Exception) {
                    return
                }
                val reply = onEvent(s, data.firstOrNull()?.asString ?: return, data.drop(1))
                // The app reads an ack's first argument as a JSON string.
                if (ackId != null) s.outbox.add("43$ackId" + JsonArray().apply { add(reply.toString()) })
            }
        }
    }

    private fun onEvent(s: Session, name: String, args: List<JsonElement>): JsonObject {
        val store = BackendStandIn.store
        return synchronized(store) {
            when (name) {
                "joinChatRoom" -> {
                    val room = args.firstOrNull()?.asString
                    val user = s.user
                    if (user == null) code(401, "请先登录")
                    else if (room == null || store.find("lives", "channelID", room) == null) code(404, "直播间不存在")
                    else if (banned(room, user, "black")) code(403, "您的账户已被封禁")
                    else {
                        synchronized(this) { s.rooms.add(room) }
                        code(200, "success")
                    }
                }
                "quitChatRoom" -> {
                    synchronized(this) { s.rooms.remove(args.firstOrNull()?.asString) }
                    code(200, "success")
                }
                "getLivingStatus" -> {
                    val live = store.find("lives", "channelID", args.firstOrNull()?.asString)
                    if (live == null) code(404, "直播间不存在")
                    else code(200, "success").apply { add("data", jsonOf("livingStatus" to live.get("livingStatus"))) }
                }
                "send_message" -> send(s, args.firstOrNull() as? JsonObject)
                else -> code(404, "unknown event $name")
            }
        }
    }

    /** A chat message to the room it names: checked, kept in the record and passed to the room's other clients. */
    private fun send(s: Session, msg: JsonObject?): JsonObject {
        val store = BackendStandIn.store
        val user = s.user ?: return code(401, "请先登录")
        val room = msg?.getAsJsonObject("target")?.str("id")
        val body = msg?.getAsJsonObject("message")
        val type = body?.str("type")
        val content = body?.str("content")
        if (room == null || synchronized(this) { room !in s.rooms }) return code(404, "未加入直播间")
        if (banned(room, user, "block") || banned(room, user, "black")) return code(403, "您已被管理员禁言")
        if ((type != "IM:TxtMsg" && type != "IM:ImgMsg") || content.isNullOrBlank()) return code(400, "消息无效")
        val out = msg.deepCopy()
        out.addProperty("messageId", store.nextId())
        out.addProperty("sendTime", now())
        out.addProperty("role", 0)
        val sender = out.getAsJsonObject("sender") ?: JsonObject().also { out.add("sender", it) }
        sender.addProperty("id", user.str("ID"))
        val live = store.find("lives", "channelID", room)
        store.add("chatMessages", jsonOf("liveID" to live?.str("liveID"), "channelID" to room, "messageId" to out.str("messageId"),
            "sendTime" to out.str("sendTime"), "msgType" to type, "msgContent" to content), user)
        broadcast(room, out, except = s)
        return code(200, "success").apply { add("data", jsonOf("messageId" to out.str("messageId"))) }
    }

    /**
     * What the room's manager does from the admin console (nothing in the app bans): "block" mutes the user in
     * the room, "black" shuts them out; the room gets the command message the app shows as a tip.
     */
    @JvmStatic
    fun ban(channelID: String, userID: String, kind: String) {
        val store = BackendStandIn.store
        val cmd = synchronized(store) {
            val user = store.find("users", "ID", userID) ?: throw IllegalArgumentException("no user $userID")
            store.add("chatBans", jsonOf("channelID" to channelID, "userID" to userID, "kind" to kind))
            val who = jsonOf("id" to userID, "name" to (user.str("nickname") ?: user.str("mobile")))
            jsonOf("conversationType" to "COMMAND", "messageId" to store.nextId(), "sendTime" to now(),
                "target" to jsonOf("id" to channelID), (if (kind == "black") "blackUser" else "blockUser") to who,
                "message" to jsonOf("type" to kind, "content" to who.str("name") + if (kind == "black") " 已被移出直播间" else " 已被禁言"))
        }
        broadcast(channelID, cmd, except = null)
    }

    private fun banned(room: String, user: JsonObject, kind: String): Boolean =
        BackendStandIn.store.objs("chatBans").any { it.str("channelID") == room && it.str("userID") == user.str("ID") && it.str("kind") == kind }

    private fun broadcast(room: String, msg: JsonObject, except: Session?) {
        synchronized(this) {
            val dead = System.currentTimeMillis() - PING_INTERVAL - PING_TIMEOUT
            sessions.values.filter { it.lastSeen < dead }.toList().forEach { drop(it) }
            sessions.values.filter { it !== except && room in it.rooms }.forEach { emit(it, "new_message", msg) }
        }
    }

    private fun emit(s: Session, event: String, data: JsonElement) {
        s.outbox.add("42" + JsonArray().apply { add(event); add(data) })
    }

    private fun drop(s: Session) {
        synchronized(this) { sessions.remove(s.sid) }
        s.closed = true
        s.outbox.add("1")
    }

    /** Ends every session (the stand-in stops): held polls answer a close packet. */
    fun closeAll() {
        synchronized(this) { sessions.values.toList() }.forEach { drop(it) }
    }

    private fun code(code: Int, message: String) = jsonOf("code" to code, "message" to message)

    /** engine.io 3 text payload: each packet as its length in characters, a colon, then the packet. */
    private fun payload(packets: List<String>) = packets.joinToString("") { "${it.length}:$it" }

    private fun decodePayload(text: String): List<String> {
        val out = ArrayList<String>()
        var i = 0
        while (i < text.length) {
            val colon = text.indexOf(':', i)
            val len = text.substring(i, if (colon < 0) text.length else colon).toIntOrNull() ?: break
            out.add(text.substring(colon + 1, minOf(text.length, colon + 1 + len)))
            i = colon + 1 + len
        }
        return out
    }

    private fun answer(ex: HttpExchange, status: Int, text: String) {
        val type = if (text.startsWith("{")) "application/json" else "text/plain; charset=UTF-8"
        BackendStandIn.sendBytes(ex, status, type, text.toByteArray(Charsets.UTF_8))
    }
}
