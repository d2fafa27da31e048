// Stand-in for the app's backend: product detail (info, specs, catalog, teachers), buy status, product
// coupons, appraisals, teachers, search and filters, schools, feedback, upload signatures. The older
// "api/..." calls answer ResponseData / ResponsePageList (integer code, paging.total).
package com.dallalor.zenratia.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/** An answer in the older ResponseData/ResponseArrData shape (integer code). */
fun old(data: Any?, paging: Int? = null): Raw {
    val o = jsonOf("code" to 200, "msg" to "success")
    o.add("data", if (data is JsonElement) data else if (data == null) null else BackendStandIn.gson.toJsonTree(data))
    if (paging != null) o.add("paging", jsonOf("total" to paging))
    return Raw(o)
}

/** One page in the ResponsePageList shape. */
fun Req.oldPage(items: List<JsonElement>, def: Int = 20): Raw {
    return old(paged(items, def).get("data"), items.size)
}

fun Store.product(id: String?): JsonObject =
    objs("products").firstOrNull { it.str("ID") == id || it.str("prodBasicID") == id || it.str("prodID") == id }
        ?: throw Fail("404", "课程不存在")

fun Store.specOf(p: JsonObject, specID: String?): JsonObject {
    val specs = p.getAsJsonArray("specs")?.map { it.asJsonObject } ?: emptyList()
    return specs.firstOrNull { it.str("ID") == specID } ?: specs.firstOrNull() ?: jsonOf("ID" to p.str("prodSpecsDetailID"), "specsName" to "标准班", "price" to p.str("price"))
}

/** Whether the user owns the product (a paid or free order of it, or of a package that holds it). */
fun Store.owns(user: JsonObject?, prodID: String?): Boolean =
    user != null && mine("userProds", user).any { up -> up.str("prodID") == prodID || prodID != null &&
        objs("products").any { it.str("ID") == up.str("prodID") && it.getAsJsonArray("sonGroups")?.any { g -> g.asJsonObject.has("prodIDs", prodID) } == true } }

/** The flash sales running now ("flashsales": from startTime to endTime). */
fun Store.flashSales(): List<JsonObject> = now().let { t -> objs("flashsales").filter { it.str("startTime")!! <= t && t < it.str("endTime")!! } }

/** The stock a flash sale has left: its flashLimit less what it sold. */
fun flashLeft(f: JsonObject): Int = f.int("flashLimit")!! - (f.int("saleCount") ?: 0)

/** A flash sale as its product's activity (ProdActivityInfo): the flash price while it runs, the stock left of flashLimit. */
fun Store.flashActivity(f: JsonObject, specID: String?): JsonObject {
    val p = product(f.str("prodID"))
    return jsonOf("activityID" to f.str("flashSaleID"), "flashSaleID" to f.str("flashSaleID"), "prodBasicID" to p.str("prodBasicID"),
        "prodDetailID" to specOf(p, specID).str("ID"), "favorablePrice" to f.str("flashPrice"), "startTime" to f.str("startTime"), "endTime" to f.str("endTime"),
        "inventory" to flashLeft(f), "prodOrderNum" to f.int("saleCount"), "isUsedCoupons" to f.int("isUsedCoupons"), "status" to 1)
}

fun Store.teachersOf(p: JsonObject): JsonArray =
    arr((p.getAsJsonArray("teacherIDs") ?: JsonArray()).mapNotNull { id -> find("teachers", "ID", id.asString) })

/** A product's catalog: the seed's types and, when it has lives (the store's "lives" of the product), a 直播 type of them in
 * time order, each with its playbacks ("livePlaybacks") as videoList; lookBack 1 once it has playbacks or makes them. */
fun Store.catalogOf(p: JsonObject, bought: Boolean): JsonArray {
    val catalog = (p.getAsJsonArray("catalog") ?: JsonArray()).deepCopy()
    val buy = if (bought) 1 else 0
    val lives = objs("lives").filter { it.str("prodID") == p.str("ID") }.sortedBy { it.str("useBeginTime") }.map { l ->
        val backs = objs("livePlaybacks").filter { it.str("liveID") == l.str("liveID") }.map { b ->
            // A playback kept in the live cloud (…-channel-video) plays as "channel-video", a course video by its ID.
            jsonOf("ID" to b.str("ID"), "prodBasicID" to p.str("ID"), "prodContentID" to b.str("videoID"), "prodContentType" to "6",
                "prodContentName" to b.str("videoName"), "videoID" to b.str("videotargetID")?.split("-")?.takeLast(2)?.joinToString("-"),
                "fromLiveID" to l.str("liveID"), "isBuy" to buy)
        }
        jsonOf("ID" to l.str("ID"), "prodBasicID" to p.str("ID"), "prodContentID" to l.str("liveID"), "prodContentType" to "5",
            "prodContentName" to l.str("liveName"), "title" to l.str("liveName"), "channelID" to l.str("channelID"),
            "useBeginTime" to l.str("useBeginTime"), "useEndTime" to l.str("useEndTime"), "isBuy" to buy,
            "lookBack" to if (backs.isNotEmpty() || l.int("liveVideoBackStatus") == 1) 1 else 0, "videoList" to arr(backs))
    }
    if (lives.isNotEmpty()) catalog.add(jsonOf("contentType" to "5", "contentTypeName" to "直播",
        "contentList" to arr(listOf(jsonOf("groupName" to "直播课", "content" to arr(lives))))))
    return catalog
}

