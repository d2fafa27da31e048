// Stand-in for the app's backend: the user's own data (Me tab counts, messages, addresses, favourites,
// feedback, video questions, forms, points, e-sign list, study heartbeat) kept per user in the store.
package com.dallalor.zenratia.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Date
import java.util.TimeZone

/** The app counts times and days in China time (GMT+8); so does the stand-in, whatever the machine's zone. */
val chinaZone: TimeZone = TimeZone.getTimeZone("GMT+8")

fun stamp(millis: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").apply { timeZone = chinaZone }.format(Date(millis))

fun now(): String = stamp(System.currentTimeMillis())

fun today(): LocalDate = LocalDate.now(chinaZone.toZoneId())

/** Values of a body field that may be one value or a list (IDs, targetID ...). */
fun Req.ids(vararg names: String): List<String> {
    for (n in names) {
        val e = obj().get(n) ?: continue
        if (e is JsonArray) return e.map { it.asString }
        if (e.isJsonPrimitive) return e.asString.split(',').filter { it.isNotEmpty() }
    }
    return names.mapNotNull { query[it] ?: params[it] }.flatMap { it.split(',') }.filter { it.isNotEmpty() }
}

/** What a favourite points at, as CollectTargetBean reads it. */
private fun Store.collectTarget(c: JsonObject): JsonObject {
    val id = c.str("targetID")
    val p = find("products", "ID", id)
    if (p != null) return jsonOf("ID" to id, "targetID" to id, "prodBasicID" to p.str("prodBasicID"), "prodName" to p.str("prodName"),
        "title" to p.str("prodName"), "targetName" to p.str("prodName"), "prodMainDiagram" to p.str("prodMainDiagram"),
        "specsMainDiagram" to p.str("prodMainDiagram"), "price" to p.str("price"), "salesVolume" to (p.str("salesVolume")?.toIntOrNull() ?: 0),
        "prodStatus" to 1, "isBuy" to (p.int("isBuy") ?: 0))
    val t = find("exercises", "ID", id) ?: find("docs", "ID", id) ?: find("videos", "ID", id) ?: find("papers", "paperID", id)
    val name = t?.str("title") ?: t?.str("name") ?: t?.str("docName") ?: id
    return jsonOf("ID" to id, "targetID" to id, "title" to name, "targetName" to name, "docName" to t?.str("docName"),
        "docType" to t?.str("docType"), "videoID" to t?.str("videoID"), "paperID" to (c.str("paperID") ?: t?.str("paperID")), "type" to c.str("type"))
}

/** The course a favourite content belongs to, by the spec it was collected under (its ID is the spec's), bought or not. */
private fun Store.collectProduct(c: JsonObject, u: JsonObject): JsonObject? {
    val spec = c.str("prodSpecsDetailID") ?: return null
    val p = objs("products").firstOrNull { p -> p.getAsJsonArray("specs")?.any { it.asJsonObject.str("ID") == spec } == true } ?: return null
    return jsonOf("ID" to spec, "prodBasicID" to p.str("prodBasicID"), "prodName" to p.str("prodName"), "prodMainDiagram" to p.str("prodMainDiagram"),
        "isBuy" to if (mine("userProds", u).any { it.str("specID") == spec }) 1 else 0)
}

/**
 * An address as RcvAddressBean reads it: the area's district (areaID) and its parents up to the province give the
 * area IDs and areaNews (district first, the province last); the full line is the area and the street address.
 */
private fun Store.address(a: JsonObject): JsonObject {
    val chain = generateSequence(find("districts", "ID", a.str("areaID"))) { find("districts", "ID", it.str("districtID")) }.toList()
    val ids = chain.reversed().map { it.str("ID") }
    val line = ((chain.reversed().joinToString("") { it.str("districtName")!! }.ifEmpty { a.str("area") ?: "" }) + " " + (a.str("address") ?: "")).trim()
    return a.copyWith("addressAll" to line, "receiveFullAddress" to line, "receiveName" to a.str("name"), "receiveTelephone" to a.str("tel"),
        "receiveAddress" to a.str("address"), "receiveProvinceID" to ids.getOrNull(0), "receiveCityID" to ids.getOrNull(1),
        "receiveDistrictID" to ids.getOrNull(2), "areaNews" to arr(chain))
}

/** Study time as the ranking shows it: "32分钟", "3小时10分钟". */
private fun span(secs: Int): String = if (secs >= 3600) String.format("%d小时%02d分钟", secs / 3600, secs / 60 % 60) else "${secs / 60}分钟"

/** The day a ranking is asked for (yyyyMMdd or yyyy-MM-dd), yesterday when none. */
private fun Req.rankDay(): LocalDate = s("date")?.replace("-", "")?.takeIf { it.length == 8 }
    ?.let { LocalDate.of(it.take(4).toInt(), it.substring(4, 6).toInt(), it.takeLast(2).toInt()) } ?: today().minusDays(1)

/** Seconds of study (the study flows) of each user over the days from..to. */
private fun Store.studied(from: LocalDate, to: LocalDate): Map<String?, Int> =
    objs("studyFlows").filter { f -> f.str("createdAt")?.take(10)?.let { it >= from.toString() && it <= to.toString() } == true }
        .groupBy { it.str("userID") }.mapValues { (_, l) -> l.sumOf { it.int("duration") ?: 0 } }

/** A board's users by their study time, most first: the day (dateType 1) or the 7 days (2) up to the day. */
private fun Store.rankRows(board: JsonObject, day: LocalDate): List<Pair<JsonObject, Int>> =
    studied(day.minusDays(if (board.int("dateType") == 2) 6 else 0), day).filterValues { it > 0 }.toList().sortedByDescending { it.second }
        .mapNotNull { (id, secs) -> find("users", "ID", id)?.let { it to secs } }

fun BackendStandIn.userRoutes() {
    // Me tab counts.
    enc("POST client/studyRecord/userStatistic") { r ->
        val u = r.needUser()
        val s = r.store
        jsonOf("count_collection" to s.mine("collects", u).size.toString(), "count_note" to s.mine("notes", u).size.toString(),
            "count_mistake" to s.mine("mistakes", u).size.toString(),
            "count_coupon" to s.mine("userCoupons", u).count { it.int("status") == 1 }.toString(),
            "count_cart" to s.mine("cart", u).size, "count_notice" to s.mine("messages", u).count { it.int("readStatus") != 1 })
    }
    enc("GET client/coupons/getNum") { r ->
        val mine = r.store.mine("userCoupons", r.needUser())
        jsonOf("total" to mine.size.toString(), "usableNum" to mine.count { it.int("status") == 1 }.toString(),
            "hasUsedNum" to mine.count { it.int("status") == 2 }.toString(), "expiredNum" to mine.count { it.int("status") == 3 }.toString())
    }
    // The user's own row of each board for the day asked (yyyyMMdd, the app asks for yesterday) and the user's time
    // that day and that week; an unranked user has an empty row.
    enc("GET client/study/ranking") { r ->
        val u = r.needUser()
        val day = r.rankDay()
        val boards = r.store.objs("studyRank").map { b ->
            val rows = r.store.rankRows(b, day)
            val i = rows.indexOfFirst { it.first.str("ID") == u.str("ID") }
            b.copyWith("sort" to if (i < 0) "" else (i + 1).toString(), "learning" to if (i < 0) "" else span(rows[i].second))
        }
        fun mine(days: Long) = r.store.studied(day.minusDays(days - 1), day)[u.str("ID")]?.let { span(it) } ?: ""
        jsonOf("rank" to arr(boards), "duration" to jsonOf("dailyLearningDuration" to mine(1), "weeklyLearningDuration" to mine(7)))
    }
    enc("GET client/study/ranking/list/{date}") { r ->
        val day = r.rankDay()
        arr(r.store.objs("studyRank").map { b ->
            b.copyWith("list" to arr(r.store.rankRows(b, day).mapIndexed { i, (u, secs) ->
                jsonOf("sort" to (i + 1).toString(), "nickname" to u.str("nickname"), "fullname" to u.str("fullname"), "avatar" to u.str("avatar"), "learning" to span(secs))
            }))
        })
    }

    // Messages (inbox): per user; readStatus 1 = read.
    enc("POST client/message/list") { r -> r.paged(r.store.mine("messages", r.needUser()).reversed()) }
    enc("GET client/message/find/{ID}") { r ->
        val m = r.store.mine("messages", r.needUser()).firstOrNull { it.str("msgID") == r.s("ID") } ?: throw Fail("404", "消息不存在")
        m.addProperty("readStatus", 1); m
    }
    enc("POST client/message/read") { r ->
        val ids = r.ids("messageID", "msgID", "IDs")
        r.store.mine("messages", r.needUser()).filter { it.str("msgID") in ids }.forEach { it.addProperty("readStatus", 1) }; null
    }
    enc("POST client/message/read-all") { r -> r.store.mine("messages", r.needUser()).forEach { it.addProperty("readStatus", 1) }; null }
    enc("POST client/message/remove") { r ->
        val u = r.needUser()
        val ids = r.ids("messageID", "msgID", "IDs", "ids")
        r.store.remove("messages") { it.str("userID") == u.str("ID") && it.str("msgID") in ids }; null
    }

    // Receiving addresses.
    enc("GET client/address/list") { r -> arr(r.store.mine("addresses", r.needUser()).map { r.store.address(it) }) }
    enc("GET client/address/getDefault") { r -> r.store.mine("addresses", r.needUser()).firstOrNull { it.int("isDefault") == 1 }?.let { r.store.address(it) } }
    enc("GET client/address/getLast") { r -> r.store.mine("addresses", r.needUser()).lastOrNull()?.let { r.store.address(it) } }
    enc("POST client/address/manage") { r ->
        val u = r.needUser()
        val b = r.obj()
        val mine = r.store.mine("addresses", u)
        if (b.int("isDefault") == 1) mine.forEach { it.addProperty("isDefault", 2) }
        val old = mine.firstOrNull { it.str("ID") == b.str("ID") && !b.str("ID").isNullOrEmpty() }
        if (old != null) b.entrySet().forEach { old.add(it.key, it.value) }
        else r.store.add("addresses", b.without("ID").also { if (mine.isEmpty()) it.addProperty("isDefault", 1) }, u)
        null
    }
    enc("DELETE client/address/{ID}") { r ->
        val u = r.needUser()
        if (r.store.remove("addresses") { it.str("userID") == u.str("ID") && it.str("ID") == r.s("ID") } == 0) throw Fail("404", "地址不存在")
        null
    }
    // Address parsing (PeopleRcvAddrBean): the phone, then province, city and district by name from the
    // district list; the first remaining word is the name and the rest the street address.
    enc("POST order/logistic/addressAnalysis") { r ->
        val text = r.s("address") ?: ""
        val phone = Regex("1\\d{10}").find(text)?.value
        val districts = r.store.objs("districts")
        fun named(parent: String?) = districts.firstOrNull { d -> d.str("districtID") == parent && text.contains(d.str("districtName")!!) }
        val province = named("0")
        val city = province?.let { named(it.str("ID")) }
        val district = city?.let { named(it.str("ID")) }
        var rest = text
        listOfNotNull(phone, province?.str("districtName"), city?.str("districtName"), district?.str("districtName")).forEach { rest = rest.replace(it, " ") }
        val words = rest.trim().split(Regex("[\\s,，]+")).filter { it.isNotEmpty() }
        jsonOf("name" to words.firstOrNull(), "phone" to phone, "address" to words.drop(1).joinToString(" "),
            "provinceID" to province?.str("ID"), "province" to province?.str("districtName"),
            "cityID" to city?.str("ID"), "city" to city?.str("districtName"),
            "districtID" to district?.str("ID"), "district" to district?.str("districtName"))
    }

    // Favourites: type tells products, course contents, questions ... apart.
    enc("POST client/collect/change") { r ->
        val u = r.needUser()
        val id = r.s("targetID") ?: throw Fail("400", "缺少收藏对象")
        val type = r.s("type")
        if (r.store.mine("collects", u).none { it.str("targetID") == id && it.str("type") == type })
            r.store.add("collects", jsonOf("targetID" to id, "type" to type, "prodSpecsDetailID" to r.s("prodSpecsDetailID"),
                "paperID" to r.s("paperID"), "subjectID" to (r.s("subjectID") ?: r.store.find("exercises", "ID", id)?.str("subjectID")),
                "createdAt" to now()), u)
        null
    }
    enc("POST client/collect/changeOff") { r ->
        val u = r.needUser()
        val ids = r.ids("targetID", "IDs")
        val type = r.s("type")
        r.store.remove("collects") { it.str("userID") == u.str("ID") && (it.str("targetID") in ids || it.str("ID") in ids) && (type == null || it.str("type") == type) }
        null
    }
    enc("GET client/collect/status") { r ->
        val u = r.user
        val on = u != null && r.store.mine("collects", u).any { it.str("targetID") == r.s("targetID") && (r.s("type") == null || it.str("type") == r.s("type")) }
        jsonOf("id" to r.s("targetID"), "collectStatus" to if (on) 1 else 0)
    }
    // Type 8 lists the subjects of the collected questions (type 5), one row a subject.
    enc("GET client/collect/list") { r ->
        val u = r.needUser()
        val list = if (r.s("type") == "8") r.store.mine("collects", u).filter { it.str("type") == "5" }.groupBy { it.str("subjectID") }
            .map { (id, l) -> jsonOf("ID" to id, "name" to r.store.find("ebankSubjects", "ID", id)?.str("name"), "questionTotal" to l.size) }
        else r.store.mine("collects", u).filter { r.s("type") == null || it.str("type") == r.s("type") }.map { c ->
            val t = r.store.collectTarget(c)
            c.copyWith("prodNews" to (r.store.collectProduct(c, u).takeIf { c.str("type") != "1" } ?: t), "targetNews" to t, "isValid" to 1, "paper" to JsonArray())
        }
        r.paged(if (r.s("sort") == "desc") list.reversed() else list)
    }
    enc("GET client/collect/subject/questionList") { r ->
        val u = r.needUser()
        val ids = r.store.mine("collects", u).filter { it.str("type") == "5" && it.str("subjectID") == r.s("subjectID") }.mapNotNull { it.str("targetID") }
        jsonOf("subjectID" to r.s("subjectID"), "questionIDs" to arr((if (r.s("sort") == "desc") ids.reversed() else ids).map { com.google.gson.JsonPrimitive(it) }))
    }
    for (k in listOf("POST client/collect/collectStatisticFlowExecuteByCustomerID", "POST client/mistakes/mistakesV2StatisticByCustomerID"))
        enc(k) { r -> r.needUser(); null }

    // Help and feedback.
    enc("GET client/operate/help/question/list/{page}-{size}") { r -> r.paged(r.store.objs("help")) }
    // Feedback types of one kind ("type": feedback, exerciseType, playFeedback); a report carries its kind as feedbackQuestionType.
    enc("GET client/feedback/questions/list") { r -> r.paged(r.store.objs("feedbackTypes").filter { r.s("type").isNullOrEmpty() || it.str("type") == r.s("type") }) }
    enc("GET client/feedback/list") { r ->
        val st = r.s("feedbackStatus")
        val kind = r.s("feedbackQuestionType")
        r.paged(r.store.mine("feedbacks", r.needUser()).filter { (st.isNullOrEmpty() || it.str("feedbackStatus") == st) &&
            (kind.isNullOrEmpty() || it.str("feedbackQuestionType") == kind) }.reversed())
    }
    // The detail shows the question a correction is about (targetID).
    enc("GET client/feedback/details/{ID}") { r ->
        val f = r.store.mine("feedbacks", r.needUser()).firstOrNull { it.str("ID") == r.s("ID") } ?: throw Fail("404", "反馈不存在")
        f.copyWith("question" to r.store.find("exercises", "ID", f.str("targetID"))?.let { r.question(it) })
    }
    // Questions to the teacher: status 1 answered, 2 waiting for the answer.
    enc("GET client/problem/list") { r ->
        r.paged(r.store.mine("videoQuestions", r.needUser()).filter { r.s("status").isNullOrEmpty() || it.str("status") == r.s("status") }.reversed())
    }
    enc("GET client/problem/query/{ID}") { r ->
        r.store.mine("videoQuestions", r.needUser()).firstOrNull { it.str("ID") == r.s("ID") } ?: throw Fail("404", "提问不存在")
    }
    enc("POST client/problem/save") { r ->
        r.store.add("videoQuestions", r.obj().copyWith("status" to "2", "createdAt" to now(), "replyContent" to ""), r.needUser()); null
    }

    // Custom forms.
    enc("GET client/customze-form/list") { r ->
        val u = r.needUser()
        r.paged(r.store.objs("forms").map { f ->
            val log = r.store.mine("formLogs", u).lastOrNull { it.str("tableID") == f.str("ID") }
            f.copyWith("isSubmit" to if (log != null) 1 else 0, "logID" to log?.str("ID"), "submitNum" to r.store.mine("formLogs", u).count { it.str("tableID") == f.str("ID") })
        })
    }
    enc("GET client/customze-form/details/{tableID}/{logID}") { r ->
        val f = r.store.find("forms", "ID", r.s("tableID")) ?: throw Fail("404", "表单不存在")
        val log = r.store.mine("formLogs", r.needUser()).firstOrNull { it.str("ID") == r.s("logID") }
        // Each field carries the value the user submitted (as JSON text).
        val items = (f.getAsJsonArray("customzeForm") ?: JsonArray()).map { i ->
            i.asJsonObject.copyWith("submitValue" to log?.get(i.asJsonObject.str("fieldKey"))?.let { v -> if (v.isJsonPrimitive) v.asString else v.toString() })
        }
        f.copyWith("customzeForm" to arr(items), "logID" to log?.str("ID"), "isSubmit" to if (log != null) 1 else 0,
            "finishAt" to log?.str("finishAt"), "logCreatedAt" to log?.str("finishAt"), "logisticTracking" to JsonArray())
    }
    enc("POST client/customze-form/submit") { r ->
        val b = r.obj()
        val f = r.store.find("forms", "ID", b.str("tableID") ?: b.str("ID")) ?: throw Fail("404", "表单不存在")
        val u = r.needUser()
        val old = r.store.mine("formLogs", u).firstOrNull { it.str("ID") == b.str("logID") }
        val log = if (old != null) old.also { o -> b.entrySet().forEach { o.add(it.key, it.value) }; o.addProperty("finishAt", now()) }
        else r.store.add("formLogs", b.without("logID").copyWith("tableID" to f.str("ID"), "finishAt" to now()), u)
        f.copyWith("isSubmit" to 1, "logID" to log.str("ID"), "finishAt" to log.str("finishAt"))
    }

    // Points.
    enc("GET client/integral/wallet/bill/{page}-{size}-{operateType}") { r ->
        val t = r.s("operateType")
        r.paged(r.store.mine("integralRecords", r.needUser()).filter { t == null || t == "0" || it.str("operateType") == t }.reversed())
    }

    // E-sign: agreements of the user's paid orders; real-name auth is a service that isn't rebuilt.
    enc("GET client/orderSign/list") { r ->
        r.paged(r.store.mine("agreements", r.needUser()).filter { r.s("orderID").isNullOrEmpty() || it.str("orderID") == r.s("orderID") })
    }
    enc("GET client/orderSign/getSignState/{ID}") { r ->
        val a = r.store.mine("agreements", r.needUser()).firstOrNull { it.str("ID") == r.s("ID") } ?: throw Fail("404", "协议不存在")
        jsonOf("state" to a.get("state"), "url" to a.str("aliyunSrc"),
            "fileName" to a.str("esignTemplateName") + ".pdf", "fileUrl" to a.str("aliyunSrc"))
    }
    enc("GET client/orderSign/preview/{ID}") { r ->
        val a = r.store.mine("agreements", r.needUser()).firstOrNull { it.str("ID") == r.s("ID") } ?: throw Fail("404", "协议不存在")
        jsonOf("ID" to a.str("ID"), "url" to a.str("aliyunSrc"), "fileUrl" to a.str("aliyunSrc"), "state" to a.get("state"),
            "fileId" to a.str("ID"), "fileName" to a.str("esignTemplateName") + ".pdf", "downloadUrl" to a.str("aliyunSrc"))
    }
    for (k in listOf("POST client/orderSign/authentication", "POST client/orderSign/useSign"))
        enc(k) { throw Fail("501", "实名认证与电子签名服务不可用") }

    // Study heartbeat (one device at a time, a device being a log-in session): result 1 = this device may
    // play (it takes the play when no device holds it), 2 = another device of the user plays (the latest to take it).
    enc("GET client/check/getStatus") { r ->
        val u = r.needUser()
        val holder = r.store.mine("playDevices", u).lastOrNull() ?: r.store.add("playDevices", jsonOf("token" to r.token), u)
        jsonOf("result" to if (holder.str("token") == r.token) "1" else "2")
    }
    // Status 1: this device stops playing (gives the play up); no status: this device plays on, in place of the other.
    enc("POST client/check/changeStatus") { r ->
        val u = r.needUser()
        r.store.remove("playDevices") { it.str("userID") == u.str("ID") && (r.obj().str("status") != "1" || it.str("token") == r.token) }
        if (r.obj().str("status") != "1") r.store.add("playDevices", jsonOf("token" to r.token), u)
        null
    }
    enc("GET client/operate/label/list/{type}") { r -> arr(r.store.objs("labels").filter { it.str("type") == r.s("type") }) }
}
