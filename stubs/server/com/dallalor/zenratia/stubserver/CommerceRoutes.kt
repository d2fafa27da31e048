// Stand-in for the app's backend: orders (create, list, detail, close, logistics), payment (always
// answers unpaid: no payment service is rebuilt, an order stays unpaid unless a test marks it paid),
// shopping cart, coupons and exchange codes, and the points (score) shop.
package com.dallalor.zenratia.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject

private fun money(v: Double): String = String.format("%.2f", v)

private fun JsonObject.dbl(key: String): Double = str(key)?.toDoubleOrNull() ?: 0.0

/** A user's order by "orderID" in the request. */
private fun Req.order(): JsonObject =
    store.mine("orders", needUser()).firstOrNull { it.str("orderID") == s("orderID") || it.str("orderID") == s("ID") }
        ?: throw Fail("404", "订单不存在")

/** Gives the user the products of an order (a paid or free order). */
fun Store.grant(order: JsonObject) {
    val user = find("users", "ID", order.str("userID")) ?: return
    order.getAsJsonArray("product")?.forEach { p ->
        val o = p.asJsonObject
        if (!owns(user, o.str("prodBasicID")))
            add("userProds", jsonOf("prodID" to o.str("prodBasicID"), "specID" to o.str("prodSpecsID"), "buyAt" to now()), user)
    }
}

/** Takes a points order's points from its user when it is paid, and records the exchange. */
fun Store.spendPoints(order: JsonObject) {
    val u = find("users", "ID", order.str("userID")) ?: return
    val have = u.int("integral") ?: 0
    val need = order.int("integralNum") ?: 0
    u.addProperty("integral", have - need)
    add("integralRecords", jsonOf("createdAt" to now(), "operateNum" to need, "operateType" to 2, "oldIntegralNum" to have,
        "newIntegralNum" to have - need, "operateTitle" to "兑换" + order.getAsJsonArray("product")[0].asJsonObject.str("prodName")), u)
}

/** The coupon a user holds (userCoupons) joined with its definition (coupons). */
private fun Store.userCoupon(uc: JsonObject): JsonObject {
    val c = find("coupons", "couponsID", uc.str("couponsID")) ?: JsonObject()
    return c.copyWith("ID" to uc.str("ID"), "usingID" to uc.str("ID"), "status" to uc.get("status"), "isGet" to 1)
}

/** What a coupon leaves of an amount: a rate (discountsUnit 2, 8.5 = 85%) cut down to the cent, or an amount off, not below 0. */
private fun JsonObject.off(amount: Double): Double =
    if (int("discountsUnit") == 2) java.math.BigDecimal(dbl("discountsPrice") / 10 * amount).setScale(2, java.math.RoundingMode.DOWN).toDouble()
    else maxOf(0.0, amount - dbl("discountsPrice"))

/** Postage of the products sent to an address: each postage template among them (a product's detail names it) charged once. */
private fun Store.postageOf(prodIDs: List<String?>): Double =
    prodIDs.mapNotNull { id -> objs("products").firstOrNull { it.str("ID") == id }?.getAsJsonObject("detail")?.str("postageTemplateID") }
        .distinct().sumOf { t -> find("postageTemplates", "ID", t)?.dbl("postage") ?: 0.0 }

/** How an order sent to an address ships (logisticStatus): 1 paid and waiting to be sent, 2 sent (it has tracking); else 0. */
private fun logisticOf(o: JsonObject): Int = when {
    o.str("receiveName").isNullOrEmpty() || o.str("orderStatus") != "2" -> 0
    (o.getAsJsonArray("logisticTracking")?.size() ?: 0) > 0 -> 2
    else -> 1
}

/** The pay method an order was placed with (ReqCreateOrderBean.payment). */
private val payments = mapOf("1" to "微信支付", "2" to "支付宝", "5" to "花呗分期", "7" to "扫码支付", "10" to "积分兑换")

