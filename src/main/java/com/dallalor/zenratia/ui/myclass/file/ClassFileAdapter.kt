/*
 * Binds one cloud file row: it picks a type icon from the lowercased fileType, then shows the
 * file's name and creation time.
 */
package com.dallalor.zenratia.ui.myclass.file

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.CloudFileInfo

class ClassFileAdapter : BaseQuickAdapter<CloudFileInfo, BaseViewHolder>(R.layout.adapter_class_file){
    override fun convert(holder: BaseViewHolder, item: CloudFileInfo) {
        holder.itemView.apply {
             // A null fileType or an unlisted type gets the generic icon. This match also treats
             // "pjpeg" as an image, whereas ClassFileActivity's click handling sends that type to
             // its else branch.
             when(item.fileType?.toLowerCase()){
                 "folder","文件夹" -> findViewById<ImageView>(R.id.iv_file_type).setImageResource(R.drawable.icon_cloud_folder)
                 "jpg","png","pjpeg","jpeg" -> findViewById<ImageView>(R.id.iv_file_type).setImageResource(R.drawable.icon_cloud_file_img)
                 "pdf" -> findViewById<ImageView>(R.id.iv_file_type).setImageResource(R.drawable.icon_cloud_file_pdf)
                 "zip","rar" -> findViewById<ImageView>(R.id.iv_file_type).setImageResource(R.drawable.icon_cloud_file_zip)
                 else -> findViewById<ImageView>(R.id.iv_file_type).setImageResource(R.drawable.icon_cloud_file_common)

             }

            findViewById<TextView>(R.id.tv_file_name).text = item.fileName
            findViewById<TextView>(R.id.tv_file_time).text = item.createAt
        }
    }

}
