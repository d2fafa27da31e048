/*
 * Shows a paged list of follow messages for one class and type, loaded through a
 * ClassWorkViewModel shared at activity scope. initData builds the adapter and load-state holder
 * and schedules the first refresh, and bindEvent wires the pull-to-refresh and load-more gestures.
 * Each gesture sets isRefresh and asks the view model for a page. The result and error LiveData
 * observers then read isRefresh to decide whether to replace or append rows, which spinner to stop
 * and which load state to show.
 */
package com.dallalor.zenratia.ui.myclass.follow

import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseFragment
import com.dallalor.zenratia.viewmodel.ClassWorkViewModel
import kotlinx.android.synthetic.main.fragment_recycler_view.view.*

class FollowMsgListFragment : AppBaseFragment() {

    // Scoped to the host activity, so the instance and its LiveData are shared with other
    // fragments of that activity. The host must be a BaseActivity or the cast throws.
    private val classWorkViewModel by lazy {
        ViewModelProvider(activity as BaseActivity)
            .get(ClassWorkViewModel::class.java)
    }
    // Stays 0 until a first page arrives, and load-more uses that to fall back to a full refresh.
    private var currentPage = 0
    private var noMore = false

    lateinit var adapter: FollowMsgAdapter
    private lateinit var loadPageHolder : LoadPageHolder
    // Set by the gesture that made the last request; the observers read it to decide whether to
    // replace or append rows and which spinner to stop.
    private var isRefresh = true

    // Both values are sent unchanged with every request, so they must be set before the delayed
    // first load fires.
    var type: String = ""
    var classID: String = ""

    override fun getLayoutResId() = R.layout.fragment_recycler_view

    override fun initData() {
        super.initData()

        adapter = FollowMsgAdapter()
        requireView().recycler_view.adapter = adapter
        requireView().recycler_view.setBackgroundResource(R.color.background)

        loadPageHolder = LoadPageHolder(requireView().fl_container, arrayOf())
        loadPageHolder.setBackgroundClickEnable(true)
        // The first load waits 1500 ms on the app handler; if mHandler is null, no initial load is
        // scheduled.
        HlsApp.instance.mHandler?.postDelayed({
            refreshData()
        }, 1500)

    }

    public override fun refreshData() {
        super.refreshData()
        isRefresh = true
        noMore = false
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        // currentPage is set to 1 only when the response arrives, not here.
        classWorkViewModel.getFollowMsgList(classID, 1, type)
    }

    override fun bindEvent() {
        super.bindEvent()
        classWorkViewModel.followMsgsLiveData.observe(this){
            // With no data, existing rows stay shown and the spinner ends; EMPTY shows only if
            // nothing was loaded.
            if (it?.data == null){
                if (isRefresh) {
                    requireView().refresh_layout.finishRefresh()
                } else {
                    requireView().refresh_layout.finishLoadMore()
                }
                adapter.notifyDataSetChanged()
                if (adapter.data.isEmpty()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                } else {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                }
                return@observe
            }
            if (isRefresh) {
                adapter.data = it.data
                currentPage = 1
            } else {
                adapter.addData(it.data)
                currentPage++
            }
            // With total 25, a first page of 20 rows leaves noMore false; appending 5 more makes
            // 25 >= 25, so the footer shows no more data.
            noMore = adapter.data.size >= it.total
            if (adapter.data.isEmpty()) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                // Load-more stays disabled from bindEvent until the first non-empty result
                // arrives.
                requireView().refresh_layout.setEnableLoadMore(true)
            }

            // Both spinners are finished because the result may answer either a refresh or a
            // load-more.
            requireView().refresh_layout.finishRefresh()
            requireView().refresh_layout.finishLoadMore()
            requireView().refresh_layout.setNoMoreData(noMore)
            adapter.notifyDataSetChanged()
        }
        // On error, rows already shown stay visible with SUCCESS; the error or empty page appears
        // only when the list is empty.
        classWorkViewModel.errorLiveData.observe(this) {
            if (adapter.data.isEmpty()) {
                showEmptyOrError(loadPageHolder, it)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            }
            if (isRefresh) {
                requireView().refresh_layout.finishRefresh()
            } else {
                requireView().refresh_layout.finishLoadMore()
            }
        }
        requireView().refresh_layout.setOnRefreshListener {
            refreshData()
        }

        requireView().refresh_layout.setOnLoadMoreListener {
            isRefresh = false
            // With currentPage 2, this asks for page 3; with no page loaded yet, it refreshes from
            // page 1 instead.
            if (currentPage > 0) {
                classWorkViewModel.getFollowMsgList(classID, currentPage + 1, type)
            } else {
                refreshData()
            }
        }

        requireView().refresh_layout.setEnableLoadMore(false)

    }

}
