/*
 * Declares the Retrofit endpoints for the product, promotion, coupon, teacher, theme and
 * points-item screens. An implementation comes from Retrofit.create, and each suspend method sends
 * one HTTP request against the base URL when it is awaited inside a coroutine. Nearly every
 * variable value travels as a path segment, and the templates join those segments with hyphens;
 * only the feedback question call uses a query map. Several endpoints are declared twice, as GET
 * and as POST, with the same template and no body. The methods keep no state, so they can be
 * called in any order. A non-2xx reply or a network failure is thrown as an exception rather than
 * returned.
 */
package com.dallalor.zenratia.net.service

import com.dallalor.zenratia.bean.AppraiseBean
import com.dallalor.zenratia.bean.CouponBean
import com.dallalor.zenratia.bean.DataBean
import com.dallalor.zenratia.bean.DistrictBean
import com.dallalor.zenratia.bean.HelpBean
import com.dallalor.zenratia.bean.TeacherBean
import com.dallalor.zenratia.bean.ThemeObjBean
import com.dallalor.zenratia.entity.BaseEntity
import com.dallalor.zenratia.entity.DataEntity
import com.dallalor.zenratia.entity.ExamCountDownEntity
import com.dallalor.zenratia.entity.IntegralProdDetailEntity
import com.dallalor.zenratia.entity.IntegralProdEntity
import com.dallalor.zenratia.entity.PageDataEntity
import com.dallalor.zenratia.entity.ProdDetailEntity
import com.dallalor.zenratia.entity.ProdIntroEntity
import com.dallalor.zenratia.entity.ProdSpecEntity
import com.dallalor.zenratia.entity.ProtocolInfoEntity
import com.dallalor.zenratia.entity.RespArrDataEntity

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface ProductsService {

    companion object{

        /**
         * Equals the hyphen that separates placeholders in the templates below. Since the hyphen
         * is the only separator, a value that itself contains '-' would shift every later field
         * the server splits out.
         */
        const val PARAM_SPLIT = "-"
    }

    @GET("client/project/list")
    suspend fun getProjects():RespArrDataEntity<DataBean>

    /**
     * The code segment is filled from the argument named type. Retrofit URL-encodes it by default,
     * so a '/' in the value stays inside the one segment.
     */
    @GET("client/operate/protocol/info/{code}")
    suspend fun getProtocolInfo(@Path("code") type:String):BaseEntity<ProtocolInfoEntity>

    /**
     * Uses the same template and return type as getProtocolInfo but is sent as a POST with no
     * request body.
     */
    @POST("client/operate/protocol/info/{code}")
    suspend fun postProtocolInfo(@Path("code") type:String):BaseEntity<ProtocolInfoEntity>

    @GET("client/district/usableList")
    suspend fun getDistricts():RespArrDataEntity<DistrictBean>

    /**
     * Calls client/district/list rather than the usableList path above, and parses its elements as
     * DataBean instead of DistrictBean.
     */
    @GET("client/district/list")
    suspend fun getAreas():RespArrDataEntity<DataBean>

    /**
     * Shares its endpoint with getProdFilterCourse below. The two differ only in parsing the
     * elements as DataEntity here and as DataBean there, so a change to the server's reply shape
     * affects both.
     */
    @GET("client/product/subjectCorrelation/{area}")
    suspend fun getProdCenterFilterCourse(
            @Path("area") area: String
    ): RespArrDataEntity<DataEntity>

    /**
     * 商品中心 页面的课程类型列表
     */
    @GET("client/courseCate/list/{area}-{proj}-{recommend}")
    suspend fun getProdCenterTab(
            @Path("area") areaId:String,
            @Path("proj") projID:String,
            @Path("recommend") recommend:String
    ):RespArrDataEntity<DataBean>

    //discovery start[

    @GET("client/product/subjectCorrelation/{area}")
    suspend fun getProdFilterCourse(
            @Path("area") area: String
    ): RespArrDataEntity<DataBean>

    //]discovery end

    /**
     * 限时抢购商品列表
     */
    @GET("client/flashsale/list/{proj}-{area}-{type}-{page}-{size}")
    suspend fun getFlashSaleProducts(
            @Path("proj") projectId:String,
            @Path("area") areaId:String,
            @Path("type") type:Int,
            @Path("page") page:Int,
            @Path("size") size:Int
    ): BaseEntity<PageDataEntity<ProdIntroEntity>>

    /**
     * 拼团商品列表
     */
    @GET("client/groupbuy/list/{proj}-{area}-{page}-{size}")
    suspend fun getGroupbuyProducts(
            @Path("proj") projectId:String,
            @Path("area") areaId:String,
            @Path("page") page:Int,
            @Path("size") size:Int
    ): BaseEntity<PageDataEntity<ProdIntroEntity>>

    /**
     * The template order is page-size-area-proj-tab-sort, while the arguments start with proj. For
     * example, (projectId "p", areaId "a", type "t", sortWays "s", page 2, size 10) yields
     * client/product/listProductNew/2-10-a-p-t-s.
     */
    @GET("client/product/listProductNew/{page}-{size}-{area}-{proj}-{tab}-{sort}")
    suspend fun getProductList(
            @Path("proj") projectId:String,
            @Path("area") areaId:String,
            @Path("tab") type:String,
            @Path("sort") sortWays:String,
            @Path("page") page:Int,
            @Path("size") size:Int
    ): BaseEntity<PageDataEntity<ProdIntroEntity>>

    /**
     * POST twin of getProductList, with an identical template and arguments and no body.
     */
    @POST("client/product/listProductNew/{page}-{size}-{area}-{proj}-{tab}-{sort}")
    suspend fun postProductList(
            @Path("proj") projectId:String,
            @Path("area") areaId:String,
            @Path("tab") type:String,
            @Path("sort") sortWays:String,
            @Path("page") page:Int,
            @Path("size") size:Int
    ): BaseEntity<PageDataEntity<ProdIntroEntity>>

    /**
     * 反馈问题类型
     */
    @GET("client/feedback/questions/list")
    suspend fun getFeedbackType(@QueryMap map: Map<String,String>
    ): BaseEntity<PageDataEntity<DataBean>>

    /**
     * Int page and size are written as decimal text. For example, page 3 and size 15 give
     * client/operate/help/question/list/3-15.
     */
    @GET("client/operate/help/question/list/{page}-{size}")
    suspend fun getHelpList(
            @Path("page") page:Int,
            @Path("size") size:Int
    ) : BaseEntity<PageDataEntity<HelpBean>>

    @GET("client/coupons/getUse/list/{page}-{size}")
    suspend fun getCouponCenter(
            @Path("page") page:Int,
            @Path("size") size:Int
    ):BaseEntity<PageDataEntity<CouponBean>>

    /**
     * 返回指定优惠券可使用的课程列表
     */
    @GET("client/coupons/product/list/{ID}")
    suspend fun getCouponProds(
            @Path("ID") id:String
    ):RespArrDataEntity<ProdSpecEntity>

    /**
     * 返回指定优惠券可使用的课程列表
     */
    @GET("client/coupons/appointProduct/list/{ID}-{page}-{size}")
    suspend fun getCouponProductList(
            @Path("ID") id:String,
            @Path("page")page:Int,
            @Path("size")size:Int
    ):BaseEntity<PageDataEntity<ProdIntroEntity>>

    /**
     * getProdDetailBest adds a third segment for a flag string, and both POST variants below reuse
     * these exact templates.
     */
    @GET("client/product/info/{prodId}-{specID}")
    suspend fun getProdDetail(
            @Path("prodId") prodId: String,
            @Path("specID") specID: String
    ): BaseEntity<ProdDetailEntity>

    /**
     * bestResultFlag is inserted as the last segment. For example, ("p9", "s2", "1") gives
     * client/product/info/p9-s2-1, which differs from getProdDetail's URL only by that suffix.
     */
    @GET("client/product/info/{prodId}-{specID}-{best}")
    suspend fun getProdDetailBest(
            @Path("prodId") prodId: String,
            @Path("specID") specID: String,
            @Path("best") bestResultFlag: String
    ): BaseEntity<ProdDetailEntity>

    @POST("client/product/info/{prodId}-{specID}")
    suspend fun postProdDetail(
            @Path("prodId") prodId: String,
            @Path("specID") specID: String
    ): BaseEntity<ProdDetailEntity>

    @POST("client/product/info/{prodId}-{specID}-{best}")
    suspend fun postProdDetailBest(
            @Path("prodId") prodId: String,
            @Path("specID") specID: String,
            @Path("best") bestResultFlag: String
    ): BaseEntity<ProdDetailEntity>

    /**
     * Page and size are fixed in the template as 1 and 20. This method therefore always asks for
     * the first page of twenty, and it cannot reach a later page.
     */
    @GET("client/coupons/usable/list/prod/{prodId}-{specID}-1-20")
    suspend fun getProdUsableCoupon(
            @Path("prodId") prodId: String,
            @Path("specID") specID: String
    ): BaseEntity<PageDataEntity<CouponBean>>

    /**
     * Takes the same parameters and fixed 1-20 paging as getProdUsableCoupon, but under the
     * prodCustomer path; the caller picks which of the two to use.
     */
    @GET("client/coupons/usable/list/prodCustomer/{prodId}-{specID}-1-20")
    suspend fun getProdUsableCouponLogined(
            @Path("prodId") prodId: String,
            @Path("specID") specID: String
    ): BaseEntity<PageDataEntity<CouponBean>>

    /**
     * specID comes last here, after page and size, whereas the detail calls place it right after
     * prodId.
     */
    @GET("client/product/appraise/{page}-{size}-{specID}")
    suspend fun getProdAppraise(
            @Path("page") page: Int,
            @Path("size") size: Int,
            @Path("specID") specID: String
    ): BaseEntity<PageDataEntity<AppraiseBean>>

    @POST("client/product/appraise/{page}-{size}-{specID}")
    suspend fun postProdAppraise(
            @Path("page") page: Int,
            @Path("size") size: Int,
            @Path("specID") specID: String
    ): BaseEntity<PageDataEntity<AppraiseBean>>

    /**
     * Sends three string segments, exam-items-area; postTheme below repeats the template as a
     * POST.
     */
    @GET("client/theme/list/{exam}-{items}-{area}")
    suspend fun getTheme(
            @Path("exam")examId:String,
            @Path("items")itemID:String,
            @Path("area")areaId:String
    ): BaseEntity<ThemeObjBean>

    @POST("client/theme/list/{exam}-{items}-{area}")
    suspend fun postTheme(
            @Path("exam")examId:String,
            @Path("items")itemID:String,
            @Path("area")areaId:String
    ): BaseEntity<ThemeObjBean>

    @GET("client/teacher/header")
    suspend fun getTeacherHeader() : RespArrDataEntity<DataEntity>

    /**
     * The course ID is the final segment. For example, page 1, size 10 and courseID "c" give
     * client/teacher/listTeacher/1-10-c.
     */
    @GET("client/teacher/listTeacher/{page}-{size}-{course}")
    suspend fun getTeacherList(
            @Path("page")page:Int,
            @Path("size")size:Int,
            @Path("course")courseID:String) : BaseEntity<PageDataEntity<TeacherBean>>

    @GET("client/teacher/query/{ID}")
    suspend fun getTeacherDetail(@Path("ID") id:String) : BaseEntity<TeacherBean>

    /**
     * Unlike listProductNew, the project comes first here. For example, ("p", "a", 1, 20) yields
     * client/product/recommendList/p-1-20-a.
     */
    @GET("client/product/recommendList/{proj}-{page}-{size}-{area}")
    suspend fun getRecommendProds(
            @Path("proj") projectId:String,
            @Path("area") areaId:String,
            @Path("page") page:Int,
            @Path("size") size:Int
    ):BaseEntity<PageDataEntity<ProdIntroEntity>>

    /**
     * The Int type is appended after proj. For example, ("p", "a", 1, 20, 0) gives
     * client/product/listProductFree/1-20-a-p-0.
     */
    @GET("client/product/listProductFree/{page}-{size}-{area}-{proj}-{type}")
    suspend fun getFreeProds(
            @Path("proj") projectId:String,
            @Path("area") areaId:String,
            @Path("page") page: Int,
            @Path("size") size:Int,
            @Path("type") type:Int
    ):BaseEntity<PageDataEntity<ProdIntroEntity>>

    @GET("client/product/listProductExperience/{page}-{size}-{area}-{proj}")
    suspend fun getExperienceProds(
            @Path("proj") projectId: String,
            @Path("area") areaId: String,
            @Path("page") pageIndex:Int,
            @Path("size") pageSize: Int
    ):BaseEntity<PageDataEntity<ProdIntroEntity>>

    /**
     * 产品中心 移动端根据课程code查所有排课老师
     */
    @GET("client/product/coordinator/list/{prodID}")
    suspend fun getProdManagerList(
            @Path("prodID") prodID:String
    ):BaseEntity<PageDataEntity<TeacherBean>>

    /**
     * The path starts with system/ instead of client/, so it resolves under a different prefix of
     * the same base URL.
     */
    @GET("system/countdown/info/{areaID}")
    suspend fun getExamCountDown(
            @Path("areaID") areaID:String
    ):BaseEntity<ExamCountDownEntity>

    /**
     * recommend and priceSort go in as text segments after page and size. Kotlin allows the
     * trailing comma after the last parameter.
     */
    @GET("client/integral/product/list/{page}-{size}-{recommend}-{priceSort}")
    suspend fun getIntegralProductList(
            @Path("page") page: Int,
            @Path("size") size: Int,
            @Path("recommend")recommend:String,
            @Path("priceSort")priceSort:String,
    ):BaseEntity<PageDataEntity<IntegralProdEntity>>

    @GET("client/integral/product/detail/{prodId}-{specID}")
    suspend fun getIntegralProdDetail(
            @Path("prodId") prodId: String,
            @Path("specID") specID: String
    ):BaseEntity<IntegralProdDetailEntity>

    /**
     * POST counterpart of getIntegralProdDetail, with the same template and no body.
     */
    @POST("client/integral/product/detail/{prodId}-{specID}")
    suspend fun postIntegralProdDetail(
            @Path("prodId") prodId: String,
            @Path("specID") specID: String
    ):BaseEntity<IntegralProdDetailEntity>

}
