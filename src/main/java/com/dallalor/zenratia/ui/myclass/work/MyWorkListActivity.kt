/*
 * Shows a paged list of class work exercises, with a filter overlay for video status, work status
 * and one product. initData sets up the list and the load state, then requests page 1 and the
 * product list. The bindEvent observers put each page into the adapter and each product list into
 * the tag flow. Filter choices stay as view selection flags and prodSet until tv_ok turns them
 * into workStatus, videoStatus and prodID, clears the list and reloads from page 1. isRefresh says
 * whether a result replaces or appends to the list and which refresh indicator to finish;
 * bindEvent uses the adapter created in initData, so initData must run first.
 */
package com.dallalor.zenratia.ui.myclass.work

import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.TitleBar
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.core.view.flowlayout.FlowLayout
import com.dallalor.core.view.flowlayout.TagAdapter
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ClassWorkExerciseBean
import com.dallalor.zenratia.bean.WorkProdBean
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity
import com.dallalor.zenratia.viewmodel.ClassWorkViewModel
import kotlinx.android.synthetic.main.activity_work_list.*

class MyWorkListActivity : BaseActivity(), View.OnClickListener {

    // Holds null for all, "1" for tv_work_study or "2" for tv_work_study_no; it is set only in the
    // tv_ok branch and sent with every list request, as are videoStatus and prodID.
    var workStatus: String? = null
    var videoStatus: String? = null
    var prodID: String? = null
    // Tag index i, from 1 up, maps to workProdList[i - 1], because prodList has one extra entry in
    // front of the product names.
    var workProdList: List<WorkProdBean>? = null
    // Positions of the selected tags in tag_flow_prod, where position 0 is the "all" entry; the
    // selection listener replaces the whole set.
    var prodSet: HashSet<Int>? = null
    // Stays 0 until a first page arrives, so load-more falls back to refreshData.
    private var currentPage = 0
    private var noMore = false
    // When true, a result replaces the list and finishes the refresh indicator; when false, it is
    // appended and finishes load-more.
    private var isRefresh = true
    // Index 0 is added in initData, and product names are appended after it on each product
    // emission.
    var prodList: ArrayList<String> = arrayListOf()
    lateinit var adapter: ClassWorkAdapter
    private lateinit var loadPageHolder: LoadPageHolder
    private val classWorkViewModel by lazy {
        return@lazy ViewModelProvider(this)[ClassWorkViewModel::class.java]
    }

    override fun getLayoutResId() = R.layout.activity_work_list

