/*
 * Gives the rest of the app suspend access to the product service: product details and searches,
 * catalogs, study and teacher lists, appraisals, favourites, banners and home-page data. A caller
 * passes in either a string map of parameters or a request bean. The method switches context,
 * forwards that same argument to the productService method of the same name and returns its result
 * as is. The only shared state is the single instance held in the companion object. The repository
 * keeps no fields, so calls may run in any order or concurrently without affecting one another
 * here.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.bean.AppraiseRespData
import com.dallalor.zenratia.bean.CatalogGroupBean
import com.dallalor.zenratia.bean.ProductDetailBean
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
import com.dallalor.zenratia.net.RetrofitManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 商品Repositry
 *
 * Thin pass-through to RetrofitManager.productService. Each call runs on Dispatchers.IO, so
 * callers may invoke it from the main thread. Nothing here catches, wraps or retries, so any
 * exception from the service call reaches the caller unchanged.
 *
 * Every method follows this pattern: the service call runs on Dispatchers.IO, so callers on
 * the main thread are not blocked. The caller suspends until the result is back. Any exception
 * from the service is rethrown to the caller, and cancelling the caller cancels the call. The
 * return type is inferred from the service method, so changing that method changes this
 * signature too.
 */
class ProductRepository {
    /**
     * The instance is built once, by JVM class initialization when the class is first initialized.
     * The constructor stays public, so ProductRepository() gives a separate object, which behaves
     * the same because no state is kept.
     */
    companion object {
        private val instance = ProductRepository()

        /**
         * Returns that same object on every call, so all callers share it.
         */
        fun getInstance() = instance
    }

    /**
     * 商品详情
     */
    suspend fun getProductDetail(params: Map<String, String>): ResponseData<ProductDetailBean> {
        // withContext yields the block's last value, here the service's response. Because the
        // return type is written out, a change to the service method's type fails to compile here
        // rather than at the callers.
        return withContext(Dispatchers.IO) {
            RetrofitManager.productService.getProductDetail(params)
        }
    }