private fun Req.prodDetail(): JsonObject {
    val p = store.product(s("prodId"))
    val spec = store.specOf(p, s("specID"))
    val specs = p.getAsJsonArray("specs")?.map { it.asJsonObject } ?: listOf(spec)
    val d = p.getAsJsonObject("detail") ?: JsonObject()
    val bought = store.owns(user, p.str("ID"))
    val info = d.copyWith("ID" to p.str("prodBasicID"), "prodName" to p.str("prodName"), "prodMainDiagram" to p.str("prodMainDiagram"),
        "price" to spec.str("price"), "salesVolume" to p.str("salesVolume"), "inventory" to 999, "prodSpecsID" to spec.str("ID"),
        "prodSpecsName" to spec.str("specsName"), "prodSpecsDetailID" to spec.str("ID"), "prodStatus" to "1", "isSell" to 1, "isShow" to 1,
        "prodSysType" to 0, "isBuy" to if (bought) 1 else 0, "isFree" to ((spec.str("price")?.toDoubleOrNull() ?: 0.0) == 0.0),
        "allowedComment" to 1, "allowedCatalogue" to 1, "prodValid" to "有效期至" + (p.str("endTime") ?: "").take(10), "isOneToOne" to if (p.str("prodType") == "3") 1 else 0,
        "recProducts" to arr(store.products("recommend").filter { it !== p }.map { prodIntro(it) }))
    val group = jsonOf("ID" to "1", "specsName" to "班型", "specsNameOrderNum" to 1,
        "specsContent" to arr(specs.map { jsonOf("ID" to it.str("ID"), "specsName" to it.str("specsName"), "check" to (it.str("ID") == spec.str("ID")), "disable" to false) }))
    return jsonOf("info" to info, "specsList" to arr(listOf(group)),
        "specsInfo" to arr(specs.map { it.copyWith("specsID" to it.str("ID"), "prodTermID" to it.str("ID"), "specsMainDiagram" to p.str("prodMainDiagram")) }),
        "contentList" to store.catalogOf(p, bought), "teacherList" to store.teachersOf(p),
        "livingStatus" to 0, "type" to (p.str("prodType")?.toIntOrNull() ?: 1))
}

