/*
 * Holds the observable state for the product, cart, teacher, feedback and points-mall screens, and
 * starts their network requests. Each public method first builds its inputs on the calling thread
 * (NetPkgUtil maps, request beans or SharedPreferences values). It then starts a coroutine in
 * viewModelScope through safeLaunch, so the coroutine is cancelled when the ViewModel is cleared.
 * Most launches set a block for the request and an onError for failure. Some pass lambdas to
 * member functions, others pass handler objects built with this ViewModel, and three hand the
 * launch receiver to a callback object that sets both itself. Results are exposed through the
 * lazily created LiveData fields that screens observe.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dallalor.core.util.LogUtil
import com.dallalor.zenratia.bean.AppraiseBean
import com.dallalor.zenratia.bean.CouponBean
import com.dallalor.zenratia.bean.DataBean
import com.dallalor.zenratia.bean.IntegralProdStatus
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.bean.MsgPopBean
import com.dallalor.zenratia.bean.OrderProductBean
import com.dallalor.zenratia.bean.ProdDetailStatus
import com.dallalor.zenratia.bean.ProdGroupListBean
import com.dallalor.zenratia.bean.TeacherBean
import com.dallalor.zenratia.data.PAGE_SIZE
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.entity.AliOssBean
import com.dallalor.zenratia.entity.DataEntity
import com.dallalor.zenratia.entity.IntegralProdDetailEntity
import com.dallalor.zenratia.entity.IntegralProdEntity
import com.dallalor.zenratia.entity.PageDataEntity
import com.dallalor.zenratia.entity.ProdActivityInfo
import com.dallalor.zenratia.entity.ProdDetailEntity
import com.dallalor.zenratia.entity.ProdIntroEntity
import com.dallalor.zenratia.entity.UserGiftBean
import com.dallalor.zenratia.entity.req.ReqAddShopCarBean
import com.dallalor.zenratia.entity.req.ReqFeedbackBean
import com.dallalor.zenratia.entity.req.ReqProdsBean
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.ProductsRepository
import com.dallalor.zenratia.net.safeLaunch
import com.dallalor.zenratia.util.JsonParse
import com.dallalor.zenratia.util.SharePreferencesUtil

/**
 * Extends BaseViewModel. Every request method returns immediately, and its outcome is delivered
 * only through the LiveData fields or the error LiveData, never as a return value.
 */
class ProductsViewModel : BaseViewModel() {

    /**
     * Resolved once when the ViewModel is constructed and kept for its whole lifetime.
     */
    val repository = ProductsRepository.getInstance()

