/*
 * Shows a paged list of video question-and-answer items in a pull-to-refresh RecyclerView, with a
 * LoadPageHolder covering the loading, empty and error states. initData builds the adapter and its
 * decoration and then starts the first request. bindEvent wires the refresh and load-more gestures
 * to UserViewModel and observes its list and error LiveData. The isRefresh flag is set before each
 * request and decides whether a response replaces or appends the adapter data, and which
 * refresh_layout indicator to finish.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.dallalor.zenratia.ui.feedback

import android.graphics.Color
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseFragment
import com.dallalor.zenratia.data.PAGE_START
import com.dallalor.zenratia.entity.VideoAskAnsBean
import com.dallalor.zenratia.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.fragment_recycler_view.*

class VideoAskAnsListFragment : AppBaseFragment() {

    lateinit var adapter: VideoAskAnsAdapter

    // Stays 0 until a response returns items, so until then load-more falls back to a full
    // refresh.
    private var currentPage = 0
    // Passed unchanged as the second argument of every getVideoAskAnsList call.
    var status: Int? = null
    lateinit var feedbackQuestionType: String
    private lateinit var loadPageHolder: LoadPageHolder
    private var noMore = false
    private var isRefresh = true
    private val userViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_recycler_view
    }

    override fun initData() {
        super.initData()
        adapter = VideoAskAnsAdapter()
        recycler_view.adapter = adapter
        val divider = resources.getDimensionPixelSize(R.dimen.item_large_divider)
        val lineItemDecoration = RecyclerViewItemDecoration.Builder(
            activity
        )
            .color(Color.TRANSPARENT)
            .thickness(divider)
            .firstLineVisible(true)
            .lastLineVisible(true)
            .create()
        recycler_view.addItemDecoration(lineItemDecoration)
        recycler_view.setBackgroundResource(R.color.background_gray)
        val padding = resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)
        recycler_view.setPadding(padding, 0, padding, 0)
        // Load-more stays off until a response leaves the adapter non-empty.
        refresh_layout.setEnableLoadMore(false)

        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        loadPageHolder.setBackgroundClickEnable(true)

        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            clickItem(item)
        }
        refresh_layout.setOnRefreshListener {
            refreshData()
        }
        refresh_layout.setOnLoadMoreListener {
            isRefresh = false
            // After the first non-empty page, currentPage is 1, so the next load-more asks for
            // page 2.
            if (currentPage > 0) {
                userViewModel.getVideoAskAnsList(currentPage + 1, status)
            } else {
                refreshData()
            }
        }
        // On an error, items already shown stay visible; only an empty list gets the empty or
        // error overlay.
        userViewModel.errorLiveData.observe(this) {
            if (adapter.data.isEmpty()) {
                showEmptyOrError(loadPageHolder, it)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            }
            // Finishes only the indicator that the failed request started.
            if (isRefresh) {
                refresh_layout.finishRefresh()
            } else {
                refresh_layout.finishLoadMore()
            }
        }
        userViewModel.videoAskAnsListLiveData.observe(this, Observer { entity ->
            refresh_layout.finishRefresh()
            refresh_layout.finishLoadMore()
            val data = entity.data
            // A response without data leaves the current items in place and marks the page EMPTY
            // only if nothing is shown.
            if (data == null) {
                if (adapter.data.isEmpty()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                }
                return@Observer
            }
            if (isRefresh) {
                adapter.data = data
            } else {
                adapter.addData(data)
            }
            // An empty page does not advance currentPage, so the next load-more asks for the same
            // page number again.
            if (isRefresh) {
                if (data.isNotEmpty()) {
                    currentPage = 1
                }
            } else {
                if (data.isNotEmpty()) {
                    currentPage += 1
                }
            }
            if (adapter.data.isEmpty()) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                refresh_layout.setEnableLoadMore(true)
            }
            // All items loaded once the list reaches the reported total
            noMore = adapter.data.size >= entity.total
            // For example, with a total of 25 and 20 items shown, noMore is false; a page that
            // adds 5 makes 25 >= 25 and stops further loading.
            if (noMore) {
                refresh_layout.finishLoadMoreWithNoMoreData()
            }
            adapter.notifyDataSetChanged()
        })

    }

    fun clickItem(item: VideoAskAnsBean) {
        if (NetworkUtil.isNetworkAvailable()) {
            VideoAskAnsDetailActivity.start(activity, item.ID)
        } else {
            ToastUtil.showNetUnAvailableToast()
        }
    }

    // Clearing first makes refreshData show the LOADING overlay instead of the stale items.
    fun filterRefresh() {
        adapter.data.clear()
        adapter.notifyDataSetChanged()
        refreshData()
    }

    override fun refreshData() {
        isRefresh = true
        noMore = false
        // The LOADING overlay appears only over an empty list, so a pull-to-refresh keeps the
        // existing items on screen until the response replaces them.
        if (adapter.data.isNullOrEmpty()) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        }
        userViewModel.getVideoAskAnsList(PAGE_START, status)
    }
}