private fun Req.newOrder(lines: List<Pair<JsonObject, JsonObject>>, source: Int, couponUsing: String?): JsonObject {
    val u = needUser()
    /** The user's usable coupon of a usingID, used up when it applies. */
    fun use(usingID: String?, base: Double): Double {
        val uc = usingID?.let { id -> store.mine("userCoupons", u).firstOrNull { it.str("ID") == id && it.int("status") == 1 } } ?: return base
        val c = store.userCoupon(uc)
        if (base < c.dbl("meetPrice")) return base
        uc.addProperty("status", 2)
        return c.off(base)
    }
    val data = obj().getAsJsonArray("productData")?.map { it.asJsonObject } ?: emptyList()
    // Each product's coupon off its price, then the order's coupon off their sum.
    var amount = use(couponUsing, lines.sumOf { (_, spec) -> use(data.firstOrNull { it.str("prodSpecsID") == spec.str("ID") }?.str("prodCouponUsingID"), spec.dbl("price")) })
    val logistic = obj().getAsJsonObject("logistic") ?: JsonObject()
    val postage = if (logistic.str("receiveName").isNullOrEmpty()) 0.0 else store.postageOf(lines.map { it.first.str("ID") })
    val prodAmount = amount
    amount += postage
    val id = store.nextId()
    val order = jsonOf("orderID" to id, "orderCode" to "NO$id", "orderSource" to source, "amount" to money(amount), "prodAmount" to money(prodAmount),
        "postageAmount" to money(postage), "payAmount" to money(amount), "prodSysType" to 0, "orderStatus" to "1", "orderStatusText" to "待支付",
        "isPayment" to 0, "payment" to (obj().str("payment") ?: ""), "paymentText" to (payments[obj().str("payment")] ?: ""), "orderInputTime" to now(),
        "orderPayTime" to "", "orderCloseTime" to "", "endTime" to System.currentTimeMillis() + 30 * 60 * 1000L, "mainOrder" to 1,
        "receiveName" to logistic.str("receiveName"), "receiveTelephone" to logistic.str("receiveTelephone"),
        "receiveFullAddress" to logistic.str("receiveFullAddress"), "coupons" to JsonArray(),
        "prodIDs" to arr(lines.map { com.google.gson.JsonPrimitive(it.first.str("ID")) }),
        "product" to arr(lines.map { (p, spec) ->
            jsonOf("orderID" to id, "ID" to store.nextId(), "prodBasicID" to p.str("ID"), "prodSpecsID" to spec.str("ID"), "prodDetailID" to p.str("prodDetailID"),
                "specsName" to spec.str("specsName"), "prodName" to p.str("prodName"), "prodMainDiagram" to p.str("prodMainDiagram"),
                "price" to store.specOf(p, spec.str("ID")).str("price"), "amount" to spec.str("price"), "prodAmount" to spec.str("price"), "realPrice" to spec.str("price"), "prodSysType" to 0)
        }))
    store.add("orders", order, u)
    if (amount == 0.0) {
        order.addProperty("orderStatus", "2"); order.addProperty("orderStatusText", "交易成功"); order.addProperty("orderPayTime", now())
        store.grant(order)
    }
    return order
}

/** An instalment order's stages: the orders whose parentOrderID it is. */
private fun Store.stagesOf(order: JsonObject): List<JsonObject> = objs("orders").filter { it.str("parentOrderID") == order.str("orderID") }

/** An order as the app reads it: an instalment order carries its stages (the orders whose parentOrderID it is), a group-buy
 * order its team as it stands now (full: groupStatus 1). */
private fun Store.shown(order: JsonObject): JsonObject {
    val o = order.copyWith("logisticStatus" to logisticOf(order))
    if (order.int("isInstallment") == 1) o.add("byStagesData", arr(stagesOf(order)))
    val team = o.str("groupID")?.let { find("groupTeams", "groupID", it) } ?: return o
    val members = team.getAsJsonArray("members")
    val size = team.int("peopleNumber") ?: 0
    return o.copyWith("activity" to jsonOf("groupBuyID" to team.str("groupBuyID"), "memberNumber" to size, "status" to 1,
        "group" to jsonOf("groupID" to team.str("groupID"), "groupStatus" to if (members.size() >= size) 1 else 0,
            "expirationTime" to team.str("expirationTime"), "member" to members),
        "shareInfo" to jsonOf("url" to System.getProperty(BackendStandIn.PROPERTY) + "/groupbuy/" + team.str("groupID"), "title" to "", "content" to "")))
}

