package com.dallalor.zenratia.data

/**
 * Function forms of AppConfig's process-wide values, as the Kotlin callers use them (getLoginState(),
 * setChatAI(...)); Java reads the same values through AppConfigKt.
 */
fun getLoginState(): Boolean = loginState

fun getChatAI(): Boolean = chatAI

fun setChatAI(value: Boolean) {
    chatAI = value
}

fun getDisablePaperWaterMark(): Boolean? = disablePaperWaterMark

fun setMobileOneKeyLogin(value: Boolean) {
    mobileOneKeyLogin = value
}
