/*
 * Binds teacher rows. A class-manager entry shows a fixed label, fixed description and local icon,
 * and ignores the teacher's own name and photo. Every other entry shows teacherName, a photo URL
 * passed through AppUtil.resizeOssUrl and a teaching-teacher caption.
 */
package com.dallalor.zenratia.ui.product.detail

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.view.riv.RoundedImageView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.TeacherBean
import com.dallalor.zenratia.util.AppUtil

class ProdTeacherAdapter : BaseQuickAdapter<TeacherBean,BaseViewHolder>(R.layout.adapter_prod_detail_teacher) {

    override fun convert(holder: BaseViewHolder, item: TeacherBean) {
        val itemView = holder.itemView
        // isClassMgr alone selects the branch, so a class manager's teacherName and teacherPhoto
        // are never displayed.
        if(item.isClassMgr){
            itemView.findViewById<TextView>(R.id.tv_name).text = "班主任"
            itemView.findViewById<RoundedImageView>(R.id.iv_head).setImageResource(R.drawable.icon_head_class_mgr)
            itemView.findViewById<TextView>(R.id.tv_desc).text = "班主任服务"
        }else{
            itemView.findViewById<TextView>(R.id.tv_name).text = item.teacherName
            ImgLoader.displayHead(itemView.context, AppUtil.resizeOssUrl(item.teacherPhoto,120),itemView.findViewById<RoundedImageView>(R.id.iv_head))
            itemView.findViewById<TextView>(R.id.tv_desc).text = "授课教师"
        }
    }

}
