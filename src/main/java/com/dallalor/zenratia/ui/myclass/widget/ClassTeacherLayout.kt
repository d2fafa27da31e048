/*
 * Shows one teacher card: init inflates the child views, and setData writes the bean's role and
 * user name into text views and loads its photo into the round head image.
 */
package com.dallalor.zenratia.ui.myclass.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.view.riv.RoundedImageView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ClassTeacherBean

class ClassTeacherLayout@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_class_teacher, this)
    }

    /**
     * Views are looked up by id on each call, so the same card can be rebound to another bean.
     */
    fun setData(bean: ClassTeacherBean) {
        findViewById<TextView>(R.id.tv_course).text = bean.role
        findViewById<TextView>(R.id.tv_name).text = bean.userName
        ImgLoader.displayHead(context, bean.photo, findViewById<RoundedImageView>(R.id.iv_head))
    }

}
