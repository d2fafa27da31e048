/*
 * Shows a paged list of StudyBean products in a dialog, loaded from StudyRepository through one
 * shared request object whose page field drives paging. onCreate sets the request filter and calls
 * refreshData, which resets to page 1; the load-more listener instead asks for the page after
 * currentPage. Each reqData result goes to fillData, which replaces or extends datas and updates
 * the paging flags, and then showEmptyOrError picks the LoadPageHolder state. isRefresh,
 * currentPage and reqBean are shared by all these calls, so each caller must set them before
 * reqData runs.
 */
package com.dallalor.zenratia.ui.study.index

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonParseException
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.StudyBean
import com.dallalor.zenratia.entity.PageDataEntity
import com.dallalor.zenratia.entity.req.ReqUserProdBean
import com.dallalor.zenratia.net.repository.StudyRepository
import com.dallalor.zenratia.util.AppUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.net.SocketTimeoutException
import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import retrofit2.HttpException

class StudyInvalidProdDialog(var mActivity: Activity) : Dialog(mActivity, R.style.bottomDialog),
    View.OnClickListener {

    lateinit var mAdapter: StudyInvalidProdAdapter

    val datas = ArrayList<StudyBean>()

    /**
     * True while the pending request replaces the list, false while it appends another page;
     * fillData reads it to decide between clearing and appending.
     */
    private var isRefresh = true

    val reqBean = ReqUserProdBean()

    /**
     * Count of pages merged into datas. It stays 0 until a non-empty page arrives, and while it is
     * 0 load-more falls back to a full refresh.
     */
    private var currentPage = 0

    /**
     * Set by fillData once datas holds at least the server's reported total.
     */
    private var noMore = false

    private lateinit var loadPageHolder: LoadPageHolder

    init {
        // Lets the dialog window draw behind a transparent status bar.
        window?.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            setStatusBarColor(Color.TRANSPARENT)
        }

        setContentView(R.layout.dialog_study_prod_invalid)

        // Tapping the root layout closes the dialog through onClick.
        findViewById<LinearLayout>(R.id.dialog_root).setOnClickListener(this)

        initView()
    }

    fun initView() {
        loadPageHolder = LoadPageHolder(
            findViewById<FrameLayout>(R.id.fl_content_dialog),
            arrayOf()
        )

        loadPageHolder.setBackgroundClickEnable(true)

        mAdapter = StudyInvalidProdAdapter(mActivity)
        findViewById<RecyclerView>(R.id.rv_study_prod_invalid).adapter = mAdapter

        // Load-more starts disabled and is only turned on after a request succeeds.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout_dialog).setEnableLoadMore(false)

        findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.refresh_layout_dialog)
            .setOnRefreshListener {
                if (NetworkUtil.isNetworkAvailable()) {
                    refreshData()
                } else {
                    // With no network, the check is repeated after 500 ms. The toast appears only
                    // if the network is still down, and the refresh spinner is stopped either way.
                    HlsApp.instance.mHandler?.postDelayed({
                        if (!NetworkUtil.isNetworkAvailable()) {
                            ToastUtil.showNetUnAvailableToast()
                        }
                        findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.refresh_layout_dialog)
                            .finishRefresh()
                    }, 500)
                }
            }

        findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.refresh_layout_dialog)
            .setOnLoadMoreListener {
                // Example: after pages 1 and 2 are loaded, currentPage is 2, so this requests page
                // 3 in append mode.
                if (currentPage > 0) {
                    isRefresh = false
                    reqBean.page = currentPage + 1
                    reqData()
                } else {
                    refreshData()
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // fillData only edits datas and then notifies the adapter, so the adapter must be given
        // this list before any data arrives.
        mAdapter.data = datas

        // Set once here, so every later refresh and load-more request carries the same filter.
        reqBean.prodStatus = 1

        refreshData()
    }

    private fun refreshData() {
        isRefresh = true
        reqBean.page = 1
        // Only refreshes show the loading page; load-more keeps the current list on screen.
        loadPageHolder.loadState = LoadPageHolder.LoadState.LOADING
        reqData()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.zenratia.A6072114656807.R.id.dialog_root -> {
                dismiss()
            }
        }
    }

    fun reqData() {
        // The coroutine runs on the main thread and is not tied to the dialog's lifetime, so
        // results can arrive after dismiss.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val entity = StudyRepository.instance.getStudyProdList(reqBean)
                // Replies that arrive after the dialog is hidden are dropped.
                if (isShowing) {
                    if (entity.isSuccess) {
                        fillData(entity.data)
                        findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.refresh_layout_dialog)
                            .setEnableLoadMore(true)
                    } else {
                        findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.refresh_layout_dialog)
                            .finishRefresh()
                        findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.refresh_layout_dialog)
                            .finishLoadMore()
                        ToastUtil.showToastShort(entity.message)
                    }
                    showEmptyOrError()
                }
            } catch (t: Throwable) {
                // Any failure stops both indicators and leaves datas unchanged; showEmptyOrError
                // then shows an error only if the list is empty.
                findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.refresh_layout_dialog)
                    .finishRefresh()
                findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.refresh_layout_dialog)
                    .finishLoadMore()
                AppUtil.showNetReqErrorToast(t)
                showEmptyOrError(t)
            }
        }
    }

    private fun fillData(entity: PageDataEntity<StudyBean>) {
        findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.refresh_layout_dialog)
            .finishRefresh()
        findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.refresh_layout_dialog)
            .finishLoadMore()

        // A refresh clears the old rows even when the new page is empty, so an empty refresh ends
        // in the empty state.
        if (isRefresh) {
            datas.clear()
        }

        // An empty page leaves currentPage unchanged, so the next load-more asks for the same page
        // again.
        if (entity.data?.isNotEmpty() == true) {
            datas.addAll(entity.data)
            if (isRefresh) {
                currentPage = 1
            } else {
                currentPage += 1
            }
        }
        if (datas.isEmpty()) {
            findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.refresh_layout_dialog)
                .setEnableLoadMore(false)
        } else {
            findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.refresh_layout_dialog)
                .setEnableLoadMore(true)
        }
        // Example: with total 45 and pages of 20, sizes 20 and 40 keep paging open, and 45 sets
        // noMore.
        noMore = datas.size >= entity.total

        findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.refresh_layout_dialog)
            .setNoMoreData(noMore)

        mAdapter.notifyDataSetChanged()
    }

    fun showEmptyOrError(throwable: Throwable? = null) {
        // Rows already on screen always win, even after a failed load-more.
        if (datas.isNotEmpty()) {
            loadPageHolder.loadState = LoadPageHolder.LoadState.SUCCESS
            return
        }

        if (throwable == null) {
            loadPageHolder.loadState = LoadPageHolder.LoadState.EMPTY
        } else {
            val errStr = throwable.toString()
            // The checks run in order and the first match sets the message: parse errors, then
            // network errors (timeout, server busy, HTTP code, SSL, other), then runtime errors.
            if (throwable is JsonParseException || AppUtil.isJsonParseException(errStr)) {
                loadPageHolder.setEmptyViewText("数据解析异常")
                loadPageHolder.loadState = LoadPageHolder.LoadState.EMPTY
            } else if (AppUtil.isNetException(errStr)) {
                val text = if (throwable is SocketTimeoutException) {
                    "网络连接超时，请稍后重试"
                } else if (AppUtil.isServerBusy(throwable)) {
                    "服务器繁忙，请重试！"
                } else if (throwable is HttpException) {
                    "网络请求 HTTP ${throwable.code()} ${throwable.message()}，请稍后重试"
                } else if (errStr.contains("javax.net.ssl")) {
                    "网络ssl异常，请稍后重试"
                } else {
                    "网络请求异常，请稍后重试"
                }
                loadPageHolder.setEmptyViewText(text)
                loadPageHolder.loadState = LoadPageHolder.LoadState.EMPTY
            } else if (throwable is RuntimeException || AppUtil.showRuntimeException(
                    errStr
                )
            ) {
                loadPageHolder.setEmptyViewText("程序运行异常，请重新安装或联系管理员")
                loadPageHolder.loadState = LoadPageHolder.LoadState.EMPTY
            } else {
                // Errors that match none of the checks set no new text, so the empty view keeps
                // whatever text it already has.
                loadPageHolder.loadState = LoadPageHolder.LoadState.EMPTY
            }
        }
    }
}
