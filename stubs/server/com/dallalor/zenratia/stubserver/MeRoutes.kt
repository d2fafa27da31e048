// Stand-in for the app's backend: the notices (pushed to every user; the notice list, detail, read and
// delete). Read and deleted marks are kept per user.
package com.dallalor.zenratia.stubserver

import com.google.gson.JsonObject

private fun noticeKey(type: String?, id: String?) = "$type-$id"

private fun Req.noticeMarks(name: String): Set<String> = store.mine(name, needUser()).mapNotNull { it.str("key") }.toSet()

private fun Req.markNotice(name: String, type: String?, id: String?) {
    val key = noticeKey(type, id)
    if (key !in noticeMarks(name)) store.add(name, jsonOf("key" to key), needUser())
}

fun BackendStandIn.meRoutes() {
    enc("GET api/user/notice/list/{page}-{size}") { r ->
        val read = r.noticeMarks("noticeReads")
        val deleted = r.noticeMarks("noticeDels")
        r.oldPage(r.store.objs("notices").map { it to noticeKey(it.str("type"), it.str("noticeID")) }
            .filter { it.second !in deleted }
            .map { (n, key) -> n.without("prods", "coupons").apply { addProperty("isRead", if (key in read) 1 else 0) } })
    }
    enc("GET api/user/notice/detail/{noticeID}-{type}") { r ->
        r.needUser()
        r.store.objs("notices").firstOrNull { it.str("noticeID") == r.s("noticeID") && it.str("type") == r.s("type") }
            ?: throw Fail("404", "通知不存在")
    }
    enc("POST api/user/notice/read") { r -> r.markNotice("noticeReads", r.s("type"), r.s("noticeID")); null }
    enc("POST api/user/notice/remove") { r ->
        r.obj().getAsJsonArray("notices")?.forEach {
            val o = it as JsonObject
            r.markNotice("noticeDels", o.str("type"), o.str("noticeID"))
        }
        null
    }
}
