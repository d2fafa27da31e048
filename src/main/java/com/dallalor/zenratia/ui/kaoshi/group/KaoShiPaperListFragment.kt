/*
 * Shows the signed-in user's exam paper records as a paged list with pull-to-refresh and
 * load-more, and opens a report screen when a row is tapped. refreshData asks ClassWorkViewModel
 * for page 1, and the load-more listener asks for currentPage + 1. Both results arrive on
 * kaoShiRecordLiveData, whose observer replaces or appends rows depending on isRefresh. It
 * advances currentPage only when a page has items and compares the row count with the reported
 * total to stop load-more. Failures arrive on errorLiveData instead. The adapter and
 * loadPageHolder are created in initData and used by bindEvent, so initData must run first.
 */
package com.dallalor.zenratia.ui.kaoshi.group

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
import com.dallalor.zenratia.bean.KaoShiPaperBean
import com.dallalor.zenratia.ui.kaoshi.report.KaoShiGroupPaperReportActivity
import com.dallalor.zenratia.ui.kaoshi.report.KaoShiPaperReportActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.ClassWorkViewModel
import kotlinx.android.synthetic.main.fragment_recycler_view.*

class KaoShiPaperListFragment : AppBaseFragment() {

    // One ViewModel scoped to this fragment carries every page request and both LiveData streams
    // observed below.
    private val kaoShiViewModel by lazy { ViewModelProvider(this).get(ClassWorkViewModel::class.java) }

    // Last page that came back non-empty; 0 means nothing is loaded yet, so load-more falls back
    // to a full refresh.
    private var currentPage = 0

    // Tells both observers whether the pending response replaces the list (true) or appends to it
    // (false).
    private var isRefresh = true

    private var noMore = false

    private lateinit var loadPageHolder: LoadPageHolder

    lateinit var adapter: MyKaoShiAdapter

    var type = ""

    override fun getLayoutResId(): Int {
        return R.layout.fragment_recycler_view
    }

    override fun initData() {
        super.initData()
        setLayoutManager()
        recycler_view.setBackgroundColor(resources.getColor(R.color.background_gray))
        val padding = resources.getDimensionPixelSize(R.dimen.activity_horizontal_half_margin)
        recycler_view.setPadding(padding, padding, padding, padding)
        // Lets rows scroll under the padding instead of being clipped at its edge.
        recycler_view.clipToPadding = false
        adapter = MyKaoShiAdapter()
        recycler_view.adapter = adapter
        // The holder draws loading, empty and error states over fl_container.
        loadPageHolder = LoadPageHolder(fl_container, emptyArray())
        loadPageHolder.setBackgroundClickEnable(true)
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        adapter.setOnItemClickListener { _, _, position ->
            clickItem(adapter.getItem(position))
        }
        kaoShiViewModel.kaoShiRecordLiveData.observe(this) {
            // On a null response, a refresh clears the list and a load-more keeps the rows already
            // shown; the empty page appears only if no rows remain.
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
                return@observe
            }
            if (isRefresh) {
                adapter.data = it.data
            } else {
                adapter.addData(it.data)
            }
            // Example: a refresh with items sets currentPage to 1, and the next load-more requests
            // page 2. An empty page leaves currentPage unchanged, so the next load-more asks for
            // the same page again.
            if (isRefresh) {
                if (it.data.isNotEmpty()) {
                    currentPage = 1
                }
            } else {
                if (it.data.isNotEmpty()) {
                    currentPage++
                }
            }

            val loadHolder = loadPageHolder
            if (adapter.data.isEmpty()) {
                loadHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            } else {
                loadHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                // Load-more starts disabled in bindEvent and is switched on only once there is
                // content to extend.
                refresh_layout.setEnableLoadMore(true)
            }

            // Example: with a total of 25 and 20 rows shown, more data remains; after the next
            // page brings 5 rows, 25 >= 25 shows the no-more-data footer.
            noMore = adapter.data.size >= it.total
            // Both spinners are closed because this observer serves refreshes and load-mores
            // alike.
            refresh_layout.finishRefresh()
            refresh_layout.finishLoadMore()
            refresh_layout.setNoMoreData(noMore)
            adapter.notifyDataSetChanged()
        }

        // On failure, rows already shown stay visible; only an empty list is replaced by the empty
        // or error page.
        kaoShiViewModel.errorLiveData.observe(this, Observer { error ->
            if (adapter.data.isEmpty()) {
                showEmptyOrError(loadPageHolder, error)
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
            // Append mode must be set before the request so the observer adds the rows rather than
            // replacing them.
            isRefresh = false
            if (currentPage > 0) {
                kaoShiViewModel.getMyKaoShiRecord(currentPage + 1)
            } else {
                refreshData()
            }
        }
        refresh_layout.setEnableLoadMore(false)
    }

    override fun refreshData() {
        super.refreshData()
        // Resets to replace mode; currentPage becomes 1 only when this page-1 request returns
        // items.
        isRefresh = true
        noMore = false
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        kaoShiViewModel.getMyKaoShiRecord(1)
    }

    fun clickItem(paper: KaoShiPaperBean) {
        // Without a network, a toast is shown instead of opening a report.
        if (NetworkUtil.isNetworkAvailable()) {
            // Papers with type 2 open the group report, and every other type opens the
            // single-paper report; both receive the paper ID and examinationID.
            if (paper.type == 2) {
                KaoShiGroupPaperReportActivity.start(activity, paper.ID, paper.examinationID)
            } else {
                KaoShiPaperReportActivity.start(activity, paper.ID, paper.examinationID)
            }
        } else {
            ToastUtil.showNetUnAvailableToast()
        }
    }

    private fun setLayoutManager() {
        val context = activity
        if (AppUtil.isFitPadUI()) {
            val metrics = UIUtil.getDisplayMetrics(context)
            // Width in dp is pixels divided by density: 1600 px at density 2 gives 800, so two
            // columns; 1200 px at density 2 gives 600, so one column.
            val dpi = metrics.widthPixels / metrics.density
            // two columns on wide pad screens
            if (dpi > 700) {
                recycler_view.layoutManager = GridLayoutManager(context, 2)
            } else {
                recycler_view.layoutManager =
                    LinearLayoutManager(context)
            }
        } else {
            recycler_view.layoutManager = LinearLayoutManager(context)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A rotation changes the width, so the column count is recomputed and all rows are
        // rebound.
        setLayoutManager()
        recycler_view.adapter?.notifyDataSetChanged()
    }

}
