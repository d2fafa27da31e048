/*
 * Shows the user's exercise notes as a paged, pull-to-refresh list. Pages come from
 * PaperViewModel, are drawn by MyNoteAdapter, and a LoadPageHolder shows the loading, empty, error
 * or success state. refreshData asks for the first page with isRefresh set, while load-more clears
 * isRefresh and asks for currentPage + 1. The myNotePagingLiveData observer uses that flag to
 * either replace datas or append to it. Edit and delete events from EventBus change datas in place
 * before the adapter is told to redraw. Each row's buttons edit the note, delete it after a
 * confirmation, or start an exercise for it.
 */
package com.dallalor.zenratia.ui.notes

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.data.EventEntity
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.ExerciseNoteBean
import com.dallalor.zenratia.data.PAGE_START
import com.dallalor.zenratia.ui.exercise.main.ExerciseMainActivity
import com.dallalor.zenratia.ui.exercise.main.ExerciseMainParamBean
import com.dallalor.zenratia.viewmodel.PaperViewModel
import kotlinx.android.synthetic.main.activity_recycler_view.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyNotesActivity : AppBaseActivity() {

    override fun getLayoutResId() = R.layout.activity_recycler_view

    /**
     * Stays null until a non-empty page arrives, and goes back to null when a refresh returns
     * nothing; onEvent finds and changes notes in this list.
     */
    var datas: ArrayList<ExerciseNoteBean>? = null
    lateinit var adapter: MyNoteAdapter
    /**
     * Set once the number of loaded notes reaches the total reported with the page.
     */
    private var noMore = false
    private var isRefresh = true
    /**
     * Number of the page last merged into datas; 0 means nothing has loaded yet.
     */
    private var currentPage = 0
    private val paperViewModel: PaperViewModel by lazy {
        ViewModelProvider(this).get(PaperViewModel::class.java)
    }
    private lateinit var loadPageHolder: LoadPageHolder

    override fun initData() {
        super.initData()
        titlebar.setTitle("我的笔记")
        loadPageHolder = LoadPageHolder(fl_container, arrayOf())
        loadPageHolder.setBackgroundClickEnable(true)
        adapter = MyNoteAdapter()
        recycler_view.adapter = adapter
        val divider = (resources
                .getDimensionPixelSize(R.dimen.activity_horizontal_margin)).toFloat()
        val userTopDecoration = RecyclerViewItemDecoration.Builder(mThis)
                .color(Color.TRANSPARENT).thickness(divider.toInt())
                .firstLineVisible(true).lastLineVisible(true)
                .create()
        recycler_view.addItemDecoration(userTopDecoration)
        recycler_view.setBackgroundResource(R.color.background_gray)
        val padding = resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)
        recycler_view.setPadding(padding, 0, padding, 0)
        // Load-more stays off until the first non-empty page arrives; the paging observer turns it
        // on.
        refresh_layout.setEnableLoadMore(false)
        refreshData()
        val tvRight = titlebar.tv_right
        tvRight.text = ""
        tvRight.setCompoundDrawablesWithIntrinsicBounds(
            0, 0,
            R.drawable.icon_search_title, 0
        )
        tvRight.visibility = View.VISIBLE
        tvRight.setOnClickListener {
            val intent = Intent(this, SearchNoteActivity::class.java)
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (mThis !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(intent)
        }
    }

    override fun bindEvent() {
        super.bindEvent()
        refresh_layout.setOnRefreshListener { refreshData() }
        refresh_layout.setOnLoadMoreListener {
            // Clearing isRefresh makes the observer append the next page. If no page has loaded
            // yet, a full refresh runs instead and sets the flag back to true.
            isRefresh = false
            if (currentPage > 0) {
                paperViewModel.getMyNotesPaging(currentPage + 1)
            } else {
                refreshData()
            }
        }
        adapter.setOnItemChildClickListener { _, view, position ->
            clickItemChild(view, position)
        }
        adapter.addChildClickViewIds(R.id.tv_edit, com.zenratia.A6072114656807.R.id.tv_delete, R.id.tv_exercise)
        // A failed page request stops both spinners. Rows already shown stay visible, and with no
        // rows the holder shows the empty or error state.
        paperViewModel.errorLiveData.observe(this) {
            if ("getMyNotesPaging" == it.type) {
                refresh_layout.finishRefresh()
                refresh_layout.finishLoadMore()
                if (datas?.isNotEmpty() == true) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                } else {
                    showEmptyOrError(loadPageHolder, it)
                }
            }
        }
        paperViewModel.myNotePagingLiveData.observe(this, {
            if (!it?.data.isNullOrEmpty()) {
                refresh_layout.setEnableLoadMore(true)
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                // For example, with a total of 25 and pages of 10, a refresh sets currentPage to
                // 1. Two load-mores then raise it to 3 and datas to 25 notes, so noMore becomes
                // true.
                if (isRefresh) {
                    currentPage = 1
                    refresh_layout.finishRefresh()
                    datas = it.data
                } else {
                    currentPage++
                    refresh_layout.finishLoadMore()
                    if (datas == null)
                        datas = arrayListOf()
                    datas?.addAll(it.data)
                }
                // datas is non-null here because both branches above assign it.
                noMore = datas!!.size >= it.total
                if (noMore)
                    refresh_layout.finishLoadMoreWithNoMoreData()
                adapter.data = datas!!
                adapter.notifyDataSetChanged()
            } else {
                if (isRefresh) {
                    datas = null
                    adapter.data = arrayListOf()
                    adapter.notifyDataSetChanged()
                    refresh_layout.finishRefresh()
                } else {
                    refresh_layout.finishLoadMore()
                }
                if (datas.isNullOrEmpty()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                }
            }
        })
    }

    private fun clickItemChild(view: View, position: Int) {
        // The row position is used directly as an index into datas.
        val exerciseNoteBean = datas!![position]
        when (view.id) {
            R.id.tv_edit -> {
                // The note reaches the editor through the static sEditNote field, not through the
                // intent.
                ExerciseNotesActivity.sEditNote = exerciseNoteBean
                val intent = Intent(this, ExerciseNotesActivity::class.java)
                if (mThis !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                startActivity(intent)
            }
            com.zenratia.A6072114656807.R.id.tv_delete -> {
                // Nothing is removed from the list here; rows leave datas only when a
                // "delete_exercise_note" event reaches onEvent.
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showNetUnAvailableToast()
                    return
                }
                IDialog.getInstance().showChooseDialog(mThis, null,
                        "删除后无法恢复，请谨慎操作", true,
                        "取消", "删除"
                ) { which ->
                    // -1 is the confirm button
                    if (which == IDialog.YES) {
                        paperViewModel.deleteExerciseNotes(exerciseNoteBean)
                    }
                }
            }
            R.id.tv_exercise -> {
                // Builds the start parameters for an exercise session that holds only this note's
                // exerciseID.
                val bean = ExerciseMainParamBean()
                bean.serviceType = 4
                bean.doType = 1
                bean.exerciseIDs = arrayListOf()
                bean.exerciseIDs.add(exerciseNoteBean.exerciseID)
                ExerciseMainActivity.start(mThis, bean)
            }
        }
    }

    /**
     * Resets the paging flags and shows the loading state. currentPage is not reset here but when
     * the first page arrives.
     */
    override fun refreshData() {
        super.refreshData()
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        isRefresh = true
        noMore = false
        paperViewModel.getMyNotesPaging(PAGE_START)
    }

    /**
     * Runs on the main thread, so it can touch views. Keys other than the two handled here are
     * ignored, and event.value must be an ExerciseNoteBean or the cast throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when (event.key) {
            "update_exercise_note" -> {
                // Copies isPublic and content onto the loaded note with the same ID; if no note
                // matches, the list only redraws.
                val exerciseNoteBean = event.value as ExerciseNoteBean
                val bean = datas?.find {
                    it.ID == exerciseNoteBean.ID
                }
                bean?.let {
                    it.isPublic = exerciseNoteBean.isPublic
                    it.content = exerciseNoteBean.content
                }
                recycler_view.adapter?.let {
                    it.notifyDataSetChanged()
                }
            }
            "delete_exercise_note" -> {
                // Removes the loaded note with the matching ID, then shows EMPTY or SUCCESS based
                // on whether the adapter still has rows.
                val exerciseNoteBean = event.value as ExerciseNoteBean
                val bean = datas?.find {
                    it.ID == exerciseNoteBean.ID
                }
                bean?.let {
                    datas?.remove(it)
                }
                recycler_view.adapter?.let {
                    it.notifyDataSetChanged()
                }
                if (adapter.data.isEmpty()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                } else {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                }
            }
        }
    }

}
