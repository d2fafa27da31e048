// Stand-in for the app's backend: start-up and app-wide calls (areas, projects, theme, configs, version,
// protocols, countdown, pop-ups, records the app reports).
package com.dallalor.zenratia.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject

fun BackendStandIn.appRoutes() {
    enc("GET client/district/list") { r -> r.store.list("areas") }
    // Provinces, cities and districts for the address picker: districtID is the parent's ID ("0" for a province).
    enc("GET client/district/usableList") { r -> r.store.list("districts") }
    enc("GET client/project/list") { r -> r.store.list("projects") }

    val theme: Handler = { r -> r.store.cfg("theme") }
    enc("GET client/theme/list/{exam}-{items}-{area}", theme)
    enc("POST client/theme/list/{exam}-{items}-{area}", theme)
    enc("POST client/theme/click") { r -> r.store.add("records", jsonOf("kind" to "themeClick", "data" to r.body)); null }

    // Global settings: the types asked for in ReqConfigBean.type.
    enc("POST client/getConfig") { r ->
        val types = r.obj().getAsJsonArray("type")?.map { it.asString } ?: emptyList()
        arr(r.store.objs("sysConfig").filter { types.isEmpty() || it.str("type") in types })
    }
    // Named constants: objKey=nowTime gives the server time, objKey=key one SysConfigEntity, objKey[i]=key a list.
    enc("GET client/getConstantByKey") { r ->
        val consts = r.store.cfg("constants").asJsonObject
        val one = r.query["objKey"]
        if (one == "nowTime") System.currentTimeMillis().toString()
        else if (one != null) jsonOf("objKey" to one, "objValue" to consts.get(one)?.asString)
        else {
            val keys = r.query.filterKeys { it.startsWith("objKey") }.values.toSet()
            arr(keys.filter { consts.has(it) }.map { jsonOf("objKey" to it, "objValue" to consts.get(it).asString) })
        }
    }
    enc("GET client/operate/version/check") { r -> jsonOf("status" to r.store.cfg("version").asJsonObject.str("status")) }
    enc("GET client/operate/version/getUpdateNews") { r -> r.store.cfg("version").asJsonObject.without("status") }

    val protocol: Handler = { r ->
        r.store.find("protocols", "code", r.s("code")) ?: throw Fail("404", "协议不存在")
    }
    enc("GET client/operate/protocol/info/{code}", protocol)
    enc("POST client/operate/protocol/info/{code}", protocol)

    enc("GET system/countdown/info/{areaID}") { r ->
        r.store.find("countdowns", "districtID", r.s("areaID")) ?: r.store.objs("countdowns").firstOrNull()
    }

    // Reports the app sends: kept in the store's "records".
    for (key in listOf(
        "POST system/add/downloads", "POST system/point/dataIn", "POST client/studyRecord/loginRecord",
        "POST customer/events/debug", "POST messenger/device/push", "POST messenger/device/push-public",
        "POST api/user/notice/click",
    )) enc(key) { r -> r.store.add("records", jsonOf("kind" to key, "data" to r.body)); null }
    // The error report to the developers' team-chat robot (core.util.HttpUtil), answered as the robot does.
    plain("POST robot/send") { r -> r.store.add("records", jsonOf("kind" to "robot/send", "data" to r.body)); Raw(jsonOf("errcode" to 0, "errmsg" to "ok")) }

    enc("GET customer/client/popupMessage/pull") { r -> r.store.list("popupMessages") }

    // New-user gift: the user's "gift" state (qualified / received).
    enc("GET client/userGift/detail") { r -> r.store.cfg("userGift") }
    enc("GET client/userGift/inspect") { r ->
        val u = r.needUser()
        jsonOf("acquireAualification" to (u.str("giftQualified") ?: "0"), "isAcquire" to (u.str("giftReceived") ?: "2"))
    }
    enc("POST client/userGift/receive") { r ->
        val u = r.needUser()
        if (u.str("giftQualified") != "1") throw Fail("400", "没有领取资格")
        u.addProperty("giftReceived", "1")
        null
    }

    // White lists (marquee, paper watermark): the user's mobile in the list named by "type".
    enc("POST foundation/appoint/verify") { r ->
        val list = r.store.cfg("whiteList").asJsonObject.getAsJsonArray(r.s("type") ?: "") ?: JsonArray()
        val key = r.s("targetKeyword")
        jsonOf("verify" to list.any { it.asString == key })
    }

    enc("GET client/sensitives/platform") { r -> r.store.list("sensitives") }
    enc("GET client/sensitives/chat") { r -> r.store.list("sensitives") }
}

internal fun JsonObject.copyWith(vararg pairs: Pair<String, Any?>): JsonObject {
    val o = deepCopy()
    jsonOf(*pairs).entrySet().forEach { o.add(it.key, it.value) }
    return o
}