    override fun initData() {
        super.initData()
        // Adding this entry and selecting position 0 keeps tag positions one ahead of workProdList
        // indexes.
        prodList.add("全部")
        prodSet = hashSetOf()
        prodSet?.add(0)
        tv_video_study_all.isSelected = true
        tv_work_study_all.isSelected = true
        loadPageHolder = LoadPageHolder(fl_container, arrayOf())
        loadPageHolder.setBackgroundClickEnable(true)
        adapter = ClassWorkAdapter()
        recycler_view.setBackgroundResource(R.color.background_gray)
        val divider = resources.getDimensionPixelSize(R.dimen.item_large_divider)
        val itemDecoration = RecyclerViewItemDecoration.Builder(mThis)
            .color(Color.TRANSPARENT)
            .thickness(divider)
            .create()
        recycler_view.addItemDecoration(itemDecoration)
        recycler_view.adapter = adapter
        val titleBar = findViewById<TitleBar>(R.id.titlebar)
        val tvRight = titleBar.tv_right
        tvRight.visibility = View.VISIBLE
        // The filter icon in the title bar opens the overlay; tapping the overlay background,
        // pressing back or tv_ok closes it.
        tvRight.setOnClickListener { fl_filter.visibility = View.VISIBLE }
        tvRight.text = "  "
        tvRight.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, R.drawable.icon_title_filter,
            0
        )
        // Starts the page 1 load with all filters null, together with the product list request.
        refreshData()
        classWorkViewModel.getWorkProducts()
    }

    override fun bindEvent() {
        super.bindEvent()
        fl_filter.setOnClickListener(this)
        tv_reset.setOnClickListener(this)
        tv_ok.setOnClickListener(this)
        tv_video_study.setOnClickListener(this)
        tv_video_study_all.setOnClickListener(this)
        tv_video_study_no.setOnClickListener(this)
        tv_work_study.setOnClickListener(this)
        tv_work_study_all.setOnClickListener(this)
        tv_work_study_no.setOnClickListener(this)
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            clickItem(item)
        }
        adapter.setOnItemChildClickListener { _, view, position ->
            val item = adapter.getItem(position)
            clickItemChild(item, view)
        }
        // Without this registration the child click listener would not receive taps on the course
        // name.
        adapter.addChildClickViewIds(R.id.tv_course_name)
        // Allows one product tag at a time, which the tv_ok branch relies on when it reads
        // prodSet.
        tag_flow_prod.setMaxSelectCount(1)
        tag_flow_prod.setOnSelectListener {
            prodSet = it
            updateProdAdapter()
        }
        classWorkViewModel.workProdsLiveData.observe(this) {
            workProdList = it
            workProdList?.forEach { bean ->
                prodList.add(bean.prodName)
            }
            if (!it.isNullOrEmpty()) {
                updateProdAdapter()
            }
        }
        // An empty or null page only stops the indicator and picks EMPTY or SUCCESS from the rows
        // already shown; currentPage and noMore keep their values.
        classWorkViewModel.workPapersLiveData.observe(this) {
            if (it.isNullOrEmpty()) {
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
            } else {
                if (isRefresh) {
                    adapter.data = it
                    currentPage = 1
                } else {
                    adapter.addData(it)
                    currentPage++
                }
                // The page size is taken as 20: a page of 20 items leaves load-more open, and a
                // page of 7 sets noMore, ending load-more with no more data.
                noMore = it.size < 20
                if (adapter.data.isEmpty()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                } else {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                    // Load-more turns on only once rows exist, since it is switched off at the end
                    // of bindEvent.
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
        }
        // On error, rows already loaded stay visible; only an empty list shows the empty or error
        // page.
        classWorkViewModel.errorLiveData.observe(this) {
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
            // Marks the request as a load-more, so its result is appended.
            isRefresh = false
            if (currentPage > 0) {
                // For example, after page 1 currentPage is 1, so page 2 is requested, and
                // currentPage becomes 2 only when that page arrives.
                classWorkViewModel.getWorkExerciseList(currentPage + 1, prodID, videoStatus, workStatus)
            } else {
                refreshData()
            }
        }
        refresh_layout.setEnableLoadMore(false)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.fl_filter -> {
                fl_filter.visibility = View.GONE
            }

            R.id.tv_reset -> {
                tv_work_study_all.isSelected = true
                tv_work_study.isSelected = false
                tv_work_study_no.isSelected = false
                tv_video_study_all.isSelected = true
                tv_video_study_no.isSelected = false
                tv_video_study.isSelected = false
                prodSet?.clear()
                prodSet?.add(0)
                updateProdAdapter()
            }

            R.id.tv_ok -> {
                fl_filter.visibility = View.GONE
                // The old rows are dropped first, so the empty or success state reflects only the
                // new filter.
                adapter.data.clear()
                adapter.notifyDataSetChanged()
                workStatus = if (tv_work_study_all.isSelected)
                    null else if (tv_work_study.isSelected)
                    "1" else "2"
                videoStatus = if (tv_video_study_all.isSelected)
                    null else if (tv_video_study.isSelected)
                    "1" else "2"
                // With no products loaded, no product filter is sent, whatever tag is selected.
                prodID = if (workProdList.isNullOrEmpty()) {
                    null
                } else {
                    // prodSet holds at most one entry, so the loop yields that position, or 0 if
                    // the set is empty; for example, tag 3 gives workProdList[2].prodID.
                    var selected = 0
                    prodSet?.forEach {
                        selected = it
                    }
                    // tag 0 is the "all" entry, product tags start at index 1
                    if (selected < 1)
                        null else workProdList!![selected - 1].prodID
                }
                refreshData()
            }

            // Each status row acts as three exclusive buttons; the choice is only read when tv_ok
            // is pressed.
            R.id.tv_video_study -> {
                tv_video_study_all.isSelected = false
                tv_video_study_no.isSelected = false
                tv_video_study.isSelected = true
            }

            R.id.tv_video_study_all -> {
                tv_video_study_all.isSelected = true
                tv_video_study_no.isSelected = false
                tv_video_study.isSelected = false
            }

            R.id.tv_video_study_no -> {
                tv_video_study_all.isSelected = false
                tv_video_study_no.isSelected = true
                tv_video_study.isSelected = false
            }

            R.id.tv_work_study -> {
                tv_work_study_all.isSelected = false
                tv_work_study.isSelected = true
                tv_work_study_no.isSelected = false
            }

            R.id.tv_work_study_all -> {
                tv_work_study_all.isSelected = true
                tv_work_study.isSelected = false
                tv_work_study_no.isSelected = false
            }

            R.id.tv_work_study_no -> {
                tv_work_study_all.isSelected = false
                tv_work_study.isSelected = false
                tv_work_study_no.isSelected = true
            }

            else -> {}
        }
    }

    // A new adapter is built on each change, so getView reads the current prodSet and prodList.
    fun updateProdAdapter() {
        tag_flow_prod.adapter = WorkProdAdapter(layoutInflater, prodList)
        tag_flow_prod.adapter.setSelectedList(prodSet)
    }

    inner class WorkProdAdapter(var inflater: LayoutInflater, datas: List<String>) :
        TagAdapter<String>(datas) {
        override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
            val view: View = inflater.inflate(R.layout.adapter_prod_attr_tag, parent, false)
            val tvTag = view.findViewById<TextView>(R.id.tv_tag)
            tvTag.text = t
            // Tags are highlighted by position, so position 0 lights the leading entry.
            tvTag.isSelected = prodSet?.contains(position)?: false
            return view
        }
    }

    private fun clickItem(item: ClassWorkExerciseBean) {
        if (NetworkUtil.isNetworkAvailable()) {
            // Only items whose workStatus value is "1" open the detail screen, passing item.ID as
            // "arg"; taps on other items do nothing.
            if (item.workStatus.value == "1") {
                startActivity(
                    Intent(
                        this@MyWorkListActivity,
                        WorkDetailActivity::class.java
                    ).putExtra("arg", item.ID)
                )
            }
        } else {
            ToastUtil.showNetUnAvailableToast()
        }
    }

    private fun clickItemChild(item: ClassWorkExerciseBean, view: View) {
        if (view.id == R.id.tv_course_name) {
            // Tapping the course name opens the product by the item's prodID, with no network
            // check.
            ProductDetailActivity.start(mThis, item.prodID)
        }
    }

    // Resets isRefresh and noMore and shows LOADING; currentPage becomes 1 only when the first
    // page arrives.
    override fun refreshData() {
        super.refreshData()
        isRefresh = true
        noMore = false
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        classWorkViewModel.getWorkExerciseList(1, prodID, videoStatus, workStatus)
    }

    override fun onBackPressed() {
        // While the filter overlay is open, back closes it instead of leaving the screen.
        if (fl_filter.visibility == View.VISIBLE) {
            fl_filter.visibility = View.GONE
        } else {
            super.onBackPressed()
        }
    }
}
