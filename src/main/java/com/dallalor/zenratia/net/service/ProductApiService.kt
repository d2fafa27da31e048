/*
 * Declares the Retrofit suspend endpoints behind product browsing, system constants, coupons,
 * live-course lists, popup messages, uploads, tracking and feedback. Several calls come in pairs:
 * one under a client path and one under an unLogOn or guest path, and the caller picks between
 * them. Path templates are filled by @Path name, not by parameter position. In getProductList, for
 * example, proj and area come first among the parameters, but the URL order is
 * page-size-area-proj-tab-sort.
 */
package com.dallalor.zenratia.net.service

import com.dallalor.zenratia.bean.CouponBean
import com.dallalor.zenratia.bean.DataBean
import com.dallalor.zenratia.bean.IntegralProdStatus
import com.dallalor.zenratia.bean.MsgPopBean
import com.dallalor.zenratia.bean.ProdDetailStatus
import com.dallalor.zenratia.bean.ProdGroupListBean
import com.dallalor.zenratia.bean.StudyLiveBean
import com.dallalor.zenratia.bean.ThemeObjBean
import com.dallalor.zenratia.entity.AliOssBean
import com.dallalor.zenratia.entity.AppVersionEntity
import com.dallalor.zenratia.entity.BaseEntity
import com.dallalor.zenratia.entity.ConfirmOrderCouponEntity
import com.dallalor.zenratia.entity.IntegralProdEntity
import com.dallalor.zenratia.entity.PageDataEntity
import com.dallalor.zenratia.entity.ProdActivityInfo
import com.dallalor.zenratia.entity.ProdDetailEntity
import com.dallalor.zenratia.entity.ProdIntroEntity
import com.dallalor.zenratia.entity.ProdSpecEntity
import com.dallalor.zenratia.entity.RespArrDataEntity
import com.dallalor.zenratia.entity.RespMapEntity
import com.dallalor.zenratia.entity.SysConfigBean
import com.dallalor.zenratia.entity.SysConfigEntity
import com.dallalor.zenratia.entity.UserGiftBean
import com.dallalor.zenratia.entity.req.ReqConfigBean
import com.dallalor.zenratia.entity.req.ReqFeedbackBean
import com.dallalor.zenratia.entity.req.ReqPointData
import com.dallalor.zenratia.entity.req.ReqProdsBean
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

/**
 * 产品相关api接口
 * **/
interface ProductApiService {

    /**
     * 获取产品列表
     * **/
    @GET("client/product/listProductNew/{page}-{size}-{area}-{proj}-{tab}-{sort}")
    suspend fun getProductList(
        @Path("proj") proj:String, @Path("area") area:String,
        @Path("tab") tab:String, @Path("sort") sort:String,
        @Path("page") page:Int, @Path("size") size:Int):BaseEntity<PageDataEntity<ProdIntroEntity>>

    /**
     * 获取产品详情
     * **/
    @POST("client/product/info/{prodId}-{specID}")
    suspend fun getProdDetail(@Path("prodId") prodId:String,@Path("specID") specID:String):BaseEntity<ProdDetailEntity>

    /**
     * 获取产品状态
     * **/
    @GET("client/product/buyStatus/{prodId}-{specID}")
    suspend fun getProdStatus(@Path("prodId") prodId:String,@Path("specID") specID:String):BaseEntity<ProdDetailStatus>

    /**
     * 获取产品的参与的拼团列表
     * **/
    @GET("client/groupbuy/grouplist/{actID}-{prodId}-{page}-{size}")
    suspend fun getProdGroupBuyList(@Path("actID") actID:String,@Path("prodId") prodId:String,
                                    @Path("page") page:Int,@Path("size") size:Int):BaseEntity<PageDataEntity<ProdGroupListBean>>

    /**
     * 获取产品活动信息
     * **/
    @GET("client/product/activityInfo/{prodId}-{specID}-{areaID}")
    suspend fun getProdActivityInfo(@Path("prodId") prodId:String,@Path("specID") specID:String,@Path("areaID") areaID:String):BaseEntity<ProdActivityInfo>

    /**
     * 获取系统配置参数
     * **/
    @POST("client/getConfig")
    suspend fun getSysConfig(@Body p: ReqConfigBean):RespArrDataEntity<SysConfigBean>

