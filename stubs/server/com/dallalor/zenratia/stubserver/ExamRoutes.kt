// Stand-in for the app's backend: the exam system (考试, an unencrypted service): an examination offers
// papers, the user picks them (one "card" per picked paper), answers, submits and gets a scored report.
// Also the entrance / mock exam service (ResponseData, under api.php/).
package com.dallalor.zenratia.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

private fun Req.exam(): JsonObject = store.find("kaoshi", "examinationID", s("examinationID")) ?: throw Fail("404", "考试不存在")

private fun Req.card(): JsonObject = store.mine("kaoshiCards", needUser()).firstOrNull { it.str("ID") == s("cardID") } ?: throw Fail("404", "试卷不存在")

private fun paperUrl(paperID: String?) = (System.getProperty(BackendStandIn.PROPERTY) ?: "") + "/kaoshi/paper/$paperID.json"

/** Starts a card once: status 2 from now until endTime, timeLimit minutes later. */
private fun Req.startCard(c: JsonObject) {
    if (c.get("status").asInt != 1) return
    val start = System.currentTimeMillis()
    c.addProperty("status", 2); c.addProperty("startTime", stamp(start))
    c.addProperty("endTime", stamp(start + (c.int("timeLimit") ?: 60) * 60_000L))
}

private fun Store.cardAnswers(user: JsonObject, card: JsonObject) = mine("answers", user).filter { it.str("paperFlowID") == "K" + card.str("ID") }

/** The cards of a group paper's sub-papers (type 2: answered, scored and reported each on its own card); none for a single paper. */
private fun Store.subCards(user: JsonObject, card: JsonObject) = mine("kaoshiCards", user).filter { it.str("groupID") == card.str("ID") }

/** The full marks of a card's paper (of its sub-papers for a group paper), "8" or "7.5". */
private fun Store.fullMarks(user: JsonObject, card: JsonObject): String =
    subCards(user, card).ifEmpty { listOf(card) }.sumOf { find("papers", "paperID", it.str("paperID"))?.str("score")?.toDoubleOrNull() ?: 0.0 }
        .let { if (it % 1.0 == 0.0) it.toInt().toString() else it.toString() }

/** A call of the exam service, which names the user by the userID (user code) in the body. */
private fun BackendStandIn.kaoshi(key: String, handler: Handler) = plain(key) { r ->
    r.asUser = r.s("userID")?.takeIf { it.isNotEmpty() }?.let { id -> r.store.objs("users").firstOrNull { it.str("userCode") == id } }
    handler(r)
}

