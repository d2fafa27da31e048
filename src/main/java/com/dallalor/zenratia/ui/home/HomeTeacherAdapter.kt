/*
 * Binds a recommended-teacher row: name, a subject line behind a fixed label, and the avatar
 * loaded as a head image.
 */
package com.dallalor.zenratia.ui.home

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.TeacherBean

/**
 * 专家推荐列表
 */
class HomeTeacherAdapter : BaseQuickAdapter<TeacherBean, BaseViewHolder>(
    R.layout.adapter_home_teacher, null
) {
    override fun convert(holder: BaseViewHolder, item: TeacherBean) {
        // Views are looked up with findViewById on each bind rather than through the holder, and
        // the context comes from the item view.
        holder.itemView.run {
            findViewById<TextView>(R.id.tv_name).text = item.teacherName
            findViewById<TextView>(R.id.tv_course).text = "主讲科目:"+item.belongSubjectName

            ImgLoader.displayHead(
                context, item.teacherPhoto,
                findViewById<ImageView>(R.id.iv_head)
            )
        }
    }
}
