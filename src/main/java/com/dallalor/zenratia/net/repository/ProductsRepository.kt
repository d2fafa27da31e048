/*
 * Gives screens one place to reach the product, catalogue, coupon, cart, feedback and
 * configuration endpoints. Every public method is a suspend function that moves onto
 * Dispatchers.IO. Most then make one call on one of three Retrofit services, while the two detail
 * lookups hand the repository to helper functions instead. Callers share a single instance through
 * the companion, so the service references are read once, when that instance is built. Several
 * methods read loginState at call time to pick a logged-in or logged-out endpoint, so the same
 * call can reach a different endpoint after the login state changes. Results come back in the
 * services' wrapper types unchanged, and an exception from a call propagates out of withContext to
 * the caller.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.bean.AppraiseBean
import com.dallalor.zenratia.bean.CouponBean
import com.dallalor.zenratia.bean.DataBean
import com.dallalor.zenratia.bean.DistrictBean
import com.dallalor.zenratia.bean.HelpBean
import com.dallalor.zenratia.bean.IntegralProdStatus
import com.dallalor.zenratia.bean.MsgPopBean
import com.dallalor.zenratia.bean.OrderProductBean
import com.dallalor.zenratia.bean.ProdDetailStatus
import com.dallalor.zenratia.bean.ProdGroupListBean
import com.dallalor.zenratia.bean.StudyLiveBean
import com.dallalor.zenratia.bean.TeacherBean
import com.dallalor.zenratia.bean.ThemeObjBean
import com.dallalor.zenratia.data.PAGE_SIZE
import com.dallalor.zenratia.data.UserSettingData
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.entity.AliOssBean
import com.dallalor.zenratia.entity.BaseEntity
import com.dallalor.zenratia.entity.ConfirmOrderCouponEntity
import com.dallalor.zenratia.entity.DataEntity
import com.dallalor.zenratia.entity.ExamCountDownEntity
import com.dallalor.zenratia.entity.IntegralProdDetailEntity
import com.dallalor.zenratia.entity.IntegralProdEntity
import com.dallalor.zenratia.entity.PageDataEntity
import com.dallalor.zenratia.entity.ProdActivityInfo
import com.dallalor.zenratia.entity.ProdDetailEntity
import com.dallalor.zenratia.entity.ProdIntroEntity
import com.dallalor.zenratia.entity.ProdSpecEntity
import com.dallalor.zenratia.entity.RespArrDataEntity
import com.dallalor.zenratia.entity.SysConfigBean
import com.dallalor.zenratia.entity.SysConfigEntity
import com.dallalor.zenratia.entity.UserGiftBean
import com.dallalor.zenratia.entity.req.ReqAddShopCarBean
import com.dallalor.zenratia.entity.req.ReqConfigBean
import com.dallalor.zenratia.entity.req.ReqFeedbackBean
import com.dallalor.zenratia.entity.req.ReqPointData
import com.dallalor.zenratia.entity.req.ReqProdsBean
import com.dallalor.zenratia.net.RetrofitProductsApiManager
import com.dallalor.zenratia.net.RetrofitProductsManager
import com.dallalor.zenratia.net.RetrofitUserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds no mutable state of its own: beyond its three service references, it only reads loginState
 * and the user recommend setting, and both are read fresh on every call that uses them.
 */
class ProductsRepository {

    companion object {
        /**
         * Created eagerly when the companion is first initialised. The constructor stays public,
         * so other instances can still be made, but only this one is shared.
         */
        val instance: ProductsRepository = ProductsRepository()
        /**
         * The property instance already compiles to a JVM getter named getInstance(), so this
         * function would clash with it on the JVM. Renaming it makes Java callers see instanceOf,
         * while Kotlin callers still write getInstance().
         */
        @JvmName("instanceOf")
        fun getInstance() = instance
    }