    /**
     * Each LiveData is created on first access by lazy. An observer and a later writer therefore
     * share the same instance, whichever of them touches the field first.
     */
    val errorLiveData by lazy { MutableLiveData<LiveDataErrorBean>() }
    val flashSaleProdsLiveData by lazy { MutableLiveData<PageDataEntity<ProdIntroEntity>>() }
    val groupbuyProdsLiveData by lazy { MutableLiveData<PageDataEntity<ProdIntroEntity>>() }
    val prodsLiveData by lazy { MutableLiveData<PageDataEntity<ProdIntroEntity>>() }
    val teachersLiveData by lazy { MutableLiveData<PageDataEntity<TeacherBean>>() }
    val teacherDetailLiveData by lazy { MutableLiveData<TeacherBean>() }
    val recommendProdsLiveData by lazy { MutableLiveData<PageDataEntity<ProdIntroEntity>>() }
    val teacherCoursesLiveData by lazy { MutableLiveData<ArrayList<DataEntity>>() }
    val prodDetailLiveData by lazy { MutableLiveData<ProdDetailEntity>() }
    val teacherProdsLiveData by lazy { MutableLiveData<PageDataEntity<ProdIntroEntity>>() }
    val prodCenterTabLiveData by lazy { MutableLiveData<ArrayList<DataBean>>() }
    val shopCartListLiveData by lazy { MutableLiveData<PageDataEntity<OrderProductBean>>() }
    val deleteCartLiveData by lazy { MutableLiveData<ArrayList<String>>() }
    val prodActivityInfoLiveData by lazy { MutableLiveData<ProdActivityInfo>() }
    val ungroupListLiveData by lazy { MutableLiveData<ArrayList<ProdGroupListBean>>() }
    val prodDetailStatusLiveData by lazy { MutableLiveData<ProdDetailStatus>() }
    val addShopCarLiveData by lazy { MutableLiveData<String>() }
    val schoolsLiveData by lazy { MutableLiveData<ArrayList<DataBean>>() }
    val freeProdsLiveData by lazy { MutableLiveData<PageDataEntity<ProdIntroEntity>>() }
    val clearInvalidCartLiveData by lazy { MutableLiveData<Any>() }
    val feedbackTypeLiveData by lazy { MutableLiveData<ArrayList<DataBean>>() }
    val submitFeedbackLiveData by lazy { MutableLiveData<Any>() }
    val appraiseListLiveData by lazy { MutableLiveData<PageDataEntity<AppraiseBean>>() }
    val popMsgsLiveData by lazy { MutableLiveData<ArrayList<MsgPopBean>>() }
    val scoreHotGoodsLiveData by lazy { MutableLiveData<PageDataEntity<IntegralProdEntity>>() }
    val scoreGoodsLiveData by lazy { MutableLiveData<PageDataEntity<IntegralProdEntity>>() }
    val scoreProdDetailLiveData by lazy { MutableLiveData<IntegralProdDetailEntity>() }
    val integralProdStatusLiveData by lazy { MutableLiveData<IntegralProdStatus>() }
    val aliossSignLiveData by lazy { MutableLiveData<AliOssBean>() }
    val userGiftLiveData by lazy { MutableLiveData<UserGiftBean>() }
    val experienceProdsLiveData by lazy { MutableLiveData<PageDataEntity<ProdIntroEntity>>() }
    val experienceLiveProdsLiveData by lazy { MutableLiveData<ArrayList<ProdIntroEntity>>() }
    val activityProdsLiveData by lazy { MutableLiveData<PageDataEntity<ProdIntroEntity>>() }
    val prodCenterFilterCourseLiveData by lazy {MutableLiveData<ArrayList<DataEntity>>()}
    val prodManagerLiveData by lazy {MutableLiveData<Boolean>()}
    val prodMyCouponListLiveData by lazy { MutableLiveData<ArrayList<CouponBean>>() }


    /**
     * Flash-sale list request. The page and size values go unchanged to fetchFlashSaleProducts,
     * and failures go to handleFlashSaleProductsError.
     */
    fun getFlashSaleProducts(proj: String, area: String, type: Int, page: Int, size: Int) {
        viewModelScope.safeLaunch("getGroupbuyProducts") {
            block = { fetchFlashSaleProducts(proj, area, type, page, size) }
            onError = { handleFlashSaleProductsError(it) }
        }
    }

    fun getGroupbuyProducts(proj: String, area: String, page: Int,size: Int) {
        viewModelScope.safeLaunch("getGroupbuyProducts") {
            block = { fetchGroupbuyProducts(proj, area, page, size) }
            onError = { handleGroupbuyProductsError(it) }
        }
    }

    /**
     * 获得课程列表
     */
    fun getProductList(bean: ReqProdsBean) {
        // The filtered path is used only when a keyword or subject IDs are present. For example,
        // keyword "" and subjectIDs null fall through to the private overload, which sends only
        // project, district, category, listRule and page. A keyword such as "math" sends the whole
        // bean to productListFetch instead.
        if (bean.keyword.isNullOrEmpty() && bean.subjectIDs.isNullOrEmpty()) { // 这两参数 不能归属 非搜索／左侧栏请求
            getProductList(bean.prodProjectID, bean.districtID, bean.categoryID, bean.listRule, bean.page)
            return
        }
        viewModelScope.safeLaunch("getProductList") {
            block = { productListFetch(this@ProductsViewModel, bean) }
            onError = ProductListError(this@ProductsViewModel)
        }
    }

