// Stand-in for the app's backend: the older "api/..." product calls (ResponseData / ResponsePageList
// answers): product lists and filters, product detail, the user's study list, favourite products and
// course contents (kept in the same "collects" as the newer calls), lives, banners; pop-up message marks.
package com.dallalor.zenratia.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** A product as ProductIntroBean / ProductDetailBean read it. */
fun oldProd(p: JsonObject): JsonObject = jsonOf("ID" to (p.str("ID")?.toIntOrNull() ?: 0), "prodID" to p.str("ID"), "prodName" to p.str("prodName"),
    "prodShortName" to p.str("prodName"), "logo" to p.str("prodLogo"), "price" to p.str("price"), "realPrice" to p.str("favorablePrice"),
    "prodType" to p.str("prodType"), "status" to "1", "prodStatus" to "1", "learnPeopleCount" to (p.str("salesVolume")?.toIntOrNull() ?: 0),
    "saleCount" to (p.str("salesVolume")?.toIntOrNull() ?: 0), "isFree" to if ((p.str("favorablePrice")?.toDoubleOrNull() ?: 0.0) == 0.0) 1 else 0,
    "course" to p.getAsJsonArray("cateIDs")?.firstOrNull()?.asString, "isValid" to 1, "validType" to "1",
    "prodDetail" to p.getAsJsonObject("detail")?.str("prodIntroduce"))

