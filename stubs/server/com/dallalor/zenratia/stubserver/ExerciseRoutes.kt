// Stand-in for the app's backend: the question bank (types, subjects, chapter structure, questions),
// answers graded against the options' correct flags, answer cards, daily exercise, mistakes, papers
// (intro, questions, start, submit with score), study flow IDs and exercise notes.
package com.dallalor.zenratia.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/**
 * A question as ExerciseItemBean reads it, with the user's favourite flag. It carries no answer: an answer belongs to
 * the round (flow) it was given in, which the app reads with the round (its card, or getAnswer by flow).
 */
fun Req.question(q: JsonObject): JsonObject {
    val u = user
    return q.copyWith("isCollection" to if (u != null && store.mine("collects", u).any { it.str("targetID") == q.str("ID") }) 1 else 0)
}

fun Req.questions(ids: List<String>): JsonArray = arr(ids.mapNotNull { id -> store.find("exercises", "ID", id)?.let { question(it) } })

/** 1 right, 0 wrong (objective types 1-3), null for the others (graded by a teacher). */
fun Store.grade(exerciseID: String?, chosen: List<String>): Int? {
    val q = find("exercises", "ID", exerciseID) ?: return null
    if (q.int("questionType") !in listOf(1, 2, 3)) return null
    val right = q.getAsJsonArray("options").map { it.asJsonObject }.filter { it.int("correct") == 1 }.map { it.get("key").asString }.toSet()
    return if (chosen.toSet() == right) 1 else 0
}

/** Stores an answer (PaperAnswerBean), graded; a wrong one goes into the user's mistakes. */
fun Req.saveAnswer(b: JsonObject): JsonObject {
    val u = needUser()
    val chosen = (b.getAsJsonArray("answer") ?: b.getAsJsonArray("answer1") ?: JsonArray()).map { it.asString }
    val status = store.grade(b.str("exerciseID"), chosen)
    val a = b.copyWith("answerStatus" to status, "isRight" to status, "createdAt" to now())
    store.remove("answers") { it.str("userID") == u.str("ID") && it.str("exerciseID") == b.str("exerciseID") && it.str("paperFlowID") == b.str("paperFlowID") }
    store.add("answers", a, u)
    if (status == 0 && store.mine("mistakes", u).none { it.str("exerciseID") == b.str("exerciseID") }) {
        val q = store.find("exercises", "ID", b.str("exerciseID"))
        store.add("mistakes", jsonOf("exerciseID" to b.str("exerciseID"), "subjectID" to q?.str("subjectID"), "createdAt" to now(), "rightTimes" to 0), u)
    }
    return a
}

/** A paper as PaperQuestionInfo reads it: objective and subjective questions in two sections. */
fun Store.paperJson(p: JsonObject, url: String): JsonObject {
    val qs = p.getAsJsonArray("questionIDs").mapNotNull { find("exercises", "ID", it.asString) }
    val sections = qs.groupBy { it.int("questionType") in listOf(1, 2, 3) }.toSortedMap(compareBy { !it }).map { (objective, list) ->
        jsonOf("structureName" to if (objective) "客观题" else "主观题", "structureDescription" to "共${list.size}题",
            "questions" to arr(list), "exerciseIntros" to arr(list.map { jsonOf("ID" to it.str("ID"), "exerciseID" to it.str("ID")) }))
    }
    return p.without("questionIDs", "structure").copyWith("paperUrl" to url, "structure" to arr(sections))
}

private fun Store.extraInfo(id: String?): JsonObject {
    // The answers given in rounds and to video points (status 1 right).
    val all = objs("answers").filter { it.str("exerciseID") == id }.map { it.int("answerStatus") } + objs("videoAnswers")
        .flatMap { a -> a.getAsJsonArray("question")?.map { it.asJsonObject } ?: emptyList() }.filter { it.str("ID") == id }.map { it.int("status") }
    val right = all.count { it == 1 }
    // percent: the share answered wrong (the app shows it as 答错率).
    return jsonOf("exerciseID" to id, "total" to all.size, "correct" to right, "mistake" to all.size - right,
        "collect" to objs("collects").count { it.str("targetID") == id }, "percent" to if (all.isEmpty()) "0%" else "${(all.size - right) * 100 / all.size}%")
}

/** The key of an answer card: its study type, subject, title and day. */
private fun cardKey(studyType: String?, subjectID: String?, title: String?, date: String?) =
    listOf(studyType, subjectID, title, date).joinToString("|") { it ?: "" }

