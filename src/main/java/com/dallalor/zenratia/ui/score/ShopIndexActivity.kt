/*
 * Shows a points store screen with a user header and points balance, a hot products grid, and a
 * paged, price-sorted grid of all products. Loading runs as a chain: refreshData requests the hot
 * list and the points info. When the hot list arrives or fails, refreshGoods requests page 1 of
 * the main list. That result either replaces or extends mAdapter, depending on isRefresh. The
 * SmartRefreshLayout listeners and the LiveData observers share currentPage, noMore and isRefresh.
 * The header is redrawn from NetDataManager when EventBus events arrive.
 */
package com.dallalor.zenratia.ui.score

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.imageview.ShapeableImageView
import com.dallalor.core.data.EventEntity
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.WeightImageView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.entity.IntegralProdEntity
import com.dallalor.zenratia.ui.login.LoginByWechatActivity
import com.dallalor.zenratia.ui.protocol.ProtocolInfoActivity
import com.dallalor.zenratia.ui.score.record.ScoreRecordActivity
import com.dallalor.zenratia.ui.score.share.ScoreInviteActivity
import com.dallalor.zenratia.ui.score.shop.ScoreProdDetailActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.OrderViewModel
import com.dallalor.zenratia.viewmodel.ProductsViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShopIndexActivity : AppBaseActivity() {


    /**
     * Grid adapter for the hot list; assigned in initData, so bindEvent, which attaches its click
     * listener, must run after initData.
     */
    lateinit var hotAdapter: ScoreGoodsAdapter

    /**
     * Grid adapter for the paged main list, whose contents are replaced on refresh and extended on
     * load more.
     */
    lateinit var mAdapter: ScoreGoodsAdapter

    /**
     * Wraps fl_container and is created in initView, which must run before initData sets it to
     * LOADING.
     */
    private lateinit var loadPageHolder: LoadPageHolder

    /**
     * True once the main list holds at least as many items as the server's reported total; passed
     * to setNoMoreData.
     */
    private var noMore = false

    /**
     * Last main-list page shown, 0 before any non-empty page arrives; load more asks for
     * currentPage + 1.
     */
    private var currentPage = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the flag is already in place while the base class's
        // onCreate runs.
        selfStatusBarColor = true
        super.onCreate(savedInstanceState)
        setStatusBarFullTransparent()
    }

    private val productsViewModel: ProductsViewModel by lazy {
        ViewModelProvider(this)[ProductsViewModel::class.java]
    }

    private val orderViewModel: OrderViewModel by lazy {
        ViewModelProvider(this)[OrderViewModel::class.java]
    }

    override fun initView() {
        super.initView()
        loadPageHolder = LoadPageHolder(findViewById<FrameLayout>(R.id.fl_container))
    }

    /**
     * Decides whether a main-list result replaces the list and ends a refresh (true) or is
     * appended and ends a load more (false); refreshGoods sets it back to true.
     */
    private var isRefresh: Boolean = true

    /**
     * Price sort sent with every main-list request, toggled between "1" and "2" by tv_goods_sore.
     */
    var priceSort = "1"

    override fun initData() {
        super.initData()
        // On the pad layout the top image gets a fixed 300dp height, and its bitmap is swapped for
        // a gradient background with weighting off.
        if (AppUtil.isFitPadUI()) {
            findViewById<WeightImageView>(R.id.iv_shop_top_bg).layoutParams.height =
                UIUtil.dp2px(mThis, 300F)
            findViewById<WeightImageView>(R.id.iv_shop_top_bg).setImageBitmap(null)
            findViewById<WeightImageView>(R.id.iv_shop_top_bg).setBackgroundResource(R.drawable.gradient_score_shop_top_bg)
            findViewById<WeightImageView>(R.id.iv_shop_top_bg).setWeightEnable(false)
        }
        updateUserInfo()
        updateScoreInfo()
        hotAdapter = ScoreGoodsAdapter()
        mAdapter = ScoreGoodsAdapter()
        findViewById<RecyclerView>(R.id.rv_goods).adapter = mAdapter
        findViewById<RecyclerView>(R.id.rv_hot_goods).adapter = hotAdapter
        setLayoutManager()
        // The LOADING state stays up until refreshGoods switches it to SUCCESS, which happens only
        // after the hot list returns or fails.
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        refreshData()
        ImgLoader.displayGif(
            mThis,
            R.drawable.icon_score_shop_invite_anim,
            findViewById(R.id.iv_score_invite_anim)
        )
    }

    override fun bindEvent() {
        super.bindEvent()
        findViewById<TextView>(R.id.tv_rule).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_goods_more).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_user_info).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_goods_sore).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_score_record).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_score_balance).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.vg_invite).setOnClickListener(this)

        findViewById<SmartRefreshLayout>(R.id.refresh_layout).apply {
            setOnRefreshListener {
                if (NetworkUtil.isNetworkAvailable()) {
                    refreshData()
                } else {
                    delayFinishRefresh(this)
                }
            }
            setOnLoadMoreListener {
                this@ShopIndexActivity.isRefresh = false
                // Example: after a refresh with data, currentPage is 1, so this asks for page 2;
                // if no page has yet come back non-empty, it asks for page 1.
                val page = if (currentPage > 0) {
                    currentPage + 1
                } else 1
                productsViewModel.getIntegralProductList(
                    "0",
                    priceSort,
                    page
                )
            }
            // Load more stays off until the main-list observer sees a non-empty list, so paging
            // cannot start before the first page.
            setEnableLoadMore(false)
        }

        observeNetData()

        hotAdapter.setOnItemClickListener { _, _, position ->
            clickItem(hotAdapter.getItem(position))
        }
        mAdapter.setOnItemClickListener { _, _, position ->
            clickItem(mAdapter.getItem(position))
        }
    }

    private fun observeNetData(){
        productsViewModel.errorLiveData.observe(this) {
            when (it.type) {
                "getIntegralProductList1" -> {
                    // Even when the hot-list request fails, the main list is still requested and
                    // the hot section falls back to its empty view.
                    refreshGoods()
                    checkHotGoods()
                }
                "getIntegralProductList2" -> {
                    // On a main-list failure, only the indicator matching the request that failed
                    // is closed.
                    if (isRefresh) {
                        findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
                    }
                    checkMoreGoods()
                }
            }
        }

        productsViewModel.scoreHotGoodsLiveData.observe(this) {
            // A null data field is turned into an empty list so that checkHotGoods shows the empty
            // text rather than a stale grid.
            if (it.data == null) {
                hotAdapter.data = ArrayList()
            } else {
                hotAdapter.data = it.data
            }
            hotAdapter.notifyDataSetChanged()
            refreshGoods()
            checkHotGoods()
        }
        productsViewModel.scoreGoodsLiveData.observe(this) {
            // An empty result on refresh clears the list; on load more, the items already shown
            // are kept. The early return leaves currentPage and noMore unchanged.
            if (it?.data == null) {
                if (isRefresh) {
                    mAdapter.data = ArrayList()
                    mAdapter.notifyDataSetChanged()
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
                }
                return@observe
            }
            if (isRefresh) {
                mAdapter.data = it.data
            } else {
                mAdapter.addData(it.data)
            }
            // Page numbers move only on non-empty results, so an empty load-more page does not
            // skip ahead on the next request.
            if (isRefresh) {
                if (it.data.isNotEmpty()) {
                    currentPage = 1
                }
            } else {
                if (it.data.isNotEmpty()) {
                    currentPage++
                }
            }
            // Load more is only switched on here and never switched back off in this class.
            if (mAdapter.data.isNotEmpty())
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(true)

            // Example: 20 items loaded with total 20 gives noMore true, so the footer shows no
            // more data and load more stops.
            noMore = mAdapter.data.size >= it.total
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(noMore)
            mAdapter.notifyDataSetChanged()
            checkMoreGoods()
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            com.zenratia.A6072114656807.R.id.tv_rule -> {
                if (NetworkUtil.isNetworkAvailable()) {
                    val url = "P2024010890d46d"//平台积分规则
                    ProtocolInfoActivity.start(mThis, url, "活动规则")
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }

            com.zenratia.A6072114656807.R.id.tv_goods_more -> {
                // View.top is measured from the view's own parent, so the two tops are added to
                // get the all-goods section's offset inside the scroll content.
                val topHot = findViewById<LinearLayout>(R.id.ll_shop).top
                val top = findViewById<LinearLayout>(R.id.ll_all_goods).top
                findViewById<NestedScrollView>(R.id.nested_scroll_view).smoothScrollTo(0, topHot + top)
            }

            com.zenratia.A6072114656807.R.id.tv_goods_sore -> {
                if (NetworkUtil.isNetworkAvailable()) {
                    // Changing the sort reloads from page 1 through refreshGoods, which resets
                    // isRefresh and noMore so the new order replaces the old list.
                    priceSort = if (priceSort == "1") {
                        "2"
                    } else "1"
                    refreshGoods()
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }

            com.zenratia.A6072114656807.R.id.cl_user_info -> {
                // Logged-in users get no action here; only the logged-out header opens login.
                if (!loginState) {
                    LoginByWechatActivity.start(mThis)
                }
            }

            com.zenratia.A6072114656807.R.id.cl_score_balance, com.zenratia.A6072114656807.R.id.cl_score_record -> {
                val context: Context = this
                val intent = Intent(context, ScoreRecordActivity::class.java)
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            }

            com.zenratia.A6072114656807.R.id.vg_invite -> {
                if (loginState) {
                    ScoreInviteActivity.start(mThis)
                } else {
                    LoginByWechatActivity.start(mThis)
                }
                // The tracking point is sent whether the tap led to the invite screen or to login.
                GlobalScopeNetManager.submitPointData(
                    "首页/积分商城",
                    "邀请注册"
                )
            }
        }
    }

    private fun clickItem(item: IntegralProdEntity) {
        // Product details need a login, so logged-out taps go to login instead; the click is
        // tracked in both cases.
        if (loginState) {
            ScoreProdDetailActivity.start(mThis, item.ID, item.prodSpecsID)
        } else {
            LoginByWechatActivity.start(mThis)
        }
        GlobalScopeNetManager.submitPointData(
            "首页/积分商城",
            "积分商品卡片"
        )
    }

    override fun refreshData() {
        super.refreshData()
        // This request feeds the hot list (scoreHotGoodsLiveData); its completion, through the
        // observer or error type 1, triggers refreshGoods for the main list.
        productsViewModel.getIntegralProductList(
            "1",
            "0",
            1
        )
        NetDataManager.getIntegralInfo()
    }

    private fun refreshGoods() {
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
        // Resetting these makes the next main-list result replace the list and clear the no-more
        // state, even after earlier load-more calls.
        isRefresh = true
        noMore = false
        productsViewModel.getIntegralProductList(
            "0",
            priceSort,
            1
        )
    }

    /**
     * Chooses between the hot grid and its empty text, based only on what hotAdapter currently
     * holds.
     */
    private fun checkHotGoods() {
        if (hotAdapter.data.isEmpty()) {
            findViewById<RecyclerView>(R.id.rv_hot_goods).visibility = GONE
            findViewById<TextView>(R.id.tv_empty_hot).visibility = VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_empty_hot).visibility = GONE
            findViewById<RecyclerView>(R.id.rv_hot_goods).visibility = VISIBLE
        }
    }

    private fun checkMoreGoods() {
        if (mAdapter.data.isEmpty()) {
            findViewById<RecyclerView>(R.id.rv_goods).visibility = GONE
            findViewById<TextView>(R.id.tv_empty_goods).visibility = VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_empty_goods).visibility = GONE
            findViewById<RecyclerView>(R.id.rv_goods).visibility = VISIBLE
        }
    }

    private fun setLayoutManager() {
        val context = mThis
        if (AppUtil.isFitPadUI()) {
            // Span count is screen width divided by 167dp, rounded to the nearest whole number.
            // Example: 1600px wide at density 2 gives 1600 / 334 ≈ 4.79, plus 0.5 = 5.29, so 5
            // columns.
            val spanCount = (UIUtil.getDisplayMetrics(context).widthPixels.toFloat() / UIUtil.dp2px(
                context,
                167F
            ) + 0.5).toInt()
            findViewById<RecyclerView>(R.id.rv_goods).layoutManager =
                GridLayoutManager(context, spanCount)
            findViewById<RecyclerView>(R.id.rv_hot_goods).layoutManager =
                GridLayoutManager(context, spanCount)
        } else {
            findViewById<RecyclerView>(R.id.rv_goods).layoutManager = GridLayoutManager(context, 2)
            findViewById<RecyclerView>(R.id.rv_hot_goods).layoutManager =
                GridLayoutManager(context, 2)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A rotation changes the screen width, so the span count is recomputed and both grids are
        // rebound to the new layout.
        setLayoutManager()
        mAdapter.notifyDataSetChanged()
        hotAdapter.notifyDataSetChanged()
    }

    private fun updateUserInfo() {
        if (loginState) {
            findViewById<LinearLayout>(R.id.cl_score).visibility = VISIBLE
            findViewById<TextView>(R.id.tv_un_login).visibility = GONE
            findViewById<TextView>(R.id.tv_phone).visibility = VISIBLE
            findViewById<TextView>(R.id.tv_nick).visibility = VISIBLE
            findViewById<TextView>(R.id.tv_custom_id).visibility = VISIBLE
            // If logged in but no user info is cached yet, the logged-in views are shown with
            // whatever text they already had.
            val userInfo = NetDataManager.userInfoBean ?: return
            var nickName = userInfo.nickname
            // Name falls back from nickname to fullname, then to a single space so the view is
            // never blank-sized.
            if (nickName.isNullOrEmpty()) {
                nickName = userInfo.fullname
            }
            if (nickName.isNullOrEmpty()) {
                nickName = " "
            }
            findViewById<TextView>(R.id.tv_nick).text = nickName
            val mobile = if (userInfo.mobile.isNullOrEmpty()) {
                "未绑定手机"
            } else {
                userInfo.mobile
            }
            findViewById<TextView>(R.id.tv_phone).text = mobile
            findViewById<TextView>(R.id.tv_custom_id).text = "ID:${userInfo.customerID}"
            ImgLoader.displayWithPlaceholder(
                mThis,
                userInfo.avatar,
                findViewById(R.id.iv_user_head),
                R.drawable.head_default
            )
        } else {
            findViewById<LinearLayout>(R.id.cl_score).visibility = GONE
            findViewById<TextView>(R.id.tv_un_login).visibility = VISIBLE
            findViewById<TextView>(R.id.tv_phone).visibility = GONE
            findViewById<TextView>(R.id.tv_nick).visibility = GONE
            findViewById<TextView>(R.id.tv_custom_id).visibility = GONE
            findViewById<ShapeableImageView>(R.id.iv_user_head)
                .setImageResource(R.drawable.head_default)
        }
    }

    private fun updateScoreInfo() {
        // 2 为冻结状态
        if (NetDataManager.integralBalanceEntity.freezeIntegralStatus == 2) {
            findViewById<TextView>(R.id.tv_score_balance)
                .setTextColor(Color.parseColor("#ffd5d5d5"))
            findViewById<TextView>(R.id.tv_score_balance).setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.icon_score_freeze,
                0
            )
        } else {
            findViewById<TextView>(R.id.tv_score_balance)
                .setTextColor(resources.getColor(R.color.gray3))
            // Clears any freeze icon set by the frozen branch, so the balance returns to plain
            // text when the status changes.
            findViewById<TextView>(R.id.tv_score_balance).setCompoundDrawables(
                null,
                null,
                null,
                null
            )
        }
        findViewById<TextView>(R.id.tv_score_balance)
            .text = NetDataManager.integralBalanceEntity.integralNum.toString()
    }

    /**
     * Runs on the main thread, so the header views can be updated directly when another screen
     * posts user or points changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(bean: EventEntity) {
        when (bean.key) {
            "user_info" -> {
                updateUserInfo()
            }
            "user_integral_info" -> {
                updateScoreInfo()
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_score_shop_index
    }


}
