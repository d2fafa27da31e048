/*
 * Shows a grid of teachers for the course name passed in "arg", with pull-to-refresh and paged
 * load-more driven by ProductsViewModel. On start it shows that course's cached list and skips the
 * network when a timestamp shared by all course tabs is within CACHE_TIME of server time.
 * Otherwise it requests the first page. The isRefresh flag decides whether a teachersLiveData
 * result replaces or appends. currentPage records the last page received, and noMore compares the
 * item count with the server's total.
 */
package com.dallalor.zenratia.ui.teacher

import android.content.res.Configuration
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseFragment
import com.dallalor.zenratia.bean.TeacherBean
import com.dallalor.zenratia.data.CACHE_TIME
import com.dallalor.zenratia.data.PAGE_SIZE
import com.dallalor.zenratia.data.PAGE_START
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.JsonParse
import com.dallalor.zenratia.util.SPNetDataUtil
import com.dallalor.zenratia.viewmodel.ProductsViewModel
import kotlinx.android.synthetic.main.fragment_teacher_list.*

class TeacherListFragment : AppBaseFragment() {
    private val productsViewModel by lazy {
        //使用lazy实例化viewModel
        ViewModelProvider(this).get(ProductsViewModel::class.java)
    }
    var adapter: GridTeacherAdapter? = null
    var course: String? = null

    override fun getLayoutResId(): Int {
        return R.layout.fragment_teacher_list
    }

    // currentPage of 0 means no page has been received yet, so load-more falls back to a full
    // refresh.
    private var noMore = false
    private var currentPage = 0


    // Set true by refreshData and false by load-more; both observers read it to pick replace or
    // append and which animation to finish.
    private var isRefresh = true //判断是否是刷新

    private lateinit var loadPageHolder: LoadPageHolder

    override fun initData() {
        super.initData()
        course = arguments?.getString("arg")
        setLayoutManager()
        adapter = GridTeacherAdapter()
        recycler_view.adapter = adapter
        // Load-more stays off until some data has been shown.
        refresh_layout.setEnableLoadMore(false)

        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(true)

        // Each course gets its own cache key, but the timestamp key below does not include the
        // course, so a refresh in one tab makes every tab's cache count as fresh.
        spKey = "study_teacher_list_cache_data$course"
        var hasLocalData = false
        var cachedJson = SPNetDataUtil.getString(spKey)
        if (cachedJson.isNotEmpty()) {
            try {
                val list = JsonParse.jsonString2List(cachedJson, TeacherBean::class.java)
                adapter?.data = list
                hasLocalData = true
            } catch (e: Exception) {
            }
        }


        //先判断数据是否需要加载
        //这里对比时间，数据更新前和请求时间相差是1h
        if (hasLocalData && kotlin.math.abs(
                (AppUtil.getServerTime() - SPNetDataUtil.getLong(
                    "study_teacher_list_time_cache_data"
                ))
            ) < CACHE_TIME
        ) {
            //不需要加载网络数据
            LogUtil.writeDebug("无需请求网络教师")

            // Cached branch: with a page size of 20 and 13 cached teachers, noMore becomes true,
            // because a short list is taken to be the last page.
            refresh_layout.setEnableLoadMore(true)
            noMore = adapter!!.data.size < PAGE_SIZE
            refresh_layout.setNoMoreData(noMore)
            // The cache counts as page 1, so the next load-more asks for page 2.
            currentPage = 1
        } else {
            refreshData()
            LogUtil.writeDebug("需请求网络教师")
        }

    }

    override fun bindEvent() {
        super.bindEvent()
        adapter!!.setOnItemClickListener { _, _, position ->
            TeacherDetailGroupActivity.start(
                activity,
                adapter!!.data[position]
            )
        }
        productsViewModel.teachersLiveData.observe(this, Observer { data ->
            if (isRefresh) {
                // Only a refresh rewrites the cache and timestamp, so the cache never holds
                // appended pages.
                adapter?.data = data.data


                val json = NetPkgUtil.gson.toJson(data.data)
                SPNetDataUtil.saveString(spKey, json)

                SPNetDataUtil.saveLong(
                    "study_teacher_list_time_cache_data",
                    AppUtil.getServerTime()
                )
            } else {
                adapter?.addData(data.data)
            }
            refresh_layout.finishRefresh()
            refresh_layout.finishLoadMore()

            // The counter advances only on a non-empty response, so an empty load-more asks for
            // the same page again next time.
            if (isRefresh) {
                if (!data?.data.isNullOrEmpty())
                    currentPage = 1
            } else {
                if (!data?.data.isNullOrEmpty())
                    currentPage += 1
            }
            if (adapter!!.data.isEmpty())
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                refresh_layout.setEnableLoadMore(true)

            }
            // With a total of 45 and 40 items shown, loading continues; after the next page brings
            // 5 more, 45 ≥ 45 stops it.
            noMore = adapter!!.data.size >= data.total

            if (noMore)
                refresh_layout.finishLoadMoreWithNoMoreData()

            adapter!!.notifyDataSetChanged()
        })

        // A failure leaves an existing list visible and only ends whichever animation the current
        // request started.
        productsViewModel.errorLiveData.observe(this, Observer { ds ->
            if (adapter!!.data.isEmpty())
                showEmptyOrError(loadPageHolder, ds)
            else loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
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
            // Cleared before the request so that the observer appends the result.
            isRefresh = false
            if (currentPage > 0)
                productsViewModel.getTeacherList(currentPage + 1, course!!)
            else refreshData()
        }
    }

    override fun refreshData() {
        isRefresh = true
        noMore = false
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        // Always restarts from PAGE_START; course must have been supplied in the arguments.
        productsViewModel.getTeacherList(PAGE_START, course!!)
    }

    private fun setLayoutManager() {
        val activity = this.activity
        if (AppUtil.isFitPadUI()) {
            val spanCount: Int
            val w = UIUtil.getDisplayMetrics(activity).widthPixels
            // On pad layouts there is roughly one column per 167 dp of screen width.
            spanCount = (w / UIUtil.dp2px(activity, 167f) + 0.5).toInt()

            recycler_view.layoutManager = GridLayoutManager(activity, spanCount)
        } else {
            // Phones always use two columns.
            recycler_view.layoutManager = GridLayoutManager(activity, 2)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //屏幕变化时，需要改变size大小
        setLayoutManager()
        // The span count is recomputed because the screen width changed.
        recycler_view.adapter?.notifyDataSetChanged()

    }

    // Assigned in initData before any observer or refresh can use it.
    lateinit var spKey: String
}
