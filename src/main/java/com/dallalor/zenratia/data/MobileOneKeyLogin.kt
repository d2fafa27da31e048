/*
 * Performs a one-key mobile login with an access token and reports the outcome over EventBus: the
 * response under "mobile_one_key_login", or the thrown error under "mobile_one_key_login_ex" after
 * a toast.
 */
package com.dallalor.zenratia.data

import com.dallalor.core.data.EventEntity
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.LoginRepository
import com.dallalor.zenratia.util.AppUtil
import org.greenrobot.eventbus.EventBus
import kotlin.coroutines.cancellation.CancellationException

suspend fun mobileOneKeyLogin(
    token:String
){
        try {
            val params = NetPkgUtil.generateMap()
            params["AccessToken"] = token
            params["source"]= "安卓,自然访客"
            val baseEntity = LoginRepository.getInstance().mobileOneKeyLogin(params)
            EventBus.getDefault().post(EventEntity("mobile_one_key_login", baseEntity))
        }catch (ex:Throwable){
            // Cancellation is rethrown so the calling coroutine stops instead of being handled as
            // a network error.
            if (ex is CancellationException) throw ex
            AppUtil.showNetReqErrorUIToast(ex)
            EventBus.getDefault().post(EventEntity("mobile_one_key_login_ex",ex))
        }

}
