/*
 * Runs the screen for writing a new exercise note or editing an existing one, with the user's own
 * notes listed above the input so a row can be picked for editing or deleting. IDs arrive as
 * intent extras set by start(), while the note list and any note to edit arrive through the static
 * sDatas and sEditNote, which stay set until a finishing onDestroy clears them. Saving picks add
 * or update from tv_cancel's visibility and sEditNote, and calls PaperViewModel. Results come back
 * as EventEntity events in onEvent, and failures come through errorLiveData; both end the reqIng
 * guard.
 */
package com.dallalor.zenratia.ui.notes

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.lifecycle.ViewModelProvider

import com.chad.library.adapter.base.BaseQuickAdapter
import com.dallalor.core.data.EventEntity
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.SystemUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.ExerciseNoteBean
import com.dallalor.zenratia.entity.req.ReqPaperNoteBean
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.PaperViewModel

import kotlinx.android.synthetic.main.activity_exercise_notes.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ExerciseNotesActivity : AppBaseActivity() {
    /**
     * Read from intent extras only when no note is being edited (sEditNote null); an extra that
     * start() left out reads back as null.
     */
    var prodSpecsDetailID: String? = ""
    var paperID: String? = ""
    var exerciseID: String = ""
    var courseID: String? = "" //课程ID

    private val paperViewModel: PaperViewModel by lazy { ViewModelProvider(this).get(PaperViewModel::class.java) }

    override fun getLayoutResId(): Int {
        return R.layout.activity_exercise_notes
    }

    /**
     * Reused buffer for the counter text, emptied on every text change.
     */
    val sb = StringBuilder()
    /**
     * Set by any text change once the watcher is attached and never reset here; while true,
     * onBackPressed asks before leaving.
     */
    var isChange: Boolean = false

    /**
     * True while a save or delete request is in flight, so tv_save ignores taps; error or delete
     * results clear it, and a successful add or update finishes the screen instead.
     */
    var reqIng = false
    override fun initData() {
        super.initData()
        if (sEditNote == null) {
            val intent = intent
            prodSpecsDetailID = intent.getStringExtra("prodSpecsDetailID")
            paperID = intent.getStringExtra("paperID")
            // !! throws if the extra is missing; start() always puts exerciseID.
            exerciseID = intent.getStringExtra("exerciseID")!!
            courseID = intent.getStringExtra("courseID")
            LogUtil.writeDebug("课程ID:$courseID")
        } else {
            curEditItem = sEditNote
            tv_title.text = "编辑笔记"
            switch_button.setOpened(curEditItem!!.isPublic == 1)
            et_input.setText(curEditItem!!.content)
        }
        // The own-notes section is hidden when no list was handed over or it is empty.
        if (sDatas == null || sDatas!!.isEmpty()) {
            ll_my_note.setVisibility(View.GONE)
        } else {
            val adapter = ExerciseNoteEditAdapter()

            recycler_view.setAdapter(adapter)
            // The adapter gets the same list object as sDatas, so a removal from sDatas in onEvent
            // shows after notifyDataSetChanged.
            adapter.data = sDatas!!
            ll_my_note.setVisibility(View.VISIBLE)
            val dividerHeight = resources.getDimensionPixelSize(R.dimen.divider)
            val itemDecoration = RecyclerViewItemDecoration.Builder(mThis)
                .color(resources.getColor(R.color.divider))
                .thickness(dividerHeight)
                .create()
            recycler_view.addItemDecoration(itemDecoration)

            adapter.setOnItemChildClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
                clickItemChild(view, position)
            }
            // Only tv_edit and tv_delete in each row forward taps to clickItemChild.
            adapter.addChildClickViewIds(R.id.tv_edit, R.id.tv_delete)
        }
        // The tips panel stays visible until tv_tip_yes stores note_tips as true.
        if (!SharePreferencesUtil.getBoolean("note_tips", false)) {
            tips_container.visibility = View.VISIBLE
        } else {
            tips_container.visibility = View.GONE
        }


    }

    override fun bindEvent() {
        super.bindEvent()
        iv_back.setOnClickListener(this)
        tv_cancel.setOnClickListener(this)
        tv_save.setOnClickListener(this)
        tv_tip_yes.setOnClickListener(this)
        et_input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                isChange = true
                sb.setLength(0)
                // For example, 12 typed characters give "12/1000".
                sb.append(s?.length).append("/1000")
                tv_input_count.text = sb.toString()
            }
        })
        // Any request failure closes the progress dialog and allows saving again.
        paperViewModel.errorLiveData.observe(this) {
            dismissProgressDialog()
            reqIng = false
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tv_tip_yes -> {
                tips_container.setVisibility(View.GONE)
                SharePreferencesUtil.saveBoolean("note_tips", true)
            }
            R.id.iv_back -> {
                onBackPressed()
            }
            R.id.tv_cancel -> {
                // Leaves row edit mode. With sEditNote null, the next save becomes an add again,
                // and curEditItem is left set but not used on that path.
                tv_cancel.setVisibility(View.GONE)
                et_input.setText("")
                tv_title.text = "记笔记"
            }
            R.id.tv_save -> {
                if (reqIng) return
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showNetUnAvailableToast()
                    return
                }
                val content = et_input.text.toString()
                if (content.trim().isEmpty()) {
                    ToastUtil.showToastShort("内容不能为空")
                    return
                }

                // The save stops when containsEmoji returns true for the content; the second
                // argument is the message passed along with it.
                if (SystemUtil.containsEmoji(content, "含有非法字符")) {
                    return
                }

                // 1 means public and 2 private, matching the isPublic values read in edit mode and
                // by the adapter.
                val isPublish = if (switch_button.isOpened) 1 else 2
                reqIng = true
                showProgressDialog()
                // Add only when no row is being edited (tv_cancel hidden) and the screen was not
                // opened with sEditNote; otherwise the note in curEditItem is updated.
                if (tv_cancel.getVisibility() != View.VISIBLE && sEditNote == null) {
                    //添加笔记
                    val bean = ReqPaperNoteBean()
                    bean.isPublic = isPublish
                    bean.content = content
                    bean.exerciseID = exerciseID
                    bean.courseID = courseID
                    bean.prodSpecsDetailID = prodSpecsDetailID
                    bean.paperID = paperID
                    paperViewModel.submitExerciseNote(bean)
                } else {
                    //编辑笔记
                    paperViewModel.updateExerciseNotes(curEditItem!!, isPublish, content)
                }
            }

        }
    }

    //当前编辑的笔记对象 修改状态
    var curEditItem: ExerciseNoteBean? = null
    private fun clickItemChild(view: View, position: Int) {
        // A missing list or an out-of-range position closes the screen instead of acting on the
        // row.
        if (sDatas.isNullOrEmpty() || position >= sDatas!!.size) {
            finish()
            return
        }
        val bean = sDatas!![position]
        when (view.id) {
            R.id.tv_edit -> {
                et_input.setText(bean.content)
                tv_title.text = "编辑笔记"
                // A visible tv_cancel is what turns the next save into an update of curEditItem.
                tv_cancel.setVisibility(View.VISIBLE)
                curEditItem = bean
                switch_button.setOpened(bean.isPublic == 1)
            }

            R.id.tv_delete -> {
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showNetUnAvailableToast()
                    return
                }
                // Only the YES choice sends the delete; the row is removed later, when the
                // delete_exercise_note event arrives.
                IDialog.getInstance().showChooseDialog(mThis, null, "删除后无法恢复，请谨慎操作", true, "取消", "删除") { type ->
                    when (type) {
                        IDialog.YES -> {
                            reqIng = true
                            showProgressDialog()
                            paperViewModel.deleteExerciseNotes(bean) //删除笔记
                        }
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        if (isChange) {
            // YES finishes without saving; any other choice stays on the screen.
            IDialog.getInstance().showChooseDialog(mThis, null, "退出将不会保存编辑的内容", true) {
                when (it) {
                    IDialog.YES -> {
                        finish()
                    }
                }
            }
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared only when finishing, so a recreated instance after a configuration change still
        // finds the list and the note being edited.
        if (isFinishing) {
            sDatas = null   //编辑数据
            sEditNote = null
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when (event.key) {
            "add_exercise_note", "update_exercise_note" -> {
                finish()
            }

            "delete_exercise_note" -> {//删除成功后回调 刷新列表
                // The event value is cast to ExerciseNoteBean and removed from the shared list by
                // equality, then the whole list is redrawn.
                val bean = event.value as ExerciseNoteBean
                sDatas?.remove(bean)
                recycler_view.adapter?.notifyDataSetChanged()
                dismissProgressDialog()
                reqIng = false
            }
        }
    }

    companion object {
        /**
         * Set by the caller before start(); being static, they outlive the activity until a
         * finishing onDestroy clears them.
         */
        var sDatas: ArrayList<ExerciseNoteBean>? = null
        var sEditNote: ExerciseNoteBean? = null

        /**
         * Optional IDs are put only when non-empty, so a null or "" value reads back as null in
         * initData; exerciseID is always put.
         */
        fun start(
            context: Context,
            prodSpecsDetailID: String?,
            paperID: String?,
            exerciseID: String,
            courseID: String?
        ) {
            val intent = Intent(context, ExerciseNotesActivity::class.java)
            if (prodSpecsDetailID != null && prodSpecsDetailID.isNotEmpty()) {
                intent.putExtra("prodSpecsDetailID", prodSpecsDetailID)
            }
            if (paperID != null && paperID.isNotEmpty()) {
                intent.putExtra("paperID", paperID)
            }
            intent.putExtra("exerciseID", exerciseID)
            if (courseID != null && courseID.isNotEmpty()) {
                intent.putExtra("courseID", courseID)
            }
            context.startActivity(intent)
        }
    }
}
