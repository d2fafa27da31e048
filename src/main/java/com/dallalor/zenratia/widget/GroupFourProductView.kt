/*
 * Shows up to four group-buy products side by side in one inflated layout and opens a product's
 * detail screen when its card is tapped. The constructor inflates the layout, caches each card's
 * child views in fields, and registers this view as the click listener on the four card
 * containers. setData then fills each card from its bean and keeps the beans in fields. onClick
 * later reads the prodID from those stored beans, so setData must run before any card can usefully
 * be tapped.
 */
package com.dallalor.zenratia.widget

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dallalor.core.glide.ImgLoader
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.GroupBuyDataBean
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity
import com.dallalor.zenratia.util.AppUtil

/**
 * Acts as its own click listener, so a single onClick tells the four cards apart by comparing the
 * clicked view with each card container.
 */
class GroupFourProductView(context: Context) : RelativeLayout(context), View.OnClickListener {
    /**
     * Beans from the latest setData call, kept only so onClick can find the tapped card's prodID;
     * slots two to four may be null.
     */
    var mDataBean1: GroupBuyDataBean? = null
    var mDataBean2: GroupBuyDataBean? = null
    var mDataBean3: GroupBuyDataBean? = null
    var mDataBean4: GroupBuyDataBean? = null
    /**
     * Child views of card one; cards two to four repeat the same set with suffixes 2, 3 and 4, so
     * a change to one card usually has to be made in all four.
     */
    var ll_product_1: ViewGroup? = null
    var iv_logo_1: ImageView? = null
    var tv_group_count_1: TextView? = null
    var tv_name_1: TextView? = null
    var tv_price_1: TextView? = null
    var tv_price_original_1: TextView? = null
    var tv_sale_count_1: TextView? = null
    /**
     * CoverImageView receives the bean's activity in setData; what it draws from it is decided in
     * that class.
     */
    var cover_image_view1: CoverImageView? = null
    var ll_product_2: ViewGroup? = null
    var iv_logo_2: ImageView? = null
    var tv_group_count_2: TextView? = null
    var tv_name_2: TextView? = null
    var tv_price_2: TextView? = null
    var tv_price_original_2: TextView? = null
    var tv_sale_count_2: TextView? = null
    var cover_image_view2: CoverImageView? = null
    var ll_product_3: ViewGroup? = null
    var iv_logo_3: ImageView? = null
    var tv_group_count_3: TextView? = null
    var tv_name_3: TextView? = null
    var tv_price_3: TextView? = null
    var tv_price_original_3: TextView? = null
    var tv_sale_count_3: TextView? = null
    var cover_image_view3: CoverImageView? = null
    var ll_product_4: ViewGroup? = null
    var iv_logo_4: ImageView? = null
    var tv_group_count_4: TextView? = null
    var tv_name_4: TextView? = null
    var tv_price_4: TextView? = null
    var tv_price_original_4: TextView? = null
    var tv_sale_count_4: TextView? = null
    var cover_image_view4: CoverImageView? = null


