/*
 * Shows a points-shop product's details from prodInfo: its name, an HTML introduction split into
 * text and images, the points and optional cash price, the per-person purchase limit, validity
 * text and inventory. prodInfo must be assigned before initData runs, since initData returns right
 * after super when it is null. initData fills the views, then calls updatePrice, updateInventory
 * and updateRefund in that order. When prodDetailStatus is set, it replaces prodInfo as the source
 * of the stock figures.
 */
package com.dallalor.zenratia.ui.score.shop

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dallalor.core.glide.ImageUtil
import com.dallalor.core.util.ThemeHelper
import com.dallalor.core.view.MaskImageView
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseFragment
import com.dallalor.zenratia.bean.IntegralProdStatus
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.entity.ProdDetailInfo
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.TextImgUrlUtils

class ScoreProdDetailFragment : AppBaseFragment() {

    var prodInfo: ProdDetailInfo? = null

    var sb = StringBuilder()

    override fun getLayoutResId(): Int {
        return R.layout.fragment_score_prod_detail
    }


    override fun initData() {
        super.initData()
        val info = prodInfo ?: return
        requireView().findViewById<TextView>(R.id.tv_prod_name).text = AppUtil.formatChars(info.prodName)
        val imglist: MutableList<String> = arrayListOf()
        // The helper is given imglist to collect the image URLs found in the HTML; the returned
        // text and the collected URLs are shown separately below.
        val rtContent = TextImgUrlUtils.getTextAndImgsByHtml(info.prodIntroduce, imglist)
        if (TextUtils.isEmpty(rtContent)) {
            requireView().findViewById<TextView>(R.id.tv_rich_text).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_rich_text).text = rtContent
            requireView().findViewById<TextView>(R.id.tv_rich_text).visibility = View.VISIBLE
        }

        // The intro block is hidden only when the HTML gave neither text nor images and
        // NetDataManager.getProdDesc() is also null or empty.
        if ((rtContent == null || rtContent.length == 0) && imglist.isEmpty()) {
            val pd = NetDataManager.getProdDesc()
            if (pd == null || pd.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.ll_prod_intro).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_prod_intro).visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_prod_intro).visibility = View.VISIBLE
        }

        // E.g. a 1080 px screen with a 32 px margin gives images a target width of 1080 - 64 =
        // 1016 px.
        val windowWidth = HlsApp.instance.screenWidth -
            resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin) * 2
        for (url in imglist) {
            val imgIv: ImageView
            if (ThemeHelper.isNightMode()) {
                imgIv = MaskImageView(activity)
            } else {
                imgIv = ImageView(activity)
            }
            ImageUtil.loadImgToSWidthSize(activity, imgIv, url, windowWidth)
            // The container is not cleared first, so each run of this loop appends to the images
            // already there.
            requireView().findViewById<LinearLayout>(R.id.ll_img_container).addView(imgIv)
        }

        updatePrice()

        // This relies on updatePrice having just run, because its first line sets ll_normal_price
        // to VISIBLE before any early return.
        if (requireView().findViewById<LinearLayout>(R.id.ll_normal_price).visibility != View.VISIBLE) {
            requireView().findViewById<LinearLayout>(R.id.ll_attr_type_price).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_attr_type_price).visibility = View.VISIBLE
        }

        requireView().findViewById<TextView>(R.id.tv_valid_date).text = info.validityText
        updateInventory()
        updateRefund()
    }

    fun updateRefund() {

    }

    fun updateInventory() {
        // When status data exists, prodInfo is not read at all.
        val ps = prodDetailStatus
        if (ps != null) {
            // Only a flag of exactly 1 shows the stock; any other value hides the label.
            if (ps.isLimitInventory == 1) {
                requireView().findViewById<TextView>(R.id.tv_inventory).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_inventory).text = "库存:${prodDetailStatus!!.inventory}件"
            } else {
                requireView().findViewById<TextView>(R.id.tv_inventory).visibility = View.GONE
            }
            return
        }
        val info = prodInfo ?: return
        if (info.isLimitInventory == 1) {
            requireView().findViewById<TextView>(R.id.tv_inventory).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_inventory).text = "库存:${info.inventory}件"
        } else {
            requireView().findViewById<TextView>(R.id.tv_inventory).visibility = View.GONE
        }
    }

    override fun bindEvent() {
        super.bindEvent()
    }

    var prodDetailStatus: IntegralProdStatus? = null
    fun updatePrice() {
        requireView().findViewById<LinearLayout>(R.id.ll_normal_price).visibility = View.VISIBLE
        val info = prodInfo ?: return
        var amount: Double = 0.0
        try {
            // A null or empty supplyAmount counts as 0, and a non-numeric one throws, is caught
            // and leaves amount at 0.
            amount = if (info.supplyAmount != null && info.supplyAmount.length > 0) {
                info.supplyAmount.toDouble()
            } else {
                0.0
            }
        } catch (e: Exception) {
            // an unparsable amount counts as no extra price
        }
        // E.g. "12.5" parses to 12.5 and shows ¥12.5 with the add sign, while "0", "-3" or "abc"
        // hide both views; the label shows the raw string, not the parsed number.
        if (amount > 0) {
            requireView().findViewById<TextView>(R.id.tv_price).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_price_add).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_price).text = "¥" + info.supplyAmount
        } else {
            requireView().findViewById<TextView>(R.id.tv_price).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_price_add).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.tv_score).text = "${info.integral}积分"
        // A limit of 0 or less counts as no limit and hides the label.
        if (info.limitBuyNum > 0) {
            requireView().findViewById<TextView>(R.id.tv_limit_num).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_limit_num).text = "每人限购:${info.limitBuyNum}件"
        } else {
            requireView().findViewById<TextView>(R.id.tv_limit_num).visibility = View.GONE
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        val id = v.id
        when (id) {

        }
    }
}
