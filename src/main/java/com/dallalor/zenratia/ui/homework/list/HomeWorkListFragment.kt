/*
 * Shows a paged list of homework for one date, filtered by a submit status read from the fragment
 * arguments and an optional subject ID. refreshData and the load-more listener ask
 * HomeWorkViewModel for a page, and the results come back through homeWorkListLiveData, where
 * isRefresh decides whether they replace or extend the adapter data. The observer also updates
 * currentPage, the load-more footer and the LoadPageHolder state, while errorLiveData handles
 * failures. The adapter and loadPageHolder are created in initData, so bindEvent and the public
 * setters need it to have run first, and date must already be assigned when initData calls
 * refreshData. EventBus submit events either reload the list or remove the submitted item locally.
 */
package com.dallalor.zenratia.ui.homework.list

import android.content.res.Configuration
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseFragment
import com.dallalor.zenratia.entity.WorkStatusBean
import com.dallalor.zenratia.entity.req.ReqExercisesWorkBean
import com.dallalor.zenratia.entity.req.ReqSubmitHomeworkAnswer
import com.dallalor.zenratia.ui.homework.detail.HomeWorkDetailActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.HomeWorkViewModel
import kotlinx.android.synthetic.main.fragment_recycler_view.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 类描述：作业列表 Fragment
 */

class HomeWorkListFragment : AppBaseFragment() {

    /**
     * Compared by equality in setWorkStatus; a status of 3 selects the day-specific empty message.
     */
    var mWorkStatus: WorkStatusBean? = null
    /**
     * Sent with every request and used to drop responses whose type names a different date.
     */
    lateinit var date: String
    private var mSubjectID: String? = null
    /**
     * Zero means no page has loaded yet. A non-empty refresh sets it to 1 and each non-empty
     * load-more adds 1, so load-more asks for currentPage + 1. For example, after a refresh with
     * items it is 1, the next load-more requests page 2, and if that page has items it becomes 2.
     */
    private var currentPage = 0
    /**
     * Reset by refreshData and recomputed from the adapter size and the response total on each
     * successful result.
     */
    private var noMore = false

    private val homeWorkViewModel by lazy {
        ViewModelProvider(this).get(HomeWorkViewModel::class.java)
    }

    /**
     * Set by the caller before each request; the observers read it to choose between replacing or
     * appending data and between finishRefresh and finishLoadMore.
     */
    private var isRefresh = true

    private lateinit var loadPageHolder: LoadPageHolder

    override fun getLayoutResId(): Int {
        return R.layout.fragment_recycler_view
    }

    lateinit var submitStatus: String

    lateinit var adapter: HomeWorkAdapter

    override fun initData() {
        super.initData()
        // 未提交为 1
        submitStatus = requireArguments().getString("arg")!!
        adapter = HomeWorkAdapter(submitStatus)
        recycler_view.adapter = adapter
        recycler_view.setBackgroundResource(R.color.background_gray)
        // Load-more stays off until the first non-empty result enables it in the list observer.
        refresh_layout.setEnableLoadMore(false)
        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(true)
        setEmptyText()
        setLayoutManager()
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        refresh_layout.setOnRefreshListener {
            refreshData()
        }

        refresh_layout.setOnLoadMoreListener {
            isRefresh = false
            // While currentPage is 0, a load-more gesture falls back to a full refresh of page 1.
            if (currentPage > 0) {
                homeWorkViewModel.getHomeworkList(
                    null,
                    date,
                    submitStatus,
                    currentPage + 1,
                    mSubjectID
                )
            } else {
                refreshData()
            }
        }

        adapter.setOnItemClickListener { _, _, position ->
            clickItem(position)
        }

        homeWorkViewModel.errorLiveData.observe(this) {
            // Only errors tagged getHomeworkList affect the list; any other error type just closes
            // the progress dialog.
            if ("getHomeworkList" == it.type) {
                // Items already shown stay visible after a failed request, and the empty or error
                // page appears only when nothing is loaded.
                if (adapter.data.isEmpty()) {
                    showEmptyOrError(loadPageHolder, it)
                } else {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                }
                if (isRefresh) {
                    refresh_layout.finishRefresh()
                } else {
                    refresh_layout.finishLoadMore()
                }
            } else {
                dismissProgressDialog()
            }
        }

        homeWorkViewModel.homeWorkListLiveData.observe(this) {
            // A null or empty type passes through. A mismatch, such as a response for an earlier
            // date arriving after clearDataAndRefresh changed date, is ignored.
            if(!it.type.isNullOrEmpty() && it.type != date){
                LogUtil.writeDebug("作业列表数据日期不同")
                return@observe
            }
            val data = it.data
            // Null data clears the list on refresh but keeps the existing items on load-more.
            if (data == null) {
                if (isRefresh) {
                    adapter.data = ArrayList()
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
                adapter.data = data
            } else {
                adapter.addData(data)
            }

            refresh_layout.finishRefresh()
            if (isRefresh) {
                if (data.isNotEmpty()) {
                    currentPage = 1
                }
            } else {
                if (data.isNotEmpty()) {
                    currentPage++
                }
            }

            if (adapter.data.isEmpty()) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                refresh_layout.setEnableLoadMore(true)
            }

            // With a total of 25 and two pages of 10 loaded, 20 < 25 keeps load-more open; a third
            // page of 5 brings 25 >= 25 and shows the no-more-data footer.
            noMore = adapter.data.size >= it.total

            if (noMore) {
                refresh_layout.finishLoadMoreWithNoMoreData()
            } else {
                refresh_layout.finishLoadMore()
            }
            adapter.notifyDataSetChanged()
        }
    }

