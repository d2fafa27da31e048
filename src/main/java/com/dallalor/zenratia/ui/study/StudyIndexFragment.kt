/*
 * Shows the signed-in user's study list in two tabs (in progress and completed), filtered by a
 * type picked from a drop-down, and renders it in a RecyclerView. refreshData asks the
 * activity-shared ProductViewModel for page 1. The studyListLiveData observer either replaces or
 * extends allDatas, depending on isRefresh, and splits the entries into valid and invalid lists.
 * processData then flattens those lists into the adapter's rows, with a collapsible header for
 * invalid entries. Tab switches, type switches and EventBus events clear state and call
 * refreshData, while load-more requests currentPage + 1.
 */
package com.dallalor.zenratia.ui.study

import android.content.Intent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.base.BaseFragment
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.KeyBoardUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ProductDetailBean
import com.dallalor.zenratia.bean.StudyBean
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity
import com.dallalor.zenratia.ui.study.search.SearchStudyActivity
import com.dallalor.zenratia.viewmodel.ProductViewModel
import kotlinx.android.synthetic.main.fragment_study_index.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StudyIndexFragment : BaseFragment(), View.OnClickListener {
    private lateinit var loadPageHolder: LoadPageHolder
    /**
     * Scoped to the host activity, so other fragments of that activity share this ViewModel; the
     * cast requires the host to be a BaseActivity.
     */
    private val productViewModel: ProductViewModel by lazy {
        ViewModelProvider(activity as BaseActivity).get(ProductViewModel::class.java)
    }
    /**
     * Number of pages loaded so far; 0 means nothing is loaded, and load-more then falls back to a
     * full refresh.
     */
    private var currentPage: Int = 0
    /**
     * Tells the list observer whether the next response replaces allDatas (true) or is appended to
     * it (false).
     */
    private var isRefresh = true
    lateinit var mAdapter: StudyIndexAdapter

    /**
     * Every entry loaded so far for the current tab and type; validDatas and inValidDatas are
     * rebuilt from it on each response.
     */
    var allDatas = arrayListOf<StudyBean>()
    /**
     * Flattened rows handed to the adapter, rebuilt only by processData.
     */
    var datas = arrayListOf<StudyBean>()
    private var noMore = false
    var validDatas: ArrayList<StudyBean> = ArrayList()
    var inValidDatas: ArrayList<StudyBean> = ArrayList()
    var mTabIndex = 0

    /**
     * Whether invalid entries are listed under their header; the header row carries inValidTitle 2
     * when expanded and 1 when collapsed.
     */
    var expandInvalid = false

    /**
     * Compared with the text of each drop-down option, so it must match one option's label
     * exactly.
     */
    var type = "全部"
    private var topInAnim: Animation? = null
    /**
     * Sent with each request and kept in step with mTabIndex by selectTab.
     */
    var studyStatus = "正在学习"

    override fun getLayoutResId(): Int = R.layout.fragment_study_index

    override fun initData() {
        super.initData()
        tv_type_select.text = type
        segment_view.setSegmentText("正在学习", 0)
        segment_view.setSegmentText("学习完成", 1)
        segment_view.setSelect(mTabIndex)

        mAdapter = StudyIndexAdapter()
        recycler_view.adapter = mAdapter
        // Load-more stays off until the first non-empty response turns it on.
        refresh_layout.setEnableLoadMore(false)

        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(true)

        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        tv_type_select.setOnClickListener(this)
        tv_manage.setOnClickListener(this)
        ll_study_type.setOnClickListener(this)
        iv_search_study.setOnClickListener(this)
        // Each TextView in the drop-down selects a type through clickSelectType; other child views
        // are ignored.
        val mOrderContainer = ll_study_type_container
        val childCount = mOrderContainer.childCount
        if (childCount > 0) {
            for (i in 0 until childCount) {
                val child = mOrderContainer.getChildAt(i)
                if (child is TextView) {
                    child.setOnClickListener(this::clickSelectType)
                }
            }
        }
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                KeyBoardUtil.hideKeyBoard(activity)
            }
        })
        refresh_layout.setOnRefreshListener {
            refreshData()
        }
        refresh_layout.setOnLoadMoreListener {
            // With at least one page loaded, the next page is requested in append mode; otherwise
            // the list restarts from page 1.
            if (currentPage > 0) {
                isRefresh = false
                productViewModel.getStudyList(type, currentPage + 1, studyStatus)
            } else {
                refreshData()
            }
        }
        mAdapter.setOnItemClickListener { adapter, view, position: Int ->
            clickItem(mAdapter.getItem(position)) }
        mAdapter.setOnItemChildClickListener { adapter, view, position: Int ->
            clickItemChild(view)
        }
        // Registers the header's toggle view so that its clicks reach clickItemChild.
        mAdapter.addChildClickViewIds(R.id.tv_invalid_visibility)
        productViewModel.errorLiveData.observe(this) {
            // errorLiveData carries the name of the failed call, and only study-list failures are
            // handled here. With nothing loaded, the page shows EMPTY when the network is up and
            // ERROR when it is down; otherwise the current rows stay.
            if ("getStudyList" == it) {
                if (allDatas.isEmpty()) {
                    if (NetworkUtil.isNetworkAvailable()) {
                        loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                    } else
                        loadPageHolder.setLoadState(LoadPageHolder.LoadState.ERROR)
                } else
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                refresh_layout.finishRefresh()
                refresh_layout.finishLoadMore()
            }
        }
        productViewModel.studyListLiveData.observe(this, {
            if (it.isPagingSuccess() && it.data != null) {
                if (isRefresh) {
                    if (!it.data.isNullOrEmpty()) {
                        // Drops a refresh result that belongs to the other tab, such as a reply
                        // that arrives after a tab switch. For example, with tab 1 selected, a
                        // first item whose status is not the completed one ends the refresh with
                        // no change. Only the first item is checked.
                        var liveStatus = it.data!![0].studyStatus
                        if (if (mTabIndex == 1) {
                                liveStatus != "学习完成"
                            } else {
                                liveStatus == "学习完成"
                            }) {
                            refresh_layout.finishRefresh()
                            return@observe
                        }
                    }
                    allDatas = it.data!!
                } else {
                    allDatas.addAll(it.data!!)
                }
                // Refresh sets the page to 1 and each append adds 1, so refresh then two
                // load-mores gives 3. An empty result leaves the count unchanged.
                if (isRefresh) {
                    if (allDatas.isNotEmpty()) {
                        currentPage = 1
                    }
                } else {
                    if (allDatas.isNotEmpty()) {
                        currentPage++
                    }
                }

                if (allDatas.isEmpty()) loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                else {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                    refresh_layout.setEnableLoadMore(true)
                }
                // No more pages once the loaded count reaches the server total; for example, 20
                // loaded of a total of 20 sets noMore.
                noMore = allDatas.size >= it.paging.total
                refresh_layout.finishRefresh()
                refresh_layout.finishLoadMore(10, true, noMore)
                refresh_layout.setNoMoreData(noMore)

                // Entries with isValid == 1 are valid; any other value counts as invalid.
                validDatas.clear()
                inValidDatas.clear()
                allDatas.forEach {
                    if (it.isValid == 1) {
                        validDatas.add(it)
                    } else {
                        inValidDatas.add(it)
                    }
                }
                processData()
            } else {
                // On a failed response the message is shown, and the adapter is cleared only if
                // nothing was loaded before.
                ToastUtil.showToastShort(it.msg)
                if (allDatas.isEmpty()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                    mAdapter.data = allDatas
                    mAdapter.notifyDataSetChanged()
                }
                refresh_layout.finishRefresh()
                refresh_layout.finishLoadMore()
            }
        })

        segment_view.setOnSegmentViewClickListener { _, index ->
            selectTab(index)
        }
    }

    /**
     * Rows are ordered as valid entries, then one header if any invalid entries exist, then the
     * invalid entries only when expanded. For example, 3 valid and 2 invalid give 4 rows collapsed
     * and 6 expanded.
     */
    private fun processData() {
        datas.clear()
        datas.addAll(validDatas)
        var inValidTitleBean: StudyBean? = null
        if (inValidDatas.isNotEmpty()) {
            inValidTitleBean = StudyBean()
            inValidTitleBean.inValidTitle = if (expandInvalid) 2 else 1
        }
        if (inValidTitleBean != null)
            datas.add(inValidTitleBean)
        if (inValidDatas.isNotEmpty() && expandInvalid)
            datas.addAll(inValidDatas)

        mAdapter.data = datas
        mAdapter.notifyDataSetChanged()
    }

    private fun clickItem(it: StudyBean) {
        // Presale products always open the detail page, and other invalid items do nothing. For a
        // valid one-to-one product, the two listed statuses produce a start-time toast; any other
        // status opens the detail page. Other valid products open the catalog when they have no
        // outLink, otherwise the detail page.
        if (it.isValid == 1 && it.prodStatus != "预售")
        {
            if (it.isOneToOne == 1)
            {
                if (it.prodStatus=="下架" || it.prodStatus=="删除")
                {
                    // Reads month, day, hour and minute from fixed character positions 5–7, 8–10,
                    // 11–13 and 14–16. A string shorter than 16 characters throws
                    // StringIndexOutOfBoundsException.
                    val time = it.oneToOneTime
                    val month = time.substring(5,7)
                    val day = time.substring(8,10)
                    val hour = time.substring(11,13)
                    val minute = time.substring(14,16)
                    ToastUtil.showToastShort("您的1对1课程将于${month}月${day}日${hour}时${minute}分开始，请提前与教师联系!")
                }
            else
                    ProductDetailActivity.start(activity, it.prodID)
            }
            else {
                if (it.outLink.isNullOrEmpty())
                    // The last studied item is passed so the catalog can resume there, except for
                    // live products, which get null.
                    ProdStudyCatalogActivity.start(activity, false,
                            ProductDetailBean.fromStudyFormat(it), null, if (it.isLiving==1) null else it.lastStudyItem)
                else
                    ProductDetailActivity.start(activity, it.prodID)
            }
        }
        else if (it.prodStatus=="预售")
            ProductDetailActivity.start(activity,it.prodID)
    }

    private fun clickItemChild(v: View?) {
        when (v?.id) {
            R.id.tv_invalid_visibility -> {
                // Flipping the flag and rebuilding shows or hides the invalid rows without a new
                // request.
                expandInvalid = !expandInvalid
                processData()
            }
        }
    }

    override fun onClick(v: View?) {
        // While the drop-down is open, a click routed here only closes it.
        if (processPopWnd()) return
        when (v?.id) {
            R.id.ll_study_type -> {
                hideOrderTypeWnd()
            }
            R.id.tv_type_select -> {
                // Opens the drop-down with an animation that is loaded once and reused. The
                // current type is marked in the main colour with a check icon, and the other
                // options are grey with no icon.
                ll_study_type.visibility = View.VISIBLE
                if (topInAnim == null) {
                    topInAnim = AnimationUtils.loadAnimation(activity, R.anim.top_in)
                }
                var mOrderContainer = ll_study_type_container
                mOrderContainer.startAnimation(topInAnim)
                val childCount = mOrderContainer.childCount
                val mainColor = resources.getColor(R.color.main_color)
                val grayColor = resources.getColor(R.color.gray3)
                if (childCount > 0) {
                    for (i in 0 until childCount) {
                        val child = mOrderContainer.getChildAt(i)
                        if (child is TextView) {
                            if (child.text.toString() == type) {
                                child.setTextColor(mainColor)
                                child.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_duigou, 0)
                            } else {
                                child.setTextColor(grayColor)
                                child.setCompoundDrawables(null, null, null, null)
                            }
                        }
                    }
                }
            }
            R.id.tv_manage -> {
                //管理
                startActivity(Intent(context, StudyManageActivity::class.java))
            }
            R.id.iv_search_study -> {
                startActivity(Intent(context, SearchStudyActivity::class.java))
            }
        }
    }

    private fun clickSelectType(v: View?) {
        val targetType = (v as TextView).text.toString()
        // Picking the current type again does nothing. A new type resets paging and clears every
        // list before refetching, so rows from the old type disappear at once.
        if (type != targetType) {
            type = targetType
            tv_type_select.text = type
            ll_study_type.visibility = View.GONE
            currentPage = 0
            allDatas.clear()
            validDatas.clear()
            inValidDatas.clear()
            mAdapter.data.clear()
            mAdapter.notifyDataSetChanged()
            refreshData()
            KeyBoardUtil.hideKeyBoard(activity)
        }
    }

    private fun hideOrderTypeWnd() {
        ll_study_type.visibility = View.GONE
    }

    /**
     * Returns true when it closed an open drop-down, false when there was nothing to close.
     */
    fun processPopWnd(): Boolean {
        if (ll_study_type.visibility == View.VISIBLE) {
            hideOrderTypeWnd()
            return true
        }
        return false
    }

    override fun refreshData() {
        // Does nothing while logged out. LOADING is shown only when no rows exist, so a
        // pull-to-refresh keeps the current rows visible.
        if (loginState) {
            isRefresh = true
            noMore = false
            if (allDatas.isEmpty()) loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
            productViewModel.getStudyList(type, 1, studyStatus)
        }
    }

    private fun selectTab(index: Int) {
        // Index 0 maps to the in-progress status and 1 to the completed status; any other index
        // keeps the old status but still clears and refetches.
        if (mTabIndex != index) {
            mTabIndex = index
            currentPage = 0
            allDatas.clear()
            validDatas.clear()
            inValidDatas.clear()
            mAdapter.data.clear()
            mAdapter.notifyDataSetChanged()
            when (index) {
                0 -> {
                    studyStatus = "正在学习"
                }
                1 -> {
                    studyStatus = "学习完成"
                }
            }
            refreshData()
        }
    }

    /**
     * Runs on the main thread. Study-flow and payment events refresh after 2000 ms through the app
     * handler, and nothing is posted if that handler is null. Login and mark-complete events
     * refresh at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when (event.key) {
            "update_study_flow", "order_pay_success" -> {
                HlsApp.instance.mHandler?.postDelayed({ refreshData() }, 2000)
            }
            "login_success" -> {
                refreshData()
            }

            "mark_study_complete"->{
                refreshData()
            }
        }
    }
}
