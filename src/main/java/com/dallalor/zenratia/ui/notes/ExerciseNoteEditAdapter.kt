/*
 * Fills each adapter_edit_notes row from an ExerciseNoteBean, showing its update time and content.
 * BaseQuickAdapter handles the list and calls convert for each bound row.
 */
package com.dallalor.zenratia.ui.notes

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ExerciseNoteBean
import kotlinx.android.synthetic.main.adapter_edit_notes.view.*

class ExerciseNoteEditAdapter :
    BaseQuickAdapter<ExerciseNoteBean, BaseViewHolder>(R.layout.adapter_edit_notes) {
    override fun convert(holder: BaseViewHolder, item: ExerciseNoteBean) {
        // run makes the row's synthetic views reachable directly.
        holder.itemView.run {
            tv_time.text = item.updatedAt
            tv_note_remark.text = item.content
        }
    }

}