    /**
     * Public, unlike the two services below. It is taken from RetrofitProductsManager once at
     * construction and backs the plain catalogue, teacher, project, area and help reads.
     */
    val productsService = RetrofitProductsManager.productsService

    /**
     * Backs searches, activity and status lookups, system configuration, popup messages, feedback
     * and location submission.
     */
    private val productApiService = RetrofitProductsApiManager.productApiService

    /**
     * Backs the cart and the user's own coupon operations: add, delete, exchange and receive.
     */
    private val userService = RetrofitUserManager.userService

    /**
     * Forwards all five arguments in the same order. No paging bounds are checked here, so a page
     * of 0 or a negative size reaches the service exactly as given.
     */
    suspend fun getFlashSaleProducts(
        proj: String,
        area: String,
        type: Int,
        page: Int,
        size: Int
    ): BaseEntity<PageDataEntity<ProdIntroEntity>>
            = withContext(Dispatchers.IO) {
        productsService.getFlashSaleProducts(proj, area, type, page, size)
    }

    suspend fun getGroupbuyProducts(
        proj: String,
        area: String,
        page: Int,
        size: Int
    ): BaseEntity<PageDataEntity<ProdIntroEntity>>
            = withContext(Dispatchers.IO) {
        productsService.getGroupbuyProducts(proj, area, page, size)
    }

    /**
     * Takes the filter fields as separate arguments and calls productsService, while the overload
     * below sends one request bean through productApiService.searchProductList.
     */
    suspend fun getProductList(
        proj: String,
        area: String,
        tab: String,
        sort: String,
        page: Int,
        size: Int
    ): BaseEntity<PageDataEntity<ProdIntroEntity>>
            = withContext(Dispatchers.IO) {
        productsService.getProductList(proj, area, tab, sort, page, size)
    }

    /**
     * All search criteria travel inside ReqProdsBean, so any paging or defaults must be set on the
     * bean by the caller.
     */
    suspend fun getProductList(
        bean: ReqProdsBean
    ): BaseEntity<PageDataEntity<ProdIntroEntity>>
            = withContext(Dispatchers.IO) {
        productApiService.searchProductList(bean)
    }

    /**
     * Parameter order here is page, size, course, and it matches the service call one to one.
     */
    suspend fun getTeacherList(
        page: Int, size: Int, course: String
    ): BaseEntity<PageDataEntity<TeacherBean>>
            = withContext(Dispatchers.IO) {
        productsService.getTeacherList(page, size, course)
    }

    suspend fun getTeacherDetail(
        ID: String
    ): BaseEntity<TeacherBean>
            = withContext(Dispatchers.IO) {
        productsService.getTeacherDetail(ID)
    }

    suspend fun getRecommendProdList(
        proj: String,
        area: String,
        page: Int,
        size: Int
    ): BaseEntity<PageDataEntity<ProdIntroEntity>>
            = withContext(Dispatchers.IO) {
        productsService.getRecommendProds(proj, area, page, size)
    }

    /**
     * Takes no arguments and returns an array wrapper rather than a paged one.
     */
    suspend fun getTeacherHeader(
    ): RespArrDataEntity<DataEntity>
            = withContext(Dispatchers.IO) {
        productsService.getTeacherHeader()
    }

    /**
     * Inside withContext the lambda's receiver is a CoroutineScope, so this@ProductsRepository is
     * needed to pass the repository itself. fetchProdDetail receives the repository, isPost,
     * prodID and specID, in that order.
     */
    suspend fun getProdDetail(
        prodID: String,
        specID: String,
        best: String,
        isPost: Boolean = false
    ): BaseEntity<ProdDetailEntity>
            = withContext(Dispatchers.IO) {
        // isPost selects the POST variant of the detail request
        fetchProdDetail(this@ProductsRepository, isPost, prodID, specID)
    }

    /**
     * The map is forwarded as built, so its keys and values are entirely up to the caller.
     */
    suspend fun getTeacherProds(
        map: Map<String, String>
    ): BaseEntity<PageDataEntity<ProdIntroEntity>>
            = withContext(Dispatchers.IO) {
        productApiService.getTeacherProds(map)
    }

