/*
 * Shows a paged list of products for one activity type taken from the launching intent, with a
 * header image behind a title bar that turns opaque once the list scrolls past the header.
 * initData reads the type, styles the page, builds the adapter through setLayoutManager and asks
 * ProductsViewModel for the first page via refreshData. The LiveData observers registered in
 * bindEvent merge each returned page into the shared datas list, update currentPage and noMore,
 * and refresh the adapter. Refresh and load-more both go back to the view model, and the isRefresh
 * flag set before each request tells the observers whether to replace or append. For type 3 a
 * Handler redraws the list every second.
 */
package com.dallalor.zenratia.ui.home.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.easefun.polyvsdk.util.PolyvScreenUtils
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ThemeHelper
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.WeightImageView
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.data.PAGE_SIZE
import com.dallalor.zenratia.data.PAGE_START
import com.dallalor.zenratia.entity.ProdIntroEntity
import com.dallalor.zenratia.ui.product.detail.ProdUtil
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.ProductsViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout

/**
 * 活动商品列表页
 */
class ActivityProdListActivity : AppBaseActivity() {

    /**
     * Activity type read from the intent extra "arg"; 1, 2 and 3 pick the title, background and
     * header image, and any value below 1 closes the page in initData.
     */
    var activityType = 0
    private lateinit var loadPageHolder: LoadPageHolder
    /**
     * Set once the last page has been reached; refreshData clears it before each new first-page
     * request.
     */
    private var noMore = false
    /**
     * Number of pages loaded so far; 0 means nothing has loaded yet, which makes load-more fall
     * back to a full refresh.
     */
    private var currentPage = 0
    private val productsViewModel: ProductsViewModel by lazy {
        ViewModelProvider(this)[ProductsViewModel::class.java]
    }
    /**
     * True while the pending request is a refresh and false for load-more, so the observers know
     * whether to clear datas and which footer animation to finish.
     */
    private var isRefresh = true
    var area = ""
    var proj = "0"
    /**
     * Handed to the adapter by reference in setLayoutManager, so it is changed in place and
     * followed by notifyDataSetChanged.
     */
    val datas = ArrayList<ProdIntroEntity>()
    var headerView: View? = null
    /**
     * Header height in pixels, 0 until the first scroll-state change after the header is laid out;
     * reset whenever the adapter is rebuilt.
     */
    var headerHeight = 0
    /**
     * Running sum of vertical scroll deltas, used as the list's scroll offset; reset together with
     * headerHeight.
     */
    var totalDy = 0
    /**
     * Status bar plus title bar height, the strip the header slides under before the title should
     * appear.
     */
    var titlebar_height_status = 0
    val MSG_WHAT_FLASH_SALE = 1
    var mHandler: Handler? = null
    /**
     * Negative bottom margin applied to the header (minus 25dp in pixels), which also shifts the
     * title-bar threshold.
     */
    var headerMarginBottom = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        selfStatusBarColor = true
        super.onCreate(savedInstanceState)
        hideTitle()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_activity_prod_list
    }

    override fun initData() {
        area = HlsApp.areaID
        proj = HlsApp.projID
        activityType = intent.getIntExtra("arg", 0)
        // The type is checked before any view is touched, so an invalid page closes without
        // styling anything.
        if (activityType < 1) {
            finish()
            return
        }
        var title = ""
        val backgroundColor: Int
        // An unmatched type leaves the title empty and the background 0.
        when (activityType) {
            3 -> {
                //限时优惠
                title = "限时优惠"
                backgroundColor = -12855
            }
            2 -> {
                //限时团购
                title = "限时团购"
                backgroundColor = -201521
            }
            1 -> {
                //精品课程
                title = "精品课程"
                backgroundColor = -5970433
            }
            else -> backgroundColor = 0
        }
        findViewById<FrameLayout>(R.id.activity_root).setBackgroundColor(backgroundColor)
        findViewById<TextView>(R.id.tv_act_title).text = title
        titlebar_height_status = UIUtil.getStatusBarHeight(mThis) +
                resources.getDimensionPixelSize(R.dimen.titlebar_height)
        setLayoutManager()
        loadPageHolder =
            LoadPageHolder(findViewById<View>(R.id.fl_container) as ViewGroup)
        loadPageHolder.setBackgroundClickEnable(true)
        refreshData()
        // Only type 3 gets the ticker: each tick redraws the list and posts the next one 1000 ms
        // later, so once started it keeps running until onDestroy removes its messages.
        if (3 == activityType) {
            mHandler = object : Handler() {
                override fun handleMessage(msg: Message) {
                    if (msg.what == MSG_WHAT_FLASH_SALE) {
                        val recyclerView =
                            findViewById<RecyclerView>(R.id.recycler_view)
                        val adapter =
                            recyclerView.adapter
                        adapter?.notifyDataSetChanged()
                        mHandler?.sendEmptyMessageDelayed(MSG_WHAT_FLASH_SALE, 1000)
                    }
                }
            }
        }
    }

    /**
     * Only when the network is available, opens the product detail and reports one tracking label
     * chosen by the first rule that matches: free price, then a non-empty groupBuyID, then a
     * non-empty flashSaleID, otherwise a plain product; offline only a toast shows.
     */
    private fun clickItem(position: Int) {
        if (NetworkUtil.isNetworkAvailable()) {
            val entity = datas[position]
            ProductDetailActivity.start(
                mThis,
                entity.prodBasicID,
                entity.prodDetailID,
                entity.priceMore.toString()
            )
            // A null or non-numeric price throws and leaves price at 0.0, so such items are
            // reported as free; "12.5" instead passes on to the activity checks.
            var price = 0.0
            try {
                price = entity.price!!.toDouble()
            } catch (ignore: Exception) {
            }
            // A small tolerance treats any price up to 0.00000001 as zero.
            if (price < 0.00000001) {
                GlobalScopeNetManager.submitPointData("不限", "免费产品卡片")
                return
            }
            if (entity.activityNews != null && entity.activityNews!!.groupBuyID != null
                && entity.activityNews!!.groupBuyID!!.isNotEmpty()
            ) {
                GlobalScopeNetManager.submitPointData("不限", "限时团购产品卡片")
                return
            }
            if (entity.activityNews != null && entity.activityNews!!.flashSaleID != null
                && entity.activityNews!!.flashSaleID!!.isNotEmpty()
            ) {
                GlobalScopeNetManager.submitPointData("不限", "限时优惠产品卡片")
                return
            }
            GlobalScopeNetManager.submitPointData("不限", "普通商品卡片")
        } else {
            ToastUtil.showNetUnAvailableToast()
        }
    }

    override fun bindEvent() {
        super.bindEvent()
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        // The header has no height until laid out, so headerHeight is read lazily on scroll-state
        // changes; until then onScrolled only accumulates totalDy.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (headerHeight < 1 && headerView != null) {
                    headerHeight = headerView!!.height
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                totalDy += dy
                if (headerHeight < 1) {
                    return
                }
                // With a 900 px header, a 200 px title strip and a -75 px margin the threshold is
                // 625, so totalDy 626 shows the title and 625 hides it.
                if (headerHeight - titlebar_height_status
                        + headerMarginBottom < totalDy
                ) {
                    showTitle()
                } else {
                    hideTitle()
                }
            }
        })
        //活动商品列表
        productsViewModel.activityProdsLiveData.observe(this@ActivityProdListActivity) { pageData ->
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
            // A refresh replaces the rows, a load-more appends to them.
            if (isRefresh) {
                datas.clear()
            }
            if (!pageData!!.data.isNullOrEmpty()) {
                datas.addAll(pageData.data)
                // Countdown times are recalculated only for the newly received items.
                calcCountDown(pageData.data)
            }
            // currentPage becomes 1 after a non-empty refresh and grows by one after each
            // non-empty load-more; empty responses leave it unchanged.
            if (isRefresh) {
                if (pageData != null && pageData.data?.isNotEmpty() == true) {
                    currentPage = 1
                }
            } else {
                if (pageData != null && pageData.data?.isNotEmpty() == true) {
                    currentPage++
                }
            }
            if (datas.isEmpty()) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                // Load-more stays disabled from bindEvent until the first rows arrive.
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(true)
            }
            // With a positive total, a positive lastPage decides; otherwise loaded rows are
            // compared with total, e.g. with PAGE_SIZE 10 and total 25 the end is reached at
            // currentPage 3. A total of 0 or less means no more.
            if (pageData.total > 0) {
                noMore =
                    if (pageData.lastPage > 0) currentPage >= pageData.lastPage else currentPage * PAGE_SIZE >= pageData.total
            } else {
                noMore = true
            }
            // A positive lastPage decides noMore on its own, whatever the total says.
            if (pageData.lastPage > 0) {
                noMore = currentPage >= pageData.lastPage
            }
            if (noMore) {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMoreWithNoMoreData()
            }
            val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
            val adapter = recyclerView.adapter
            adapter?.notifyDataSetChanged()
            // Pending ticks are removed first so only one ticker chain runs, then it restarts
            // after 100 ms with the new rows.
            if (activityType == 3) {
                mHandler?.removeMessages(MSG_WHAT_FLASH_SALE)
                mHandler?.sendEmptyMessageDelayed(MSG_WHAT_FLASH_SALE, 100)
            }
        }
        // With no rows yet the error page is shown; with rows already visible they stay, and only
        // the spinner matching the request kind is stopped.
        productsViewModel.errorLiveData.observe(this@ActivityProdListActivity) { bean ->
            if (datas.isNullOrEmpty()) {
                showEmptyOrError(loadPageHolder, bean)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            }
            if (isRefresh) {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            } else {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
            }
        }
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener { refreshLayout: RefreshLayout ->
            refreshData()
        }
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener { refreshLayout: RefreshLayout ->
            if (currentPage > 0) {
                loadMore()
            } else {
                refreshData()
            }
        }
        // Load-more is disabled until the activityProdsLiveData observer sees data.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(false)
    }

    // Switches between portrait and landscape orientation
    private fun toggleOrientation(view: View) {
        if (PolyvScreenUtils.isLandscape(mThis)) {
            PolyvScreenUtils.setPortrait(mThis as Activity)
        } else {
            PolyvScreenUtils.setLandscape(mThis as Activity)
        }
    }

    override fun refreshData() {
        isRefresh = true
        noMore = false
        productsViewModel.getActivityProdList(activityType, PAGE_START, PAGE_SIZE)
        // The loading page appears only when the list is empty, so a pull-to-refresh keeps current
        // rows visible.
        if (datas.isNullOrEmpty()) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        }
    }

    fun loadMore() {
        isRefresh = false
        // Requests the page after the last one loaded; currentPage changes only when the response
        // arrives.
        productsViewModel.getActivityProdList(activityType, currentPage + 1, PAGE_SIZE)
    }

    /**
     * Title state: -1 unset, 0 hidden, 1 shown; the guards in hideTitle and showTitle skip
     * repeated calls from every scroll event.
     */
    var titleShowType = -1

    /**
     * Makes the bar transparent with a white back icon and a fully transparent status bar so the
     * header shows through.
     */
    fun hideTitle() {
        if (titleShowType == 0) {
            return
        }
        titleShowType = 0
        findViewById<RelativeLayout>(R.id.rl_title_bar).setBackgroundColor(0)
        findViewById<ImageView>(R.id.iv_act_back)
            .setImageResource(R.mipmap.icon_back_white)
        setStatusBarFullTransparent()
        findViewById<TextView>(R.id.tv_act_title).visibility = View.GONE
    }

    fun showTitle() {
        if (titleShowType == 1) {
            return
        }
        titleShowType = 1
        val bgColor = resources.getColor(R.color.background)
        findViewById<RelativeLayout>(R.id.rl_title_bar).setBackgroundColor(bgColor)
        findViewById<ImageView>(R.id.iv_act_back)
            .setImageResource(R.mipmap.icon_back)
        findViewById<TextView>(R.id.tv_act_title).visibility = View.VISIBLE
        // In night mode the status bar is coloured with the bar background directly; otherwise it
        // gets dark text on the light bar.
        if (ThemeHelper.isNightMode()) {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = bgColor //设置沉浸式状态栏的颜色（android 5.0以上）
        } else {
            setStatusBarFullBlackText()
        }
    }

    /**
     * Chooses a 2-column grid when the pad UI applies and the width exceeds 700dp, e.g. 1280 px at
     * density 1.5 is about 853dp and gives the grid; otherwise a single column. A new adapter and
     * header are built every time, so scroll tracking is reset too.
     */
    fun setLayoutManager() {
        val context: Context = mThis
        var isPad = 0
        if (AppUtil.isFitPadUI()) {
            val displayMetrics = UIUtil.getDisplayMetrics(context)
            val widthDp = displayMetrics.widthPixels / displayMetrics.density.toDouble()
            if (widthDp > 700) {
                findViewById<RecyclerView>(R.id.recycler_view).layoutManager = GridLayoutManager(context, 2)
                isPad = 1
            } else {
                findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)
                isPad = 0
            }
        } else {
            findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(mThis)
            isPad = 0
        }
        totalDy = 0
        headerHeight = 0
        val adapter = ActivityProdItemAdapter(activityType)
        headerView =
            LayoutInflater.from(mThis).inflate(
                R.layout.layout_header_activity_prod,
                findViewById(R.id.recycler_view), false)
        if (headerView != null) {
            val ivTopBg = headerView!!.findViewById<WeightImageView>(R.id.iv_activity_prod_top_bg)
            if (isPad != 0) {
                // The grid header uses a 3240:915 width-height ratio; the single-column header
                // uses 1125:1110.
                ivTopBg.setWHRatio(3240, 915)
                when (activityType) {
                    1 -> ivTopBg.setImageResource(R.drawable.bg_top_prod_recommend_h)
                    2 -> ivTopBg.setImageResource(R.drawable.bg_top_prod_group_buy_h)
                    3 -> ivTopBg.setImageResource(R.drawable.bg_top_prod_flash_sale_h)
                }
            } else {
                ivTopBg.setWHRatio(1125, 1110)
                when (activityType) {
                    1 -> ivTopBg.setImageResource(R.drawable.bg_top_prod_recommend)
                    2 -> ivTopBg.setImageResource(R.drawable.bg_top_prod_group_buy)
                    3 -> ivTopBg.setImageResource(R.drawable.bg_top_prod_flash_sale)
                }
            }
            adapter.addHeaderView(headerView!!)
            val headerParams =
                adapter.headerLayout?.layoutParams
            if (headerParams is RecyclerView.LayoutParams) {
                //计算margin
                headerMarginBottom = UIUtil.dp2px(HlsApp.instance, 25f) * -1
                headerParams.bottomMargin = headerMarginBottom
            }
        }
        // The adapter holds datas itself, which the observers fill.
        adapter.data = datas
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter.setOnItemClickListener { adapter, view, position ->
            clickItem(position)
        }
        // The rebuilt list starts at offset 0, so the title returns to its hidden state.
        hideTitle()
    }

    /**
     * Refreshes countDownTime through ProdUtil only for items with activityCountdown 2 and a
     * positive activityCustomTime, and only when the stored value is more than 1000 ms behind
     * server time; all other items keep their values.
     */
    fun calcCountDown(list: ArrayList<ProdIntroEntity>) {
        val serverTime = AppUtil.serverTime
        for (prodIntroEntity in list) {
            if (prodIntroEntity.activityCountdown == 2 && prodIntroEntity.activityCustomTime > 0) {
                if (prodIntroEntity.countDownTime < serverTime - 1000) {
                    prodIntroEntity.countDownTime =
                        ProdUtil.calcCountDownTime(
                            prodIntroEntity.activityCustomTime,
                            prodIntroEntity.beginTime,
                            prodIntroEntity.endTime
                        )
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The screen width may have changed, so the layout manager, header and adapter are rebuilt
        // to match.
        setLayoutManager()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes pending ticks so the handler stops posting once the page is gone.
        mHandler?.removeCallbacksAndMessages(null)
    }

    companion object {
        fun start(context: Context, activityType: Int) {
            val intent = Intent(context, ActivityProdListActivity::class.java)
            intent.putExtra("arg", activityType)
            if (context !is Activity) {
                // Starting an activity from a context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
