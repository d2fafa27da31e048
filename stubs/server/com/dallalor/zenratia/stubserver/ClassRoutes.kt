// Stand-in for the app's backend: classes (the user's classes, class files, learning-tracking messages)
// and homework (list by day or subject, detail, answers with pictures, submissions).
package com.dallalor.zenratia.stubserver

import com.google.gson.JsonObject
import java.time.LocalDate

private fun Store.myClasses(user: JsonObject): List<JsonObject> =
    objs("classes").filter { c -> c.getAsJsonArray("memberIDs")?.any { it.asString == user.str("ID") } == true }

/** A class as ClassInfoBean reads it: its members counted (actualNumber), their IDs left out. */
private fun classInfo(c: JsonObject): JsonObject = c.without("memberIDs").copyWith("actualNumber" to (c.getAsJsonArray("memberIDs")?.size() ?: 0))

/** The user's own submission of a homework. */
private fun Store.ownSubmit(user: JsonObject, workID: String?): JsonObject? = mine("homeworkSubmits", user).lastOrNull { it.str("workID") == workID }

/** Homework of the user's classes, with its class (classArr) and the user's own submission (submitStatus 1 submitted, 2 not yet). */
private fun Req.works(): List<JsonObject> {
    val u = needUser()
    val classIds = store.myClasses(u).map { it.str("classID") }
    return store.objs("homework").filter { it.str("classID") in classIds }.map { w ->
        val sub = store.ownSubmit(u, w.str("ID"))
        w.copyWith("classArr" to arr(listOfNotNull(store.find("classes", "classID", w.str("classID"))).map { classInfo(it) }),
            "submitStatus" to if (sub != null) 1 else 2, "ownSubmit" to sub, "submitInfo" to sub)
    }
}

