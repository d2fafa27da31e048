/*
 * Shows a search screen for the user's exercise notes: a keyword typed into the input box goes to
 * PaperViewModel, and the result list it publishes fills MyNoteAdapter and switches the
 * LoadPageHolder between empty and loaded states. initData builds the views and adapter, and
 * bindEvent then wires the clicks and LiveData observers. Each row can open an exercise, open an
 * editor or delete its note. EventBus events keep the shown list in step when a note is updated or
 * deleted, matching notes by ID.
 */
package com.dallalor.zenratia.ui.notes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.data.EventEntity
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.KeyBoardUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.EditTextWithDel
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.ExerciseNoteBean
import com.dallalor.zenratia.ui.exercise.main.ExerciseMainActivity
import com.dallalor.zenratia.ui.exercise.main.ExerciseMainParamBean
import com.dallalor.zenratia.viewmodel.PaperViewModel
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The ViewModel is only reached from a user action or a LiveData subscription, so the lazy
 * delegate creates it at the latest in bindEvent.
 */
class SearchNoteActivity : AppBaseActivity() {

    private lateinit var loadPageHolder: LoadPageHolder
    /**
     * Holds the latest search result. clickItemChild indexes it by adapter position, and onEvent
     * changes it in place. It stays null until the first result arrives.
     */
    var datas: ArrayList<ExerciseNoteBean>? = null
    lateinit var adapter: MyNoteAdapter

    private val paperViewModel: PaperViewModel by lazy {
        ViewModelProvider(this)[PaperViewModel::class.java]
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_search_common
    }