    init {
        // Passing this as the root attaches the inflated children directly to this RelativeLayout,
        // which is why the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.group_four_product, this)
        // Any id missing from the layout leaves its field null; later safe calls then skip that
        // view silently.
        ll_product_1 = findViewById(R.id.ll_product_1)
        iv_logo_1 = findViewById(R.id.iv_logo_1)
        tv_group_count_1 = findViewById(R.id.tv_group_count_1)
        tv_name_1 = findViewById(R.id.tv_name_1)
        tv_price_1 = findViewById(R.id.tv_price_1)
        tv_price_original_1 = findViewById(R.id.tv_price_original_1)
        tv_sale_count_1 = findViewById(R.id.tv_sale_count_1)
        cover_image_view1 = findViewById(R.id.cover_image_view1)

        ll_product_2 = findViewById(R.id.ll_product_2)
        iv_logo_2 = findViewById(R.id.iv_logo_2)
        tv_group_count_2 = findViewById(R.id.tv_group_count_2)
        tv_name_2 = findViewById(R.id.tv_name_2)
        tv_price_2 = findViewById(R.id.tv_price_2)
        tv_price_original_2 = findViewById(R.id.tv_price_original_2)
        tv_sale_count_2 = findViewById(R.id.tv_sale_count_2)
        cover_image_view2 = findViewById(R.id.cover_image_view2)

        ll_product_3 = findViewById(R.id.ll_product_3)
        iv_logo_3 = findViewById(R.id.iv_logo_3)
        tv_group_count_3 = findViewById(R.id.tv_group_count_3)
        tv_name_3 = findViewById(R.id.tv_name_3)
        tv_price_3 = findViewById(R.id.tv_price_3)
        tv_price_original_3 = findViewById(R.id.tv_price_original_3)
        tv_sale_count_3 = findViewById(R.id.tv_sale_count_3)
        cover_image_view3 = findViewById(R.id.cover_image_view3)

        ll_product_4 = findViewById(R.id.ll_product_4)
        iv_logo_4 = findViewById(R.id.iv_logo_4)
        tv_group_count_4 = findViewById(R.id.tv_group_count_4)
        tv_name_4 = findViewById(R.id.tv_name_4)
        tv_price_4 = findViewById(R.id.tv_price_4)
        tv_price_original_4 = findViewById(R.id.tv_price_original_4)
        tv_sale_count_4 = findViewById(R.id.tv_sale_count_4)
        cover_image_view4 = findViewById(R.id.cover_image_view4)

        // Only the four card containers get the listener, so onClick never sees any other view.
        ll_product_1?.setOnClickListener(this)
        ll_product_2?.setOnClickListener(this)
        ll_product_3?.setOnClickListener(this)
        ll_product_4?.setOnClickListener(this)
    }

