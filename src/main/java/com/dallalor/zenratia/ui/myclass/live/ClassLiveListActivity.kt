/*
 * Shows a paged, pull-to-refresh list of class live sessions with a statistics header, and lets
 * the user filter the list by sign-in status. initData builds the adapter and header, then starts
 * the first load through refreshData. From then on, ViewModel LiveData observers set up in
 * bindEvent push results into the adapter, the refresh layout and the load-state holder. The
 * isRefresh flag and currentPage link each load trigger to how its result is applied: a refresh
 * replaces the list, and a load-more appends to it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.dallalor.zenratia.ui.myclass.live

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.dallalor.core.base.BaseActivity
import com.dallalor.core.dialog.FullListItemDialog
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ClassLiveBean
import com.dallalor.zenratia.bean.ClassLiveStatisticsBean
import com.dallalor.zenratia.bean.RequestClassLiveBean
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.ClassWorkViewModel
import kotlinx.android.synthetic.main.activity_class_live_list.*

import java.text.DecimalFormat

class ClassLiveListActivity : BaseActivity(), View.OnClickListener {
    /**
     * Lazy, so the ViewModel is fetched from the provider on first use rather than at
     * construction.
     */
    private val classWorkViewModel: ClassWorkViewModel by lazy {
        ViewModelProvider(this)[ClassWorkViewModel::class.java]
    }
    lateinit var adapter: ClassLiveAdapter
    private lateinit var loadPageHolder: LoadPageHolder
    /**
     * Stays null until the first statistics response arrives, and refreshData requests statistics
     * only while it is null.
     */
    var statisticsBean: ClassLiveStatisticsBean? = null;
    private var noMore = false
    /**
     * A value of 0 means no page has loaded yet. The first non-empty refresh sets it to 1, and
     * each non-empty load-more adds one.
     */
    private var currentPage = 0
    val reqBean = RequestClassLiveBean()
    /**
     * Decides whether the list observer replaces or appends data, and which finish call the
     * refresh layout receives.
     */
    private var isRefresh: Boolean = true
    var tv_duration: TextView? = null
    var tv_class_rate: TextView? = null
    var tv_class_later: TextView? = null
    var tv_leave_early: TextView? = null

    override fun initData() {
        super.initData()
        // Page size is 20, which must match the 20 used to detect the last page in the list
        // observer.
        reqBean.num = 20
        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(false)
        adapter = ClassLiveAdapter()

        //分割线
        val divider = resources.getDimensionPixelSize(R.dimen.item_large_divider)
        val dividerDecoration = RecyclerViewItemDecoration.Builder(mThis)
            .color(Color.TRANSPARENT)
            .thickness(divider)
            .create()
        recycler_view.addItemDecoration(dividerDecoration)
        recycler_view.adapter = adapter
        val headerView = layoutInflater.inflate(R.layout.adapter_class_live_header, null)

        tv_duration = headerView.findViewById<TextView>(R.id.tv_duration)
        tv_class_rate = headerView.findViewById<TextView>(R.id.tv_class_rate)
        tv_class_later = headerView.findViewById<TextView>(R.id.tv_class_later)
        tv_leave_early = headerView.findViewById<TextView>(R.id.tv_leave_early)
        // The header's TextViews are kept in fields so fillStatisticsData can update them in
        // place.
        adapter.addHeaderView(headerView)

        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        iv_search.setOnClickListener(this)
        tv_filter.setOnClickListener(this)
        tv_back.setOnClickListener(this)
        adapter.setOnItemClickListener { adapterT, view, position ->
            clickItem(this.adapter.getItem(position))
        }
        adapter.setOnItemChildClickListener { adapterT, view, position ->
            //点击了item中的子View
            clickItemChild(this.adapter.getItem(position), view)
        }
        adapter.addChildClickViewIds(R.id.tv_course_name)
        classWorkViewModel.liveStatisticsLiveData.observe(this) { bean ->
            statisticsBean = bean
            fillStatisticsData()
        }
        classWorkViewModel.classLivesLiveData.observe(this) { datas: ArrayList<ClassLiveBean>? ->
            if (datas.isNullOrEmpty()) {
                if (isRefresh) {
                    refresh_layout.finishRefresh()
                } else {
                    refresh_layout.finishLoadMoreWithNoMoreData()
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
                // A refresh replaces the whole list and restarts page counting at 1.
                adapter.data = datas
                currentPage = 1
            } else {
                adapter.addData(datas)
                currentPage++
            }
            // A short page ends paging: 20 items leaves load-more open, while 7 items marks the
            // end.
            noMore = datas.size < 20
            if (adapter.data.isEmpty()) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                // Load-more stays disabled until a non-empty page has been shown.
                refresh_layout.setEnableLoadMore(true)
            }
            refresh_layout.finishRefresh()
            if (noMore) {
                refresh_layout.finishLoadMoreWithNoMoreData()
            } else {
                refresh_layout.finishLoadMore()
            }
            adapter.notifyDataSetChanged()
        }
        // On error, items already shown stay visible, and only an empty list switches to the error
        // or empty page.
        classWorkViewModel.errorLiveData.observe(this) { error ->
            if (adapter.data.isEmpty()) {
                showEmptyOrError(loadPageHolder)
            } else {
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
            // If no page has loaded yet, load-more falls back to a full refresh.
            if (currentPage > 0) {
                // currentPage only grows when data arrives, so a failed load-more asks for the
                // same page again.
                reqBean.page = currentPage + 1
                classWorkViewModel.getClassLiveList(reqBean)
            } else {
                refreshData()
            }
        }
        refresh_layout.setEnableLoadMore(false)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_class_live_list
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_search -> {
                startActivity(Intent(this, ClassLiveSearchActivity::class.java))
            }
            R.id.tv_filter -> {
                selectType()
            }
            R.id.tv_back -> {
                finish()
            }
        }
    }

    /**
     * 弹出选择状态的弹框
     */
    fun selectType() {
        val datas: MutableList<String> = ArrayList<String>()
        datas.add("全部")
        datas.add("缺课")
        datas.add("准时到课")
        datas.add("迟到")
        datas.add("早退")
        datas.add("未开始")
        var selectIndex = 0
        var oldSelect = 0
        // A stored signStatus above 0 preselects that entry in the dialog. Otherwise the first
        // entry is selected.
        if (reqBean.search != null && reqBean.search!!.signStatus!! > 0) {
            oldSelect = reqBean.search!!.signStatus!!
            selectIndex = oldSelect
        }
        val dialog = FullListItemDialog(
            this, null,
            datas, selectIndex, null
        ) { index: Int ->
            if (oldSelect != index) {
                // Index 0 removes the search object, so no status filter is sent.
                if (index == 0) { //全部为空
                    reqBean.search = null;
                } else {
                    if (reqBean.search == null) {
                        reqBean.search = RequestClassLiveBean.SearchBean()
                    }
                    // The dialog position is stored directly as signStatus, so the order of the
                    // labels fixes the values sent.
                    reqBean.search!!.signStatus = index
                }
                // The old list is cleared before reloading, so filtered results are never mixed
                // with earlier rows.
                adapter.data.clear()
                adapter.notifyDataSetChanged()
                refreshData()
            }

        };
        dialog.show()
    }

    fun fillStatisticsData() {
        // Called only from the statistics observer, right after statisticsBean is assigned.
        statisticsBean!!.let { bean ->
            //盛放时分秒的拼接
            val sb = StringBuilder()
            val format2 = DecimalFormat("00")
            //传入的值为秒数
            AppUtil.formatTimeInfo(bean.duration * 1000L, sb, format2, false)
            tv_duration?.setText(sb.toString())
            //清空sb的数据
            sb.setLength(0)
            // The rate is shown with a percent sign, for example 85 becomes "85%".
            tv_class_rate?.setText(sb.append(bean.attendanceRate).append("%").toString())
            tv_class_later?.setText(bean.late)
            tv_leave_early?.setText(bean.leaveEarly)
        }
    }

    fun clickItem(item: ClassLiveBean) {
        //直播跳转到聊天室
        LiveChatListActivity.start(this, item.channelID, item.liveName, item.prodID, item.prodName)
    }

    fun clickItemChild(item: ClassLiveBean, view: View) {
        when (view.id) {
            R.id.tv_course_name -> {
                // The product detail page opens only when the item has a non-empty product ID.
                if (item.prodID != null && item.prodID.length > 0) {
                    ProductDetailActivity.start(mThis, item.prodID, false)
                }
            }
        }
    }

    override fun refreshData() {
        super.refreshData()
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        // Statistics are requested once per activity instance, so later refreshes reload only the
        // list.
        if (statisticsBean == null) { //只请求一次头部
            classWorkViewModel.getClassLiveStatistics()
        }
        isRefresh = true
        // Every refresh asks for page 1. currentPage itself is reset only when that page's data
        // arrives.
        reqBean.page = 1
        classWorkViewModel.getClassLiveList(reqBean)
    }
}