    /**
     * The objKey query value is fixed inside the path literal. This is the same endpoint as
     * getConstantByKey, but the payload is read as a plain String.
     */
    @GET("client/getConstantByKey?objKey=nowTime")
    suspend fun getServerTime(): BaseEntity<String>

    /**
     * 获取系统配置参数
     * **/
    @GET("client/getConstantByKey")
    suspend fun getConstantByKey(@QueryMap p: Map<String, String>):BaseEntity<SysConfigEntity>

    /**
     * Uses the same endpoint and query-map form as getConstantByKey. The reply is parsed as
     * RespArrDataEntity, so it fits a response that carries a list of SysConfigEntity rather than
     * one.
     */
    @GET("client/getConstantByKey")
    suspend fun getAppConfigs(@QueryMap p: Map<String, String>):RespArrDataEntity<SysConfigEntity>

    /**
     * 学币产品列表
     * **/
    @GET("client/integral/product/listNew")
    suspend fun getIntegralProductList(@QueryMap p: Map<String, String>): BaseEntity<PageDataEntity<IntegralProdEntity>>

    /**
     * 获取学币产品状态
     * **/
    @GET("client/integral/product/getBuyData/{prodId}-{specID}")
    suspend fun getIntegralProdStatus(@Path("prodId") prodId:String,@Path("specID") specID:String):BaseEntity<IntegralProdStatus>


    /**
     * 获取分享小程序信息
     * **/
    @GET("client/userGift/detail")
    suspend fun getUserGiftDetail(@QueryMap p: Map<String, String>):BaseEntity<UserGiftBean>

    /**
     * 学格（积分)首页配置信息
     * **/
    @GET("client/theme/list/{exam}-{items}-{area}")
    suspend fun getTheme(@Path("exam") exam:String, @Path("items") item:String, @Path("area") area:String):BaseEntity<ThemeObjBean>

    /**
     * 学格（积分）首页点击配置
     * **/
    @POST("client/theme/click")
    suspend fun clickTheme(@Body p: Map<String, String>):BaseEntity<Any>


    /**
     * Its path lacks the client/ prefix. It yields DataBean arrays in the same envelope as
     * NoEncryptService.getNewsCatalog.
     */
    @POST("school/options")
    suspend fun getSchools(@Body p: Map<String,String>):RespArrDataEntity<DataBean>

    /**
     * All IDs travel in one path segment, so the caller joins them into one string first. Retrofit
     * percent-encodes a "/" inside the value rather than letting it split the path.
     */
    @GET("client/coupons/available/specs/list/{IDs}")
    suspend fun getConfirmOrderCouponList(@Path("IDs") IDs:String):BaseEntity<ConfirmOrderCouponEntity>

    /**
     * Takes no arguments and returns AppVersionEntity. The sibling checkVersionStatus calls
     * version/check and returns a RespMapEntity.
     */
    @GET("client/operate/version/getUpdateNews")
    suspend fun checkNewVersion():BaseEntity<AppVersionEntity>

    @POST("client/document/test")
    suspend fun callbackTest():BaseEntity<Any>

    /**
     * Lists live courses as StudyLiveBean pages. The template order proj-area-page-size matches
     * the parameter order here.
     */
    @GET("client/live/list/{proj}-{area}-{page}-{size}")
    suspend fun getLiveProd(@Path("proj") proj:String,
                            @Path("area") area:String,@Path("page") page:Int,@Path("size") size:Int):BaseEntity<PageDataEntity<StudyLiveBean>>

    //未登录
    @GET("client/live/unLogOn/list/{proj}-{area}-{page}-{size}")
    suspend fun getLiveProdForUnLogin(@Path("proj") proj:String,
                            @Path("area") area:String,@Path("page") page:Int,@Path("size") size:Int):BaseEntity<PageDataEntity<StudyLiveBean>>

    /**
     * Hits exactly the same URL as getLiveProd, but binds the items to ProdIntroEntity, so the
     * same response is read into the product-card shape.
     */
    @GET("client/live/list/{proj}-{area}-{page}-{size}")
    suspend fun getExperienceLiveProd(@Path("proj") proj:String,
                            @Path("area") area:String,@Path("page") page:Int,@Path("size") size:Int):BaseEntity<PageDataEntity<ProdIntroEntity>>

