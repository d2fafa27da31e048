/*
 * Binds each CouponBean into one row of a quick-adapter list. It turns the use type into a
 * validity line and builds tag labels, which a nested TagFlowLayout adapter shows. It then shows
 * an exchange panel for types 3 and 4 and a price panel for every other type. Text sizes for the
 * price are read from resources on the first bind and cached in norSize and largeSize for later
 * rows. The vertical action text depends on isGet, the login state and the type.
 */
package com.dallalor.zenratia.ui.coupon.getcenter

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.util.StringUtil
import com.dallalor.core.view.flowlayout.FlowLayout
import com.dallalor.core.view.flowlayout.TagAdapter
import com.dallalor.core.view.flowlayout.TagFlowLayout
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.CouponBean
import com.dallalor.zenratia.data.getLoginState
import com.dallalor.zenratia.util.AppUtil

class CouponGetListAdapter constructor(var inflater: LayoutInflater) :
    BaseQuickAdapter<CouponBean, BaseViewHolder>(R.layout.adapter_coupon_get) {

    /**
     * Cached pixel size for normal price text; 0 means not loaded yet, which makes convert read
     * both sizes from resources.
     */
    var norSize: Int = 0
    var largeSize: Int = 0

    override fun convert(holder: BaseViewHolder, item: CouponBean) {
        // useType 1 gives a permanent line, 2 a date range, 3 a count of days after claiming; any
        // other value leaves the line empty.
        val time: String = when (item.useType) {
            1 -> {
                "有效期：永久"
            }
            2 -> {
                // substring(0, 10) keeps the first ten characters, the date part of a timestamp,
                // and throws if either string is shorter than ten characters.
                val startTime = item.useTimeBegin.substring(0, 10)
                val endTime = item.useTimeEnd.substring(0, 10)
                "有效期:$startTime" + "至" + endTime
            }
            3 -> {
                "有效期：领取后${item.useDaysAgo}天内有效"
            }
            else -> {
                ""
            }
        }
        holder.itemView.run {
            findViewById<TextView>(R.id.tv_name).text = item.name
            findViewById<TextView>(R.id.tv_time).text = time
            // Type 4 gets only a product-scope tag; other types get a product-scope tag plus, for
            // types 1 and 2, a tag chosen by discountsUnit; unknown codes add nothing, so the list
            // can be empty.
            val tags = arrayListOf<String>()
            if (item.type == 4) {
                when (item.productsType) {
                    1 -> {
                        tags.add("全部1对1产品可用")
                    }
                    2 -> {
                        tags.add("指定1对1产品可用")
                    }
                }
            } else {
                when (item.productsType) {
                    1 -> {
                        tags.add("全部产品可用")
                    }
                    2 -> {
                        tags.add("指定产品可用")
                    }
                }
                if (item.type == 1 || item.type == 2) {
                    when (item.discountsUnit) {
                        1 -> {
                            tags.add("满减券")
                        }
                        2 -> {
                            tags.add("折扣券")
                        }
                    }
                }
            }
            // Runs only while norSize is still 0, so both sizes are loaded on the first bound row
            // and reused after that.
            if (norSize == 0) {
                norSize = this@CouponGetListAdapter.context.resources.getDimensionPixelSize(R.dimen.textsize_16)
                largeSize = this@CouponGetListAdapter.context.resources.getDimensionPixelSize(R.dimen.d_32dp)
            }
            val tfl = findViewById<TagFlowLayout>(R.id.tag_flow)
            // A fresh tag adapter is set on every bind, so a recycled row shows only the current
            // item's tags.
            val tagAdapter = CouponTagAdapter(inflater, tags)
            tfl.adapter = tagAdapter

            //判断是否是兑换券
            if (item.type == 4 || item.type == 3) {
                findViewById<LinearLayout>(R.id.ll_coupon_exchange).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_coupon_price).visibility = View.GONE
                if (item.type == 3) {
                    findViewById<TextView>(R.id.tv_exchange).text = "产品兑换"
                } else {
                    findViewById<TextView>(R.id.tv_exchange).text = "1对1课程兑换"
                }
            } else {
                findViewById<LinearLayout>(R.id.ll_coupon_exchange).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_coupon_price).visibility = View.VISIBLE

                // discountsUnit 1 formats the amount with two decimals, 2 formats a discount with
                // one decimal, and any other value clears the price so a recycled row keeps no old
                // text.
                if (item.discountsUnit == 1) {
                    val amount = StringUtil.formatDot(item.discountsPrice, 2)
                    AppUtil.setPriceTextSize(
                        findViewById<TextView>(R.id.tv_price), amount,
                        norSize, largeSize,
                        norSize, null
                    )
                } else if (item.discountsUnit == 2) {
                    val amount = StringUtil.formatNumber(item.discountsPrice, 1)
                    AppUtil.setDiscountText(findViewById<TextView>(R.id.tv_price), amount, largeSize, norSize)
                } else {
                    findViewById<TextView>(R.id.tv_price).text = ""
                }


                if (item.useCondition == 1) {
                    // If meetPrice fails to parse, price stays 0.0 and the row falls through to
                    // the no-threshold text.
                    var price = 0.0
                    try {
                        price = item.meetPrice.toDouble()
                    } catch (e: Exception) {
                    }
                    // Values at or below 0.0001 count as no threshold, so "0.00" gives the
                    // no-threshold text rather than a zero amount.
                    if (price > 0.0001) {
                        findViewById<TextView>(R.id.tv_over_money).text =
                            "满${StringUtil.formatDot(item.meetPrice, 2)}元可用"
                    } else {
                        findViewById<TextView>(R.id.tv_over_money).text = "无门槛"
                    }
                } else {
                    findViewById<TextView>(R.id.tv_over_money).text = "无门槛"
                }

            }

            // The claimed text is shown only when the user is logged in; otherwise type 3 offers
            // to view products and other types offer to claim. The line breaks stack one character
            // per line.
            if (item.isGet == 1 && getLoginState()) {
                findViewById<TextView>(R.id.tv_get).text = "已\n领\n取"
            } else {
                if (item.type == 3) {
                    findViewById<TextView>(R.id.tv_get).text = "查\n看\n产\n品"
                } else {
                    findViewById<TextView>(R.id.tv_get).text = "立\n即\n领\n取"
                }
            }
        }

    }

    /**
     * Inflates one tag view per label with attachToRoot false, so the flow layout adds the view
     * itself.
     */
    class CouponTagAdapter(var inflater: LayoutInflater, datas: MutableList<String>) :
        TagAdapter<String>(datas) {
        override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
            val view = inflater.inflate(R.layout.adapter_tag_coupon, parent, false)
            view.findViewById<TextView>(R.id.tv_tag).text = t
            return view
        }
    }

}
