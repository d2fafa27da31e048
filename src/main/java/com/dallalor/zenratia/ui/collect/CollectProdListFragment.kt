/*
 * Shows the user's collected products in a paged, pull-to-refresh list and supports an edit mode
 * for bulk removal that the host activity drives through EditAble. initData builds the adapter,
 * decoration and load-state holder, then requests the first page. bindEvent wires refresh and
 * load-more and observes the view model's error, list and deletion results, and it uses adapter,
 * so initData must have run first. The isRefresh flag decides whether a result replaces or appends
 * rows, and currentPage moves only when a page comes back non-empty. Edit mode is kept in bEdit
 * here and copied into the adapter.
 */
package com.dallalor.zenratia.ui.collect

import android.graphics.Color
import android.widget.FrameLayout

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseFragment
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.data.PAGE_START
import com.dallalor.zenratia.entity.CollectEntity
import com.dallalor.zenratia.entity.PageDataEntity
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity
import com.dallalor.zenratia.viewmodel.UserViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class CollectProdListFragment : AppBaseFragment(), EditAble {

    private val userViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }

    protected override fun getLayoutResId(): Int {
        return R.layout.fragment_recycler_view
    }

    lateinit var adapter: CollectProdListAdapter
    private lateinit var loadPageHolder: LoadPageHolder
    /**
     * A value of 0 means no page has loaded yet, and load-more then falls back to a full refresh.
     */
    private var currentPage = 0 //上一次获取成功的页码
    /**
     * Set before each request; the observers read it to choose between replacing and appending
     * rows and between finishRefresh and finishLoadMore.
     */
    private var isRefresh = true
    private var noMore = false

    protected override fun initData() {
        super.initData()
        adapter = CollectProdListAdapter()
        // setEdit can run before the view exists, when it stores bEdit and returns early, so the
        // stored state is copied in here.
        adapter.bEdit = bEdit
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        val res = resources
        val thickness = res.getDimensionPixelSize(R.dimen.item_large_divider)
        val builder = RecyclerViewItemDecoration.Builder(activity)
                .color(Color.TRANSPARENT)
                .thickness(thickness)
                .firstLineVisible(true)
                .lastLineVisible(true)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(builder.create())
        requireView().findViewById<RecyclerView>(R.id.recycler_view).setBackgroundColor(res.getColor(R.color.background_gray))
        //handle margin
        val pMargin = res.getDimensionPixelSize(R.dimen.activity_horizontal_margin)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).setPadding(pMargin, 0, pMargin, 0)


        // It is switched on in the list observer once a non-empty list is shown.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(false) //第一次不允许上滑加载更多
        loadPageHolder = LoadPageHolder(requireView().findViewById<FrameLayout>(R.id.fl_container))
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        loadPageHolder.setBackgroundClickEnable(true) //打开背景点击功能
        refreshData()
    }

    /**
     * currentPage is not reset here; the list observer sets it to 1 only when the refreshed page
     * has rows.
     */
    override fun refreshData() {
        isRefresh = true
        noMore = false
        userViewModel.getMyCollect(1, PAGE_START)
    }

    override fun bindEvent() {
        super.bindEvent()
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener{
            refreshData()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener{
            isRefresh = false
            // For example, after pages 1 and 2 have loaded, currentPage is 2 and page 3 is
            // requested.
            if (currentPage > 0) {
                userViewModel.getMyCollect(1, currentPage + 1)
            } else {
                refreshData()
            }
        }
        adapter.setOnItemClickListener { _, _, position ->
            clickItem(this.adapter.getItem(position)!!)
        }
        adapter.setOnItemLongClickListener { _, _, position ->
            longClickItem(this.adapter.getItem(position)!!)
        }

        // Errors of any other type only close the progress dialog, which covers a failed
        // delCollect.
        userViewModel.errorLiveData.observe(this, Observer { error: LiveDataErrorBean? ->
            if ("getMyCollect" == error!!.type) {
                if (adapter.data.isEmpty()) {
                    showEmptyOrError(loadPageHolder, error)
                } else {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                }
                //刷新失败
                if (isRefresh) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
                }
            } else {
                dismissProgressDialog()
            }
        })
        userViewModel.collectListLiveData.observe(this, Observer { entity: PageDataEntity<CollectEntity>? ->
            if (entity == null || entity.data == null) {
                if (isRefresh) {
                    adapter.data = ArrayList()
                    adapter.notifyDataSetChanged()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
                }
                if (adapter.data.isEmpty()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                }
                return@Observer
            }

            //加载到数据了
            if (isRefresh) {
                adapter.data = entity.data
            } else {
                adapter.addData(entity.data)
            }
            // This is called on both paths, so a load-more result also ends any refresh in
            // progress.
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            if (isRefresh) {
                if (entity.data.isNotEmpty()) {
                    currentPage = 1
                }
            } else {
                if (entity.data.isNotEmpty()) {
                    ++currentPage
                }
            }
            if (adapter.data.isEmpty()) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(true)
            }

            //更新是否有更多数据
            noMore = adapter.data.size >= entity.total
            if (noMore) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMoreWithNoMoreData()
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
            }
            adapter.notifyDataSetChanged()
        })
        // The result lists the targetIDs that were removed, and every row whose targetID matches
        // one of them is dropped.
        userViewModel.delCollectsLiveData.observe(this, Observer {
            dismissProgressDialog()
            if (it == null || it.isEmpty()) {
                return@Observer
            }
            //删除收藏成功
            val datas = adapter.data
            // The loop walks backwards so that removeAt does not shift the indexes that have not
            // been visited yet.
            for (index in datas.indices.reversed()) {
                val collect = datas[index]
                for (key in it) {
                    if (collect.targetID == key) {
                        datas.removeAt(index)
                        break
                    }
                }
            }

            if (adapter.data.isEmpty()) {
                // Without a network the EMPTY state is not set here, and the activity is still
                // asked to reset its edit controls.
                if (NetworkUtil.isNetworkAvailable()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                }
                (activity as? CollectListActivity)?.resetView()
            }
            adapter.notifyDataSetChanged()
        })
    }

    /**
     * In edit mode it returns false so the long press is not consumed. Otherwise it offers a
     * one-option dialog, and choosing index 0 deletes only this item's targetID.
     */
    private fun longClickItem(item: CollectEntity): Boolean {
        if (bEdit) {
            return false
        }
        val items = ArrayList<String>()
        items.add("取消收藏")
        IDialog.getInstance().showItemDialog(activity, null, items, null) { which ->
            if (which == 0) { //取消收藏
                val delList = ArrayList<String>()
                delList.add(item.targetID)
                userViewModel.delCollect(delList, 1)
            }
        }
        return true
    }

    private fun clickItem(item: CollectEntity) {
        if (bEdit) {
            // After each toggle, the activity is told whether every row is now checked so its
            // select-all control can follow.
            item.checked = !item.checked
            adapter.notifyDataSetChanged()
            (activity as? CollectListActivity)?.checkAll(adapter.data.all { it.checked })
            return
        }
        // The first argument is null when targetNews is missing.
        ProductDetailActivity.start(activity, item.targetNews?.prodBasicID, item.targetID)
    }

    /**
     * This holds the edit state even while the view is absent; the adapter's copy is only updated
     * when a view exists.
     */
    var bEdit: Boolean = false

    override fun canEdit(): Boolean {
        // The adapter is created in initData, so no view means there is nothing to edit.
        if (view == null) {
            return false
        }
        return adapter.data.isNotEmpty()
    }

    /**
     * It does nothing when the state is unchanged; otherwise every check is cleared, so each mode
     * switch starts with no selection.
     */
    override fun setEdit(bEdit: Boolean) {
        if (this.bEdit == bEdit) {
            return
        }
        this.bEdit = bEdit
        if (view == null) {
            return
        }

        adapter.data.forEach {
            it.checked = false
        }
        adapter.bEdit = bEdit
        adapter.notifyDataSetChanged()
    }

    override fun checkAll(bCheck: Boolean) {
        adapter.data.forEach { it.checked = bCheck }
        adapter.notifyDataSetChanged()
    }

    /**
     * It gathers the targetIDs of the checked rows and stops with a toast when none are checked.
     * The progress dialog it shows is closed by the deletion or error observer.
     */
    override fun delCollect() {
        val list = ArrayList<String>()
        adapter.data.forEachIndexed { index, item ->
            if (item.checked) {
                list.add(item.targetID)
            }
        }
        if (list.isEmpty()) {
            ToastUtil.showToastShort("请选择要取消收藏的项目")
            return
        }
        if (NetworkUtil.isNetworkAvailable()) {
            showProgressDialog()
            userViewModel.delCollect(list, 1)
        } else {
            ToastUtil.showNetUnAvailableToast()
        }
    }
}
