/*
 * Binds product rows for an activity list. The constructor's activityType picks the row layout
 * (type 3 uses the flash-sale layout) and how each row fills its price, flag and timer. Every bind
 * loads the main image, sets the title the same way as the home flash-sale rows, and sizes the
 * cover overlay. The when block then sets the shown price and whether the original price is
 * visible, and the last step reads that visibility to decide whether to draw the struck-through
 * original price. For type 3, a countdown is computed from the server time and the item's times,
 * and a recalculated custom target is written back onto the item.
 */
package com.dallalor.zenratia.ui.home.activity

import android.text.Spannable
import android.text.SpannableString
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.TimeUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.ProdIntroEntity
import com.dallalor.zenratia.ui.product.detail.ProdUtil
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.widget.CoverImageView

import java.text.DecimalFormat

/*
    首页课程item
 */
class ActivityProdItemAdapter(var activityType: Int) : BaseQuickAdapter<ProdIntroEntity, BaseViewHolder>(if (activityType == 3) R.layout.adapter_flash_sale_prod_item else R.layout.adapter_activity_prod_item) {

    /**
     * Shared across binds and cleared before each use, so no earlier row's day text remains.
     */
    val sb = StringBuilder()
    /**
     * Two-digit padding for the timer fields, for example 7 becomes "07".
     */
    val timeDF = DecimalFormat("00")
    var imageWidth = HlsApp.instance.resources.getDimensionPixelSize(R.dimen.item_logo_width_home)
    /**
     * Used as the cover's fullHeight; a 360 px width gives 225 px at the 1080:675 ratio.
     */
    var imageHeight = (imageWidth / 1080.0 * 675).toInt()

    override fun convert(holder: BaseViewHolder, item: ProdIntroEntity) {
        // -------- 显示图片 --------

        with(holder) {

            val image = getView<ImageView>(R.id.iv_logo)
            val name =  getView<TextView>(R.id.tv_name)
            val cover = getView<CoverImageView>(R.id.cover_image_view)

            val activityFlag = getView<TextView>(R.id.tv_activity_flag)
            val originalPrice = getView<TextView>(R.id.tv_price_original)
            val price =  getView<TextView>(R.id.tv_price)

            ImgLoader.display(context, AppUtil.resizeOssUrl(item.prodMainDiagram), image)

            // -------- 显示商品标题 --------
            if (item.activity?.daily?.activityIcon != null
                && item.activity.daily.activityIcon.isNotEmpty()
                && item.activity.daily.isValid()
            ) {
                // Rebuilding the icon title is skipped when the stored tag already equals name
                // plus icon.
                if (name.getTag(R.id.tv_prod_name_tag) !=
                    item.prodName + item.activity?.daily?.activityIcon
                ) {
                    AppUtil.setProdTitle(name, item.activity?.daily?.activityIcon, item.prodName)
                }
            } else {
                // Clearing the tag makes a later icon row bound to this recycled view rebuild its
                // title.
                name.setTag(R.id.tv_prod_name_tag, null)
                name.text = item.prodName
            }

            cover.apply {
                // On a 1080 px wide screen the overlay ranges from 67 to 133 px after truncation.
                maxCoverSize = (HlsApp.instance.screenWidth / 8.1).toInt()
                minCoverSize = (HlsApp.instance.screenWidth / 16.0).toInt()
                fullWidth = imageWidth
                fullHeight = imageHeight
                setActivity(item.activity?.daily)
            }

            // Stays empty when activityType is not 1, 2 or 3, because no branch sets it; in that
            // case the original-price view also keeps the visibility it had from its last bind.
            var priceStr = ""

            when (activityType) {
                1 -> {
                    // 普通活动
                    getView<TextView>(R.id.tv_desc).text = ""
                    priceStr = item.price
                    // INVISIBLE hides the original price but keeps its space, and it also makes
                    // the last step set its text to empty.
                    originalPrice.visibility = View.INVISIBLE
                    AppUtil.setProdActivity(activityFlag, item.activityNews)
                }
                2 -> {
                    // 拼团活动
                    getView<TextView>(R.id.tv_desc).text = ""
                    priceStr = item.favorablePrice
                    originalPrice.visibility = View.VISIBLE
                    // For example, a memberNumber of 3 gives "3人成团" (3 people form a group).
                    activityFlag.text = item.memberNumber.toString() + "人成团"
                }
                3 -> {
                    // 秒杀活动
                    priceStr = item.favorablePrice
                    originalPrice.visibility = View.VISIBLE
                    // The timer views are looked up only inside this branch, which matches the
                    // flash-sale layout the constructor picks for type 3.
                    val curMills = AppUtil.getServerTime()
                    val saleStartMills = TimeUtil.date2TimeStamp(item.beginTime)
                    val saleEndMills = TimeUtil.date2TimeStamp(item.endTime)
                    
                    // The start countdown applies up to and including the start instant. After
                    // that, the custom countdown applies only when activityCountdown is 2 and
                    // activityCustomTime is positive; otherwise the countdown runs to the end
                    // time.
                    val timeInfo = if (curMills > saleStartMills) {
                        if (item.activityCountdown == 2 && item.activityCustomTime > 0) {
                            // 倒计时已过期（允许1秒误差）时重新计算
                            if (item.countDownTime < curMills - 1000) {
                                // Stored on the item so later binds reuse it until it falls more
                                // than a second behind curMills; for example, at 10000 a stored
                                // 8500 is replaced.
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

                    val timeDay = getView<TextView>(R.id.tv_timer_day)
                    val timeDayColon = getView<TextView>(R.id.tv_timer_day_colon)
                    val timeHour = getView<TextView>(R.id.tv_timer_hour)
                    val timeMinute = getView<TextView>(R.id.tv_timer_minute)
                    val timeSecond = getView<TextView>(R.id.tv_timer_second)
                    val timeLabel =  getView<TextView>(R.id.tv_timer_label)
                    
                    // The day text and colon collapse with GONE when there are no whole days.
                    if (timeInfo.day > 0) {
                        sb.setLength(0)
                        sb.append(timeInfo.day).append("天")
                        timeDay.text = sb.toString()
                        timeDay.visibility = View.VISIBLE
                        timeDayColon.visibility = View.VISIBLE
                    } else {
                        timeDay.visibility = View.GONE
                        timeDayColon.visibility = View.GONE
                    }

                    timeHour.text = timeDF.format(timeInfo.hour)
                    timeMinute.text = timeDF.format(timeInfo.minutes)
                    timeSecond.text = timeDF.format(timeInfo.seconds)
                    
                    // The label follows the phase: starts in before the start, ends in until the
                    // end, and ended after that.
                    if (curMills < saleStartMills) {
                        timeLabel.text = "后开始"
                    } else if (curMills < saleEndMills) {
                        timeLabel.text = "后结束"
                    } else {
                        timeLabel.text = "已结束"
                    }
                }
            }
            
            // The price chosen by the when block is passed to getProdPriceStr along with
            // priceMore.
            price.text =AppUtil.getProdPriceStr(priceStr, item.priceMore)

            // Depends on the when block having set the visibility first. Types 2 and 3 show the
            // list price prefixed with ¥ and struck through over its whole length, while type 1
            // gets empty text.
            if (originalPrice.visibility == View.VISIBLE) {
                val originalPriceStr = SpannableString("¥" + item.price)
                originalPriceStr.setSpan(StrikethroughSpan(), 0, originalPriceStr.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                originalPrice.text = originalPriceStr
            } else {
                originalPrice.text = ""
            }
        }
    }
}