    suspend fun getProjects(
    ): RespArrDataEntity<DataBean>
            = withContext(Dispatchers.IO) {
        productsService.getProjects()
    }

    suspend fun getAreas(
    ): RespArrDataEntity<DataBean>
            = withContext(Dispatchers.IO) {
        productsService.getAreas()
    }

    suspend fun getTheme(
        exam: String, items: String, area: String
    ): BaseEntity<ThemeObjBean>
            = withContext(Dispatchers.IO) {
        productsService.getTheme(exam, items, area)
    }

    /**
     * Returns BaseEntity<Any>, so the caller gets the wrapper without a typed payload.
     */
    suspend fun clickTheme(
        map: Map<String, String>
    ): BaseEntity<Any>
            = withContext(Dispatchers.IO) {
        productApiService.clickTheme(map)
    }

    /**
     * Add and delete take the same ReqAddShopCarBean type but go to separate userService
     * endpoints.
     */
    suspend fun addShopCar(
        bean: ReqAddShopCarBean
    ): BaseEntity<Any>
            = withContext(Dispatchers.IO) {
        userService.addShopCar(bean)
    }

    suspend fun delShopCar(
        bean: ReqAddShopCarBean
    ): BaseEntity<Any>
            = withContext(Dispatchers.IO) {
        userService.delShopCar(bean)
    }

    /**
     * Takes no arguments, so which cart entries count as invalid is decided by the service.
     */
    suspend fun clearInvalidShopCar(): BaseEntity<Any> = withContext(Dispatchers.IO) {
        userService.clearInvalidShopCar()
    }

    /**
     * Pages of OrderProductBean, with page and size passed through unchecked.
     */
    suspend fun getShopCarList(
        page: Int, size: Int
    ): BaseEntity<PageDataEntity<OrderProductBean>>
            = withContext(Dispatchers.IO) {
        userService.getShopCarList(page, size)
    }

    /**
     * The argument order here is area then proj, and the service receives them in that order
     * followed by the recommend setting.
     */
    suspend fun getProdCenterTab(
        area: String,
        proj: String,
    ): RespArrDataEntity<DataBean>
            = withContext(Dispatchers.IO) {
        // Read on the IO dispatcher on every call and not cached here, so a changed setting
        // applies to the next tab request.
        val userRecommend = UserSettingData.getInstance().getUserRecommend()
        productsService.getProdCenterTab(area, proj, userRecommend)
    }

    suspend fun getCouponCenter(
        page: Int, size: Int
    ): BaseEntity<PageDataEntity<CouponBean>>
            = withContext(Dispatchers.IO) {
        productsService.getCouponCenter(page, size)
    }

    /**
     * Unlike recvCoupon, which returns an untyped body, this returns a HashMap<String, String>
     * payload.
     */
    suspend fun exchangeCoupon(
        map: Map<String, String>
    ): BaseEntity<HashMap<String, String>>
            = withContext(Dispatchers.IO) {
        userService.exchangeCoupon(map)
    }

    /**
     * Returns the product specs a coupon applies to as a flat array, not a page.
     */
    suspend fun getCouponProds(
        ID: String
    ): RespArrDataEntity<ProdSpecEntity>
            = withContext(Dispatchers.IO) {
        productApiService.getCouponProds(ID)
    }

    /**
     * Returns DataBean items, whereas getProdCenterFilterCourse returns DataEntity items for the
     * same kind of area argument.
     */
    suspend fun getProdFilterCourse(
        area: String
    ): RespArrDataEntity<DataBean>
            = withContext(Dispatchers.IO) {
        productsService.getProdFilterCourse(area)
    }

    suspend fun recvCoupon(
        map: Map<String, String>
    ): BaseEntity<Any>
            = withContext(Dispatchers.IO) {
        userService.recvCoupon(map)
    }

