/*
 * Calls the repository's isRegister with the params and posts the success flag to
 * isRegisterLiveData; when that flag is false, the message also goes to notRegisterMsgLiveData.
 */
package com.dallalor.zenratia.viewmodel

internal class IsRegisterBlock(private val model: LoginViewModel,
                               private val params: HashMap<String, String>) {

    suspend operator fun invoke() {
        try {
            val respEntity = model.loginRepository.isRegister(params)
            model.isRegisterLiveData.value = respEntity.isSuccess
            if (!respEntity.isSuccess) {
                //手机号尚未注册
                model.notRegisterMsgLiveData.value = respEntity.message
            }
        } catch (e: Exception) {
            // Here the try also covers the repository call, so its exceptions are handled here
            // too.
            model.processRuntimeException(e)
        }
    }

}
