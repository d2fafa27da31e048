/*
 * Shows a paged list of experience products for an area passed in through start, filled by
 * ProductsViewModel in pages of 20. refreshData and the load-more listener request pages and set
 * isRefresh. The two LiveData observers read that flag to replace or append items, stop the
 * matching refresh or load-more animation, and update currentPage and the LoadPageHolder state.
 * The adapter and loadPageHolder are created in initData, and the observers and refreshData rely
 * on them being set. Tapping an item opens ProductDetailActivity when the network is available.
 */
package com.dallalor.zenratia.ui.product

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.ProductsViewModel
import kotlinx.android.synthetic.main.activity_recycler_view.*

class ExperienceProductListActivity : AppBaseActivity() {
    // Created on first use and scoped to this activity through ViewModelProvider.
    private val productsViewModel: ProductsViewModel by lazy {
        ViewModelProvider(this)[ProductsViewModel::class.java]
    }
    // Assigned in initData; later code reads it with !!, so it must be set before any of that
    // runs.
    var adapter: ExperienceProductAdapter? = null
    private lateinit var loadPageHolder: LoadPageHolder

    var area: String? = null
    // Default only; initData replaces it with the PROJID preference before any request is made.
    var proj: String = "0"

    // Number of the last page loaded. 0 means nothing is loaded yet, which makes load-more fall
    // back to a refresh.
    private var currentPage = 0
    // Shared with both observers, so a response or an error is handled as a refresh (replace) or
    // as a load-more (append).
    private var isRefresh = true
    private var noMore = false

    override fun getLayoutResId(): Int {
        return R.layout.activity_recycler_view
    }

    override fun initData() {
        area = intent.getStringExtra("arg")
        proj = SharePreferencesUtil.getString("PROJID")
        titlebar.setTitle("体验课程")
        titlebar.setTitleLineVisibility(View.VISIBLE)

        setLayoutManager()
        adapter = ExperienceProductAdapter()
        recycler_view.adapter = adapter
        // Applies the same half margin to all four sides of the list.
        val padding = resources.getDimensionPixelSize(R.dimen.activity_horizontal_half_margin)
        recycler_view.setPadding(padding, padding, padding, padding)
        adapter!!.setOnItemClickListener { adapter, view, position ->
            clickItem(position)
        }
        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(true)
        // The first load starts as soon as the views are set up.
        refreshData()
    }

    private fun clickItem(position: Int) {
        // The detail page opens only with a network connection. Otherwise a toast is shown and no
        // point data is submitted.
        if (NetworkUtil.isNetworkAvailable()) {
            val prod = adapter!!.data[position]
            ProductDetailActivity.start(
                mThis, prod.prodBasicID, prod.prodDetailID
            )
            GlobalScopeNetManager.submitPointData("不限", "免费产品卡片")
        } else {
            ToastUtil.showNetUnAvailableToast()
        }
    }

    override fun bindEvent() {
        super.bindEvent()
        productsViewModel.experienceProdsLiveData.observe(this, Observer { prods ->
            refresh_layout.finishRefresh()
            refresh_layout.finishLoadMore()

            // A refresh replaces the list, while a load-more appends the new page to it.
            if (isRefresh) {
                adapter?.data = prods.data
            } else {
                adapter?.addData(prods.data)
            }
            if (isRefresh) {
                // A refresh sets currentPage to 1, or back to 0 when it returned no items; load-more
                // only moves it when a page returned items, so no page number is skipped.
                currentPage = if (prods.data.isNotEmpty()) 1 else 0
            } else {
                if (prods.data.isNotEmpty()) {
                    currentPage++
                }
            }
            // Load-more is turned on only once the list has items, since bindEvent starts it
            // disabled.
            if (adapter!!.data.isEmpty()) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                refresh_layout.setEnableLoadMore(true)
            }
            // Compares the number of items now held with the server total. For example, with a
            // total of 45 the refresh gives 20 items, page 2 brings that to 40, and page 3 brings
            // it to 45. That reaches the total and ends load-more.
            noMore = adapter!!.data.size >= prods.total
            if (noMore) {
                refresh_layout.finishLoadMoreWithNoMoreData()
            }
            adapter!!.notifyDataSetChanged()
        })

        // An error keeps any items already shown and shows the empty or error page only when the
        // list is empty. It then stops whichever animation matches the last request.
        productsViewModel.errorLiveData.observe(this) { error ->
            if (adapter!!.data.isEmpty()) {
                showEmptyOrError(loadPageHolder, error)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            }
            if (isRefresh) {
                refresh_layout.finishRefresh()
            } else {
                refresh_layout.finishLoadMore()
            }
        }
        refresh_layout.setOnRefreshListener {
            refreshData()
        }
        refresh_layout.setOnLoadMoreListener {
            isRefresh = false
            // currentPage is 0 when no page has loaded, so load-more turns into a refresh that
            // asks for page 1.
            if (currentPage > 0) {
                productsViewModel.getExperienceProds(proj, area!!, currentPage + 1, 20)
            } else {
                refreshData()
            }
        }
        // Stays disabled until the observer receives a non-empty list.
        refresh_layout.setEnableLoadMore(false)
    }

    // Resets the paging flags and always asks for page 1 with 20 items, showing the loading page
    // while the request runs.
    override fun refreshData() {
        isRefresh = true
        noMore = false
        productsViewModel.getExperienceProds(proj, area!!, 1, 20)
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
    }

    companion object {
        /**
         * Stores area as the "arg" extra that initData reads back. A non-Activity context needs
         * FLAG_ACTIVITY_NEW_TASK to start an activity.
         */
        fun start(context: Context, area: String?) {
            val intent = Intent(context, ExperienceProductListActivity::class.java)
            intent.putExtra("arg", area)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    // Rebuilds the layout manager after a configuration change the activity handles itself, such
    // as rotation, so the column count follows the new width.
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setLayoutManager()
        val adapter = recycler_view.adapter
        adapter?.notifyDataSetChanged()
    }

    // Uses two grid columns only on the pad UI with a screen wider than 700 dp. For example, 1600
    // px at density 2.0 is 800 dp, which gives the grid. Every other case gets a single-column
    // list.
    fun setLayoutManager() {
        val context = mThis
        if (AppUtil.isFitPadUI()) {
            val displayMetrics = UIUtil.getDisplayMetrics(context)
            if (displayMetrics.run { widthPixels / density } > 700f) {
                recycler_view.layoutManager = GridLayoutManager(context, 2)
            } else {
                recycler_view.layoutManager = LinearLayoutManager(context)
            }
        } else {
            recycler_view.layoutManager = LinearLayoutManager(context)
        }
    }
}
