/*
 * Shows picked images as tiles. An item equal to EMPTY_ADD becomes an add tile without a delete
 * button, and any other item is loaded as an image URL with a placeholder. The adapter itself
 * handles clicks on both the image and the delete icon, reading the position stored in each view's
 * tag and passing it to clickPic or delPic on the given listener.
 */
package com.dallalor.zenratia.ui.common

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.zenratia.R

/**
 * 图片选择
 */
class ImageSelectAdapter(var lis: ImageClickListener) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.adapter_image_select),
    View.OnClickListener {
    override fun convert(holder: BaseViewHolder, item: String) {
        val ivSrc = holder.getView<ImageView>(R.id.iv_src)
        val ivDel = holder.getView<ImageView>(R.id.iv_del)
        if (EMPTY_ADD == item) {
            ivSrc.setImageResource(R.drawable.icon_img_add)
            ivDel.visibility = View.GONE
        } else {
            ivDel.visibility = View.VISIBLE
            ImgLoader.displayWithPlaceholder(
                context,
                item,
                ivSrc,
                R.drawable.default_square_img
            )
        }
        ivSrc.setOnClickListener(this)
        ivDel.setOnClickListener(this)
        // The tags hold the row position at bind time, and onClick reads them back as Int.
        ivSrc.tag = holder.layoutPosition
        ivDel.tag = holder.layoutPosition
    }

    override fun onClick(v: View?) {
        val tag = v!!.tag as Int
        when (v.id) {
            R.id.iv_src -> {
                lis?.clickPic(tag)
            }
            R.id.iv_del -> {
                lis?.delPic(tag)
            }
        }
    }

    interface ImageClickListener {
        fun clickPic(position: Int)
        fun delPic(position: Int)
    }

    companion object {
        const val EMPTY_ADD = "empty_add"
    }

}