fun BackendStandIn.productRoutes() {
    val detail: Handler = { r -> r.prodDetail() }
    for (m in listOf("GET", "POST")) {
        enc("$m client/product/info/{prodId}-{specID}", detail)
        enc("$m client/product/info/{prodId}-{specID}-{best}", detail)
    }
    // prodBuyStatus 4 = bought; an unpaid order of the product gives its orderID.
    enc("GET client/product/buyStatus/{prodId}-{specID}") { r ->
        val p = r.store.product(r.s("prodId"))
        val u = r.user
        val unpaid = u?.let { r.store.mine("orders", it).lastOrNull { o -> o.int("isPayment") == 0 && o.str("orderStatus") == "1" && o.has("prodIDs", p.str("ID")!!) } }
        jsonOf("prodBuyStatus" to if (r.store.owns(u, p.str("ID"))) 4 else if (unpaid != null) 2 else 1, "orderID" to unpaid?.str("orderID"),
            "collectionStatus" to if (u != null && r.store.mine("collects", u).any { it.str("targetID") == p.str("ID") }) 1 else 0,
            "shoppingCartStatus" to if (u != null && r.store.mine("cart", u).any { it.str("prodBasicID") == p.str("prodBasicID") }) 2 else 0,
            "specID" to r.store.specOf(p, r.s("specID")).str("ID"), "groupMemberList" to JsonArray())
    }
    // A running flash sale of the product is its activity (the flash price), else a group buy of it (in the area or in all
    // areas): the group-buy price for a team of groupbuyCount.
    enc("GET client/product/activityInfo/{prodId}-{specID}-{areaID}") { r ->
        val p = r.store.product(r.s("prodId"))
        val gb = r.store.objs("groupbuys").firstOrNull { it.str("prodID") == p.str("ID") && (it.str("area").isNullOrEmpty() || it.str("area") == r.s("areaID")) }
        val fs = r.store.flashSales().firstOrNull { it.str("prodID") == p.str("ID") }
        fs?.let { r.store.flashActivity(it, r.s("specID")) } ?: gb?.let { g -> jsonOf("activityID" to g.str("groupbuyID"), "groupBuyID" to g.str("groupbuyID"),
            "prodBasicID" to p.str("prodBasicID"), "prodDetailID" to r.store.specOf(p, r.s("specID")).str("ID"), "favorablePrice" to g.str("groupbuyPrice"), "startTime" to g.str("startTime"),
            "endTime" to g.str("endTime"), "memberNumber" to g.int("groupbuyCount"), "prodOrderNum" to g.int("saleCount"),
            "inventory" to (g.int("groupbuyLimit")?.takeIf { it >= 0 }?.let { it - (g.int("saleCount") ?: 0) } ?: 999), "status" to 1) }
            ?: p.getAsJsonObject("activity") ?: jsonOf("prodBasicID" to p.str("prodBasicID"), "status" to 0, "inventory" to 999)
    }
    // The product's teams that aren't full, each with the number of people it still misses as peopleNumber.
    enc("GET client/groupbuy/grouplist/{actID}-{prodId}-{page}-{size}") { r ->
        r.paged(r.store.objs("groupTeams").filter { it.str("prodID") == r.s("prodId") }
            .map { it.copyWith("peopleNumber" to (it.int("peopleNumber") ?: 0) - it.getAsJsonArray("members").size()) }.filter { it.int("peopleNumber")!! > 0 })
    }
    // Group-buy products of an area (ProdGroupBuyListActivity): each "groupbuys" entry with its product.
    enc("POST api/Activegroupbuy/getGroupbuys") { r ->
        r.oldPage(r.store.objs("groupbuys").filter { r.s("area").isNullOrEmpty() || it.str("area").isNullOrEmpty() || it.str("area") == r.s("area") }.map { g ->
            val p = r.store.product(g.str("prodID"))
            jsonOf("prodID" to p.str("ID"), "prodName" to p.str("prodName"), "logo" to p.str("prodMainDiagram"), "price" to p.str("price"),
                "realPrice" to p.str("price"), "prodType" to "课程", "hasGift" to 0, "isGroupbuyProd" to 1, "area" to g.str("area"), "groupbuy" to g)
        })
    }
    enc("GET client/product/coordinator/list/{prodID}") { r ->
        r.paged(r.store.teachersOf(r.store.product(r.s("prodID"))).toList())
    }

    // Favourite a product from its detail page (the older ResponseData answer).
    enc("POST api/Product/collectProduct") { r ->
        val u = r.needUser()
        val id = r.store.product(r.s("prodID")).str("ID")
        if (r.store.mine("collects", u).none { it.str("targetID") == id })
            r.store.add("collects", jsonOf("targetID" to id, "type" to "1", "createdAt" to now()), u)
        old(null)
    }
    enc("POST api/Product/delCollectProduct") { r ->
        val u = r.needUser()
        val id = r.store.product(r.s("prodID")).str("ID")
        r.store.remove("collects") { it.str("userID") == u.str("ID") && it.str("targetID") == id }
        old(null)
    }

    // Catalog of a product ("type" picks one content type, e.g. video/doc/paper).
    enc("POST api/Product/getProductLists") { r ->
        val p = r.store.product(r.s("prodID"))
        val types = (p.getAsJsonArray("catalog") ?: JsonArray()).map { it.asJsonObject }
        val t = types.firstOrNull { it.str("contentType") == r.s("type") } ?: types.firstOrNull()
        old(t?.getAsJsonArray("contentList") ?: JsonArray())
    }
    enc("POST api/Product/getDocAttachs") { r -> old(arr(r.store.objs("docs").filter { it.str("prodID") == r.s("prodID") })) }

    // Appraisals.
    enc("GET client/product/appraise/{page}-{size}-{specID}") { r -> r.paged(r.store.objs("appraises").filter { it.str("specID") == r.s("specID") }) }
    enc("POST client/product/appraise/{page}-{size}-{specID}") { r -> r.paged(r.store.objs("appraises").filter { it.str("specID") == r.s("specID") }) }
    enc("POST /api/Appraise/getProAppraises") { r ->
        val list = r.store.objs("appraises").filter { r.s("prodID") == null || it.str("prodID") == r.s("prodID") }
        Raw(jsonOf("code" to 200, "msg" to "success", "data" to arr(list), "paging" to jsonOf("total" to list.size)))
    }
    enc("POST api/Appraise/getAppraiseLabels") { r -> old(arr(r.store.objs("labels").filter { it.str("type") == r.s("labelType") })) }

    // Teachers.
    // Teacher tabs (DataEntity): title is the tab's text, name the course the tab's list asks for.
    enc("GET client/teacher/header") { r -> arr(r.store.objs("courseCates").map { jsonOf("ID" to it.str("ID"), "name" to it.str("ID"), "title" to it.str("name")) }) }
    enc("GET client/teacher/listTeacher/{page}-{size}-{course}") { r ->
        r.paged(r.store.objs("teachers").filter { t -> r.s("course").let { it.isNullOrEmpty() || it == "0" || t.str("courseID") == it } })
    }
    enc("GET client/teacher/query/{ID}") { r -> r.store.find("teachers", "ID", r.s("ID")) ?: throw Fail("404", "老师不存在") }
    enc("POST api/Teacher/getTeachers") { r -> r.oldPage(r.store.objs("teachers")) }
    enc("POST api/Teacher/getTeacher") { r ->
        val t = r.store.find("teachers", "ID", r.s("teacherID") ?: r.s("ID")) ?: throw Fail("404", "老师不存在")
        val courses = r.store.products().filter { it.has("teacherIDs", t.str("ID")!!) }.map {
            jsonOf("prodID" to it.str("ID"), "prodName" to it.str("prodName"), "price" to it.str("price"), "realPrice" to it.str("favorablePrice"),
                "logo" to it.str("prodLogo"), "prodType" to it.str("prodType"), "learnPeopleCount" to (it.str("salesVolume")?.toIntOrNull() ?: 0))
        }
        old(jsonOf("teacherID" to t.str("ID"), "teacherName" to t.str("teacherName"), "photo" to t.str("teacherPhoto"),
            "course" to t.str("belongSubjectName"), "intro" to t.str("briefIntroduction"), "courses" to arr(courses)))
    }
    enc("GET client/teacher/productTeacherList") { r ->
        val tid = r.s("teacherID") ?: r.s("ID")
        r.paged(r.store.products().filter { tid == null || it.has("teacherIDs", tid) }.map { prodIntro(it) })
    }

    // Search and filters of the course centre (ReqProdsBean: keyword, categoryID tab, subjectIDs, listRule).
    val search: Handler = { r ->
        val subjects = r.obj().getAsJsonArray("subjectIDs")?.map { it.asString } ?: emptyList()
        r.paged(r.store.courseProducts(r.s("categoryID"), r.s("listRule"), subjects, r.s("keyword") ?: r.s("key")).map { prodIntro(it) })
    }
    enc("POST client/product/listProductNewSearch", search)
    enc("POST api/Product/getProductsBySearchUrl") { r ->
        val key = r.s("keyword") ?: r.s("key") ?: ""
        r.oldPage(r.store.products().filter { it.str("prodName")!!.contains(key) }.map { prodIntro(it) })
    }
    enc("POST api/KeywordSearch/updateSearchDiary") { r -> r.store.add("records", jsonOf("kind" to "search", "data" to r.body)); old(null) }
    enc("GET client/product/subjectCorrelation/{area}") { r -> r.store.list("courseCates") }
    enc("POST client/product/subjectCorrelation/{area}") { r -> r.store.list("courseCates") }

    // The schools of a province (the school list's area).
    enc("POST school/options") { r ->
        val key = r.s("keyword") ?: r.s("schoolName") ?: ""
        arr(r.store.objs("schools").filter { it.str("schoolName")!!.contains(key) && (r.s("provinceID").isNullOrEmpty() || it.str("provinceID") == r.s("provinceID")) })
    }

    // Feedback (logged in or not).
    val feedback: Handler = { r ->
        val b = r.obj()
        if (b.str("feedbackContent").isNullOrBlank()) throw Fail("400", "请填写反馈内容")
        r.store.add("feedbacks", b.copyWith("questionName" to r.store.find("feedbackTypes", "ID", b.str("feedbackQuestionID"))?.str("name"),
            "attachs" to (b.get("feedAttach") ?: JsonArray()), "feedbackStatus" to "0", "feedbackStatusTxt" to "待处理", "createdAt" to now(), "reply" to ""), r.user)
        null
    }
    enc("POST client/feedback/save", feedback)
    enc("POST client/feedback/saves", feedback)

    // Upload signature: the files go to the stand-in's own "oss/" path. Policy and signature aren't empty: the app
    // reads "" as null, and the upload form needs both.
    enc("POST attachment/document/frontend/getSignature") { r ->
        val backend = System.getProperty(BackendStandIn.PROPERTY) ?: ""
        jsonOf("accessid" to "stand-in", "host" to "$backend/oss", "policy" to "stand-in", "signature" to "stand-in", "expire" to "${System.currentTimeMillis() / 1000 + 3600}",
            "dir" to "upload/${r.user?.str("ID") ?: "guest"}/", "callback" to "")
    }
    enc("POST client/location/record") { r -> r.store.add("records", jsonOf("kind" to "location", "data" to r.body)); null }
}
