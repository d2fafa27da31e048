/*
 * Builds the footer buttons of the product detail screen and holds small helpers for the same
 * screen. updateFooterBtn reads the activity's detail entity, buy status and current activity
 * info, then sets text, background, enabled state and an Int tag on a main and a second TextView.
 * The tag is one of the PROD_TAG constants below, and createBtnText supplies the two-line button
 * text. processCatalogFoldStatus folds every nested catalog entry of an entity. calcCountDownTime
 * works out the next round start of a repeating sale, capped at its end time.
 */
package com.dallalor.zenratia.ui.product.detail

import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.TextView
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.ProdDetailEntity
import com.dallalor.zenratia.util.AppUtil

object ProdUtil {
    /**
     * Computed once, when the object is first used, from the app instance; AbsoluteSizeSpan(int)
     * reads this value as pixels, so 10.5dp is converted up front.
     */
    val txtSize = UIUtil.dp2px(
        HlsApp.Companion.getInstance(),
        10.5f
    )
    /**
     * Values written into the buttons' tags by updateFooterBtn: 1 to 6 are actions on the product,
     * 10 to 12 are pay, share and the already-in-cart state.
     */
    const val PROD_TAG_STUDY:Int = 1;
    const val PROD_TAG_FREE_BUY:Int = 2;
    const val PROD_TAG_ADD_CAR:Int = 3;
    const val PROD_TAG_NORMAL_BUY:Int = 4;
    const val PROD_TAG_FLASH_BUY:Int = 5;
    const val  PROD_TAG_GROUP_BUY:Int = 6;

    const val PROD_TAG_ORDER_PAY:Int = 10;
    const val PROD_TAG_ORDER_SHARE:Int = 11;
    const val PROD_TAG_ADD_CAR_YES:Int = 12;//已加入购物车

