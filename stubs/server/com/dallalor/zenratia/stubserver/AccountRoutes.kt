// Stand-in for the app's backend: log-in (phone + password, phone + SMS code), SMS codes, password,
// mobile binding, profile and account calls. WeChat and one-key (operator) log-in are sign-in services
// that aren't rebuilt: they answer an error envelope.
package com.dallalor.zenratia.stubserver

import com.google.gson.JsonObject
import java.util.Random

private val random = Random()

/** The last SMS code "sent" to a phone (the stand-in's outbox; no SMS leaves the machine). */
fun Store.sentCode(phone: String): String? = cfg("smsOutbox").takeIf { it.isJsonObject }?.asJsonObject?.str(phone)

private fun Store.checkCode(phone: String?, code: String?) {
    if (phone.isNullOrEmpty() || code.isNullOrEmpty() || sentCode(phone) != code) throw Fail("1002", "验证码错误")
    root.getAsJsonObject("smsOutbox").remove(phone)
}

private fun Req.loggedIn(user: JsonObject): JsonObject {
    return store.userInfo(user, store.login(user))
}

fun BackendStandIn.accountRoutes() {
    enc("POST login") { r ->
        val user = r.store.find("users", "mobile", r.s("username"))
        if (user == null || user.str("password") != r.s("password")) throw Fail("1001", "账号或密码错误")
        r.loggedIn(user)
    }
    enc("POST api/sendCode") { r ->
        val tel = r.s("tel") ?: r.s("mobile")
        if (tel.isNullOrEmpty()) throw Fail("400", "手机号为空")
        if (r.s("type") == "resetPsw" && r.store.find("users", "mobile", tel) == null) throw Fail("1003", "该手机号未注册")
        val code = String.format("%06d", random.nextInt(1000000))
        if (!r.store.root.has("smsOutbox")) r.store.root.add("smsOutbox", JsonObject())
        r.store.root.getAsJsonObject("smsOutbox").addProperty(tel, code)
        jsonOf("mode" to r.s("mode"))
    }
    // Code log-in registers a phone it doesn't know yet (the app always sends type "register").
    enc("POST api/codeLogin") { r ->
        val mobile = r.s("mobile")
        r.store.checkCode(mobile, r.s("code"))
        val user = r.store.find("users", "mobile", mobile) ?: r.store.add("users", jsonOf(
            "mobile" to mobile, "nickname" to "用户" + mobile!!.takeLast(4), "password" to "", "userCode" to mobile,
        ).also { it.addProperty("ID", r.store.nextId()); it.addProperty("customerID", it.str("ID")) })
        r.loggedIn(user)
    }
    enc("POST api/checkMobile") { r ->
        if (r.store.find("users", "mobile", r.s("mobile")) == null) throw Fail("1003", "该手机号未注册")
        null
    }
    enc("POST api/resetPsw") { r ->
        r.store.checkCode(r.s("mobile"), r.s("code"))
        val user = r.store.find("users", "mobile", r.s("mobile")) ?: throw Fail("1003", "该手机号未注册")
        user.addProperty("password", r.s("password"))
        null
    }
    enc("POST client/personal/changePassword") { r ->
        val u = r.needUser()
        if (u.str("password") != r.s("oldPsw")) throw Fail("1001", "原密码错误")
        u.addProperty("password", r.s("newPsw"))
        null
    }
    enc("POST client/binding/changeBindMobile") { r ->
        val u = r.needUser()
        if (u.str("mobile") != r.s("mobile")) throw Fail("1004", "原手机号不正确")
        r.store.checkCode(r.s("mobile"), r.s("code"))
        "verified-" + u.str("ID")
    }
    enc("POST client/binding/bindMobile") { r ->
        val u = r.needUser()
        r.store.checkCode(r.s("mobile"), r.s("code"))
        val other = r.store.find("users", "mobile", r.s("mobile"))
        if (other != null && other !== u) throw Fail("1005", "该手机号已被绑定")
        u.addProperty("mobile", r.s("mobile"))
        null
    }
    enc("POST logout") { r -> r.store.logout(r.token); null }
    // action 1 asks to delete the account, action 2 takes the request back.
    enc("POST client/login/cancel") { r ->
        r.needUser().addProperty("cancel", if (r.s("action") == "1") 1 else 0)
        null
    }
    enc("GET client/personal/personalNews") { r -> r.store.userInfo(r.needUser(), null) }
    enc("POST client/personal/changePersonal") { r ->
        val u = r.needUser()
        r.obj().entrySet().filter { it.key !in setOf("ID", "token", "mobile", "password", "customerID") && !it.value.isJsonNull }
            .forEach { u.add(it.key, it.value) }
        // The profile shows sexName; the app sends the sex as "1" (男) or "2" (女).
        r.s("sex")?.let { u.addProperty("sexName", mapOf("1" to "男", "2" to "女")[it]) }
        null
    }
    enc("GET client/integral/wallet/balance") { r ->
        val u = r.needUser()
        // useIntegralNum: the points the user has spent (the record's exchanges, operateType 2).
        jsonOf("customerID" to u.str("ID"), "integralNum" to (u.int("integral") ?: 0),
            "useIntegralNum" to r.store.mine("integralRecords", u).filter { it.int("operateType") == 2 }.sumOf { it.int("operateNum") ?: 0 },
            "sumIntegralNum" to (u.int("integral") ?: 0), "freezeIntegralNum" to 0, "freezeIntegralStatus" to 0,
            "invitationCode" to u.str("userCode"))
    }

    for (key in listOf("POST api/wechatLogin", "POST numberAuth/app/getMobile", "POST internalLogin",
        "POST client/binding/bindWechat", "POST client/binding/unbindWechat")) {
        enc(key) { throw Fail("501", "该登录方式不可用，请使用手机号登录") }
    }
}
