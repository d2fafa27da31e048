/*
 * Drives the study home screen: a paged list of the user's products, a header with today's live
 * sessions, a subject and type filter, an exam countdown, and a card to resume the most recent
 * study item. initData builds the header and footer views and adapters and starts the first loads.
 * bindEvent wires clicks and registers the observers; all results come back through StudyViewModel
 * LiveData and land in those observers. Paging and filtering share one mutable request, reqBean,
 * together with currentPage and isRefresh, so each list response either replaces or extends datas.
 * Empty views, load-more and the invalid-product footer are worked out again after every list or
 * live response.
 */
package com.dallalor.zenratia.ui.study.index

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.data.EventEntity
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseFragment
import com.dallalor.zenratia.bean.StudyBean
import com.dallalor.zenratia.bean.StudyItemBean
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.entity.DataEntity
import com.dallalor.zenratia.entity.LivePlaybackBean
import com.dallalor.zenratia.entity.RecordProdStudyBean
import com.dallalor.zenratia.entity.StudyIndexLiveBean
import com.dallalor.zenratia.entity.req.ReqUserProdBean
import com.dallalor.zenratia.ui.kaoshi.group.KaoShiGroupListActivity
import com.dallalor.zenratia.ui.live.LiveParamInfo
import com.dallalor.zenratia.ui.study.ProdStudyInfo
import com.dallalor.zenratia.ui.study.catalog.StudyCatalogActivity
import com.dallalor.zenratia.ui.study.live.LiveCourseListActivity
import com.dallalor.zenratia.ui.study.statistics.StudyDataActivity
import com.dallalor.zenratia.ui.study.statistics.StudyRecordFlowActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.StudyViewModel
import kotlinx.android.synthetic.main.fragment_study_index.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StudyIndexFragment : AppBaseFragment() {
    /**
     * Created on first use with this fragment as the owner, so it lives as long as the fragment
     * does.
     */
    private val studyViewModel by lazy { ViewModelProvider(this)[StudyViewModel::class.java] }
    lateinit var mAdapter: StudyProdAdapter
    lateinit var mLiveAdapter: StudyIndexLiveAdapter
    /**
     * Number of list pages loaded so far. 0 means none has loaded yet, and load-more then falls
     * back to a full refresh.
     */
    private var currentPage = 0
    val ALL_TEXT = "全部"
    /**
     * Read by the list observer: true replaces datas with the response, false appends it as the
     * next page.
     */
    private var isRefresh = true
    /**
     * Backs mLiveAdapter. At most three sessions are kept here, however many the server returns.
     */
    var liveDatas = ArrayList<StudyIndexLiveBean>()
    /**
     * 列表集合
     */
    val datas = ArrayList<StudyBean>()
    /**
     * True once datas holds at least the server's total. It stops further load-more and is one of
     * the conditions for showing the invalid-product footer.
     */
    private var noMore = false
    /**
     * The single request object used for every list call. Filters change prodType and prodSubject
     * on it directly, and paging sets page.
     */
    val reqBean = ReqUserProdBean()
    val pageSize = 20
    /**
     * Entries for the type filter dialog. The dialog's index callback maps back into this list, so
     * the order set in createFilterProdType counts.
     */
    val filterProdTypeItems = ArrayList<DataEntity>()
    /**
     * Null until the subject list has been fetched. After that its first entry is the synthetic
     * "all" item with ID "0".
     */
    var filterCourseItems: ArrayList<DataEntity>? = null

    /**
     * 是否有失效的课程
     */
    var hasInvalidProd = false

    private lateinit var loadPageHolder: LoadPageHolder
    override fun getLayoutResId() = R.layout.fragment_study_index
    lateinit var rv_study_live_title: ViewGroup
    lateinit var tv_study_live_more: View
    lateinit var rv_study_live: RecyclerView
    lateinit var tv_course_live_more: TextView
    lateinit var ll_study_course: ViewGroup
    lateinit var ll_study_prod_type: ViewGroup
    lateinit var tv_header_empty_study_prod: View
    lateinit var tv_footer_invalid_prod: View
    lateinit var tv_study_course: TextView
    lateinit var tv_study_prod_type: TextView
    lateinit var ll_study_exam_timer: LinearLayout
    lateinit var tv_study_exam_area: TextView
    lateinit var tv_study_exam_days: TextView
    /**
     * Views inside the header and footer are looked up on their own inflated roots, because they
     * are not part of the fragment layout. That is why they are lateinit fields and not synthetic
     * accessors. Load-more stays off until a non-empty page arrives.
     */
    override fun initData() {
        super.initData()
        refresh_layout.setEnableLoadMore(false)
        loadPageHolder = LoadPageHolder(fl_container)

        mAdapter = StudyProdAdapter(activity)
        // The adapter shares the datas instance, so observers change datas and then only call
        // notifyDataSetChanged.
        mAdapter.data = datas
        val headView =
            LayoutInflater.from(activity).inflate(R.layout.header_study_index, recycler_view, false) as ViewGroup
        rv_study_live_title = headView.findViewById(R.id.rv_study_live_title)
        tv_study_live_more = rv_study_live_title.findViewById(R.id.tv_study_live_more)
        rv_study_live = headView.findViewById(R.id.rv_study_live)
        tv_course_live_more = headView.findViewById(R.id.tv_course_live_more)
        ll_study_course = headView.findViewById(R.id.ll_study_course)
        ll_study_prod_type = headView.findViewById(R.id.ll_study_prod_type)
        tv_header_empty_study_prod = headView.findViewById(R.id.tv_header_empty_study_prod)
        tv_study_course = ll_study_course.findViewById(R.id.tv_study_course)
        tv_study_prod_type = ll_study_prod_type.findViewById(R.id.tv_study_prod_type)
        ll_study_exam_timer = headView.findViewById(R.id.ll_study_exam_timer)
        tv_study_exam_area = ll_study_exam_timer.findViewById(R.id.tv_study_exam_area)
        tv_study_exam_days = ll_study_exam_timer.findViewById(R.id.tv_study_exam_days)
        mAdapter.addHeaderView(headView)

        val footViewer =
            LayoutInflater.from(activity).inflate(
                R.layout.footer_study_index,
                recycler_view,
                false
            ) as ViewGroup
        tv_footer_invalid_prod = footViewer.findViewById(R.id.tv_footer_invalid_prod)
        mAdapter.addFooterView(footViewer)
        recycler_view.adapter = mAdapter

        mLiveAdapter = StudyIndexLiveAdapter()
        mLiveAdapter.data = liveDatas
        rv_study_live.adapter = mLiveAdapter

        // The page size is fixed at 20 for every page request. prodStatus is set once here and is
        // never changed by filters or paging.
        reqBean.size = pageSize
        reqBean.prodStatus = 3
        // Passing true skips the empty-view check, since neither list has loaded yet.
        showLiveView(true)
        // Starts the first page load and, after a delay, today's live list. Both views must
        // already be bound because refreshData hides the footer.
        refreshData()
        createFilterProdType()

        //获取失效课程信息
        studyViewModel.getStudyInvalidProd()
        // Runs the countdown once at start. Later updates come from onEvent.
        updateExamCountView()
    }

    override fun bindEvent() {
        super.bindEvent()
        // Observers are registered before any click can fire a request, so no response is missed.
        observe()
        tv_study_live_more.setOnClickListener(this)
        ll_study_course.setOnClickListener(this)
        ll_study_prod_type.setOnClickListener(this)
        tv_course_live_more.setOnClickListener(this)
        tv_study_search.setOnClickListener(this)
        tv_study_index_data.setOnClickListener(this)
        tv_study_index_path.setOnClickListener(this)
        tv_study_index_mock.setOnClickListener(this)
        iv_close_recently_study.setOnClickListener(this)
        tv_recently_continue.setOnClickListener(this)
        tv_footer_invalid_prod.setOnClickListener(this)

        // The position is used directly as an index into datas.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = datas[position]
            clickItem(item)
        }
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = datas[position]
            clickItemChild(view, item)
        }
        // Only tv_last_study in a row sends child clicks to clickItemChild.
        mAdapter.addChildClickViewIds(R.id.tv_last_study)
        mLiveAdapter.setOnItemClickListener { adapter, view, position ->
            val item = liveDatas[position]
            clickItem(item)
        }

        // When there is no network, the refresh spinner is only closed after a delay and nothing
        // is requested.
        refresh_layout.setOnRefreshListener {
            if (NetworkUtil.isNetworkAvailable()) {
                refreshData()
            } else {
                delayFinishRefresh(refresh_layout)
            }
        }
        refresh_layout.setOnLoadMoreListener {
            // Asks for the page after the last one loaded. For example, with currentPage = 2 it
            // requests page 3, and the observer appends the result because isRefresh is false.
            if (currentPage > 0) {
                isRefresh = false
                reqBean.page = currentPage + 1
                studyViewModel.getStudyProdList(reqBean)
            } else {
                refreshData()
            }
        }
    }

    private fun observe() {
        // Each time a subject list arrives it is stored with an "all" entry at index 0 and the
        // dialog opens. This fires only after the user tapped the subject filter with no cached
        // list.
        studyViewModel.studyProjectLiveData.observe(this) {
            dismissProgressDialog()
            filterCourseItems = it
            if (filterCourseItems != null && filterCourseItems!!.isNotEmpty()) {
                val allItem = DataEntity().apply {
                    name = ALL_TEXT
                    ID = "0"
                }
                filterCourseItems?.add(0, allItem)
                showCourseFilterDialog()
            } else {
                ToastUtil.showToastShort("没有可选科目")
            }
        }
        // Opens the sub-product dialog only when the fetched package really has sub-groups.
        // Otherwise only the progress dialog closes.
        studyViewModel.studySubProdLiveData.observe(this) {
            dismissProgressDialog()
            if (it.subGroup != null && it.subGroup!!.isNotEmpty()) {
                StudySubProdDialog(activity, it).show()
            }
        }
        // Errors are told apart by the request name in type. For list loads the page state is
        // still set to SUCCESS, so the spinners stop and the empty views are worked out from
        // whatever data is already held.
        studyViewModel.errorLiveData.observe(this) {
            when (it.type) {
                "getStudySubProdInfo", "getStudyProdSubject", "getStudySubProd" -> {
                    dismissProgressDialog()
                }
                "getTodayLiveList", "getStudyProdList" -> {
                    loadPageHolder.setBackgroundClickEnable(true)
                    refresh_layout.finishRefresh()
                    refresh_layout.finishLoadMore()
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                    if ("getTodayLiveList" == it.type) {
                        showLiveView()
                    } else if ("getStudyProdList" == it.type) {
                        showProdView()
                    }
                }
                "getLivePlaybackList"->{
                    dismissProgressDialog()
                }
            }
        }
        // Central paging step. For example, with total = 45: a refresh returns 20 rows and sets
        // currentPage = 1 (20 < 45, more). Load-more appends 20 more, giving currentPage = 2 and
        // 40 rows. The next one adds 5, giving 45 >= 45, so noMore becomes true. An empty page
        // leaves currentPage unchanged.
        studyViewModel.studyProdsLiveData.observe(this) { result ->
            loadPageHolder.setBackgroundClickEnable(true)
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            refresh_layout.finishRefresh()
            refresh_layout.finishLoadMore()
            // On a refresh the footer is hidden and the old rows are dropped before the new page
            // is added.
            if (isRefresh) {
                tv_footer_invalid_prod.visibility = View.GONE
                datas.clear()
            }
            if (result.data != null && result.data!!.isNotEmpty()) {
                datas.addAll(result.data!!)
                if (isRefresh) {
                    currentPage = 1
                } else {
                    currentPage++
                }
            }
            showProdView()
            noMore = datas.size >= result.total
            refresh_layout.setNoMoreData(noMore)
            // The footer needs the whole list to be loaded with both filters set to "0".
            // hasInvalidProdsLiveData checks the same rule, because either response can arrive
            // first.
            if (noMore && hasInvalidProd && reqBean.prodType == "0" && reqBean.prodSubject == "0") {
                tv_footer_invalid_prod.visibility = View.VISIBLE
            }
            mAdapter.notifyDataSetChanged()
        }
        // The list is rebuilt on every response. A session marked with status 2 whose start time
        // has passed by server time is shown as status 1, but only the first three sessions are
        // kept.
        studyViewModel.todayLivingProdsLiveData.observe(this) {
            loadPageHolder.setBackgroundClickEnable(true)
            liveDatas.clear()
            if (it != null && it.isNotEmpty()) {
                it.forEach { live ->
                    if (live.livingStatus == 2) {
                        val timeStamp = AppUtil.getServerTime()
                        val liveStartTime = TimeUtil.date2TimeStamp(
                            live.useBeginTime,
                            "yyyy-MM-dd HH:mm:ss"
                        )
                        // The lower bound of 1 keeps non-positive values from date2TimeStamp from
                        // being counted as already started.
                        if (liveStartTime in 1..timeStamp) {
                            //开播时间在当前时间之前，显示直播中标签
                            live.livingStatus = 1
                        }
                    }
                    if (liveDatas.size < 3) {
                        liveDatas.add(live)
                    }
                }
            }
            mLiveAdapter.notifyDataSetChanged()
            showLiveView()
        }
        // A null result is ignored and leaves the current card as it is. The flag is cleared so
        // that onResume does not fetch again until something sets it.
        studyViewModel.recentlyStudyLiveData.observe(this){
            it?.let {
                mergeStudyBean(it)
            }
            if (HlsApp.instance.studyFlowChange) {
                HlsApp.instance.studyFlowChange = false
            }
        }
        studyViewModel.hasInvalidProdsLiveData.observe(this) {
            hasInvalidProd = it
            if(noMore && it && reqBean.prodType == "0" && reqBean.prodSubject == "0"){
                tv_footer_invalid_prod.visibility = View.VISIBLE
            }
        }
        // Reached when a live item had no cached playback list. Only the first playback entry is
        // opened.
        studyViewModel.indexLivePlaybackLiveData.observe(this){
            dismissProgressDialog()
            if(!it.playbackList.isNullOrEmpty()){
                gotoPlayback(it,it.playbackList[0])
            } else {
                ToastUtil.showToastShort("没有获取到数据")
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tv_study_live_more,
            R.id.tv_course_live_more -> {
                startActivity(Intent(context, LiveCourseListActivity::class.java))
            }
            // The subject list is fetched once and reused on later taps. Its response opens the
            // dialog from the observer.
            R.id.ll_study_course -> {
                if (filterCourseItems != null && filterCourseItems!!.isNotEmpty()) {
                    showCourseFilterDialog()
                } else {
                    showProgressDialog()
                    studyViewModel.getStudyProdSubject()
                }
            }
            R.id.ll_study_prod_type -> {
                // Nothing happens when the chosen type equals the current one. Picking the "all"
                // entry resets the label and the selected state instead of showing the entry's
                // name.
                val selectIdx: (Int) -> Unit = { idx ->
                    val type = filterProdTypeItems[idx]
                    if (reqBean.prodType != type.type) {
                        if(type.name == ALL_TEXT){
                            tv_study_prod_type.text = "类型"
                            tv_study_prod_type.isSelected = false
                            ll_study_prod_type.isSelected = false
                        }else {
                            tv_study_prod_type.text = type.name
                            tv_study_prod_type.isSelected = true
                            ll_study_prod_type.isSelected = true
                        }
                        reqBean.prodType = type.type
                        filterRefresh()
                    }
                }
                StudyFilterDialog(activity, filterProdTypeItems, "类型", selectIdx).show()
            }
            R.id.tv_study_index_data -> {
                startActivity(Intent(context, StudyDataActivity::class.java))
            }
            R.id.tv_study_index_path -> {
                startActivity(Intent(context, StudyRecordFlowActivity::class.java))
            }
            R.id.tv_study_index_mock -> {
                startActivity(Intent(context, KaoShiGroupListActivity::class.java))
            }
            R.id.tv_study_search -> {
                startActivity(Intent(context, StudySearchActivity::class.java))
            }
            R.id.iv_close_recently_study -> {
                ll_study_recently.visibility = View.GONE
            }
            R.id.tv_recently_continue->{
                continueStudy()
            }
            R.id.tv_footer_invalid_prod->{
                StudyInvalidProdDialog(activity).show()
            }
        }
    }

    /**
     * Always starts again from page 1. An empty subject is replaced with "0" so the request and
     * the footer check both see "all".
     */
    override fun refreshData() {
        super.refreshData()
        isRefresh = true
        reqBean.page = 1
        if (reqBean.prodSubject.isNullOrEmpty()) {
            reqBean.prodSubject = "0"
        }
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        studyViewModel.getStudyProdList(reqBean)
        // The live list is requested 500 ms after the product list. If mHandler is null the safe
        // call skips it, and the live section keeps its old data.
        HlsApp.instance.mHandler?.postDelayed({
            studyViewModel.getTodayLiveList()
        }, 500)
        tv_footer_invalid_prod.visibility = View.GONE
    }

    /**
     * Unlike refreshData, this clears the rows at once and does not reload the live list. It
     * resets currentPage so that a load-more before the response arrives turns into a refresh.
     */
    private fun filterRefresh(){
        //筛选
        tv_footer_invalid_prod.visibility = View.GONE
        datas.clear()
        mAdapter.notifyDataSetChanged()
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        currentPage = 0
        reqBean.page = 1
        studyViewModel.getStudyProdList(reqBean)
    }

    private fun showCourseFilterDialog() {
        // The index is bounds-checked against the current list before the subject is applied.
        // Choosing the subject that is already active does nothing.
        val selectIdx: (Int) -> Unit = { idx ->
            if (filterCourseItems != null && filterCourseItems!!.isNotEmpty()) {
                if (filterCourseItems!!.size > idx) {
                    val type = filterCourseItems!![idx]
                    if (reqBean.prodSubject != type.ID) {
                        reqBean.prodSubject = type.ID
                        if (type.name == ALL_TEXT) {
                            ll_study_course.isSelected = false
                            tv_study_course.isSelected = false
                        } else {
                            ll_study_course.isSelected = true
                            tv_study_course.isSelected = true
                        }
                        filterRefresh()
                    }
                }
            }
        }
        StudyFilterDialog(activity, filterCourseItems!!, "科目", selectIdx).show()
    }

    /**
     * Load-more is turned on only when there are rows to page after.
     */
    private fun showProdView() {
        if (datas.isEmpty()) {
            refresh_layout.setEnableLoadMore(false)
        } else {
            refresh_layout.setEnableLoadMore(true)
        }
        showProdEmptyView()
    }

    /**
     * With no live sessions, the live title and list are hidden and the standalone "more live"
     * link is shown. With sessions, the reverse.
     */
    private fun showLiveView(isInit: Boolean = false) {
        if (liveDatas.isEmpty()) {
            rv_study_live_title.visibility = View.GONE
            rv_study_live.visibility = View.GONE
            tv_course_live_more.visibility = View.VISIBLE
        } else {
            rv_study_live_title.visibility = View.VISIBLE
            rv_study_live.visibility = View.VISIBLE
            tv_course_live_more.visibility = View.GONE
        }
        if (!isInit) {
            showProdEmptyView()
        }
    }

    /**
     * Empty messages appear only after a successful load with no rows. The full-page message is
     * used when there is no live section either, and the header message when live sessions fill
     * the top. While loading, or when rows exist, both are hidden.
     */
    private fun showProdEmptyView() {
        if (datas.isEmpty()) {
            if (loadPageHolder.curState == LoadPageHolder.LoadState.SUCCESS) {
                if (liveDatas.isEmpty()) {
                    tv_empty_study_prod.visibility = View.VISIBLE
                    tv_header_empty_study_prod.visibility = View.GONE
                } else {
                    tv_empty_study_prod.visibility = View.GONE
                    tv_header_empty_study_prod.visibility = View.VISIBLE
                }
                return
            }
        }
        tv_empty_study_prod.visibility = View.GONE
        tv_header_empty_study_prod.visibility = View.GONE
    }

    /**
     * For a package, the button acts like a row tap. Otherwise it resumes straight at the item's
     * last study record.
     */
    private fun clickItemChild(view: View?, item: StudyBean) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showNetUnAvailableToast()
            return
        }
        when (view?.id) {
            R.id.tv_last_study->{
                if(item.prodIsPackage == 1){
                    clickItem(item)
                }else {
                    AppUtil.gotoStudy(activity, item, item.lastStudyRecord)
                }
            }
        }
    }

    /**
     * Expired items (isValid != 1) only show a toast. A package with cached sub-groups opens the
     * dialog at once; one without them is fetched first, and studySubProdLiveData opens the
     * dialog.
     */
    private fun clickItem(item: StudyBean) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showNetUnAvailableToast()
            return
        }
        if (item.isValid == 1) {
            if (item.prodIsPackage == 1) {
                if (item.subGroup != null && item.subGroup!!.isNotEmpty()) {
                    StudySubProdDialog(activity, item).show()
                } else {
                    showProgressDialog()
                    studyViewModel.getStudySubProdInfo(item)
                }
            } else {
                AppUtil.gotoStudy(activity, item)
            }
        } else {
            ToastUtil.showToastShort("课程已失效")
        }
    }

    /**
     * Decides between entering the live room, showing a not-started message, or opening a
     * playback. Any exception, including one from parsing the start time, is shown as a toast.
     */
    private fun clickItem(item: StudyIndexLiveBean) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showNetUnAvailableToast()
            return
        }
        try {
            var isLiving = false
            if (item.livingStatus != 1) {
                if (item.livingStatus == 2) {
                    //未开播，判断开播时间
                    val timeStamp = AppUtil.getServerTime()
                    // Parsed with the same pattern used in the live-list observer. A non-positive
                    // result stops here with the not-started message.
                    val liveStartTime =
                        TimeUtil.date2TimeStamp(item.useBeginTime, "yyyy-MM-dd HH:mm:ss")
                    if (liveStartTime <= 0) {
                        ToastUtil.showToastShort("直播还未开始")
                        return
                    }
                    // For example, a session starting 5 minutes from now gives 300000 < 600000 and
                    // can be entered. One starting 15 minutes from now gives 900000 and cannot.
                    if (timeStamp > liveStartTime || liveStartTime - timeStamp < 600000L) {
                        //已开播或距开播不足10分钟，可进入直播间
                        isLiving = true
                    }
                }
            } else {
                isLiving = true
            }
            if (isLiving) {
                val info = LiveParamInfo().apply {
                    prodID = item.prodID
                    specID = item.prodSpecsID
                    liveID = item.ID
                    liveName = item.liveName
                    channelID = item.channelID
                }
                AppUtil.startLiveRoom(activity, info)
            } else if (item.livingStatus == 2) {
                ToastUtil.showToastShort("直播还未开始")
            } else {
                //回放
                if (item.liveVideoBackStatus == 2) {
                    if(!item.playbackList.isNullOrEmpty()){
                        gotoPlayback(item,item.playbackList[0])
                    }else {
                        showProgressDialog()
                        studyViewModel.getLivePlaybackList(item)
                    }
                } else {
                    ToastUtil.showToastShort("回放生成中...")
                }
            }
        } catch (e: Exception) {
            ToastUtil.showToastShort(e.message)
        }
    }

    /**
     * The first entry, "all" with type "0", is the value the footer check compares prodType
     * against.
     */
    private fun createFilterProdType() {
        filterProdTypeItems.add(DataEntity().apply {
            name = ALL_TEXT
            type = "0"
            isSelected = true
        })
        filterProdTypeItems.add(DataEntity().apply {
            name = "视频"
            type = "4"
        })
        filterProdTypeItems.add(DataEntity().apply {
            name = "试卷"
            type = "3"
        })
        filterProdTypeItems.add(DataEntity().apply {
            name = "资料"
            type = "2"
        })
    }

    override fun onResume() {
        super.onResume()
        // Fetches again when no card has been loaded yet or when HlsApp's studyFlowChange flag is
        // set.
        if (recentlyStudyItem == null || HlsApp.instance.studyFlowChange) {
            studyViewModel.getRecentlyStudyItem()
        }
    }

    //合并最近学习的记录
    var recentlyStudyItem: RecordProdStudyBean? = null
    /**
     * Merges a freshly fetched record into the current one. A newer createdAt, compared as strings
     * character by character, replaces the current record and takes over any missing name or logo
     * when the product is the same. A record that is not newer, for the same product, can only
     * fill in a missing name or logo. The card's text and image are refreshed only when one of
     * these steps changed something.
     */
    private fun mergeStudyBean(bean: RecordProdStudyBean?) {
        var isSuccess = false
        if (recentlyStudyItem == null) {
            recentlyStudyItem = bean
            isSuccess = true
        } else {
            if (bean?.createdAt != null && bean.createdAt!!.isNotEmpty() &&
                recentlyStudyItem!!.createdAt != null && recentlyStudyItem!!.createdAt!!.isNotEmpty()) {
                if (bean.createdAt!!.compareTo(recentlyStudyItem!!.createdAt!!) > 0) {
                    if(recentlyStudyItem?.prodID == bean.prodID){
                        if(bean.prodName.isNullOrEmpty()){
                            bean.prodName = recentlyStudyItem?.prodName
                        }
                        if(bean.prodLogo.isNullOrEmpty()){
                            bean.prodLogo = recentlyStudyItem?.prodLogo
                        }
                    }
                    recentlyStudyItem = bean
                    isSuccess = true
                }
            }
            if (!isSuccess && recentlyStudyItem?.prodID == bean?.prodID) {
                if (recentlyStudyItem?.prodName.isNullOrEmpty()) {
                    recentlyStudyItem?.prodName = bean?.prodName
                    isSuccess = true
                }
                if (recentlyStudyItem?.prodLogo.isNullOrEmpty()) {
                    recentlyStudyItem?.prodLogo = bean?.prodLogo
                    isSuccess = true
                }
            }
        }
        // A record without both IDs cannot be resumed by continueStudy, so it is dropped here.
        if (recentlyStudyItem?.prodID == null
            || recentlyStudyItem!!.prodID!!.isEmpty()
            || recentlyStudyItem?.prodSpecsDetailID == null
            || recentlyStudyItem!!.prodSpecsDetailID!!.isEmpty()
        ) {
            recentlyStudyItem = null
        } else {
            if (isSuccess) {
                ll_study_recently.visibility = View.VISIBLE
                tv_prod_name_recently.text = recentlyStudyItem?.prodName
                tv_content_name_recently.text = recentlyStudyItem?.contentName
                ImgLoader.display(
                    activity, recentlyStudyItem?.prodLogo, iv_logo_recently
                )
            }
        }
    }

    /**
     * Resumes the card's record. When contentType is "6", the content is treated as a video. A
     * video with a non-empty attached channel ID opens through gotoPolyvLiveback; everything else
     * opens the catalog screen with the built parameters.
     */
    private fun continueStudy(){
        if(NetworkUtil.isNetworkAvailable()){
            if(recentlyStudyItem == null
                || recentlyStudyItem?.prodID.isNullOrEmpty()
                || recentlyStudyItem?.prodSpecsDetailID.isNullOrEmpty()){
                return
            }
            val param = ProdStudyInfo().apply {
                prodID = recentlyStudyItem?.prodID
                specID = recentlyStudyItem?.prodSpecsDetailID
                if(recentlyStudyItem?.contentType == "6"){
                    videoID = recentlyStudyItem?.contentID
                    videoName = recentlyStudyItem?.contentName
                }
            }
            if(recentlyStudyItem?.attach != null
                && recentlyStudyItem?.attach!!.channelID?.isNotEmpty() == true
                && !param.videoID.isNullOrEmpty()){
                AppUtil.gotoPolyvLiveback(
                    activity,
                    recentlyStudyItem?.attach?.channelID!!,
                    param.videoID,
                    param.catalogID,
                    param.prodContentID,
                    param.prodID,
                    param.specID,
                    param.problemStatus,
                    param.videoName
                )
                return
            }
            StudyCatalogActivity.start(activity, false, param)
        }else {
            ToastUtil.showNetUnAvailableToast()
        }
    }

    /**
     * The live item's product and spec IDs are copied onto the playback entry first, so
     * gotoPolyvPlayback can pass them on. When the target ID cannot be split, a study item with
     * contentType "6" is built instead and opened through gotoStudy.
     */
    fun gotoPlayback(liveBean : StudyIndexLiveBean, playBackBean : LivePlaybackBean){
        playBackBean.prodSpecsID = liveBean.prodSpecsID
        playBackBean.prodBasicID = liveBean.prodID
        val isSuccess = gotoPolyvPlayback(playBackBean)
        if(!isSuccess){
            val studyBean = StudyBean().apply {
                prodID = liveBean.prodID
                prodDetailID = liveBean.prodSpecsID
            }
            val studyItem = StudyItemBean().apply {
                contentType = "6"
                prodContentID = playBackBean.videoID
                videoID = playBackBean.videotargetID
                prodContentName = playBackBean.videoName
            }
            studyBean.lastStudyRecord = studyItem
            AppUtil.gotoStudy(activity, studyBean, studyItem)
        }
    }

    /**
     * Splits videotargetID on "-" and uses the last two segments. For example, "x-y-z" passes "y"
     * and "z" in the positions where continueStudy passes the channel ID and the video ID. It
     * returns false when there is no "-", so the caller falls back.
     */
    fun gotoPolyvPlayback(item:LivePlaybackBean) : Boolean{
        AppUtil.finishPicInPic()
        if(item.videotargetID?.contains("-") == true){
            val ids = item.videotargetID!!.trim().split("-")
            if(ids.isNotEmpty() && ids.size > 1){
                val idx = ids.size - 1
                AppUtil.gotoPolyvLiveback(
                    activity,
                    ids[idx-1],
                    ids[idx],
                    null,
                    item.videoID.toString(),
                    item.prodBasicID,
                    item.prodSpecsID,
                    item.problemStatus,
                    item.videoName
                )
                return true
            }
        }
        return false
    }

    /**
     * Shows the timer only for a positive day count for HlsApp.areaID. The label gets a full-width
     * colon added unless it already ends in either kind of colon; for example, "Exam" becomes
     * "Exam：".
     */
    fun updateExamCountView(){
        val size = AppUtil.calculateExamDays(HlsApp.areaID)
        if(size > 0){
            ll_study_exam_timer.visibility = View.VISIBLE
            tv_study_exam_days.text = size.toString()
            val entity =  NetDataManager.examCountDownMap[HlsApp.areaID]
            var name = entity?.descName
            if(name?.isNotEmpty() == true){
                val desc: String = name.substring(name.length - 1)
                if (desc != ":" && desc != "：")  name+="："
            }
            tv_study_exam_area.text = name
        } else {
            ll_study_exam_timer.visibility = View.GONE
        }
    }

    /**
     * Delivered on the main thread, so the views can be touched directly. Exam selection,
     * countdown and location events all recompute the timer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when(event.key) {
            "exam_select",
            "exam_count_down",
            "location"-> {
                updateExamCountView()
            }
        }
    }
}
