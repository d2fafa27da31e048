/*
 * Declares shared Retrofit calls for error reporting, address analysis, push tokens and user
 * notices. Four methods take their whole URL through @Url, which Retrofit resolves against the
 * base URL, so callers choose those endpoints. Every method is a suspend call that returns
 * BaseEntity, except getNotices, which parses into ResponsePageList.
 */
package com.dallalor.zenratia.net.service

import com.dallalor.zenratia.bean.NoticeBean
import com.dallalor.zenratia.bean.NoticeDetailBean
import com.dallalor.zenratia.bean.PeopleRcvAddrBean
import com.dallalor.zenratia.bean.ReqDelNoticeBean
import com.dallalor.zenratia.bean.ResponsePageList
import com.dallalor.zenratia.entity.BaseEntity
import com.dallalor.zenratia.entity.req.ReqErrInfoBean

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Url

/**
 * 公用接口
 */
interface PublicService {

    companion object{
        const val PARAM_SPLIT = "-"
    }

    @POST
    suspend fun postErrorInfoToServer(@Url url: String, @Body errInfo: ReqErrInfoBean): BaseEntity<Any>

    /**
     * Although its name starts with get, this is a POST, and the map becomes the request body.
     */
    @POST("order/logistic/addressAnalysis")
    suspend fun getDeliverAddress(
            @Body map:Map<String,String>
    ):BaseEntity<PeopleRcvAddrBean>

    /**
     * The URL comes entirely from the caller, and the data is parsed as a list of strings.
     */
    @GET
    suspend fun getSensitives(@Url url: String): BaseEntity<ArrayList<String>>

    @POST
    suspend fun updatePushTokenUnLogin(@Url url: String, @Body map: Map<String,String>):BaseEntity<Any>

    /**
     * Has the same signature as updatePushTokenUnLogin, so only the URL and map the caller passes
     * tell the two requests apart.
     */
    @POST
    suspend fun updatePushToken(
            @Url url: String, @Body map: Map<String,String>
    ):BaseEntity<Any>

    @POST("api/user/notice/click")
    suspend fun clickNotification(
            @Body map:Map<String,String>
    ):BaseEntity<Any>


    //-------通知-----------
    @GET("api/user/notice/list/{page}-{size}")
    suspend fun getNotices(@Path("page") page: Int, @Path("size") size: Int): ResponsePageList<NoticeBean>

    /**
     * Both the notice ID and the type are hyphen-joined path segments, for example ("n1", "2")
     * gives api/user/notice/detail/n1-2.
     */
    @GET("api/user/notice/detail/{noticeID}-{type}")
    suspend fun getNoticeDetail(@Path("noticeID") noticeID: String, @Path("type") type: String): BaseEntity<NoticeDetailBean>

    @POST("api/user/notice/read")
    suspend fun readNotice(@Body map: Map<String, String>): BaseEntity<Any>

    @POST("api/user/notice/remove")
    suspend fun delNotices(@Body bean: ReqDelNoticeBean): BaseEntity<Any>
}