/** The team a group-buy order joins (groupID) or starts, with the user in it; refused when the team is full or has the user. */
private fun Req.joinTeam(gb: JsonObject, prodID: String?): JsonObject {
    val u = needUser()
    val size = gb.int("groupbuyCount") ?: 0
    val team = s("groupID")?.let { id -> store.find("groupTeams", "groupID", id) ?: throw Fail("404", "该团不存在") }
        ?: store.add("groupTeams", jsonOf("groupID" to store.nextId(), "groupBuyID" to gb.str("groupbuyID"), "prodID" to prodID,
            "customerName" to u.str("nickname"), "wxSrc" to u.str("avatar"), "peopleNumber" to size, "members" to JsonArray(),
            "expirationTime" to stamp(System.currentTimeMillis() + 24 * 3600 * 1000L)))
    val members = team.getAsJsonArray("members")
    if (members.size() >= size) throw Fail("400", "该团已满")
    if (members.any { it.asJsonObject.str("userID") == u.str("ID") }) throw Fail("400", "您已在该团中")
    members.add(jsonOf("userID" to u.str("ID"), "headImg" to u.str("avatar")))
    return team
}

fun BackendStandIn.commerceRoutes() {
    // Orders. The create paths (create, create/content, create/flashSale, create/groupBuy) share one handler;
    // a group-buy order (orderSource 10, orderSourceCode the group buy) costs the group-buy price and joins a team; a flash-sale
    // order (orderSource 9, orderSourceCode a running flash sale) costs the flash price while stock lasts and counts as sold.
    // Either's lines keep the spec's price as the original.
    val create: Handler = { r ->
        val data = r.obj().getAsJsonArray("productData")?.map { it.asJsonObject } ?: throw Fail("400", "缺少商品")
        val gb = if (r.obj().int("orderSource") == 10) r.store.find("groupbuys", "groupbuyID", r.s("orderSourceCode")) ?: throw Fail("404", "拼团活动不存在") else null
        val fs = if (r.obj().int("orderSource") == 9) r.store.flashSales().firstOrNull { it.str("flashSaleID") == r.s("orderSourceCode") }
            ?: throw Fail("404", "抢购活动不存在或已结束") else null
        if (fs != null && flashLeft(fs) < data.size) throw Fail("400", "已抢光")
        val price = gb?.str("groupbuyPrice") ?: fs?.str("flashPrice")
        val lines = data.map { d -> r.store.product(d.str("prodBasicID")).let { p -> p to r.store.specOf(p, d.str("prodSpecsID")).let { s -> price?.let { s.copyWith("price" to it) } ?: s } } }
        val team = gb?.let { r.joinTeam(it, lines.first().first.str("ID")) }
        val o = r.newOrder(lines, r.obj().int("orderSource") ?: 1, r.s("orderCouponUsingID"))
        team?.let { o.addProperty("groupID", it.str("groupID")) }
        fs?.addProperty("saleCount", (fs.int("saleCount") ?: 0) + data.size)
        val u = r.needUser()
        r.store.remove("cart") { c -> c.str("userID") == u.str("ID") && data.any { it.str("prodSpecsID") == c.str("prodSpecsID") } }
        jsonOf("code" to o.str("orderCode"), "orderID" to o.str("orderID"), "amount" to o.str("amount"), "orderStatus" to o.str("orderStatus"))
    }
    for (p in listOf("client/order/create", "client/order/create/content", "client/order/create/flashSale", "client/order/create/groupBuy"))
        enc("POST $p", create)
    enc("POST client/order/create/free") { r ->
        val p = r.store.product(r.s("prodBasicID"))
        val spec = r.store.specOf(p, r.s("prodSpecsID"))
        if (spec.dbl("price") != 0.0) throw Fail("400", "该课程不是免费课程")
        r.newOrder(listOf(p to spec), 1, null); null
    }
    enc("GET client/order/info") { r ->
        val o = r.order()
        jsonOf("code" to o.str("orderCode"), "orderID" to o.str("orderID"), "amount" to o.str("amount"), "orderStatus" to o.str("orderStatus"))
    }
    enc("GET client/order/detail") { r -> r.store.shown(r.order()) }
    // clientOrderStatus: 0 all, 1 unpaid, 2 done, 3 closed. An instalment order's stages list within it.
    enc("POST client/order/list") { r ->
        val st = r.s("clientOrderStatus")
        r.paged(r.store.mine("orders", r.needUser()).filter { it.str("parentOrderID").isNullOrEmpty() && (st.isNullOrEmpty() || st == "0" || it.str("orderStatus") == st) }
            .reversed().map { r.store.shown(it) })
    }
    // Closing an instalment order closes its stages too.
    enc("POST client/order/close") { r ->
        val o = r.order()
        if (o.str("orderStatus") != "1") throw Fail("400", "订单不可关闭")
        (listOf(o) + r.store.stagesOf(o).filter { it.str("orderStatus") == "1" }).forEach {
            it.addProperty("orderStatus", "3"); it.addProperty("orderStatusText", "已关闭"); it.addProperty("orderCloseTime", now())
        }
        null
    }
    // The stage due (isPayment 1) of an unpaid order paid by instalments (分期) to remind of; the reminder opens it in its order.
    enc("POST client/order/byStages/reminder") { r ->
        r.user?.let { u -> r.store.mine("orders", u).lastOrNull { it.str("orderStatus") == "1" && it.int("isInstallment") == 1 } }
            ?.let { o -> r.store.stagesOf(o).firstOrNull { it.str("orderStatus") == "1" && it.int("isPayment") == 1 } }
    }
    // Payment: the pay calls hand back what the pay SDKs take, and the order stays unpaid.
    enc("POST client/order/pay/alipay") { r -> "app_id=stand-in&out_trade_no=" + r.order().str("orderCode") }
    enc("POST client/order/pay/hbfq") { r -> "app_id=stand-in&hb_fq=1&out_trade_no=" + r.order().str("orderCode") }
    enc("POST client/order/pay/wechat") { r ->
        val o = r.order()
        jsonOf("appid" to "stand-in", "partnerid" to "stand-in", "prepayid" to "prepay_" + o.str("orderID"), "noncestr" to o.str("orderCode"),
            "timestamp" to (System.currentTimeMillis() / 1000).toString(), "package" to "Sign=WXPay", "sign" to "")
    }
    enc("POST client/order/pay/native") { r -> jsonOf("code_url" to "weixin://wxpay/stand-in/" + r.order().str("orderCode")) }

    enc("POST client/order/logistic") { r ->
        val o = r.order()
        arr(listOf(jsonOf("ID" to 1, "logisticCompanyName" to (o.str("logisticCompanyName") ?: ""), "logisticCode" to (o.str("logisticCode") ?: ""),
            "receiveName" to o.str("receiveName"), "receiveTelephone" to o.str("receiveTelephone"), "receiveFullAddress" to o.str("receiveFullAddress"),
            "logisticTracking" to (o.getAsJsonArray("logisticTracking") ?: JsonArray()))))
    }
    enc("POST client/order/logistic/update") { r ->
        val o = r.order()
        val l = r.obj().getAsJsonObject("logistic") ?: r.obj()
        for (k in listOf("receiveName", "receiveTelephone", "receiveFullAddress")) l.str(k)?.let { o.addProperty(k, it) }
        null
    }
    enc("POST client/order/logistic/count") { r -> jsonOf("postage" to money(r.store.postageOf(r.ids("prodBasicIDs")))) }
    // A product coupon (couponID; couponUsingID the user's one, used up) exchanged for the coupon's products.
    enc("POST client/order/create/exchange") { r ->
        val u = r.needUser()
        val c = r.store.find("coupons", "couponsID", r.s("couponID")) ?: throw Fail("404", "优惠券不存在")
        val prods = c.getAsJsonArray("prodIDs")?.map { r.store.product(it.asString) } ?: throw Fail("400", "该优惠券没有可兑换的课程")
        val o = r.newOrder(prods.map { it to r.store.specOf(it, null) }, 5, null)
        o.addProperty("orderStatus", "2"); r.store.grant(o)
        r.store.mine("userCoupons", u).firstOrNull { it.str("ID") == r.s("couponUsingID") }?.addProperty("status", 2)
        null
    }

    // Appraise after an order.
    enc("POST client/appraise/create") { r ->
        val b = r.obj()
        val u = r.needUser()
        r.store.add("appraises", b.copyWith("nickname" to u.str("nickname"), "wxSrc" to u.str("avatar"), "scoreTime" to now(),
            "specID" to b.str("prodSpecsID"), "prodID" to r.store.mine("orders", u).firstOrNull { it.str("orderID") == b.str("orderID") }
                ?.getAsJsonArray("product")?.firstOrNull()?.asJsonObject?.str("prodBasicID")), u)
        null
    }
    // The user's appraisal of a target (AppraiseDetailEntity): its base part and the teacher part sent with it.
    enc("POST client/appraise/query") { r ->
        val b = r.obj()
        val a = r.store.mine("appraises", r.needUser()).lastOrNull {
            it.str("targetID") == b.str("targetID") && it.str("targetType") == b.str("targetType") &&
                (b.str("orderID").isNullOrEmpty() || it.str("orderID") == b.str("orderID"))
        }
        fun part(x: JsonObject?) = x?.let { p ->
            val labels = p.get("labels")
            jsonOf("content" to p.str("content"), "score" to p.str("score"), "targetID" to p.str("targetID"), "replyContent" to p.str("replyContent"),
                "labels" to if (labels is JsonArray) labels.joinToString(",") { it.asJsonObject.str("name") ?: "" } else p.str("labels"))
        }
        jsonOf("appraise" to if (a != null) 1 else 0, "info" to jsonOf("base" to part(a), "teacher" to part(a?.getAsJsonObject("teacherNews"))))
    }

    // Shopping cart.
    enc("POST client/shoppingCart/create") { r ->
        val u = r.needUser()
        val p = r.store.product(r.s("prodBasicID"))
        val spec = r.store.specOf(p, r.s("prodSpecsID"))
        if (r.store.mine("cart", u).any { it.str("prodSpecsID") == spec.str("ID") }) throw Fail("400", "已在购物车中")
        // A cart line's prodDetailID is its spec: the cart buys and opens the product by it. It carries the product's postage
        // template (0: none, no address asked) and template pay (1: scan pay).
        val d = p.getAsJsonObject("detail") ?: JsonObject()
        r.store.add("cart", jsonOf("prodBasicID" to p.str("ID"), "prodSpecsID" to spec.str("ID"), "prodDetailID" to spec.str("ID"),
            "prodName" to p.str("prodName"), "specsName" to spec.str("specsName"), "prodMainDiagram" to p.str("prodMainDiagram"),
            "price" to spec.str("price"), "realPrice" to spec.str("price"), "amount" to spec.str("price"), "isValid" to 1, "isShow" to 1, "prodSysType" to 0,
            "postageTemplateID" to (d.int("postageTemplateID") ?: 0), "templatePay" to (d.int("templatePay") ?: 0)), u)
        null
    }
    enc("POST client/shoppingCart/delete") { r ->
        val u = r.needUser(); val ids = r.ids("IDs")
        r.store.remove("cart") { it.str("userID") == u.str("ID") && it.str("ID") in ids }; null
    }
    enc("POST client/shoppingCart/clear") { r ->
        val u = r.needUser()
        r.store.remove("cart") { it.str("userID") == u.str("ID") && it.int("isValid") != 1 }; null
    }
    enc("GET client/shoppingCart/list/{page}-{size}") { r -> r.paged(r.store.mine("cart", r.needUser()).reversed()) }

    // Coupons: definitions in "coupons", the user's in "userCoupons" (status 1 usable, 2 used, 3 expired).
    enc("GET client/coupons/list/{status}/{page}-{size}") { r ->
        r.paged(r.store.mine("userCoupons", r.needUser()).filter { it.str("status") == r.s("status") || r.s("status") == "0" }.map { r.store.userCoupon(it) })
    }
    /** The coupons on offer (for a product: those naming it or no product), each under its couponsID as the ID the receive call takes,
     * marked when the user holds it. */
    fun Req.offered(prodID: String? = null): List<JsonObject> {
        val mine = user?.let { u -> store.mine("userCoupons", u).map { it.str("couponsID") } } ?: emptyList()
        return store.objs("coupons").filter { c -> prodID == null || c.getAsJsonArray("prodIDs")?.any { it.asString == prodID } ?: true }
            .map { it.copyWith("ID" to it.str("couponsID"), "isGet" to if (it.str("couponsID") in mine) 1 else 0) }
    }
    enc("GET client/coupons/getUse/list/{page}-{size}") { r -> r.paged(r.offered()) }
    enc("POST client/coupons/getCoupons") { r ->
        val u = r.needUser()
        val c = r.store.find("coupons", "couponsID", r.s("couponsID")) ?: throw Fail("404", "优惠券不存在")
        if (r.store.mine("userCoupons", u).any { it.str("couponsID") == c.str("couponsID") }) throw Fail("400", "已领取过该优惠券")
        r.store.add("userCoupons", jsonOf("couponsID" to c.str("couponsID"), "status" to 1), u); null
    }
    enc("POST client/coupons/codeExchange") { r ->
        val u = r.needUser()
        val e = r.store.find("exchangeCodes", "code", r.s("code")) ?: throw Fail("400", "兑换码无效")
        if (e.get("used")?.asBoolean == true) throw Fail("400", "兑换码已使用")
        e.addProperty("used", true)
        if (e.str("type") == "2") {
            val p = r.store.product(e.str("prodID"))
            val o = r.newOrder(listOf(p to r.store.specOf(p, e.str("specID"))), 5, null)
            o.addProperty("orderStatus", "2"); r.store.grant(o)
        } else r.store.add("userCoupons", jsonOf("couponsID" to e.str("couponsID"), "status" to 1), u)
        jsonOf("type" to e.str("type"), "prodID" to e.str("prodID"))
    }
    val couponProds: Handler = { r ->
        val c = r.store.find("coupons", "couponsID", r.s("ID")) ?: r.store.find("coupons", "ID", r.s("ID"))
        val ids = c?.getAsJsonArray("prodIDs")?.map { it.asString }
        r.store.products().filter { ids == null || it.str("ID") in ids }
    }
    enc("GET client/coupons/product/list/{ID}") { r ->
        @Suppress("UNCHECKED_CAST") val list = couponProds(r) as List<JsonObject>
        arr(list.map { p -> r.store.specOf(p, null).let { s -> jsonOf("ID" to s.str("ID"), "prodBasicID" to p.str("ID"), "prodName" to p.str("prodName"),
            "prodMainDiagram" to p.str("prodMainDiagram"), "price" to p.str("price"), "favorablePrice" to s.str("price"), "prodStatus" to "1", "prodDetailID" to p.str("prodDetailID")) } })
    }
    enc("GET client/coupons/appointProduct/list/{ID}-{page}-{size}") { r ->
        @Suppress("UNCHECKED_CAST") val list = couponProds(r) as List<JsonObject>
        r.paged(list.map { prodIntro(it) })
    }
    /** Coupons of the user that apply to a spec (or to any product when the coupon names none). */
    fun Req.usableFor(specID: String?): List<JsonObject> {
        val u = user ?: return emptyList()
        val p = store.objs("products").firstOrNull { pr -> pr.getAsJsonArray("specs")?.any { it.asJsonObject.str("ID") == specID } == true }
        return store.mine("userCoupons", u).filter { it.int("status") == 1 }.map { store.userCoupon(it) }
            .filter { c -> c.getAsJsonArray("prodIDs")?.any { it.asString == p?.str("ID") } ?: true }
    }
    enc("GET client/coupons/available/specs/list/{IDs}") { r ->
        val specs = r.s("IDs")!!.split(',', '_')
        // A coupon that names products goes with each product; one that names none with the order.
        jsonOf("product" to JsonObject().apply { specs.forEach { add(it, arr(r.usableFor(it).filter { c -> c.getAsJsonArray("prodIDs") != null })) } },
            "order" to arr(r.usableFor(specs.firstOrNull()).filter { it.getAsJsonArray("prodIDs") == null }))
    }
    enc("GET client/coupons/available/specs/query/{specID}") { r -> arr(r.usableFor(r.s("specID"))) }
    enc("GET client/coupons/usable/list/prod/{prodId}-{specID}-1-20") { r -> r.paged(r.offered(r.store.product(r.s("prodId")).str("ID"))) }
    enc("GET client/coupons/usable/list/prodCustomer/{prodId}-{specID}-1-20") { r -> r.paged(r.offered(r.store.product(r.s("prodId")).str("ID"))) }

    // Points shop: products in "integralProducts"; an order spends the user's points when it is paid (one without cash at once).
    enc("GET client/integral/product/listNew") { r -> r.paged(r.store.objs("integralProducts")) }
    enc("GET client/integral/product/list/{page}-{size}-{recommend}-{priceSort}") { r -> r.paged(r.store.objs("integralProducts")) }
    val scoreDetail: Handler = { r ->
        val p = r.store.find("integralProducts", "ID", r.s("prodId")) ?: throw Fail("404", "商品不存在")
        jsonOf("info" to jsonOf("ID" to p.str("ID"), "prodName" to p.str("prodName"), "prodMainDiagram" to p.str("prodMainDiagram"),
            "prodIntroduce" to p.str("prodIntroduce"), "integral" to p.get("integral"), "price" to p.str("price"), "supplyAmount" to p.str("price"), "inventory" to p.get("inventory"),
            "prodSpecsID" to p.str("prodSpecsID"), "prodSpecsDetailID" to p.str("prodSpecsID"), "prodSysType" to 1, "isSell" to 1, "isShow" to 1))
    }
    enc("GET client/integral/product/detail/{prodId}-{specID}", scoreDetail)
    enc("POST client/integral/product/detail/{prodId}-{specID}", scoreDetail)
    enc("GET client/integral/product/getBuyData/{prodId}-{specID}") { r ->
        val p = r.store.find("integralProducts", "ID", r.s("prodId")) ?: throw Fail("404", "商品不存在")
        val mine = r.user?.let { u -> r.store.mine("scoreOrders", u).filter { it.str("prodID") == p.str("ID") } } ?: emptyList()
        jsonOf("unpaidOrderID" to mine.lastOrNull { it.str("orderStatus") == "1" }?.str("orderID"), "isLimitInventory" to 0,
            "inventory" to p.get("inventory"), "limitBuyNum" to 0, "payStatus" to if (mine.any { it.str("orderStatus") == "2" }) 1 else 0,
            "payExceedStatus" to 0, "payCount" to mine.size, "specID" to p.str("prodSpecsID"))
    }
    enc("POST client/integral/order/create") { r ->
        val u = r.needUser()
        val d = r.obj().getAsJsonArray("productData")?.firstOrNull()?.asJsonObject ?: r.obj()
        val p = r.store.find("integralProducts", "ID", d.str("prodBasicID")) ?: throw Fail("404", "商品不存在")
        val need = p.get("integral").asInt
        if ((u.int("integral") ?: 0) < need) throw Fail("400", "积分不足")
        val id = r.store.nextId()
        val paid = (p.str("price")?.toDoubleOrNull() ?: 0.0) == 0.0
        val l = r.obj().getAsJsonObject("logistic") ?: JsonObject()
        val o = r.store.add("scoreOrders", jsonOf("ID" to id, "orderID" to id, "orderCode" to "JF$id", "code" to "JF$id", "prodID" to p.str("ID"),
            "integralNum" to need, "prodIntegralNum" to need, "prodCount" to 1, "amount" to p.str("price"), "payAmount" to p.str("price"),
            "postageAmount" to "0.00", "prodAmount" to p.str("price"), "orderStatus" to if (paid) "2" else "1", "orderStatusText" to if (paid) "交易成功" else "待支付",
            "prodSysType" to 1, "orderInputTime" to now(), "endTime" to System.currentTimeMillis() + 30 * 60 * 1000L, "receiveName" to l.str("receiveName"),
            "receiveTelephone" to l.str("receiveTelephone"), "receiveFullAddress" to l.str("receiveFullAddress"),
            "orderDetails" to arr(listOf(jsonOf("orderID" to id, "prodCount" to 1, "prodIntegralNum" to need, "integralNum" to need, "prodAmount" to p.str("price"),
                "prodSpecsID" to p.str("prodSpecsID"), "productInfo" to jsonOf("ID" to p.str("ID"), "prodName" to p.str("prodName"), "prodMainDiagram" to p.str("prodMainDiagram"))))),
            "product" to arr(listOf(jsonOf("orderID" to id, "prodBasicID" to p.str("ID"), "prodSpecsID" to p.str("prodSpecsID"), "prodName" to p.str("prodName"),
                "prodMainDiagram" to p.str("prodMainDiagram"), "integral" to need, "amount" to p.str("price"), "prodSysType" to 1)))), u)
        if (paid) r.store.spendPoints(o)
        jsonOf("code" to "JF$id", "orderID" to id, "amount" to p.str("price"), "orderStatus" to if (paid) "2" else "1")
    }
    enc("GET client/integral/order/list/{page}-{size}-{status}") { r ->
        val st = r.s("status")
        r.paged(r.store.mine("scoreOrders", r.needUser()).filter { st == "0" || it.str("orderStatus") == st }.reversed().map { it.copyWith("logisticStatus" to logisticOf(it)) })
    }
    enc("GET client/integral/order/detail/{ID}") { r ->
        r.store.mine("scoreOrders", r.needUser()).firstOrNull { it.str("ID") == r.s("ID") }?.let { it.copyWith("logisticStatus" to logisticOf(it)) } ?: throw Fail("404", "订单不存在")
    }
    fun Req.scoreOrder(): JsonObject = store.mine("scoreOrders", needUser()).firstOrNull { it.str("orderID") == s("orderID") } ?: throw Fail("404", "订单不存在")
    // Closing an unpaid points order changes no balance (its points are taken when it is paid).
    enc("POST client/integral/order/close") { r ->
        val o = r.scoreOrder()
        if (o.str("orderStatus") != "1") throw Fail("400", "订单不可关闭")
        o.addProperty("orderStatus", "3"); o.addProperty("orderStatusText", "已关闭"); o.addProperty("orderCloseTime", now())
        null
    }
    enc("POST client/integral/order/pay/alipay") { r -> "app_id=stand-in&out_trade_no=" + r.scoreOrder().str("orderCode") }
    enc("POST client/integral/order/pay/wechat") { r ->
        val o = r.scoreOrder()
        jsonOf("appid" to "stand-in", "partnerid" to "stand-in", "prepayid" to "prepay_" + o.str("orderID"), "noncestr" to o.str("orderCode"),
            "timestamp" to (System.currentTimeMillis() / 1000).toString(), "package" to "Sign=WXPay", "sign" to "")
    }
    enc("POST client/integral/order/getLogistic") { r -> arr(listOf(r.scoreOrder().copyWith("logisticTracking" to JsonArray()))) }
    enc("POST client/integral/order/logistic/update") { r ->
        val o = r.scoreOrder()
        val l = r.obj().getAsJsonObject("logistic") ?: r.obj()
        for (k in listOf("receiveName", "receiveTelephone", "receiveFullAddress")) l.str(k)?.let { o.addProperty(k, it) }
        null
    }
    enc("POST client/integral/order/logistic/count") { jsonOf("postage" to "0.00") }
}
