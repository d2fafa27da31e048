/*
 * Declares the app's user-account HTTP API as a Retrofit interface, covering labels, study status,
 * gifts, messages, coupons, e-signing, collections, feedback, questions, addresses, forms, points,
 * cart, appraisals and statistics. Retrofit generates the implementation, and each annotation
 * turns a call into a request on a path relative to the instance's base URL. Every method is a
 * suspend function, so it must be called from a coroutine, and network errors or non-2xx responses
 * surface as thrown exceptions. Responses come wrapped in BaseEntity, RespMapEntity or
 * RespArrDataEntity, which callers unwrap.
 */
package com.dallalor.zenratia.net.service

import com.dallalor.zenratia.bean.AgreementBean
import com.dallalor.zenratia.bean.CouponBean
import com.dallalor.zenratia.bean.DataBean
import com.dallalor.zenratia.bean.ESignPdfBean
import com.dallalor.zenratia.bean.ESignRealNameBean
import com.dallalor.zenratia.bean.ESignedFileBean
import com.dallalor.zenratia.bean.FeedbackBean
import com.dallalor.zenratia.bean.FeedbackDetailBean
import com.dallalor.zenratia.bean.OrderProductBean
import com.dallalor.zenratia.bean.RcvAddressBean
import com.dallalor.zenratia.bean.ReqSubmitVideoProblemBean
import com.dallalor.zenratia.bean.UserInfoBean
import com.dallalor.zenratia.entity.AppraiseDetailEntity
import com.dallalor.zenratia.entity.BaseEntity
import com.dallalor.zenratia.entity.CollectEntity
import com.dallalor.zenratia.entity.DataStatusEntity
import com.dallalor.zenratia.entity.ExerciseCollectSubjectEntity
import com.dallalor.zenratia.entity.FormBean
import com.dallalor.zenratia.entity.FormDetailEntity
import com.dallalor.zenratia.entity.IntegralBalanceEntity
import com.dallalor.zenratia.entity.IntegralRecordBean
import com.dallalor.zenratia.entity.MessageEntity
import com.dallalor.zenratia.entity.PageDataEntity
import com.dallalor.zenratia.entity.RespArrDataEntity
import com.dallalor.zenratia.entity.RespMapEntity
import com.dallalor.zenratia.entity.VideoAskAnsBean
import com.dallalor.zenratia.entity.WhiteListEntity
import com.dallalor.zenratia.entity.req.ReqAddShopCarBean
import com.dallalor.zenratia.entity.req.ReqDelCollectBean
import com.dallalor.zenratia.entity.req.ReqSubmitAppraiseBean

import java.util.HashMap

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

/**
 * Holds no state, so each method is an independent request and no call order is needed between
 * them.
 */
interface UserService {

    /**
     * The type argument fills one path segment, and Retrofit URL-encodes it, so a slash in it does
     * not add a segment.
     */
    @GET("client/operate/label/list/{type}")
    suspend fun getLabels(@Path("type")type:String):RespArrDataEntity<DataBean>

    /**
     * The result is an untyped map entity, so callers read its fields by key rather than through a
     * bean.
     */
    @GET("client/check/getStatus")
    suspend fun studyHeartBeat():RespMapEntity

    /**
     * The map is serialized as the request body by the converter factory registered on the
     * Retrofit instance.
     */
    @POST("client/check/changeStatus")
    suspend fun updateStudyStatus(@Body map: Map<String,String>):BaseEntity<Any>

    /**
     * Each map entry becomes one query parameter, so an empty map sends the bare path.
     */
    @GET("client/userGift/inspect")
    suspend fun getUserGiftStatus(@QueryMap map: Map<String,String>):RespMapEntity

    /**
     * Posts to a different path than getUserGiftStatus, which only reads gift status with a GET.
     */
    @POST("client/userGift/receive")
    suspend fun receiveUserGift(@Body map: Map<String,String>):BaseEntity<Any>

    //-------消息-----------
    @GET("client/personal/personalNews")
    suspend fun myUserInfo(): BaseEntity<UserInfoBean>


    /**
     * Paging and filter values travel in the POST body map rather than in the URL.
     */
    @POST("client/message/list")
    suspend fun getMessageList(@Body map: Map<String, String>): BaseEntity<PageDataEntity<MessageEntity>>

    /**
     * The rcvId argument is bound to the {ID} placeholder.
     */
    @GET("client/message/find/{ID}")
    suspend fun getMessageDetail(@Path("ID") rcvId: String): BaseEntity<MessageEntity>