    /**
     * Returns the same page type as getProducts, ResponsePageList of ProductIntroBean, so callers
     * can handle search results and product lists alike.
     */
    suspend fun getProductsBySearchUrl(params: Map<String, String>): ResponsePageList<ProductIntroBean> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.productService.getProductsBySearchUrl(params)
        }
    }

    /**
     * 单品目录
     */
    suspend fun getSingleProdCatalog(params: Map<String, String>): ResponseArrData<CatalogGroupBean> {
        // Typed as ResponseArrData<CatalogGroupBean>, a different wrapper from the ResponseData
        // used for details. getPkgProdCatalog and get1To1ProdCatalog declare no type, so their
        // wrappers are set by the service.
        return withContext(Dispatchers.IO) {
            RetrofitManager.productService.getSingleProdCatalog(params)
        }
    }

    /**
     * 我在学的
     */
    suspend fun getStudyList(params: Map<String, String>): ResponsePageList<StudyBean> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.productService.getStudyList(params)
        }
    }

    /**
     * 教师详情
     */
    suspend fun getTeacherDetail(params: Map<String, String>): ResponseData<TeacherDetailBean> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.productService.getTeacherDetail(params)
        }
    }

    /**
     * 教师列表
     */
    suspend fun getTeachers(params: Map<String, String>): ResponsePageList<TeacherBean> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.productService.getTeachers(params)
        }
    }

    /**
     * Sends a RequestProductBean object instead of a string map. getLives and getProdFilter take
     * the same bean type, so one filled-in bean can be passed to any of the three.
     */
    suspend fun getProducts(bean: RequestProductBean): ResponsePageList<ProductIntroBean> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.productService.getProducts(bean)
        }
    }
    /**
     * 提交评价
     */
    suspend fun submitAppraise(bean: ReqAppraiseBean): ResponseData<Any> {
        // ResponseData<Any> leaves the payload untyped, as in updateSearchDiary and
        // updateStudyStatus. Callers that need more than the wrapper must cast the payload
        // themselves.
        return withContext(Dispatchers.IO) {
            RetrofitManager.productService.submitAppraise(bean)
        }
    }

    suspend fun updateSearchDiary(params: Map<String, String>): ResponseData<Any> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.productService.updateSearchDiary(params)
        }
    }

    /**
     * 更新课程学习状态
     */
    suspend fun updateStudyStatus(params: Map<String, String>): ResponseData<Any> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.productService.updateStudyStatus(params)
        }
    }

    /**
     * 首页数据
     */
    suspend fun getMergeApiInIndexPage(params: Map<String, String>) =
            withContext(Dispatchers.IO) { RetrofitManager.productService.getMergeApiInIndexPage(params) }

    /**
     * 获取广告位
     */
    suspend fun getBanners(params: Map<String, String>) =
        withContext(Dispatchers.IO) {
            RetrofitManager.productService.getBanners(params)
        }

    /**
     * 首页混合数据
     */
    suspend fun getHomeMergeInfo(params: Map<String, String>) =
        withContext(Dispatchers.IO) {
            RetrofitManager.productService.getHomeMergeInfo(params)
        }

    /**
     * 收藏商品
     */
    suspend fun collectProduct(params: Map<String, String>) =
        withContext(Dispatchers.IO) {
            // collectProduct and delCollectProduct take a string map, while the plural
            // delCollectProducts takes a ReqDelCollectsBean. Code that switches between them must
            // build the other argument form rather than reuse the map.
            RetrofitManager.productService.collectProduct(params)
        }

    /**
     * 取消收藏商品
     */
    suspend fun delCollectProduct(params: Map<String, String>) =
        withContext(Dispatchers.IO) { RetrofitManager.productService.delCollectProduct(params) }

    /**
     * 商品目录
     */
    suspend fun getPkgProdCatalog(params: Map<String, String>) =
        withContext(Dispatchers.IO) { RetrofitManager.productService.getPkgProdCatalog(params) }


    /**
     * 商品评价列表
     */
    suspend fun getAppraiseList(params: Map<String, String>): AppraiseRespData {
        // Declared as plain AppraiseRespData rather than wrapped in ResponseData, so callers read
        // its fields directly instead of through the shared wrapper.
        return withContext(Dispatchers.IO) {
            RetrofitManager.productService.getAppraiseList(params)
        }
    }

    /**
     * 拼团商品
     */
    suspend fun getGroupbuys(params: Map<String, String>) =
        withContext(Dispatchers.IO) { RetrofitManager.productService.getGroupbuys(params) }

    /**
     * 直播商品
     */
    suspend fun getLives(bean: RequestProductBean) =
        withContext(Dispatchers.IO) { RetrofitManager.productService.getLives(bean) }

    /**
     * Takes the same RequestProductBean as getProducts and getLives. With no declared type,
     * callers receive whatever productService.getProdFilter returns.
     */
    suspend fun getProdFilter(bean: RequestProductBean) =
        withContext(Dispatchers.IO) { RetrofitManager.productService.getProdFilter(bean) }

    suspend fun clickBanner(params: Map<String, String>) =
        withContext(Dispatchers.IO) {
            RetrofitManager.productService.clickBanner(params)
        }
    /**
     * 我的收藏-商品
     */
    suspend fun getCollectProducts(params: Map<String, String>) =
        withContext(Dispatchers.IO) {
            // Reads favourite products with a string map, while its deletion counterpart
            // delCollectProducts expects a ReqDelCollectsBean.
            RetrofitManager.productService.getCollectProducts(params)
        }
    /**
     * 收藏教学资源
     */
    suspend fun collectProContent(params: Map<String, String>) =
        withContext(Dispatchers.IO) {
            // Follows the same split as the product favourites: a string map here and in
            // delCollectProContent, and a ReqDelCollectsBean in the plural delCollectProContents.
            RetrofitManager.productService.collectProContent(params)
        }

    /**
     * 取消收藏教学资源
     */
    suspend fun delCollectProContent(params: Map<String, String>) =
        withContext(Dispatchers.IO) { RetrofitManager.productService.delCollectProContent(params) }

    /**
     * 文档下载列表
     */
    suspend fun getDocAttachs(params: Map<String, String>) =
            withContext(Dispatchers.IO) { RetrofitManager.productService.getDocAttachs(params) }

    /**
     * 我的收藏-教学资源
     */
    suspend fun getCollectProContents(params: Map<String, String>) =
        withContext(Dispatchers.IO) { RetrofitManager.productService.getCollectProContents(params) }

    /**
     * 删除收藏的商品
     */
    suspend fun delCollectProducts(params: ReqDelCollectsBean) =
            withContext(Dispatchers.IO) { RetrofitManager.productService.delCollectProducts(params) }

    /**
     * 删除收藏的教学资源
     */
    suspend fun delCollectProContents(params: ReqDelCollectsBean) =
            withContext(Dispatchers.IO) { RetrofitManager.productService.delCollectProContents(params) }

    /**
     * 收藏试卷列表
     */
    suspend fun getCollectExercises(params: Map<String, String>) =
            withContext(Dispatchers.IO) { RetrofitManager.productService.getCollectExercises(params) }

    /**
     * 评价标签
     */
    suspend fun getAppraiseLabels(params: Map<String, String>) =
            withContext(Dispatchers.IO) { RetrofitManager.productService.getAppraiseLabels(params) }

    /**
     * 查看评论详情
     */
    suspend fun getAppraiseDetail(params: Map<String, String>) =
            withContext(Dispatchers.IO) { RetrofitManager.productService.getAppraiseDetail(params) }

    /**
     * 一对一课件目录
     */
    suspend fun get1To1ProdCatalog(params: Map<String, String>) =
            withContext(Dispatchers.IO) { RetrofitManager.productService.get1To1ProdCatalog(params) }

    /**
     * 检查是否有约课时间
     */
    suspend fun checkTimeInOneToOne(params: Map<String, String>) =
            withContext(Dispatchers.IO) { RetrofitManager.productService.checkTimeInOneToOne(params) }

    /**
     * 根据eeo类型查询直播信息
     */
    suspend fun getLiveByEeo(params: Map<String, String>) =
        withContext(Dispatchers.IO) { RetrofitManager.productService.getLiveByEeo(params) }
}
