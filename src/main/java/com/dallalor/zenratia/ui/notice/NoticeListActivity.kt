/*
 * Shows a paged, pull-to-refresh list of notices in which a tap either opens a notice and marks it
 * read, or, in edit mode, checks it for batch deletion. Every request goes through
 * PublicViewModel. The results come back on three LiveData observers registered in bindEvent,
 * which update the adapter, the load-state page and the refresh layout. isRefresh records whether
 * the pending request was a refresh or a load-more, so the observers know whether to replace or
 * append rows and which animation to finish.
 */
package com.dallalor.zenratia.ui.notice

import android.content.Intent
import android.graphics.Color
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.NoticeBean
import com.dallalor.zenratia.bean.ReqDelNoticeBean
import com.dallalor.zenratia.data.PAGE_START
import com.dallalor.zenratia.ui.notice.detail.NoticeDetailActivity
import com.dallalor.zenratia.viewmodel.PublicViewModel
import kotlinx.android.synthetic.main.activity_notice_list.*

class NoticeListActivity: BaseActivity(), View.OnClickListener {
    lateinit var adapter: NoticeAdapter
    private val publicViewModel by lazy {
        ViewModelProvider(this).get(
            PublicViewModel::class.java
        )
    }
    // Stays 0 until a refresh returns a non-empty page, becomes 1 then, and grows by one for each
    // non-empty load-more page; after a refresh and two load-mores it is 3, so the next request
    // asks for page 4.
    private var currentPage = 0
    private var noMore = false
    private var isRefresh = true
    private lateinit var loadPageHolder: LoadPageHolder
    lateinit var tvRight: TextView
    // Recounted from scratch by onCheckChange; onClick reads it to decide whether a delete request
    // may be sent.
    var checkCount = 0
    override fun getLayoutResId(): Int {
        return R.layout.activity_notice_list
    }

    override fun initData() {
        super.initData()
        loadPageHolder = LoadPageHolder(fl_container)
        tvRight = titlebar.tv_right
        tvRight.text = "管理"
        ll_bottom.visibility = View.GONE

        adapter = NoticeAdapter()

        recycler_view.adapter = adapter

        val dividerSize = resources.getDimensionPixelSize(R.dimen.divider)
        val itemDecoration = RecyclerViewItemDecoration.Builder(mThis)
            .color(Color.TRANSPARENT)
            .thickness(dividerSize)
            .create()
        recycler_view.addItemDecoration(itemDecoration)

        // Load-more stays off until a non-empty page arrives, so an empty list can only be pulled
        // to refresh.
        refresh_layout.setEnableLoadMore(false)

        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()

        tv_check_all.setOnClickListener(this)
        tv_submit.setOnClickListener(this)

        refresh_layout.setOnRefreshListener {
            refreshData()
        }
        refresh_layout.setOnLoadMoreListener {
            isRefresh = false
            // With no page received yet, load-more falls back to a full refresh, which also sets
            // isRefresh back to true.
            if(currentPage > 0){
                publicViewModel.getNotices(currentPage + 1)
            } else {
                refreshData()
            }
        }

        tvRight.setOnClickListener {
            if(adapter.edit){
                tvRight.text = "管理"
                ll_bottom.visibility = View.GONE
            } else {
                tvRight.text = "取消"
                ll_bottom.visibility = View.VISIBLE
            }

            // The label and bottom bar are switched from the old edit value, then the flag is
            // flipped and every row is redrawn for the new mode.
            adapter.edit = !adapter.edit
            adapter.notifyDataSetChanged()
        }

        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            clickItem(item)
        }

        publicViewModel.errorLiveData.observe(this){
            // On error the error page is shown only when nothing is loaded; otherwise the current
            // rows stay visible.
            if(adapter.data.isEmpty()) loadPageHolder.setLoadState(LoadPageHolder.LoadState.ERROR)
            else  loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)