    /**
     * Slot one must always be filled, while slots two to four may be null and are then hidden.
     */
    fun setData(dataBean1: GroupBuyDataBean, dataBean2: GroupBuyDataBean?, dataBean3: GroupBuyDataBean?, dataBean4: GroupBuyDataBean?) {
        // The beans are stored before any binding, so a click is never matched against an older
        // bean.
        mDataBean1 = dataBean1
        mDataBean2 = dataBean2
        mDataBean3 = dataBean3
        mDataBean4 = dataBean4
        // ImgLoader loads the product logo into the card's image view.
        ImgLoader.display(context, dataBean1.logo, iv_logo_1)
        cover_image_view1?.setActivity(dataBean1.activity)
        // The count is followed by a fixed suffix, so a groupbuyCount of 3 shows as 3 and then the
        // suffix.
        tv_group_count_1?.text = "${dataBean1.groupbuy.groupbuyCount}人团"
        // A null activity or iconSrc makes the chain null, and null == true is false, so the plain
        // name is used. The icon title is chosen only when iconSrc is non-empty and type is
        // exactly 1.
        if (dataBean1.activity?.iconSrc?.isNotEmpty() == true && dataBean1.activity?.type==1) {
            // The !! needs tv_name_1 to be in the layout whenever this branch runs, or it throws.
            AppUtil.setProdTitle(tv_name_1!!, dataBean1.activity?.iconSrc, dataBean1.prodName)
        } else {
            tv_name_1?.text = dataBean1.prodName
        }
        // Sale count gets a fixed prefix and suffix; groupbuyPrice and price both get a leading ¥.
        tv_sale_count_1?.text = "已拼${dataBean1.groupbuy.saleCount}份"
        tv_price_1?.text = "¥${dataBean1.groupbuy.groupbuyPrice}"
        // The original price is built as a SpannableString so that it can carry the
        // strike-through.
        val originalPrice1 = SpannableString("¥${dataBean1.price}")
        // The span covers the whole text; for a price of 99 the text is ¥99, so the span runs from
        // 0 to 3.
        originalPrice1.setSpan(StrikethroughSpan(), 0, originalPrice1.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        tv_price_original_1?.text = originalPrice1

        // Slots two to four repeat the binding for slot one; a null bean hides its card instead of
        // filling it.
        if (dataBean2 == null) {
            // INVISIBLE keeps the card's space, so the remaining cards do not shift. The old text
            // stays in the hidden views until the slot is bound again.
            ll_product_2?.visibility = View.INVISIBLE
        } else {
            // Visibility is reset here because an earlier call may have hidden this card.
            ll_product_2?.visibility = View.VISIBLE
            ImgLoader.display(context, dataBean2.logo, iv_logo_2)
            cover_image_view2?.setActivity(dataBean2.activity)
            tv_group_count_2?.text = "${dataBean2.groupbuy.groupbuyCount}人团"
            if (dataBean2.activity?.iconSrc?.isNotEmpty() == true && dataBean2.activity?.type==1) {
                AppUtil.setProdTitle(tv_name_2!!, dataBean2.activity?.iconSrc, dataBean2.prodName)
            } else {
                tv_name_2?.text = dataBean2.prodName
            }
            tv_sale_count_2?.text = "已拼${dataBean2.groupbuy.saleCount}份"
            tv_price_2?.text = "¥${dataBean2.groupbuy.groupbuyPrice}"
            val originalPrice2 = SpannableString("¥${dataBean2.price}")
            originalPrice2.setSpan(StrikethroughSpan(), 0, originalPrice2.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            tv_price_original_2?.text = originalPrice2
        }
        // Same pattern for the third card.
        if (dataBean3 == null) {
            ll_product_3?.visibility = View.INVISIBLE
        } else {
            ll_product_3?.visibility = View.VISIBLE
            ImgLoader.display(context, dataBean3.logo, iv_logo_3)
            cover_image_view3?.setActivity(dataBean3.activity)
            tv_group_count_3?.text = "${dataBean3.groupbuy.groupbuyCount}人团"
            if (dataBean3.activity?.iconSrc?.isNotEmpty() == true && dataBean3.activity?.type==1) {
                AppUtil.setProdTitle(tv_name_3!!, dataBean3.activity?.iconSrc, dataBean3.prodName)
            } else {
                tv_name_3?.text = dataBean3.prodName
            }
            tv_sale_count_3?.text = "已拼${dataBean3.groupbuy.saleCount}份"
            tv_price_3?.text = "¥${dataBean3.groupbuy.groupbuyPrice}"
            val originalPrice3 = SpannableString("¥${dataBean3.price}")
            originalPrice3.setSpan(StrikethroughSpan(), 0, originalPrice3.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            tv_price_original_3?.text = originalPrice3
        }

        // Same pattern for the fourth card.
        if (dataBean4==null){
            ll_product_4?.visibility = View.INVISIBLE
        }else{
            ll_product_4?.visibility = View.VISIBLE
            ImgLoader.display(context, dataBean4.logo, iv_logo_4)
            cover_image_view4?.setActivity(dataBean4.activity)
            tv_group_count_4?.text = "${dataBean4.groupbuy.groupbuyCount}人团"
            if (dataBean4.activity?.iconSrc?.isNotEmpty() == true && dataBean4.activity?.type==1) {
                AppUtil.setProdTitle(tv_name_4!!, dataBean4.activity?.iconSrc, dataBean4.prodName)
            } else {
                tv_name_4?.text = dataBean4.prodName
            }
            tv_sale_count_4?.text = "已拼${dataBean4.groupbuy.saleCount}份"
            tv_price_4?.text = "¥${dataBean4.groupbuy.groupbuyPrice}"
            val originalPrice4 = SpannableString("¥${dataBean4.price}")
            originalPrice4.setSpan(StrikethroughSpan(), 0, originalPrice4.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            tv_price_original_4?.text = originalPrice4
        }
    }

    /**
     * The clicked view is compared with each card container to pick which stored bean's prodID is
     * sent to ProductDetailActivity.start.
     */
    override fun onClick(v: View?) {
        if (v == ll_product_1) {
            // The !! throws if a card is tapped before setData has stored its bean.
            ProductDetailActivity.start(context, mDataBean1!!.prodID)
        } else if (v == ll_product_2) {
            ProductDetailActivity.start(context, mDataBean2!!.prodID)
        } else if (v == ll_product_3) {
            ProductDetailActivity.start(context, mDataBean3!!.prodID)
        } else if (v == ll_product_4) {
            ProductDetailActivity.start(context, mDataBean4!!.prodID)
        }
    }
}