    fun clickItem(position: Int) {
        adapter.getItem(position).run {
            if (NetworkUtil.isNetworkAvailable()) {
                // Opens the detail screen only when the network is available, passing the tapped
                // item's workGroupID, day and ID.
                HomeWorkDetailActivity.start(activity, this.workGroupID, this.day, this.ID)
            } else {
                ToastUtil.showNetUnAvailableToast()
            }
        }
    }

    /**
     * Clearing first makes refreshData show the LOADING state, which it does only when the adapter
     * is empty.
     */
    fun clearDataAndRefresh(date: String) {
        this.date = date
        this.adapter.data.clear()
        adapter.notifyDataSetChanged()
        refreshData()
    }

    override fun refreshData() {
        isRefresh = true
        noMore = false
        if (adapter.data.isEmpty()) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        }
        homeWorkViewModel.getHomeworkList(
            null,
            date,
            submitStatus,
            1,
            mSubjectID
        )
    }

    /**
     * On pad UI, a width above 700dp gets two columns: 1600px at density 2.0 is 800dp, so a grid
     * is used. onConfigurationChanged runs this again so rotation can switch layouts.
     */
    private fun setLayoutManager() {
        if (AppUtil.isFitPadUI()) {
            val displayMetrics = UIUtil.getDisplayMetrics(activity)
            val dpWidth = displayMetrics.widthPixels / displayMetrics.density
            if (dpWidth > 700) {
                recycler_view.layoutManager = GridLayoutManager(activity, 2)
            } else {
                recycler_view.layoutManager = LinearLayoutManager(activity)
            }
        } else {
            recycler_view.layoutManager = LinearLayoutManager(activity)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        setLayoutManager()
    }

    private fun removeWorkItem(workID: String) {
        val adapterData = adapter.data
        // Walks from the end and removes only the first matching item, then stops.
        for (i in adapterData.size - 1 downTo 0) {
            if (adapterData[i].ID == workID) {
                adapterData.removeAt(i)
                LogUtil.writeDebug("直接移出：$workID")
                adapter.notifyDataSetChanged()
                break
            }
        }
    }

    fun setWorkStatus(status: WorkStatusBean?) {
        if (mWorkStatus != status) {
            mWorkStatus = status
            // If this runs before initData, the new status is stored and later applied by the
            // setEmptyText call in initData.
            if (::loadPageHolder.isInitialized) {
                setEmptyText()
            }
        }
    }

    private fun setEmptyText() {
        if (mWorkStatus?.status == 3) {
            loadPageHolder.setEmptyViewText("当天没有布置作业")
        } else {
            loadPageHolder.setEmptyViewText(R.string.empty_data)
        }
    }

    /**
     * Changing the subject empties the list and reloads page 1, in the same way as
     * clearDataAndRefresh.
     */
    fun setSubjectID(subjectID: String?) {
        mSubjectID = subjectID
        adapter.data.clear()
        adapter.notifyDataSetChanged()
        refreshData()
    }

    /**
     * Runs on the main thread because it changes the adapter and views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when (event.key) {
            "homework_submit", "homework_submit_exercise" -> {
                // In the unsubmitted list ("1") a submission reloads the whole list. In any other
                // list, the submitted work item is removed locally by its workID, without a
                // request.
                if (submitStatus == "1") {
                    // 未提交直接刷新
                    refreshData()
                } else {
                    // 已经提交过
                    var workID: String? = null
                    if (event.key == "homework_submit") {
                        // A value of another type leaves workID null, and then nothing is removed.
                        val any = event.value as? ReqSubmitHomeworkAnswer
                        if (any != null) {
                            workID = any.workID
                        }
                    } else if (event.key == "homework_submit_exercise") {
                        val bean = event.value as? ReqExercisesWorkBean
                        if (bean != null) {
                            workID = bean.workID
                        }
                    }

                    if (workID != null) {
                        removeWorkItem(workID)
                    }
                    // Shows the empty page once the last item has been removed.
                    if (adapter.data.isEmpty()) {
                        loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                    }
                }
            }
        }
    }
}
