/*
 * Shows teachers in a two-column paged grid, with pull-to-refresh and load-more. A refresh
 * requests PAGE_START and a load-more requests currentPage + 1, each through
 * ProductViewModel.getTeachers. The isRefresh flag, set before each request, tells the shared
 * teachersLiveData observer whether to replace the list or append to it. Results then drive the
 * page counter, the loading, empty, error and success page states, and the no-more-data footer.
 * errorLiveData only settles those states and ends the spinner.
 */
package com.dallalor.zenratia.ui.teacher

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.LoadPageHolder.LoadState
import com.dallalor.core.view.TitleBar
import com.dallalor.zenratia.R
import com.dallalor.zenratia.data.PAGE_START
import com.dallalor.zenratia.viewmodel.ProductViewModel
import kotlinx.android.synthetic.main.activity_recycler_grid_view.*

/**
 * 网校名师列表界面。
 */
class TeacherListActivity : BaseActivity() {
    var adapter: GridTeacherAdapter? = null
    private var isRefresh = true
    private var currentPage = 0
    private var noMore: Boolean = false
    private lateinit var loadPageHolder: LoadPageHolder
    private val productViewModel: ProductViewModel by lazy {
        ViewModelProvider(this).get(
            ProductViewModel::class.java
        )
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_recycler_grid_view
    }

    override fun initData() {
        val titleBar = findViewById<TitleBar>(R.id.titlebar)
        titleBar.setTitle("网校名师")
        recycler_view.layoutManager = GridLayoutManager(mThis, 2)
        adapter = GridTeacherAdapter()
        recycler_view.adapter = adapter
        // Reads the teacher ID from the adapter's current data, so after a refresh a position
        // points at the newly loaded list.
        adapter!!.setOnItemClickListener { _, _, position ->
            TeacherDetailActivity.start(mThis, adapter!!.data[position].teacherID)
        }

        productViewModel.teachersLiveData.observe(this, {
            if (it.isPagingSuccess() && it.data != null) {
                if (isRefresh) {
                    adapter?.data = it.data!!
                } else {
                    adapter?.addData(it.data!!)

                }
                refresh_layout.finishRefresh()
                refresh_layout.finishLoadMore()

                // The counter only moves on a non-empty page, so an empty load-more keeps the same
                // number and the next attempt asks for that page again.
                if (isRefresh) {
                    if (it.data?.isNotEmpty() == true) {
                        currentPage = 1
                    }
                } else {
                    if (it.data?.isNotEmpty() == true) {
                        currentPage++
                    }
                }

                // Load-more stays disabled until the first non-empty result turns it on.
                if (adapter!!.data.isEmpty()) {
                    loadPageHolder.setLoadState(LoadState.EMPTY)
                } else {
                    loadPageHolder.setLoadState(LoadState.SUCCESS)
                    refresh_layout.setEnableLoadMore(true)
                }

                // All pages are reached when the loaded count meets the server total. For example,
                // 20 items loaded with a total of 20 gives noMore and shows the no-more footer.
                noMore = adapter!!.data.size >= it.paging.total
                if (noMore) {
                    refresh_layout.finishLoadMoreWithNoMoreData()
                }
                adapter!!.notifyDataSetChanged()
                return@observe
            }

            // A non-success or null-data response shows its message. It only marks the page empty
            // when nothing was loaded before, so an existing list stays visible.
            ToastUtil.showToastShort(it.msg)
            refresh_layout.finishRefresh()
            refresh_layout.finishLoadMore()
            adapter?.notifyDataSetChanged()
            if (adapter?.data?.isEmpty() == true) {
                loadPageHolder.setLoadState(LoadState.EMPTY)
            }
        })

        productViewModel.errorLiveData.observe(this, {
            if (adapter!!.data.isEmpty()) {
                // With no rows to show, an available network means an empty state, while a missing
                // network shows the error state.
                if (NetworkUtil.isNetworkAvailable()) {
                    loadPageHolder.setLoadState(LoadState.EMPTY)
                } else {
                    loadPageHolder.setLoadState(LoadState.ERROR)
                }
            } else {
                loadPageHolder.setLoadState(LoadState.SUCCESS)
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
            // If no page has loaded yet, load-more falls back to a full refresh, which sets
            // isRefresh back to true.
            if (currentPage > 0) {
                productViewModel.getTeachers(currentPage + 1)
            } else {
                refreshData()
            }
        }
        //禁止加载更多
        refresh_layout.setEnableLoadMore(false)
        // Set up before the first request, because both observers call it when responses arrive.
        loadPageHolder = LoadPageHolder(fl_container, arrayOf())
        loadPageHolder.setLoadState(LoadState.LOADING)
        loadPageHolder.setBackgroundClickEnable(true)
        refreshData()
    }

    override fun refreshData() {
        isRefresh = true
        noMore = false
        productViewModel.getTeachers(PAGE_START)
    }
}