fun BackendStandIn.oldApiRoutes() {
    enc("POST api/Product/getProdFilter") { r ->
        old(arr(listOf(jsonOf("label" to "科目", "value" to "course", "data" to r.store.list("courseCates")))))
    }
    enc("POST api/Product/getProducts") { r ->
        val course = (r.obj().get("course") as? JsonArray)?.map { it.asString } ?: emptyList()
        r.oldPage(r.store.products().filter { p -> course.isEmpty() || course.any { p.has("cateIDs", it) } }.map { oldProd(it) })
    }
    enc("POST api/Product/getProduct") { r -> old(oldProd(r.store.product(r.s("prodID"))).copyWith("isBuy" to if (r.store.owns(r.user, r.s("prodID"))) 1 else 0)) }
    enc("POST api/product/getStuProducts") { r ->
        val u = r.needUser()
        r.oldPage(r.store.mine("userProds", u).mapNotNull { up -> r.store.objs("products").firstOrNull { it.str("ID") == up.str("prodID") } }
            .map { oldProd(it).copyWith("studyStatus" to (r.store.mine("studyFlows", u).any { f -> f.str("prodID") == it.str("ID") }.let { s -> if (s) "学习中" else "未学习" })) })
    }
    enc("POST api/product/getStuProductStatuses") { r -> r.needUser(); old(null) }
    enc("POST api/Product/checkTimeInOneToOne") { r -> r.needUser(); old(null) }

    // Favourite products ("1", added in ProductRoutes) and course contents (collectItemType) in "collects".
    enc("POST api/Product/collectProducts") { r ->
        r.oldPage(r.store.mine("collects", r.needUser()).filter { it.str("type") == "1" }.reversed()
            .mapNotNull { c -> r.store.objs("products").firstOrNull { it.str("ID") == c.str("targetID") }?.let { oldProd(it).copyWith("collectID" to c.str("ID")) } })
    }
    val delByIds: Handler = { r ->
        val u = r.needUser(); val ids = r.ids("collectIDs")
        r.store.remove("collects") { it.str("userID") == u.str("ID") && it.str("ID") in ids }; old(null)
    }
    enc("POST api/Product/delCollectProducts", delByIds)
    enc("POST api/Product/delCollectProContents", delByIds)
    enc("POST api/Product/collectProContent") { r ->
        val u = r.needUser()
        if (r.store.mine("collects", u).none { it.str("targetID") == r.s("collectItemID") })
            r.store.add("collects", jsonOf("targetID" to r.s("collectItemID"), "type" to r.s("collectItemType"), "prodID" to r.s("prodID"), "createdAt" to now()), u)
        old(null)
    }
    enc("POST api/Product/delCollectProContent") { r ->
        val u = r.needUser(); r.store.remove("collects") { it.str("userID") == u.str("ID") && it.str("targetID") == r.s("collectItemID") }; old(null)
    }
    enc("POST api/Product/collectProContents") { r ->
        val u = r.needUser()
        r.oldPage(r.store.mine("collects", u).filter { it.str("type") == r.s("type") }.reversed().map { c ->
            val p = r.store.objs("products").firstOrNull { it.str("ID") == c.str("prodID") }
            jsonOf("collectID" to c.str("ID"), "targetID" to c.str("targetID"), "prodID" to c.str("prodID"), "prodName" to p?.str("prodName"),
                "logo" to p?.str("prodLogo"), "isBuy" to if (r.store.owns(u, c.str("prodID"))) "1" else "0", "isValid" to 1,
                "videoID" to c.str("targetID"), "docID" to c.str("targetID"), "paperID" to c.str("targetID"))
        })
    }
    enc("POST api/Product/collectExercises") { r ->
        val u = r.needUser()
        old(arr(r.store.mine("collects", u).filter { c -> r.store.find("exercises", "ID", c.str("targetID")) != null }
            .groupBy { r.store.find("exercises", "ID", it.str("targetID"))!!.str("subjectID") }.map { (sub, cs) ->
                jsonOf("prodID" to sub, "prodName" to r.store.find("ebankSubjects", "ID", sub)?.str("name"),
                    "list" to arr(cs.map { jsonOf("paperID" to it.str("targetID"), "paperName" to r.store.find("exercises", "ID", it.str("targetID"))?.str("stem")) }))
            }))
    }

    // Appraisals of a bought content (the same "appraises" as client/appraise/...).
    enc("POST api/Appraise/getProAppraise") { r ->
        old(r.store.mine("appraises", r.needUser()).lastOrNull { it.str("targetID") == r.s("targetID") || it.str("prodID") == r.s("prodID") })
    }
    enc("POST /api/Appraise/publishProAppraise") { r ->
        val u = r.needUser()
        r.store.add("appraises", r.obj().copyWith("nickname" to u.str("nickname"), "wxSrc" to u.str("avatar"), "scoreTime" to now()), u)
        old(null)
    }
    enc("POST client/document/test") { null }

    // Lives and banners.
    enc("POST api/Live/getLiveByEeo") { r ->
        val l = r.store.find("lives", "channelID", r.s("channelID")) ?: throw Fail("404", "直播不存在")
        old(jsonOf("channelID" to l.str("channelID"), "className" to l.str("liveName"), "beginTime" to l.str("beginTime"), "endTime" to l.str("endTime"),
            "livingStatus" to l.get("livingStatus"), "teacherName" to l.str("teacherName"), "rtmpUrl" to (l.str("rtmpUrl") ?: ""), "liveChatSocket" to "",
            "liveChatHost" to System.getProperty(BackendStandIn.PROPERTY), // the live chat (LiveChat) on this server
            "totalViews" to "0", "onlineViews" to "0", "prod" to arr(listOf(jsonOf("title" to l.str("prodName"), "prodBasicID" to l.str("prodID"), "prodSpecsID" to l.str("prodSpecsID"))))))
    }
    enc("POST api/live/getLives") { r ->
        r.oldPage(r.store.objs("lives").map { jsonOf("ID" to it.str("ID"), "prodID" to it.str("prodID"), "liveName" to it.str("liveName"),
            "beginTime" to it.str("beginTime"), "livingStatus" to it.get("livingStatus"), "channelID" to it.str("channelID"), "liveType" to "1") })
    }
    enc("POST api/home/sysad/banners") { r ->
        old(arr(r.store.cfg("theme").asJsonObject.getAsJsonArray("banner").map { b -> b.asJsonObject.let {
            jsonOf("ID" to it.str("ID"), "adPicName" to it.str("name"), "adPicUrl" to it.getAsJsonArray("picUrl")?.firstOrNull()?.asJsonObject?.str("path"), "adLink" to it.str("appPath")) } }))
    }
    enc("POST api/user/click/banner") { r -> r.store.add("records", jsonOf("kind" to "bannerClick", "data" to r.body)); old(null) }

    // Pop-up messages: read / clicked marks per user (or per device for guests).
    for (k in listOf("customer/client/popupMessage/read", "customer/guest/popupMessage/read", "customer/guest/popupMessage/click"))
        enc("POST $k") { r -> r.store.add("records", jsonOf("kind" to k, "user" to r.user?.str("ID"), "data" to r.body)); null }
    enc("GET customer/guest/popupMessage/pull") { r -> r.store.list("popupMessages") }
}
