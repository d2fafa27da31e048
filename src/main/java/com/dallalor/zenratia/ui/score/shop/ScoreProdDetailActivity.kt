/*
 * Shows a points-shop product detail screen: it draws a cached JSON copy of the detail first, then
 * always requests fresh detail and purchase status through ProductsViewModel. The detail observer
 * drops responses for other product or spec IDs, caches the JSON, rebuilds the image header and
 * the pager fragment, and redraws the footer. The status observer and EventBus events set
 * prodDetailStatus, which together with the balance from NetDataManager picks one of five footer
 * states. A footer click then acts on that state. prodID and specID are shared by every request,
 * and fillData overwrites them with the server's values.
 */
package com.dallalor.zenratia.ui.score.shop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.easefun.polyvsdk.util.PolyvScreenUtils
import com.zenratia.A6072114656807.R
import com.dallalor.core.adapter.CommonFragmentPagerAdapter
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.LoadPageHolder.LoadState
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.IntegralProdStatus
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.entity.IntegralProdDetailEntity
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.ui.login.LoginByWechatActivity
import com.dallalor.zenratia.ui.order.confirm.OrderConfirmActivity
import com.dallalor.zenratia.ui.order.confirm.ScoreOrderDetailActivity
import com.dallalor.zenratia.ui.score.share.ScoreInviteActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.ProdNetSPUtil
import com.dallalor.zenratia.viewmodel.OrderViewModel
import com.dallalor.zenratia.viewmodel.ProductsViewModel
import com.dallalor.zenratia.viewmodel.UserViewModel

import kotlinx.android.synthetic.main.activity_score_prod_detail.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import kotlin.math.abs

class ScoreProdDetailActivity : AppBaseActivity() {
    private val productsViewModel by lazy {
        ViewModelProvider(this).get(ProductsViewModel::class.java)
    }

    private val orderViewModel by lazy {
        ViewModelProvider(this).get(OrderViewModel::class.java)
    }

