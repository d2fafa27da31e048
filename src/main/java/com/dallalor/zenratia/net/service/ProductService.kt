/*
 * Declares the Retrofit POST endpoints for products, teachers, reviews, favourites, group buys,
 * live sessions and the home page. Each call sends either a string map or a request bean as the
 * request body. Replies come in one of three wrappers, ResponseData, ResponseArrData or
 * ResponsePageList, chosen per endpoint; getAppraiseList is the one exception and returns
 * AppraiseRespData directly. Paths that begin with a slash resolve from the host root, and the
 * others resolve relative to the base URL's path.
 */
package com.dallalor.zenratia.net.service

import com.dallalor.zenratia.bean.AppraiseBean
import com.dallalor.zenratia.bean.AppraiseLabelBean
import com.dallalor.zenratia.bean.AppraiseRespData
import com.dallalor.zenratia.bean.BannerBean
import com.dallalor.zenratia.bean.CatalogGroupBean
import com.dallalor.zenratia.bean.DocAttachBean
import com.dallalor.zenratia.bean.GroupBuyDataBean
import com.dallalor.zenratia.bean.HomeMergeBean
import com.dallalor.zenratia.bean.IndexPageBean
import com.dallalor.zenratia.bean.LiveInfoBean
import com.dallalor.zenratia.bean.OneToOneGroupBean
import com.dallalor.zenratia.bean.PaperGroupBean
import com.dallalor.zenratia.bean.ProContentBean
import com.dallalor.zenratia.bean.ProdLiveBean
import com.dallalor.zenratia.bean.ProductDetailBean
import com.dallalor.zenratia.bean.ProductFilterBean
import com.dallalor.zenratia.bean.ProductIntroBean
import com.dallalor.zenratia.bean.ReqAppraiseBean
import com.dallalor.zenratia.bean.ReqDelCollectsBean
import com.dallalor.zenratia.bean.RequestProductBean
import com.dallalor.zenratia.bean.ResponsePageList
import com.dallalor.zenratia.bean.StudyBean
import com.dallalor.zenratia.bean.TeacherBean
import com.dallalor.zenratia.bean.TeacherDetailBean
import com.dallalor.zenratia.net.ResponseArrData
import com.dallalor.zenratia.net.ResponseData
import retrofit2.http.Body
import retrofit2.http.POST

interface ProductService {
    /**
     * Three methods post to this same path: this one, getPkgProdCatalog and get1To1ProdCatalog.
     * Each reads the reply into a different type, so the caller picks the method that matches the
     * params it sends. ScalarsService has a fourth method on this path that returns raw text.
     */
    @POST("/api/Product/getProductLists")
    suspend fun getSingleProdCatalog(@Body params: Map<String, String>): ResponseArrData<CatalogGroupBean>

    /**
     * RequestProductBean is shared by getProdFilter, getProducts and getLives, so a field added
     * for one is sent to all three.
     */
    @POST("api/Product/getProdFilter")
    suspend fun getProdFilter(@Body bean: RequestProductBean): ResponseArrData<ProductFilterBean>

    @POST("api/Product/getProducts")
    suspend fun getProducts(@Body bean: RequestProductBean): ResponsePageList<ProductIntroBean>

    @POST("api/product/getStuProducts")
    suspend fun getStudyList(@Body params:  Map<String, String>): ResponsePageList<StudyBean>

    @POST("api/product/getStuProductStatuses")
    suspend fun updateStudyStatus(@Body params:  Map<String, String>): ResponseData<Any>

    @POST("api/Teacher/getTeachers")
    suspend fun getTeachers(@Body params: Map<String, String>): ResponsePageList<TeacherBean>

    @POST("api/Product/getProduct")
    suspend fun getProductDetail(@Body params: Map<String, String>): ResponseData<ProductDetailBean>

    @POST("api/Product/getDocAttachs")
    suspend fun getDocAttachs(@Body params: Map<String, String>): ResponseArrData<DocAttachBean>

    @POST("api/KeywordSearch/updateSearchDiary")
    suspend fun updateSearchDiary(@Body params: Map<String, String>): ResponseData<Any>

    @POST("api/Appraise/getProAppraise")
    suspend fun getAppraiseDetail(@Body params: Map<String, String>): ResponseData<AppraiseBean>

    @POST("api/Appraise/getAppraiseLabels")
    suspend fun getAppraiseLabels(@Body params: Map<String, String>): ResponseArrData<AppraiseLabelBean>

