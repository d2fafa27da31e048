/*
 * Binds one class member row, choosing its fields by the isTeacher flag passed to the constructor.
 * Teachers show teacherName, subject and photo. Other members show userName and portrait, and this
 * code does not write the course text for them.
 */
package com.dallalor.zenratia.ui.myclass

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.ClassUserInfo

/**
 * 班级成员
 **/
class ClassTeacherAdapter(var isTeacher: Boolean) :
    BaseQuickAdapter<ClassUserInfo, BaseViewHolder>(R.layout.adapter_class_teacher) {
    override fun convert(holder: BaseViewHolder, item: ClassUserInfo) {
        holder.itemView.apply {

            // Because isTeacher is a var, changing it affects only rows bound afterwards, unless
            // the list is notified to rebind.
            if (isTeacher){
                findViewById<TextView>(R.id.tv_name).text = item.teacherName
                findViewById<TextView>(R.id.tv_course).text = item.subject
                ImgLoader.displayHead(context,item.photo,findViewById(R.id.iv_head))
            }else{
                findViewById<TextView>(R.id.tv_name).text = item.userName
                ImgLoader.displayHead(context,item.portrait,findViewById(R.id.iv_head))
            }

        }

    }
}
