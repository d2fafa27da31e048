// Stand-in for the app's backend: the study tab (the user's products, sub-products, lives, playback),
// course content of an owned product, study-flow records, statistics, documents, video point questions.
package com.dallalor.zenratia.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.time.LocalDate

/** An owned product as StudyBean reads it: isValid 1 while its study time runs, 2 once it ended. */
private fun Store.studyBean(user: JsonObject, up: JsonObject): JsonObject? {
    val p = objs("products").firstOrNull { it.str("ID") == up.str("prodID") } ?: return null
    val last = mine("studyFlows", user).lastOrNull { it.str("prodID") == p.str("ID") }
    return jsonOf("ID" to p.str("ID"), "prodID" to p.str("ID"), "prodDetailID" to up.str("specID"), "prodName" to p.str("prodName"),
        "prodLogo" to p.str("prodLogo"), "validEndTime" to up.validEnd(), "prodIsPermanent" to 0, "isValid" to if (up.validEnd() >= now()) 1 else 2,
        "prodIsPackage" to (p.int("prodIsPackage") ?: 0), "prodSellStatus" to "1", "tags" to (p.get("prodMarks") ?: JsonArray()), "subGroup" to JsonArray(),
        "prodSpecsDetailID" to up.str("specID"), "subjectID" to p.getAsJsonArray("cateIDs")?.firstOrNull()?.asString,
        "lastStudyRecord" to last?.let { jsonOf("contentName" to it.str("contentName"), "prodContentName" to it.str("contentName"),
            "contentType" to it.str("contentType"), "prodContentID" to it.str("prodContentID"), "videoID" to it.str("contentID"), "createdAt" to it.str("createdAt")) })
}

/** A package's groups of sub-products (the product's sonGroups: groupName, prodIDs), each sub-product studied under the package's purchase. */
private fun Store.sonGroups(user: JsonObject, pkg: JsonObject, up: JsonObject): JsonArray =
    arr((pkg.getAsJsonArray("sonGroups") ?: JsonArray()).map { it.asJsonObject }.map { g ->
        jsonOf("ID" to g.str("ID"), "groupName" to g.str("groupName"), "content" to arr((g.getAsJsonArray("prodIDs") ?: JsonArray()).mapNotNull { id ->
            objs("products").firstOrNull { it.str("ID") == id.asString }?.let { son ->
                studyBean(user, up.copyWith("prodID" to son.str("ID"), "specID" to specOf(son, null).str("ID")))
            }
        }))
    })

/** A live's state by its times: 2 not started, 1 on now, 3 over. */
fun liveState(l: JsonObject): Int = now().let { if (it < l.str("beginTime")!!) 2 else if (it < l.str("endTime")!!) 1 else 3 }

/** A live of the user's courses as ClassLiveBean reads it: the user was in it (userStatus 3) after a live study flow,
 * watched that long, and sent that many messages in its room; its playbacks. */
private fun Req.liveRow(l: JsonObject): JsonObject {
    val u = needUser()
    val secs = store.mine("studyFlows", u).filter { it.str("contentType") == "5" && it.str("contentID") == l.str("liveID") }.map { it.int("duration") ?: 0 }
    return l.copyWith("liveStatus" to liveState(l), "userStatus" to if (secs.isEmpty()) 1 else 3, "durationShow" to if (secs.isEmpty()) "" else "${secs.sum() / 60}分钟",
        "interactionTotal" to store.mine("chatMessages", u).count { it.str("liveID") == l.str("liveID") },
        "liveVideoBackNum" to store.objs("livePlaybacks").count { it.str("liveID") == l.str("liveID") })
}

/** When a bought product's study time ends (the seed may give one; else the end of the exam year). */
private fun JsonObject.validEnd(): String = str("validEndTime") ?: "2027-12-31 23:59:59"

