/*
 * Shows one product's detail and drives its buy footer. reqData asks ProductsViewModel for the
 * detail. The detail observer checks the product ID and calls fillData. fillData takes the
 * server's product and spec IDs, fills the views, rebuilds the catalog and appraisal fragments,
 * then requests the spec's purchase status, running activity and coupons. Those replies, filtered
 * by spec ID, update prodDetailStatus and curActivityInfo, then the footer, activity strip and any
 * open spec dialog. Footer taps go through execBottomBtn, and EventBus events fetch the status
 * again.
 */
package com.dallalor.zenratia.ui.product.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.CatalogBean
import com.dallalor.zenratia.bean.CatalogContentBean
import com.dallalor.zenratia.bean.ProdDetailStatus
import com.dallalor.zenratia.bean.ProdGroupListBean
import com.dallalor.zenratia.bean.ProductDetailBean
import com.dallalor.zenratia.bean.SpecInfoBean
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.entity.ProdActivityInfo
import com.dallalor.zenratia.entity.ProdDetailEntity
import com.dallalor.zenratia.ui.login.LoginByWechatActivity
import com.dallalor.zenratia.ui.order.GroupOrderShareActivity
import com.dallalor.zenratia.ui.order.confirm.OrderConfirmActivity
import com.dallalor.zenratia.ui.order.confirm.OrderDetailActivity
import com.dallalor.zenratia.ui.player.PolyvPlayerActivity
import com.dallalor.zenratia.ui.share.ProdShareDialog
import com.dallalor.zenratia.ui.study.ProdStudyInfo
import com.dallalor.zenratia.ui.study.catalog.StudyCatalogActivity
import com.dallalor.zenratia.ui.teacher.TeacherDetailGroupActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.CouponViewModel
import com.dallalor.zenratia.viewmodel.OrderViewModel
import com.dallalor.zenratia.viewmodel.ProductViewModel
import com.dallalor.zenratia.viewmodel.ProductsViewModel
import kotlinx.android.synthetic.main.activity_product_detail.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.abs

/**
 * 商品详情: intro, specs, coupons, group buys, teachers, catalog and appraisals of one product,
 * with the footer that adds to the cart, buys, creates a free order or goes to study. The
 * purchase status comes from the server (ProdDetailStatus.prodBuyStatus, 4 = bought); study
 * opens only on that status.
 */
class ProductDetailActivity : AppBaseActivity() {

    /**
     * Public; the detail, status, activity, group-buy and cart requests all go through this view
     * model and its LiveData.
     */
    val productsViewModel: ProductsViewModel by lazy {
        ViewModelProvider(this).get(ProductsViewModel::class.java)
    }
    private val productViewModel by lazy {
        ViewModelProvider(this).get(ProductViewModel::class.java)
    }
    private val couponViewModel by lazy {
        ViewModelProvider(this).get(CouponViewModel::class.java)
    }
    private val orderViewModel by lazy {
        ViewModelProvider(this).get(OrderViewModel::class.java)
    }

    /**
     * Replaced by the server's product ID each time fillData runs.
     */
    var prodID: String? = null
    /**
     * "0" when the intent gave no spec. fillData and changeProdSpec then set the real spec, and
     * every status, activity and coupon request names it.
     */
    var specID: String? = null
    /**
     * Empty when the intent had no "best"; it is sent with every detail request.
     */
    private var best: String = ""
    /**
     * From the "arg" extra and passed to the content fragment. When true, gotoStudy finishes this
     * screen instead of opening study.
     */
    var fromStudy = false
    private lateinit var loadPageHolder: LoadPageHolder

    /**
     * Null until the first matching detail arrives. The JVM getter is renamed so it does not clash
     * with the explicit getProdDetailEntity() below; curActivityInfo and curVideoCatalog do the
     * same.
     */
    @get:JvmName("prodDetailEntityValue")
    var prodDetailEntity: ProdDetailEntity? = null
    /**
     * Status of the current spec only. changeProdSpec takes it from prodStatusMap, or leaves it
     * null until that spec's status arrives.
     */
    var prodDetailStatus: ProdDetailStatus? = null

    /** Status replies by spec ID; the spec dialog shows its buttons once the spec has one. */
    val prodStatusMap = HashMap<String, ProdDetailStatus>()

    /**
     * Set from the activity reply for the current spec. Cleared on a spec change, and when the
     * activity request fails for that spec.
     */
    @get:JvmName("curActivityInfoValue")
    var curActivityInfo: ProdActivityInfo? = null
    var curSpecInfo: SpecInfoBean? = null
    val specsInfo: ArrayList<SpecInfoBean>?
        get() = prodDetailEntity?.specsInfo

    /**
     * Set by play(CatalogContentBean), which then notifies the content fragment.
     */
    @get:JvmName("curVideoCatalogValue")
    var curVideoCatalog: CatalogContentBean? = null

    /**
     * The team that joinGroup chose; buyByActivity sends it with the order, and a normal buy
     * clears it.
     */
    private var mJoinTeam: ProdGroupListBean? = null
    val joinTeam: ProdGroupListBean?
        get() = mJoinTeam

