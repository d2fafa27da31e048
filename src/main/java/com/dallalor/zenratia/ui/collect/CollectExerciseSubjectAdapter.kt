/*
 * Fills each row of adapter_collect_exercise_subject with a subject's name and the number of
 * questions collected under it. BaseQuickAdapter calls convert once per bound row.
 */
package com.dallalor.zenratia.ui.collect

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.ExerciseCollectSubjectEntity

//每个科目收藏的试题数量
class CollectExerciseSubjectAdapter :
    BaseQuickAdapter<ExerciseCollectSubjectEntity, BaseViewHolder>(R.layout.adapter_collect_exercise_subject) {

    override fun convert(holder: BaseViewHolder, item: ExerciseCollectSubjectEntity) {
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.tv_subject_name).text = item.name
        itemView.findViewById<TextView>(R.id.tv_subject_number).text = item.questionTotal.toString()
    }
}
