/*
 * Binds a homework attachment row. The file type chooses the icon and whether the action reads
 * "view" or "download".
 */
package com.dallalor.zenratia.ui.homework.detail

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.FileAttach

class HomeworkFileAdapter :
    BaseQuickAdapter<FileAttach, BaseViewHolder>(R.layout.adapter_homework_file) {

    override fun convert(holder: BaseViewHolder, item: FileAttach) {
        holder.itemView.apply {
            findViewById<TextView>(R.id.tv_file_name).text = item.fileName
            // A null fileType falls into the else branch and gets the common icon.
            when (item.fileType?.lowercase()) {
                "folder" -> {
                    findViewById<ImageView>(R.id.iv_file_type).setImageResource(R.drawable.icon_cloud_folder)
                }
                "jpg", "png", "jpeg", "pjpeg" -> {
                    findViewById<ImageView>(R.id.iv_file_type).setImageResource(R.drawable.icon_cloud_file_img)
                    findViewById<TextView>(R.id.tv_download).text = "查看"
                    // Images and PDFs return early so that "查看" is not overwritten by the "下载" set
                    // at the end.
                    return@apply
                }
                "rar", "zip" -> {
                    findViewById<ImageView>(R.id.iv_file_type).setImageResource(R.drawable.icon_cloud_file_zip)
                }

                "pdf" -> {
                    findViewById<ImageView>(R.id.iv_file_type).setImageResource(R.drawable.icon_cloud_file_pdf)
                    findViewById<TextView>(R.id.tv_download).text = "查看"
                    return@apply
                }

                else -> {
                    findViewById<ImageView>(R.id.iv_file_type).setImageResource(R.drawable.icon_cloud_file_common)
                }
            }
             // Folders, archives and every other type reach this line, so all of them show the
             // download label.
             findViewById<TextView>(R.id.tv_download).text = "下载"
        }
    }
}
