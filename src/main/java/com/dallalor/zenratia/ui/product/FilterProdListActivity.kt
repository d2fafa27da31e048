/*
 * Shows a paged, pull-to-refresh list of products filtered by an integer type, with a title, both
 * taken from the launching intent. initData builds the list and adapter and then calls
 * refreshData, which asks ProductsViewModel for the first page using project and area IDs read
 * from SharePreferencesUtil. bindEvent observes the view model's result and error LiveData and
 * wires the refresh and load-more gestures. The isRefresh flag, set before each request, decides
 * whether the next result replaces or appends to the adapter, and currentPage counts the pages
 * actually received so load-more can ask for the next one. Tapping an item opens its detail screen
 * and submits a tracking point.
 */
package com.dallalor.zenratia.ui.product

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.data.PAGE_SIZE
import com.dallalor.zenratia.data.PAGE_START
import com.dallalor.zenratia.entity.PageDataEntity
import com.dallalor.zenratia.entity.ProdIntroEntity
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.ProductsViewModel
import kotlinx.android.synthetic.main.activity_recycler_view.*

class FilterProdListActivity : AppBaseActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_recycler_view
    }

    var adapter: HorizontalProductAdapter? = null
    // True while the pending request is a first-page refresh; both observers read it to choose
    // replace versus append and which refresh-layout indicator to finish.
    private var isRefresh = true
    private var noMore = false
    var type = 0

    // Number of the last page that returned items; stays 0 until a refresh yields data, and
    // load-more falls back to a full refresh while it is 0.
    private var currentPage = 0

    // Assigned in initData; refreshData and both observers use it, so it must exist before any
    // request runs.
    private lateinit var loadPageHolder: LoadPageHolder

    private val productsViewModel: ProductsViewModel by lazy {
        ViewModelProvider(this).get(ProductsViewModel::class.java)
    }

    override fun initData() {
        super.initData()

        val title = intent.getStringExtra("arg")
        // Defaults to 0 when the extra is absent; the value is passed unchanged to every
        // getFreeProds call.
        type = intent.getIntExtra("arg1", 0)
        titlebar.setTitle(title)

        setLayoutManager()

        adapter = HorizontalProductAdapter()
        recycler_view.adapter = adapter
        recycler_view.setBackgroundResource(R.color.background_gray)

        // Only the non-pad layout gets vertical list padding; with clipToPadding off, rows still
        // scroll through the padded area.
        if (!AppUtil.isFitPadUI()) {
            val margin = resources.getDimensionPixelSize(R.dimen.activity_horizontal_half_margin)
            recycler_view.setPadding(0, margin, 0, margin)
            recycler_view.clipToPadding = false
        }

        adapter!!.setOnItemClickListener { _, _, position ->
            clickItem(position)
        }

        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(true)

        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()

        productsViewModel.freeProdsLiveData.observe(this, Observer { ret_data: PageDataEntity<ProdIntroEntity> ->
            refresh_layout.finishRefresh()
            refresh_layout.finishLoadMore()
            // A refresh replaces the whole list, while a load-more result is appended after the
            // rows already shown.
            if (isRefresh) {
                adapter?.data = ret_data.data
            } else {
                adapter?.addData(ret_data.data)
            }

            // An empty page leaves currentPage unchanged, so the next load-more asks for the same
            // page number again.
            if (isRefresh) {
                if (ret_data != null && ret_data.data.isNotEmpty()) {
                    currentPage = 1
                }
            } else {
                if (ret_data != null && ret_data.data.isNotEmpty()) {
                    currentPage++
                }
            }

            // Load-more is switched off in bindEvent and is only enabled here, once some rows
            // exist.
            if (adapter!!.data.isEmpty()) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                refresh_layout.setEnableLoadMore(true)
            }
            // Compares shown rows with the server total; for example, with 25 rows held and a
            // total of 25, the footer switches to its no-more-data state.
            noMore = adapter!!.data.size >= ret_data.total
            if (noMore) {
                refresh_layout.finishLoadMoreWithNoMoreData()
            }
            adapter!!.notifyDataSetChanged()
        })

        // On failure the rows already shown are kept and the page stays in SUCCESS; the error or
        // empty page appears only when nothing has loaded yet.
        productsViewModel.errorLiveData.observe(this, Observer { error_bean: LiveDataErrorBean ->
            if (adapter!!.data.isEmpty()) {
                showEmptyOrError(loadPageHolder, error_bean)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            }
            if (isRefresh) {
                refresh_layout.finishRefresh()
            } else {
                refresh_layout.finishLoadMore()
            }
        })

        refresh_layout.setOnRefreshListener {
            refreshData()
        }
        refresh_layout.setOnLoadMoreListener {
            isRefresh = false
            // Requests the page after the last one received; with no page received yet, a
            // load-more behaves as a refresh.
            if (currentPage > 0) {
                productsViewModel.getFreeProds(SharePreferencesUtil.getString("PROJID"), SharePreferencesUtil.getString("AREAID"), currentPage + 1, PAGE_SIZE,type)
            } else {
                refreshData()
            }
        }
        refresh_layout.setEnableLoadMore(false)
    }

    private fun clickItem(position: Int) {
        val prodIntroEntity = adapter!!.data[position]

        ProductDetailActivity.start(mThis, prodIntroEntity.prodBasicID, prodIntroEntity.prodDetailID)
        // A null or unparsable price leaves 0.0, so such an item falls into the first tracking
        // branch.
        var price = 0.0
        try {
            price = prodIntroEntity.price!!.toDouble()
        } catch (e: Exception) {
        }
        // The branches are checked in order, so an item with a price below 1e-8 is reported under
        // the first label even if it also has a group-buy or flash-sale ID.
        if (price < 0.00000001) {
            GlobalScopeNetManager.submitPointData("不限", "免费产品卡片")
        } else if (prodIntroEntity.activityNews != null && prodIntroEntity.activityNews!!.groupBuyID != null && prodIntroEntity.activityNews!!.groupBuyID!!.isNotEmpty()) {
            GlobalScopeNetManager.submitPointData("不限", "限时团购产品卡片")
        } else if (prodIntroEntity.activityNews != null && prodIntroEntity.activityNews!!.flashSaleID != null && prodIntroEntity.activityNews!!.flashSaleID!!.isNotEmpty()) {
            GlobalScopeNetManager.submitPointData("不限", "限时优惠产品卡片")
        } else {
            GlobalScopeNetManager.submitPointData("不限", "普通商品卡片")
        }
    }

    override fun refreshData() {
        isRefresh = true
        noMore = false
        productsViewModel.getFreeProds(SharePreferencesUtil.getString("PROJID"), SharePreferencesUtil.getString("AREAID"), PAGE_START, PAGE_SIZE,type)
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
    }

    // Width is converted to dp; for example, 1600 px at density 2 gives 800 dp, which is over 700
    // and yields a two-column grid.
    fun setLayoutManager() {
        if (AppUtil.isFitPadUI()) {
            val displayMetrics = UIUtil.getDisplayMetrics(mThis)
            val width = displayMetrics.widthPixels / displayMetrics.density
            if (width > 700) {
                recycler_view.layoutManager = GridLayoutManager(mThis, 2)
            } else {
                recycler_view.layoutManager = LinearLayoutManager(mThis)
            }
        } else {
            recycler_view.layoutManager = LinearLayoutManager(mThis)
        }
    }

    // Re-chooses the layout manager after rotation or resize so the column count follows the new
    // width, then rebinds the existing rows.
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setLayoutManager()
        recycler_view.adapter?.notifyDataSetChanged()
    }

    companion object {
        fun start(context: Context, title: String, type: Int) {
            val starter = Intent(context, FilterProdListActivity::class.java)
                    .putExtra("arg", title)
                    .putExtra("arg1", type)
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(starter)
        }
    }

}
