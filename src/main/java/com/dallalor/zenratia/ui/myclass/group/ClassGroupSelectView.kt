/*
 * Inflates the shared select-item layout into itself and shows one ClassDetailInfo, with the class
 * name as text and the check flag as the item's selected state.
 */
package com.dallalor.zenratia.ui.myclass.group

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.ClassDetailInfo
import kotlinx.android.synthetic.main.layout_class_group_select_item.view.*

class ClassGroupSelectView : LinearLayout {

    // Holds the last item passed to setData, so a caller can read back which class this view
    // shows.
    var mInfo: ClassDetailInfo? = null

    constructor(context: Context): super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    private fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.layout_class_group_select_item, this)
    }

    fun setData(info: ClassDetailInfo) {
        mInfo = info
        tv_item.text = info.className
        tv_item.isSelected = info.check
    }
}
