/*
 * Shows ImageBean items as thumbnails with an optional delete icon, and an item whose localPath
 * equals EMPTY_ADD is drawn as an add button instead. Every bound view carries its item in its
 * tag. The adapter itself is the click listener, so onClick reads that tag and hands the item to
 * the optional ImageClickListener, choosing the method by view id.
 */
package com.dallalor.zenratia.ui.kaoshi

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.paper.ImageBean

class ImageAdapter(var lis: ImageAdapter.ImageClickListener?, var canDel: Boolean) :
    BaseQuickAdapter<ImageBean, BaseViewHolder>(R.layout.adapter_image_select),
    View.OnClickListener {

    companion object {
        /**
         * localPath value that marks the add placeholder; that item never shows the delete icon,
         * whatever canDel says.
         */
        const val EMPTY_ADD = "empty_add"
    }

    override fun convert(holder: BaseViewHolder, item: ImageBean) {
        val ivSrc = holder.getView<ImageView>(R.id.iv_src)
        val ivDel = holder.getView<ImageView>(R.id.iv_del)
        if (EMPTY_ADD == item.localPath) {
            ivSrc.setImageResource(R.drawable.icon_img_add)
            ivDel.visibility = View.GONE
        } else {
            if (canDel) {
                ivDel.visibility = View.VISIBLE
            } else {
                ivDel.visibility = View.GONE
            }
            // Without an attachment or a non-empty fileUrl, the local file is loaded; otherwise a
            // non-empty fileUrl is preferred over fileAttach.fileUrl.
            if (item.fileAttach == null && (item.fileUrl == null || item.fileUrl!!.isEmpty())) {
                ImgLoader.displayWithPlaceholder(
                    context,
                    item.localPath,
                    ivSrc,
                    R.drawable.default_square_img
                )
            } else {
                val fpath =
                    if (item.fileUrl == null || item.fileUrl!!.isEmpty()) item.fileAttach?.fileUrl else item.fileUrl
                ImgLoader.displayWithPlaceholder(context, fpath, ivSrc, R.drawable.default_square_img)
            }
        }
        ivSrc.setOnClickListener(this)
        ivDel.setOnClickListener(this)
        // Tags are reset on each bind because views are reused across items; onClick casts them
        // back to ImageBean.
        ivDel.tag = item
        ivSrc.tag = item
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_src -> {
                lis?.clickPic(v.tag as ImageBean)
            }
            R.id.iv_del -> {
                lis?.delPic(v.tag as ImageBean)
            }
        }
    }

    interface ImageClickListener {
        fun delPic(bean: ImageBean)
        fun clickPic(bean: ImageBean)
    }
}