    /**
     * The entries sent in the body decide which messages are marked read, while readAllMessage
     * below takes no input.
     */
    @POST("client/message/read")
    suspend fun readMessages(@Body map: Map<String, String>): BaseEntity<Any>

    @POST("client/message/read-all")
    suspend fun readAllMessage(): BaseEntity<Any>

    /**
     * Removal is a POST with a body, not an HTTP DELETE.
     */
    @POST("client/message/remove")
    suspend fun delMessages(@Body map: Map<String, String>): BaseEntity<Any>


//---优惠券-----------

    @POST("client/coupons/getCoupons")
    suspend fun recvCoupon(@Body map: Map<String, String>): BaseEntity<Any>

    /**
     * The data field is decoded into a plain string map instead of a dedicated bean.
     */
    @POST("client/coupons/codeExchange")
    suspend fun exchangeCoupon(@Body map: Map<String, String>): BaseEntity<HashMap<String,String>>

    /**
     * Two placeholders share one segment, so status "1", page 2, size 20 gives
     * client/coupons/list/1/2-20.
     */
    @GET("client/coupons/list/{status}/{page}-{size}")
    suspend fun getCouponList(@Path("status") status: String,
                              @Path("page")page:Int,
                              @Path("size")size:Int): BaseEntity<PageDataEntity<CouponBean>>


//----  电子合同 ---------

    @GET("client/orderSign/list")
    suspend fun getSignAgreementList(@QueryMap map: Map<String, String>): BaseEntity<PageDataEntity<AgreementBean>>

    /**
     * Fetches preview data for one signing record by its id.
     */
    @GET("client/orderSign/preview/{ID}")
    suspend fun getESignPDFData(@Path("ID") signId: String): BaseEntity<ESignPdfBean>

    /**
     * Posts the body map to the authentication path and decodes the reply as ESignRealNameBean.
     */
    @POST("client/orderSign/authentication")
    suspend fun getESignRealNameData(@Body map: Map<String, String>): BaseEntity<ESignRealNameBean>

    /**
     * The data field is decoded into a plain string map rather than a typed bean.
     */
    @POST("client/orderSign/useSign")
    suspend fun getESignUserUrl(@Body map: Map<String, String>): BaseEntity<HashMap<String, String>>

    /**
     * Polls the signing state of one record, returning the signed-file bean.
     */
    @GET("client/orderSign/getSignState/{ID}")
    suspend fun getESignStateById(@Path("ID") id: String): BaseEntity<ESignedFileBean>


    //------用户习题错题收藏---------
    @GET("client/collect/list")
    suspend fun getMyCollect(@QueryMap map: Map<String, String>): BaseEntity<PageDataEntity<CollectEntity>>

    /**
     * Removal posts a typed bean to changeOff, while adding in collect posts a map to change.
     */
    @POST("client/collect/changeOff")
    suspend fun delCollect(@Body bean: ReqDelCollectBean): BaseEntity<Any>

    @POST("client/collect/change")
    suspend fun collect(@Body map: Map<String, String>): BaseEntity<Any>

    @GET("client/collect/status")
    suspend fun getCollectStatus(@QueryMap map: Map<String, String>): BaseEntity<DataStatusEntity>


    /**
     * Calls the same client/collect/list endpoint as getMyCollect but decodes pages as
     * ExerciseCollectSubjectEntity, so the query map passed must match the shape expected here.
     */
    @GET("client/collect/list")
    suspend fun getCollectExerciseSubject(@QueryMap map: Map<String, String>): BaseEntity<PageDataEntity<ExerciseCollectSubjectEntity>>

    /**
     * Returns a single entity, not a page, for the subject named in the query map.
     */
    @GET("client/collect/subject/questionList")
    suspend fun getCollectExerciseBySubject(@QueryMap map: Map<String, String>): BaseEntity<ExerciseCollectSubjectEntity>

//------投诉建议------------

    //获取用户反馈列表
    @GET("client/feedback/list")
    suspend fun getFeedbacks(@QueryMap map: Map<String, String>): BaseEntity<PageDataEntity<FeedbackBean>>

    //获取单条反馈详情
    @GET("client/feedback/details/{ID}")
    suspend fun getFeedbackDetail(@Path("ID") fdId: String): BaseEntity<FeedbackDetailBean>


    //--------问题反馈------------

    @GET("client/problem/list")
    suspend fun getQuestionList(@QueryMap map: Map<String, String>): BaseEntity<PageDataEntity<VideoAskAnsBean>>

    /**
     * The id argument is bound to the {ID} placeholder.
     */
    @GET("client/problem/query/{ID}")
    suspend fun getVideoAskAnsDetail(@Path("ID") id: String): BaseEntity<VideoAskAnsBean>

