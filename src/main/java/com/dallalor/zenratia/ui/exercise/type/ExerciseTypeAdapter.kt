/*
 * Binds each ExStructureBean to an adapter_exercise_type row, showing its name and an icon chosen
 * by baseID, or icon_questiontype_5 when baseID is null or empty.
 */
package com.dallalor.zenratia.ui.exercise.type

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.util.ResourceUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.ExStructureBean

class ExerciseTypeAdapter : BaseQuickAdapter<ExStructureBean,BaseViewHolder>(R.layout.adapter_exercise_type){

    override fun convert(holder: BaseViewHolder, item: ExStructureBean) {
        holder.getView<TextView>(R.id.tv_ex_name).text = item.name
        // Any exception while getting the view or setting the icon is swallowed, leaving the icon
        // unchanged.
        try {
            val ivType = holder.getView<ImageView>(R.id.iv_ex_type)
            if(!item.baseID.isNullOrEmpty()){
                // The drawable is resolved by name at runtime, so baseID "3" loads
                // icon_questiontype_3.
                ivType.setImageResource(ResourceUtil.getDrawableIdByName(HlsApp.getInstance(),"icon_questiontype_"+item.baseID))
            }else{
                ivType.setImageResource(R.drawable.icon_questiontype_5)
            }
        }catch (e:Exception){

        }
    }

}
