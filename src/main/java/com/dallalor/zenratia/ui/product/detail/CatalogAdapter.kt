/*
 * Binds each CatalogBean row of a catalog list, choosing the numbered title, icon, text colours,
 * live info and labels from the item's type ("资料", "试卷" or "视频") and from isStudy. The highlighted
 * item of each type comes from the companion's activeDoc, activePaper and activeVideo, which every
 * instance shares, so they must be set before the list is refreshed. Outside study mode, the video
 * highlight instead follows curVideoCatalog of the top ProductDetailActivity. A video's homework
 * strip can only be clicked when the item is bought, and onClick turns the strip's tag into a
 * paper item and opens PaperIndexActivity.
 */
package com.dallalor.zenratia.ui.product.detail

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.base.ActivityTask
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.CatalogBean
import com.dallalor.zenratia.bean.CatlogWorkInfo
import com.dallalor.zenratia.bean.ProductDetailBean
import com.dallalor.zenratia.ui.paper.PaperIndexActivity

import java.text.DecimalFormat

/**
 * 目录的适配器
 */
class CatalogAdapter(
        var prod: ProductDetailBean,
        var isStudy: Boolean
) : BaseQuickAdapter<CatalogBean, BaseViewHolder>(R.layout.adapter_catalog), View.OnClickListener {

    /**
     * Reused on every convert call to build the "N. title" text, so it is cleared first each time.
     */
    val sb = StringBuilder()

    override fun convert(holder: BaseViewHolder, item: CatalogBean) {
        sb.setLength(0)
        // The number is 1-based within the data because header rows are subtracted: layoutPosition
        // 3 with one header gives "3. ".
        sb.append((holder.layoutPosition + 1 - headerLayoutCount)).append(". ")
        val tv_label: TextView = holder.getView(R.id.tv_catalog)
        val tv_label2 = holder.getView<TextView>(R.id.tv_catalog_desc)
        val ll_live = holder.getView<LinearLayout>(R.id.ll_live)
        // Gray is the default and also the non-highlighted colour; rows are recycled, so every
        // branch below sets the colours again instead of relying on old state.
        val color = context.resources.getColor(R.color.gray5)
        //设置默认颜色
        tv_label2.setTextColor(color)
        // Hidden by default because a recycled view may still show it; only live video rows make
        // it visible again.
        ll_live.visibility = View.GONE
        // Stays 0 when the type matches none of the three branches.
        var resId = 0
        when (item.type) {
            "资料" -> {
                sb.append(item.docAlias)
                if (isStudy) {
                    // A row is highlighted only in study mode and only when its docID equals that
                    // of the shared activeDoc.
                    if (activeDoc != null && activeDoc!!.docID == item.docID) {
                        tv_label.setTextColor(HlsApp.mainColor)
                        resId = R.drawable.icon_catalog_read_h
                    } else {
                        tv_label.setTextColor(color)
                        resId = R.drawable.icon_catalog_read
                    }
                } else {
                    tv_label.setTextColor(color)
                    resId = R.drawable.icon_catalog_read
                }
            }
            "试卷" -> {
                sb.append(item.paperName)
                if (isStudy) {
                    if (activePaper != null && activePaper!!.paperID == item.paperID) {
                        tv_label.setTextColor(HlsApp.mainColor)
                        resId = R.drawable.icon_catalog_text_h
                    } else {
                        tv_label.setTextColor(color)
                        resId = R.drawable.icon_catalog_text
                    }
                } else {
                    tv_label.setTextColor(color)
                    resId = R.drawable.icon_catalog_text
                }
            }
            "视频" -> {
                sb.append(item.videoName)
                // Live rows (isLive == 1) show the living status and time range, and use the
                // fill-light icon instead of the record icon.
                if (item.isLive == 1) {
                    ll_live.visibility = View.VISIBLE
                    val tv_label_live = holder.itemView.findViewById<TextView>(R.id.tv_label_live)
                    tv_label_live.text = item.livingStatus
                    val tv_live_time = holder.getView<TextView>(R.id.tv_live_time)
                    tv_live_time.text = item.liveRangeTime
                    if (isStudy) {
                        if (activeVideo != null && activeVideo!!.videoID == item.videoID) {
                            tv_label.setTextColor(HlsApp.mainColor)
                            tv_live_time.setTextColor(HlsApp.mainColor)
                            resId = R.drawable.icon_catalog_video_fill_light_h
                        } else {
                            tv_label.setTextColor(color)
                            tv_live_time.setTextColor(color)
                            resId = R.drawable.icon_catalog_video_fill_light
                        }
                    } else {
                        tv_label.setTextColor(color)
                        tv_live_time.setTextColor(color)
                        resId = R.drawable.icon_catalog_video_fill_light
                    }
                } else {
                    if (isStudy) {
                        if (activeVideo != null && activeVideo!!.videoID == item.videoID) {
                            tv_label.setTextColor(HlsApp.mainColor)
                            tv_label2.setTextColor(HlsApp.mainColor)
                            resId = R.drawable.icon_catalog_record_h
                        } else {
                            tv_label.setTextColor(color)
                            resId = R.drawable.icon_catalog_record
                        }
                    } else {
                        // The safe cast yields null when the top activity is not a
                        // ProductDetailActivity.
                        val videoID =
                                (ActivityTask.getInstance().topActivity as? ProductDetailActivity)?.curVideoCatalog?.videoID
                        if (videoID == item.videoID) {
                            tv_label.setTextColor(HlsApp.mainColor)
                            tv_label2.setTextColor(HlsApp.mainColor)
                            resId = R.drawable.icon_catalog_record_h
                        } else {
                            tv_label.setTextColor(color)
                            resId = R.drawable.icon_catalog_record
                        }
                    }
                }
            }
        }
        // 标签区域
        val tv_label_type = holder.getView<TextView>(R.id.tv_label_type)
        // Empty by default, so a recycled row's description is cleared unless a case below sets
        // it.
        var label2: String? = ""
        if (isStudy) {
            if ("试卷" == item.type) {
                tv_label_type.visibility = View.VISIBLE
                tv_label_type.text = item.paperType
            } else {
                tv_label_type.visibility = View.GONE
            }
            // In study mode, only recorded (non-live) videos show a duration, formatted by
            // formatVideoLength.
            if ("视频" == item.type && item.isLive != 1) {
                label2 = formatVideoLength(item.videoLength)
            }
        } else {
            tv_label_type.visibility = View.GONE
            // Outside study mode, items with allowExp == 1 get "试看", unless the product's prodFlag
            // is "免费".
            if (item.allowExp == 1 && "免费" != prod.prodFlag) {
                label2 = "试看"
            }
        }
        // Checked last, so for a live video with allowExp == 1 it overrides both earlier choices.
        if ("视频" == item.type && item.isLive == 1 && item.allowExp == 1) {
            label2 = "可回看"
        }
        tv_label.text = sb
        tv_label2.text = label2
        val iv_icon = holder.itemView.findViewById<ImageView>(R.id.iv_catalog)
        iv_icon.setImageResource(resId)
        val ll_work = holder.getView<LinearLayout>(R.id.ll_work)
        // The homework strip appears only for video items that have an attached work.
        if ("视频" == item.type && item.work != null) {
            ll_work.visibility = View.VISIBLE
            val tv_work_name = ll_work.findViewById<TextView>(R.id.tv_work_name)
            tv_work_name.text = item.work.paperName
            // Only bought items (isBuy "1") get the listener and the tag. Otherwise both are
            // removed, so a recycled row cannot open another item's work.
            if ("1" == item.isBuy) {
                ll_work.setOnClickListener(this)
                ll_work.tag = item.work
            } else {
                ll_work.setOnClickListener(null)
                ll_work.isClickable = false
                ll_work.tag = null
            }
        } else {
            ll_work.visibility = View.GONE
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_work -> {
                // The cast depends on convert having set the tag, which happens only together with
                // the listener.
                val info = v.tag as CatlogWorkInfo
                // Builds a paper item for the homework, marked as bought and with paperType "作业",
                // to hand to PaperIndexActivity along with prodWorkID.
                val data = CatalogBean()
                data.type = "试卷"
                data.paperID = info.paperID
                data.paperName = info.paperName
                data.paperType = "作业"
                data.isBuy = "1"
                PaperIndexActivity.start(
                        context,
                        prod,
                        data,
                        info.prodWorkID
                )
            }
        }
    }

    companion object {
        /**
         * These are static, so they are shared by all CatalogAdapter instances, and convert reads
         * them for the study-mode highlight.
         */
        var activeDoc: CatalogBean? = null
        var activePaper: CatalogBean? = null
        var activeVideo: CatalogBean? = null
        /**
         * The companion's own builder, separate from the instance sb; only formatVideoLength uses
         * it.
         */
        var sb = StringBuilder()
        /**
         * Pads minutes and seconds to two digits, for example 5 becomes "05".
         */
        val df = DecimalFormat("00")

        /**
         * 格式化视频时长
         * @param videoLength 秒数，或已是时分秒格式的时长
         */
        fun formatVideoLength(videoLength: String?): String {
            // A null value gives an empty string, and a value that already contains a colon is
            // passed through unchanged.
            if (videoLength == null) {
                return ""
            } else if (videoLength.indexOf(":") >= 0) {
                //已经是时分秒格式的，直接返回
                return videoLength
            }

            try {
                // Parsing through Double accepts decimal seconds and truncates them, so "125.7"
                // becomes 125.
                var length = videoLength.toDouble().toInt()
                val hour = length / 3600
                val minute = (length % 3600) / 60
                val second = length % 60
                sb.setLength(0)
                // The hour part is left out when it is zero: 125 gives "02:05", and 3725 gives
                // "1:02:05".
                if (hour > 0) {
                    sb.append(hour).append(":")
                }
                sb.append(df.format(minute)).append(":").append(df.format(second))
                return sb.toString()
            } catch (e: Exception) {
                // Any value that is not numeric, such as "abc", gives an empty string.
                return ""
            }
        }
    }

}
