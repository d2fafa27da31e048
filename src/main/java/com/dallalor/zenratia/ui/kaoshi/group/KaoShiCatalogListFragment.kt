/*
 * Shows a paged, pull-to-refresh list of exam catalog entries loaded through StudyViewModel.
 * initData sets up the layout, adapter and load-state holder, then calls refreshData to request
 * page 1. bindEvent uses the adapter that initData creates, so it must run after initData. The
 * catalog observer either replaces or appends the returned items, depending on isRefresh, and
 * moves currentPage forward. It ends load-more once the item count reaches the server total.
 * Tapping an item opens KaoShiIndexActivity, but only while the network is available.
 */
package com.dallalor.zenratia.ui.kaoshi.group

import android.content.Context
import android.content.res.Configuration

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseFragment
import com.dallalor.zenratia.entity.KaoshiCatalogEntity
import com.dallalor.zenratia.ui.kaoshi.KaoShiIndexActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.StudyViewModel
import kotlinx.android.synthetic.main.fragment_recycler_view.*

class KaoShiCatalogListFragment : AppBaseFragment() {
    // Last page number loaded with data; 0 means nothing has been loaded yet, so load-more falls
    // back to a full refresh.
    private var currentPage = 0
    // Tells both observers whether a response answers a refresh, which replaces the list, or a
    // load-more, which appends to it.
    private var isRefresh = true
    private var noMore = false
    lateinit var adapter: MyKaoShiCatalogAdapter

    var type: String = ""
    private lateinit var loadPageHolder: LoadPageHolder

    private val studyViewModel: StudyViewModel by lazy {
        ViewModelProvider(this).get(StudyViewModel::class.java)
    }

    override fun initData() {
        super.initData()
        setLayoutManager()
        recycler_view.setBackgroundColor(resources.getColor(R.color.background_gray))
        val pading = resources.getDimensionPixelSize(R.dimen.activity_horizontal_half_margin)
        recycler_view.setPadding(pading, pading, pading, pading)
        recycler_view.clipToPadding = false

        adapter = MyKaoShiCatalogAdapter()
        recycler_view.adapter = adapter
        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(true)
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()

        adapter.setOnItemClickListener { adapterT, view, i ->
            clickItem(adapter.getItem(i))
        }

        // On null data, a refresh clears the list while a load-more keeps what is shown; both stop
        // their spinner and show the empty page if the list is empty.
        studyViewModel.kaoshiCatalogLiveData.observe(this, Observer {
            if (it?.data == null) {
                if (isRefresh) {
                    adapter.data = arrayListOf()
                    adapter.notifyDataSetChanged()
                    refresh_layout.finishRefresh()
                } else {
                    refresh_layout.finishLoadMore()
                }
                if (adapter.data.isEmpty()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                }
                return@Observer
            }
            it.let {
                if (isRefresh) adapter.data = it.data
                else adapter.addData(it.data)

                // Only non-empty pages move the counter. For example, a refresh with 10 items sets
                // it to 1, and a load-more with 10 items makes it 2. An empty load-more leaves it
                // at 2, so the same next page is requested again.
                if (isRefresh) {
                    if (it.data.isNotEmpty()) {
                        currentPage = 1
                    }
                } else {
                    if (it.data.isNotEmpty()) {
                        currentPage++
                    }
                }
                if (adapter.data.isEmpty()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                } else {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                    refresh_layout.setEnableLoadMore(true)
                }
                // For example, 20 items shown against a total of 20 sets noMore, which turns off
                // further load-more.
                noMore = adapter.data.size >= it.total
                refresh_layout.finishRefresh()
                refresh_layout.finishLoadMore()
                refresh_layout.setNoMoreData(noMore)
                adapter.notifyDataSetChanged()
            }
        })

        // A failed request keeps any list already shown; the error or empty page appears only when
        // nothing has loaded.
        studyViewModel.errorLiveData.observe(this, Observer {
            if (adapter.data.isEmpty()) {
                showEmptyOrError(loadPageHolder, it)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            }
            if (isRefresh)
                refresh_layout.finishRefresh()
            else
                refresh_layout.finishLoadMore()
        })

        refresh_layout.setOnRefreshListener {
            refreshData()
        }

        // isRefresh is cleared first so the observer appends. With no page loaded yet, it calls
        // refreshData instead, which sets isRefresh back to true.
        refresh_layout.setOnLoadMoreListener {
            isRefresh = false
            if (currentPage > 0) {
                studyViewModel.getKaoShiCatalogList(currentPage + 1)
            } else {
                refreshData()
            }
        }
        // Load-more stays off until the catalog observer receives a non-empty list and turns it
        // on.
        refresh_layout.setEnableLoadMore(false)
    }

    // Resets the flags and shows the loading page before asking for page 1; currentPage changes
    // only when data arrives.
    override fun refreshData() {
        super.refreshData()
        isRefresh = true
        noMore = false
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        studyViewModel.getKaoShiCatalogList(1)
    }

    fun clickItem(item: KaoshiCatalogEntity) {
        if (NetworkUtil.isNetworkAvailable()) {
            KaoShiIndexActivity.start(activity, item.examinationID)
        } else {
            ToastUtil.showNetUnAvailableToast()
        }
    }

    // Pad layouts use two columns when the width in dp is over 700. For example, 1600 px at
    // density 2 gives 800 dp and a grid. Phone layouts always get one column.
    private fun setLayoutManager() {
        val context: Context = activity
        if (AppUtil.isFitPadUI()) {
            val dm = UIUtil.getDisplayMetrics(context)
            // Wide screens (over 700dp) get a two-column grid
            if (dm.widthPixels / dm.density > 700) {
                recycler_view.layoutManager = GridLayoutManager(context, 2)
            } else
                recycler_view.layoutManager = LinearLayoutManager(context)
        } else {
            recycler_view.layoutManager = LinearLayoutManager(context)
        }
    }

    // Rotation can move the width across the 700 dp threshold, so the layout manager is chosen
    // again.
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setLayoutManager()
        recycler_view.adapter?.notifyDataSetChanged()
    }


    override fun getLayoutResId() = R.layout.fragment_recycler_view

}