    /**
     * 获得课程列表
     */
    private fun getProductList(proj: String, area: String, tab: String, sort: String, page: Int) {
        viewModelScope.safeLaunch("getProductList") {
            block = { productListParamsFetch(this@ProductsViewModel, proj, area, tab, sort, page) }
            onError = ProductListParamsError(this@ProductsViewModel)
        }
    }

    /**
     * 获得 名师列表
     */
    fun getTeacherList(page: Int, course : String) {
        viewModelScope.safeLaunch("getTeacherList") {
            block = { loadTeacherList(page, course) }
            onError = ProductsViewModelGetTeacherListError(this@ProductsViewModel)
        }
    }

    /**
     * 获得 名师详情
     */
    fun getTeacherDetail(ID: String) {
        viewModelScope.safeLaunch("getTeacherDetail") {
            block = { loadTeacherDetail(ID) }
            onError = ProductsViewModelGetTeacherDetailError(this@ProductsViewModel)
        }
    }

    /**
     * 获得商品列表 (首页推荐)
     */
    fun getRecommendProds(proj: String, area: String, page: Int, size: Int) {
        // The launch tag is "getHomeRecommendProds", not the method name, so it is the label this
        // request is known by inside safeLaunch.
        viewModelScope.safeLaunch("getHomeRecommendProds") {
            block = { recommendProdsFetch(this@ProductsViewModel, proj, area, page, size) }
            onError = RecommendProdsError(this@ProductsViewModel)
        }
    }


    /**
     * 获得老师动态数据
     */
    fun getTeacherHeader() {
        viewModelScope.safeLaunch("getTeacherHeader") {
            block = { loadTeacherHeader() }
            onError = ProductsViewModelGetTeacherHeaderError(this@ProductsViewModel)
        }
    }

    /**
     * 获取商品详情
     */
    fun getProdDetail(prodID: String, specID: String?, best : String? ,isPost: Boolean = false) {
        viewModelScope.safeLaunch("getProdDetail") {
            // No block or onError is set here. GetProdDetailLaunch is invoked with the launch
            // receiver and configures it. A null best becomes "" before it is passed on, and
            // isPost defaults to false.
            GetProdDetailLaunch(specID, this@ProductsViewModel, prodID, best ?: "", isPost)(this)
        }
    }

    /**
     * 获取名师的课程
     */
    fun getTeacherProds(teacherID: String, page: Int) {
        // The request map is filled before launching. It holds teacherID plus page parameters with
        // the fixed PAGE_SIZE, so the caller chooses only the page number.
        val currentMap = NetPkgUtil.generateMap()
        currentMap["teacherID"] = teacherID
        NetPkgUtil.generatePageParams(currentMap, page, PAGE_SIZE)
        viewModelScope.safeLaunch("getTeacherProds") {
            block = { loadTeacherProds(currentMap) }
            onError = ProductsViewModelGetTeacherProdsError(this@ProductsViewModel)
        }
    }


    /**
     * 添加到购物车
     */
    fun addShopCar(prodBasicID: String, specID: String?) {
        // The request bean keeps specID as given, possibly null. The action object receives the
        // same value defaulted to "".
        val bean = ReqAddShopCarBean()
        bean.prodBasicID = prodBasicID
        bean.prodSpecsID = specID
        viewModelScope.safeLaunch("addShopCar") {
            block = { AddShopCarAction(this@ProductsViewModel, bean, specID ?: "")() }
            onError = AddShopCarErrorHandler(this@ProductsViewModel)
        }
    }

