/*
 * Configures a CoroutineCallback for binding WeChat: its block runs BindWechatBlock with the code
 * and model, and its onError is set to BindWechatOnError.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.net.CoroutineCallback

internal class BindWechatSafeLaunch(
    private val code: String?,
    private val model: LoginViewModel
) : (CoroutineCallback) -> Unit {

    override fun invoke(safeLaunch: CoroutineCallback) {
        safeLaunch.block = { BindWechatBlock(code, model).invoke() }
        safeLaunch.onError = BindWechatOnError(model)

    }

}
