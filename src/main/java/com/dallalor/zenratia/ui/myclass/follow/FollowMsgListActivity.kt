/*
 * Shows a paged, pull-to-refresh list of follow messages for one class, with a dialog that filters
 * the list by message type. start checks the class ID and the network before launching, and
 * initData reads the ID back from the "arg" extra, wires up the adapter and load-state holder,
 * then asks for page 1. refreshData and the load-more listener request pages through
 * ClassWorkViewModel, and the observers set up in bindEvent merge each response into the adapter
 * and update the refresh layout and load state. isRefresh tells those observers whether a response
 * replaces or appends rows, and currentPage counts the pages loaded so far.
 */
package com.dallalor.zenratia.ui.myclass.follow

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.dialog.FullListItemDialog
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.viewmodel.ClassWorkViewModel
import kotlinx.android.synthetic.main.activity_recycler_view.*

class FollowMsgListActivity : AppBaseActivity() {
    lateinit var classID: String
    private var isRefresh = true
    // Stays 0 until a response arrives; set to 1 on a refresh response and incremented for each
    // appended page, so load-more asks for currentPage + 1.
    private var currentPage = 0
    private var noMore = false
    private lateinit var loadPageHolder: LoadPageHolder
    private val classWorkViewModel: ClassWorkViewModel by lazy {
        ViewModelProvider(this).get(ClassWorkViewModel::class.java)
    }
    lateinit var adapter: FollowMsgAdapter
    // Filter code passed to getFollowMsgList; empty means no filter, and selectType maps dialog
    // indexes 0–3 to "", "1000", "14" and "15".
    var type: String = ""

    companion object {
        fun start(context: Context, classID: String?) {
            // A null or empty ID launches nothing and shows no toast.
            if (classID?.isNotEmpty() == true) {

                if (NetworkUtil.isNetworkAvailable()) {
                    val intent = Intent(context, FollowMsgListActivity::class.java)
                    intent.putExtra(
                        "arg",
                        classID
                    )
                    context.startActivity(intent)
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_recycler_view

    override fun initData() {
        super.initData()
        titlebar.setTitle("学习跟踪")
        // The !! throws if the activity is started without the "arg" extra, which start always
        // supplies.
        classID = intent.getStringExtra("arg")!!
        adapter = FollowMsgAdapter()
        recycler_view.adapter = adapter
        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(true)
        refreshData()
    }

    fun selectType() {
        val list = ArrayList<String>()
        list.add("全部")
        list.add("只看系统消息")
        list.add("只看班主任")
        list.add("只看讲师")
        // This local shadows the field and holds the dialog index to preselect; for example, a
        // field value of "14" gives index 2, and any unlisted code falls back to 0.
        var type = 0
        when (this.type) {
            "" -> {
                type = 0
            }
            "1000" -> {
                type = 1
            }
            "14" -> {
                type = 2
            }
            "15" -> {
                type = 3
            }
        }
        FullListItemDialog(this, null, list, type, null) {
            // Picking the already selected entry does nothing; otherwise the rows are cleared at
            // once so stale items of the old filter are not shown while page 1 reloads.
            if (type != it) {
                when (it) {
                    0 -> {
                        this.type = ""
                    }
                    1 -> {
                        this.type = "1000"
                    }
                    2 -> {
                        this.type = "14"
                    }
                    3 -> {
                        this.type = "15"
                    }

                }
                adapter.data.clear()
                adapter.notifyDataSetChanged()
                refreshData()
            }
        }.show()
    }

    override fun bindEvent() {
        super.bindEvent()
        classWorkViewModel.followMsgsLiveData.observe(this,
            {
                // A response without data only stops the active spinner and sets EMPTY or SUCCESS
                // from the rows already shown; currentPage and noMore stay unchanged.
                if (it?.data == null) {
                    if (isRefresh) {
                        refresh_layout.finishRefresh()
                    } else {
                        refresh_layout.finishLoadMore()
                    }
                    adapter.notifyDataSetChanged()
                    if (adapter.data.isEmpty()) {
                        loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                    } else {
                        loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                    }
                    return@observe
                }

                // Example: a refresh returns 20 rows, so currentPage becomes 1; a load-more adding
                // 20 makes it 2, and with a total of 35, 40 >= 35 sets noMore.
                if (isRefresh) {
                    adapter.data = it.data
                    currentPage = 1
                } else {
                    adapter.addData(it.data)

                    currentPage++
                }
                //加载的数量不小于总数量
                noMore = adapter.data.size >= it.total
                if (adapter.data.isEmpty()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                } else {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                    // Load-more starts disabled in bindEvent and is enabled only after a non-empty
                    // page arrives.
                    refresh_layout.setEnableLoadMore(true)
                }
                refresh_layout.finishRefresh()
                refresh_layout.finishLoadMore()
                refresh_layout.setNoMoreData(noMore)
                adapter.notifyDataSetChanged()
            })
        classWorkViewModel.errorLiveData.observe(this, {
            // After an error the existing rows stay visible; the error page appears only when the
            // list is empty.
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
        })

        refresh_layout.setOnRefreshListener {
            refreshData()
        }
        refresh_layout.setOnLoadMoreListener {
            // Cleared before the request so the observer appends the response instead of replacing
            // the rows.
            isRefresh = false
            // 0 means no page has loaded yet, so a full refresh runs instead of asking for page 1
            // as a next page.
            if (currentPage > 0) {
                classWorkViewModel.getFollowMsgList(
                    classID,
                    currentPage + 1, type
                )
            } else {
                refreshData()
            }
        }
        refresh_layout.setEnableLoadMore(false)
    }

    override fun refreshData() {
        super.refreshData()
        // Set before the request so the response replaces the adapter data and currentPage
        // restarts at 1.
        isRefresh = true
        noMore = false
        //显示加载页
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        classWorkViewModel.getFollowMsgList(classID, 1, type)
    }

}
