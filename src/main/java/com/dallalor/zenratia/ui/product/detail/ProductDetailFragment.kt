/*
 * Fills a product detail screen from a ProductDetailBean that must be assigned to
 * productDetailBean before initData runs. initData writes the title, intro, the HTML-derived text
 * and images, and the labels, and calls one helper per section: price, installments, content
 * counts, group sale, coupon, teachers and recommendations. It finishes with updateViewByTimer.
 * Every helper returns early or hides its section when the bean or its list is missing, and each
 * one looks up views through requireView. The fragment keeps state between calls: the
 * StringBuilder sb, which initData and initCoupon reuse, the group-sale adapter that the timer
 * refreshes and joinGroupSale reads, and the open coupon dialog that onEvent updates after a
 * coupon is received. onClick takes the taps for the views that the helpers register.
 */
@file:Suppress("INVISIBLE_SETTER")

package com.dallalor.zenratia.ui.product.detail

import android.content.DialogInterface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.base.BaseFragment
import com.dallalor.core.data.EventEntity
import com.dallalor.core.glide.ImageUtil
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.ListUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.ThemeHelper
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.MaskImageView
import com.dallalor.core.view.riv.RoundedImageView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.GroupbuyBean
import com.dallalor.zenratia.bean.HbfqBean
import com.dallalor.zenratia.bean.ProductDetailBean
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.ui.login.LoginByWechatActivity
import com.dallalor.zenratia.ui.order.GroupOrderShareActivity
import com.dallalor.zenratia.ui.order.confirm.OrderConfirmActivity
import com.dallalor.zenratia.ui.product.ProductGridAdapter
import com.dallalor.zenratia.ui.teacher.TeacherDetailActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.TextImgUrlUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements View.OnClickListener so that one onClick handles the teacher card, the teacher intro,
 * the coupon row, the "all groups" link and the share row, each registered by the init helpers.
 */
class ProductDetailFragment : BaseFragment(), View.OnClickListener {
    /**
     * Must be set before initData; while it is null most methods return without touching views,
     * and initRecommend reads it with a safe call instead.
     */
    var productDetailBean: ProductDetailBean? = null
    /**
     * Shared scratch buffer; each user calls setLength(0) first so text from an earlier use never
     * leaks into the next label.
     */
    var sb = StringBuilder()
    /**
     * Created only when the group-sale list is shown (status 1 or 4); updateViewByTimer checks it
     * for null, while joinGroupSale uses it directly because it is only reached from this
     * adapter's own child-click listener.
     */
    var mGroupSaleAdapter: ProdGroupSaleAdapter? = null
    /**
     * When true the recommended-products section is hidden whatever recProducts holds.
     */
    var fromStudy: Boolean = false

    override fun getLayoutResId(): Int = R.layout.fragment_prod_detail

