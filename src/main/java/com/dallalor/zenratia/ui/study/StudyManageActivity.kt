/*
 * Shows the user's paged study list with a check mark on each row, and lets them pick rows and
 * submit a mark-read request through ProductViewModel. initData builds the adapter and asks for
 * page 1, while bindEvent sets up the LiveData observers. Those observers merge each returned page
 * into datas, set the load-state view and stop the refresh layout's animations. Each StudyBean
 * holds its own isChecked flag, and onCheckChange recounts checkCount and resets the select-all
 * view after every change. A mark-read result sets hasMarked, so onDestroy then broadcasts a
 * completion event.
 */
package com.dallalor.zenratia.ui.study

import android.graphics.Color
import android.view.View

import androidx.lifecycle.ViewModelProvider

import com.dallalor.core.base.BaseActivity
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.StudyBean
import com.dallalor.zenratia.viewmodel.ProductViewModel

import kotlinx.android.synthetic.main.activity_study_manage.*

import org.greenrobot.eventbus.EventBus

class StudyManageActivity : BaseActivity(), View.OnClickListener {

    var datas = arrayListOf<StudyBean>()
    lateinit var adapter: StudyManageAdapter
    private val productViewModel: ProductViewModel by lazy {
        ViewModelProvider(this).get(ProductViewModel::class.java)
    }
    /**
     * True while the pending request is a pull-to-refresh, so the observers replace the rows
     * instead of appending them and stop the matching refresh or load-more animation.
     */
    private var isRefresh: Boolean = true
    /**
     * Last page that came back with rows; 0 means nothing has loaded yet, which makes load-more
     * fall back to a refresh.
     */
    private var currentPage = 0
    private lateinit var loadPageHolder: LoadPageHolder
    private var noMore = false
    /**
     * Count of checked rows, kept current by onCheckChange; submit is refused while it is below 1.
     */
    var checkCount = 0
    /**
     * Set when a mark-read result arrives and read in onDestroy.
     */
    var hasMarked = false

    override fun getLayoutResId(): Int {
        return R.layout.activity_study_manage
    }

