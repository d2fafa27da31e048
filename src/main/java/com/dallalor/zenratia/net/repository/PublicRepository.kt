/*
 * Exposes the app's public network calls as suspend functions, each of which moves its request
 * onto Dispatchers.IO with withContext and returns the service's parsed response unchanged. The
 * responses come from three Retrofit holders: the two services from RetrofitManager and
 * RetrofitProductsManager are stored in fields when the repository is built, while
 * RetrofitProductsApiManager's service is looked up on every call. Callers reach one shared
 * instance through the companion object. Nothing here catches errors, so any exception a service
 * call throws is rethrown into the caller's coroutine.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.bean.NoticeBean
import com.dallalor.zenratia.bean.NoticeDetailBean
import com.dallalor.zenratia.bean.PeopleRcvAddrBean
import com.dallalor.zenratia.bean.ReqDelNoticeBean
import com.dallalor.zenratia.bean.ResponsePageList
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.entity.AppVersionEntity
import com.dallalor.zenratia.entity.BaseEntity
import com.dallalor.zenratia.entity.ProtocolInfoEntity
import com.dallalor.zenratia.entity.RespMapEntity
import com.dallalor.zenratia.entity.req.ReqErrInfoBean
import com.dallalor.zenratia.net.RetrofitManager
import com.dallalor.zenratia.net.RetrofitProductsApiManager
import com.dallalor.zenratia.net.RetrofitProductsManager
import com.dallalor.zenratia.net.service.ProductsService
import com.dallalor.zenratia.net.service.PublicService

import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PublicRepository {
    /**
     * These are read only once, when the repository is constructed, so the shared instance keeps
     * whatever service objects existed at that moment.
     */
    val publicService: PublicService = RetrofitManager.publicService
    val productsService: ProductsService = RetrofitProductsManager.productsService
    
     suspend fun getDeliverAddress(params: Map<String,String>): BaseEntity<PeopleRcvAddrBean> {
         return withContext(Dispatchers.IO){ publicService.getDeliverAddress(params) }
     }

    /**
     * 检测版本更新
     */
    suspend fun checkNewVersion(): BaseEntity<AppVersionEntity> {
        return     withContext(Dispatchers.IO){
            // The service is fetched from RetrofitProductsApiManager each time rather than kept in
            // a field like the two services above.
            RetrofitProductsApiManager.productApiService.checkNewVersion()
        }
    }

    suspend fun checkVersionStatus(): RespMapEntity {
        return withContext(Dispatchers.IO){ RetrofitProductsApiManager.productApiService.checkVersionStatus() }
    }

    suspend fun downloadAppNum(params: Map<String, String>): BaseEntity<Any> {
        return withContext(Dispatchers.IO){ RetrofitProductsApiManager.productApiService.downloadAppNum( params) }
    }

    suspend fun getProtocolInfo(code: String): BaseEntity<ProtocolInfoEntity> {
        return withContext(Dispatchers.IO){ productsService.getProtocolInfo(code) }
    }

    suspend fun getSensitives(): BaseEntity<ArrayList<String>> {
        // This and getSelfSensitives call the same service method and differ only in the absolute
        // address passed, which is how one endpoint method serves both word lists.
        return withContext(Dispatchers.IO){ publicService.getSensitives("https://sale.vendor.example/client/sensitives/platform") }
    }

    suspend fun getSelfSensitives(): BaseEntity<ArrayList<String>> {
        return withContext(Dispatchers.IO){ publicService.getSensitives("https://sale.vendor.example/client/sensitives/chat") }
    }

    suspend fun updatePushToken(params: Map<String,String>): BaseEntity<Any> {
        return withContext(Dispatchers.IO){
            // loginState is read when the block runs on the IO thread, not when the call is made;
            // for example, false sends the same params to updatePushTokenUnLogin instead. The if
            // expression's value becomes the block's result.
            if (loginState){
                    publicService.updatePushToken("https://home-api.vendor.example/messenger/device/push", params)
            }else{
                    publicService.updatePushTokenUnLogin("https://passport-api.vendor.example/messenger/device/push-public", params)
            }
        }
    }

    suspend fun clickNotification(params: Map<String,String>): BaseEntity<Any> {
        return withContext(Dispatchers.IO){ publicService.clickNotification(params) }
    }

    suspend fun postErrorInfoToServer(params: ReqErrInfoBean): BaseEntity<Any> {
        return withContext(Dispatchers.IO){ publicService.postErrorInfoToServer("https://sale-api.vendor.example/customer/events/debug", params) }
    }

    suspend fun getNotices(page: Int, size: Int): ResponsePageList<NoticeBean> {
        return withContext(Dispatchers.IO) { publicService.getNotices(page, size) }
    }

    suspend fun getNoticeDetail(noticeID: String, type: String): BaseEntity<NoticeDetailBean> {
        return withContext(Dispatchers.IO) { publicService.getNoticeDetail(noticeID, type) }
    }

    suspend fun readNotice(params: Map<String, String>): BaseEntity<Any> {
        return withContext(Dispatchers.IO) { publicService.readNotice(params) }
    }

    suspend fun delNotices(bean: ReqDelNoticeBean): BaseEntity<Any> {
        return withContext(Dispatchers.IO) { publicService.delNotices(bean) }
    }

    companion object {
        val instance: PublicRepository =
            PublicRepository()
        /**
         * The property instance already compiles to a JVM getter named getInstance, so this
         * function needs another JVM name to avoid a signature clash; Java callers use
         * instanceOf().
         */
        @JvmName("instanceOf")
        fun getInstance() = instance
    }
}