/** The content item of a catalog by content or video ID. */
private fun Store.contentItem(id: String?): Pair<JsonObject, JsonObject>? {
    for (p in objs("products")) for (t in p.getAsJsonArray("catalog") ?: JsonArray()) for (g in t.asJsonObject.getAsJsonArray("contentList"))
        for (c in g.asJsonObject.getAsJsonArray("content")) {
            val o = c.asJsonObject
            if (id != null && (o.str("prodContentID") == id || o.str("videoID") == id)) return p to o
        }
    return null
}

fun BackendStandIn.studyRoutes() {
    enc("POST client/userProd/list") { r ->
        val u = r.needUser()
        val name = r.s("prodName")
        val subject = r.s("prodSubject")
        // prodType: the kind of content a course holds (the tab's 4 videos, 3 papers, 2 documents, 0 all) as a catalog content type.
        val kind = mapOf("4" to "6", "3" to "3", "2" to "2")[r.s("prodType")]
        val list = r.store.mine("userProds", u).mapNotNull { r.store.studyBean(u, it) }
            .filter { (name.isNullOrEmpty() || it.str("prodName")!!.contains(name)) && (subject.isNullOrEmpty() || subject == "0" || it.str("subjectID") == subject) }
            // prodStatus 1 asks for the expired products (the invalid list), 3 for the ones still valid.
            .filter { when (r.s("prodStatus")) { "1" -> it.int("isValid") == 2; "3" -> it.int("isValid") == 1; else -> true } }
            .filter { p -> kind == null || r.store.product(p.str("prodID")).getAsJsonArray("catalog")?.any { it.asJsonObject.str("contentType") == kind } == true }
        r.paged(list.reversed())
    }
    enc("GET client/userProd/subject/list") { r ->
        val u = r.needUser()
        val ids = r.store.mine("userProds", u).mapNotNull { r.store.studyBean(u, it)?.str("subjectID") }.toSet()
        arr(r.store.objs("courseCates").filter { it.str("ID") in ids }.map { jsonOf("ID" to it.str("ID"), "name" to it.str("name")) })
    }
    // A bought package (ID = the package's product ID): its sub-products by group.
    fun Req.pkg(): Pair<JsonObject, JsonObject> {
        val u = needUser()
        val up = store.mine("userProds", u).firstOrNull { it.str("prodID") == (s("ID") ?: s("prodID")) } ?: throw Fail("404", "未购买该课程")
        return up to store.product(up.str("prodID"))
    }
    enc("GET client/userProd/son/list") { r -> val (up, p) = r.pkg(); r.store.sonGroups(r.needUser(), p, up) }
    enc("GET client/userProd/package/info") { r ->
        val (up, p) = r.pkg()
        jsonOf("info" to r.store.studyBean(r.needUser(), up), "sonProdList" to r.store.sonGroups(r.needUser(), p, up))
    }
    enc("GET client/userProd/live/list/1-20") { r ->
        val u = r.needUser()
        r.livePage(r.store.objs("lives").filter { r.store.owns(u, it.str("prodID")) })
    }
    // Course content of a product, with isBuy from the user's products.
    enc("GET client/product/getContent/{prodID}-{specID}") { r ->
        val p = r.store.product(r.s("prodID"))
        val bought = r.store.owns(r.user, p.str("ID"))
        val catalog = r.store.catalogOf(p, bought)
        catalog.forEach { t -> t.asJsonObject.getAsJsonArray("contentList").forEach { g -> g.asJsonObject.getAsJsonArray("content").forEach {
            it.asJsonObject.addProperty("isBuy", if (bought) 1 else 0)
            it.asJsonObject.addProperty("isCollect", if (r.user?.let { u -> r.store.mine("collects", u).any { c -> c.str("targetID") == it.asJsonObject.str("prodContentID") } } == true) 1 else 0)
        } } }
        jsonOf("info" to jsonOf("ID" to p.str("ID"), "prodName" to p.str("prodName"), "prodMainDiagram" to p.str("prodMainDiagram"),
            "prodSpecsDetailID" to r.store.specOf(p, r.s("specID")).str("ID"), "isBuy" to if (bought) 1 else 0,
            // Questions to the teacher (问老师) are open to the buyers of a course whose detail allows them.
            "problemStatus" to if (bought) (p.getAsJsonObject("detail")?.int("problemStatus") ?: 0) else 0),
            "contentList" to catalog, "teacherList" to r.store.teachersOf(p), "type" to 1)
    }

    // Study flow: a record per video / live / document session; the first call gives a flowID.
    for (kind in listOf("Video", "Live", "Document")) enc("POST client/studyRecord/user${kind}Record") { r ->
        val u = r.needUser()
        val b = r.obj()
        val flowID = b.str("flowID")
        val old = flowID?.let { id -> r.store.mine("studyFlows", u).firstOrNull { it.str("flowID") == id } }
        if (old != null) {
            old.addProperty("duration", (old.int("duration") ?: 0) + (b.int("duration") ?: 0))
            jsonOf("flowID" to flowID)
        } else {
            val item = r.store.contentItem(b.str("videoID") ?: b.str("liveID") ?: b.str("documentID"))
            val id = "F" + r.store.nextId()
            r.store.add("studyFlows", jsonOf("flowID" to id, "prodID" to b.str("prodID"), "prodSpecsDetailID" to b.str("prodSpecsDetailID"),
                "contentType" to mapOf("Video" to "6", "Live" to "5", "Document" to "2")[kind], "contentTypeTxt" to mapOf("Video" to "视频", "Live" to "直播", "Document" to "文档")[kind],
                "contentID" to (b.str("videoID") ?: b.str("liveID") ?: b.str("documentID")), "contentName" to (item?.second?.str("prodContentName") ?: ""),
                "prodContentID" to item?.second?.str("prodContentID"), "duration" to (b.int("duration") ?: 0), "createdAt" to now()), u)
            jsonOf("flowID" to id)
        }
    }
    // The last study flow, with its course as RecordProdStudyBean.prodInfo.
    enc("GET client/study-stream/recently") { r ->
        r.store.mine("studyFlows", r.needUser()).lastOrNull()?.let { f ->
            val p = r.store.objs("products").firstOrNull { it.str("ID") == f.str("prodID") }
            f.copyWith("prodInfo" to jsonOf("prodName" to p?.str("prodName"), "prodMainDiagram" to p?.str("prodMainDiagram")))
        }
    }
    enc("GET client/study-stream/list") { r -> r.paged(r.store.mine("studyFlows", r.needUser()).sortedByDescending { it.str("createdAt") }) }

    // Statistics from the user's study flows and answers from startDate to endDate (all of them without dates): the totals
    // in minutes and counts, and each one's daily average over the days (all time: from the first record on).
    enc("GET client/studyRecord/statis/get") { r ->
        val u = r.needUser()
        val end = r.s("endDate")?.let { LocalDate.parse(it) } ?: today()
        val from = r.s("startDate")?.let { LocalDate.parse(it) }
        fun dayOf(o: JsonObject) = o.str("createdAt")?.take(10)?.let { LocalDate.parse(it) }
        fun inRange(o: JsonObject) = dayOf(o)?.let { !it.isAfter(end) && (from == null || !it.isBefore(from)) } == true
        val flows = r.store.mine("studyFlows", u).filter { inRange(it) }
        val answers = r.store.mine("answers", u).filter { inRange(it) }
        val start = from ?: (flows + answers).mapNotNull { dayOf(it) }.minOrNull() ?: end
        val days = maxOf(1L, java.time.temporal.ChronoUnit.DAYS.between(start, end) + 1)
        fun mins(kind: String?) = flows.filter { kind == null || it.str("contentType") == kind }.sumOf { it.int("duration") ?: 0 } / 60
        val exercise = answers.sumOf { it.int("period") ?: 0 } / 60
        val totals = mapOf("duration" to mins(null) + exercise, "videoDuration" to mins("6"), "liveDuration" to mins("5"),
            "documentDuration" to mins("2"), "exerciseDuration" to exercise, "exerciseNumber" to answers.size)
        val right = answers.count { it.int("isRight") == 1 }
        jsonOf("studyCount" to flows.size, "lastStudyTime" to flows.lastOrNull()?.str("createdAt"),
            "exerciseAccuracy" to if (answers.isEmpty()) "0" else (right * 100 / answers.size).toString()).apply {
            totals.forEach { (k, v) -> addProperty(k, v.toString()); addProperty(k + "Daily", (v / days).toString()) }
        }
    }
    // Day by day from startDate to endDate (the last 7 days without them), a series per asked showField[i]:
    // the minutes of the user's study flows of that kind, or the number of answers (exerciseNumber).
    enc("GET client/studyRecord/statis/getChart") { r ->
        val u = r.needUser()
        val end = r.s("endDate")?.let { LocalDate.parse(it) } ?: today()
        val days = generateSequence(r.s("startDate")?.let { LocalDate.parse(it) } ?: end.minusDays(6)) { it.plusDays(1) }
            .takeWhile { !it.isAfter(end) }.map { it.toString() }.toList()
        val kinds = mapOf("videoDuration" to ("视频时长" to "6"), "liveDuration" to ("直播时长" to "5"),
            "documentDuration" to ("资料时长" to "2"), "exerciseDuration" to ("做题时长" to null), "exerciseNumber" to ("做题数量" to null))
        val fields = generateSequence(0) { it + 1 }.map { r.s("showField[$it]") }.takeWhile { it != null }.filterNotNull().filter { it in kinds }.toList()
        jsonOf("dataX" to arr(days.map { JsonPrimitive(it) }), "dataY" to arr(fields.map { f ->
            jsonOf("title" to kinds[f]!!.first, "groupData" to arr(days.map { d ->
                JsonPrimitive(if (f == "exerciseNumber") r.store.mine("answers", u).count { it.str("createdAt")?.startsWith(d) == true }.toFloat()
                else if (f == "exerciseDuration") r.store.mine("answers", u).filter { it.str("createdAt")?.startsWith(d) == true }.sumOf { it.int("period") ?: 0 } / 60f
                else r.store.mine("studyFlows", u).filter { it.str("contentType") == kinds[f]!!.second && it.str("createdAt")?.startsWith(d) == true }
                    .sumOf { it.int("duration") ?: 0 } / 60f)
            }))
        }))
    }
    enc("GET client/studyRecord/statis/getOnline") { r -> r.needUser(); jsonOf("dataX" to JsonArray(), "dataY" to JsonArray()) }
    enc("POST client/studyRecord/statis/refresh") { r -> r.needUser(); null }

    // Lives of the user's products.
    fun Req.myLives() = needUser().let { u -> store.objs("lives").filter { store.owns(u, it.str("prodID")) } }
    enc("GET client/personal/todayLiveList") { r ->
        arr(r.myLives().filter { it.str("liveDate") == today().toString() }.map { it.copyWith("livingStatus" to liveState(it)) })
    }
    // The lives of a day (liveDate), by name (keyWord), attended or, of those begun, missed (status 1 / 2), in date and time order.
    enc("POST client/personal/myLiveTotal") { r ->
        r.paged(r.myLives().sortedBy { it.str("beginTime") }.map { r.liveRow(it) }.filter { l -> (r.s("keyWord").isNullOrEmpty() || l.str("liveName")!!.contains(r.s("keyWord")!!)) &&
            (r.s("liveDate").isNullOrEmpty() || l.str("liveDate") == r.s("liveDate")) &&
            when (r.s("status")) { "1" -> l.int("userStatus") == 3; "2" -> l.int("userStatus") != 3 && l.int("liveStatus") != 2; else -> true } })
    }
    // Over the lives that have begun: the time watched, attended and missed, the share attended.
    enc("GET client/personal/myLiveTotalTitle") { r ->
        val begun = r.myLives().map { r.liveRow(it) }.filter { it.int("liveStatus") != 2 }
        val mins = r.store.mine("studyFlows", r.needUser()).filter { it.str("contentType") == "5" }.sumOf { it.int("duration") ?: 0 } / 60
        val inClass = begun.count { it.int("userStatus") == 3 }
        jsonOf("timeStr" to "${mins}分钟", "timeNum" to mins, "inClassNum" to inClass, "notInClassNum" to begun.size - inClass,
            "arrivePoint" to "${if (begun.isEmpty()) 0 else inClass * 100 / begun.size}%")
    }
    // The calendar's days from startDate to endDate that have lives, with their number.
    enc("POST client/personal/getDayLiveStatus") { r ->
        val out = JsonObject()
        r.myLives().filter { (it.str("liveDate") ?: "") in (r.s("startDate") ?: "")..(r.s("endDate") ?: "9999") }
            .groupBy { it.str("liveDate")!! }.forEach { (day, lives) -> out.add(day, jsonOf("liveNum" to lives.size, "status" to 0)) }
        out
    }
    // isBuy 1 when the user owns the live's course (no limit), else 2 with the trial's seconds left.
    enc("GET client/live/try/time/{liveID}") { r ->
        val live = r.store.objs("lives").firstOrNull { it.str("liveID") == r.s("liveID") || it.str("ID") == r.s("liveID") }
        if (r.store.owns(r.user, live?.str("prodID"))) jsonOf("residueTime" to 0, "isBuy" to 1) else jsonOf("residueTime" to 300, "isBuy" to 2)
    }
    enc("GET client/personal/getLiveVideo/{liveID}") { r -> arr(r.store.objs("livePlaybacks").filter { it.str("liveID") == r.s("liveID") }) }
    enc("GET client/live/liveDataCount/{ID}") { r -> r.store.find("lives", "ID", r.s("ID")) ?: throw Fail("404", "直播不存在") }
    enc("POST client/personal/refreshLiveCustomer") { r -> r.needUser(); null }
    enc("GET client/personal/myChatRecordsNew") { r ->
        r.paged(r.store.mine("chatMessages", r.needUser()).filter { r.s("liveID") == null || it.str("liveID") == r.s("liveID") })
    }
    enc("POST client/live/chatRoomUserBlockList") { JsonArray() }
    enc("POST client/live/chatRoomUserManage") { r -> r.needUser(); null }
    enc("POST product/live/polyv/client/chatBannedList") { JsonArray() }
    enc("POST product/live/polyv/client/chatBannedUser") { r -> r.needUser(); null }
    enc("POST client/sendMsg/videoStatusFail") { r -> r.store.add("records", jsonOf("kind" to "videoStatusFail", "data" to r.body)); null }

    // Documents.
    enc("GET client/document/details") { r ->
        val id = r.s("docID") ?: r.s("ID") ?: r.s("id")
        val (p, item) = r.store.contentItem(id) ?: throw Fail("404", "资料不存在")
        val name = item.str("prodContentName")
        val attach = r.store.objs("docs").filter { it.str("docID") == id }.map { jsonOf("attach" to it.str("attach")) }
        jsonOf("docID" to id, "docName" to name, "docType" to name?.substringAfterLast('.', "pdf"), "prodID" to p.str("ID"),
            "url" to attach.firstOrNull()?.str("attach"), "attachList" to arr(attach),
            "isCollect" to if (r.user?.let { u -> r.store.mine("collects", u).any { it.str("targetID") == id } } == true) 1 else 0)
    }

    // Questions that pop up in a video (videoID is the video's catalog content ID), and their answers; showCount counts
    // the user's answers to them.
    enc("GET client/product/videos/question/list/{ID}") { r ->
        val answered = r.user?.let { u -> r.store.mine("videoAnswers", u).filter { it.str("videoID") == r.s("ID") }
            .flatMap { a -> a.getAsJsonArray("question")?.mapNotNull { it.asJsonObject.str("ID") } ?: emptyList() } } ?: emptyList()
        arr(r.store.objs("videoExercises").filter { it.str("videoID") == r.s("ID") }.map { e ->
            e.copyWith("showCount" to (e.int("showCount") ?: 0) + answered.count { e.has("questionIDs", it) }) })
    }
    enc("POST client/product/videos/question/submit") { r ->
        r.store.add("videoAnswers", r.obj().copyWith("createdAt" to now()), r.needUser()); null
    }
}