    override fun initData() {
        super.initData()
        // Without a bean nothing is drawn, including the valid-date and timer parts further down.
        val prodBean = productDetailBean ?: return
        // title
        val prodTagTypeUrl = prodBean.activity?.iconSrc
        // The icon-prefixed title is used only when the activity icon URL is non-empty and
        // activity.type is 1; a missing icon or any other type falls back to the plain product
        // name.
        if (prodTagTypeUrl != null && prodTagTypeUrl.isNotEmpty()) {
            if (prodBean.activity?.type == 1) {
                // 特殊样式
                AppUtil.setProdTitle(requireView().findViewById<TextView>(R.id.tv_prod_name), prodTagTypeUrl, prodBean.prodName)
            } else {
                requireView().findViewById<TextView>(R.id.tv_prod_name).text = prodBean.prodName
            }
        } else {
            requireView().findViewById<TextView>(R.id.tv_prod_name).text = prodBean.prodName
        }
        // TextUtils.isEmpty treats null and "" alike, so a missing intro or subtitle collapses its
        // view with GONE instead of showing a blank line.
        if (TextUtils.isEmpty(prodBean.intro)) {
            requireView().findViewById<TextView>(R.id.tv_intro).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_intro).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_intro).text = prodBean.intro
        }
        if (TextUtils.isEmpty(prodBean.prodSubTitle)) {
            requireView().findViewById<TextView>(R.id.tv_prod_sub_title).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_prod_sub_title).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_prod_sub_title).text = prodBean.prodSubTitle
        }

        // 详情为html，提取文字显示在TextView中，图片放在下面
        val imgs: MutableList<String?> = ArrayList()
        // imgs is passed in empty and read afterwards, so the image URLs come back through that
        // list while the return value holds only the text.
        val text = TextImgUrlUtils.getTextAndImgsByHtml(prodBean.prodDetail, imgs)
        if (TextUtils.isEmpty(text)) {
            requireView().findViewById<TextView>(R.id.tv_rich_text).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_rich_text).text = text
            requireView().findViewById<TextView>(R.id.tv_rich_text).visibility = View.VISIBLE
        }
        // Target image width is the screen width minus the horizontal margin on both sides, e.g.
        // 1080 px screen and 48 px margin gives 984 px.
        val widthPixels = UIUtil.getDefaultDisplayMetrics(activity).widthPixels
        val widthSize = widthPixels - resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin) * 2
        imgs.forEach { img: String? ->
            var imageView: ImageView
            // In night mode each picture goes into a MaskImageView instead of a plain ImageView.
            imageView = if (ThemeHelper.isNightMode()) {
                MaskImageView(activity)
            } else {
                ImageView(activity)
            }
            ImageUtil.loadImgToSWidthSize(activity, imageView, img, widthSize)
            // Images are appended to the container in the order the HTML listed them.
            requireView().findViewById<LinearLayout>(R.id.ll_img_container).addView(imageView)
        }

        // 价格
        updatePrice()
        initHbfq()
        initContentCount()

        // 拼课
        updateGroupSale()
        // 优惠券
        initCoupon()
        // 老师列表
        initTeacher()
        // 推荐商品
        initRecommend()

        // Only prodAttr 4 and 5 get a label; other values use INVISIBLE, which keeps the label's
        // space in the layout.
        if (prodBean.prodAttr == 4) {
            requireView().findViewById<TextView>(R.id.tv_attr_type).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_attr_type).text = "面授"
        } else if (prodBean.prodAttr == 5) {
            requireView().findViewById<TextView>(R.id.tv_attr_type).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_attr_type).text = "1对1"
        } else {
            requireView().findViewById<TextView>(R.id.tv_attr_type).visibility = View.INVISIBLE
        }
        // 购买人数
        sb.setLength(0)
        sb.append(prodBean.learnPeopleCount).append("人")
        if (prodBean.isOneToOne == 1) {
            sb.append("已预约此课程")
        } else {
            sb.append("正在学习")
        }
        requireView().findViewById<TextView>(R.id.tv_people_count).text = sb.toString()
        // 有效期，面授商品不显示
        if (prodBean.isFaceProd != 1) {
            // 线上课程
            when (prodBean.validType) {
                "永久" -> requireView().findViewById<TextView>(R.id.tv_valid_date).text = "永久有效"
                "天数" -> requireView().findViewById<TextView>(R.id.tv_valid_date).text = "购买后${prodBean.validDays}天内有效"
                "时间段" -> requireView().findViewById<TextView>(R.id.tv_valid_date).text = "${prodBean.validEndTime}前有效"
            }
        }
        // 定时器
        updateViewByTimer()
    }

    // 价格
    fun updatePrice() {
        // Public so price text can be redrawn on its own; returns without change when no bean is
        // set.
        val prodBean = productDetailBean ?: return
        // Picks one of three cases: one-to-one products, paid ("付费") and free ("免费"); any other
        // prodFlag leaves the price views as they were.
        if (prodBean.isOneToOne == 1) {
            // 1对1
            requireView().findViewById<TextView>(R.id.tv_price).text = "¥" + prodBean.realPrice
            if (prodBean.realPrice != prodBean.price) {
                val spStr = "¥" + prodBean.price
                val spannableString = SpannableString(spStr)
                val deleteLine = StrikethroughSpan()
                // The strike-through covers the whole string, currency sign included.
                spannableString.setSpan(deleteLine, 0, spannableString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                requireView().findViewById<TextView>(R.id.tv_price_original).text = spannableString
            }
        } else if (prodBean.prodFlag == "付费") {
            // realPrice becomes the group-buy price only when a group-sale setting exists and
            // isGroupSale is 1; otherwise it is the product's realPrice.
            var realPrice: String? = ""
            val groupSaleSetting = prodBean.groupSaleSetting
            if (groupSaleSetting != null && prodBean.isGroupSale == 1) {
                realPrice = groupSaleSetting.groupbuyPrice
                requireView().findViewById<TextView>(R.id.tv_price).text = "团购价:¥$realPrice"
            } else {
                realPrice = prodBean.realPrice
                requireView().findViewById<TextView>(R.id.tv_price).text = "¥$realPrice"
            }
            // Compares the shown price with the list price as strings; when they match the
            // original-price line is cleared.
            if (realPrice != prodBean.price) {
                if (groupSaleSetting != null && prodBean.isGroupSale == 1) {
                    // In group-buy mode the struck line shows the single-purchase price instead of
                    // the list price.
                    val spStr = "单独购买：¥" + prodBean.realPrice
                    val spannableString = SpannableString(spStr)
                    val deleteLine = StrikethroughSpan()
                    // Starts the span at 5 to skip the five-character prefix "单独购买：", so in
                    // "单独购买：¥199" only "¥199" is struck.
                    spannableString.setSpan(deleteLine, 5, spannableString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    requireView().findViewById<TextView>(R.id.tv_price_original).text = spannableString
                } else {
                    val spStr = "¥" + prodBean.price
                    val spannableString = SpannableString(spStr)
                    val deleteLine = StrikethroughSpan()
                    spannableString.setSpan(deleteLine, 0, spannableString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    requireView().findViewById<TextView>(R.id.tv_price_original).text = spannableString
                }
            } else {
                requireView().findViewById<TextView>(R.id.tv_price_original).text = ""
            }
        } else if (prodBean.prodFlag == "免费") {
            requireView().findViewById<TextView>(R.id.tv_price).text = "免费"
        }
    }

    // 花呗分期
    private fun initHbfq() {
        val prodBean = productDetailBean ?: return
        // The code below reads entries 0, 1 and 2 in order and stops at the first one the list
        // does not hold.
        if (prodBean.isHbfq == 1 && prodBean.hbfq != null && prodBean.hbfq.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.ll_hbfq).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_hbfq).visibility = View.GONE
            return
        }
        val hbfqdata: List<HbfqBean> = prodBean.hbfq
        // Index 0 exists because the check above returned unless the list is non-empty.
        val hbfq01: HbfqBean = hbfqdata[0]
        requireView().findViewById<TextView>(R.id.tv_fq_num_1).text = "分" + hbfq01.num + "期"
        requireView().findViewById<TextView>(R.id.tv_fq_price_1).text = "每月仅需" + hbfq01.price + "元"
        // A bearer value of 1 shows "免手续费" in yellow; any other value shows the entry's rateText
        // plus "手续费" in gray.
        if (hbfq01.hbfqBearer == 1) {
            requireView().findViewById<TextView>(R.id.tv_fq_rate_1).text = "免手续费"
            requireView().findViewById<TextView>(R.id.tv_fq_rate_1).setTextColor(resources.getColor(R.color.color_yellow))
        } else {
            requireView().findViewById<TextView>(R.id.tv_fq_rate_1).text = hbfq01.rateText + "手续费"
            requireView().findViewById<TextView>(R.id.tv_fq_rate_1).setTextColor(resources.getColor(R.color.gray9))
        }
        // A missing second or third entry leaves those rows with whatever the layout holds.
        val hbfq02 = hbfqdata.getOrNull(1) ?: return
        requireView().findViewById<TextView>(R.id.tv_fq_num_2).text = "分" + hbfq02.num + "期"
        requireView().findViewById<TextView>(R.id.tv_fq_price_2).text = "每月仅需" + hbfq02.price + "元"
        if (hbfq02.hbfqBearer == 1) {
            requireView().findViewById<TextView>(R.id.tv_fq_rate_2).text = "免手续费"
            requireView().findViewById<TextView>(R.id.tv_fq_rate_2).setTextColor(resources.getColor(R.color.color_yellow))
        } else {
            requireView().findViewById<TextView>(R.id.tv_fq_rate_2).text = hbfq02.rateText + "手续费"
            requireView().findViewById<TextView>(R.id.tv_fq_rate_2).setTextColor(resources.getColor(R.color.gray9))
        }
        val hbfq03 = hbfqdata.getOrNull(2) ?: return
        requireView().findViewById<TextView>(R.id.tv_fq_num_3).text = "分" + hbfq03.num + "期"
        requireView().findViewById<TextView>(R.id.tv_fq_price_3).text = "每月仅需" + hbfq03.price + "元"
        if (hbfq03.hbfqBearer == 1) {
            requireView().findViewById<TextView>(R.id.tv_fq_rate_3).text = "免手续费"
            requireView().findViewById<TextView>(R.id.tv_fq_rate_3).setTextColor(resources.getColor(R.color.color_yellow))
        } else {
            requireView().findViewById<TextView>(R.id.tv_fq_rate_3).text = hbfq03.rateText + "手续费"
            requireView().findViewById<TextView>(R.id.tv_fq_rate_3).setTextColor(resources.getColor(R.color.gray9))
        }
    }

    // 直播、课程、题库、图书内容数量
    private fun initContentCount() {
        val prodBean = productDetailBean ?: return
        // The whole row hides only when all four counts are zero or negative; otherwise each count
        // shows alone when positive, e.g. 2 lives and 0 courses shows "2个直播" and hides the course
        // label.
        if (prodBean.prodLiveNum <= 0 && prodBean.prodCourseNum <= 0 && prodBean.prodExerciseNum <= 0 && prodBean.prodBookNum <= 0) {
            requireView().findViewById<LinearLayout>(R.id.ll_content_count).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_content_count).visibility = View.VISIBLE
            if (prodBean.prodLiveNum > 0) {
                requireView().findViewById<TextView>(R.id.tv_live_count).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_live_count).text = prodBean.prodLiveNum.toString() + "个直播"
            } else {
                requireView().findViewById<TextView>(R.id.tv_live_count).visibility = View.GONE
            }
            if (prodBean.prodCourseNum > 0) {
                requireView().findViewById<TextView>(R.id.tv_course_count).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_course_count).text = prodBean.prodCourseNum.toString() + "个课程"
            } else {
                requireView().findViewById<TextView>(R.id.tv_course_count).visibility = View.GONE
            }
            if (prodBean.prodExerciseNum > 0) {
                requireView().findViewById<TextView>(R.id.tv_exercise_count).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_exercise_count).text = prodBean.prodExerciseNum.toString() + "套题库"
            } else {
                requireView().findViewById<TextView>(R.id.tv_exercise_count).visibility = View.GONE
            }
            if (prodBean.prodBookNum > 0) {
                requireView().findViewById<TextView>(R.id.tv_book_count).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_book_count).text = prodBean.prodBookNum.toString() + "本图书"
            } else {
                requireView().findViewById<TextView>(R.id.tv_book_count).visibility = View.GONE
            }
        }
    }

    // 拼课
    fun updateGroupSale() {
        // Public so the group-sale area can be rebuilt; it returns early when no bean is set.
        val prodBean = productDetailBean ?: return
        val isGroupSale = prodBean.isGroupSale
        val groupbuyBean = prodBean.groupbuy
        // Both group views appear only for a group-sale product whose groupbuy data has at least
        // one team; any failed condition hides both in the else branch.
        if (isGroupSale == 1 && groupbuyBean != null && !ListUtil.isEmpty(groupbuyBean.teams)) {
            // Status 1 or 4 shows the joinable-team list. The share block below checks status 3 on
            // its own, so the two views are decided separately.
            if (prodBean.groupSaleSetting.status == 1 || prodBean.groupSaleSetting.status == 4) {
                requireView().findViewById<ConstraintLayout>(R.id.cl_group_sale).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_group_count).text = groupbuyBean.groupCount.toString() + "人正在拼单，可直接参与"
                mGroupSaleAdapter = ProdGroupSaleAdapter()
                // At most two teams are listed inline. With 5 teams the first 2 are shown and the
                // "all" link opens GroupSaleAdapterDialog with the full bean; with 1 or 2 teams
                // the link stays invisible.
                if (groupbuyBean.teams.size < 3) {
                    mGroupSaleAdapter!!.data = groupbuyBean.teams
                    requireView().findViewById<TextView>(R.id.tv_group_all).visibility = View.INVISIBLE
                } else {
                    val teams: ArrayList<GroupbuyBean.TeamsBean> = ArrayList()
                    teams.add(groupbuyBean.teams[0])
                    teams.add(groupbuyBean.teams[1])
                    mGroupSaleAdapter!!.data = teams
                    requireView().findViewById<TextView>(R.id.tv_group_all).visibility = View.VISIBLE
                }
                requireView().findViewById<TextView>(R.id.tv_group_all).setOnClickListener(this)
                requireView().findViewById<RecyclerView>(R.id.rv_group_sale).adapter = mGroupSaleAdapter
                // Only taps on the tv_join_group child are forwarded, and their adapter position
                // goes to joinGroupSale.
                mGroupSaleAdapter!!.addChildClickViewIds(R.id.tv_join_group)
                mGroupSaleAdapter!!.setOnItemChildClickListener { adapter: BaseQuickAdapter<*, *>?, view1: View?, position: Int -> joinGroupSale(position) }
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.cl_group_sale).visibility = View.GONE
            }
            // Status 3 shows the share row, which counts the remaining places of the first team.
            if (prodBean.groupSaleSetting.status == 3) {
                requireView().findViewById<LinearLayout>(R.id.ll_group_share).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ll_group_share).setOnClickListener(this)
                if (groupbuyBean.teams.isNotEmpty()) {
                    requireView().findViewById<TextView>(R.id.tv_left_count).text = groupbuyBean.teams[0].surplusNum.toString()
                }
                // 拼团成员头像
                val avatarSize = activity.resources.getDimensionPixelSize(R.dimen.d_30dp)
                // Each avatar is a square of d_30dp with a tenth of that size as margin on each
                // side, e.g. 30 px gives 3 px left and right.
                val llParams = LinearLayout.LayoutParams(avatarSize, avatarSize)
                llParams.leftMargin = avatarSize / 10
                llParams.rightMargin = avatarSize / 10
                // Only the first team's portraits are drawn.
                val portraits = groupbuyBean.teams[0].portraits
                // For 6 or more members the row is always six views: portrait 0, a "..." text,
                // then slots 1 to 4. With 8 members and 3 portraits, slots 1 and 2 get portraits
                // and slots 3 and 4 get the head_wenhao placeholder.
                if (groupbuyBean.groupbuyCount >= 6) {
                    // 显示第1个头像、省略号和之后4个头像，缺少的放未知头像
                    val imageView = RoundedImageView(requireContext())
                    ImgLoader.displayHead(requireContext(), portraits[0], imageView)
                    imageView.setOval(true)
                    requireView().findViewById<LinearLayout>(R.id.ll_group_head).addView(imageView, llParams)
                    val textView = TextView(requireContext())
                    textView.text = "..."
                    textView.gravity = Gravity.CENTER
                    requireView().findViewById<LinearLayout>(R.id.ll_group_head).addView(textView, llParams)
                    for (i in 1..4) {
                        val riv = RoundedImageView(requireContext())
                        if (i < portraits.size) {
                            ImgLoader.displayHead(requireContext(), portraits[i], riv)
                        } else {
                            ImgLoader.display(requireContext(), R.drawable.head_wenhao, riv)
                        }
                        riv.setOval(true)
                        requireView().findViewById<LinearLayout>(R.id.ll_group_head).addView(riv, llParams)
                    }
                } else if (groupbuyBean.groupbuyCount > 0) {
                    // 显示全部
                    for (i in 0 until groupbuyBean.groupbuyCount) {
                        // One view per member: indexes beyond the portrait list get the
                        // placeholder, so 3 members with 2 portraits show 2 heads and 1
                        // placeholder.
                        val riv = RoundedImageView(requireContext())
                        if (i < portraits.size) {
                            ImgLoader.displayHead(requireContext(), portraits[i], riv)
                        } else {
                            ImgLoader.display(requireContext(), R.drawable.head_wenhao, riv)
                        }
                        riv.setOval(true)
                        requireView().findViewById<LinearLayout>(R.id.ll_group_head).addView(riv, llParams)
                    }
                }
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_group_share).visibility = View.GONE
            }
        } else {
            // 非拼课商品或没有拼团
            requireView().findViewById<ConstraintLayout>(R.id.cl_group_sale).visibility = View.GONE
            // Hides both the join list and the share row.
            requireView().findViewById<LinearLayout>(R.id.ll_group_share).visibility = View.GONE
        }
    }

    // 优惠券
    private fun initCoupon() {
        val prodBean = productDetailBean ?: return
        // With no coupons the row is hidden and gets no click listener, so the coupon dialog
        // cannot open.
        val coupEmpty = ListUtil.isEmpty(prodBean.coupons)
        if (coupEmpty) {
            requireView().findViewById<LinearLayout>(R.id.ll_coupon).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_coupon).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_coupon).setOnClickListener(this)
            // One-to-one products show a fixed orange label instead of a coupon summary.
            if (prodBean.isOneToOne == 1) {
                requireView().findViewById<TextView>(R.id.tv_coupon).text = "兑换券"
                requireView().findViewById<TextView>(R.id.tv_coupon).setTextColor(resources.getColor(R.color.color_orange))
            } else {
                requireView().findViewById<TextView>(R.id.tv_coupon).setTextColor(resources.getColor(R.color.gray3))
                // Only the first coupon is summarised; the full list appears in the dialog opened
                // from onClick.
                val couponBean = prodBean.coupons[0]
                sb.setLength(0)
                // A ratio coupon prints its ratio with one decimal plus "折券"; an amount coupon
                // prints "立减¥" plus the amount; other types add no leading text.
                if (couponBean.discountType == "折扣比例") {
                    sb.append(StringUtil.formatNumber(couponBean.discountRatio, 1)).append("折券")
                } else if (couponBean.discountType == "折扣金额") {
                    sb.append("立减").append("¥").append(couponBean.discountMoney)
                }
                // An overMoney string that cannot be parsed leaves 0.0, so the threshold is left
                // out instead of the method failing.
                var overMoney = 0.0
                try {
                    overMoney = couponBean.overMoney.toDouble()
                } catch (e: Exception) {
                }
                // Uses 0.001 rather than 0 so a zero threshold stored as a decimal adds no
                // "满...元可用" text.
                if (overMoney > 0.001) {
                    sb.append(" 满").append(couponBean.overMoney).append("元可用")
                }
                val span = SpannableString(sb.toString())
                val orangeColor = resources.getColor(R.color.color_orange)
                // The orange part ends at "满" when a threshold was added, or at the end of the
                // text otherwise.
                var end = sb.indexOf("满")
                if (end < 0) {
                    end = sb.length
                }
                if (couponBean.discountType == "折扣比例") {
                    span.setSpan(ForegroundColorSpan(orangeColor), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                } else if (couponBean.discountType == "折扣金额") {
                    // Starting at 2 skips "立减", e.g. "立减¥10 满100元可用" colours "¥10 " (indexes 2 to
                    // 6) orange.
                    span.setSpan(ForegroundColorSpan(orangeColor), 2, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                requireView().findViewById<TextView>(R.id.tv_coupon).text = span
            }
        }
    }

    // 老师
    private fun initTeacher() {
        val prodBean = productDetailBean ?: return
        val empty = ListUtil.isEmpty(prodBean.teachers)
        if (empty) {
            requireView().findViewById<LinearLayout>(R.id.ll_teacher).visibility = View.GONE
            return
        }
        requireView().findViewById<LinearLayout>(R.id.ll_teacher).visibility = View.VISIBLE
        // A single teacher gets the detail card; two or more get a horizontal list, with the other
        // view hidden in each case.
        if (prodBean.teachers.size == 1) {
            val teacherBean = prodBean.teachers[0]
            requireView().findViewById<ConstraintLayout>(R.id.cl_one_teacher).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rv_teacher).visibility = View.GONE
            ImgLoader.display(activity, teacherBean.teacherPhoto, requireView().findViewById<ImageView>(R.id.iv_head))
            requireView().findViewById<TextView>(R.id.tv_teacher_name).text = teacherBean.teacherName
            requireView().findViewById<TextView>(R.id.tv_teacher_intro).text = teacherBean.briefIntroduction
            // Tapping the card opens the teacher page, while tapping the intro only toggles its
            // line limit through onClick.
            requireView().findViewById<ConstraintLayout>(R.id.cl_one_teacher).setOnClickListener(this)
            requireView().findViewById<TextView>(R.id.tv_teacher_intro).setOnClickListener(this)
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.cl_one_teacher).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rv_teacher).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rv_teacher).layoutManager =
                LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            val adapter = ProdTeacherAdapter()
            adapter.data = prodBean.teachers
            requireView().findViewById<RecyclerView>(R.id.rv_teacher).adapter = adapter
            // Each list item opens TeacherDetailActivity with the ID of the teacher at that
            // position.
            adapter.setOnItemClickListener { adapter1: BaseQuickAdapter<*, *>?, view1: View?, position: Int ->
                TeacherDetailActivity.start(
                    activity, prodBean.teachers[position].ID
                )
            }
        }
    }

    // 推荐商品
    private fun initRecommend() {
        // Not unwrapped with ?: return, so a null bean reaches the emptiness check and hides the
        // section.
        val prodBean = productDetailBean
        if (ListUtil.isEmpty(prodBean?.recProducts) || fromStudy) {
            requireView().findViewById<LinearLayout>(R.id.ll_recommend).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_recommend).visibility = View.VISIBLE
            val adapter = ProductGridAdapter()
            // The listener reads adapter.data when tapped, so it sees the list assigned a few
            // lines below.
            adapter.setOnItemClickListener { adapter1: BaseQuickAdapter<*, *>?, view1: View?, position: Int ->
                ProductDetailActivity.start(
                    activity, adapter.data[position].prodID
                )
            }
            // Recommendations are shown in a two-column grid.
            requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = GridLayoutManager(activity, 2)
            requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
            adapter.data = prodBean!!.recProducts
        }
    }

    // ========点击事件=========================================
    override fun onClick(v: View) {
        // Only the views that the init helpers registered reach this handler, and ids not listed
        // here are ignored.
        when (v.id) {
            R.id.cl_one_teacher -> {
                // 仅1个老师
                TeacherDetailActivity.start(
                    activity, productDetailBean!!.teachers[0].ID
                )
            }
            // The dialog is kept in a field so onEvent can refresh it after a coupon is received;
            // the dismiss listener sets the field back to null.
            R.id.ll_coupon -> {
                // 显示优惠券
                prodCouponAdapterDialog = ProdCouponAdapterDialog(activity as BaseActivity, productDetailBean!!.coupons!!)
                prodCouponAdapterDialog?.setOnDismissListener { dialog: DialogInterface? -> prodCouponAdapterDialog = null }
                prodCouponAdapterDialog?.show()
            }
            R.id.tv_group_all -> {
                // The dialog gets the whole bean, so it can list all teams and not just the two
                // shown inline.
                val groupSaleAdapterDialog = GroupSaleAdapterDialog(activity, productDetailBean!!)
                groupSaleAdapterDialog.show()
            }
            // Opens the share screen for the order held in the bean.
            R.id.ll_group_share -> GroupOrderShareActivity.start(
                activity, productDetailBean!!.orderID
            )
            // Each tap switches the intro between 3 lines and 100 lines.
            R.id.tv_teacher_intro -> {
                teacherInfoExpand = !teacherInfoExpand
                if (teacherInfoExpand) {
                    requireView().findViewById<TextView>(R.id.tv_teacher_intro).maxLines = 100
                } else {
                    requireView().findViewById<TextView>(R.id.tv_teacher_intro).maxLines = 3
                }
            }
        }
    }

    /**
     * Starts false, so the first tap on the intro expands it.
     */
    var teacherInfoExpand = false

    // 参与拼课
    private fun joinGroupSale(position: Int) {
        // Users who are not logged in are sent to WeChat login instead of joining.
        if (loginState) {
            val currentTimeMillis = System.currentTimeMillis()
            // Only teams whose endTime is later than the current time in milliseconds continue;
            // tapping an expired team does nothing.
            if (mGroupSaleAdapter!!.getItem(position)!!.endTime > currentTimeMillis) {
                // The bean is handed to OrderConfirmActivity before it starts so the confirm
                // screen has the product, and the chosen team's teamID goes with the "groupSale"
                // mode.
                OrderConfirmActivity.setProdDetail(productDetailBean)
                OrderConfirmActivity.start(
                    activity, 0, "groupSale", mGroupSaleAdapter!!.getItem(position)!!.teamID
                )
            }
        } else {
            LoginByWechatActivity.start(activity)
        }
    }

    /**
     * Set only while the coupon dialog is open; it is assigned in onClick and cleared by the
     * dismiss listener.
     */
    var prodCouponAdapterDialog: ProdCouponAdapterDialog? = null

    /**
     * Public and safe to call before the view exists or after it is gone, because it checks both
     * the bean and the view before any requireView call.
     */
    fun updateViewByTimer() {
        val prodBean = productDetailBean ?: return
        if (view == null) {
            return
        }
        val isGroupSale = prodBean.isGroupSale
        val groupSaleSetting = prodBean.groupSaleSetting
        // The countdown tip appears only for group-sale products whose setting has non-empty timer
        // text.
        if (isGroupSale == 1 && groupSaleSetting != null && !TextUtils.isEmpty(groupSaleSetting.endTimerText)) {
            requireView().findViewById<TextView>(R.id.tv_group_price_tips).visibility = View.VISIBLE
            val spannableStr = SpannableString(groupSaleSetting.endTimerText + " 后结束团购")
            val colorSpan = ForegroundColorSpan(resources.getColor(R.color.gray3))
            // Colours the text up to the first "后". For "02:10:05 后结束团购" that is index 9, so
            // "02:10:05 " turns gray3; timer text that contains "后" itself would end the colour
            // earlier.
            spannableStr.setSpan(colorSpan, 0, spannableStr.indexOf("后"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            requireView().findViewById<TextView>(R.id.tv_group_price_tips).text = spannableStr
        } else {
            requireView().findViewById<TextView>(R.id.tv_group_price_tips).visibility = View.GONE
        }
        // 刷新拼课列表
        if (mGroupSaleAdapter != null) {
            // Rebinds every team row on each timer tick.
            mGroupSaleAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * EventBus delivers on the main thread, so the loop below can update views and the dialog
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventEntity: EventEntity) {
        // Only the "receive_coupon" key is handled; other events are ignored.
        when (eventEntity.key) {
            "receive_coupon" -> {
                // 领取优惠券后更新领取状态
                val couponID = eventEntity.value
                // Without a bean or coupon list there is nothing to mark.
                if (productDetailBean == null || productDetailBean!!.coupons == null) {
                    return
                }
                // Every coupon whose ID equals the event value gets isGet set to 1, and an open
                // coupon dialog is refreshed after each match.
                for (couponBean in productDetailBean!!.coupons) {
                    if (couponBean.couponID == couponID) {
                        couponBean.isGet = 1
                        if (prodCouponAdapterDialog != null) {
                            prodCouponAdapterDialog!!.updateAdapter()
                        }
                    }
                }
            }
        }
    }
}
