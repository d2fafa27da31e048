/*
 * Calls WeChat OAuth endpoints through a service without encryption. One call exchanges an
 * authorization code for a token, and the other reads user info using that token and openid. Each
 * call switches to Dispatchers.IO and suspends until the service returns.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.bean.GetWxTokenBean
import com.dallalor.zenratia.bean.WxUserInfo
import com.dallalor.zenratia.net.RetrofitNoEncryptManager
import com.dallalor.zenratia.net.service.NoEncryptService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NoEncryptRepository {

    val noEncryptService: NoEncryptService = RetrofitNoEncryptManager.noEncryptService

    companion object {
        /**
         * Created eagerly when the companion loads; getInstance always returns this same object.
         */
        private val instance: NoEncryptRepository =
            NoEncryptRepository()

        fun getInstance(): NoEncryptRepository {
            return instance
        }
    }

    /**
     * Sends the code with the grant type authorization_code, passing the full endpoint URL on each
     * call.
     */
    suspend fun getWxAccessToken(code: String): GetWxTokenBean {
        return withContext(Dispatchers.IO) {
            noEncryptService.getWxAccessToken(
                "https://api.weixin.qq.com/sns/oauth2/access_token",
                "YOUR_WX_APP_ID",
                "YOUR_WX_APP_SECRET",
                code, "authorization_code"
            )
        }
    }

    suspend fun getWxUserInfo(access_token: String, openid: String): WxUserInfo {
        return withContext(Dispatchers.IO) {
            noEncryptService.getWxUserInfo(
                "https://api.weixin.qq.com/sns/userinfo",
                access_token,
                openid
            )
        }
    }
}