    /**
     * The unLogOn twin of getExperienceLiveProd, also reading the items as ProdIntroEntity.
     */
    @GET("client/live/unLogOn/list/{proj}-{area}-{page}-{size}")
    suspend fun getExperienceLiveProdForUnLogin(@Path("proj") proj:String,
                                      @Path("area") area:String,@Path("page") page:Int,@Path("size") size:Int):BaseEntity<PageDataEntity<ProdIntroEntity>>

    /**
     * 下载app次数
     **/
    @POST("system/add/downloads")
    suspend fun downloadAppNum(@Body p: Map<String,String>):BaseEntity<Any>

    /**
     * Pulls popup messages under the client path. getMsgPopListForUnlogin below pulls them under
     * the guest path.
     */
    @GET("customer/client/popupMessage/pull")
    suspend fun getMsgPopList(@QueryMap p:Map<String,String>):RespArrDataEntity<MsgPopBean>

    @GET("customer/guest/popupMessage/pull")
    suspend fun getMsgPopListForUnlogin(@QueryMap p:Map<String,String>):RespArrDataEntity<MsgPopBean>

    /**
     * Marks a popup as read for a guest. readPopupMessage is the client-path counterpart.
     */
    @POST("customer/guest/popupMessage/read")
    suspend fun readPopupMessageUnLogin(@Body p:Map<String,String>):BaseEntity<Any>

    @POST("customer/client/popupMessage/read")
    suspend fun readPopupMessage(@Body p:Map<String,String>):BaseEntity<Any>

    /**
     * Only a guest path exists for click reporting; this interface has no client variant.
     */
    @POST("customer/guest/popupMessage/click")
    suspend fun clickPopupMessage(@Body p:Map<String,String>):BaseEntity<Any>

    /**
     * Posts a string map to the attachment service and returns the upload signature fields as
     * AliOssBean.
     */
    @POST("attachment/document/frontend/getSignature")
    suspend fun getAliossSignature(@Body map: Map<String, String>):BaseEntity<AliOssBean>

    /**
     * Posts a typed ReqPointData body and ignores any payload beyond the envelope.
     */
    @POST("system/point/dataIn")
    suspend fun submitPointData(@Body bean: ReqPointData):BaseEntity<Any>

    @GET("client/operate/version/check")
    suspend fun checkVersionStatus():RespMapEntity

    /**
     * Sends the location as a string map; the reply payload is untyped.
     */
    @POST("client/location/record")
    suspend fun submitLocation(@Body map: Map<String,String>):BaseEntity<Any>

    /**
     * A POST with no body: the area travels only in the path.
     */
    @POST("client/product/subjectCorrelation/{area}")
    suspend fun getProdFilterCourse(@Path("area") area:String):RespArrDataEntity<DataBean>

    /**
     * Looks up the product specs tied to one coupon ID, the reverse of getProdCouponList.
     */
    @GET("client/coupons/product/list/{ID}")
    suspend fun getCouponProds(@Path("ID") id:String):RespArrDataEntity<ProdSpecEntity>

    /**
     * Takes a single spec ID. getConfirmOrderCouponList instead takes a joined ID string and
     * returns one ConfirmOrderCouponEntity.
     */
    @GET("client/coupons/available/specs/query/{specID}")
    suspend fun getProdCouponList(@Path("specID") id: String):RespArrDataEntity<CouponBean>

    /**
     * Pages teacher products using query values and reuses ProdIntroEntity, the item type of the
     * product lists.
     */
    @GET("client/teacher/productTeacherList")
    suspend fun getTeacherProds(@QueryMap p: Map<String, String>):BaseEntity<PageDataEntity<ProdIntroEntity>>

    /**
     * Sends the search filters as a typed JSON body, while getProductList packs its filters into
     * the path.
     */
    @POST("client/product/listProductNewSearch")
    suspend fun searchProductList(@Body p: ReqProdsBean): BaseEntity<PageDataEntity<ProdIntroEntity>>

    /**
     * Saves feedback under client/feedback/save.
     */
    @POST("client/feedback/save")
    suspend fun submitFeedback(@Body p: ReqFeedbackBean):BaseEntity<Any>

    /**
     * Posts the same ReqFeedbackBean body as submitFeedback, but to feedback/saves.
     */
    @POST("client/feedback/saves")
    suspend fun submitUnLoginFeedback(@Body p: ReqFeedbackBean):BaseEntity<Any>

}
