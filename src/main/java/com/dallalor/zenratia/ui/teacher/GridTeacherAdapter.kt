/*
 * Binds each TeacherBean to a grid cell: the photo URL is passed through AppUtil.resizeOssUrl with
 * 150 and loaded as a head image, and the teacher name and subject name fill the two text views.
 */
package com.dallalor.zenratia.ui.teacher

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.TeacherBean
import com.dallalor.zenratia.util.AppUtil

class GridTeacherAdapter : BaseQuickAdapter<TeacherBean, BaseViewHolder>(R.layout.adapter_grid_teacher) {

    override fun convert(holder: BaseViewHolder, item: TeacherBean) {
        ImgLoader.displayHead(context, AppUtil.resizeOssUrl(item.teacherPhoto, 150), holder.getView(R.id.iv_head))
        holder.getView<TextView>(R.id.tv_name).text = item.teacherName
        holder.getView<TextView>(R.id.tv_course).text = item.belongSubjectName
    }
}