    // 组建spannable
    fun createBtnText(mainText: String, descText: String): SpannableString {
        // The span starts after the newline, so only descText is shrunk; e.g. "立即购买" (4 chars)
        // plus "\n¥99" gives a span over indices 5 to 8.
        val str = mainText + "\n" + descText;
        val spannableStr = SpannableString(str);

        // 设置描述文字大小
        spannableStr.setSpan(
            AbsoluteSizeSpan(txtSize),
            mainText.length + 1,
            spannableStr.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return spannableStr;
    }

    // 根据底部按钮类型设置主按钮和副按钮的文字、背景和tag
    public fun updateFooterBtn(
        tv_main_btn: TextView,
        tv_second_btn: TextView,
        prodActivity: ProductDetailActivity,
        isSpecDialog:Boolean = false
    ) {
        // The same two views are reused on every call, so each call starts from an enabled main
        // button and a hidden second button, and each branch shows again only what it needs.
        tv_main_btn.isEnabled = true;
        tv_second_btn.visibility = View.GONE;
        // Throws NullPointerException if the detail entity is still null, so call this only after
        // the detail has been loaded.
        val prodEntity = prodActivity.prodDetailEntity!!

        val prod = prodEntity.info;
        val activityInfo = prodActivity.curActivityInfo;
        // The branches match the texts they set: 0 and 1 offer buying, 2 goes to pay, 3 invites to
        // a group, 4 goes to study, 5 offers study plus buying.
        when (prodActivity.getFooterBtnType()) {
            1, 0 -> {
                // 购买
                if (prod != null && !prod.isFree) {
                    // The order of checks sets the priority: not on sale, then flash sale, then
                    // group buy, then normal buy. An activity counts only when its ID is non-empty
                    // and its status is 1, so a product with both IDs shows the flash sale.
                    if (prod != null && prod.isSell == 2) {
                        tv_main_btn.isEnabled = false;
                        tv_main_btn.text = "暂未开放购买";
                        tv_main_btn.setBackgroundResource(R.drawable.selector_solid_btn_bg_r);
                    } else if (activityInfo != null && activityInfo.flashSaleID != null
                        && activityInfo.flashSaleID.isNotEmpty() && activityInfo != null && activityInfo.status== 1
                    ) {
                        // 显示活动信息
                        tv_main_btn.text = createBtnText("立即抢购", "限时优惠:¥" + activityInfo.favorablePrice);

                        tv_second_btn.visibility = View.VISIBLE;
                        tv_main_btn.setBackgroundResource(R.drawable.shape_price_color_rect_r_bg);
                        tv_main_btn.tag = PROD_TAG_FLASH_BUY;

                        var prodStatus = prodActivity.prodDetailStatus
                        // 购物车状态 2：已加入
                        if (prodStatus != null && prodStatus.shoppingCartStatus == 2) {
                            tv_second_btn.text = "已加入购物车"
                            tv_second_btn.tag = PROD_TAG_ADD_CAR_YES;
                        } else {
                            tv_second_btn.text = "加入购物车"
                            tv_second_btn.tag = PROD_TAG_ADD_CAR
                        }
                        tv_second_btn.setBackgroundResource(R.drawable.shape_prod_btn_yellow_r_bg);

                        return;
                    } else if (activityInfo != null && activityInfo.groupBuyID != null
                        && activityInfo.groupBuyID.isNotEmpty() && activityInfo != null && activityInfo.status == 1
                    ) {
                        // 团购
                        tv_second_btn.visibility = View.VISIBLE;
                        // In a group buy, the second button buys alone at the normal price, while
                        // the main button shows the group price.
                        tv_second_btn.text = createBtnText("单独购买", "¥" + prod.price);
                        tv_second_btn.setBackgroundResource(R.drawable.shape_gray9_rect_r_bg);
                        tv_second_btn.tag = PROD_TAG_NORMAL_BUY;

                        // The main text reads "立即拼团" only when joinTeam is non-null and
                        // isSpecDialog is true; with the default isSpecDialog = false it always
                        // reads "立即开团".
                        var teamBuy = prodActivity.joinTeam ?: null;

                        // 显示活动信息
                        tv_main_btn.text = createBtnText(if(teamBuy == null ||!isSpecDialog ) "立即开团" else "立即拼团", "¥" + activityInfo.favorablePrice);
                        tv_main_btn.tag = PROD_TAG_GROUP_BUY;
                        tv_main_btn.setBackgroundResource(R.drawable.shape_price_color_rect_r_bg);
                        return;
                    } else {
                        tv_second_btn.visibility = View.VISIBLE;
                        tv_second_btn.setBackgroundResource(R.drawable.shape_prod_btn_yellow_r_bg);
                        val prodStatus = prodActivity.prodDetailStatus
                        if (prodStatus != null && prodStatus.shoppingCartStatus == 2) {
                            tv_second_btn.text = "已加入购物车"
                            tv_second_btn.tag = PROD_TAG_ADD_CAR_YES;
                        } else {
                            tv_second_btn.text = "加入购物车"
                            tv_second_btn.tag = PROD_TAG_ADD_CAR
                        }

                        tv_main_btn.setBackgroundResource(R.drawable.selector_solid_btn_bg_r);
                        tv_main_btn.text = createBtnText("立即购买", "¥" + prod.price);
                        tv_main_btn.tag = PROD_TAG_NORMAL_BUY;
                    }
                } else {
                    // Free product or missing prod: only the main button is shown, and isSell 2
                    // disables it just as for paid products.
                    tv_main_btn.setBackgroundResource(R.drawable.selector_solid_btn_bg_r);
                    // 免费课程
                    if (prod != null && prod.isSell == 2) {
                        tv_main_btn.isEnabled = false;
                        tv_main_btn.text = "暂未开放购买";
                    } else {
                        tv_main_btn.text = "免费体验";
                        tv_main_btn.tag = PROD_TAG_FREE_BUY;
                    }
                }
            }
            2 -> {
                // 去支付
                tv_main_btn.text = "去支付"
                tv_main_btn.setBackgroundResource(R.drawable.shape_price_color_rect_r_bg);
                tv_main_btn.tag = PROD_TAG_ORDER_PAY;
            }
            3 -> {
                val detailInfo = prodActivity.prodDetailStatus
                var btnText = "去邀请";
                if(detailInfo != null && detailInfo.prodBuyStatus == 3 && activityInfo != null){
                    // Missing members are memberNumber minus the list size, or 1 when the list is
                    // null or empty, then clamped. E.g. memberNumber 3 with 1 member gives 2; with
                    // 3 members it gives 0, which is raised to 1.
                    var joinNumber = detailInfo.groupMemberList?.takeIf { it.isNotEmpty() }?.let { it1 -> activityInfo.memberNumber - it1.size } ?: 1;

                    // 差的人数限制在 1 到 成团人数-1 之间
                    if(joinNumber < 1){
                        joinNumber = 1;
                    } else if(joinNumber > activityInfo.memberNumber - 1){
                        joinNumber = activityInfo.memberNumber - 1;
                    }
                    btnText = "就差" + joinNumber + "人成团啦，分享好友一起拼！";
                }
                tv_main_btn.text = btnText
                tv_main_btn.setBackgroundResource(R.drawable.selector_solid_btn_bg_r);
                tv_main_btn.tag = PROD_TAG_ORDER_SHARE;
            }
            4 ->{
                // prodValid becomes the smaller second line under "前往学习".
                var studyDesc = prod.prodValid;
                //  前往学习
                tv_main_btn.text = createBtnText("前往学习", studyDesc)
                tv_main_btn.setBackgroundResource(R.drawable.selector_solid_btn_bg_r);
                tv_main_btn.tag = PROD_TAG_STUDY;
            }
            5->{
                // The study action moves to the second button, and the main button picks flash
                // sale, group buy or normal buy in the same priority as branch 0/1, without the
                // isSell and cart checks.
                tv_second_btn.visibility = View.VISIBLE;
                tv_second_btn.text = "前往学习"
                tv_second_btn.setBackgroundResource(R.drawable.selector_solid_btn_bg_r);
                tv_second_btn.tag = PROD_TAG_STUDY;
                if (activityInfo!= null && activityInfo.flashSaleID != null
                    && activityInfo.flashSaleID.isNotEmpty() && activityInfo != null && activityInfo.status== 1
                ) {
                    // 显示活动信息
                    tv_main_btn.text = createBtnText("立即抢购", "限时优惠:¥" + activityInfo.favorablePrice);
                    tv_main_btn.setBackgroundResource(R.drawable.shape_price_color_rect_r_bg);
                    tv_main_btn.tag = PROD_TAG_FLASH_BUY;
                } else if (activityInfo != null && activityInfo.groupBuyID != null
                    && activityInfo.groupBuyID.isNotEmpty() && activityInfo != null && activityInfo.status == 1
                ) {
                    // 团购
                    // 显示活动信息
                    var teamBuy = prodActivity.joinTeam ?: null;
                    tv_main_btn.text = createBtnText(if(teamBuy == null || !isSpecDialog) "立即开团" else "立即拼团", "¥" + activityInfo.favorablePrice);
                    tv_main_btn.tag = PROD_TAG_GROUP_BUY;
                    tv_main_btn.setBackgroundResource(R.drawable.shape_price_color_rect_r_bg);
                } else {
                    tv_main_btn.setBackgroundResource(R.drawable.shape_price_color_rect_r_bg);
                    tv_main_btn.text = createBtnText("立即购买", "¥" + prod.price);
                    tv_main_btn.tag = PROD_TAG_NORMAL_BUY;
                }
            }
        }
    }

    // 目录折叠处理
    fun processCatalogFoldStatus(prodEntity: ProdDetailEntity){
        // Only second-level entries are set to folded; the top-level beans are left untouched, and
        // null lists at either level are skipped.
        prodEntity.contentList?.let {
            it.forEach { contentBean ->
                contentBean.contentList?.let {
                    it.forEach { contentEntity ->
                        contentEntity.isFold = true
                    }
                }
            }
        }
    }

    /**
     * Returns a timestamp, not a duration: the start of the next round of a sale that repeats
     * every turnHour hours from startTimeStr, never later than endTimeStr.
     */
    fun calcCountDownTime(turnHour:Int, startTimeStr:String, endTimeStr:String):Long{
        // With no round length there are no rounds, so the count-down runs to the end time.
        if(turnHour < 1){
            return TimeUtil.date2TimeStamp(endTimeStr)
        }

        var serverTime = AppUtil.getServerTime()
        var endTime = TimeUtil.date2TimeStamp(endTimeStr)
        // Round length in milliseconds, e.g. turnHour 2 gives 7,200,000.
        var oneTurnTime = turnHour * 1 * 60 * 60 * 1000L
        var startTime = TimeUtil.date2TimeStamp(startTimeStr)

        // 预留5秒误差，计算下一轮的开始时间
        val elapsed = serverTime - startTime - 5000
        // Example with start 0 and server 10,800,000 (3h): elapsed 10,795,000 / 7,200,000 = 1,
        // plus 1 gives round 2, so recentTime is 14,400,000 (4h).
        var turnIndex = elapsed / oneTurnTime + 1
        // Before the start, the next round is the first one.
        if (elapsed < 0) turnIndex = 0
        var recentTime = startTime + turnIndex * oneTurnTime;

        // Within 5 seconds of recentTime, or past it, the next round is used; e.g. server at -3000
        // with start 0 gives recentTime 0, then 7,200,000.
        if ( serverTime > recentTime - 5000){
            // 最近开始的时间已过去，则取下轮时间
            recentTime =recentTime + oneTurnTime;
        }
        // Rounds never run past the sale's end.
        if(recentTime > endTime) recentTime = endTime;
        LogUtil.writeDebug("时间 calcCountDownTime turnHour:$turnHour,startTimeStr:$startTimeStr,endTimeStr:$endTimeStr,countDownTime:$recentTime")

        return recentTime
    }
}
