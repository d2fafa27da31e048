/*
 * Shows the logistics of one order as one page per package, with a tab strip to switch between
 * them. start() puts the order id and, when it is non-zero, the order system into the intent.
 * initData reads them back, adjusts the top background, creates the load page holder and calls
 * refreshData. refreshData shows loading and asks OrderViewModel for the logistics; the observers
 * set in bindEvent then show error, empty or success, storing the list and building the pages in
 * fillData.
 */
package com.dallalor.zenratia.ui.order

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.dallalor.core.adapter.CommonFragmentPagerAdapter
import com.dallalor.core.util.ThemeHelper
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.PagerSlidingCenterTabStrip
import com.dallalor.core.view.StatusTitleBar
import com.dallalor.core.view.WeightRelativeLayout
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.entity.OrderLogisticsBean
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.OrderViewModel
import com.dallalor.zenratia.widget.ArcView

/**
 * 订单物流页面
 */
class OrderLogisticsActivity : AppBaseActivity() {

    companion object {
        /**
         *
         * @param context Context
         * @param orderID String        订单id
         * @param prodSysType Int       订单系统
         */
        fun start(context: Context, orderID: String?, prodSysType: Int = 0) {
            // A null or empty id starts nothing, which is what lets initData read the id with !!.
            if (orderID.isNullOrEmpty()) return
            val intent = Intent(context, OrderLogisticsActivity::class.java)
            intent.putExtra("arg", orderID)
            // Zero is left out of the intent, and initData reads a missing value back as 0 anyway.
            if (prodSysType != 0) {
                intent.putExtra("arg1", prodSysType)
            }
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * 订单ID
     */
    lateinit var orderID: String

    /**
     * 订单系统
     */
    var prodSysType: Int = 0

    /**
     * viewModel
     */
    private val orderViewModel by lazy {
        ViewModelProvider(this).get(OrderViewModel::class.java)
    }

    /**
     * 各包裹信息
     */
    var datas: ArrayList<OrderLogisticsBean>? = null

    /**
     * 加载页
     */
    private lateinit var loadPageHolder: LoadPageHolder

    override fun onCreate(savedInstanceState: Bundle?) {
        selfStatusBarColor = true
        super.onCreate(savedInstanceState)
        setStatusBarFullTransparent()
    }

    override fun initData() {
        super.initData()
        orderID = intent.getStringExtra("arg")!!
        prodSysType = intent.getIntExtra("arg1", 0)
        // On pad layouts the weighted image header becomes a fixed 60dp header, and the gradient
        // title bar and arc appear only in day mode; phones keep the image header and hide the
        // arc.
        if (AppUtil.isFitPadUI()) {
            if (!ThemeHelper.isNightMode()) {
                findViewById<StatusTitleBar>(R.id.titlebar)
                    .setBackgroundResource(R.drawable.blue_gradient_common_top_bg)
                findViewById<ArcView>(R.id.av_top_bg).visibility = View.VISIBLE
            }
            findViewById<WeightRelativeLayout>(R.id.wrl_top_bg).setWeightEnable(false)
            findViewById<WeightRelativeLayout>(R.id.wrl_top_bg).layoutParams.height =
                resources.getDimensionPixelSize(R.dimen.d_60dp)
            findViewById<ImageView>(R.id.iv_top_bg).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.iv_top_bg).visibility = View.VISIBLE
            findViewById<ArcView>(R.id.av_top_bg).visibility = View.GONE
        }
        // Must be created before refreshData runs, because refreshData uses this lateinit holder.
        loadPageHolder = LoadPageHolder(
            findViewById<FrameLayout>(R.id.fl_container),
            arrayOf()
        )
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        orderViewModel.errorLiveData.observe(this) {
            showEmptyOrError(loadPageHolder, it)
        }
        orderViewModel.logisticsLiveData.observe(this) {
            // A null list and an empty list both show the empty state and leave datas and any
            // earlier pages unchanged.
            if (it.isNullOrEmpty()) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                datas = it
                fillData()
            }
        }
    }

    /**
     * Builds one tab title, numbered from 1, and one LogisticsFragment for each package, then
     * wires them to the ViewPager and the tab strip. It is only called with a non-empty list, so
     * titles.size is at least 1 in the division below.
     */
    private fun fillData() {
        //填充数据
        val titles = arrayListOf<String>()
        val fragments = arrayListOf<Fragment>()
        datas?.forEachIndexed { index, bean ->
            titles.add("包裹${index + 1}")
            fragments.add(LogisticsFragment().apply {
                data = bean
            })
        }
        val metrics = resources.displayMetrics
        val widthPixels = metrics.widthPixels - resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin) * 2
        // The scroll offset is twice the usable width divided by the tab count, with the count
        // capped at 5: for a usable width of 1000px, 3 packages give 666 and 7 packages give 400.
        findViewById<PagerSlidingCenterTabStrip>(R.id.psts).setScrollOffset(widthPixels * 2 / if (titles.size >= 5) 5 else titles.size)
        findViewById<PagerSlidingCenterTabStrip>(R.id.psts).setTabs(titles)
        findViewById<ViewPager>(R.id.view_pager).adapter =
            CommonFragmentPagerAdapter(fragments, supportFragmentManager).apply {
                setPageTitles(titles)
            }
        // With more than 3 packages every other page is kept alive, so swiping does not rebuild
        // fragments; for example, 6 packages give a limit of 5.
        if (titles.size > 3) {
            findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = titles.size - 1
        }
        // A single package needs no tabs, so the strip and its divider are hidden.
        if (titles.size > 1) {
            findViewById<PagerSlidingCenterTabStrip>(R.id.psts).visibility = View.VISIBLE
            findViewById<View>(R.id.tab_divider).visibility = View.VISIBLE
        } else {
            findViewById<PagerSlidingCenterTabStrip>(R.id.psts).visibility = View.GONE
            findViewById<View>(R.id.tab_divider).visibility = View.GONE
        }
        findViewById<PagerSlidingCenterTabStrip>(R.id.psts).setViewPager(findViewById<ViewPager>(R.id.view_pager))
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_order_logistics
    }

    /**
     * Shows loading first, so the observers in bindEvent can replace it with error, empty or
     * success once the view model answers.
     */
    override fun refreshData() {
        super.refreshData()
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        orderViewModel.getLogistics(orderID, prodSysType)
    }
}