    private val userViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }

    /**
     * Nullable, but start refuses null or empty IDs, and every request here uses !!, so a null
     * value would throw.
     */
    var prodID: String? = null
    private lateinit var loadPageHolder: LoadPageHolder
    var prodType: String? = null
    /**
     * Stays null until the cache or the network supplies a detail; reqData and the error observer
     * use its presence to choose between the loading or error view and the content already shown.
     */
    var prodDetailEntity: IntegralProdDetailEntity? = null
    var jsonStr: String? = null
    /**
     * Only read by createFragment when refresh is false, where it is compared with the current
     * orientation.
     */
    var isLandscapeFragment = false
    var prodDetailFragment: ScoreProdDetailFragment? = null
    var fromStudy = false
    /**
     * Stays null until a status arrives whose specID matches; execBottomBtn will not act while it
     * is null.
     */
    var prodDetailStatus: IntegralProdStatus? = null

    companion object {
        /**
         * Footer states chosen by updateFooterBtn; execBottomBtn only has branches for normal,
         * is_pay and score_lack, because the other two disable the button.
         */
        private const val footerBtn_normal = 0
        private const val footerBtn_score_lack = 1
        private const val footerBtn_stock_lack = 2
        private const val footerBtn_buy_max = 3
        private const val footerBtn_is_pay = 4
        /**
         * Shared by every launch in the process, so it debounces all callers together.
         */
        private var lastTime = 0L
        fun start(context: Context, prodID: String?, specID: String?) {
            if (prodID.isNullOrEmpty()) {
                ToastUtil.showToastShort("产品ID为空")
                return
            }
            val currentTime = System.currentTimeMillis()
            // abs also covers a clock that moved backwards; a second call 500 ms after the first
            // returns without launching, while one 900 ms later launches.
            if (abs(currentTime - lastTime) < 800L) {
                return
            }
            lastTime = currentTime
            val starter =
                    Intent(context, ScoreProdDetailActivity::class.java).apply {
                        putExtra("prodID", prodID)
                        if (specID != null && specID.isNotEmpty()) {
                            putExtra("specID", specID)
                        }
                        // A non-Activity context has no task to join, so the new activity needs
                        // its own task.
                        if (context !is Activity) {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                    }
            context.startActivity(starter)
        }
    }

    var specID: String? = null
    var footerBtnType = footerBtn_normal

    override fun getLayoutResId(): Int {
        return com.dallalor.zenratia.R.layout.activity_score_prod_detail
    }

    override fun initData() {
        super.initData()
        prodID = intent.getStringExtra("prodID")
        specID = intent.getStringExtra("specID")
        // "0" means no spec; for prodID "12" with no spec the cache key becomes
        // "prod_detail_cache_data120".
        if (specID.isNullOrEmpty()) specID = "0"
        fromStudy = intent.getBooleanExtra("arg", false)
        loadPageHolder = LoadPageHolder(fl_container, *arrayOf<View>())
        loadPageHolder.setLoadState(LoadState.LOADING)

        // Runs after the IDs are read, because the cache key and all requests depend on them.
        loadLocalOrNetData()
    }

    private fun loadLocalOrNetData() {
        jsonStr = ProdNetSPUtil.getString("prod_detail_cache_data" + prodID + specID)
        if (!jsonStr.isNullOrEmpty()) {
            // A parse failure is swallowed and leaves prodDetailEntity null, so reqData then shows
            // the loading state.
            try {
                prodDetailEntity =
                        NetPkgUtil.gson.fromJson(jsonStr, IntegralProdDetailEntity::class.java)
                // The draw runs 20 ms later on the app handler, after initData has returned; if
                // mHandler is null nothing is drawn from the cache, though prodDetailEntity stays
                // set.
                HlsApp.getInstance().mHandler?.postDelayed({
                    try {
                        // prodStatus "2" shows the empty view with a message and skips filling the
                        // page.
                        if (prodDetailEntity?.info?.prodStatus == "2") {
                            loadPageHolder.setLoadState(LoadState.EMPTY)
                            loadPageHolder.setEmptyViewText("该商品已下架")
                        } else {
                            loadPageHolder.setLoadState(LoadState.SUCCESS)
                            handleStatus()
                            fillData()
                        }
                    } catch (ignore: Exception) {
                    }
                }, 20)
            } catch (ignore: Exception) {
            }
        }
        if (prodDetailEntity != null) {
            val serverTime = AppUtil.getServerTime()
            val lastCacheTime =
                    ProdNetSPUtil.getLong(
                            "prod_detail_cache_time_data" + prodID
                    )
            val cacheTimeDiff = serverTime - lastCacheTime
            abs(cacheTimeDiff)
        }
        // The network detail is requested whether or not the cache hit.
        refreshData()
        LogUtil.writeDebug("需更新本地缓存")
        // The status is requested with the launch IDs, before fillData can replace them.
        productsViewModel.getIntegralProdStatus(prodID!!, specID!!)
    }

    override fun refreshData() {
        super.refreshData()
        reqData()
    }

    /**
     * isPost is true only for pull-to-refresh and is passed straight to the view model; the
     * loading view appears only when there is nothing to show yet.
     */
    fun reqData(isPost: Boolean = false) {
        if (prodDetailEntity == null) {
            loadPageHolder.setLoadState(LoadState.LOADING)
        }
        productsViewModel.getIntegralProdDetail(prodID!!, specID!!, isPost)

    }

    /**
     * Clicks go to this activity's onClick; observe is called from here, so LiveData results have
     * observers once binding is done.
     */
    override fun bindEvent() {
        super.bindEvent()
        tv_back.setOnClickListener(this)
        tv_kefu.setOnClickListener(this)
        tv_footer_btn.setOnClickListener(this)
        refresh_prod.setOnRefreshListener { reqData(isPost = true) }//开启下拉刷新
        refresh_prod.setEnableLoadMore(false) // 禁止加载更多
        view_pager.addOnPageChangeListener(
                object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {
                    }

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    }

                    override fun onPageSelected(position: Int) {
                    }
                }
        )
        observe()
    }

    private fun observe() {
        // Every error closes the progress dialog, but only detail errors are handled further:
        // cached content stays visible, otherwise the error or empty view is shown.
        productsViewModel.errorLiveData.observe(this) {
            dismissProgressDialog()
            if (it.type == "getIntegralProdDetail") {
                if (prodDetailEntity == null) {
                    showEmptyOrError(loadPageHolder, it)
                }
                refresh_prod.finishRefresh()
            }
        }
        productsViewModel.scoreProdDetailLiveData.observe(this) { prodDetailEntity ->
            if (prodDetailEntity.info?.ID != prodID) {
                LogUtil.writeDebug("不是当前产品的数据")
                return@observe
            }
            // The spec check applies only when a real spec is set, not for "0".
            if (!specID.isNullOrEmpty() && specID != "0") {
                if (prodDetailEntity.info.prodSpecsDetailID != specID) {
                    LogUtil.writeDebug("不是当前的规格数据")
                    return@observe
                }
            }
            // The entity is serialised again so that the stored JSON matches what
            // loadLocalOrNetData parses back.
            val jsonStr = NetPkgUtil.gson.toJson(prodDetailEntity)
            refresh_prod.finishRefresh()
            this.jsonStr = jsonStr
            this.prodDetailEntity = prodDetailEntity
            if (prodDetailEntity?.info?.prodStatus == "2") {
                loadPageHolder.setLoadState(LoadState.EMPTY)
                loadPageHolder.setEmptyViewText("该商品已下架")
            } else {
                loadPageHolder.setLoadState(LoadState.SUCCESS)
                fillData()
            }


            // Reading the extra here, not specID, keeps this key identical to the one
            // loadLocalOrNetData reads on the next launch; the time key uses only prodID.
            val cacheSpecID = intent.getStringExtra("specID").let { if (it.isNullOrEmpty()) "0" else it }
            ProdNetSPUtil.saveString(
                    "prod_detail_cache_data" + prodID + cacheSpecID,
                    jsonStr
            )
            ProdNetSPUtil.saveLong(
                    "prod_detail_cache_time_data" + prodID,
                    AppUtil.getServerTime()
            )
            handleStatus()
            updateStatusView()
        }
        // Each status is stored under the specID current on arrival, but it is applied only when
        // its own specID matches.
        productsViewModel.integralProdStatusLiveData.observe(this) {
            prodStatusMap[specID!!] = it
            if (specID == it.specID) {
                prodDetailStatus = it
                prodDetailFragment?.prodDetailStatus = it
                handleStatus()
            }
        }
    }

    /**
     * Shows the balance only when logged in, then redraws the footer, price and inventory through
     * updateStatusView.
     */
    private fun handleStatus() {
        if (loginState) {
            tv_my_score.text = NetDataManager.getIntegralBalanceEntity().integralNum.toString()
        }
        updateStatusView()

    }

    /**
     * Back and customer service work without login; every other click needs login and then a
     * network connection, in that order.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        if (v?.id == R.id.tv_back) {
            onBackPressed()
            return
        }
        if (v?.id == R.id.tv_kefu) {
            AppUtil.gotoService()
            GlobalScopeNetManager.submitPointData(
                    "首页/积分商城/积分商品详情页",
                    "客服"
            )
            return
        }
        if (!loginState) {
            LoginByWechatActivity.start(mThis)
            return
        }
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showNetUnAvailableToast()
            return
        }
        if (v != null && v.id == R.id.tv_footer_btn) {
            execBottomBtn(v)
            return
        }
    }

    /**
     * If detail or status is missing, the status is requested again and the user is asked to wait;
     * the click is not queued.
     */
    fun execBottomBtn(view: View) {
        if (!loginState) {
            LoginByWechatActivity.start(mThis)
            return
        }
        if (prodDetailEntity == null || prodDetailStatus == null) {
            ToastUtil.showToastShort("正在加载，请稍后。。。")
            productsViewModel.getIntegralProdStatus(prodID!!, specID!!)
            return
        }
        if (view.id == R.id.tv_footer_btn) {
            when {
                footerBtnType == footerBtn_normal -> {
                    normalBuy()
                    GlobalScopeNetManager.submitPointData(
                            "首页/积分商城/积分商品详情页",
                            "立即购买"
                    )
                }

                // is_pay is only chosen when unpaidOrderID is non-empty and not "0", so an order
                // ID is passed here.
                footerBtnType == footerBtn_is_pay -> ScoreOrderDetailActivity.start(
                        mThis,
                        prodDetailStatus!!.unpaidOrderID
                )
                footerBtnType == footerBtn_score_lack -> {
                    ScoreInviteActivity.start(mThis)
                }
            }
            return
        }
    }

    /**
     * Priority order: unpaid order, then balance below price, then purchase limit, then stock.
     * With a balance of 300 and a price of 500 the result is score_lack even if stock is 0. When
     * the user is logged out or no status has arrived, the state is normal.
     */
    private fun updateFooterBtn() {
        footerBtnType = footerBtn_normal
        // A local copy lets the null check smart-cast below.
        var prodDetailStatus = prodDetailStatus
        if (loginState && prodDetailStatus != null) {
            if (!prodDetailStatus.unpaidOrderID.isNullOrEmpty() && prodDetailStatus.unpaidOrderID != "0") {
                footerBtnType = footerBtn_is_pay
            } else {
                val integralNum = NetDataManager.getIntegralBalanceEntity().integralNum
                // prodDetailEntity!! throws if a status arrives before any detail; on that path
                // updateStatusView swallows the exception.
                if (integralNum < prodDetailEntity!!.info.integral) {
                    footerBtnType = footerBtn_score_lack
                } else if (prodDetailStatus.payExceedStatus == 1) {
                    //1：已达到购买上限
                    footerBtnType = footerBtn_buy_max
                } else if (prodDetailStatus.isLimitInventory == 1 && prodDetailStatus.inventory < 1) {
                    footerBtnType = footerBtn_stock_lack
                }
            }
        }
        // The text and enabled flag follow the chosen state; only stock_lack and buy_max disable
        // the button.
        when (footerBtnType) {
            footerBtn_normal -> {
                tv_footer_btn.text = "立即购买"
                tv_footer_btn.isEnabled = true
            }
            footerBtn_is_pay -> {
                tv_footer_btn.text = "去支付"
                tv_footer_btn.isEnabled = true

            }
            footerBtn_stock_lack -> {
                tv_footer_btn.text = "库存不足"
                tv_footer_btn.isEnabled = false

            }
            footerBtn_buy_max -> {
                tv_footer_btn.text = "已达到购买上限"
                tv_footer_btn.isEnabled = false

            }
            footerBtn_score_lack -> {
                tv_footer_btn.text = "积分不足，获取积分"
                tv_footer_btn.isEnabled = true

            }
        }

    }

    /**
     * The product info goes through a static field on OrderConfirmActivity, so it must be set
     * before start.
     */
    fun normalBuy() {
        OrderConfirmActivity.prodDetail = prodDetailEntity?.info
        OrderConfirmActivity.start(mThis, 1, null)
    }


    /**
     * Keyed by the specID that was current when each status arrived.
     */
    val prodStatusMap = HashMap<String, IntegralProdStatus>()
    /**
     * The IDs are replaced first, so the status request at the end uses the server's spec.
     */
    private fun fillData() {
        if (prodDetailEntity == null) {
            return
        }
        // IDs are replaced by the server's values, so later status requests use the spec the
        // server returned. The cache stays keyed by the spec the screen was opened with.
        prodID = prodDetailEntity?.info?.ID
        specID = prodDetailEntity?.info?.prodSpecsDetailID

        // The previous video view is destroyed before the header is given new images.
        logo_video_view?.destroy()
        prod_logo.setData(prodDetailEntity?.info?.prodMainDiagram, prodDetailEntity?.info?.prodSecondDiagram, null)
        // refresh true always rebuilds the pager, even when the orientation is unchanged.
        createFragment(true)
        updateFooterBtn()
        productsViewModel.getIntegralProdStatus(prodID!!, specID!!)



        if (loginState) {
            tv_my_score.text = NetDataManager.getIntegralBalanceEntity().integralNum.toString()
        }
    }


    /**
     * Exceptions are swallowed, including the one updateFooterBtn raises when no detail exists
     * yet.
     */
    private fun updateStatusView() {
        try {
            updateFooterBtn()

            prodDetailFragment?.updatePrice()

            //库存
            prodDetailFragment?.updateInventory()
        } catch (e: Exception) {
        }
    }

    /* 处理屏幕旋转相关 */

    /**
     * 新配置信息
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

    }

    /**
     * 销毁
     */
    override fun onDestroy() {
        super.onDestroy()
        // Releases the header video view with the activity.
        logo_video_view?.destroy()
    }


    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * With refresh false it only rebuilds when the orientation differs from isLandscapeFragment;
     * for example, landscape with the flag true returns at once.
     */
    private fun createFragment(refresh: Boolean = false) {
        if (!refresh) {
            if (PolyvScreenUtils.isLandscape(mThis)) {
                if (isLandscapeFragment) {
                    return
                }
            } else if (!isLandscapeFragment) {
                return
            }
        }
        //用于移除之前添加的
        val manager = supportFragmentManager
        val fmFragments = manager.fragments
        if (!fmFragments.isNullOrEmpty()) {
            val transaction = manager.beginTransaction()

            // Only detail fragments are removed. The commit is immediate and allowed after the
            // state is saved, and fragments is cleared so the adapter gets only the new page.
            fmFragments.forEach {
                if (it is ScoreProdDetailFragment) {
                    transaction.remove(it)
                }
            }
            transaction.commitNowAllowingStateLoss()
            manager.executePendingTransactions()
            fragments.clear()
        }
        val fragmentNames = ArrayList<String>()
        // Without a detail it returns after the removal, leaving the pager's previous adapter in
        // place.
        val prodDetail = prodDetailEntity ?: return
        val prodDetailFragment = ScoreProdDetailFragment()
        this.prodDetailFragment = prodDetailFragment
        prodDetailFragment.prodInfo = prodDetail.info
        fragments.add(prodDetailFragment)
        //根据分类ID判断展示什么名字
        //是否展示tab
        var needShowCatalog: String? = null
        // isOneToOne 1 gives a schedule title, allowedCatalogue 2 or category 8 gives no second
        // title, and anything else gives a catalogue title; the adapter still holds one fragment.
        if (prodDetail.info.isOneToOne == 1) {
            needShowCatalog = "时间表"
        } else if (prodDetail.info?.allowedCatalogue == 2) {
        } else if (prodDetail.info?.prodCategoryID == 8) {
        } else {
            needShowCatalog = "目录"
        }
        fragmentNames.add("详情")
        if (!needShowCatalog.isNullOrEmpty()) {
            fragmentNames.add(needShowCatalog!!)
        }
        val adapter = CommonFragmentPagerAdapter(fragments, manager)
        adapter.pageTitles = fragmentNames
        // Old page views are cleared before the new adapter is attached.
        view_pager.removeAllViewsInLayout()
        view_pager.adapter = adapter
        view_pager.offscreenPageLimit = 2
    }

    /**
     * Shared between createFragment and the pager adapter it builds.
     */
    val fragments = ArrayList<Fragment>()

    /**
     * Runs on the main thread. Payment and login events read the balance again and refetch the
     * purchase status, order closing the status only; none refetches the detail. A balance read
     * redraws the score and the footer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when (event.key) {

            "integral_order_pay_success", "login_success" -> {
                LogUtil.writeDebug("订单或登录发生变化")
                NetDataManager.getIntegralInfo()
                // Uses the current IDs, which are the server's once fillData has run.
                productsViewModel.getIntegralProdStatus(prodID!!, specID!!)
            }
            "user_integral_info" -> handleStatus()
            "close_integral_order" ->
                productsViewModel.getIntegralProdStatus(prodID!!, specID!!)
        }
    }

    val sb: StringBuilder = StringBuilder()

}
