/*
 * Inflates the same select-item layout as the class selector, but binds a DataEntity, using its
 * name as the text and isSelected as the item's selected state.
 */
package com.dallalor.zenratia.ui.myclass.group

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.DataEntity
import kotlinx.android.synthetic.main.layout_class_group_select_item.view.*

class HomeworkSubjectSelectView : LinearLayout {

    // Stays null until setData runs, then holds the bound entity so the view's owner can find the
    // chosen subject.
    var mInfo: DataEntity? = null

    constructor(context: Context): super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    private fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.layout_class_group_select_item, this)
    }

    fun setData(info: DataEntity) {
        mInfo = info
        tv_item.text = info.name
        tv_item.isSelected = info.isSelected
    }
}