/** A chapter structure with the user's done questions: those answered in its round, the card of its study type, subject and title. */
private fun Req.structure(subjectID: String?): JsonObject {
    val s = store.objs("ebankStructures").firstOrNull { it.str("subjectID") == subjectID } ?: throw Fail("404", "暂无题目")
    val key = cardKey(this.s("studyType"), subjectID, s.str("title"), "")
    val done = user?.let { u -> val flow = store.mine("cards", u).firstOrNull { it.str("key") == key }?.str("paperFlowID")
        store.mine("answers", u).filter { flow != null && it.str("paperFlowID") == flow }.mapNotNull { it.str("exerciseID") }.toSet() } ?: emptySet()
    val copy = s.deepCopy()
    fun mark(nodes: JsonArray?) {
        nodes?.forEach { n ->
            val o = n.asJsonObject
            val ids = o.getAsJsonArray("questionIDs")?.map { it.asString } ?: emptyList()
            o.add("doneIDs", arr(ids.filter { it in done }.map { JsonPrimitive(it) }))
            o.addProperty("doneCount", ids.count { it in done })
            o.addProperty("questionCount", ids.size)
            mark(o.getAsJsonArray("child"))
        }
    }
    mark(copy.getAsJsonArray("structure"))
    return copy
}

fun BackendStandIn.exerciseRoutes() {
    enc("GET guest/brushing/type/{provinceID}") { r -> r.store.list("ebankTypes") }
    // A subject's structure URL leads to its question types for the by-type exercise (study type 5), else to its chapters.
    enc("GET guest/brushing/type/subject/{provinceID}-{studyType}") { r ->
        val kind = if (r.s("studyType") == "5") "type/info" else "structure"
        arr(r.store.objs("ebankSubjects").filter { it.str("studyType") == null || it.str("studyType") == r.s("studyType") }.map { s ->
            s.copyWith("structureUrl" to s.str("structureUrl")?.replace(Regex("/guest/brushing/structure/[^/]*$"),
                "/guest/brushing/$kind/${r.s("provinceID")}-${r.s("studyType")}-${s.str("ID")}"))
        })
    }
    // The chapters; for random practice (study type 3) one node holding all the subject's chapter questions.
    enc("GET guest/brushing/structure/{provinceID}-{studyType}-{subjectID}") { r ->
        val s = r.structure(r.s("subjectID"))
        if (r.s("studyType") != "3") s else {
            val ids = JsonArray()
            fun collect(nodes: JsonArray?) { nodes?.forEach { n -> n.asJsonObject.getAsJsonArray("questionIDs")?.forEach { ids.add(it) }; collect(n.asJsonObject.getAsJsonArray("child")) } }
            collect(s.getAsJsonArray("structure"))
            s.copyWith("structure" to arr(listOf(jsonOf("ID" to s.str("subjectID"), "baseID" to s.str("subjectID"), "name" to s.str("title"),
                "questionIDs" to ids, "questionCount" to ids.size(), "doneCount" to 0))))
        }
    }
    // By-type exercise: the subject's questions grouped by question type (baseID is the type, for its icon).
    enc("GET guest/brushing/type/info/{provinceID}-{studyType}-{subjectID}") { r ->
        val qs = r.store.objs("exercises").filter { it.str("subjectID") == r.s("subjectID") }
        if (qs.isEmpty()) throw Fail("404", "暂无题目")
        val names = mapOf(1 to "单选题", 2 to "多选题", 3 to "不定项选择题", 12 to "填空题", 13 to "问答题")
        jsonOf("ID" to "T" + r.s("subjectID"), "subjectID" to r.s("subjectID"), "title" to "题型练习", "studyType" to r.s("studyType"),
            "structure" to arr(qs.groupBy { it.int("questionType") ?: 0 }.toSortedMap().map { (t, list) ->
                jsonOf("ID" to "T${r.s("subjectID")}-$t", "baseID" to t.toString(), "name" to (names[t] ?: "其他"),
                    "questionIDs" to arr(list.map { JsonPrimitive(it.str("ID")) }), "questionCount" to list.size, "doneCount" to 0)
            }))
    }
    enc("GET guest/brushing/type/questions/{provinceID}-{studyType}-{subjectID}-{structureID}-{size}") { r ->
        val ids = r.store.objs("exercises").filter { it.str("subjectID") == r.s("subjectID") && (r.s("structureID") == "0" || it.str("structureID") == r.s("structureID")) }
        arr(ids.take(r.i("size", 20)).map { JsonPrimitive(it.str("ID")) })
    }
    val byIds: Handler = { r -> r.questions(r.ids("questionIDs")) }
    enc("POST guest/question/getInfoByIDs", byIds)
    enc("POST guest/question/getByIDs", byIds)
    enc("GET ebank/question/guest/aes/{ID}.json") { r -> Raw(r.question(r.store.find("exercises", "ID", r.s("ID")) ?: throw Fail("404", "题目不存在"))) }
    enc("POST guest/question/static") { r -> r.store.add("records", jsonOf("kind" to "questionStatic", "data" to r.body)); null }
    // Daily exercise: one objective question of the bank per day, picked by the date.
    enc("GET guest/brushing/daily/questions/{provinceID}/{date}") { r ->
        val all = r.store.objs("exercises").filter { it.int("questionType") in listOf(1, 2, 3) }
        if (all.isEmpty()) JsonArray() else {
            val q = all[Math.floorMod(r.s("date").hashCode(), all.size)]
            arr(listOf(jsonOf("questionID" to q.str("ID"), "date" to r.s("date"), "subjectName" to q.str("subjectName"), "question" to r.question(q))))
        }
    }
    enc("POST client/studyPaper/submitProblem") { r -> r.saveAnswer(r.obj()); null }
    enc("POST study/Brushing/resetQuestions") { r ->
        val u = r.needUser(); val ids = r.ids("questionIDs")
        r.store.remove("answers") { it.str("userID") == u.str("ID") && it.str("exerciseID") in ids && it.str("paperFlowID") == r.s("paperFlowID") }; null
    }
    // An answer card: one per user, study type, subject, title and day, with numeric paper and flow IDs;
    // it holds the answers given with its paperFlowID.
    enc("POST study/Brushing/getCard") { r ->
        val u = r.needUser()
        val key = cardKey(r.s("studyType"), r.s("subjectID"), r.s("title"), r.s("date"))
        val card = r.store.mine("cards", u).firstOrNull { it.str("key") == key }
            ?: r.store.add("cards", jsonOf("key" to key, "paperID" to r.store.nextId(), "paperFlowID" to r.store.nextId()), u)
        jsonOf("date" to r.s("date"), "studyType" to r.s("studyType"), "paperID" to card.str("paperID"), "paperFlowID" to card.str("paperFlowID"),
            "answer" to arr(r.store.mine("answers", u).filter { it.str("paperFlowID") == card.str("paperFlowID") }))
    }
    // The days in a row, back from today (or from yesterday when today has none yet), with an answer.
    enc("GET study/Brushing/daily/consecutive") { r ->
        val done = r.user?.let { u -> r.store.mine("answers", u).mapNotNull { it.str("createdAt")?.take(10) }.toSet() } ?: emptySet()
        var day = today()
        if (day.toString() !in done) day = day.minusDays(1)
        var days = 0
        while (day.toString() in done) { days++; day = day.minusDays(1) }
        jsonOf("days" to days.toString(), "consecutive" to days.toString())
    }
    enc("GET studyrecord/exercise/statistic/{exerciseID}") { r -> r.store.extraInfo(r.s("exerciseID")) }
    enc("GET client/studyPaper/getProblemNews") { r -> r.store.extraInfo(r.s("exerciseID")) }

    // Mistakes: a wrong answer adds one; with the setting on (status 1; off by default), "correctNumber" right answers in a
    // row in mistake training take it out.
    enc("GET client/mistakes/set") { r -> r.needUser().getAsJsonObject("mistakesSet") ?: jsonOf("correctNumber" to 1, "status" to 2) }
    enc("POST client/mistakes/set/save") { r -> r.needUser().add("mistakesSet", r.obj()); null }
    enc("GET client/mistakesV2/home") { r ->
        val m = r.store.mine("mistakes", r.needUser())
        jsonOf("total" to m.size.toString(), "todayAdd" to m.count { it.str("createdAt")?.take(10) == now().take(10) }.toString(),
            "exerciseNumber" to r.store.mine("answers", r.needUser()).size.toString())
    }
    // The subjects the user has answered in: questions answered and mistakes held.
    enc("GET client/mistakesV2/subject/list") { r ->
        val u = r.needUser()
        val m = r.store.mine("mistakes", u)
        val done = r.store.mine("answers", u).mapNotNull { a -> r.store.find("exercises", "ID", a.str("exerciseID")) }.distinctBy { it.str("ID") }
        arr(r.store.objs("ebankSubjects").filter { s -> done.any { it.str("subjectID") == s.str("ID") } || m.any { it.str("subjectID") == s.str("ID") } }
            .map { s -> jsonOf("ID" to s.str("ID"), "subjectID" to s.str("ID"), "subjectName" to s.str("name"),
                "exerciseNumber" to done.count { it.str("subjectID") == s.str("ID") }.toString(),
                "mistakesNumber" to m.count { it.str("subjectID") == s.str("ID") }.toString()) })
    }
    // The mistakes to train (ExerciseIntro: ID is the mistake's, exerciseID the question's), of a subject or of today.
    enc("POST client/mistakesV2/exercise") { r ->
        val m = r.store.mine("mistakes", r.needUser()).filter { (r.s("subjectID").isNullOrEmpty() || it.str("subjectID") == r.s("subjectID")) &&
            (r.s("today") != "1" || it.str("createdAt")?.take(10) == now().take(10)) }
        arr(m.map { jsonOf("ID" to it.str("ID"), "exerciseID" to it.str("exerciseID")) })
    }
    // A mistake trained again: the app sends the mistake's ID and whether the answer was right.
    enc("POST client/mistakesV2/saveExercise") { r ->
        val u = r.needUser()
        val m = r.store.mine("mistakes", u).firstOrNull { it.str("ID") == r.s("ID") } ?: throw Fail("404", "错题不存在")
        val set = u.getAsJsonObject("mistakesSet")
        val n = if (r.s("answerStatus") == "1") (m.int("rightTimes") ?: 0) + 1 else 0
        m.addProperty("rightTimes", n)
        if (set?.int("status") == 1 && n >= (set.int("correctNumber") ?: 1)) r.store.remove("mistakes") { it === m }
        null
    }
    enc("POST client/mistakesV2/clear") { r -> val u = r.needUser(); r.store.remove("mistakes") { it.str("userID") == u.str("ID") }; null }

    // Papers: intro and questions are static files; a paper flow holds one attempt.
    enc("GET ebank/paper/guest/aes/{ID}_intro.json") { r ->
        val p = r.store.find("papers", "paperID", r.s("ID")) ?: throw Fail("404", "试卷不存在")
        Raw(jsonOf("title" to p.str("title"), "description" to p.str("description"), "score" to p.str("score"),
            "paperTypeTextMold" to p.str("paperTypeTextMold"), "questionCount" to (p.getAsJsonArray("questionIDs")?.size() ?: 0)))
    }
    enc("GET ebank/paper/guest/aes/{ID}.json") { r ->
        Raw(r.store.paperJson(r.store.find("papers", "paperID", r.s("ID")) ?: throw Fail("404", "试卷不存在"), ""))
    }
    enc("POST client/studyPaper/getDetail") { r ->
        val u = r.needUser()
        // Study type 8 answers a subject's collected questions: the subject stands as the paper; a homework's practice questions
        // (its exerciseArr) have the homework as the paper.
        val p = r.store.find("papers", "paperID", r.s("paperID")) ?: r.store.find("ebankSubjects", "ID", r.s("paperID"))?.takeIf { r.s("studyType") == "8" }
            ?.let { jsonOf("paperID" to it.str("ID"), "title" to it.str("name")) }
            ?: r.store.find("homework", "ID", r.s("paperID"))?.let { jsonOf("paperID" to it.str("ID"), "title" to it.str("title")) } ?: throw Fail("404", "试卷不存在")
        val open = r.store.mine("paperFlows", u).lastOrNull { it.str("paperID") == p.str("paperID") && it.get("studyStatus").asInt == 0 }
        val flow = open ?: r.store.add("paperFlows", jsonOf("ID" to r.store.nextId(), "paperID" to p.str("paperID"), "paperName" to p.str("title"),
            "workID" to r.s("workID"), "prodID" to r.s("prodID"), "studyStatus" to 0, "openTime" to now(), "score" to "0"), u)
        flow.str("ID")!!.toInt()
    }
    enc("GET client/studyPaper/getLastPaper") { r ->
        val u = r.user
        val f = u?.let { r.store.mine("paperFlows", it).lastOrNull { f -> f.str("paperID") == r.s("paperID") } }
        // lastStudy: the last attempt, studyStatus 1 while open (left midway), 2 once handed in.
        val collected = u != null && r.store.mine("collects", u).any { it.str("type") == "3" && it.str("targetID") == r.s("paperID") }
        jsonOf("paperID" to r.s("paperID"), "isCollect" to if (collected) 1 else 0, "lastStudy" to f?.copyWith("ID" to f.str("ID")!!.toInt(),
            "studyStatus" to (f.get("studyStatus").asInt + 1)))
    }
    enc("POST client/studyPaper/submitPaper") { r ->
        val u = r.needUser()
        val f = r.store.mine("paperFlows", u).firstOrNull { it.str("ID") == r.s("paperFlowID") } ?: throw Fail("404", "答卷不存在")
        val answers = r.store.mine("answers", u).filter { it.str("paperFlowID") == f.str("ID") }
        val score = answers.filter { it.int("answerStatus") == 1 }
            .sumOf { a -> r.store.find("exercises", "ID", a.str("exerciseID"))?.str("score")?.toDoubleOrNull() ?: 0.0 }
        f.addProperty("studyStatus", 1); f.addProperty("score", score.toString())
        null
    }
    enc("GET client/studyPaper/getAnswer") { r -> arr(r.store.mine("answers", r.needUser()).filter { it.str("paperFlowID") == r.s("paperFlowID") }) }
    enc("POST client/studyRecord/getFlowID") { r ->
        r.needUser(); jsonOf("flowID" to "F" + r.store.nextId(), "contentID" to r.s("contentID"))
    }

    // Exercise notes.
    fun Req.note(n: JsonObject): JsonObject {
        val author = store.find("users", "ID", n.str("userID"))
        return n.copyWith("userNews" to jsonOf("ID" to author?.str("ID"), "nickname" to author?.str("nickname"), "wxSrc" to author?.str("avatar")),
            "isLike" to if (user != null && n.getAsJsonArray("likes")?.any { it.asString == user!!.str("ID") } == true) 1 else 0,
            "likeCount" to (n.getAsJsonArray("likes")?.size() ?: 0))
    }
    val myNotes: Handler = { r ->
        val key = r.s("keyword") ?: r.s("content")
        r.paged(r.store.mine("notes", r.needUser()).filter { (r.s("exerciseID") == null || it.str("exerciseID") == r.s("exerciseID")) &&
            (key.isNullOrEmpty() || it.str("content")!!.contains(key)) }.reversed().map { r.note(it) })
    }
    enc("POST client/userNoteNews/myselfAllList", myNotes)
    enc("GET client/userNoteNews/list/{ID}") { r ->
        r.paged(r.store.objs("notes").filter { it.str("exerciseID") == r.s("ID") && it.int("isPublic") == 1 }.map { r.note(it) })
    }
    enc("POST client/userNoteNews/add") { r ->
        val b = r.obj()
        if (b.str("content").isNullOrBlank()) throw Fail("400", "请输入笔记内容")
        val paper = r.store.find("papers", "paperID", b.str("paperID"))
        r.store.add("notes", b.without("noteID").copyWith("paperName" to paper?.str("title"), "updatedAt" to now(), "likes" to JsonArray()), r.needUser()); null
    }
    enc("POST client/userNoteNews/update") { r ->
        val n = r.store.mine("notes", r.needUser()).firstOrNull { it.str("ID") == r.s("noteID") } ?: throw Fail("404", "笔记不存在")
        r.s("content")?.let { n.addProperty("content", it) }
        r.obj().get("isPublic")?.let { n.add("isPublic", it) }
        n.addProperty("updatedAt", now()); null
    }
    enc("DELETE client/userNoteNews/del/{ID}") { r ->
        val u = r.needUser()
        if (r.store.remove("notes") { it.str("userID") == u.str("ID") && it.str("ID") == r.s("ID") } == 0) throw Fail("404", "笔记不存在"); null
    }
    enc("POST client/userNoteNews/like") { r ->
        val u = r.needUser()
        val n = r.store.find("notes", "ID", r.s("noteID") ?: r.s("ID")) ?: throw Fail("404", "笔记不存在")
        val likes = n.getAsJsonArray("likes") ?: JsonArray().also { n.add("likes", it) }
        // isLike "1" likes, "2" takes the like back.
        val others = likes.filter { it.asString != u.str("ID") }
        n.add("likes", arr(if (r.s("isLike") == "2") others else others + JsonPrimitive(u.str("ID"))))
        null
    }
}
