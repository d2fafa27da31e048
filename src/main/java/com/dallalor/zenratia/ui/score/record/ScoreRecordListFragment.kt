/*
 * Lists one category of points records, chosen by the "arg" argument, with pull-to-refresh and
 * paged load-more backed by UserViewModel. Requests go out through refreshData or the load-more
 * listener, and results come back asynchronously through scoreRecordListLiveData or errorLiveData.
 * The isRefresh flag, set before each request, decides whether results replace or extend the list
 * and which refresh_layout finish call runs. currentPage counts the pages loaded so far, and
 * LoadPageHolder switches between the loading, empty, error and content views.
 */
package com.dallalor.zenratia.ui.score.record

import android.graphics.Color
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseFragment
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.data.PAGE_START
import com.dallalor.zenratia.entity.IntegralRecordBean
import com.dallalor.zenratia.ui.score.share.ScoreInviteActivity
import com.dallalor.zenratia.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.fragment_recycler_view.*

class ScoreRecordListFragment : AppBaseFragment() {

    private val userViewModel: UserViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }
    private lateinit var loadPageHolder: LoadPageHolder
    lateinit var adapter: ScoreRecordAdapter
    // 0 means no page has loaded yet, which makes load-more fall back to a full refresh.
    private var currentPage = 0
    private var noMore = false
    private var isRefresh = true
    var operateType = 0

    override fun getLayoutResId() = R.layout.fragment_recycler_view

    override fun initData() {
        super.initData()
        // The "!!" makes a missing argument crash here, so the fragment must be created with "arg"
        // set, as ScoreRecordActivity does.
        operateType = arguments?.getInt("arg")!!
        adapter = ScoreRecordAdapter()
        recycler_view.adapter = adapter
        recycler_view.setBackgroundResource(R.color.background_gray)
        val thickness = resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)
        val rtvDecoration = RecyclerViewItemDecoration.Builder(activity)
            .color(Color.TRANSPARENT)
            .thickness(thickness)
            .firstLineVisible(false)
            .lastLineVisible(true)
            .create()
        recycler_view.addItemDecoration(rtvDecoration)
        val padding = resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)
        recycler_view.setPadding(padding, 0, padding, 0)
        // Load-more stays off until the first non-empty result turns it on in the list observer.
        refresh_layout.setEnableLoadMore(false)
        loadPageHolder = LoadPageHolder(fl_container, arrayOf())
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        loadPageHolder.setEmptyViewImg(R.drawable.icon_empty_score)
        // Types 0 and 1 get an empty-page button that opens ScoreInviteActivity; type 2 gets a
        // button that finishes the page instead.
        if (operateType < 2) {
            loadPageHolder.setEmptyButton("邀请注册", R.drawable.shape_btn_yellow_bg) {
                activity?.let { ScoreInviteActivity.start(it) }
            }
            loadPageHolder.setEmptyOtherText("邀请学员注册得海量积分\n优质商品等你来换!")
        } else {
            loadPageHolder.setEmptyButton("逛逛商城吧～", R.drawable.shape_btn_yellow_bg) {
                finish()
            }
        }
        refreshData()
    }

    // Resets the flags before asking for PAGE_START, so the observer replaces the list rather than
    // appending to it.
    override fun refreshData() {
        isRefresh = true
        noMore = false
        userViewModel.getIntegralRecordList(operateType, PAGE_START)
    }

    override fun bindEvent() {
        super.bindEvent()
        refresh_layout.setOnRefreshListener {
            if (NetworkUtil.isNetworkAvailable()) {
                refreshData()
            } else {
                // When offline, no request is made; only the refresh animation is ended.
                delayFinishRefresh(refresh_layout)
            }
        }

        refresh_layout.setOnLoadMoreListener {
            isRefresh = false
            // Requests the page after the last one loaded; with nothing loaded yet, a refresh is
            // made instead, which sets isRefresh back to true.
            if (currentPage > 0) {
                userViewModel.getIntegralRecordList(operateType, currentPage + 1)
            } else {
                refreshData()
            }
        }

        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            itemClick(item)
        }

        userViewModel.errorLiveData.observe(this, Observer { error: LiveDataErrorBean ->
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

        userViewModel.scoreRecordListLiveData.observe(this, Observer { rm ->
            if (rm?.data == null) {
                if (isRefresh) {
                    val list = ArrayList<IntegralRecordBean>()
                    adapter.data = list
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
            if (isRefresh) {
                adapter.data = rm.data!!
            } else {
                adapter.addData(rm.data!!)
            }
            // E.g. a refresh with rows sets 1, a following load-more with rows sets 2, and an
            // empty page leaves the count unchanged.
            currentPage = if (isRefresh) {
                if (rm.data!!.isEmpty()) {
                    currentPage
                } else {
                    1
                }
            } else {
                if (rm.data!!.isEmpty()) {
                    currentPage
                } else {
                    currentPage + 1
                }
            }
            if (adapter.data.isEmpty()) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                refresh_layout.setEnableLoadMore(true)
            }
            // Paging stops once the rows held reach the server total, e.g. 20 rows with rm.total
            // 20.
            noMore = adapter.data.size >= rm.total
            refresh_layout.finishRefresh()
            refresh_layout.finishLoadMore()
            refresh_layout.setNoMoreData(noMore)
            adapter.notifyDataSetChanged()
        })
    }

    private fun itemClick(bean: IntegralRecordBean) {

    }
}