    /**
     * status is sent as a String, so the caller supplies the service's own status values.
     */
    suspend fun getCouponList(
        status: String, page: Int, size: Int
    ): BaseEntity<PageDataEntity<CouponBean>>
            = withContext(Dispatchers.IO) {
        userService.getCouponList(status, page, size)
    }

    suspend fun getProdActivityInfo(
        prodID: String,
        specID: String,
        areaID: String? = null
    ): BaseEntity<ProdActivityInfo>
            = withContext(Dispatchers.IO) {
        // areaID defaults to null, sent as an empty path segment, so callers that omit it send no
        // area value of their own.
        productApiService.getProdActivityInfo(prodID, specID, areaID.orEmpty())
    }

    /**
     * Both the activity ID and the product ID are required to list group-buy entries for one
     * product.
     */
    suspend fun getProdGroupBuyList(
        actID: String,
        prodID: String,
        page: Int,
        size: Int
    ): BaseEntity<PageDataEntity<ProdGroupListBean>>
            = withContext(Dispatchers.IO) {
        productApiService.getProdGroupBuyList(actID, prodID, page, size)
    }

    /**
     * Keyed by the product and spec pair. The integral variant further down uses the same pair
     * against a separate endpoint.
     */
    suspend fun getProdStatus(
        prodID: String,
        specID: String
    ): BaseEntity<ProdDetailStatus>
            = withContext(Dispatchers.IO) {
        productApiService.getProdStatus(prodID, specID)
    }

    suspend fun getDistricts(
    ): RespArrDataEntity<DistrictBean>
            = withContext(Dispatchers.IO) {
        productsService.getDistricts()
    }

    /**
     * Parameters go as a String map, with no fixed keys enforced here.
     */
    suspend fun getSchools(
        params: Map<String,String>
    ): RespArrDataEntity<DataBean>
            = withContext(Dispatchers.IO) {
        productApiService.getSchools(params)
    }

    /**
     * type comes last here, after page and size, while getFlashSaleProducts takes its type before
     * paging.
     */
    suspend fun getFreeProds(
        proj: String,
        area: String,
        page: Int,
        size: Int,
        type:Int
    ): BaseEntity<PageDataEntity<ProdIntroEntity>>
            = withContext(Dispatchers.IO) {
        productsService.getFreeProds(proj,area,page, size,type)
    }

    suspend fun getCouponProductList(
        ID: String,
        page: Int,
        size: Int
    ): BaseEntity<PageDataEntity<ProdIntroEntity>>
            = withContext(Dispatchers.IO) {
        productsService.getCouponProductList(ID, page, size)
    }

    /**
     * IDs is a single String, so any joining of several IDs happens before this call.
     */
    suspend fun getConfirmOrderCouponList(
        IDs: String
    ): BaseEntity<ConfirmOrderCouponEntity>
            = withContext(Dispatchers.IO) {
        productApiService.getConfirmOrderCouponList(IDs)
    }

    suspend fun getFeedbackType(
        params: Map<String,String>
    ): BaseEntity<PageDataEntity<DataBean>>
            = withContext(Dispatchers.IO) {
        productsService.getFeedbackType(params)
    }

    suspend fun submitFeedback(
        params: ReqFeedbackBean
    ): BaseEntity<Any>
            = withContext(Dispatchers.IO) {
        // The if/else is the lambda's result, so whichever endpoint runs provides the return
        // value. Logged-out users go to a separate feedback endpoint with the same bean.
        if (loginState) productApiService.submitFeedback(params)
        else productApiService.submitUnLoginFeedback(params)
    }

    suspend fun getProdAppraise(
        page: Int, size: Int, specID: String
    ): BaseEntity<PageDataEntity<AppraiseBean>>
            = withContext(Dispatchers.IO) {
        productsService.getProdAppraise(page, size, specID)
    }

