/*
 * Binds home-page free product rows in one of two layouts, chosen per item. The live layout is
 * used when liveNews carries a non-empty ID, and the plain product layout otherwise. Rows are
 * recycled, so each branch sets the visibility of the free label and both live blocks, and writes
 * name, logo and description on every bind. The shared sb builder is cleared at the start of each
 * live bind, so its contents belong only to the bind in progress.
 */
package com.dallalor.zenratia.ui.home

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.lottie.LottieAnimationView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.ProdIntroEntity
import com.dallalor.zenratia.util.AppUtil

class HomeFreeProductAdapter : BaseQuickAdapter<ProdIntroEntity, BaseViewHolder>(R.layout.adapter_home_free_prod) {
    val sb = StringBuilder()
    override fun convert(holder: BaseViewHolder, item: ProdIntroEntity) {
        val itemView = holder.itemView
        val liveNewsBean = item.liveNews
        if (liveNewsBean != null && liveNewsBean.ID != null && liveNewsBean.ID.length > 0) {
            // Clears text left from the previous row before building "老师:" plus the teacher name.
            sb.setLength(0)
            sb.append("老师:")
            // If mainLecturer has no first entry or the read throws, the exception is ignored and
            // the description shows only the "老师:" prefix.
            try {
                sb.append(liveNewsBean.mainLecturer.get(0).teacherName)
            } catch (e: Exception) {
            }
            itemView.findViewById<TextView>(R.id.tv_desc).setText(sb.toString())
            // A live item without prodID takes the product's logo and name. One with a prodID
            // takes the live name and live logo.
            if (liveNewsBean.prodID == null || liveNewsBean.prodID.length == 0) {
                ImgLoader.display(itemView.getContext(), AppUtil.resizeOssUrl(item.prodLogo),
                        holder.getView<ImageView>(com.zenratia.A6072114656807.R.id.iv_logo))
                itemView.findViewById<TextView>(R.id.tv_name).setText(item.prodName)
            } else {
                itemView.findViewById<TextView>(R.id.tv_name).setText(liveNewsBean.liveName)
                ImgLoader.display(itemView.getContext(), AppUtil.resizeOssUrl(liveNewsBean.logo),
                        holder.getView<ImageView>(com.zenratia.A6072114656807.R.id.iv_logo))
            }
            itemView.findViewById<LinearLayout>(R.id.ll_live).setVisibility(View.VISIBLE)
            itemView.findViewById<ConstraintLayout>(R.id.cl_live_status).setVisibility(View.VISIBLE)
            itemView.findViewById<TextView>(R.id.tv_label_free).setVisibility(View.INVISIBLE)
            // An isBuy of 1 clears and hides the trial hint, and any other value shows "可试听". The
            // text is reset too, so a reused row never keeps a stale hint.
            if (item.isBuy == 1) {
                itemView.findViewById<TextView>(R.id.tv_live_desc).setVisibility(View.GONE)
                itemView.findViewById<TextView>(R.id.tv_live_desc).setText("")
            } else {
                itemView.findViewById<TextView>(R.id.tv_live_desc).setVisibility(View.VISIBLE)
                itemView.findViewById<TextView>(R.id.tv_live_desc).setText("可试听")
            }
            // A livingStatus of 1 shows the living text and animation and hides the start time.
            // Any other value hides them and shows beginHourTime instead.
            if (liveNewsBean.livingStatus == 1) {
                // 直播中
                itemView.findViewById<TextView>(R.id.tv_living).setVisibility(View.VISIBLE)
                itemView.findViewById<LottieAnimationView>(R.id.lav_living).setVisibility(View.VISIBLE)
                itemView.findViewById<TextView>(R.id.tv_live_time).setVisibility(View.GONE)
            } else {
                itemView.findViewById<TextView>(R.id.tv_living).setVisibility(View.GONE)
                itemView.findViewById<LottieAnimationView>(R.id.lav_living).setVisibility(View.GONE)
                itemView.findViewById<TextView>(R.id.tv_live_time).setVisibility(View.VISIBLE)
                itemView.findViewById<TextView>(R.id.tv_live_time).setText(liveNewsBean.beginHourTime)
            }
        } else {
            // For a plain product, shows the free label, hides both live blocks, uses
            // prodMainDiagram rather than prodLogo for the image, and blanks the description.
            itemView.findViewById<TextView>(R.id.tv_label_free).setVisibility(View.VISIBLE)
            itemView.findViewById<ConstraintLayout>(R.id.cl_live_status).setVisibility(View.GONE)
            itemView.findViewById<LinearLayout>(R.id.ll_live).setVisibility(View.GONE)
            itemView.findViewById<TextView>(R.id.tv_name).setText(item.prodName)
            ImgLoader.display(itemView.getContext(), AppUtil.resizeOssUrl(item.prodMainDiagram),
                    holder.getView<ImageView>(com.zenratia.A6072114656807.R.id.iv_logo))
            itemView.findViewById<TextView>(R.id.tv_desc).setText("")
        }
    }
}