    /**
     * 删除购物车
     */
    fun delShopCar(ids: ArrayList<String>) {
        // Deletion reuses the add-to-cart request bean and fills only its IDs field. The same ids
        // list is also handed directly to DelShopCarAction.
        val bean = ReqAddShopCarBean()
        bean.IDs = ids
        viewModelScope.safeLaunch("delShopCar") {
            block = { DelShopCarAction(this@ProductsViewModel, bean, ids)() }
            onError = DelShopCarErrorHandler(this@ProductsViewModel)
        }
    }

    /**
     * 清除无效购物车商品
     */
    fun clearInvalidShopCar() {
        // Takes no parameters. What counts as invalid is decided entirely by
        // ClearInvalidShopCarAction.
        viewModelScope.safeLaunch("clearInvalidShopCar") {
            block = { ClearInvalidShopCarAction(this@ProductsViewModel)() }
            onError = ClearInvalidShopCarErrorHandler(this@ProductsViewModel)
        }
    }

    /**
     * 购物车列表
     */
    fun getShopCarList(page: Int) {
        viewModelScope.safeLaunch("getShopCarList") {
            block = { loadShopCarList(page) }
            onError = ProductsViewModelGetShopCarListError(this@ProductsViewModel)
        }
    }


    /**
     * In-memory copy of the tab JSON. Once it is non-empty, loadLocalProdCenterTab skips
     * SharedPreferences entirely.
     */
    var prodTabStr: String? = null

    var prodActSet: HashSet<String>? = null

    /**
     * Reads the "PROD_TAB" preference only while prodTabStr is null or empty. The parsed list is
     * published only when the stored string is non-empty. It uses value rather than postValue, so
     * the LiveData update must happen on the main thread. A second call after a successful load
     * neither re-reads nor re-publishes.
     */
    fun loadLocalProdCenterTab() {
        if (prodTabStr.isNullOrEmpty()) {
            prodTabStr = SharePreferencesUtil.getString("PROD_TAB")
            LogUtil.writeDebug("本地tab:$prodTabStr")
            if (!prodTabStr.isNullOrEmpty()) {
                prodCenterTabLiveData.value = JsonParse.jsonString2List(prodTabStr, DataBean::class.java)
            }
        }
    }

    /**
     *  商品 tab
     */
    fun getProdCenterTab() {

        // Area and project IDs are read from preferences when the method is called, not inside the
        // coroutine. A change made after this call does not affect the request already started.
        val areaID = SharePreferencesUtil.getString("AREAID")
        val projID = SharePreferencesUtil.getString("PROJID")

        viewModelScope.safeLaunch("getProdCenterTab") {
            block = { getProdCenterTabBlock(areaID, projID) }
            onError = GetProdCenterTabOnError(this@ProductsViewModel)
        }
    }

    /**
     *  获取商品活动信息
     */
    fun getProdActivityInfo(prodID: String, specID: String?) {
        viewModelScope.safeLaunch("getProdActivityInfo") {
            block = { ProdActivityInfoLoader(this@ProductsViewModel, prodID, specID ?: "")() }
            // The error handler also receives the spec ID, defaulted to "" when null, just as the
            // loader does.
            onError = ProdActivityInfoErrorHandler(this@ProductsViewModel, specID ?: "")
        }
    }

    /**
     *  获取未成团列表
     */
    fun getUnGroupBuyList(actID: String, prodID: String, page: Int) {
        viewModelScope.safeLaunch("getUnGroupBuyList") {
            block = { loadUnGroupBuyList(actID, prodID, page) }
            onError = UnGroupBuyListErrorHandler(this@ProductsViewModel)
        }
    }

    /**
     * 获取商品状态
     */
    fun getProdStatus(prodID: String, specID: String?) {
        // Users who are not logged in get no request and no LiveData update. The observer simply
        // never fires for this call.
        if (!loginState) return
        viewModelScope.safeLaunch("getProdStatus") {
            block = { prodStatusFetch(this@ProductsViewModel, prodID, specID ?: "") }
            onError = ProdStatusError(specID ?: "", this@ProductsViewModel)
        }
    }