    suspend fun getProdUsableCoupon(
        prodId: String, specID: String
    ): BaseEntity<PageDataEntity<CouponBean>>
            = withContext(Dispatchers.IO) {
        // Only the logged-in variant can be expected to take the user's own coupons into account,
        // since both receive the same two IDs.
        if (loginState) {
            productsService.getProdUsableCouponLogined(prodId, specID)
        } else {
            productsService.getProdUsableCoupon(prodId, specID)
        }
    }

    suspend fun getHelpList(
        page: Int, size: Int
    ): BaseEntity<PageDataEntity<HelpBean>>
            = withContext(Dispatchers.IO) {
        productsService.getHelpList(page, size)
    }

    suspend fun getSystemConfig(
        params: ReqConfigBean
    ): RespArrDataEntity<SysConfigBean>
            = withContext(Dispatchers.IO) {
        productApiService.getSysConfig(params)
    }

    /**
     * No paging parameters, so only the first page is ever requested.
     */
    suspend fun getLiveProd(
        proj: String,
        area: String
    ): BaseEntity<PageDataEntity<StudyLiveBean>>
            = withContext(Dispatchers.IO) {
        if (loginState) {
            // For example, a logged-in call requests page 1 with size PAGE_SIZE; a logged-out call
            // sends the same 1 and PAGE_SIZE to the other endpoint.
            productApiService.getLiveProd(proj, area, 1, PAGE_SIZE)
        } else {
            productApiService.getLiveProdForUnLogin(proj, area, 1, PAGE_SIZE)
        }
    }

    suspend fun getMsgPopList(
        map: Map<String, String>
    ): RespArrDataEntity<MsgPopBean>
            = withContext(Dispatchers.IO) {
        // The same map goes to either endpoint, so its contents must suit both.
        if (loginState) {
            productApiService.getMsgPopList(map)
        } else {
            productApiService.getMsgPopListForUnlogin(map)
        }
    }

    /**
     * Location fields go as a String map, and the reply body is untyped.
     */
    suspend fun submitLocation(
        params: Map<String,String>
    ): BaseEntity<Any>
            = withContext(Dispatchers.IO) {
        productApiService.submitLocation(params)
    }

    /**
     * recommend and priceSort are Strings passed unchanged after page and size.
     */
    suspend fun getIntegralProductList(
        page: Int, size: Int, recommend: String, priceSort: String
    ): BaseEntity<PageDataEntity<IntegralProdEntity>>
            = withContext(Dispatchers.IO) {
        productsService.getIntegralProductList(page, size, recommend, priceSort)
    }

    /**
     * Same request-variant switch as getProdDetail.
     */
    suspend fun getIntegralProdDetail(
        prodId: String,
        specID: String,
        isPost: Boolean = false
    ): BaseEntity<IntegralProdDetailEntity>
            = withContext(Dispatchers.IO) {
        // isPost selects the POST variant of the detail request
        fetchIntegralProdDetail(this@ProductsRepository, isPost, prodId, specID)
    }

    /**
     * Unlike getIntegralProdDetail, there is no request-variant switch here.
     */
    suspend fun getIntegralProdStatus(
        prodId: String,
        specID: String
    ): BaseEntity<IntegralProdStatus>
            = withContext(Dispatchers.IO) {
        productApiService.getIntegralProdStatus(prodId, specID)
    }

    /**
     * Returns one SysConfigEntity, while getAppConfigs returns an array of the same type.
     */
    suspend fun getConstantByKey(
        params: Map<String, String>
    ): BaseEntity<SysConfigEntity>
            = withContext(Dispatchers.IO) {
        productApiService.getConstantByKey(params)
    }

    suspend fun getAppConfigs(
        params: Map<String, String>
    ): RespArrDataEntity<SysConfigEntity>
            = withContext(Dispatchers.IO) {
        productApiService.getAppConfigs(params)
    }