            if(isRefresh) refresh_layout.finishRefresh()
            else refresh_layout.finishLoadMore()
        }

        publicViewModel.noticesLiveData.observe(this){ page ->
            if(page.isPagingSuccess() && page.data != null){
                if(isRefresh){
                    // A refresh replaces the rows, a load-more appends to them.
                    adapter.data = page.data
                } else {
                    adapter.addData(page.data!!)
                }

                refresh_layout.finishRefresh()

                // The page counter moves only on a non-empty page, so an empty response does not
                // skip a page number.
                if(isRefresh){
                    if(page!=null) {
                        if (page.data.isNotEmpty()) {
                            currentPage = 1
                        }
                    }
                } else {
                    if(page!=null) {
                        if (page.data.isNotEmpty()) {
                            currentPage += 1
                        }
                    }
                }

                if(adapter.data.isEmpty()) loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                else  {
                    tvRight.visibility = View.VISIBLE
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                    refresh_layout.setEnableLoadMore(true)
                }

                // With a total of 25, a first page of 20 leaves load-more open; once the next page
                // brings the size to 25, the footer switches to no-more-data.
                noMore = adapter.data.size >= page.paging.total
                if(noMore) refresh_layout.finishLoadMoreWithNoMoreData() else refresh_layout.finishLoadMore()

                adapter.notifyDataSetChanged()

                adapter.data.forEach {
                    it.isRead()
                }
            } else {
                // On failure the server message is toasted and loaded rows are kept; the empty
                // page appears only when there are no rows at all.
                ToastUtil.showToastShort(page.msg)
                if(isRefresh) refresh_layout.finishRefresh()
                else refresh_layout.finishLoadMore()
                if(adapter.data.isEmpty()){
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                }
            }

        }

        publicViewModel.delNoticesLiveData.observe(this){
            val data = adapter.data
            // A row matches a deleted item only when both type and noticeID are equal, and the
            // break removes at most one row per deleted item.
            it.notices.forEach { item ->
                for (i in data.size - 1 downTo 0) {
                    val bean = data[i]
                    if(bean.type == item.type && bean.noticeID == item.noticeID){
                        data.removeAt(i)
                        break
                    }
                }
            }

            // onCheckChange also redraws the list.
            onCheckChange()

            if(data.isEmpty()){
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                tvRight.visibility = View.GONE
                ll_bottom.visibility = View.GONE
            }
        }
    }


    override fun refreshData() {
        super.refreshData()

        isRefresh = true
        noMore = false

        // The loading page is shown only on a first load; during a later refresh the old rows stay
        // on screen.
        if(adapter.data.isEmpty()) loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        publicViewModel.getNotices(PAGE_START)
    }

    private fun clickItem(item: NoticeBean){
        if(adapter.edit){
            item.checked = !item.checked
            onCheckChange()
        } else {
            // The read report is sent only when online, but the local read flag is set anyway so
            // the row looks read at once.
            if(NetworkUtil.isNetworkAvailable()){
                publicViewModel.readNotice(item)
            }
            item.setRead(1)
            recycler_view.adapter?.notifyDataSetChanged()
            val intent = Intent(this, NoticeDetailActivity::class.java)
            // The cast selects the Parcelable overload of putExtra, storing the notice under the
            // key "arg".
            intent.putExtra("arg", item as Parcelable)
            startActivity(intent)
        }
    }

    private fun onCheckChange(){
        checkCount = 0
        for (bean in adapter.data){
            if(bean.checked) checkCount++
        }
        adapter.notifyDataSetChanged()
        // With 3 of 5 rows checked the button reads "删除(3)" and check-all is unselected; with 5 of
        // 5 it becomes selected.
        if(checkCount==0){
            tv_submit.text = "删除"
            tv_check_all.isSelected = false
        } else {
            tv_check_all.isSelected = checkCount== adapter.data.size
            tv_submit.text = "删除($checkCount)"
        }
    }

    // The request is built from checked rows only; rows leave the list only when
    // delNoticesLiveData reports the result.
    private fun delNotices(){
        val reqBean = ReqDelNoticeBean()
        reqBean.notices = ArrayList()
        for (bean in adapter.data){
            if(bean.checked) {
                reqBean.notices.add(ReqDelNoticeBean.DelItem(bean.type, bean.noticeID))
            }
        }
        publicViewModel.delNotices(reqBean)
    }

    override fun onClick(v: View?) {
        if(v == tv_submit) {
            if(NetworkUtil.isNetworkAvailable()){
                if(checkCount < 1){
                    ToastUtil.showToastShort("请选择要删除的消息")
                } else {
                    delNotices()
                }
            } else {
                ToastUtil.showNetUnAvailableToast()
            }
        } else if(v == tv_check_all){
            // Check-all acts as a toggle driven by its selected state, which onCheckChange keeps
            // equal to "every row checked".
            if(tv_check_all.isSelected){
                adapter.data.forEach {
                    it.checked = false
                }
            } else {
                adapter.data.forEach {
                    it.checked = true
                }
            }
            onCheckChange()
        }

    }
}
