/*
 * A ViewModel that turns screen requests about products, catalogs, study lists, favourites,
 * appraisals, one-to-one courses and live channels into network calls, and exposes their outcomes
 * through lazily created MutableLiveData fields. Each public method builds its request data and
 * then calls safeLaunch on viewModelScope. The request data is usually a map from
 * NetPkgUtil.generateMap, sometimes a plain hashMap, a RequestProductBean or a ReqDelCollectsBean.
 * Inside safeLaunch the method hands a block and an error handler to setBlock and setOnError, and
 * many of those receive this ViewModel instance. Because the launches use viewModelScope, every
 * pending request is cancelled when the ViewModel is cleared. The only mutable state kept here
 * besides the LiveData is the product-filter selection, which clearProdFilterData resets as a
 * unit.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dallalor.zenratia.bean.AppraiseBean
import com.dallalor.zenratia.bean.AppraiseLabelBean
import com.dallalor.zenratia.bean.AppraiseRespData
import com.dallalor.zenratia.bean.CatalogGroupBean
import com.dallalor.zenratia.bean.DocAttachBean
import com.dallalor.zenratia.bean.GroupBuyDataBean
import com.dallalor.zenratia.bean.HomeMergeBean
import com.dallalor.zenratia.bean.LiveInfoBean
import com.dallalor.zenratia.bean.OneToOneBean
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
import com.dallalor.zenratia.data.PAGE_SIZE
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.ProductRepository
import com.dallalor.zenratia.net.repository.ScalarsRepository
import com.dallalor.zenratia.net.safeLaunch
import com.dallalor.zenratia.ui.product.detail.CatalogPkgBean

class ProductViewModel : BaseViewModel() {

    val repository = ProductRepository.getInstance()
    val scalarsRepository = ScalarsRepository.getInstance()

    /**
     * Each LiveData is created on first access through a synchronized lazy delegate, so a field
     * that no screen touches is never allocated. This one is typed Any: getAppraiseList and
     * getAppraiseLabels both post their raw error object to it, so an observer cannot tell from
     * this field alone which of the two calls failed.
     */
    val errorLiveData by lazy { MutableLiveData<Any>() }
    val productsLiveData by lazy { MutableLiveData<ResponsePageList<ProductIntroBean>>() }

    val homemergeLiveData by lazy { MutableLiveData<HomeMergeBean>() }
    val productDetailLiveData by lazy { MutableLiveData<ProductDetailBean>() }
    val collectProductLiveData by lazy { MutableLiveData<Any>() }
    val delCollectProductLiveData by lazy { MutableLiveData<Any>() }
    val appraiseListLiveData by lazy { MutableLiveData<AppraiseRespData>() }
    val teacherDetailLiveData by lazy { MutableLiveData<TeacherDetailBean>() }
    val groupBuysLiveData by lazy { MutableLiveData<ResponsePageList<GroupBuyDataBean>>() }
    val teachersLiveData by lazy { MutableLiveData<ResponsePageList<TeacherBean>>() }
    val prodLivesLiveData by lazy { MutableLiveData<ResponsePageList<ProdLiveBean>>() }

    val prodFilterLiveData by lazy { MutableLiveData<ArrayList<ProductFilterBean>>() }

    val studyListLiveData by lazy { MutableLiveData<ResponsePageList<StudyBean>>() }
    val searchStudysLiveData by lazy { MutableLiveData<ResponsePageList<StudyBean>>() }
    val markReadLiveData by lazy { MutableLiveData<Any>() }

    val collectProductListLiveData by lazy { MutableLiveData<ResponsePageList<ProductIntroBean>>() }
    val catalogPkgBeanLiveData by lazy { MutableLiveData<CatalogPkgBean>() }
    val collectProContentLiveData by lazy { MutableLiveData<Any>() }
    val delCollectProContentLiveData by lazy { MutableLiveData<Any>() }
    val docAttatchsLiveData by lazy { MutableLiveData<ArrayList<DocAttachBean>>() }
    val collectProContentsLiveData by lazy { MutableLiveData<ResponsePageList<ProContentBean>>() }
    val delCollectProContentsLiveData by lazy { MutableLiveData<Any>() }
    val delCollectProductsLiveData by lazy { MutableLiveData<Any>() }
    val collectExerciseLiveData by lazy { MutableLiveData<ArrayList<PaperGroupBean>>() }
    val appraiseLabelsLiveData by lazy { MutableLiveData<ArrayList<AppraiseLabelBean>>() }
    val submitAppraiseLiveData by lazy { MutableLiveData<Any>() }
    val appraiseDetailLiveData by lazy { MutableLiveData<AppraiseBean>() }
    val oneToOneLiveData by lazy { MutableLiveData<ArrayList<OneToOneGroupBean>>() }
    val checkOneToOneLiveData by lazy { MutableLiveData<Any>() }
    val liveInfoLiveData by lazy { MutableLiveData<LiveInfoBean>() }
    val subProdCatalogLiveData by lazy { MutableLiveData<ArrayList<CatalogGroupBean>>() }
    val chatHostLiveData by lazy { MutableLiveData<String>() }

    val prodFilterSelect by lazy { MutableLiveData<Any>() }

    /**
     * Nulls out the filter result and all three selection sets together, so null rather than an
     * empty set means nothing is selected. LiveData.value may only be assigned on the main thread,
     * so this must be called from there.
     */
    fun clearProdFilterData() {
        prodFilterLiveData.value = null
        attrIndexSet = null
        courseIndexSet = null
        courses = null
    }

    /**
     * Kept on the ViewModel rather than the screen, so the selection survives configuration
     * changes together with prodFilterLiveData; it stays null until something assigns it and
     * returns to null on clearProdFilterData.
     */
    var attrIndexSet: HashSet<Int>? = null

    var courseIndexSet: HashSet<Int>? = null
    var courses: HashSet<String>? = null

    //region 商城首页
    fun getProducts(bean: RequestProductBean) {
        // Unlike most methods, this passes this, the safeLaunch receiver, straight to
        // ProductsSafeLaunch instead of calling setBlock and setOnError here.
        safeLaunch(viewModelScope) {
            ProductsSafeLaunch(this, bean)
        }
    }

    fun getHomeMergeInfo(params: Map<String, String>) {
        safeLaunch(viewModelScope) {
            // Inside the safeLaunch lambda, this is the builder, so the qualified
            // this@ProductViewModel is needed to pass the ViewModel to the block and the handler.
            setBlock(HomeMergeInfoBlock(this@ProductViewModel, params))
            setOnError(HomeMergeInfoErrorHandler(this@ProductViewModel))
        }
    }
    //endregion

    fun getProductDetail(prodID: String) {
        // The flags (true, false) are shared by the detail, favourite, appraise-list, teacher,
        // group-buy, search-diary, search-url and banner calls; the catalog, study, favourite-list
        // and one-to-one calls pass (true, true) instead.
        val params = NetPkgUtil.generateMap(true, false).apply {
            put("prodID", prodID)
        }

        safeLaunch(viewModelScope) {
            // setBlock and setOnError accept either a lambda, as here, or a ready-made object, as
            // in collectProduct.
            setBlock { ProductDetailBlock(params) }
            setOnError { ProductDetailOnError(it) }
        }
    }

    fun collectProduct(prodID: String) {
        val params = NetPkgUtil.generateMap(true, false).apply {
            put("prodID", prodID)
        }

        safeLaunch(viewModelScope) {
            setBlock(CollectProductBlock(this@ProductViewModel, params))
            setOnError(CollectProductErrorHandler(this@ProductViewModel))
        }
    }

    fun delCollectProduct(prodID: String) {
        val params = NetPkgUtil.generateMap(true, false).apply {
            put("prodID", prodID)
        }

        safeLaunch(viewModelScope) {
            setBlock { delCollectProductRequest(params) }
            setOnError(DelCollectProductError(this@ProductViewModel))
        }
    }

    /**
     * With getSubProd true, the first list found goes to subProdCatalogLiveData, and
     * "getSubProdCatalog" is posted as the error when there is none or the fetch fails. A null
     * response still posts CatalogPkgBean(null) when getSubProd is false.
     */
    fun getPackProdCatalog(prodID: String, type: String, getSubProd: Boolean = false) {
        val params = NetPkgUtil.generateMap(true, true).apply {
            put("prodID", prodID)
            put("type", type)
        }

        safeLaunch(viewModelScope) {
            // The same getSubProd flag goes to both the block and the error handler, so success
            // and failure follow the same routing described above.
            setBlock(PackProdCatalogBlock(this@ProductViewModel, params, getSubProd))
            setOnError(PackProdCatalogErrorHandler(getSubProd, this@ProductViewModel))
        }
    }

    @Suppress("unused")
    @Deprecated(message = "getPackProdCatalog用这个替代了")
    fun getPkgProdCatalog(prodID: String, type: String, orderID: String?) {
        // This builds the same map as getPackProdCatalog, plus an optional orderID.
        val params = NetPkgUtil.generateMap(true, true).apply {
            put("prodID", prodID)
            put("type", type)
            // A null or empty orderID is left out of the map entirely rather than sent as a blank
            // value.
            if (!orderID.isNullOrEmpty()) {
                put("orderID", orderID)
            }
        }

        safeLaunch(viewModelScope) {
            setBlock { PkgProdCatalogBlock(params) }
            setOnError { PkgProdCatalogOnError(it) }
        }
    }

    fun getSingleProdCatalog(prodID: String, type: String, getSubProd: Boolean = false) {
        val params = NetPkgUtil.generateMap(true, true).apply {
            put("prodID", prodID)
            put("type", type)
        }

        safeLaunch(viewModelScope) {
            // Like the package variant, getSubProd reaches both fetchSingleProdCatalog and
            // SingleProdCatalogErrorHandler, so both paths agree on where the result is reported.
            setBlock { fetchSingleProdCatalog(params, getSubProd) }
            setOnError(SingleProdCatalogErrorHandler(getSubProd, this@ProductViewModel))
        }
    }

    fun getSubProdCatalog(prodID: String, prodType: String) {
        // Translates the display label into the request type. For example, "视频" becomes "video"
        // and goes to getSingleProdCatalog(prodID, "video", true). A label that matches none of
        // the branches yields "", which still takes the single-catalog path with an empty type.
        val realType = when (prodType) {
            "套餐" -> "package"
            "视频" -> "video"
            "计划" -> "plan"
            "试卷" -> "paper"
            "资料" -> "document"
            "1对1课程" -> "oneToOne"
            else -> ""
        }
        if ("package" == realType) {
            // getSubProd is passed as true, so the sub-catalog goes to subProdCatalogLiveData and an
            // error is reported as "getSubProdCatalog".
            getPackProdCatalog(prodID, realType, true)
        } else {
            getSingleProdCatalog(prodID, realType, true)
        }
    }

    /**
     * The request asks for one page of PAGE_SIZE appraisals; page is passed through unchanged to
     * generatePageParams.
     */
    fun getAppraiseList(prodID: String, page: Int) {
        val params = NetPkgUtil.generateMap(true, false).apply {
            NetPkgUtil.generatePageParams(this, page, PAGE_SIZE)
            put("prodID", prodID)
        }

        safeLaunch(viewModelScope) {
            setBlock { loadAppraiseList(this@ProductViewModel, params) }
            setOnError {
                errorLiveData.value = it
            }
        }
    }

    fun getTeacherDetail(teacherID: String) {
        val params = NetPkgUtil.generateMap(true, false).apply {
            put("teacherID", teacherID)
        }

        safeLaunch(viewModelScope) {
            setBlock { fetchTeacherDetail(params) }
            setOnError(TeacherDetailErrorHandler(this@ProductViewModel))
        }
    }

    fun getGroupbuys(page: Int, area: String?, catID: String?) {
        val params = NetPkgUtil.generateMap(true, false).apply {
            NetPkgUtil.generatePageParams(this, page, PAGE_SIZE)
            // The area and catID filters are added only when non-empty, so null and "" both mean
            // no filter for that field.
            if (!area.isNullOrEmpty()) {
                put("area", area)
            }
            if (!catID.isNullOrEmpty()) {
                put("catID", catID)
            }
        }

        safeLaunch(viewModelScope) {
            setBlock { loadGroupbuys(this@ProductViewModel, params) }
            setOnError(GroupbuysErrorHandler(this@ProductViewModel))
        }
    }

    fun getTeachers(page: Int) {
        // Starts from an empty hashMap rather than generateMap, so this request carries only the
        // paging entries.
        val params = hashMapOf<String, String>().apply {
            NetPkgUtil.generatePageParams(this, page, PAGE_SIZE)
        }

        safeLaunch(viewModelScope) {
            setBlock { fetchTeachers(params) }
            setOnError(TeachersErrorHandler(this@ProductViewModel))
        }
    }

    fun getLives(page: Int, area: String?) {
        val bean = RequestProductBean().apply {
            num = PAGE_SIZE
            this.page = page
            // search stays at RequestProductBean's default unless an area is given; with a blank
            // area no SearchBean is created at all.
            if (!area.isNullOrEmpty()) {
                search = RequestProductBean.SearchBean().apply {
                    this.area = area
                }
            }
        }

        safeLaunch(viewModelScope) {
            setBlock(LivesBlock(this@ProductViewModel, bean))
            setOnError(LivesErrorHandler(this@ProductViewModel))
        }
    }

    fun getProdFilter(area: String?, catName: String?, prodType: String?) {
        val bean = RequestProductBean().apply {
            // Unlike getLives, a SearchBean is always attached here, even when area, catName and
            // prodType are all null.
            search = RequestProductBean.SearchBean().apply {
                this.area = area
                this.catName = catName
                this.prodType = prodType
            }
        }

        safeLaunch(viewModelScope) {
            setBlock { ProdFilterBlock(bean) }
            setOnError { ProdFilterOnError(it) }
        }
    }

    fun updateSearchDiary(prodID: String, searchID: String) {
        val params = NetPkgUtil.generateMap(true, false).apply {
            put("prodID", prodID)
            put("searchID", searchID)
        }

        safeLaunch(viewModelScope) {
            setBlock { updateSearchDiaryRequest(params) }
            
            // errors are ignored
            setOnError(UpdateSearchDiaryError)
        }
    }

    fun getProductsBySearchUrl(queryParams: String, page: Int) {
        val params = NetPkgUtil.generateMap(true, false).apply {
            NetPkgUtil.generatePageParams(this, page, PAGE_SIZE)
            // The caller's query string is sent as a single value under the key "url" alongside
            // the paging entries; it is not parsed here.
            put("url", queryParams)
        }

        safeLaunch(viewModelScope) {
            setBlock { ProductsBySearchUrlBlock(params) }
            setOnError { ProductsBySearchUrlOnError(it) }
        }
    }

    fun clickBanner(adID: String) {
        val params = NetPkgUtil.generateMap(true, false).apply {
            put("adID", adID)
        }

        safeLaunch(viewModelScope) {
            // The ViewModel is handed to ClickBannerBlock even though any failure is discarded.
            setBlock(ClickBannerBlock(this@ProductViewModel, params))
            // errors are ignored
            setOnError(ClickBannerErrorHandler)
        }
    }

    /**
     * studyStatus defaults to "全部" when omitted, the same value searchStudyList always sends.
     */
    fun getStudyList(type: String, page: Int, studyStatus: String = "全部") {
        val params = NetPkgUtil.generateMap(true, true).apply {
            NetPkgUtil.generatePageParams(this, page, PAGE_SIZE)
            put("type", type)
            put("studyStatus", studyStatus)
        }

        safeLaunch(viewModelScope) {
            setBlock { fetchStudyList(params) }
            setOnError(StudyListErrorHandler(this@ProductViewModel))
        }
    }

    fun searchStudyList(keyword: String) {
        val params = NetPkgUtil.generateMap(true, true).apply {
            // The search asks for page 1 with 200 items instead of PAGE_SIZE, so results beyond
            // the first 200 are never requested. type and studyStatus are fixed to "全部", so the
            // search covers every study item.
            NetPkgUtil.generatePageParams(this, 1, 200)
            put("type", "全部")
            put("studyStatus", "全部")
            put("keyword", keyword)
        }

        safeLaunch(viewModelScope) {
            setBlock { searchStudyListRequest(params) }
            setOnError(SearchStudyListError(this@ProductViewModel))
        }
    }

    fun markRead(arr: ArrayList<StudyBean>) {
        // Every item named in prodIDs is sent with the status "学习完成".
        val params = NetPkgUtil.generateMap(true, true).apply {
            put("studyStatus", "学习完成")
        }

        val sb = StringBuilder()

        // Only checked items contribute an ID. For example, if three beans with prodIDs "a", "b"
        // and "c" have only the first and third checked, sb becomes "a,c," before trimming. With
        // nothing checked, sb stays empty and prodIDs is sent as an empty string.
        arr.forEach {
            if (it.isChecked)
                sb.append(it.prodID).append(",")
        }
        // drop the trailing comma
        if (sb.isNotEmpty()) {
            sb.deleteRange(sb.length - 1, sb.length)
        }

        val prodIDs = sb.toString()
        params["prodIDs"] = prodIDs

        safeLaunch(viewModelScope) {
            // The original list and the builder are handed on to updateReadStatus together with
            // the params; at this point sb holds the same text as prodIDs.
            setBlock { updateReadStatus(params, arr, sb) }
            setOnError(MarkReadErrorHandler(this@ProductViewModel))
        }
    }

    fun getCollectProducts(page: Int) {
        val params = NetPkgUtil.generateMap(true, true).apply {
            NetPkgUtil.generatePageParams(this, page, PAGE_SIZE)
        }

        safeLaunch(viewModelScope) {
            setBlock { loadCollectProducts(this@ProductViewModel, params) }
            setOnError(CollectProductsErrorHandler(this@ProductViewModel))
        }
    }

    /**
     * isDel picks between collecting and removing the same content item, identified by the prodID,
     * collectItemType and collectItemID triple.
     */
    fun collectProContent(prodID: String, collectItemType: String, collectItemID: String, isDel: Boolean) {
        val params = NetPkgUtil.generateMap(true, true).apply {
            put("prodID", prodID)
            put("collectItemType", collectItemType)
            put("collectItemID", collectItemID)
        }

        safeLaunch(viewModelScope) {
            // Configuration is delegated here: a CollectProContentSetup is built from isDel, the
            // ViewModel and the params, then invoked with the safeLaunch builder as its argument.
            CollectProContentSetup(isDel, this@ProductViewModel, params)(this)
        }
    }

    fun getDocAttachs(docID: String) {
        val params = NetPkgUtil.generateMap(true, true).apply {
            put("docID", docID)
        }

        safeLaunch(viewModelScope) {
            setBlock { loadDocAttachs(this@ProductViewModel, params) }
            setOnError(DocAttachsErrorHandler(this@ProductViewModel))
        }
    }

    fun getCollectProContents(type: String, page: Int) {
        val params = NetPkgUtil.generateMap(true, true).apply {
            put("type", type)
            // Insertion order does not matter for the map, so adding type before the paging
            // entries sends the same request as adding it after.
            NetPkgUtil.generatePageParams(this, page, PAGE_SIZE)
        }
        safeLaunch(viewModelScope) {
            setBlock { loadCollectProContents(this@ProductViewModel, params) }
            setOnError(CollectProContentsErrorHandler(this@ProductViewModel))
        }
    }

    fun delCollectProContents(collectIDs: ArrayList<String>) {
        // The same collectIDs list is placed in the request bean and also passed separately to the
        // block.
        val bean = ReqDelCollectsBean().apply {
            this.collectIDs = collectIDs
        }

        safeLaunch(viewModelScope) {
            setBlock { delCollectProContentsRequest(bean, collectIDs) }
            setOnError(DelCollectProContentsError(this@ProductViewModel))
        }
    }

    fun delCollectProducts(collectIDs: ArrayList<String>) {
        // This mirrors delCollectProContents, using the same ReqDelCollectsBean shape for
        // favourite products.
        val bean = ReqDelCollectsBean().apply {
            this.collectIDs = collectIDs
        }

        safeLaunch(viewModelScope) {
            setBlock { delCollectProductsRequest(bean, collectIDs) }
            setOnError(DelCollectProductsError(this@ProductViewModel))
        }
    }

    fun getCollectExercises() {
        // No paging or filter entries are added, so only what generateMap(true, true) supplies is
        // sent.
        val params = NetPkgUtil.generateMap(true, true)

        safeLaunch(viewModelScope) {
            setBlock { loadCollectExercises(this@ProductViewModel, params) }
            setOnError(CollectExercisesErrorHandler(this@ProductViewModel))
        }
    }

    fun getAppraiseLabels(labelType: String) {
        // A plain map is used here rather than generateMap, asking for page 1 with at most 30
        // labels of the given labelType.
        val params = hashMapOf<String, String>().apply {
            put("labelType", labelType)
            NetPkgUtil.generatePageParams(this, 1, 30)
        }

        safeLaunch(viewModelScope) {
            setBlock { loadAppraiseLabels(this@ProductViewModel, params) }
            setOnError {
                errorLiveData.value = it
            }
        }
    }

    fun submitAppraise(params: ReqAppraiseBean) {
        // The caller's ReqAppraiseBean is passed to the block as is, with no extra parameters
        // added here.
        safeLaunch(viewModelScope) {
            setBlock { submitAppraiseRequest(params) }
            setOnError(SubmitAppraiseError(this@ProductViewModel))
        }
    }

    fun getAppraiseDetail(prodID: String, targetType: String, targetID: String) {
        safeLaunch(viewModelScope) {
            // As with collectProContent, the prodID, targetType and targetID, together with the
            // ViewModel, go into AppraiseDetailSafeLaunch, which is then applied to the safeLaunch
            // builder.
            AppraiseDetailSafeLaunch(prodID, targetType, targetID, this@ProductViewModel)(this)
        }
    }

    fun get1To1ProdCatalog(prodID: String) {
        val params = NetPkgUtil.generateMap(true, true).apply {
            put("prodID", prodID)
            // The type is fixed to "oneToOne", the same string that getSubProdCatalog produces for
            // "1对1课程".
            put("type", "oneToOne")
        }

        safeLaunch(viewModelScope) {
            setBlock { get1To1ProdCatalogRequest(params) }
            setOnError(Get1To1ProdCatalogError(this@ProductViewModel))
        }
    }

    fun checkTimeInOneToOne(prodID: String, oneToOne: OneToOneBean) {
        // courseID, beginTime and endTime are copied out of the given OneToOneBean into the map,
        // so this request carries the course and its time range along with prodID.
        val params = NetPkgUtil.generateMap(true, true).apply {
            put("prodID", prodID)
            put("courseID", oneToOne.courseID)
            put("beginTime", oneToOne.beginTime)
            put("endTime", oneToOne.endTime)
        }

        safeLaunch(viewModelScope) {
            setBlock(CheckTimeInOneToOneBlock(this@ProductViewModel, params))
            setOnError(CheckTimeInOneToOneErrorHandler(this@ProductViewModel))
        }
    }

    fun getLiveByEeo(channelID: String) {
        // Only the channelID is added to the base map; the live information for that channel is
        // requested through LiveByEeoBlock.
        val params = NetPkgUtil.generateMap(true, true).apply {
            put("channelID", channelID)
        }

        safeLaunch(viewModelScope) {
            setBlock(LiveByEeoBlock(this@ProductViewModel, params))
            setOnError(LiveByEeoErrorHandler(this@ProductViewModel))
        }
    }

    fun getLiveCharHost(channelID: String) {
        // This builds the same map as getLiveByEeo for the same channelID, but the request goes
        // through a different block and reports through a different handler.
        val params = NetPkgUtil.generateMap(true, true).apply {
            put("channelID", channelID)
        }

        safeLaunch(viewModelScope) {
            setBlock(LiveCharHostBlock(this@ProductViewModel, params))
            setOnError(LiveCharHostErrorHandler(this@ProductViewModel))
        }
    }
}
