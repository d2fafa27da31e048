/*
 * Binds product rows with the logo, the name passed through AppUtil.formatChars, and an expiry
 * label built from validEndTime.
 */
package com.dallalor.zenratia.ui.study.index

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.StudyBean
import com.dallalor.zenratia.util.AppUtil

class StudyInvalidProdAdapter (aContext: Context) : BaseQuickAdapter<StudyBean, BaseViewHolder>(R.layout.adapter_study_invalid_prod_item) {
    var colorGray = aContext.resources.getColor(R.color.gray9)
    var colorNormal = aContext.resources.getColor(R.color.gray3)

    override fun convert(holder: BaseViewHolder, item: StudyBean) {
        val itemV = holder.itemView
        ImgLoader.display(itemV.context, item.prodLogo, itemV.findViewById<ImageView>(R.id.iv_logo))
        itemV.findViewById<TextView>(R.id.tv_name).text = AppUtil.formatChars(item.prodName)
        itemV.findViewById<TextView>(R.id.tv_time).text ="过期时间： " + item.validEndTime

        // The activity flag shows only when prodIsPackage is exactly 1. Any other value hides it,
        // which also resets a recycled row that had shown it.
        if(item.prodIsPackage == 1){
            itemV.findViewById<TextView>(R.id.tv_activity_flag).visibility = View.VISIBLE
        }else{
            itemV.findViewById<TextView>(R.id.tv_activity_flag).visibility = View.GONE
        }


    }

}
