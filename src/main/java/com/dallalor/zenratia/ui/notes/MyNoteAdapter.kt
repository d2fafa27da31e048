/*
 * Fills each adapter_my_note row from an ExerciseNoteBean: update time, a public or private label
 * with an unlock or lock icon chosen by isPublic, the content and the like count.
 */
package com.dallalor.zenratia.ui.notes

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ExerciseNoteBean

import kotlinx.android.synthetic.main.adapter_my_note.view.*

class MyNoteAdapter : BaseQuickAdapter<ExerciseNoteBean, BaseViewHolder>(R.layout.adapter_my_note, null) {
    // Any isPublic value other than 1, such as 2, shows as private with the lock icon.
    override fun convert(holder: BaseViewHolder, item: ExerciseNoteBean) {
        holder.itemView.run {
            this.tv_time.text = item.updatedAt
            if (item.isPublic==1){ //"1 公开 2 不公开",
                tv_public.text = "公开"
                tv_public.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_unlock,0,0,0)
            }else{
                tv_public.text = "私密"
                tv_public.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_lock,0,0,0)
            }

            tv_note_remark.text = item.content
            tv_like_count.text = item.likeCount.toString()
        }
    }


}
