/*
 * Shows one category of the user's collected items as a paged, pull-to-refresh list, loaded
 * through UserViewModel and drawn by CollectProContentAdapter. A refresh or load-more calls
 * getMyCollect, and collectListLiveData either replaces the list (first page) or appends to it
 * (later pages), depending on isRefresh. The host screen drives edit mode through the EditAble
 * methods setEdit, checkAll, delCollect and canEdit. Deletions go through delCollect, and
 * delCollectsLiveData then removes the matching rows locally. Outside edit mode, a tap opens the
 * item for types 2, 3 or 4, but only when the item is marked as bought.
 */
package com.dallalor.zenratia.ui.collect

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseFragment
import com.dallalor.zenratia.data.PAGE_START
import com.dallalor.zenratia.entity.CollectEntity
import com.dallalor.zenratia.ui.document.DocParamInfo
import com.dallalor.zenratia.ui.document.DocShowActivity
import com.dallalor.zenratia.ui.paper.PaperIndexActivity
import com.dallalor.zenratia.ui.paper.PaperIndexParams
import com.dallalor.zenratia.ui.study.ProdStudyInfo
import com.dallalor.zenratia.ui.study.catalog.StudyCatalogActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.fragment_recycler_view.*

class CollectProContentsFragment : AppBaseFragment(),
    EditAble {

    /**
     * 收藏类型
     */
    var type = 0

    /**
     * 是否处于编辑状态
     */
    var bEdit = false

    /**
     * 当前页
     */
    private var currentPage = 0

    // Created lazily on first use, so the requests and the three observers all share one ViewModel
    // scoped to this fragment.
    private val userViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }

    // Set before each request and read by both observers: true means the next response replaces
    // the list, false means it is appended.
    private var isRefresh = true

    // bindEvent registers listeners on this adapter, so initData must run first or the access
    // throws UninitializedPropertyAccessException.
    lateinit var adapter: CollectProContentAdapter

    private var noMore = false

    private lateinit var loadPageHolder: LoadPageHolder

    override fun getLayoutResId() = R.layout.fragment_recycler_view

    override fun initData() {
        super.initData()
        // The !! throws when the fragment was created without an arguments bundle.
        type = arguments?.getInt("arg")!!
        adapter = CollectProContentAdapter(type)
        // setEdit stores only the flag while there is no view, so the flag is copied here once the
        // adapter exists.
        adapter.bEdit = bEdit
        recycler_view.adapter = adapter
        val res = resources
        val decoration = RecyclerViewItemDecoration.Builder(activity)
            .color(0)
            .thickness(res.getDimensionPixelSize(R.dimen.item_large_divider))
            .firstLineVisible(true)
            .lastLineVisible(true)
            .create()
        recycler_view.addItemDecoration(decoration)
        recycler_view.setBackgroundColor(res.getColor(R.color.background_gray))
        val margin = resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)
        recycler_view.setPadding(margin, 0, margin, 0)
        // Load-more stays off until a non-empty page arrives, where the collect observer turns it
        // on.
        refresh_layout.setEnableLoadMore(false)
        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        loadPageHolder.setBackgroundClickEnable(true)
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        refresh_layout.setOnRefreshListener {
            refreshData()
        }
        refresh_layout.setOnLoadMoreListener {
            isRefresh = false
            // currentPage stays 0 until a non-empty page has loaded, so an early load-more falls
            // back to a refresh. With currentPage 1, page 2 is requested next.
            if (currentPage > 0) {
                userViewModel.getMyCollect(type, currentPage + 1)
            } else {
                refreshData()
            }
        }
        adapter.setOnItemClickListener { _, _, position -> clickItem(adapter.getItem(position)) }
        adapter.setOnItemLongClickListener { _, _, position -> longClickItem(adapter.getItem(position)) }
        with(userViewModel) {
            errorLiveData.observe(this@CollectProContentsFragment, Observer { error ->
                if ("getMyCollect" == error.type) {
                    // Only getMyCollect errors change the list state. For any other error type,
                    // the progress dialog opened by delCollect is closed.
                    if (adapter.data.isEmpty()) {
                        showEmptyOrError(loadPageHolder, error)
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
            })
            collectListLiveData.observe(this@CollectProContentsFragment, Observer {
                // A null response clears the list only on a refresh. On a load-more, it just stops
                // the footer spinner.
                if (it == null || it.data == null) {
                    if (isRefresh) {
                        adapter.data = arrayListOf()
                        adapter.notifyDataSetChanged()
                        refresh_layout.finishRefresh()
                    } else {
                        refresh_layout.finishLoadMore()
                    }
                    if (adapter.data.isEmpty()) {
                        loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                    }
                    return@Observer
                }
                if (isRefresh) {
                    adapter.data = it.data
                } else {
                    adapter.addData(it.data)
                }
                // finishRefresh is called even for load-more results, so a refresh header left
                // open is also closed.
                refresh_layout.finishRefresh()
                if (isRefresh) {
                    // A refresh with data sets the page to 1, and each non-empty appended page
                    // adds one. An empty page leaves currentPage unchanged, so the same next page
                    // is asked for again.
                    if (it.data.isNotEmpty()) currentPage = 1
                } else {
                    if (it.data.isNotEmpty()) currentPage++
                }
                if (adapter.data.isEmpty()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                } else {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                    refresh_layout.setEnableLoadMore(true)
                }
                // Compares the total loaded with the server total. For example, with a total of
                // 25, 20 rows leaves load-more active, and after 5 more rows 25 >= 25 marks the
                // end.
                noMore = adapter.data.size >= it.total
                if (noMore) {
                    refresh_layout.finishLoadMoreWithNoMoreData()
                } else {
                    refresh_layout.finishLoadMore()
                }
                adapter.notifyDataSetChanged()
            })
            delCollectsLiveData.observe(this@CollectProContentsFragment, Observer {
                dismissProgressDialog()
                if (!it.isNullOrEmpty()) {
                    // The loop walks backward so that removeAt does not shift indices it has yet
                    // to visit. A row is dropped when its targetID matches any returned id.
                    for (index in adapter.data.size - 1 downTo 0) {
                        val bean = adapter.data[index]
                        for (bean2 in it) {
                            if (bean.targetID == bean2) {
                                adapter.data.removeAt(index)
                                break
                            }
                        }
                    }
                    // The empty page is shown only when the network is up. The host is reset only
                    // if it is a CollectListActivity, and the safe cast makes any other host a
                    // no-op.
                    if (adapter.data.isEmpty()) {
                        if (NetworkUtil.isNetworkAvailable()) {
                            loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                        }
                        ((activity as? CollectListActivity)).apply {
                            this?.resetView()
                        }
                    }
                    adapter.notifyDataSetChanged()
                }
            })
        }
    }

    // Always requests PAGE_START. currentPage is not reset here but in the observer, once a
    // non-empty first page arrives.
    override fun refreshData() {
        isRefresh = true
        noMore = false
        userViewModel.getMyCollect(type, PAGE_START)
    }

    /**
     * 点击条目
     */
    private fun clickItem(bean: CollectEntity) {
        // In edit mode, a tap toggles the row's check mark, then scans every row so the host's
        // select-all state matches.
        if (bEdit) {
            bean.checked = !bean.checked
            adapter.notifyDataSetChanged()
            var checkAll = true
            for (item in adapter.data) {
                if (!item.checked) {
                    checkAll = false
                    break
                }
            }
            ((activity as? CollectListActivity)).apply {
                this?.checkAll(checkAll)
            }
        } else {
            // An isValid of 2 blocks opening and shows a short toast instead.
            if (bean.isValid == 2) {
                ToastUtil.showToastShort("已过期...")
                return
            }
            if (NetworkUtil.isNetworkAvailable()) {
                openContent(bean)
            } else {
                ToastUtil.showNetUnAvailableToast()
            }
        }
    }

    /**
     * 长按条目
     */
    private fun longClickItem(bean: CollectEntity): Boolean {
        // Returns false in edit mode, so the long press is not consumed. Otherwise a one-item
        // dialog lets the user remove just this row's targetID.
        if (bEdit) return false
        val items = arrayListOf("取消收藏")
        // Index 0 is the only option offered. The request goes out without a network check or
        // progress dialog.
        IDialog.getInstance().showItemDialog(activity, null, items, null) { index ->
            if (index == 0) {
                val ids = arrayListOf<String>()
                ids.add(bean.targetID)
                userViewModel.delCollect(ids, type)
            }
        }
        return true
    }

    override fun setEdit(bEdit: Boolean) {
        // Does nothing when the state is unchanged. Each toggle clears every check mark, so a new
        // edit session starts with nothing selected.
        if (this.bEdit != bEdit) {
            this.bEdit = bEdit
            if (null != view) {
                adapter.bEdit = bEdit
                for (item in adapter.data) {
                    item.checked = false
                }
                adapter.notifyDataSetChanged()
            }
        }
    }

    private fun openContent(bean: CollectEntity) {
        // Only types 2, 3 and 4 open anything, and any other type is ignored. Each branch needs
        // isBuy == 1 on either prodNews or targetNews.
        when (type) {
            2 -> {
                if (bean.prodNews?.isBuy == 1 || bean.targetNews?.isBuy == 1) {
                    val info = ProdStudyInfo().apply {
                        prodID = bean.prodNews?.prodBasicID
                        specID = bean.prodNews?.ID
                        videoID = bean.targetNews?.videoID
                    }
                    // An empty targetNews type, or the video type label, opens the study catalog.
                    // Any other type goes to live playback with the ids gathered in info.
                    if (bean.targetNews?.type.isNullOrEmpty() || bean.targetNews.type == "视频") {
                        StudyCatalogActivity.start(activity, false, info)
                    } else {
                        AppUtil.gotoPolyvLiveback(
                            activity, bean.targetNews.type, info.videoID, null,
                            bean.targetNews.targetID, info.prodID, info.specID, null, bean.targetNews.targetName
                        )
                    }
                } else {
                    ToastUtil.showToastShort("还未购买或已过期")
                }
            }
            3 -> {
                if (bean.prodNews?.isBuy == 1 || bean.targetNews?.isBuy == 1) {
                    // The paper screen is opened flagged as collected and bought, with the product
                    // ids taken from prodNews.
                    val param = PaperIndexParams().apply {
                        paperName = bean.targetNews?.title
                        paperID = bean.targetNews?.paperID
                        prodID = bean.prodNews?.prodBasicID
                        prodName = bean.prodNews?.prodName
                        prodSpecsDetailID = bean.prodNews?.ID
                        isCollect = 1
                        isBuy = 1
                    }
                    PaperIndexActivity.start(activity, param)
                } else {
                    ToastUtil.showToastShort("还未购买或已过期")
                }
            }
            4 -> {
                if (bean.prodNews?.isBuy == 1 || bean.targetNews?.isBuy == 1) {
                    DocShowActivity.start(
                        activity, DocParamInfo().apply {
                            isCollect = 1
                            prodID = bean.prodNews?.prodBasicID
                            prodName = bean.prodNews?.prodName
                            prodSpecsDetailID = bean.prodNews?.ID
                            docName = bean.targetNews?.docName
                            docID = bean.targetID
                        }
                    )
                } else {
                    ToastUtil.showToastShort("还未购买或已过期")
                }
            }
        }
    }

    // Edit mode is offered only when the view exists and at least one row is loaded.
    override fun canEdit() = null != view && adapter.data.isNotEmpty()

    override fun checkAll(bCheck: Boolean) {
        // Sets every row to the same check state, with no server call.
        for (item in adapter.data) {
            item.checked = bCheck
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * 取消收藏
     */
    override fun delCollect() {
        // Gathers the targetIDs of checked rows. An empty selection or no network shows a toast
        // instead. Otherwise a progress dialog opens, and it is closed by the delete-result
        // observer or by the error observer.
        val ids = arrayListOf<String>()
        for (item in adapter.data) {
            if (item.checked) ids.add(item.targetID)
        }
        if (ids.isEmpty()) {
            ToastUtil.showToastShort("请选择要取消收藏的项目")
        } else {
            if (NetworkUtil.isNetworkAvailable()) {
                showProgressDialog()
                userViewModel.delCollect(ids, type)
            } else {
                ToastUtil.showNetUnAvailableToast()
            }
        }
    }
}
