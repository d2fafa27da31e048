/*
 * Binds ImageBean thumbnails like the plain image adapter: the EMPTY_ADD sentinel draws an add
 * tile, and other beans get a delete icon when canDel is true and overlays chosen from tryDo,
 * fileAttach, fileUrl and uploadIng. Each bind also stores the row's layout position in a keyed
 * tag under R.id.img_position, next to the bean in the default tag. The adapter handles each row's
 * clicks and passes both the bean and that position to ImagePositionClickListener.
 */
package com.dallalor.zenratia.ui

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.paper.ImageBean

class ImagePostionAdapter(var lis:ImagePositionClickListener?, var canDel:Boolean)
    : BaseQuickAdapter<ImageBean, BaseViewHolder>(R.layout.adapter_image_select), View.OnClickListener {

    override fun convert(holder: BaseViewHolder, item: ImageBean) {
        val ivSrc = holder.getView<ImageView>(R.id.iv_src)
        val ivDel = holder.getView<ImageView>(R.id.iv_del)
        val pbLoading = holder.getView<ProgressBar>(R.id.pb_loading)
        val tvStatus = holder.getView<TextView>(R.id.tv_status)
        // The sentinel path marks the add placeholder, which never shows delete, progress or
        // status views.
        if(EMPTY_ADD == item.localPath) {
            ivSrc.setImageResource(R.drawable.icon_img_add)
            ivDel.visibility = View.GONE
            pbLoading.visibility = View.GONE
            tvStatus.visibility = View.GONE
        } else {
            if(canDel) {
                ivDel.visibility = View.VISIBLE
            } else {
                ivDel.visibility = View.GONE
            }

            // With tryDo 0 and no remote file (no fileAttach and a blank fileUrl), the local file
            // is shown: uploadIng 1 shows the progress bar, 2 shows the status text, and any other
            // value hides both.
            if(item.tryDo == 0) {
                if(item.fileAttach == null && (item.fileUrl==null || item.fileUrl?.isEmpty()==true)) {
                    ImgLoader.displayWithPlaceholder(context,item.localPath,ivSrc,R.drawable.default_square_img)
                    if(item.uploadIng == 1) {
                        pbLoading.visibility = View.VISIBLE
                        tvStatus.visibility = View.GONE
                    }else if(item.uploadIng == 2) {
                        pbLoading.visibility = View.GONE
                        tvStatus.visibility = View.VISIBLE
                    } else {
                        pbLoading.visibility = View.GONE
                        tvStatus.visibility = View.GONE
                    }
                } else {
                    pbLoading.visibility = View.GONE
                    tvStatus.visibility = View.GONE
                    // The source is chosen in the order localPath, fileUrl, fileAttach.fileUrl;
                    // for example, an empty localPath and an empty fileUrl with an attachment
                    // loads the attachment's url.
                    var url = if((item.localPath.isNullOrEmpty())) item.fileUrl else item.localPath
                    if(url.isNullOrEmpty()) {
                        url = item.fileAttach?.fileUrl
                    }
                    ImgLoader.displayWithPlaceholder(context,url,ivSrc,R.drawable.default_square_img)
                }
            } else {
                // Any non-zero tryDo shows the local path with both overlays hidden.
                ImgLoader.displayWithPlaceholder(context,item.localPath,ivSrc,R.drawable.default_square_img)
                pbLoading.visibility = View.GONE
                tvStatus.visibility = View.GONE
            }
        }
        // Views are recycled, so the listener and the tags are set again on every bind to point at
        // the current bean.
        ivSrc.setOnClickListener(this)
        ivDel.setOnClickListener(this)
        ivDel.tag = item
        ivSrc.tag = item
        // The position is the holder's layoutPosition at the time of this bind; a row bound at
        // position 3 reports 3 until it is bound again.
        val position = holder.layoutPosition
        // The keyed tag keeps the position separate from the default tag, which holds the bean.
        ivDel.setTag(R.id.img_position,position)
        ivSrc.setTag(R.id.img_position,position)
    }

    /**
     * Taps are dispatched by view id and ignored when lis is null; both casts rely on the tags set
     * in convert, with the position read back as an Int.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.iv_src -> {
                if(lis != null) {
                    lis?.clickPic(v.tag as ImageBean,v.getTag(R.id.img_position) as Int)
                }
            }
            R.id.iv_del -> {
                if(lis != null) {
                    lis?.delPic(v.tag as ImageBean,v.getTag(R.id.img_position) as Int)
                }
            }
        }
    }

    companion object {
        /**
         * Sentinel localPath that callers put in a bean to mean the add tile.
         */
        const val EMPTY_ADD = "empty_add"
    }

    interface ImagePositionClickListener {
        fun clickPic(bean: ImageBean,position:Int)
        fun delPic(bean: ImageBean,position:Int)
    }
}