    /**
     *  获取学校列表
     */
    fun getSchools(provinceID: String) {
        val currentMap = NetPkgUtil.generateMap()
        currentMap["provinceID"] = provinceID
        // This is one of the few launches that also passes its parameter map to safeLaunch
        // alongside the tag.
        viewModelScope.safeLaunch("getSchools", currentMap) {
            block = { schoolsFetch(this@ProductsViewModel, currentMap) }
            onError = ProductsViewModelGetSchoolsError(this@ProductsViewModel)
        }
    }

    /**
     * Here type is the last parameter, unlike getFlashSaleProducts where it precedes page. Callers
     * must match this order.
     */
    fun getFreeProds(proj: String, area: String, page: Int,size: Int, type: Int) {
        viewModelScope.safeLaunch("getFreeProds") {
            block = { fetchFreeProds(proj, area, page, size, type) }
            onError = { handleFreeProdsError(it) }
        }
    }

    /**
     * 获取反馈类型
     */
    fun getFeedbackType(type: String?) {
        val currentMap = NetPkgUtil.generateMap()
        // The type key is added only for a non-null, non-empty value. For example, null or ""
        // sends the map with page parameters only. The page is always 1 with PAGE_SIZE, so only
        // the first page of types is requested.
        type?.let { if (it.isNotEmpty()) currentMap["type"] = it }
        NetPkgUtil.generatePageParams(currentMap, 1, PAGE_SIZE)
        // Launched without a tag, unlike most requests here. The same holds for submitFeedback and
        // getAliossSignature.
        viewModelScope.safeLaunch {
            block = { fetchFeedbackType(currentMap) }
            onError = { handleFeedbackTypeError(it) }
        }
    }

    /**
     * 提交意见反馈
     */
    fun submitFeedback(params: ReqFeedbackBean) {
        viewModelScope.safeLaunch {
            block = { submitFeedbackAndNotify(params) }
            onError = SubmitFeedbackErrorHandler(this@ProductsViewModel)
        }
    }

    /**
     *  获取评论列表
     */
    fun getAppraiseList(specID: String, page: Int) {
       viewModelScope.safeLaunch("getAppraiseList") {
           block = { loadAppraiseList(page, specID) }
           // The page number is passed to the error handler, so failure handling can depend on
           // which page was being loaded.
           onError = AppraiseListErrorHandler(page, this@ProductsViewModel)
        }
    }


    /**
     * 获取实时弹幕列表
     */
    fun getMsgPopList(area: String) {
        // The district ID is the only request parameter put into the map.
        val currentMap = NetPkgUtil.generateMap()
        currentMap["districtID"] = area
        viewModelScope.safeLaunch("getLiveProd") {
            block = { MsgPopListLoader(this@ProductsViewModel, currentMap)() }
            onError = MsgPopListErrorHandler(this@ProductsViewModel)
        }
    }

    /**
     * 获取积分商城列表
     */
    fun getIntegralProductList(recommend : String, priceSort: String, page: Int) {
        viewModelScope.safeLaunch("getIntegralProductList") {
            block = { IntegralProductListLoader(this@ProductsViewModel, page, recommend, priceSort)() }
            // The error handler receives the recommend flag along with the ViewModel.
            onError = IntegralProductListErrorHandler(this@ProductsViewModel, recommend)
        }
    }
    /**
     * 获取积分商品详情
     */
    fun getIntegralProdDetail(prodId: String,specID: String,isPost: Boolean = false) {
        viewModelScope.safeLaunch("getIntegralProdDetail") {
            // isPost defaults to false and is forwarded unchanged to the detail loader.
            block = { IntegralProdDetailLoader(this@ProductsViewModel, prodId, specID, isPost)() }
            onError = IntegralProdDetailErrorHandler(this@ProductsViewModel)
        }
    }