fun BackendStandIn.classRoutes() {
    enc("GET classes/class/student/list") { r ->
        r.paged(r.store.myClasses(r.needUser()).map { classInfo(it) })
    }
    enc("GET classes/class/student/info/{ID}") { r ->
        r.store.myClasses(r.needUser()).firstOrNull { it.str("classID") == r.s("ID") }?.let { classInfo(it) } ?: throw Fail("404", "班级不存在")
    }
    enc("GET classes/classFile/get") { r ->
        r.needUser()
        // Folder "0" (or none) is the class's root: the files that lie in no folder.
        r.paged(r.store.objs("classFiles").filter { (r.s("classID") == null || it.str("classID") == r.s("classID")) && (it.str("folderID") ?: "0") == (r.s("folderID") ?: "0") })
    }
    // The user's tracking messages, of the class the app names (classID) when it names one.
    enc("GET client/class-user-track/list") { r ->
        r.paged(r.store.mine("followMsgs", r.needUser()).filter { r.s("classID").isNullOrEmpty() || it.str("classID") == r.s("classID") }.reversed())
    }
    enc("GET classes/v2/student/homework/subjectList") { r ->
        val ids = r.works().mapNotNull { it.str("subjectID") }.toSet()
        r.paged(r.store.objs("ebankSubjects").filter { it.str("ID") in ids })
    }
    // Homework by day (day) or range (startDate..endDate), subject and submit status.
    enc("POST classes/v2/student/homework/list") { r ->
        val list = r.works().filter { w ->
            (r.s("day").isNullOrEmpty() || w.str("day") == r.s("day")) &&
                (r.s("startDate").isNullOrEmpty() || w.str("day")!! >= r.s("startDate")!!) &&
                (r.s("endDate").isNullOrEmpty() || w.str("day")!! <= r.s("endDate")!!) &&
                (r.s("subjectID").isNullOrEmpty() || w.str("subjectID") == r.s("subjectID")) &&
                (r.s("workGroupID").isNullOrEmpty() || w.str("workGroupID") == r.s("workGroupID")) &&
                (r.s("submitStatus").isNullOrEmpty() || w.get("submitStatus").asString == r.s("submitStatus"))
        }
        r.paged(list)
    }
    // Each day from startDate to endDate (without them, from the first to the last day of a homework group, workGroupID) with the
    // counts of its homework of the subject: status 1 all submitted (已完成), 2 some not (未完成), 3 no homework (没任务).
    val dayStatus: Handler = { r ->
        val out = JsonObject()
        val works = r.works().filter { w -> (r.s("subjectID").isNullOrEmpty() || w.str("subjectID") == r.s("subjectID")) &&
            (r.s("workGroupID").isNullOrEmpty() || w.str("workGroupID") == r.s("workGroupID")) }
        val days = works.mapNotNull { it.str("day") }.sorted()
        generateSequence((r.s("startDate") ?: days.firstOrNull())?.let { LocalDate.parse(it) }) { it.plusDays(1) }.map { it.toString() }
            .takeWhile { it <= (r.s("endDate") ?: days.last()) }.forEach { day ->
            val ws = works.filter { it.str("day") == day }
            val done = ws.count { it.get("submitStatus").asInt == 1 }
            out.add(day, jsonOf("status" to if (ws.isEmpty()) 3 else if (done == ws.size) 1 else 2, "submitCount" to done,
                "notSubmitCount" to ws.size - done, "liveNum" to 0))
        }
        out
    }
    enc("POST classes/v2/student/homework/getDayWorkStatus", dayStatus)
    enc("POST classes/v2/student/homework/getWorkGroupStatus", dayStatus)
    enc("GET classes/v2/student/homeworkGroup/details/{ID}") { r ->
        val ws = r.works().filter { it.str("workGroupID") == r.s("ID") }
        if (ws.isEmpty()) throw Fail("404", "作业不存在")
        jsonOf("ID" to r.s("ID"), "name" to ws.first().str("title"), "aheadStatus" to 0,
            "classArr" to arr(ws.flatMap { it.getAsJsonArray("classArr") }.distinct()),
            "dayArr" to arr(ws.mapNotNull { it.get("day") }.distinct()),
            "subject" to arr(ws.mapNotNull { w -> r.store.find("ebankSubjects", "ID", w.str("subjectID")) }.distinct()))
    }
    enc("POST classes/v2/student/homework/submit") { r ->
        val u = r.needUser()
        val b = r.obj()
        val w = r.works().firstOrNull { it.str("ID") == b.str("workID") } ?: throw Fail("404", "作业不存在")
        if (b.str("content").isNullOrBlank() && (b.getAsJsonArray("imgArr")?.size() ?: 0) == 0) throw Fail("400", "请填写作答内容")
        r.store.remove("homeworkSubmits") { it.str("userID") == u.str("ID") && it.str("workID") == w.str("ID") }
        val s = r.store.add("homeworkSubmits", b.copyWith("userName" to u.str("nickname"), "telephone" to u.str("mobile"), "createdAt" to now(),
            "type" to 1, "updateAllow" to 1, "evaluateStatus" to 0, "commentsStatus" to 0), u)
        jsonOf("ID" to s.str("ID"), "studentWorkID" to s.str("ID"))
    }
    // A practice (submitWorkType 2) or a paper of the homework (3 paper, 4 exercise paper, by exerciseSoureID) handed in: its flow
    // in the exercisesLog of the user's submission of the homework (one made if there is none yet), which marks it done.
    enc("POST classes/v2/student/homework/exercisesSubmit") { r ->
        val u = r.needUser()
        val b = r.obj()
        val s = r.store.ownSubmit(u, b.str("workID"))
            ?: r.store.add("homeworkSubmits", b.copyWith("createdAt" to now(), "exercisesSubmitAt" to now(), "type" to 2), u)
        val log = s.getAsJsonObject("exercisesLog") ?: JsonObject().also { s.add("exercisesLog", it) }
        val entry = jsonOf("exercisesFlowID" to b.str("exercisesFlowID"), "exercisesSubmitAt" to now(), "commentsStatus" to 0)
        val part = mapOf(3 to "paper", 4 to "exercisePaper")[b.int("submitWorkType")]
        if (part == null) entry.entrySet().forEach { log.add(it.key, it.value) }
        else (log.getAsJsonObject(part) ?: JsonObject().also { log.add(part, it) }).add(b.str("exerciseSoureID"), entry)
        jsonOf("ID" to s.str("ID"), "studentWorkID" to s.str("ID"))
    }
    enc("GET classes/v2/student/homework/submit/details/{ID}") { r ->
        r.store.mine("homeworkSubmits", r.needUser()).firstOrNull { it.str("ID") == r.s("ID") || it.str("workID") == r.s("ID") } ?: throw Fail("404", "未提交")
    }
}
