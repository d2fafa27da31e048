/*
 * Shows a list of image tiles, either picked images or a special "add" tile, with an optional
 * delete button on each real image. A tile counts as the add tile only when its localPath equals
 * EMPTY_ADD. Each real image loads from its paperAttach's fileUrl when one is present, and from
 * localPath otherwise. Both views on a tile carry the bound bean as their tag, and the adapter's
 * own onClick uses that tag to send taps to clickPic or delPic.
 */
package com.dallalor.zenratia.ui.paper.main

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.paper.ImageBean

/**
 * canDel is read on every bind. Changing it only affects rows that are bound again afterwards.
 */
class ImageAdapter(var lis: ImageClickListener, var canDel: Boolean) :
    BaseQuickAdapter<ImageBean, BaseViewHolder>(R.layout.adapter_image_select),
    View.OnClickListener {

    companion object {
        /**
         * This marker value goes in localPath. The add tile never shows a delete button, whatever
         * canDel is set to.
         */
        const val EMPTY_ADD = "empty_add"
    }

    override fun convert(holder: BaseViewHolder, item: ImageBean) {
        val imgSrc = holder.getView<ImageView>(R.id.iv_src)
        val delSrc = holder.getView<ImageView>(R.id.iv_del)
        if (EMPTY_ADD == item.localPath) {
            imgSrc.setImageResource(R.drawable.icon_img_add)
            delSrc.visibility = View.GONE
        } else {
            if (canDel) {
                delSrc.visibility = View.VISIBLE
            } else {
                delSrc.visibility = View.GONE
            }
            // A remote attachment takes priority over the local path. An uploaded image therefore
            // shows its server copy.
            val paperAttach = item.paperAttach
            if (paperAttach == null) {
                ImgLoader.displayWithPlaceholder(
                    context,
                    item.localPath,
                    imgSrc,
                    R.drawable.default_square_img
                )
            } else {
                ImgLoader.displayWithPlaceholder(
                    context,
                    paperAttach.fileUrl,
                    imgSrc,
                    R.drawable.default_square_img
                )
            }
        }

        // The listeners and tags are set on every bind, because rows are recycled. A tag left over
        // from an earlier bind would report the wrong bean.
        imgSrc.setOnClickListener(this)
        delSrc.setOnClickListener(this)
        delSrc.tag = item
        imgSrc.tag = item
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_src -> {
                // The cast relies on convert having tagged the view. The add tile also sends its
                // marker bean here, so callers must check for EMPTY_ADD.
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
