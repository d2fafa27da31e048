/*
 * Shows the paged chat history of one live session, with its title, a tappable course-source line
 * and a message count. Pages are requested through studyViewModel.getUserLiveMessageList, and
 * results and errors come back through LiveData observed in bindEvent. The isRefresh flag tells
 * the observers whether a reply answers a refresh, which replaces the list and resets currentPage
 * to 1, or a load-more, which appends and advances currentPage. Loading more stops once the loaded
 * row count reaches the total reported by the server.
 */
package com.dallalor.zenratia.ui.live.record

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.data.PAGE_START
import com.dallalor.zenratia.ui.study.ProdStudyInfo
import com.dallalor.zenratia.ui.study.catalog.StudyCatalogActivity
import com.dallalor.zenratia.viewmodel.ClassWorkViewModel
import com.dallalor.zenratia.viewmodel.StudyViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class LiveChatListActivity : AppBaseActivity() {
    /**
     * Only this view model's errorLiveData is used here.
     */
    private val classWorkViewModel by lazy {
        ViewModelProvider(this).get(ClassWorkViewModel::class.java)
    } //通用异常数据源
    private val studyViewModel by lazy {
        ViewModelProvider(this).get(StudyViewModel::class.java)
    }  //页面对应数据源

    var specID: String? = null
    var prodID: String? = null
    lateinit var liveID: String
    private lateinit var loadPageHolder: LoadPageHolder
    lateinit var adapter: LiveChatHistoryAdapter
    private var currentPage: Int = 0
    private var noMore = false
    override fun getLayoutResId(): Int = R.layout.activity_live_chat_list


    override fun initData() {
        super.initData()
        intent.run {
            // This throws if the extra is missing; start always supplies it, since its liveID
            // parameter is non-null.
            liveID = getStringExtra("liveID")!!
            val liveName = getStringExtra("liveName")
            val prodName = getStringExtra("prodName") ?: ""
            prodID = getStringExtra("prodID")
            specID = getStringExtra("specID")
            findViewById<TextView>(R.id.tv_live_title).text = liveName
            val spanString = SpannableString("课程来源: $prodName")
            // The span starts at index 5, right after the four-character label and its colon, so
            // only the space and product name are colored; for prodName "Math" the string has
            // length 10 and the span covers 5 to 10.
            spanString.setSpan(
                ForegroundColorSpan(HlsApp.mainColor),
                5,
                spanString.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            findViewById<TextView>(R.id.tv_course).text = spanString

            loadPageHolder = LoadPageHolder(findViewById<FrameLayout>(R.id.fl_container), arrayOf())
            loadPageHolder.setBackgroundClickEnable(true)
            adapter = LiveChatHistoryAdapter()
            val lineHeight = resources.getDimensionPixelSize(R.dimen.divider)
            val itemDecoration =
                RecyclerViewItemDecoration.Builder(mThis).color(resources.getColor(R.color.divider))
                    .thickness(lineHeight).create()
            findViewById<RecyclerView>(R.id.recycler_view).run {
                addItemDecoration(itemDecoration)
                // The qualified name is needed because inside RecyclerView.run a bare adapter
                // would refer to the RecyclerView's own property.
                adapter = this@LiveChatListActivity.adapter
            }
            refreshData()
        }
    }

    override fun bindEvent() {
        super.bindEvent()
        findViewById<TextView>(R.id.tv_course).setOnClickListener(this)

        findViewById<SmartRefreshLayout>(R.id.refresh_layout).run {
            setOnRefreshListener {
                if (NetworkUtil.isNetworkAvailable()) {
                    refreshData()
                } else {
                    // With no network no request is made, and the pull indicator is only closed.
                    delayFinishRefresh(this)
                }
            }
            setOnLoadMoreListener {
                // Clearing the flag makes the observer append the reply; after a refresh
                // currentPage is 1, so this asks for page 2.
                isRefresh = false
                if (currentPage > 0) {
                    studyViewModel.getUserLiveMessageList(liveID, currentPage + 1)
                } else {
                    // No page has arrived yet, so the request is redone as a full refresh, which
                    // sets isRefresh back to true.
                    refreshData()
                }
            }
            // Load-more stays off until the first non-empty reply turns it on.
            setEnableLoadMore(false)
        }
        //异常主体数据异常源
        classWorkViewModel.errorLiveData.observe(this, Observer {
            // Errors from this source always show the error or empty page, even when rows are
            // already listed.
            showEmptyOrError(loadPageHolder, it)
        })
        studyViewModel.errorLiveData.observe(this, Observer {
            // A failed request keeps existing rows visible and only shows the error page when
            // nothing is loaded.
            if (adapter.data.isEmpty()) {
                showEmptyOrError(loadPageHolder, it)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            }
            if (isRefresh) {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            } else {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
            }
        })
        studyViewModel.liveHistoryMsgLiveData.observe(this, Observer { entity ->
            //加页面内容
            when {
                // Elvis binds tighter than the comparison, so a null entity or a null total counts
                // as 0 and takes the no-records branch.
                entity?.total ?: 0 >= 1 -> {
                    //本节课共X条聊天记录
                    findViewById<TextView>(R.id.tv_chat_number).text =
                        "本节课共${entity?.total}条聊天记录"
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)

                }
                else -> {
                    findViewById<TextView>(R.id.tv_chat_number).text = "本节课没有聊天记录"
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                }
            }
            // A reply without data clears the list only on refresh; on load-more the rows already
            // shown are kept.
            if (entity?.data == null) {
                if (isRefresh) {
                    adapter.data = mutableListOf()
                    adapter.notifyDataSetChanged()
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
                }
                if (adapter.data.isEmpty()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                }
                return@Observer
            }
            if (isRefresh) {
                adapter.data = entity.data!!
            } else {
                adapter.addData(entity.data!!)
            }
            // currentPage advances only on a non-empty page, so after an empty load-more page the
            // next attempt requests the same page number.
            if (isRefresh) {
                if (entity.data!!.isNotEmpty()) {
                    currentPage = 1
                }
            } else {
                if (entity.data!!.isNotEmpty()) {
                    currentPage++
                }
            }
            if (adapter.data.isEmpty()) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(true)
            }
            // For example, with total 45, replies of 20, 20 and 5 rows bring the list to 45, which
            // sets noMore and stops further loading.
            noMore = adapter.data.size >= entity.total
            // Both indicators are closed whatever the request kind, since only one of them is
            // active.
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(noMore)
            adapter.notifyDataSetChanged()
        })
    }

    override fun refreshData() {
        super.refreshData()
        isRefresh = true
        noMore = false
        //没有数据的时候 设置成刷新加载
        if (adapter.data.isEmpty()) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        }
        studyViewModel.getUserLiveMessageList(liveID, PAGE_START)
    }

    /**
     * True means the next reply replaces the list; false means it is appended.
     */
    private var isRefresh = true

    companion object {
        fun start(
            context: Context,
            liveID: String,
            liveName: String?,
            prodID: String?,
            specID: String?,
            prodName: String?
        ) {
            // Without a network only a toast is shown and the screen is not opened.
            if (NetworkUtil.isNetworkAvailable()) {
                val intent = Intent(context, LiveChatListActivity::class.java)
                intent.putExtra("liveID", liveID)
                intent.putExtra("liveName", liveName)
                intent.putExtra("prodID", prodID)
                intent.putExtra("specID", specID)
                intent.putExtra("prodName", prodName)
                context.startActivity(intent)
            } else {
                ToastUtil.showNetUnAvailableToast()
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_course -> {
                //直播点击课程进入学习面板
                if (prodID != null) {
                    if (specID != null) {
                        val studyInfo = ProdStudyInfo()
                        studyInfo.prodID = prodID
                        studyInfo.specID = specID
                        StudyCatalogActivity.start(mThis, false, studyInfo)
                    }
                }
            }
        }
    }

}