    /**
     * The purchase status last used by updateFooterBtn, or 0 when none is known.
     */
    private var footerBtnType = 0
    /** Set by the one-to-one catalog (71, 72, 10); it overrides the purchase status. */
    private var oneToOneBtnType = 0

    var mGroupSaleAdapter: ProdGroupSaleAdapter? = null
    /**
     * Restarted on each activity reply and cancelled in onDestroy.
     */
    private var timer: StartSecondsTimer? = null
    /**
     * Non-null only while the spec dialog is shown; its dismiss listener clears it, so the updates
     * below skip a closed dialog.
     */
    private var specsDialog: ProductSpecsDialog? = null
    private var serviceDialog: ProductContentServiceDialog? = null
    private var couponDialog: ProdCouponAdapterDialog? = null
    /**
     * Set only for products with a content catalog; null for one-to-one, entrance-paper and
     * no-catalog products.
     */
    private var contentFragment: ProductContentFragment? = null
    /** The older detail bean of the one-to-one and entrance-paper fragments. */
    private var legacyBean: ProductDetailBean? = null

    companion object {
        /**
         * Companion fields are shared by every instance, so lastTime holds the last accepted start
         * from any caller.
         */
        private var lastTime = 0L
        private var mActiveVideo: CatalogContentBean? = null

        /** The catalog item that study mode marks as playing. */
        val activeVideo: CatalogContentBean?
            get() = mActiveVideo

        fun setActiveVideo(item: CatalogContentBean?) {
            mActiveVideo = item
        }

        fun start(context: Context?, prodID: String?) {
            start(context, prodID, null, null, false)
        }

        fun start(context: Context?, prodID: String?, fromStudy: Boolean) {
            start(context, prodID, null, null, fromStudy)
        }

        fun start(context: Context?, prodID: String?, specID: String?) {
            start(context, prodID, specID, null, false)
        }

        fun start(context: Context?, prodID: String?, specID: String?, fromStudy: Boolean) {
            start(context, prodID, specID, null, fromStudy)
        }

        /**
         * priceMore is the list card's flag that the product has several prices; it is sent as
         * the "best" part of the detail request.
         */
        fun start(context: Context?, prodID: String?, specID: String?, priceMore: String?) {
            start(context, prodID, specID, priceMore, false)
        }

        /**
         * Returns without starting on a null context or an empty ID. A null or empty spec or
         * priceMore is left out of the intent, while fromStudy is always put under "arg".
         */
        private fun start(context: Context?, prodID: String?, specID: String?, priceMore: String?, fromStudy: Boolean) {
            if (context == null) return
            if (prodID.isNullOrEmpty()) {
                ToastUtil.showToastShort("产品ID为空")
                return
            }
            // A second start within 800 ms of the last one is dropped (double taps).
            val currentTime = System.currentTimeMillis()
            // Example: starts at 10,000 ms and 10,500 ms are 500 apart (under 800), so the second
            // is dropped and lastTime stays 10,000. Because of abs, a clock moved back by under
            // 800 ms also drops a start.
            if (abs(currentTime - lastTime) < 800L) {
                return
            }
            lastTime = currentTime
            val starter = Intent(context, ProductDetailActivity::class.java).apply {
                putExtra("prodID", prodID)
                if (!specID.isNullOrEmpty()) putExtra("specID", specID)
                if (!priceMore.isNullOrEmpty()) putExtra("best", priceMore)
                putExtra("arg", fromStudy)
                // A context that is not an Activity needs a new task to start an activity.
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(starter)
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_product_detail

    override fun initData() {
        super.initData()
        prodID = intent.getStringExtra("prodID")
        specID = intent.getStringExtra("specID")
        // With no spec, "0" is sent and fillData replaces it with the spec the server returns.
        if (specID.isNullOrEmpty()) specID = "0"
        best = intent.getStringExtra("best") ?: ""
        fromStudy = intent.getBooleanExtra("arg", false)
        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(true)
        mGroupSaleAdapter = ProdGroupSaleAdapter()
        rv_group.layoutManager = LinearLayoutManager(this)
        rv_group.adapter = mGroupSaleAdapter
        rv_coupon_tag.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_teacher.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        reqData()
    }

    override fun refreshData() {
        super.refreshData()
        reqData()
    }

    /**
     * The loading page shows only before the first detail. A pull-to-refresh, which passes isPost
     * true, keeps the current content on screen.
     */
    fun reqData(isPost: Boolean = false) {
        if (prodDetailEntity == null) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        }
        productsViewModel.getProdDetail(prodID!!, specID, best, isPost)
    }

    override fun bindEvent() {
        super.bindEvent()
        iv_back.setOnClickListener(this)
        iv_share.setOnClickListener(this)
        tv_kefu.setOnClickListener(this)
        tv_collect.setOnClickListener(this)
        tv_main_btn.setOnClickListener(this)
        tv_second_btn.setOnClickListener(this)
        ll_spec.setOnClickListener(this)
        ll_service.setOnClickListener(this)
        ll_coupon.setOnClickListener(this)
        refresh_prod.setEnableLoadMore(false)
        // Its spinner stops when the detail or its error arrives.
        refresh_prod.setOnRefreshListener { reqData(true) }
        mGroupSaleAdapter?.addChildClickViewIds(R.id.tv_join_group)
        // Only a row's join button reacts, and that row's team goes to joinGroup.
        mGroupSaleAdapter?.setOnItemChildClickListener { _, _, position ->
            joinGroup(mGroupSaleAdapter!!.getItem(position))
        }
        observe()
    }

    private fun observe() {
        // Errors are told apart by the request name in type; other types only close the progress
        // dialog.
        productsViewModel.errorLiveData.observe(this) {
            dismissProgressDialog()
            when (it.type) {
                "getProdDetail" -> {
                    // The error page replaces the detail only when nothing has loaded yet;
                    // otherwise the shown detail stays.
                    if (prodDetailEntity == null) showEmptyOrError(loadPageHolder, it)
                    refresh_prod.finishRefresh()
                }
                "getProdActivityInfo" -> {
                    // No running activity for this spec: the regular price applies.
                    if (curActivityInfo?.prodDetailID == specID) curActivityInfo = null
                    updateActivityView()
                    updateFooterBtn()
                    specsDialog?.updateLoadStatus()
                }
                "addShopCar" -> ToastUtil.showToastShort(it.msg ?: "加入购物车失败")
            }
        }
        // A detail for another product ID is ignored, and a null entity fails the same check. A
        // reply to an earlier request therefore cannot overwrite this product.
        productsViewModel.prodDetailLiveData.observe(this) { entity ->
            if (entity?.info?.ID != prodID) {
                LogUtil.writeDebug("不是当前产品的数据")
                return@observe
            }
            refresh_prod.finishRefresh()
            prodDetailEntity = entity
            // prodStatus "2" is off the shelf: the detail is replaced by the empty page.
            if (entity.info.prodStatus == "2") {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                loadPageHolder.setEmptyViewText("该商品已下架")
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                fillData()
            }
        }
        productsViewModel.prodDetailStatusLiveData.observe(this) { status ->
            val statusSpec = status.specID ?: return@observe
            // A status without a spec ID is dropped. Any other is cached under its spec, so
            // changeProdSpec can show it at once.
            prodStatusMap[statusSpec] = status
            // A late reply for another spec only fills the map.
            if (statusSpec == specID) {
                prodDetailStatus = status
                // The content fragment and the older bean get the same status; the fragment
                // redraws only if its view exists.
                contentFragment?.prodDetailStatus = status
                // myIsBuy: 1 bought, 2 not bought.
                legacyBean?.myIsBuy = if (status.prodBuyStatus == ProdDetailStatus.BUY_YES) 1 else 2
                if (contentFragment?.view != null) contentFragment?.notifyAdapterChanged()
                updateCollectView()
                updateFooterBtn()
            }
            // The open spec dialog is told on every reply, since it may be showing another spec.
            specsDialog?.updateLoadStatus()
        }
        // An activity for another spec is ignored; one with no spec ID is taken as the current
        // spec's.
        productsViewModel.prodActivityInfoLiveData.observe(this) { info ->
            if (info.prodDetailID != null && info.prodDetailID != specID) return@observe
            curActivityInfo = info
            updateActivityStatus(info)
            updateActivityView()
            updateFooterBtn()
            specsDialog?.updatePrice(info)
            specsDialog?.updateLoadStatus()
            // A group buy also loads its open teams into the group list.
            if (!info.groupBuyID.isNullOrEmpty()) {
                productsViewModel.getUnGroupBuyList(info.groupBuyID, prodID!!, 1)
            }
            // The old timer is cancelled first, so only one runs. The new one gets 24 h
            // (86,400,000 ms) and this activity.
            timer?.cancel()
            timer = StartSecondsTimer(24L * 60 * 60 * 1000, this).also { it.start() }
        }
        // The list replaces the shown teams; null or empty hides the group section.
        productsViewModel.ungroupListLiveData.observe(this) { list ->
            mGroupSaleAdapter?.setList(list)
            ll_group.visibility = if (list.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        // A new tag adapter is built for each non-empty list.
        couponViewModel.prodCouponsLiveData.observe(this) { list ->
            if (list.isNullOrEmpty()) {
                ll_coupon.visibility = View.GONE
            } else {
                ll_coupon.visibility = View.VISIBLE
                rv_coupon_tag.adapter = ProdMyCouponTagAdapter().apply { setList(list) }
            }
        }
        // After a cart add, the status is fetched again so the footer can change.
        productsViewModel.addShopCarLiveData.observe(this) {
            ToastUtil.showToastShort("已加入购物车")
            productsViewModel.getProdStatus(prodID!!, specID)
        }
        orderViewModel.createFreeOrderLiveData.observe(this) {
            dismissProgressDialog()
            ToastUtil.showToastShort("已加入学习")
            // Sets the app-wide studyFlowChange flag, as gotoStudy does. Then it fetches the
            // status, which turns the footer to the bought state.
            HlsApp.instance.studyFlowChange = true
            productsViewModel.getProdStatus(prodID!!, specID)
        }
        orderViewModel.errorLiveData.observe(this) {
            dismissProgressDialog()
        }
        productViewModel.collectProductLiveData.observe(this) {
            // Only the local status changes. With no status at all, the text stays as it was but
            // the toast still shows.
            prodDetailStatus?.collectionStatus = 1
            updateCollectView()
            ToastUtil.showToastShort("收藏成功")
        }
        productViewModel.delCollectProductLiveData.observe(this) {
            prodDetailStatus?.collectionStatus = 0
            updateCollectView()
            ToastUtil.showToastShort("已取消收藏")
        }
    }

    /**
     * Runs after each accepted detail, including the reply to a spec change, so all views and both
     * fragments are rebuilt each time.
     */
    private fun fillData() {
        val entity = prodDetailEntity ?: return
        val info = entity.info
        // The server's IDs replace the requested ones, so a "0" spec becomes the default spec.
        prodID = info.ID
        specID = info.prodSpecsDetailID
        // Null when the server's spec is not in specsInfo; the spec name then falls back to
        // info.prodSpecsName.
        curSpecInfo = entity.specsInfo?.firstOrNull { it.ID == specID }
        markCheckedSpec()

        prod_logo.setData(info.prodMainDiagram, info.prodSecondDiagram, entity.activity?.daily)
        tv_prod_name.text = info.prodName
        // A paid product shows the raw price string after the sign, e.g. "¥99".
        tv_price.text = if (info.isFree) "免费" else "¥" + info.price
        // e.g. salesVolume "120" shows "120人已购"; empty or null shows nothing.
        tv_sales.text = if (info.salesVolume.isNullOrEmpty()) "" else "${info.salesVolume}人已购"
        // Falls back from validityText to prodValid, then to empty.
        tv_valid.text = info.validityText ?: info.prodValid ?: ""
        tv_spec_name.text = curSpecInfo?.specsName ?: info.prodSpecsName ?: ""
        ll_spec.visibility = if (entity.specsList.isNullOrEmpty()) View.GONE else View.VISIBLE
        val services = info.contentStatistic
        ll_service.visibility = if (services.isNullOrEmpty()) View.GONE else View.VISIBLE
        // e.g. names A and B give "A / B"; a null name becomes an empty part.
        tv_service.text = services?.joinToString(" / ") { it.name ?: "" } ?: ""
        tv_intro.text = Html.fromHtml(info.prodIntroduce ?: "")
        tv_intro_title.visibility = if (info.prodIntroduce.isNullOrEmpty()) View.GONE else View.VISIBLE

        val teachers = entity.teacherList
        if (teachers.isNullOrEmpty()) {
            ll_teacher.visibility = View.GONE
        } else {
            ll_teacher.visibility = View.VISIBLE
            val adapter = ProdTeacherAdapter()
            adapter.setList(teachers)
            // The click reads the same list the adapter was given, so each position maps to its
            // teacher.
            adapter.setOnItemClickListener { _, _, position ->
                TeacherDetailGroupActivity.start(mThis, teachers[position])
            }
            rv_teacher.adapter = adapter
        }
        // Fragments and footer are rebuilt first; the status, activity and coupon requests go out
        // last, once the server's IDs are in place.
        createFragments()
        updateActivityView()
        updateFooterBtn()

        // Purchase status, activity and the coupons on offer follow the spec the server returned.
        productsViewModel.getProdStatus(prodID!!, specID)
        // specID here is the one the server returned, so the non-null assertions rely on the
        // detail carrying it.
        productsViewModel.getProdActivityInfo(prodID!!, specID)
        couponViewModel.getProdUsableCoupon(prodID!!, specID!!)
    }

    /** Checks the spec tags of the current spec, so the spec dialog opens on it. */
    private fun markCheckedSpec() {
        // prodTermID lists term IDs split by commas: "3,7" checks the tags with IDs 3 and 7 and
        // unchecks every other tag. Without a current spec or term list, the checks stay as they
        // were.
        val ids = curSpecInfo?.prodTermID?.split(",") ?: return
        prodDetailEntity?.specsList?.forEach { group ->
            group.specsContent?.forEach { it.check = ids.contains(it.ID) }
        }
    }

    private fun createFragments() {
        val entity = prodDetailEntity ?: return
        val info = entity.info
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        // Every fragment the manager holds is removed before new ones are added, so a reload does
        // not stack catalogs or appraisals.
        manager.fragments.forEach { transaction.remove(it) }
        contentFragment = null
        legacyBean = null
        // One-to-one products show their timetable, category 8 its entrance paper, and
        // allowedCatalogue 2 no catalog; every other product shows its content catalog.
        var catalog: Fragment? = null
        // The first matching case wins: a one-to-one product in category 8 gets the timetable.
        when {
            info.isOneToOne == 1 -> {
                catalog = OneToOneCatalogFragment().apply { productDetailBean = toProductDetailBean() }
                tv_catalog_title.text = "时间表"
            }
            info.prodCategoryID == 8 -> {
                catalog = EntrancePaperFragment().apply { productDetailBean = toProductDetailBean() }
                tv_catalog_title.text = "入学测试"
            }
            // No catalog fragment; the section is hidden below.
            info.allowedCatalogue == 2 -> {
            }
            else -> {
                contentFragment = ProductContentFragment().apply {
                    productDetailBean = info
                    content = entity.contentList
                    prodDetailStatus = this@ProductDetailActivity.prodDetailStatus
                    fromStudy = this@ProductDetailActivity.fromStudy
                }
                catalog = contentFragment
                tv_catalog_title.text = "课程目录"
            }
        }
        if (catalog != null) {
            tv_catalog_title.visibility = View.VISIBLE
            fl_catalog.visibility = View.VISIBLE
            transaction.add(R.id.fl_catalog, catalog)
        } else {
            tv_catalog_title.visibility = View.GONE
            fl_catalog.visibility = View.GONE
        }
        if (info.allowedComment == 1) {
            tv_appraise_title.visibility = View.VISIBLE
            fl_appraise.visibility = View.VISIBLE
            val appraise = AppraiseProdFragment()
            // The appraisal fragment gets the spec ID under "arg".
            appraise.arguments = Bundle().apply { putString("arg", specID) }
            transaction.add(R.id.fl_appraise, appraise)
        } else {
            tv_appraise_title.visibility = View.GONE
            fl_appraise.visibility = View.GONE
        }
        // Commits at once, even after the state is saved, so a detail that arrives while the
        // activity is stopped still swaps the fragments.
        transaction.commitNowAllowingStateLoss()
    }

    /** The older detail bean that the one-to-one and entrance-paper fragments read. */
    private fun toProductDetailBean(): ProductDetailBean {
        // Also stores the bean in legacyBean, which the status observer later updates with
        // myIsBuy. realPrice is given the same price.
        val info = prodDetailEntity!!.info
        return ProductDetailBean().apply {
            legacyBean = this
            myIsBuy = if (prodDetailStatus?.prodBuyStatus == ProdDetailStatus.BUY_YES) 1 else 2
            prodID = info.ID
            prodName = info.prodName
            prodStatus = info.prodStatus
            logo = info.prodMainDiagram
            price = info.price
            realPrice = info.price
            isOneToOne = info.isOneToOne
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.iv_back -> onBackPressed()
            R.id.iv_share -> {
                val info = prodDetailEntity?.info ?: return
                ProdShareDialog(mThis, info, curActivityInfo).show()
            }
            R.id.tv_kefu -> {
                AppUtil.gotoService()
                GlobalScopeNetManager.submitPointData("商品详情页", "客服")
            }
            R.id.ll_spec -> showSpecDialog()
            R.id.ll_service -> {
                if (prodDetailEntity?.info?.contentStatistic.isNullOrEmpty()) return
                // One service dialog is built and reused, and it is refreshed before each show.
                val dialog = serviceDialog ?: ProductContentServiceDialog(this).also { serviceDialog = it }
                dialog.updateData()
                dialog.show()
            }
            R.id.ll_coupon -> {
                // Uses the coupon list already loaded; nothing opens while it is null or empty.
                val coupons = couponViewModel.prodCouponsLiveData.value
                if (!coupons.isNullOrEmpty()) couponDialog = ProdCouponAdapterDialog(mThis, coupons).also { it.show() }
            }
            R.id.tv_collect -> clickCollect()
            // Both footer buttons act by their tag, after a network check.
            R.id.tv_main_btn, R.id.tv_second_btn -> {
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showNetUnAvailableToast()
                    return
                }
                execBottomBtn(v, false)
            }
        }
    }

    private fun clickCollect() {
        if (!loginState) {
            LoginByWechatActivity.start(mThis)
            return
        }
        val id = prodID ?: return
        // collectionStatus 1 means collected, so the tap removes it; any other value, or no
        // status, collects.
        if (prodDetailStatus?.collectionStatus == 1) {
            productViewModel.delCollectProduct(id)
        } else {
            productViewModel.collectProduct(id)
        }
    }

    private fun updateCollectView() {
        tv_collect.text = if (prodDetailStatus?.collectionStatus == 1) "已收藏" else "收藏"
        tv_collect.isSelected = prodDetailStatus?.collectionStatus == 1
    }

    private fun showSpecDialog() {
        val entity = prodDetailEntity ?: return
        val specList = entity.specsList
        if (specList.isNullOrEmpty()) return
        // A new dialog for each open, given the spec groups and the spec list.
        val dialog = ProductSpecsDialog(this, specList, entity.specsInfo)
        dialog.setOnDismissListener { specsDialog = null }
        specsDialog = dialog
        dialog.show()
    }

    /**
     * Runs the action in the button's tag (ProdUtil.PROD_TAG_*). A product with several specs
     * asks for the spec first, unless the tap comes from the spec dialog.
     */
    fun execBottomBtn(view: View, fromSpecDialog: Boolean) {
        // A logged-out tap opens login; before the detail loads, a toast asks the user to wait.
        if (!loginState) {
            LoginByWechatActivity.start(mThis)
            return
        }
        if (prodDetailEntity == null) {
            ToastUtil.showToastShort("正在加载，请稍后。。。")
            return
        }
        // A button without an Int tag does nothing.
        val tag = view.tag as? Int ?: return
        val needSpec = tag == ProdUtil.PROD_TAG_ADD_CAR || tag == ProdUtil.PROD_TAG_NORMAL_BUY ||
                tag == ProdUtil.PROD_TAG_FLASH_BUY || tag == ProdUtil.PROD_TAG_GROUP_BUY
        // e.g. with two specs, the footer's add-to-cart opens the spec dialog, and the same tap
        // from the dialog goes on. Study, free, pay and share tags never ask for a spec.
        if (needSpec && !fromSpecDialog && (specsInfo?.size ?: 0) > 1) {
            showSpecDialog()
            return
        }
        when (tag) {
            ProdUtil.PROD_TAG_STUDY -> gotoStudy()
            ProdUtil.PROD_TAG_FREE_BUY -> createFreeOrder()
            // Adds the current spec; the cart success observer fetches the status again.
            ProdUtil.PROD_TAG_ADD_CAR -> productsViewModel.addShopCar(prodID!!, specID)
            ProdUtil.PROD_TAG_ADD_CAR_YES -> LogUtil.writeDebug("已经加入购物车了")
            ProdUtil.PROD_TAG_NORMAL_BUY -> {
                // A normal buy drops any joined team.
                setJoinTeam(null)
                normalBuy()
            }
            ProdUtil.PROD_TAG_FLASH_BUY, ProdUtil.PROD_TAG_GROUP_BUY -> buyByActivity()
            ProdUtil.PROD_TAG_ORDER_PAY -> gotoPay()
            ProdUtil.PROD_TAG_ORDER_SHARE -> GroupOrderShareActivity.start(mThis, prodDetailStatus?.orderID)
        }
    }

    /**
     * True when the tap may go on: logged out (the tap then leads to login), or the status of
     * the current spec has arrived. Otherwise the status is asked for again.
     */
    fun checkProdStatus(): Boolean {
        // When logged out it returns true, so the caller's tap can lead to login.
        if (!loginState) return true
        // A status for another spec counts as not loaded, e.g. after a spec change before the new
        // status arrives.
        if (prodDetailEntity == null || prodDetailStatus == null || prodDetailStatus?.specID != specID) {
            ToastUtil.showToastShort("正在加载，请稍后。。。")
            productsViewModel.getProdStatus(prodID!!, specID)
            return false
        }
        return true
    }

    /** The spec dialog picked another spec: its status, activity and detail are fetched. */
    fun changeProdSpec(spec: SpecInfoBean) {
        // Picking the current spec again does nothing.
        if (spec.ID == specID) return
        specID = spec.ID
        curSpecInfo = spec
        tv_spec_name.text = spec.specsName
        // A cached status shows at once; otherwise it is null until the reply. The old activity is
        // cleared, so its price is not shown for the new spec.
        prodDetailStatus = prodStatusMap[spec.ID]
        curActivityInfo = null
        productsViewModel.getProdStatus(prodID!!, specID)
        productsViewModel.getProdActivityInfo(prodID!!, specID)
        // The detail for the new spec comes back through the detail observer and fillData, which
        // rebuilds the page.
        productsViewModel.getProdDetail(prodID!!, specID, best)
        updateFooterBtn()
    }

    /** Sets the current spec back to the one whose terms are all checked, if there is one. */
    fun findSpec() {
        // Collects the IDs of every checked tag. A spec matches when its term list holds all of
        // them: checked [3, 7] matches "3,7" but not "3". With nothing checked, no spec matches.
        val ids = ArrayList<String>()
        prodDetailEntity?.specsList?.forEach { group ->
            group.specsContent?.forEach { if (it.check) ids.add(it.ID) }
        }
        specsInfo?.firstOrNull { it.prodTermID.split(",").containsAll(ids) && ids.isNotEmpty() }?.let {
            changeProdSpec(it)
        }
    }

    fun getFooterBtnType(): Int = footerBtnType

    /**
     * Stores the one-to-one type, not footerBtnType; it takes effect on the next updateFooterBtn.
     */
    fun setFooterBtnType(type: Int) {
        oneToOneBtnType = type
    }

    fun getProdDetailEntity(): ProdDetailEntity? = prodDetailEntity

    fun getCurActivityInfo(): ProdActivityInfo? = curActivityInfo

    fun getCurVideoCatalog(): CatalogContentBean? = curVideoCatalog

    fun setJoinTeam(team: ProdGroupListBean?) {
        mJoinTeam = team
    }

    fun getProdContentWidth(): Int {
        val width = ll_content?.width ?: 0
        // Before layout the width is 0, so the screen width is used.
        return if (width > 0) width else HlsApp.instance.screenWidth
    }

    /** Footer type: the purchase status (0 logged out or unknown, 2 unpaid, 3 group open, 4 bought). */
    fun updateFooterBtn() {
        // Does nothing before the detail loads.
        if (prodDetailEntity == null) return
        footerBtnType = prodDetailStatus?.prodBuyStatus ?: 0
        // The one-to-one type decides only while the product is not bought: 72 shows pay and 10
        // shows study. 71 and other values fall back to ProdUtil's buttons, as in the bought case.
        if (oneToOneBtnType != 0 && footerBtnType != ProdDetailStatus.BUY_YES) {
            tv_second_btn.visibility = View.GONE
            tv_main_btn.isEnabled = true
            when (oneToOneBtnType) {
                72 -> {
                    tv_main_btn.text = "去支付"
                    tv_main_btn.tag = ProdUtil.PROD_TAG_ORDER_PAY
                }
                10 -> {
                    tv_main_btn.text = "前往学习"
                    tv_main_btn.tag = ProdUtil.PROD_TAG_STUDY
                }
                else -> ProdUtil.updateFooterBtn(tv_main_btn, tv_second_btn, this)
            }
        } else {
            ProdUtil.updateFooterBtn(tv_main_btn, tv_second_btn, this)
        }
        // The open spec dialog takes the same footer.
        specsDialog?.updateFooterBtn()
    }

    private fun updateActivityStatus(info: ProdActivityInfo) {
        try {
            // Uses server time. With start 10:00 and end 12:00, 9:59 gives 0, 10:00 gives 1 and
            // 12:00 gives 2. A time that fails to parse leaves status unchanged.
            val start = TimeUtil.date2TimeStamp(info.startTime, "yyyy-MM-dd HH:mm:ss")
            val end = TimeUtil.date2TimeStamp(info.endTime, "yyyy-MM-dd HH:mm:ss")
            val now = AppUtil.getServerTime()
            // 0 not started, 1 running, 2 ended (by server time).
            info.status = if (now >= end) 2 else if (now < start) 0 else 1
        } catch (e: Exception) {
            LogUtil.writeDebug("活动时间异常:${e.message}")
        }
    }

    private fun updateActivityView() {
        val info = curActivityInfo
        // No activity, or an ended one, hides the strip.
        if (info == null || info.status == 2) {
            ll_activity.visibility = View.GONE
            return
        }
        ll_activity.visibility = View.VISIBLE
        // A group buy is known by its groupBuyID; any other activity is labelled a time-limited
        // offer.
        val label = if (!info.groupBuyID.isNullOrEmpty()) "拼团价" else "限时优惠"
        tv_activity_price.text = "$label ¥${info.favorablePrice}"
        updateActivityTimer()
    }

    /** Countdown to the activity's start, or to its end once it runs. */
    fun updateActivityTimer() {
        val info = curActivityInfo ?: return
        val target = try {
            // Not started counts down to startTime, and any other status counts to endTime. A
            // parse failure leaves the text unchanged.
            TimeUtil.date2TimeStamp(if (info.status == 0) info.startTime else info.endTime, "yyyy-MM-dd HH:mm:ss")
        } catch (e: Exception) {
            return
        }
        val left = target - AppUtil.getServerTime()
        // Zero or less clears the text.
        if (left <= 0) {
            tv_activity_timer.text = ""
            return
        }
        val time = TimeUtil.getTimeInfo(left)
        val prefix = if (info.status == 0) "距开始" else "距结束"
        // e.g. 1 day, 2 h, 3 min and 4 s before the start gives "距开始 1天02:03:04".
        tv_activity_timer.text = String.format("%s %d天%02d:%02d:%02d", prefix, time.day, time.hour, time.minutes, time.seconds)
    }

    /** Drops the group-buy teams whose time has run out. */
    fun updateGroupData() {
        val adapter = mGroupSaleAdapter ?: return
        val now = AppUtil.getServerTime()
        // Teams whose expirationTime fails to parse are kept.
        val open = adapter.data.filter {
            try {
                TimeUtil.date2TimeStamp(it.expirationTime, "yyyy-MM-dd HH:mm:ss") > now
            } catch (e: Exception) {
                true
            }
        }
        // The list is replaced only when a team expired, so an unchanged list is not redrawn.
        if (open.size != adapter.data.size) {
            adapter.setList(open)
            ll_group.visibility = if (open.isEmpty()) View.GONE else View.VISIBLE
        }
        checkActivityChange()
    }

    /**
     * Only rechecks the activity status.
     */
    fun updateFlashSaleData() {
        checkActivityChange()
    }

    /** A flash sale or group buy that starts or ends changes price and buttons. */
    private fun checkActivityChange() {
        val info = curActivityInfo ?: return
        // Redraws only when the recomputed status differs. e.g. a running activity passing endTime
        // goes from 1 to 2 and hides the strip.
        val old = info.status
        updateActivityStatus(info)
        if (old != info.status) {
            updateActivityView()
            updateFooterBtn()
            specsDialog?.updatePrice(info)
        }
    }

    /** Joins an open team of the current group buy. */
    private fun joinGroup(team: ProdGroupListBean) {
        if (!loginState) {
            LoginByWechatActivity.start(mThis)
            return
        }
        // The team is kept for buyByActivity, which attaches it to the order.
        setJoinTeam(team)
        buyByActivity()
    }

    fun normalBuy() {
        val info = prodDetailEntity?.info ?: return
        // The order page reads the product from this static field, so it is set before start.
        OrderConfirmActivity.prodDetail = info
        OrderConfirmActivity.start(mThis, 1, null)
        GlobalScopeNetManager.submitPointData("商品详情页", "立即购买")
    }

    /** Buys at the flash-sale or group-buy price; a joined team goes with the order. */
    fun buyByActivity() {
        val info = prodDetailEntity?.info ?: return
        val activityInfo = curActivityInfo
        // With no activity, or one not running (0 or 2), the order goes at the regular price
        // without the team.
        if (activityInfo == null || activityInfo.status != 1) {
            normalBuy()
            return
        }
        // The joined team, or null, goes to the order page on the activity info.
        activityInfo.team = mJoinTeam
        OrderConfirmActivity.prodDetail = info
        OrderConfirmActivity.start(mThis, 1, activityInfo)
    }

    fun gotoPay() {
        val orderID = prodDetailStatus?.orderID
        // No order ID yet: the status is fetched again instead of opening an order.
        if (orderID.isNullOrEmpty()) {
            productsViewModel.getProdStatus(prodID!!, specID)
            return
        }
        OrderDetailActivity.start(mThis, orderID)
    }

    /** A free product is joined with a free order; its status then turns to bought. */
    fun createFreeOrder() {
        if (!loginState) {
            LoginByWechatActivity.start(mThis)
            return
        }
        // Only a free product can be joined this way.
        if (prodDetailEntity?.info?.isFree != true) {
            ToastUtil.showToastShort("请先购买课程")
            return
        }
        showProgressDialog()
        // The progress dialog closes in the free-order success or error observer.
        orderViewModel.createFreeOrder(prodID!!, specID)
    }

    /** Opens study, which only a bought product (prodBuyStatus 4) reaches. */
    private fun gotoStudy() {
        if (prodDetailStatus?.prodBuyStatus != ProdDetailStatus.BUY_YES) {
            ToastUtil.showToastShort("你还未购买该课程")
            return
        }
        HlsApp.instance.studyFlowChange = true
        if (fromStudy) {
            // Opened from the study screen: going back returns to it.
            finish()
            return
        }
        // Opens the study catalog for this product and spec.
        val info = ProdStudyInfo()
        info.prodID = prodID
        info.specID = specID
        StudyCatalogActivity.start(mThis, true, info)
    }

    /** Plays a catalog video (a preview or a bought one) in the player. */
    fun play(item: CatalogContentBean) {
        // A missing video ID shows a toast instead of opening the player.
        if (item.videoID.isNullOrEmpty()) {
            ToastUtil.showToastShort("文件丢失")
            return
        }
        curVideoCatalog = item
        // The fragment redraws to mark the chosen item before the player opens.
        if (contentFragment?.view != null) contentFragment?.notifyAdapterChanged()
        PolyvPlayerActivity.startActivity(mThis, item.videoID, item.prodContentName, prodID)
    }

    fun play(item: CatalogBean) {
        if (item.videoIDV2.isNullOrEmpty()) {
            ToastUtil.showToastShort("文件丢失")
            return
        }
        // CatalogBean items play their videoIDV2, titled with the video name.
        PolyvPlayerActivity.startActivity(mThis, item.videoIDV2, item.videoName, prodID)
    }

    /** After the catalog folds, the page scrolls so the catalog's end stays in view. */
    fun scrollToCatalogBottom() {
        // e.g. a catalog bottom at 2400 px and an 1800 px scroll view scroll to 600; a catalog
        // that already fits gives a negative value and scrolls to 0.
        val bottom = fl_catalog.bottom - nsv_content.height
        nsv_content.smoothScrollTo(0, if (bottom > 0) bottom else 0)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        // Each of these events fetches the current spec's status again.
        when (event.key) {
            "login_success", "order_pay_success", "prod_buy_success", "close_order", "order_create_success" -> {
                val id = prodID ?: return
                productsViewModel.getProdStatus(id, specID)
                // Logged in, the coupons come again marked with the ones the user holds.
                if (event.key == "login_success") couponViewModel.getProdUsableCoupon(id, specID!!)
            }
            // A received coupon shows as received in the open coupon list.
            "receive_coupon" -> {
                // The cached coupons with the received ID are marked in place, so the open dialog
                // redraws them as received.
                couponViewModel.prodCouponsLiveData.value?.filter { it.ID == event.value }?.forEach { it.isGet = 1 }
                couponDialog?.updateAdapter()
            }
            // A paid group buy closes the detail page.
            "close_prod" -> finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown and the logo's playback when the page is destroyed.
        timer?.cancel()
        prod_logo?.adapter?.stopPlay()
    }
}
