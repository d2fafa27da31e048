// Stand-in for the app's backend: the plain-text services (scalars: paper, catalog, analysis record,
// customer-service code), the network check calls, and the AI chat (DashScope completion). No model is
// rebuilt: the chat answers from the store's FAQ ("aiAnswers", matched by keyword) or says it can't answer.
package com.dallalor.zenratia.stubserver

fun BackendStandIn.miscRoutes() {
    plain("POST api/StudyPaper/getPaper") { r ->
        val p = r.store.find("papers", "paperID", r.s("paperID")) ?: throw Fail("404", "试卷不存在")
        old(p.copyWith("questions" to r.questions(p.getAsJsonArray("questionIDs").map { it.asString })))
    }
    plain("POST api/Studypaper/recordViewAnalysis") { r -> r.store.add("records", jsonOf("kind" to "paperAnalysis", "data" to r.body)); old(null) }
    plain("GET qq") { r -> jsonOf("code" to r.store.cfg("serviceQQ").takeIf { it.isJsonPrimitive }?.asString) }
    // Network check: the reachability probe (the internal tester log-in is refused in AccountRoutes).
    plain("GET ") { Raw(jsonOf("ok" to true)) }

    plain("POST api/v1/apps/{appID}/completion") { r ->
        val prompt = r.obj().getAsJsonObject("input")?.str("prompt") ?: ""
        val hit = r.store.objs("aiAnswers").firstOrNull { a -> a.getAsJsonArray("keywords").any { prompt.contains(it.asString) } }
        val session = r.obj().getAsJsonObject("input")?.str("session_id") ?: ("S" + r.store.nextId())
        Raw(jsonOf("request_id" to "R" + r.store.nextId(), "usage" to jsonOf("models" to com.google.gson.JsonArray()),
            "output" to jsonOf("session_id" to session, "text" to (hit?.str("text") ?: "抱歉，本地环境的智能助手只能回答常见问题，请换个问法或联系客服。"))))
    }
}
