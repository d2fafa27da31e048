/*
 * Binds each ProdIntroEntity into a product card row: padding that depends on the pad layout, the
 * resized main image, a title that may carry a daily activity icon, a cover overlay sized from the
 * screen width, and the price, activity flag and label tags. Image dimensions are computed once
 * per adapter instance, while every view is set again on each bind because rows are recycled.
 */
package com.dallalor.zenratia.ui.product

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.view.MaskImageView
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.ProdIntroEntity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.StyleUtil
import com.dallalor.zenratia.widget.CoverImageView

class HorizontalProductAdapter : BaseQuickAdapter<ProdIntroEntity, BaseViewHolder>(R.layout.adapter_horizontal_product) {

    val sb = StringBuilder()
    var imageWidth = HlsApp.getInstance().resources.getDimensionPixelSize(R.dimen.item_logo_width)
    /**
     * Keeps the 1080:675 aspect ratio; for example, a width of 540 px gives a height of 337 px.
     */
    var imageHeight: Int = (imageWidth / 1080.0 * 675).toInt()

    override fun convert(holder: BaseViewHolder, item: ProdIntroEntity) {
        val contentView = holder.itemView

        // With pad UI every side gets the half margin; otherwise setPadding(left, top, right,
        // bottom) gives the left and right sides the full margin and the top and bottom the half
        // margin.
        val leftMargin: Int
        val rightMargin: Int
        if (AppUtil.isFitPadUI()) {
            leftMargin = contentView.context.resources.getDimensionPixelSize(R.dimen.activity_horizontal_half_margin)
            rightMargin = leftMargin
        } else {
            leftMargin = contentView.context.resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)
            rightMargin = contentView.context.resources.getDimensionPixelSize(R.dimen.activity_horizontal_half_margin)
        }
        contentView.findViewById<FrameLayout>(R.id.fl_item_container).setPadding(leftMargin, rightMargin, leftMargin, rightMargin)

        ImgLoader.display(contentView.context, AppUtil.resizeOssUrl(item.prodMainDiagram), contentView.findViewById<MaskImageView>(R.id.iv_logo))

        // The icon-prefixed title is used only when the daily activity icon is non-empty and
        // isValid is true; any other case shows the plain name.
        if (item.activity?.daily?.activityIcon != null && item.activity?.daily?.activityIcon!!.isNotEmpty() && item.activity?.daily?.isValid == true) {
            AppUtil.setProdTitle(contentView.findViewById(R.id.tv_name), item.activity?.daily?.activityIcon, item.prodName)
        } else {
            contentView.findViewById<TextView>(R.id.tv_name).text = item.prodName
        }

        // Cover bounds scale with screen width; on a 1080 px screen the maximum is 133 px and the
        // minimum 67 px.
        contentView.findViewById<CoverImageView>(R.id.cover_image_view).maxCoverSize = (HlsApp.getInstance().screenWidth / 8.1).toInt()
        contentView.findViewById<CoverImageView>(R.id.cover_image_view).minCoverSize = (HlsApp.getInstance().screenWidth / 16.0).toInt()
        contentView.findViewById<CoverImageView>(R.id.cover_image_view).fullWidth = imageWidth
        contentView.findViewById<CoverImageView>(R.id.cover_image_view).fullHeight = imageHeight
        contentView.findViewById<CoverImageView>(R.id.cover_image_view).setActivity(item.activity?.daily)

        // Cleared on every bind so a recycled row never shows text left from an earlier item.
        contentView.findViewById<TextView>(R.id.tv_desc).text = ""
        contentView.findViewById<TextView>(R.id.tv_price).text = AppUtil.getProdPriceStr(item.price, item.priceMore)
        // INVISIBLE keeps the view's layout space, so rows line up whether or not an original
        // price would exist.
        contentView.findViewById<TextView>(R.id.tv_price_original).visibility = View.INVISIBLE
        AppUtil.setProdActivity(contentView.findViewById(R.id.tv_activity_flag), item.activityNews)

        StyleUtil.setProdLabel(contentView.findViewById(R.id.tv_label_tags), item.prodMarks)
    }
}
