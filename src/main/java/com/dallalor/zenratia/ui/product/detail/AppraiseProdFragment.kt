/*
 * Shows a paged list of appraisals for the spec ID passed in the "arg" argument, using a
 * ProductsViewModel shared with the hosting activity. refreshData asks for page 1 and loadMoreData
 * asks for currentPage + 1. Both set isRefresh first so the LiveData observers know whether to
 * replace or append rows and which refresh-layout indicator to finish. The observers merge each
 * result into datas, the list the adapter renders, then update paging state and the LoadPageHolder
 * loading, empty or error page.
 */
package com.dallalor.zenratia.ui.product.detail

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.base.AppBaseFragment
import com.dallalor.zenratia.bean.AppraiseBean
import com.dallalor.zenratia.viewmodel.ProductsViewModel
import kotlinx.android.synthetic.main.fragment_recycler_view.*

/**
 * 产品评价列表
 */
class AppraiseProdFragment : AppBaseFragment() {

    // Scoped to the hosting activity, so its LiveData is shared with anything else that uses that
    // activity's ProductsViewModel; the cast throws if the host is not an AppBaseActivity.
    private val productsViewModel: ProductsViewModel by lazy {
        ViewModelProvider(activity as AppBaseActivity).get(ProductsViewModel::class.java)
    }

    lateinit var mAdapter: AppraiseProdAdapter

    //是否下拉刷新
    private var isRefresh = true
    // This same instance is handed to the adapter and changed in place before
    // notifyDataSetChanged, so assigning a new list would leave the adapter showing the old one.
    var datas: ArrayList<AppraiseBean> = ArrayList()
    // Count of pages that returned rows; 0 means nothing has loaded yet, which makes load-more
    // fall back to a refresh.
    private var currentPage = 0
    private var noMore = false
    var specID: String? = null

    private lateinit var loadPageHolder: LoadPageHolder

    override fun getLayoutResId(): Int {
        return R.layout.fragment_recycler_view
    }

    override fun initData() {
        super.initData()
        val bundle: Bundle? = arguments
        specID = bundle?.getString("arg")
        // The error LiveData is shared, so only errors tagged "getAppraiseList" are handled; if
        // rows are already showing they stay visible instead of the error page.
        productsViewModel.errorLiveData.observe(this, { bean ->
            if ("getAppraiseList" == bean.type) {
                if (datas.isEmpty()) {
                    showEmptyOrError(loadPageHolder, bean)
                } else {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                }
                if (isRefresh) {
                    refresh_layout.finishRefresh()
                } else {
                    refresh_layout.finishLoadMore()
                }
            }
        })
        // A null entity or null data returns early, leaving datas and paging state unchanged.
        productsViewModel.appraiseListLiveData.observe(this, { entity->
            if (entity?.data == null) {
                if (datas.isEmpty()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                }
                return@observe
            }
            if (isRefresh) {
                datas.clear()
            }
            val list = entity.data
            if (!list.isNullOrEmpty()) {
                datas.addAll(list)
            }
            refresh_layout.finishRefresh()
            refresh_layout.finishLoadMore()

            // Example: a refresh returning 10 rows sets currentPage to 1, so the next load-more
            // asks for page 2; an empty page leaves the counter alone, so the same page is asked
            // for again.
            if (isRefresh) {
                if (list.isNotEmpty()) {
                    currentPage = 1
                }
            } else {
                if (list.isNotEmpty()) {
                    currentPage++
                }
            }
            if (datas.isEmpty()) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                refresh_layout.setEnableLoadMore(true)
            }
            // Example: with total 25, after three pages of 10 rows datas holds 30 rows, 30 >= 25,
            // so the footer switches to no-more-data.
            noMore = datas.size >= entity.total
            if (noMore) {
                refresh_layout.finishLoadMoreWithNoMoreData()
            }
            mAdapter.notifyDataSetChanged()
        })
        // Load-more starts disabled and is only switched on once a result leaves datas non-empty.
        refresh_layout.setEnableRefresh(true)
        refresh_layout.setEnableLoadMore(false)
        val layoutInflater = LayoutInflater.from(activity)
        mAdapter = AppraiseProdAdapter(layoutInflater)
        mAdapter.data = datas
        recycler_view.adapter = mAdapter
        recycler_view.setBackgroundResource(R.color.background_gray)
        val thickness = resources.getDimensionPixelSize(R.dimen.item_large_divider)
        val itemDecoration = RecyclerViewItemDecoration.Builder(activity).color(Color.TRANSPARENT)
            .thickness(thickness).firstLineVisible(true).lastLineVisible(true).create()
        recycler_view.addItemDecoration(itemDecoration)


        // Must be created before refreshData below, which may set its state to LOADING.
        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(true)
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        // With no page loaded yet, pulling up restarts from page 1 instead of asking for page 1 as
        // "more".
        refresh_layout.setOnLoadMoreListener {
            if (currentPage > 0) {
                loadMoreData()
            } else {
                refreshData()
            }
        }
        refresh_layout.setOnRefreshListener {
            // Without a network no request is made, and delayFinishRefresh closes the pull
            // indicator.
            if (NetworkUtil.isNetworkAvailable()) {
                refreshData()
            } else {
                delayFinishRefresh(refresh_layout)
            }
        }
    }

    override fun refreshData() {
        // The full-page loader shows only when the list is empty, so pulling to refresh keeps
        // existing rows visible; specID!! throws if no "arg" was supplied.
        if (datas.isEmpty()) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        }
        isRefresh = true
        productsViewModel.getAppraiseList(specID!!, 1)
    }

    private fun loadMoreData() {
        // false tells the observers to append the page and to finish the load-more indicator on
        // error.
        isRefresh = false
        productsViewModel.getAppraiseList(specID!!, currentPage + 1)
    }

}