    /**
     * The whole ReqPointData bean is sent as it is.
     */
    suspend fun submitPointData(
        params: ReqPointData
    ): BaseEntity<Any>
            = withContext(Dispatchers.IO) {
        productApiService.submitPointData(params)
    }

    /**
     * The signature request is driven by the caller's map, and the AliOssBean reply is returned
     * without inspection.
     */
    suspend fun getAliossSignature(
        params: Map<String, String>
    ): BaseEntity<AliOssBean>
            = withContext(Dispatchers.IO) {
        productApiService.getAliossSignature(params)
    }

    suspend fun getUserGiftDetail(
        params: Map<String, String>
    ): BaseEntity<UserGiftBean>
            = withContext(Dispatchers.IO) {
        productApiService.getUserGiftDetail(params)
    }

    /**
     * Same argument order as getRecommendProdList: proj, area, page, size.
     */
    suspend fun getExperienceProds(
        proj: String,
        area: String,
        page: Int,
        size: Int
    ): BaseEntity<PageDataEntity<ProdIntroEntity>>
            = withContext(Dispatchers.IO) {
        productsService.getExperienceProds(proj, area, page, size)
    }

    suspend fun getExperienceLiveProd(
        proj: String,
        area: String
    ): BaseEntity<PageDataEntity<ProdIntroEntity>>
            = withContext(Dispatchers.IO) {
        // Mirrors getLiveProd: page 1 with PAGE_SIZE, switching endpoints on loginState, but it
        // returns ProdIntroEntity pages.
        if (loginState) {
            productApiService.getExperienceLiveProd(proj, area, 1, PAGE_SIZE)
        } else {
            productApiService.getExperienceLiveProdForUnLogin(proj, area, 1, PAGE_SIZE)
        }
    }

    suspend fun getProdCenterFilterCourse(
        area: String
    ): RespArrDataEntity<DataEntity>
            = withContext(Dispatchers.IO) {
        productsService.getProdCenterFilterCourse(area)
    }

    /**
     * Only the product ID is sent, yet the reply is a paged TeacherBean wrapper.
     */
    suspend fun getProdManagerList(
        prodID: String
    ): BaseEntity<PageDataEntity<TeacherBean>>
            = withContext(Dispatchers.IO) {
        productsService.getProdManagerList(prodID)
    }

    /**
     * areaID is the only input, so any exam choice comes from the service's side.
     */
    suspend fun getExamCountDown(
        areaID: String
    ): BaseEntity<ExamCountDownEntity>
            = withContext(Dispatchers.IO) {
        productsService.getExamCountDown(areaID)
    }

    /**
     * Keyed by specID alone, while getProdUsableCoupon needs the product ID as well and switches
     * on login state.
     */
    suspend fun getProdCouponList(
        specID: String
    ): RespArrDataEntity<CouponBean>
            = withContext(Dispatchers.IO) {
        productApiService.getProdCouponList(specID)
    }

    suspend fun readPopupMessage(
        map: Map<String, String>
    ): BaseEntity<Any>
            = withContext(Dispatchers.IO) {
        // Reading a popup switches on loginState, while clickPopupMessage below always uses one
        // endpoint.
        if (loginState) {
            productApiService.readPopupMessage(map)
        } else {
            productApiService.readPopupMessageUnLogin(map)
        }
    }

    suspend fun clickPopupMessage(
        map: Map<String, String>
    ): BaseEntity<Any>
            = withContext(Dispatchers.IO) {
        productApiService.clickPopupMessage(map)
    }

    /**
     * The server time arrives as a String inside the wrapper, and any parsing is left to the
     * caller.
     */
    suspend fun getServerTime(): BaseEntity<String>
            = withContext(Dispatchers.IO) {
        productApiService.getServerTime()
    }

    /**
     * Takes no arguments and returns an untyped wrapper.
     */
    suspend fun callbackTest(): BaseEntity<Any>
            = withContext(Dispatchers.IO) {
        productApiService.callbackTest()
    }
}
