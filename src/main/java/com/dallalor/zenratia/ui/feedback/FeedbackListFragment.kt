/*
 * Shows a paged list of feedback entries for one question type, optionally narrowed by a status,
 * inside a pull-to-refresh layout with a load-state page over it. initData builds the adapter and
 * list styling and sends the first request, and bindEvent wires refresh, load-more and item
 * clicks. bindEvent uses adapter and loadPageHolder, which initData assigns, so initData has to
 * run first. Requests go out through userViewModel.getFeedbacks, and answers come back on
 * feedbacksLiveData or errorLiveData. isRefresh then decides whether a page replaces or extends
 * the shown data, and which loading indicator stops.
 */
package com.dallalor.zenratia.ui.feedback

import android.graphics.Color

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.LoadPageHolder.LoadState
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseFragment
import com.dallalor.zenratia.bean.FeedbackBean
import com.dallalor.zenratia.data.PAGE_START
import com.dallalor.zenratia.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.fragment_recycler_view.*

/**
我的反馈列表
 */
class FeedbackListFragment : AppBaseFragment() {

    lateinit var adapter: FeedbackAdapter
    lateinit var feedbackQuestionType:String //反馈类型
    // Passed unchanged to every getFeedbacks call, so changing it and calling filterRefresh
    // reloads with the new filter.
    var feedbackStatus:Int?=null //用来筛选
    private val userViewModel: UserViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }
    // True for a first-page load and false for load-more; both observers read it, so it must be
    // set before each request.
    private var isRefresh = true
    // Stays 0 until a refresh returns a non-empty page. After that, load-more asks for
    // currentPage+1; for example, page 1 is shown, page 2 is requested, and a non-empty reply
    // makes it 2.
    private var currentPage = 0
    private lateinit var loadPageHolder: LoadPageHolder
    private var noMore = false

    override fun getLayoutResId(): Int {
        return R.layout.fragment_recycler_view
    }

    override fun initData() {
        super.initData()
        // The fragment needs a string argument under "arg"; without it this throws.
        feedbackQuestionType=arguments?.getString("arg")!!
        adapter=FeedbackAdapter(feedbackQuestionType)
        recycler_view.adapter=adapter
        val lineWidth=resources.getDimensionPixelSize(R.dimen.item_large_divider)
        val decoration = RecyclerViewItemDecoration.Builder(activity).color(Color.TRANSPARENT)
            .thickness(lineWidth)
            .firstLineVisible(true).lastLineVisible(true).create()
        recycler_view.addItemDecoration(decoration)
        recycler_view.setBackgroundResource(R.color.background_gray)
        val padding= resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)
        recycler_view.setPadding(padding, 0, padding, 0)

        // Load-more stays off until the first non-empty result turns it on in the data observer.
        refresh_layout.setEnableLoadMore(false)

        loadPageHolder=LoadPageHolder(fl_container)
        loadPageHolder.setLoadState(LoadState.LOADING)
        loadPageHolder.setBackgroundClickEnable(true)
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        adapter.setOnItemClickListener { adapter, view, position ->
            val item=this.adapter.getItem(position)
            clickItem(item)
        }
        refresh_layout.setOnRefreshListener {
            refreshData()
        }

        refresh_layout.setOnLoadMoreListener {
            isRefresh=false
            // If no page has loaded yet, load-more falls back to a full refresh of PAGE_START,
            // which also sets isRefresh back to true.
            if (currentPage>0) {
                userViewModel.getFeedbacks(currentPage+1, feedbackQuestionType, feedbackStatus)
            }else{
                refreshData()
            }
        }
        //异常时的liveData
        userViewModel.errorLiveData.observe(this, Observer {
            // An error replaces the list with the empty or error page only when nothing is shown;
            // otherwise the items already loaded stay visible.
            if (adapter.data.isEmpty()) {
                showEmptyOrError(loadPageHolder, it)
            } else {
                loadPageHolder.setLoadState(LoadState.SUCCESS)
            }
            if (isRefresh) {
                refresh_layout.finishRefresh()
            } else {
                refresh_layout.finishLoadMore()
            }
        })

        userViewModel.feedbacksLiveData.observe(this, Observer {
            // Both indicators are stopped on every response, whichever kind of request started it.
            refresh_layout.finishRefresh()
            refresh_layout.finishLoadMore()
            // A null page keeps the current items and shows the empty state only if nothing is
            // listed.
            if (it.data==null) {
                if (adapter.data.isEmpty()) {
                    loadPageHolder.setLoadState(LoadState.EMPTY)
                }
                return@Observer
            }

            if (isRefresh) {
                adapter.data = it.data
            } else {
                adapter.addData(it.data)
            }

            // currentPage moves only on a non-empty page, so after an empty load-more reply the
            // next load-more asks for the same page again.
            if (isRefresh) {
                if (it != null && !it.data.isEmpty()) {
                    currentPage = 1
                }
            } else {
                if (it != null && !it.data.isEmpty()) {
                    currentPage++
                }
            }
            if (adapter.data.isEmpty()) {
                loadPageHolder.setLoadState(LoadState.EMPTY)
            } else {
                loadPageHolder.setLoadState(LoadState.SUCCESS)
                refresh_layout.setEnableLoadMore(true)
            }
            // For example, with 20 items shown and a total of 20, load-more ends with the
            // no-more-data footer.
            noMore=adapter.data.size>=it.total

            if (noMore) {
                refresh_layout.finishLoadMoreWithNoMoreData()
            }

            adapter.notifyDataSetChanged()
        })
    }

    fun clickItem(item:FeedbackBean) {
        if(NetworkUtil.isNetworkAvailable()){
            FeedbackDetailActivity.start(activity, item.ID)
        }else{
            ToastUtil.showNetUnAvailableToast()
        }
    }

    fun filterRefresh() {
        // Clearing first makes refreshData see an empty adapter and show the LOADING page instead
        // of stale, differently filtered items.
        adapter.data.clear()
        adapter.notifyDataSetChanged()
        refreshData()
    }

    override fun refreshData() {
        isRefresh = true
        noMore = false
        // With items already shown, as on pull-to-refresh, the list stays visible rather than
        // being covered by the loading page.
        if (adapter.data.isNullOrEmpty()) {
            loadPageHolder.setLoadState(LoadState.LOADING)
        }
        userViewModel.getFeedbacks(PAGE_START, feedbackQuestionType, feedbackStatus)
    }
}
