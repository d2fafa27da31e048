/*
 * Binds one flash-sale product row. It sizes the cover overlay from the screen width, loads the
 * main image, sets the title, the sale price and a struck-through original price, then shows a
 * countdown and a phase label. The countdown target is picked from the server time and the item's
 * begin, end and custom countdown times. A recalculated custom target is written back onto the
 * item, so later binds of the same item reuse it. The string builder and the two-digit formatter
 * are shared by every bind of this adapter.
 */
package com.dallalor.zenratia.ui.home

import android.text.Spannable
import android.text.SpannableString
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.view.MaskImageView
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.ProdIntroEntity
import com.dallalor.zenratia.ui.product.detail.ProdUtil
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.widget.CoverImageView

import java.text.DecimalFormat

/**
 * Description：首页限时秒杀商品列表适配器
 */
class ProductFlashSaleAdapter :
    BaseQuickAdapter<ProdIntroEntity, BaseViewHolder>(R.layout.adapter_product_flash_sale) {

    /**
     * Reused by every row; each use first clears it with setLength(0), so day text from an earlier
     * row never carries over.
     */
    val sb = StringBuilder()
    /**
     * Pads to at least two digits: 5 becomes "05", while 12 and 100 are left unchanged.
     */
    val timeDF = DecimalFormat("00")
    var imageWidth = HlsApp.instance.resources.getDimensionPixelSize(R.dimen.item_logo_width_home)
    /**
     * Keeps the 1080:675 image ratio; a 360 px width gives 360 / 1080.0 * 675 = 225 px.
     */
    var imageHeight = (imageWidth / 1080.0 * 675).toInt()

    override fun convert(holder: BaseViewHolder, item: ProdIntroEntity) {
        with(holder) {
            itemView.run {
                // The overlay bounds scale with the screen: on a 1080 px wide screen the max is
                // 1080 / 8.1 = 133 px and the min is 1080 / 16.0 = 67 px after truncation.
                findViewById<CoverImageView>(R.id.cover_image_view).maxCoverSize =
                    (HlsApp.instance.screenWidth / 8.1).toInt()
                findViewById<CoverImageView>(R.id.cover_image_view).minCoverSize =
                    (HlsApp.instance.screenWidth / 16.0).toInt()

                findViewById<CoverImageView>(R.id.cover_image_view).fullWidth = imageWidth
                findViewById<CoverImageView>(R.id.cover_image_view).fullHeight =
                    (imageWidth / 1080.0 * 675).toInt()

                findViewById<CoverImageView>(R.id.cover_image_view).setActivity(
                    item.activity?.daily)

                ImgLoader.display(context, AppUtil.resizeOssUrl(item.prodMainDiagram), findViewById<MaskImageView>(R.id.iv_logo))

                // The icon title is used only when the daily activity has a non-empty icon and
                // isValid() holds; otherwise the plain product name is shown.
                if (item.activity?.daily?.activityIcon != null
                    && item.activity.daily.activityIcon.isNotEmpty()
                    && item.activity.daily.isValid()
                ) {
                    // Compares the tag stored under tv_prod_name_tag with name plus icon, so a row
                    // whose title is unchanged skips rebuilding it.
                    if (findViewById<TextView>(R.id.tv_name).getTag(R.id.tv_prod_name_tag) !=
                        item.prodName + item.activity?.daily?.activityIcon
                    ) {
                        AppUtil.setProdTitle(findViewById(R.id.tv_name), item.activity?.daily?.activityIcon, item.prodName)
                    }
                } else {
                    findViewById<TextView>(R.id.tv_name).text = item.prodName
                    // Clearing the tag makes the comparison above fail next time, so a recycled
                    // view later bound to an icon row rebuilds its title.
                    findViewById<TextView>(R.id.tv_name).setTag(R.id.tv_prod_name_tag, null)
                }

                val curMills = AppUtil.getServerTime()
                val saleStartMills = TimeUtil.date2TimeStamp(item.beginTime)
                val saleEndMills = TimeUtil.date2TimeStamp(item.endTime)

                findViewById<TextView>(R.id.tv_price).text =
                    AppUtil.getProdPriceStr(item.favorablePrice, item.priceMore)

                // The list price gets a ¥ prefix, and the strikethrough spans the whole string.
                val originalPriceStr = SpannableString("¥" + item.price)
                originalPriceStr.setSpan(StrikethroughSpan(), 0, originalPriceStr.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                findViewById<TextView>(R.id.tv_price_original).text = originalPriceStr

                // Picks the countdown target. Up to and including the start instant (the test is
                // strict), it counts to the start. After the start, it counts to the custom
                // countdown time when activityCountdown is 2 and activityCustomTime is positive,
                // and otherwise to the end time.
                val timeInfo = if (curMills > saleStartMills) {
                    if (item.activityCountdown == 2 && item.activityCustomTime > 0) {
                        // 倒计时已过期（允许1秒误差）时重新计算
                        if (item.countDownTime < curMills - 1000) {
                            // The new value is stored on the item, so later binds reuse it. For
                            // example, at curMills 10000 a stored 8500 is below 9000 and is
                            // replaced, while 9200 is kept.
                            item.countDownTime =
                                ProdUtil.calcCountDownTime(item.activityCustomTime, item.beginTime, item.endTime)
                        }
                        // 这个时间是按自定义倒计时时间倒计时
                        TimeUtil.getTimeInfo(item.countDownTime - curMills)
                    } else {
                        // 这个时间是按下架时间倒计时
                        TimeUtil.getTimeInfo(saleEndMills - curMills)
                    }
                } else {
                    // 这个时间是按照开售倒计时
                    TimeUtil.getTimeInfo(saleStartMills - curMills)
                }

                // The day part and its colon appear only for a positive day count; GONE removes
                // their space so the hours lead the timer.
                if (timeInfo.day > 0) {
                    sb.setLength(0)
                    sb.append(timeInfo.day).append("天")
                    findViewById<TextView>(R.id.tv_timer_day).text = sb.toString()
                    findViewById<TextView>(R.id.tv_timer_day).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_timer_day_colon).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tv_timer_day).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_timer_day_colon).visibility = View.GONE
                }

                findViewById<TextView>(R.id.tv_timer_hour).text = timeDF.format(timeInfo.hour)
                findViewById<TextView>(R.id.tv_timer_minute).text = timeDF.format(timeInfo.minutes)
                findViewById<TextView>(R.id.tv_timer_second).text = timeDF.format(timeInfo.seconds)

                // The label follows the phase from the same timestamps: "后开始" (starts in) before
                // the start, "后结束" (ends in) until the end, and "已结束" (ended) after that.
                if (curMills < saleStartMills) {
                    findViewById<TextView>(R.id.tv_timer_label).text = "后开始"
                } else if (curMills < saleEndMills) {
                    findViewById<TextView>(R.id.tv_timer_label).text = "后结束"
                } else {
                    findViewById<TextView>(R.id.tv_timer_label).text = "已结束"
                }
            }
        }
    }
}