    /**
     * The typed request bean is serialized as the JSON body.
     */
    @POST("client/problem/save")
    suspend fun saveQuestion(@Body bean: ReqSubmitVideoProblemBean): BaseEntity<Any>

//--------我的收货地址--------------

    @GET("client/address/list")
    suspend fun getRcvAddressList(): RespArrDataEntity<RcvAddressBean>

    /**
    添加、修改用户收货地址
    */
    @POST("client/address/manage")
    suspend fun manageRcvAddress(@Body bean: RcvAddressBean):BaseEntity<Any>

    /**
     * Takes no arguments and returns one address bean.
     */
    @GET("client/address/getDefault")
    suspend fun getDefaultAddress(): BaseEntity<RcvAddressBean>

    /**
     * Same shape as getDefaultAddress but a different path.
     */
    @GET("client/address/getLast")
    suspend fun getLastAddress(): BaseEntity<RcvAddressBean>


    /**
     * Uses HTTP DELETE with the address id as the final path segment.
     */
    @DELETE("client/address/{ID}")
    suspend fun deleteAddress(@Path("ID") id: String): BaseEntity<Any>
//---在线工单 表单---------------

    @GET("client/customze-form/list")
    suspend fun getFormList(@QueryMap map: Map<String, String>): BaseEntity<PageDataEntity<FormBean>>

    /**
     * Both ids are required and fill separate segments, for example details/5/9.
     */
    @GET("client/customze-form/details/{tableID}/{logID}")
    suspend fun getFormDetail(
        @Path("tableID") tableID: String,
        @Path("logID") logID: String
    ): BaseEntity<FormDetailEntity>

    @POST("client/customze-form/submit")
    suspend fun submitForm(@Body params: @JvmSuppressWildcards Map<String, Any>): BaseEntity<FormBean>

    /**
     * This overload posts to the same path, but Retrofit sends a RequestBody as-is without the
     * converter, so the caller controls content type and encoding.
     */
    @POST("client/customze-form/submit")
    suspend fun submitForm(@Body params: RequestBody): BaseEntity<FormBean>


//------积分明细---------------------

    @GET("client/integral/wallet/balance")
    suspend fun getIntegralBalance(): BaseEntity<IntegralBalanceEntity>


    /**
     * Three values share one segment, so page 1, size 10, operateType 2 gives bill/1-10-2.
     */
    @GET("client/integral/wallet/bill/{page}-{size}-{operateType}")
    suspend fun getIntegralRecordList(
        @Path("page")page:Int,
        @Path("size")size:Int,
        @Path("operateType") operateType: Int
    ): BaseEntity<PageDataEntity<IntegralRecordBean>>
//-----购物车------------

    @POST("client/shoppingCart/create")
    suspend fun addShopCar(@Body bean: ReqAddShopCarBean): BaseEntity<Any>

    /**
     * Deletion reuses the add request bean as its body.
     */
    @POST("client/shoppingCart/delete")
    suspend fun delShopCar(@Body bean: ReqAddShopCarBean): BaseEntity<Any>

    /**
     * Takes no body; the path alone selects the clear action.
     */
    @POST("client/shoppingCart/clear")
    suspend fun clearInvalidShopCar(): BaseEntity<Any>


    /**
     * Page and size share one segment as page-size.
     */
    @GET("client/shoppingCart/list/{page}-{size}")
    suspend fun getShopCarList(@Path("page") page: Int, @Path("size") size: Int): BaseEntity<PageDataEntity<OrderProductBean>>

//------评论---------------

    @POST("client/appraise/create")
    suspend fun submitAppraise(@Body bean: ReqSubmitAppraiseBean): BaseEntity<Any>
    /**
     * A query sent as POST, reusing the submit bean as the lookup key.
     */
    @POST("client/appraise/query")
    suspend fun getAppraiseDetail(@Body bean: ReqSubmitAppraiseBean): BaseEntity<AppraiseDetailEntity>

    /**
     * Its path starts with foundation/ rather than the client/ prefix used elsewhere.
     */
    @POST("foundation/appoint/verify")
    suspend fun verifyWhiteList(@Body map:Map<String,String>):BaseEntity<WhiteListEntity>

    //________ 更新学员统计练习数据
    @POST("client/mistakes/mistakesV2StatisticByCustomerID")
    suspend fun updateExerciseMistakeStatistic():BaseEntity<Any>
    /**
     * Like updateExerciseMistakeStatistic, sends no body and returns an untyped result.
     */
    @POST("client/collect/collectStatisticFlowExecuteByCustomerID")
    suspend fun updateCollectStatistic():BaseEntity<Any>

}