fun BackendStandIn.examRoutes() {
    // userPaperNum: how many of the offered papers a user may pick (all of them unless the exam says).
    kaoshi("POST api/examination/getInfo") { r ->
        val e = r.exam()
        e.without("papers").copyWith("userPaperNum" to (e.int("userPaperNum") ?: e.getAsJsonArray("papers").size()))
    }
    // The user's cards in the examination (status 1 not started, 2 answering until endTime, 3 handed in, endTime then the hand-in time).
    kaoshi("POST api/paper/getUserPaper") { r ->
        arr(r.store.mine("kaoshiCards", r.needUser()).filter { it.str("examinationID") == r.s("examinationID") && it.str("groupID") == null })
    }
    // Papers the examination offers to pick from: status 0 while the user hasn't picked it, 1 once picked.
    kaoshi("POST api/user/getUserPapers") { r ->
        val e = r.exam()
        val picked = r.store.mine("kaoshiCards", r.needUser()).filter { it.str("examinationID") == e.str("examinationID") }.map { it.str("paperKeyword") }
        arr(e.getAsJsonArray("papers").map { p -> p.asJsonObject.copyWith("examinationID" to e.str("examinationID"),
            "status" to if (p.asJsonObject.str("paperKeyword") in picked) 1 else 0) })
    }
    val select: Handler = { r ->
        val u = r.needUser()
        val e = r.exam()
        val keys = r.ids("paperKeywords")
        for (p in e.getAsJsonArray("papers").map { it.asJsonObject }.filter { it.str("paperKeyword") in keys }) {
            if (r.store.mine("kaoshiCards", u).none { it.str("paperKeyword") == p.str("paperKeyword") && it.str("examinationID") == e.str("examinationID") }) {
                val card = r.store.add("kaoshiCards", p.without("ID", "subPapers").copyWith("examinationID" to e.str("examinationID"), "status" to 1,
                    "fraction" to "0", "useTime" to "0分0秒", "newUrl" to paperUrl(p.str("paperID"))), u)
                p.getAsJsonArray("subPapers")?.forEach { id -> r.store.add("kaoshiCards", jsonOf("groupID" to card.str("ID"), "paperID" to id.asString,
                    "paperKeyword" to p.str("paperKeyword") + "-" + id.asString, "title" to r.store.find("papers", "paperID", id.asString)?.str("title"),
                    "examinationID" to e.str("examinationID"), "timeLimit" to p.int("timeLimit"), "type" to 1, "status" to 1, "fraction" to "0",
                    "useTime" to "0分0秒", "newUrl" to paperUrl(id.asString)), u) }
            }
        }
        null
    }
    kaoshi("POST api/user/selectPaper", select)
    kaoshi("POST api/user/selectPaperV2", select)
    val change: Handler = { r ->
        val u = r.needUser()
        val c = r.store.mine("kaoshiCards", u).firstOrNull { it.str("paperKeyword") == r.s("oldPaperKeyword") && it.str("examinationID") == r.s("examinationID") }
            ?: throw Fail("404", "试卷不存在")
        if (c.get("status").asInt != 1) throw Fail("400", "已开始作答，不能更换")
        val p = r.exam().getAsJsonArray("papers").map { it.asJsonObject }.firstOrNull { it.str("paperKeyword") == r.s("newPaperKeyword") } ?: throw Fail("404", "试卷不存在")
        for (k in listOf("paperID", "paperKeyword", "title", "timeLimit")) c.add(k, p.get(k))
        c.addProperty("newUrl", paperUrl(p.str("paperID")))
        null
    }
    kaoshi("POST api/user/changePaper", change)
    kaoshi("POST api/user/changePaperV2", change)
    kaoshi("POST api/paper/startExam") { r ->
        val c = r.card()
        r.startCard(c)
        jsonOf("newUrl" to c.str("newUrl"))
    }
    kaoshi("POST api/paper/startExamV2") { r ->
        val c = r.card()
        val subs = r.store.subCards(r.needUser(), c)
        (subs + c).forEach { r.startCard(it) }
        jsonOf("type" to (c.int("type") ?: 1), "newUrl" to arr(subs.ifEmpty { listOf(c) }.map { JsonPrimitive(it.str("newUrl")) }))
    }
    plain("GET kaoshi/paper/{ID}.json") { r ->
        val p = r.store.find("papers", "paperID", r.s("ID")) ?: throw Fail("404", "试卷不存在")
        Raw(r.store.paperJson(p, paperUrl(p.str("paperID"))))
    }
    kaoshi("POST api/paper/submitExercise") { r ->
        val c = r.card()
        if (c.get("status").asInt == 3) throw Fail("400", "试卷已交卷")
        r.saveAnswer(r.obj().copyWith("paperFlowID" to "K" + c.str("ID")))
        null
    }
    val submit: Handler = { r ->
        val u = r.needUser()
        val c = r.card()
        fun scoreOf(card: JsonObject) = r.store.cardAnswers(u, card).filter { it.int("answerStatus") == 1 }
            .sumOf { r.store.find("exercises", "ID", it.str("exerciseID"))?.str("score")?.toDoubleOrNull() ?: 0.0 }
        val subs = r.store.subCards(u, c)
        subs.forEach { it.addProperty("status", 3); it.addProperty("fraction", scoreOf(it).toString()); it.addProperty("endTime", now()) }
        c.addProperty("status", 3); c.addProperty("fraction", (if (subs.isEmpty()) scoreOf(c) else subs.sumOf { scoreOf(it) }).toString())
        val f = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").apply { timeZone = chinaZone }
        for (card in subs + c) {
            val secs = card.str("startTime")?.let { (System.currentTimeMillis() - f.parse(it).time) / 1000 } ?: 0L
            card.addProperty("useTime", "${secs / 60}分${secs % 60}秒")
        }
        c.addProperty("endTime", now())
        null
    }
    kaoshi("POST api/paper/submitPaper", submit)
    kaoshi("POST api/paper/submitPaperV2", submit)
    // Before hand-in the intro shows the paper's full marks as fraction.
    kaoshi("POST api/paper/getPaperInfo") { r ->
        val c = r.card()
        val subs = arr(r.store.subCards(r.needUser(), c))
        if (c.int("status") == 3) c.copyWith("subPaperList" to subs) else c.copyWith("fraction" to r.store.fullMarks(r.needUser(), c), "subPaperList" to subs)
    }
    kaoshi("POST api/paper/getUserAnswer") { r -> arr(r.store.cardAnswers(r.needUser(), r.card())) }
    kaoshi("POST api/paper/getPaperItem") { r ->
        fun item(c: JsonObject): JsonObject = jsonOf("ID" to c.str("ID"), "paperKeyword" to c.str("paperKeyword"), "paperType" to (c.int("type") ?: 1),
            "title" to c.str("title"), "newUrl" to c.str("newUrl"), "isShowParse" to if (c.get("status").asInt == 3) 1 else 0,
            "answer" to arr(r.store.cardAnswers(r.needUser(), c)), "subPaperList" to arr(r.store.subCards(r.needUser(), c).map { item(it) }))
        item(r.card())
    }
    kaoshi("POST api/paper/getAnswerStatistic") { r ->
        fun statistic(c: JsonObject): JsonObject {
            val total = r.store.find("papers", "paperID", c.str("paperID"))?.getAsJsonArray("questionIDs")?.size() ?: 0
            val done = r.store.cardAnswers(r.needUser(), c).size
            return jsonOf("ID" to c.str("ID"), "paperKeyword" to c.str("paperKeyword"), "title" to c.str("title"), "paperType" to (c.int("type") ?: 1),
                "answerQusertionTotal" to done, "paperQusertionTotal" to total,
                "statistic" to jsonOf("answerQusertionTotal" to done, "paperQusertionTotal" to total),
                "subPaperList" to arr(r.store.subCards(r.needUser(), c).map { statistic(it) }))
        }
        statistic(r.card())
    }
    val report: Handler = { r ->
        val c = r.card()
        if (c.get("status").asInt != 3) throw Fail("400", "尚未交卷")
        val all = r.store.objs("kaoshiCards").filter { it.str("paperKeyword") == c.str("paperKeyword") && it.get("status").asInt == 3 }
            .map { it.str("fraction")?.toDoubleOrNull() ?: 0.0 }
        val mine = c.str("fraction")?.toDoubleOrNull() ?: 0.0
        // Per section of the paper (of each sub-paper of a group paper): the points the user got against the section's full points.
        val subs = r.store.subCards(r.needUser(), c)
        val parts = subs.ifEmpty { listOf(c) }
        val answers = parts.flatMap { r.store.cardAnswers(r.needUser(), it) }.associateBy { it.str("exerciseID") }
        val sections = parts.mapNotNull { r.store.find("papers", "paperID", it.str("paperID")) }
            .flatMap { p -> r.store.paperJson(p, "").getAsJsonArray("structure").map { it.asJsonObject } }
        val structure = sections.map { sec ->
            val qs = sec.getAsJsonArray("questions").map { it.asJsonObject }
            fun pts(q: JsonObject) = q.str("score")?.toDoubleOrNull() ?: 0.0
            jsonOf("title" to sec.str("structureName"), "totalFraction" to qs.sumOf { pts(it) }.toString(),
                "fraction" to qs.filter { answers[it.str("ID")]?.int("answerStatus") == 1 }.sumOf { pts(it) }.toString(), "evaluationIndex" to 0)
        }
        jsonOf("title" to c.str("title"), "startTime" to c.str("startTime"), "useTime" to c.str("useTime"), "fraction" to c.str("fraction"),
            "paperFraction" to r.store.fullMarks(r.needUser(), c), "isShowRanking" to 1, "evaluationCount" to all.size,
            "analysePaperInfo" to jsonOf("maxFraction" to all.maxOrNull().toString(), "minFraction" to all.minOrNull().toString(),
                "svgFraction" to (all.sum() / all.size).toString(), "surpassAccuracy" to (all.count { it < mine } * 100 / all.size).toString()),
            "sonUserPaper" to arr(subs), "structure" to arr(structure))
    }
    kaoshi("POST api/paper/getPaperReport", report)
    kaoshi("POST api/paper/getPaperGroupReport", report)
    kaoshi("POST api/paper/refreshPaperEvaluation") { r -> r.card(); null }
    enc("GET client/studyRecord/userPaperLog") { r -> r.paged(r.store.mine("kaoshiCards", r.needUser()).filter { it.get("status").asInt == 3 && it.str("groupID") == null }) }
    enc("GET client/studyRecord/userExamList") { r -> r.paged(r.store.objs("kaoshi").map { it.without("papers") }) }

    // Entrance / mock exams (ExamService, ResponseData answers): a paper of the store in the older
    // question format: info.question lists the parts (question IDs), info.point each question's score,
    // question maps the IDs to the questions (1 single, 2 multiple, 6 true/false choice, 3 blanks,
    // 4 written). Options are answered by index; the answer card maps a question ID to its index (a list
    // of indexes for multiple choice). The same service names the user by the userID in the body.
    fun oldType(q: JsonObject) = when (q.int("questionType")) {
        1 -> 1; 2 -> 2; 3 -> if (q.getAsJsonArray("options").size() == 2) 6 else 2; 12 -> 3; else -> 4 }
    fun correct(q: JsonObject) = q.getAsJsonArray("options").map { it.asJsonObject }.filter { it.int("correct") == 1 }.map { it.str("key")!! }
    // The paper asked for, else the product's entrance paper: the first paper of its catalog.
    fun Req.examPaperOf(): JsonObject = store.find("papers", "paperID", s("paperID")) ?: store.product(s("prodID")).getAsJsonArray("catalog")
        ?.flatMap { t -> t.asJsonObject.getAsJsonArray("contentList").flatMap { it.asJsonObject.getAsJsonArray("content") } }
        ?.firstNotNullOfOrNull { c -> c.asJsonObject.str("paperID")?.let { store.find("papers", "paperID", it) } } ?: throw Fail("404", "暂无试卷")
    fun Req.questionsOf(p: JsonObject) = p.getAsJsonArray("questionIDs").mapNotNull { store.find("exercises", "ID", it.asString) }
    fun Req.resultOf(paperID: String?) = store.mine("examResults", needUser())
        .lastOrNull { it.str("prodID") == s("prodID") && (paperID == null || it.str("paperID") == paperID) }
    fun num(v: Double): Any = if (v % 1.0 == 0.0) v.toInt() else v
    kaoshi("POST api.php/Entrance/showpaper") { r ->
        val p = r.examPaperOf()
        val res = r.user?.let { r.resultOf(p.str("paperID")) }
        old(jsonOf("paperID" to p.str("paperID"), "paperTitle" to p.str("title"), "report" to (res?.get("report") ?: JsonArray()),
            "catalog" to arr(r.questionsOf(p).groupBy { it.str("subjectName") ?: "" }.map { (name, qs) ->
                jsonOf("id" to qs.first().str("subjectID"), "name" to name, "totalPoint" to num(qs.sumOf { it.str("score")?.toDoubleOrNull() ?: 0.0 }).toString()) })))
    }
    val examPaper: Handler = { r ->
        val p = r.examPaperOf()
        val qs = r.questionsOf(p)
        val res = if (r.s("action") == "review") r.resultOf(p.str("paperID")) else null
        old(jsonOf("examtime" to 60, "doPaperTime" to (res?.int("doPaperTime") ?: 0), "response" to res?.get("response"),
            "info" to jsonOf("id" to p.str("paperID"), "title" to p.str("title"), "description" to p.str("description"), "totalScore" to p.str("score"), "period" to 60,
                "point" to JsonObject().apply { qs.forEach { addProperty(it.str("ID"), it.str("score")) } },
                "question" to arr(listOf(jsonOf("title" to p.str("title"), "question" to arr(qs.map { JsonPrimitive(it.str("ID")) }))))),
            "question" to arr(listOf(JsonObject().apply { qs.forEach { q ->
                val type = oldType(q)
                val ref = q.getAsJsonArray("reference") ?: JsonArray()
                add(q.str("ID"), jsonOf("ID" to q.str("ID"), "exid" to q.str("ID"), "exGroupID" to q.str("structureID"), "question" to q.str("stem"),
                    "question_types" to type, "question_analyze" to q.str("parse"), "point" to q.str("score"),
                    "answer" to if (type == 1 || type == 2 || type == 6) arr(q.getAsJsonArray("options").map { JsonPrimitive(it.asJsonObject.str("value")) }) else ref,
                    "question_standard_answer" to when (type) {
                        1, 6 -> JsonPrimitive(correct(q).firstOrNull() ?: ""); 2 -> JsonPrimitive(arr(correct(q).map { JsonPrimitive(it) }).toString())
                        3 -> ref; else -> JsonPrimitive(ref.firstOrNull()?.asString ?: "") }))
            } }))))
    }
    kaoshi("POST api.php/entrance/paper", examPaper)
    kaoshi("POST api.php/mock/paper", examPaper)
    kaoshi("POST api.php/mock/showpaper") { r ->
        val done = r.user?.let { u -> r.store.mine("examResults", u) } ?: emptyList()
        val papers = r.store.objs("papers").map { p -> val res = done.lastOrNull { it.str("paperID") == p.str("paperID") }
            jsonOf("prodID" to r.s("prodID"), "paperID" to p.str("paperID"), "paperName" to p.str("title"), "period" to 60,
                "status" to if (res != null) "1" else "0", "point" to res?.str("score")) }
        old(jsonOf("papers" to arr(papers), "card" to JsonObject().apply { papers.forEach { add(it.str("paperID"), it) } }))
    }
    // Marks the objective answers of the card (all and only the correct indexes score the question) and
    // keeps a report: per subject its points, then the whole paper; rankIndex 0-4 by the share of points.
    val examSubmit: Handler = { r ->
        val u = r.needUser()
        val p = r.examPaperOf()
        val card = r.obj().getAsJsonObject("card") ?: JsonObject()
        val response = JsonObject()
        val subjects = LinkedHashMap<String, Pair<Double, Double>>()
        for (q in r.questionsOf(p)) {
            val given = card.get(q.str("ID"))?.let { if (it.isJsonArray) it.asJsonArray.map { e -> e.asString } else listOf(it.asString) } ?: emptyList()
            val full = q.str("score")?.toDoubleOrNull() ?: 0.0
            val right = given.isNotEmpty() && given.toSet() == correct(q).toSet()
            if (given.isNotEmpty()) response.add(q.str("ID"), jsonOf("response" to card.get(q.str("ID")), "result" to if (right) "1" else "0"))
            val sub = q.str("subjectName") ?: ""
            subjects[sub] = (subjects[sub]?.first ?: 0.0) + (if (right) full else 0.0) to (subjects[sub]?.second ?: 0.0) + full
        }
        val ranks = listOf("待提高", "一般", "中等", "良好", "优秀")
        fun row(name: String, got: Double, full: Double): JsonObject {
            val level = if (full > 0) Math.round(got / full * 4).toInt() else 0
            return jsonOf("name" to name, "point" to num(got).toString(), "full" to num(full).toString(), "rankIndex" to level, "rank" to ranks[level],
                "msg" to "得分率${if (full > 0) Math.round(got / full * 100) else 0}%")
        }
        val rows = subjects.map { (k, v) -> row(k, v.first, v.second) } +
            row("总分", subjects.values.sumOf { it.first }, subjects.values.sumOf { it.second })
        r.store.add("examResults", jsonOf("paperID" to p.str("paperID"), "prodID" to r.s("prodID"), "score" to subjects.values.sumOf { it.first },
            "doPaperTime" to r.s("doPaperTime"), "createdAt" to now(), "response" to response, "report" to arr(rows)), u)
        old(null)
    }
    kaoshi("POST api.php/entrance/submit", examSubmit)
    kaoshi("POST api.php/mock/submit", examSubmit)
    kaoshi("POST api.php/Entrance/showresult") { r ->
        val res = r.resultOf(r.s("paperID")) ?: throw Fail("404", "暂无成绩")
        old(jsonOf("rada_max" to 4, "report" to res.get("report"), "push" to arr(r.store.products("recommend").map { oldProd(it) })))
    }
    // The upload form needs a policy and a signature (FileUploadManager adds both as form fields).
    kaoshi("POST api.php/mock/AliOSSsignature") { old(jsonOf("accessid" to "stand-in", "host" to (System.getProperty(BackendStandIn.PROPERTY) ?: "") + "/oss",
        "policy" to "stand-in", "signature" to "stand-in")) }
}
