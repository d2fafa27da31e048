/*
 * Shows a paged list of study-flow records with pull-to-refresh and load-more. refreshData asks
 * the view model for page 1 and sets isRefresh. The load-more listener clears isRefresh and asks
 * for currentPage + 1. Each result comes back through studyFlowsLiveData, where isRefresh decides
 * whether rows replace or extend the adapter data, and the reported total decides whether
 * load-more stays open. Errors come back through errorLiveData and only end the pending refresh or
 * load-more.
 */
package com.dallalor.zenratia.ui.study.statistics

import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.viewmodel.StudyViewModel
import kotlinx.android.synthetic.main.activity_recycler_view.*

/**
 * 学习轨迹页面
 */
class StudyRecordFlowActivity : AppBaseActivity() {

    private val studyViewModel: StudyViewModel by lazy {
        ViewModelProvider(this).get(StudyViewModel::class.java)
    }
    private lateinit var loadPageHolder: LoadPageHolder
    // Last page that returned rows; 0 means nothing has loaded yet, so load-more falls back to a
    // full refresh.
    private var currentPage: Int = 0
    private var isRefresh: Boolean = true
    private var noMore: Boolean = false
    private lateinit var adapter: StudyFlowAdapter

    override fun getLayoutResId(): Int = R.layout.activity_recycler_view

    override fun initData() {
        super.initData()
        titlebar.setTitle("学习轨迹")
        adapter = StudyFlowAdapter()
        recycler_view.adapter = adapter
        recycler_view.setBackgroundResource(R.color.background_gray)
        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(true)
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()

        // A result without data clears the list on refresh, but on load-more it keeps the rows
        // already shown.
        studyViewModel.studyFlowsLiveData.observe(this) { area ->
            if (area?.data == null) {

                //没有获取到数据；刷新时清空列表
                if (isRefresh) {
                    adapter.data = ArrayList()
                    adapter.notifyDataSetChanged()
                    refresh_layout.finishRefresh()
                } else {
                    refresh_layout.finishLoadMore()
                }

                //集合为空，显示空页面
                if (adapter.data.isEmpty()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                }
                return@observe
            }

            if (isRefresh) {
                adapter.data = area.data
            } else {
                adapter.addData(area.data)
            }

            refresh_layout.finishRefresh()

            // Example: a refresh with rows sets the page to 1 and two non-empty load-mores make it
            // 3, so the next request is page 4. An empty page leaves the counter unchanged, so
            // that page is asked for again.
            if (isRefresh) {
                if (area.data.isNotEmpty()) {
                    currentPage = 1
                }
            } else {
                if (area.data.isNotEmpty()) {
                    currentPage++
                }
            }

            if (adapter.data.isEmpty()) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                refresh_layout.setEnableLoadMore(true)
            }

            // Example: 20 rows shown with a total of 20 marks the footer as having no more data;
            // with a total of 45 load-more stays open.
            noMore = adapter.data.size >= area.total
            if (noMore) {
                refresh_layout.finishLoadMoreWithNoMoreData()
            } else {
                refresh_layout.finishLoadMore()
            }
            adapter.notifyDataSetChanged()
        }

        studyViewModel.errorLiveData.observe(this) { error: LiveDataErrorBean? ->
            //错误信息
            // The error screen is shown only while the list is empty, so a failed load-more keeps
            // the rows already shown.
            if (adapter.data.isEmpty()) {
                //没有数据，才展示错误界面
                showEmptyOrError(loadPageHolder, error)
            } else {
                //有数据的情况下，不覆盖主页面
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            }

            if (isRefresh) {
                refresh_layout.finishRefresh()
            } else {
                refresh_layout.finishLoadMore()
            }
        }

        refresh_layout.setOnRefreshListener { refreshData() }
        refresh_layout.setOnLoadMoreListener {
            isRefresh = false
            if (currentPage > 0) {
                studyViewModel.findUserStudyFlowRecord(currentPage + 1)
            } else {
                refreshData()
            }
        }
        // Load-more stays off until a result with rows turns it on.
        refresh_layout.setEnableLoadMore(false)
    }

    override fun refreshData() {
        isRefresh = true
        noMore = false
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        studyViewModel.findUserStudyFlowRecord(1)
    }

}
