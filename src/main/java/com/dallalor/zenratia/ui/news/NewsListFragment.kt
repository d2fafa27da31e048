/*
 * Shows a paged news list for the catalog and project passed in the arguments, filtered by a
 * stored area ID when no project is given and by a search key once one is set. Both
 * pull-to-refresh and load-more call NewsViewModel.getNewsList. Results come back through
 * newsListLiveData, where isRefresh decides whether the page replaces the list or is appended, and
 * currentPage with the page info decides when load-more stops. Errors arrive through
 * errorLiveData. The adapter is created in initData and bindEvent dereferences it with !!, so
 * initData must run first.
 */
package com.dallalor.zenratia.ui.news

import android.content.res.Configuration
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseFragment
import com.dallalor.zenratia.bean.PageListBean
import com.dallalor.zenratia.data.PAGE_START
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.NewsViewModel
import kotlinx.android.synthetic.main.fragment_recycler_view.*

/**
 * 新闻列表页面
 */
class NewsListFragment : AppBaseFragment() {
    // Created lazily and scoped to this fragment, so both observers and every request share one
    // ViewModel.
    private val newsViewModel by lazy { ViewModelProvider(this).get(NewsViewModel::class.java) }
    var adapter: NewsAdapter? = null
    private lateinit var loadPageHolder: LoadPageHolder
    // Set to true by refreshData and to false by load-more. It chooses between replacing and
    // appending rows, and between finishRefresh and finishLoadMore after an error.
    private var isRefresh = true
    // Counts the pages currently shown; the next load-more asks for currentPage + 1.
    private var currentPage = 0
    var page: PageListBean.PageInfoBean? = null
    private var noMore: Boolean = false
    var catalog: String? = null
    private var area: String? = null
    var project: String? = null
    var isSearch = false
    var mKey: String? = null

    override fun initData() {
        super.initData()


        catalog = arguments?.getString("arg")
        project = arguments?.getString("arg1")
        // The area filter is read only when no project is given, so a project list leaves area
        // null.
        if (project.isNullOrEmpty()) {
            area = SharePreferencesUtil.getString("AREAID")
        }

        adapter = NewsAdapter()
        recycler_view.adapter = adapter

        setLayoutManager()

        val padding = resources.getDimensionPixelSize(R.dimen.activity_horizontal_half_margin)
        recycler_view.setPadding(padding, padding, padding, padding)
        recycler_view.clipToPadding = false
        recycler_view.setBackgroundResource(R.color.background_gray)

        // Load-more stays off until a response with items arrives, which stops paging before the
        // first page exists.
        refresh_layout.setEnableLoadMore(false)
        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(true)

        // In search mode nothing loads until search() supplies a key.
        if (!isSearch) {
            refreshData()
        }
    }

    override fun refreshData() {
        isRefresh = true
        noMore = false

        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        // A refresh always requests page 1; currentPage becomes 1 when that response has items
        // and 0 when it is empty.
        newsViewModel.getNewsList(PAGE_START, catalog, project, area, mKey)
    }

    override fun bindEvent() {
        super.bindEvent()
        adapter!!.setOnItemClickListener { _, _, position ->
            NewsDetailActivity.start(activity, adapter!!.data[position].id)
        }
        newsViewModel.newsListLiveData.observe(this) {
            refresh_layout.finishRefresh()
            refresh_layout.finishLoadMore()

            // A response with items updates the list; an empty or null list goes to the else
            // branch below.
            if (!it.list.isNullOrEmpty()) {
                if (isRefresh) {
                    adapter?.data = it.list
                } else {
                    adapter?.addData(it.list)
                }
                if (isRefresh) {
                    page = it.page
                    if (it?.list?.isNotEmpty() == true) {
                        currentPage = 1
                    }
                } else {
                    if (it?.list?.isNotEmpty() == true) {
                        currentPage++
                    }
                }
                if (adapter!!.data.isEmpty()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                } else {
                    refresh_layout.setEnableLoadMore(true)
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                }
                if (page != null) {
                    // With totalPages 3, the third successful page makes currentPage 3, which is
                    // at least 3, so no further load-more is offered.
                    noMore = currentPage >= page!!.totalPages
                }
                if (noMore) {
                    refresh_layout.finishLoadMoreWithNoMoreData()
                }
                adapter!!.notifyDataSetChanged()
            } else {
                // An empty page stops load-more only when nowPage is past totalPages, for example
                // nowPage 4 with totalPages 3.
                if (it.page != null) {
                    noMore = it.page.nowPage > it.page.totalPages
                    if (noMore) {
                        refresh_layout.finishLoadMoreWithNoMoreData()
                    }
                }

                // An empty refresh result clears stale rows and resets paging, so load-more is off
                // again.
                if (isRefresh) {
                    adapter?.data?.clear()
                    currentPage = 0
                    refresh_layout.setEnableLoadMore(false)
                }

                adapter?.notifyDataSetChanged()

                if (adapter?.data?.isEmpty() == true) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                }
            }
        }

        newsViewModel.errorLiveData.observe(this) {
            // Rows that are already shown are kept after a failed request; the error page appears
            // only over an empty list.
            if (adapter!!.data.isEmpty()) {
                showEmptyOrError(loadPageHolder, it)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            }

            if (isRefresh) {
                refresh_layout.finishRefresh()
            } else {
                refresh_layout.finishLoadMore()
            }
        }
        refresh_layout.setOnRefreshListener {
            refreshData()
        }
        refresh_layout.setOnLoadMoreListener {
            isRefresh = false
            // Without a loaded page there is nothing to continue from. refreshData sets isRefresh
            // back to true and starts again at the first page.
            if (currentPage > 0) {
                newsViewModel.getNewsList(currentPage + 1, catalog, project, area, mKey)
            } else {
                refreshData()
            }
        }
    }

    fun search(key: String) {
        mKey = key
        refreshData()
    }

    private fun setLayoutManager() {
        val activity = this.activity
        if (AppUtil.isFitPadUI()) {
            val displayMetrics = UIUtil.getDisplayMetrics(activity)
            val dwidth = displayMetrics.widthPixels / displayMetrics.density
            // The width is converted to density-independent units. For example, 1600 px at density
            // 2 is 800, which is above 700 and gives two columns.
            if (dwidth > 700f) {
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
        // The column count is recomputed after rotation or a size change, and the rows are rebound
        // to the new layout manager.
        setLayoutManager()
        recycler_view.adapter?.notifyDataSetChanged()
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_recycler_view
    }
}