    override fun initData() {
        adapter = StudyManageAdapter()
        adapter.data = datas
        recycler_view.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            clickItem(position)
        }
        val marginSpace =
            resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin_small)
        val itemDecoration: RecyclerViewItemDecoration = RecyclerViewItemDecoration.Builder(mThis)
            .color(Color.TRANSPARENT)
            .thickness(marginSpace)
            .firstLineVisible(true)
            .lastLineVisible(true)
            .create()
        recycler_view.addItemDecoration(itemDecoration)
        recycler_view.setBackgroundResource(R.color.background)
        refreshData()
    }

    private fun clickItem(position: Int) {
        // Flips one row's flag, then recounts so the select-all state follows it.
        adapter.data[position].isChecked = !adapter.data[position].isChecked
        adapter.notifyDataSetChanged()
        onCheckChange()
    }

    override fun bindEvent() {
        super.bindEvent()
        tv_check_all.setOnClickListener(this)
        tv_submit.setOnClickListener(this)

        // Rows are added through datas, which is the list handed to the adapter in initData, while
        // the counts below read adapter.data.
        productViewModel.studyListLiveData.observe(this) {
            if (it.isPagingSuccess() && it.data != null) {
                if (isRefresh) {
                    datas.clear()
                }
                datas.addAll(it.data)
                ll_bottom.visibility = View.VISIBLE

                // The page counter moves only when the response has rows. After a refresh with
                // rows, currentPage is 1 and the next load-more asks for page 2. If page 2 returns
                // rows, currentPage becomes 2; an empty page leaves it unchanged.
                if (isRefresh) {
                    if (it.data.isNotEmpty()) currentPage = 1
                } else {
                    currentPage = if (it.data.isNotEmpty()) currentPage + 1 else currentPage
                }
                if (adapter.data.isEmpty()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                } else {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                    refresh_layout.setEnableLoadMore(true)
                }
                // For example, 20 rows held with a paging total of 20 gives noMore true, and
                // finishLoadMore uses it to show that no more pages exist.
                noMore = adapter.data.size >= it.paging.total

                refresh_layout.finishRefresh()
                refresh_layout.finishLoadMore(0, true, noMore)
                adapter.notifyDataSetChanged()
                onCheckChange()
            } else {
                ToastUtil.showToastShort(it.msg)
                if (isRefresh) {
                    refresh_layout.finishRefresh()
                } else {
                    refresh_layout.finishLoadMore()
                }
                adapter.notifyDataSetChanged()
                if (datas.isEmpty()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                    ll_bottom.visibility = View.GONE
                }
                onCheckChange()
            }
        }
        productViewModel.errorLiveData.observe(this) {
            if (datas.isEmpty()) {
                ll_bottom.visibility = View.GONE
                //没有数据时 网络可用显示EMPTY 否则显示ERROR
                if (NetworkUtil.isNetworkAvailable()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                } else {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.ERROR)
                }
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            }
            if (isRefresh) {
                refresh_layout.finishRefresh()
            } else {
                refresh_layout.finishLoadMore()
            }
        }
        // A mark-read result closes the screen when no rows remain; otherwise it redraws the list
        // and recounts the selection.
        productViewModel.markReadLiveData.observe(this) {
            if (datas.isEmpty()) {
                finish()
            } else {
                adapter.notifyDataSetChanged()
                onCheckChange()
            }
            hasMarked = true
        }
        refresh_layout.setOnRefreshListener {
            refreshData()
        }
        refresh_layout.setOnLoadMoreListener {
            if (currentPage > 0) {
                isRefresh = false
                productViewModel.getStudyList("全部", currentPage + 1, "正在学习")
            } else {
                refreshData()
            }
        }
        // Load-more stays off until the study list observer receives a first page with rows.
        refresh_layout.setEnableLoadMore(false)
        loadPageHolder = LoadPageHolder(fl_container, arrayOf()).apply {
            setLoadState(LoadPageHolder.LoadState.LOADING)
            setBackgroundClickEnable(true)
        }
        ll_bottom.visibility = View.GONE
    }

    override fun refreshData() {
        isRefresh = true
        noMore = false
        productViewModel.getStudyList("全部", 1, "正在学习")
    }

    private fun onCheckChange() {
        checkCount = 0
        adapter.data.forEach {
            if (it.isChecked) checkCount++
        }
        // Select-all shows as selected only when every row is checked and at least one row exists,
        // so an empty list never shows it on.
        tv_check_all.isSelected = (checkCount == adapter.data.size && checkCount > 0)
    }

    override fun onClick(v: View) {
        when (v) {
            tv_check_all -> {
                // Deselecting clears every row, so checkCount can be set to 0 directly. Selecting
                // recounts through onCheckChange, so 5 rows give a checkCount of 5.
                if (tv_check_all.isSelected) {
                    adapter.data.forEach {
                        it.isChecked = false
                    }
                    tv_check_all.isSelected = false
                    checkCount = 0
                } else {
                    adapter.data.forEach {
                        it.isChecked = true
                    }
                    tv_check_all.isSelected = true
                    onCheckChange()
                }
                adapter.notifyDataSetChanged()
            }
            tv_submit -> {
                if (checkCount < 1) {
                    ToastUtil.showToastShort("请勾选产品")
                } else {
                    if (NetworkUtil.isNetworkAvailable()) {
                        // Passes the whole datas list, with each StudyBean carrying its own
                        // isChecked flag.
                        productViewModel.markRead(datas)
                    } else {
                        ToastUtil.showNetUnAvailableToast()
                    }
                }

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The completion event is posted only if at least one mark-read result came back while
        // this screen was open.
        if (hasMarked) EventBus.getDefault().post(EventEntity("mark_study_complete", null))
    }
}
