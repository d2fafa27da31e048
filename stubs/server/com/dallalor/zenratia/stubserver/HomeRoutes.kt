// Stand-in for the app's backend: the home tab and course centre lists (products by tag, category tabs,
// exam countdown) and the news (资讯) service.
package com.dallalor.zenratia.stubserver

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/** A product as the list beans (ProdIntroEntity) read it: without its detail, specs and catalog. */
fun prodIntro(p: JsonObject): JsonObject = p.without("tags", "detail", "specs", "catalog", "cateIDs", "teacherIDs")

fun Store.products(tag: String? = null): List<JsonObject> =
    objs("products").filter { tag == null || it.has("tags", tag) }

fun Req.prodPage(tag: String?): JsonObject = paged(store.products(tag).map { prodIntro(it) })

/** Lives not over yet, each as its course (ProdIntroEntity / StudyLiveBean) with the live as liveNews. */
fun Req.livePage(lives: List<JsonObject>): JsonObject = paged(lives.filter { liveState(it) != 3 }.map { l ->
    val p = store.product(l.str("prodID"))
    prodIntro(p).copyWith("prodSpecsDetailID" to l.str("prodSpecsID"), "liveID" to l.str("liveID"), "isBuy" to if (store.owns(user, p.str("ID"))) 1 else 0,
        "liveNews" to jsonOf("ID" to l.str("liveID"), "prodID" to p.str("ID"), "liveName" to l.str("liveName"), "logo" to p.str("prodMainDiagram"),
            "beginTime" to l.str("beginTime"), "beginHourTime" to l.str("beginTime")?.substring(11, 16), "livingStatus" to liveState(l),
            "channelID" to l.str("channelID"), "liveType" to "1", "mainLecturer" to store.teachersOf(p)))
})

/**
 * Course centre products: of a category tab ("0" or empty = all), of any of the subjects (none = all), whose
 * name has the keyword, in the order of the app's listRule: 1 default, 2 popular (sales), 3 newest,
 * 4 price ascending, 5 price descending.
 */
fun Store.courseProducts(tab: String?, sort: String?, subjects: List<String> = emptyList(), key: String? = null): List<JsonObject> {
    var list = products().filter { p ->
        (tab.isNullOrEmpty() || tab == "0" || p.has("cateIDs", tab)) && (subjects.isEmpty() || subjects.any { p.has("cateIDs", it) }) &&
            (key.isNullOrEmpty() || p.str("prodName")!!.contains(key))
    }
    val price = { p: JsonObject -> p.str("price")?.toDoubleOrNull() ?: 0.0 }
    when (sort) {
        "2" -> list = list.sortedByDescending { it.str("salesVolume")?.toIntOrNull() ?: 0 }
        "3" -> list = list.sortedByDescending { it.str("beginTime") ?: "" }
        "4" -> list = list.sortedBy(price)
        "5" -> list = list.sortedByDescending(price)
    }
    return list
}

fun BackendStandIn.homeRoutes() {
    // Running flash sales, each as its product at the flash price (over its price), with the sale's time and the sale as activityNews.
    enc("GET client/flashsale/list/{proj}-{area}-{type}-{page}-{size}") { r ->
        r.paged(r.store.flashSales().map { f ->
            prodIntro(r.store.product(f.str("prodID"))).copyWith("favorablePrice" to f.str("flashPrice"), "beginTime" to f.str("startTime"),
                "endTime" to f.str("endTime"), "activityNews" to r.store.flashActivity(f, null))
        })
    }
    // Group buys of the area (or of all areas), each as its product at the group-buy price for a team of groupbuyCount.
    enc("GET client/groupbuy/list/{proj}-{area}-{page}-{size}") { r ->
        r.paged(r.store.objs("groupbuys").filter { it.str("area").isNullOrEmpty() || it.str("area") == r.s("area") }.map { g ->
            prodIntro(r.store.product(g.str("prodID"))).copyWith("favorablePrice" to g.str("groupbuyPrice"), "memberNumber" to g.int("groupbuyCount"),
                "beginTime" to g.str("startTime"), "endTime" to g.str("endTime"))
        })
    }
    enc("GET client/product/recommendList/{proj}-{page}-{size}-{area}") { r -> r.prodPage("recommend") }
    enc("GET client/product/listProductFree/{page}-{size}-{area}-{proj}-{type}") { r -> r.prodPage("free") }
    enc("GET client/product/listProductExperience/{page}-{size}-{area}-{proj}") { r -> r.prodPage("experience") }
    enc("GET client/live/list/{proj}-{area}-{page}-{size}") { r -> r.livePage(r.store.objs("lives")) }
    enc("GET client/live/unLogOn/list/{proj}-{area}-{page}-{size}") { r -> r.livePage(r.store.objs("lives")) }

    enc("GET client/courseCate/list/{area}-{proj}-{recommend}") { r -> r.store.list("courseCates") }
    // Course centre list: products of a category tab ("0" or empty = all).
    val prodList: Handler = { r -> r.paged(r.store.courseProducts(r.s("tab"), r.s("sort")).map { prodIntro(it) }) }
    enc("GET client/product/listProductNew/{page}-{size}-{area}-{proj}-{tab}-{sort}", prodList)
    enc("POST client/product/listProductNew/{page}-{size}-{area}-{proj}-{tab}-{sort}", prodList)

    // News (资讯): catalog, list by catalog / keyword, detail. The list answers PageListBean.
    enc("GET Index/catalog") { r -> r.store.list("newsCatalog") }
    enc("GET Index/arclist") { r ->
        val key = r.s("key")
        val list = r.store.objs("news").filter { n ->
            (r.s("catalog").isNullOrEmpty() || n.str("typeid") == r.s("catalog")) &&
                (key.isNullOrEmpty() || n.str("title")?.contains(key) == true)
        }.map { it.without("body", "description", "source", "url") }
        val p = r.paged(list)
        jsonOf("list" to p.get("data"), "totalPages" to p.get("lastPage"), "nowPage" to p.get("currentPage"),
            "page" to jsonOf("totalPages" to p.get("lastPage"), "nowPage" to p.get("currentPage")))
    }
    enc("GET Index/getArcById") { r ->
        val n = r.store.find("news", "id", r.s("id")) ?: throw Fail("404", "资讯不存在")
        n.addProperty("click", ((n.str("click")?.toIntOrNull() ?: 0) + 1).toString())
        n
    }
}