    /**
     * 获取积分商品购买信息
     */
    fun getIntegralProdStatus(prodID: String, specID: String) {
        // Same login guard as getProdStatus. Logged-out users start no request.
        if (!loginState) return
        viewModelScope.safeLaunch("getIntegralProdStatus") {
            block = { IntegralProdStatusLoader(this@ProductsViewModel, prodID, specID)() }
            onError = IntegralProdStatusErrorHandler(specID, this@ProductsViewModel)
        }
    }

    /**
     * 获取AliOss签名
     */
    fun getAliossSignature(service: String? = null) {
        viewModelScope.safeLaunch {
            // As with product detail, AliossSignatureCallback configures the launch itself. The
            // service argument defaults to null.
            AliossSignatureCallback(service, this@ProductsViewModel)(this)
        }
    }

    /**
     * 获取优惠大礼包
     */
    fun getUserGiftDetail() {
        // The gift request runs only when the stored "proj_has_area" integer equals 1. Any other
        // value only writes a debug log line, and userGiftLiveData stays untouched.
        if (SharePreferencesUtil.getInteger("proj_has_area") == 1) {
            viewModelScope.safeLaunch("getUserGiftDetail") {
                block = { loadUserGiftDetail() }
                onError = UserGiftDetailErrorHandler(this@ProductsViewModel)
            }
        }else{
            LogUtil.writeDebug("没有地区不用获取大礼包")
        }
    }

    /**
     * 获取体验课列表
     */
    fun getExperienceProds(proj: String, area: String,page: Int,size: Int) {
        viewModelScope.safeLaunch("getExperienceProds") {
            block = { fetchExperienceProds(proj, area, page, size) }
            onError = { handleExperienceProdsError(it) }
        }
    }

    /**
     * 获取体验直播课列表
     */
    fun getExperienceLiveProd(proj: String, area: String) {
        // Project and area are the only inputs, and no page parameters are sent for this list.
        viewModelScope.safeLaunch("getExperienceLiveProd") {
            block = { loadExperienceLiveProd(proj, area) }
            onError = ExperienceLiveProdErrorHandler(this@ProductsViewModel)
        }
    }

    /**
     * 获取中心顶部活动课程
     */
    fun getActivityProdList(activityType: Int, page: Int, size: Int) {
        viewModelScope.safeLaunch("getActivityProdList") {
            // ActivityProdListCallback receives the launch receiver and sets up both the request
            // and the failure handling for activityType, page and size.
            ActivityProdListCallback(activityType, this@ProductsViewModel, page, size)(this)
        }
    }
    /**
     * 获取商品中心筛选课程
     */
    fun getProdCenterFilterCourse(area: String) {
        // Only the area is sent for the filter-course request.
        viewModelScope.safeLaunch("getProdCenterFilterCourse") {
            block = { getProdCenterFilterCourseBlock(area) }
            onError = GetProdCenterFilterCourseOnError(this@ProductsViewModel)
        }
    }

    /**
     *  课程继续管理
     */
    fun getProdManagerList(prodID: String ) {
        viewModelScope.safeLaunch("getProdCenterFilterCourse") {
            block = { getProdManagerListBlock(prodID) }
            // Unlike the other handlers, this error handler is a shared reference that does not
            // receive this ViewModel.
            onError = GetProdManagerListOnError
        }
    }
    /**
     * 获取商品可用的我的优惠券
     */
    fun getProdMyCouponList(specID: String) {
        viewModelScope.safeLaunch("getProdCouponList") {
            // Coupons are looked up by spec ID alone, and the result type is a plain list rather
            // than a paged entity.
            block = { prodMyCouponListFetch(this@ProductsViewModel, specID) }
            onError = ProdMyCouponListError(this@ProductsViewModel)
        }
    }

}
