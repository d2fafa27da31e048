/*
 * Shows the user's messages in a pull-to-refresh list, loading pages through UserViewModel and
 * drawing them with MsgAdapter over the shared datas list. refreshData asks for the first page and
 * sets isRefresh, while load-more clears that flag and asks for currentPage + 1. The
 * msgListLiveData observer then either replaces or appends the rows and moves currentPage forward.
 * Read actions mark local items right away, but a delete only removes a row when delMsgLiveData
 * reports its id. bindEvent relies on adapter and loadPageHolder, which initData creates.
 */
package com.dallalor.zenratia.ui.message

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.data.PAGE_START
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.entity.MessageEntity
import com.dallalor.zenratia.ui.login.LoginByWechatActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.activity_recycler_view.*

/**
 *消息列表
 */
class MsgListActivity : AppBaseActivity() {

    // Lazily created view model scoped to this activity; the observers in bindEvent receive its
    // list, delete and error results.
    private val userViewModel: UserViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }
    private lateinit var loadPageHolder: LoadPageHolder
    lateinit var adapter: MsgAdapter
    // When true, the next list result replaces datas and resets currentPage to 1; when false, it
    // appends and increments currentPage.
    private var isRefresh = true
    // This same list instance is handed to the adapter, so changing it and calling
    // notifyDataSetChanged updates the screen.
    val datas = arrayListOf<MessageEntity>()
    // Stays 0 until the first non-empty page arrives; load-more uses it to choose the next page
    // number.
    private var currentPage: Int = 0
    private var noMore: Boolean = false

    override fun getLayoutResId() = R.layout.activity_recycler_view

    override fun initData() {
        super.initData()
        loadPageHolder = LoadPageHolder(fl_container).apply {
            setEmptyViewImg(R.drawable.icon_empty_msg)
        }
        titlebar.setTitle("我的消息")
        titlebar.tv_right.apply {
            text = ""
            setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_msg_title_read, 0)
            // Does nothing on an empty list. With a network, it asks the server to mark everything
            // read, then sets every local item to readStatus 1, zeros count_notice and redraws
            // without waiting for a reply.
            setOnClickListener {
                if (datas.isNotEmpty()) {
                    if (NetworkUtil.isNetworkAvailable()) {
                        userViewModel.readAllMessage()
                        datas.forEach {
                            it.readStatus = 1
                        }
                        NetDataManager.userDataCountBean.count_notice = 0
                        adapter.notifyDataSetChanged()
                    } else {
                        ToastUtil.showNetUnAvailableToast()
                    }
                }
            }
        }
        adapter = MsgAdapter().apply {
            data = datas
        }
        recycler_view.adapter = adapter
        recycler_view.setBackgroundResource(R.color.background_gray)
        val deco = RecyclerViewItemDecoration.Builder(mThis)
            .color(Color.TRANSPARENT)
            .thickness(resources.getDimensionPixelSize(R.dimen.item_large_divider))
            .firstLineVisible(true)
            .lastLineVisible(true)
            .create()
        recycler_view.addItemDecoration(deco)
        // Load-more stays off until a non-empty page turns it on in the msgListLiveData observer.
        refresh_layout.setEnableLoadMore(false)
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()

        refresh_layout.setOnRefreshListener {
            refreshData()
        }
        refresh_layout.setOnLoadMoreListener {
            isRefresh = false
            // After page 1 has loaded this requests page 2; if no page has loaded yet (currentPage
            // 0), it falls back to a full refresh.
            if (currentPage > 0) userViewModel.getMessageList(currentPage + 1)
            else refreshData()
        }
        // The item is marked read locally before its detail screen opens with its msgID.
        adapter.setOnItemClickListener { _, _, position ->
            adapter.getItem(position).readStatus = 1
            adapter.notifyDataSetChanged()
            MsgDetailActivity.start(mThis, adapter.getItem(position).msgID)
        }
        adapter.setOnItemLongClickListener { _, _, position ->
            longClickItem(adapter.getItem(position))
        }
        adapter.setOnItemChildClickListener { _, view, position ->
            clickChild(view, adapter.getItem(position))
        }
        adapter.setOnItemChildLongClickListener { _, _, position ->
            longClickChild(adapter.getItem(position))
        }
        // Registering tv_msg_intent is what makes the child click and child long-click listeners
        // fire for that view.
        adapter.addChildClickViewIds(com.zenratia.A6072114656807.R.id.tv_msg_intent)
        adapter.addChildLongClickViewIds(com.zenratia.A6072114656807.R.id.tv_msg_intent)

        // Only errors tagged getMessageList are handled. Both spinners stop; an empty list hides
        // the mark-all button and shows the empty or error page, while loaded rows stay visible.
        userViewModel.errorLiveData.observe(this) {
            if ("getMessageList" == it.type) {
                refresh_layout.finishRefresh()
                refresh_layout.finishLoadMore()
                if (datas.isNullOrEmpty()) {
                    titlebar.tv_right.visibility = View.GONE
                    showEmptyOrError(loadPageHolder, it)
                } else {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                }
            }
        }
        // Removes the first item whose msgID matches the deleted id; return@observe ends the loop
        // right after the removal.
        userViewModel.delMsgLiveData.observe(this) {
            datas.forEach { d ->
                if (d.msgID == it) {
                    datas.remove(d)
                    adapter.notifyDataSetChanged()
                    return@observe
                }
            }
        }
        userViewModel.msgListLiveData.observe(this) {
            // A non-empty page turns on the mark-all button and load-more before merging the rows.
            if (!it?.data.isNullOrEmpty()) {
                titlebar.tv_right.visibility = View.VISIBLE
                refresh_layout.setEnableLoadMore(true)
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                if (isRefresh) {
                    currentPage = 1
                    datas.clear()
                } else {
                    currentPage++
                }
                datas.addAll(it!!.data)
                // For example, after two pages of 10 items with a total of 20, 20 >= 20 sets
                // noMore, and the footer stops offering more.
                noMore = datas.size >= it.total
                refresh_layout.finishRefresh()
                refresh_layout.finishLoadMore()
                refresh_layout.setNoMoreData(noMore)
                adapter.notifyDataSetChanged()
            } else {
                // An empty result clears the list only on refresh; on load-more the rows already
                // shown are kept.
                if (isRefresh) {
                    datas.clear()
                    adapter.notifyDataSetChanged()
                    refresh_layout.finishRefresh()
                } else {
                    refresh_layout.finishLoadMore()
                }
                if (datas.isNullOrEmpty()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                    titlebar.tv_right.visibility = View.GONE
                } else {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                }
            }
        }
    }

    // A long press on the link view opens the same menu as a long press on the row and returns its
    // result.
    fun longClickChild(item: MessageEntity): Boolean {
        LogUtil.writeDebug("longClickChild--${item.msgTitle}")
        return longClickItem(item)
    }

    // Only tv_msg_intent reacts, and only when a network is available. The item is marked read
    // locally and on the server, then item.intent is opened through AppUtil.
    fun clickChild(view: View, item: MessageEntity) {
        if (view.id == com.zenratia.A6072114656807.R.id.tv_msg_intent) {
            if (NetworkUtil.isNetworkAvailable()) {
                item.readStatus = 1
                adapter.notifyDataSetChanged()
                userViewModel.readMessages(item)
                AppUtil.launchApp(mThis, item.intent)
            } else {
                ToastUtil.showNetUnAvailableToast()
            }
        }
    }

    fun longClickItem(item: MessageEntity): Boolean {
        // Menu position 0 is delete and position 1 is mark-as-read. Position 1 exists only when
        // readStatus is 2, so it cannot be chosen for other items.
        val data = arrayListOf<String>("删除")
        if (item.readStatus == 2) {
            data.add("标记为已读")
        }
        IDialog.getInstance().showItemDialog(mThis, null, data, null) {
            when (it) {
                0 -> {
                    // Deleting needs a confirmation; the row is removed later, when delMsgLiveData
                    // emits the id.
                    IDialog.getInstance().showChooseDialog(mThis, null, "删除消息后，不可恢复，是否确认删除？", true) { id ->
                        if (DialogInterface.BUTTON_POSITIVE == id) {
                            if (NetworkUtil.isNetworkAvailable()) {
                                userViewModel.delMessage(item.msgID)
                            } else {
                                ToastUtil.showNetUnAvailableToast()
                            }
                        }
                    }
                }
                1 -> {
                    if (NetworkUtil.isNetworkAvailable()) {
                        item.readStatus = 1
                        userViewModel.readMessages(item)
                        adapter.notifyDataSetChanged()
                    } else {
                        ToastUtil.showNetUnAvailableToast()
                    }
                }
            }
        }
        // Returning true consumes the long press so it does not also count as a click.
        return true
    }

    // Shows the loading page and requests PAGE_START; the result arrives through msgListLiveData.
    override fun refreshData() {
        super.refreshData()
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        userViewModel.getMessageList(PAGE_START)
        isRefresh = true
        noMore = false
    }

    companion object {
        fun start(context: Context) {
            // A user who is not logged in is sent to the WeChat login screen instead.
            // FLAG_ACTIVITY_NEW_TASK is added because starting an activity from a non-Activity
            // context requires it.
            if (loginState) {
                val intent = Intent(context, MsgListActivity::class.java)
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            } else LoginByWechatActivity.start(context)
        }
    }
}
