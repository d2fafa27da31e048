/*
 * Sends the params to mobileVCodeLogin. Success stores the mobile on the cached user info and
 * posts the data to loginLiveData, which is shared with password login. Rejection reports an error
 * tagged mobileVCodeLogin.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.util.AppUtil

class MobileVCodeLoginBlock(
    private val model: LoginViewModel,
    private val params: HashMap<String, String>,
    private val mobile: String
) : suspend () -> Unit {

    override suspend fun invoke() {
        val respEntity = model.loginRepository.mobileVCodeLogin(params)
        if (respEntity.isSuccess()) {
            try {
                // Runs before the post so observers see the mobile; a null userInfoBean skips it.
                NetDataManager.userInfoBean?.mobile = mobile
                // A failed post is handled by processRuntimeException, not the coroutine.
                model.loginLiveData.value = respEntity.data
            } catch (e: Exception) {
                model.processRuntimeException(e)
            }
        } else {
            AppUtil.showRespMsgAndCode(respEntity)
            model.errorLiveData.value = LiveDataErrorBean("mobileVCodeLogin", respEntity)
        }
    }
}