    /**
     * This sets the lateinit adapter and loadPageHolder that bindEvent and the observers use, so
     * it must run before bindEvent or those reads throw.
     */
    override fun initData() {
        super.initData()
        loadPageHolder = LoadPageHolder(findViewById<ViewGroup>(R.id.rl_container))
        loadPageHolder.setEmptyViewImg(R.drawable.icon_empty_search)
        adapter = MyNoteAdapter()
        findViewById<EditTextWithDel>(R.id.et_input).hint = "请输入笔记内容"
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        val margin = resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)
        // The transparent lines act as spacing. With first and last lines visible, the same gap is
        // added above the first card and below the last one, and the padding below adds it on the
        // left and right.
        val itemDecoration = RecyclerViewItemDecoration.Builder(mThis)
                .color(Color.TRANSPARENT)
                .thickness(margin)
                .firstLineVisible(true)
                .lastLineVisible(true)
                .create()
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(itemDecoration)
        findViewById<RecyclerView>(R.id.recycler_view).setBackgroundResource(R.color.background_gray)
        val padding = resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)
        findViewById<RecyclerView>(R.id.recycler_view).setPadding(
                padding,
                0,
                padding,
                0
        )
    }

    override fun bindEvent() {
        super.bindEvent()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_search).setOnClickListener(this)
        // Returning false leaves the key event to the default IME handling after search() runs.
        findViewById<EditTextWithDel>(R.id.et_input)
                .setOnEditorActionListener(TextView.OnEditorActionListener { textView, actionId, keyEvent ->
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        search()
                    }
                    false
                })
        adapter.setOnItemChildClickListener { adapter, view, position ->
            clickItemChild(view, position)
        }
        // Only these three child ids reach clickItemChild, so taps elsewhere on a row do nothing
        // here.
        adapter.addChildClickViewIds(R.id.tv_edit, R.id.tv_delete, R.id.tv_exercise)
        paperViewModel.errorLiveData.observe(
                this,
                Observer {
                    showEmptyOrError(
                            loadPageHolder,
                            it
                    )
                })
        // A null result is replaced by an empty list, so a search with no hits shows the EMPTY
        // state and not the previous results.
        paperViewModel.searchNotesLiveData.observe(
                this,
                Observer { searchNotesBeans ->
                    datas = searchNotesBeans ?: ArrayList()
                    adapter.data = datas!!
                    if (adapter.data.isEmpty()) {
                        loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                    } else {
                        loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                    }
                    adapter.notifyDataSetChanged()
                })
    }

    /**
     * The position comes from the adapter and is used as an index into datas, so the two lists
     * must hold the same order.
     */
    private fun clickItemChild(view: View, position: Int) {
        val item = datas!![position]
        when (view.id) {
            R.id.tv_exercise -> {
                val paramBean = ExerciseMainParamBean()
                // These values are passed unchanged to ExerciseMainActivity, together with a
                // one-element ID list holding this note's exercise.
                paramBean.serviceType = 4
                paramBean.doType = 1
                paramBean.exerciseIDs = ArrayList<String>()
                paramBean.exerciseIDs.add(item.exerciseID)
                ExerciseMainActivity.start(mThis, paramBean)
            }
            R.id.tv_edit -> {
                // The note is handed to the editor through a static field, set before the Intent
                // is started so the editor can read it.
                ExerciseNotesActivity.sEditNote = item
                val context: Context = this
                val intent = Intent(context, ExerciseNotesActivity::class.java)
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            }
            R.id.tv_delete -> {
                // The network is checked before the confirm dialog opens, so an offline user is
                // not asked to confirm a delete that cannot be sent.
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showNetUnAvailableToast()
                    return
                }
                IDialog.getInstance()
                        .showChooseDialog(
                                mThis,
                                null,
                                "删除后无法恢复，请谨慎操作",
                                true,
                                "取消",
                                "删除"
                        ) { choose ->
                            if (choose == IDialog.YES) {
                                // Only the request is made here. The row is removed from datas
                                // only when a delete_exercise_note event reaches onEvent.
                                paperViewModel.deleteExerciseNotes(item)
                            }
                        }
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.iv_back -> {
                onBackPressed()
            }
            R.id.tv_search -> {
                search()
            }
        }
    }

    /**
     * The network check runs before the input is read. The keyword is trimmed, so input made only
     * of spaces counts as empty and shows a toast. The keyboard is hidden only after a request is
     * sent.
     */
    private fun search() {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showNetUnAvailableToast()
            return
        }
        val keyword = findViewById<EditTextWithDel>(R.id.et_input).text.toString().trim()
        if (keyword.isNotEmpty()) {
            paperViewModel.searchExerciseNotes(keyword)
            KeyBoardUtil.hideKeyBoard(mThis)
        } else {
            ToastUtil.showToastShort("请输入搜索内容")
        }
    }

    /**
     * Delivered on the main thread, so the list and load state can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(entity: EventEntity) {
        when (entity.key) {
            "update_exercise_note" -> {
                // Only the first note with the same ID gets the new public flag and content. If
                // datas is null or empty nothing changes, but the list is still redrawn.
                val newNote = entity.value as ExerciseNoteBean
                datas?.takeIf {
                    it.isNotEmpty()
                }?.apply {
                    firstOrNull {
                        it.ID == newNote.ID
                    }?.apply {
                        isPublic = newNote.isPublic
                        content = newNote.content
                    }
                }
                findViewById<RecyclerView>(R.id.recycler_view).adapter?.notifyDataSetChanged()
            }
            "delete_exercise_note" -> {
                val newNote = entity.value as ExerciseNoteBean
                datas?.takeIf {
                    it.isNotEmpty()
                }?.apply {
                    firstOrNull {
                        it.ID == newNote.ID
                    }?.apply {
                        // Removes the matched note from datas. The empty check below reads
                        // adapter.data, so after the last note is removed it shows the EMPTY
                        // state.
                        datas?.remove(this)
                    }
                }
                findViewById<RecyclerView>(R.id.recycler_view).adapter?.notifyDataSetChanged()
                if (adapter.data.isEmpty()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                } else {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                }
            }
        }
    }

}
