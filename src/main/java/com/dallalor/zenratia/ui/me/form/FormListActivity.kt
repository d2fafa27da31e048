/*
 * Shows the user's forms as a paged list with pull-to-refresh. Requests go through
 * UserViewModel.getFormList(page); results come back on formListLiveData, and failures come back
 * on errorLiveData tagged "getFormList". isRefresh is set before each request and tells the
 * observer whether to replace datas or append to it, while currentPage counts pages that have
 * loaded. onEvent updates rows in place after a form is submitted elsewhere, and LoadPageHolder
 * over fl_container switches between loading, empty, error and content.
 */
package com.dallalor.zenratia.ui.me.form

import android.graphics.Color

import androidx.lifecycle.ViewModelProvider

import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.data.PAGE_START
import com.dallalor.zenratia.entity.FormBean
import com.dallalor.zenratia.viewmodel.UserViewModel

import kotlinx.android.synthetic.main.activity_recycler_view.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FormListActivity : AppBaseActivity(){

    private val userViewModel by lazy { ViewModelProvider(this).get(UserViewModel::class.java) }
    lateinit var adapter: FormAdapter
    private var noMore = false
    private var isRefresh = true
    /**
     * 0 means no page has loaded yet. It becomes 1 after a successful refresh and goes up by one
     * for each appended page.
     */
    private var currentPage = 0
    /**
     * datas is shared by the observer, clickItem and onEvent. It becomes null after an empty
     * refresh, and adapter.data is pointed at this same list.
     */
    var datas: ArrayList<FormBean>? = null
    private lateinit var loadPageHolder: LoadPageHolder


    override fun getLayoutResId() = R.layout.activity_recycler_view

    override fun initData() {
        super.initData()
        titlebar.setTitle("教材登记")
        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(true)
        adapter = FormAdapter()

        recycler_view.adapter = adapter
        //添加装饰类
        val space = resources.getDimensionPixelSize(R.dimen.vertical_margin)
        var itemDecoration = RecyclerViewItemDecoration.Builder(mThis)
            .color(Color.TRANSPARENT)
            .thickness(space)
            .firstLineVisible(true)
            .lastLineVisible(true)
            .create()
        recycler_view.addItemDecoration(itemDecoration)
        recycler_view.setBackgroundResource(R.color.background_gray)
        // Load-more stays off until a non-empty page arrives, so an empty or failed first load
        // cannot trigger paging.
        refresh_layout.setEnableLoadMore(false)
        refreshData()
    }


    override fun bindEvent() {
        super.bindEvent()
        refresh_layout.setOnRefreshListener {
            refreshData()
        }
        // With currentPage 1 this asks for page 2. With currentPage 0 it falls back to a full
        // refresh, which sets isRefresh back to true.
        refresh_layout.setOnLoadMoreListener {
            isRefresh = false
            if (currentPage > 0) {
                userViewModel.getFormList(currentPage + 1)
            } else {
                refreshData()
            }
        }

        adapter.setOnItemClickListener { adapter, view, position ->
            clickItem(position)
        }

        //错误
        userViewModel.errorLiveData.observe(this) {
            // Only errors tagged for this request are handled here. Both finish calls are made
            // because either gesture may be in progress. If rows are already shown they stay on
            // screen instead of the error state.
            if ("getFormList" == it.type) {
                refresh_layout.finishRefresh()
                refresh_layout.finishLoadMore()
                if (datas.isNullOrEmpty()) {
                    showEmptyOrError(loadPageHolder, it)
                } else {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                }
            }
        }
        //表单列表
        userViewModel.formListLiveData.observe(this) {
            // A null response or null data counts as empty. Past this check, it.data!! cannot be
            // null.
            if (!it?.data.isNullOrEmpty()) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                refresh_layout.setEnableLoadMore(true)
                if (isRefresh) {
                    currentPage = 1
                    refresh_layout.finishRefresh()
                    datas = it.data
                } else {
                    currentPage++
                    refresh_layout.finishLoadMore()
                    if (datas == null) {
                        datas = ArrayList()
                    }
                    datas!!.addAll(it.data!!)
                }

                // For example, with 20 rows held and a total of 20, 20 >= 20 marks the list as
                // having no more data and stops further load-more.
                noMore = datas!!.size >= it.total
                refresh_layout.setNoMoreData(noMore)
                adapter.data = datas!!
                adapter.notifyDataSetChanged()
            } else {
                // An empty refresh clears the list. An empty load-more only ends the loading
                // indicator and keeps the existing rows. The empty state appears only when no rows
                // remain.
                if (isRefresh) {
                    datas = null
                    adapter.data = ArrayList()
                    adapter.notifyDataSetChanged()
                    refresh_layout.finishRefresh()
                } else {
                    refresh_layout.finishLoadMore()
                }
                if(datas.isNullOrEmpty()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                }
            }


        }

    }

    /**
     * The position is checked against datas before indexing. Only receiveStatus 1 opens the detail
     * page with the row's ID and logID; any other value shows a toast asking the user to upgrade.
     */
    private fun clickItem(position: Int) {
        if (datas.isNullOrEmpty()) {
            return
        }
        if (datas!!.size > position) {
            val data = datas!![position]
            if(data.receiveStatus==1){
                FormDetailActivity.start(mThis,data.ID,data.logID)
            } else {
                ToastUtil.showToastShort("此版本暂不支持，请升级")
            }
        }
    }

    /**
     * currentPage is not reset here; the observer sets it to 1 when the first page arrives.
     */
    override fun refreshData() {
        super.refreshData()
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        isRefresh = true
        noMore = false
        userViewModel.getFormList(PAGE_START)
    }

    /**
     * Delivered on the main thread because the handler changes adapter data and views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when(event.key){
            "form_submit" -> {
                // Safe casts turn a missing or wrongly typed value into null. If tableID or logID
                // is missing, or logID is "0", the whole list reloads. Otherwise matching rows are
                // marked submitted in place without a new request.
                val data = event.value as? Map<*,*>
                val tableID = data?.get("tableID") as? String
                val logID = data?.get("logID") as? String
                if(tableID.isNullOrEmpty() || logID.isNullOrEmpty() || logID=="0"){
                    refreshData()
                } else {
                    datas?.forEach {
                        // Rows already submitted are skipped. The adapter is notified once for
                        // each row that gets updated.
                        if(it.ID == tableID && it.isSubmit != 1){
                            it.logID = logID
                            it.isSubmit = 1
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }
}