    /**
     * Unlike its neighbours, this result is not wrapped in ResponseData, so AppraiseRespData
     * itself is deserialized from the whole reply body.
     */
    @POST("/api/Appraise/getProAppraises")
    suspend fun getAppraiseList(@Body params: Map<String, String>): AppraiseRespData

    @POST("api/Activegroupbuy/getGroupbuys")
    suspend fun getGroupbuys(@Body params: Map<String, String>): ResponsePageList<GroupBuyDataBean>

    @POST("api/Product/getProductsBySearchUrl")
    suspend fun getProductsBySearchUrl(@Body params: Map<String, String>): ResponsePageList<ProductIntroBean>

    @POST("/api/Appraise/publishProAppraise")
    suspend fun submitAppraise(@Body bean: ReqAppraiseBean): ResponseData<Any>

    /**
     * Adding or removing a single favourite takes a string map, while the batch removals
     * delCollectProducts and delCollectProContents take ReqDelCollectsBean. Products and content
     * items use separate endpoints.
     */
    @POST("api/Product/collectProduct")
    suspend fun collectProduct(@Body params: Map<String, String>): ResponseData<Any>

    @POST("api/Product/delCollectProduct")
    suspend fun delCollectProduct(@Body params: Map<String, String>): ResponseData<Any>

    @POST("api/Product/collectProducts")
    suspend fun getCollectProducts(@Body params: Map<String, String>): ResponsePageList<ProductIntroBean>

    @POST("api/Product/delCollectProducts")
    suspend fun delCollectProducts(@Body bean: ReqDelCollectsBean): ResponseData<Any>

    @POST("api/Product/collectProContent")
    suspend fun collectProContent(@Body params: Map<String, String>): ResponseData<Any>

    @POST("api/Product/delCollectProContent")
    suspend fun delCollectProContent(@Body params: Map<String, String>): ResponseData<Any>

    @POST("api/Product/delCollectProContents")
    suspend fun delCollectProContents(@Body bean: ReqDelCollectsBean): ResponseData<Any>

    @POST("api/Product/collectProContents")
    suspend fun getCollectProContents(@Body params: Map<String, String>): ResponsePageList<ProContentBean>

    /**
     * Favourite exercises come back as an array of PaperGroupBean groups, not as a paged list like
     * the favourite products and content.
     */
    @POST("api/Product/collectExercises")
    suspend fun getCollectExercises(@Body params: Map<String, String>): ResponseArrData<PaperGroupBean>

    /**
     * Reads the reply as ResponseData<Any>, which leaves the catalog untyped; the other two
     * methods on this path give structured groups.
     */
    @POST("/api/Product/getProductLists")
    suspend fun getPkgProdCatalog(@Body params: Map<String, String>): ResponseData<Any>

    @POST("/api/Product/getProductLists")
    suspend fun get1To1ProdCatalog(@Body params: Map<String, String>): ResponseArrData<OneToOneGroupBean>

    @POST("/api/Product/checkTimeInOneToOne")
    suspend fun checkTimeInOneToOne(@Body params: Map<String, String>): ResponseData<Any>

    @POST("api/Mergeapi/getMergeApiInIndexPage")
    suspend fun getMergeApiInIndexPage(@Body params: Map<String, String>): ResponseData<IndexPageBean>

    @POST("api/Teacher/getTeacher")
    suspend fun getTeacherDetail(@Body params: Map<String, String>): ResponseData<TeacherDetailBean>

    @POST("api/user/click/banner")
    suspend fun clickBanner(@Body params: Map<String, String>): ResponseData<Any>

    @POST("api/home/sysad/banners")
    suspend fun getBanners(@Body params: Map<String, String>): ResponseArrData<BannerBean>

    @POST("api/Product/getProductBannerBulletion")
    suspend fun getHomeMergeInfo(@Body params: Map<String, String>): ResponseData<HomeMergeBean>

    @POST("api/Live/getLiveByEeo")
    suspend fun getLiveByEeo(@Body params: Map<String, String>): ResponseData<LiveInfoBean>

    /**
     * The live list reuses RequestProductBean for its body and is paged through ResponsePageList.
     */
    @POST("api/live/getLives")
    suspend fun getLives(@Body bean: RequestProductBean): ResponsePageList<ProdLiveBean>
}
