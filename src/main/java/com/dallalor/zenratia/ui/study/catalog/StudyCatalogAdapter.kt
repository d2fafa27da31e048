/*
 * Binds the rows of a product's study catalog. The item's prodContentType picks the type label,
 * its colors, the subtitle, the action button and the playing indicator. convert resets the
 * per-row defaults, works out colors and texts in one when block, and then applies them to the
 * views. The label list, the duration buffer and the formatter sit in the companion object, so
 * they are shared by every adapter instance and are refilled on each call. This works only while
 * binding and formatting stay on one thread. The work badge opens a StudyHomeWorkDialog for the
 * bound product and item.
 */
package com.dallalor.zenratia.ui.study.catalog

import android.app.Activity
import android.graphics.Color
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.base.ActivityTask
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.CatalogContentBean
import com.dallalor.zenratia.entity.ProdDetailInfo
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.StyleUtil
import com.dallalor.zenratia.util.TxtStyleBean
import kotlinx.android.synthetic.main.adapter_study_catalog.view.*

import java.text.DecimalFormat

class StudyCatalogAdapter(var prod: ProdDetailInfo) :
    BaseQuickAdapter<CatalogContentBean, BaseViewHolder>(R.layout.adapter_study_catalog) {

    /**
     * Reused to build each row's numbered title; it is cleared at the start of convert.
     */
    val sb = StringBuilder()

    companion object {
        var ssb = StringBuilder()
        // This pads to two digits, so 5 becomes "05".
        val df = DecimalFormat("00")

        // Holds the title labels for the row being bound. It is cleared and refilled on every
        // convert before StyleUtil reads it.
        val labels = arrayListOf<TxtStyleBean>()

        val colorOrange = Color.parseColor("#EE9450")
        val colorOrangeLight = Color.parseColor("#FFF4EC")
        // Turns a length in seconds into clock text. Null gives "", and text that already holds
        // ":" is returned unchanged. Text that is not a number also gives "".
        fun formatVideoLength(videoLength: String?): String {
            if (videoLength == null) {
                return ""
            }

            if (videoLength.indexOf(":") >= 0) {
                return videoLength
            }


            try {
                // The fraction is cut off, not rounded. For example, "3725.6" becomes 3725 s, so h
                // = 1, m = 2, s1 = 5, giving "1:02:05". Under an hour the hour part is left out,
                // so "75" gives "01:15".
                var second = videoLength.toDouble()
                val s: Int = second.toInt()
                val h = s / (60 * 60)
                val m = s % (60 * 60) / 60
                val s1 = s % 60

                ssb.setLength(0)
                if (h > 0) {
                    ssb.append(h).append(":")
                }
                ssb.append(df.format(m)).append(":").append(df.format(s1))

                return ssb.toString()

            } catch (e: Exception) {

            }
            return ""
        }
    }

    override fun convert(holder: BaseViewHolder, item: CatalogContentBean) {
        sb.setLength(0)
        // The row number skips header views. With one header, layoutPosition 3 gives "3. ".
        val i = holder.layoutPosition + 1 - headerLayoutCount
        sb.append(i).append(".").append(" ")
        // The default title color. Only the active live branch changes it, and it also tints the
        // live time line.
        var colorTitle = context.resources.getColor(R.color.gray3)
        sb.append(AppUtil.formatChars(item.prodContentName))

        var colorView = 0
        var colorViewText = 0
        var viewText = ""

        var colorBg: Int = 0
        var isShowPlayLottie = View.GONE

        var colorSubTitle = colorTitle
        var subTitle = ""
        var btnText = "观看"
        var btnBg = R.drawable.selector_btn_main_color_rbg

        val itemView = holder.itemView
        val resources = itemView.context.resources

        // Exercise and mock-exam types (3, 4) get an edit icon, and type 2 gets an arrow. All
        // other types hide the icon.
        if (item.prodContentType == "3" || item.prodContentType == "4" || item.prodContentType == "2") {
            if (item.prodContentType == "3" || item.prodContentType == "4") {
                itemView.iv_catalog.setImageResource(R.drawable.icon_catalog_edit)
            } else {
                itemView.iv_catalog.setImageResource(R.drawable.icon_arrow_right)
            }
            itemView.iv_catalog.visibility = View.VISIBLE
        } else {
            itemView.iv_catalog.visibility = View.GONE
        }

        // The bottom bar is only for live (5) and recorded (6) content.
        if (item.prodContentType == "5" || item.prodContentType == "6") {
            itemView.ll_catalog_bottom.visibility = View.VISIBLE
        } else {
            itemView.ll_catalog_bottom.visibility = View.GONE
        }

        // These are reset before the when block because only some branches set them again, and the
        // row may be recycled.
        itemView.lav_living.visibility = View.GONE
        itemView.ll_catalog_btn.isEnabled = true

        //目录样式
        when (item.prodContentType) {
            "1" -> {
                viewText = "课程"
                colorBg = resources.getColor(R.color.main_color_false)
                colorViewText = resources.getColor(R.color.catalog_type_video)
                colorView = colorTitle
            }
            "2" -> {
                viewText = "资料"
                colorBg = Color.parseColor("#EFEEFF")
                colorViewText = resources.getColor(R.color.catalog_type_doc)
                colorView = colorTitle
            }
            "3", "4" -> {
                if ("4" == item.prodContentType) {
                    viewText = "模考"
                } else {
                    viewText = "试题"
                }
                colorBg = Color.parseColor("#FFF0E5")
                colorViewText = resources.getColor(R.color.catalog_type_exercise)
                colorView = colorTitle
            }
            "5" -> {
                // With no recordings, livingStatus decides the texts. 1 shows the live animation
                // in the main color. 2 disables the button. 3 disables it and switches it to a
                // yellow replay button, and says the replay is being made when lookBack is 1. Any
                // other status keeps an empty subtitle.
                colorBg = Color.parseColor("#E2FFFB")
                colorViewText = resources.getColor(R.color.catalog_type_live)
                val videoList = item.videoList
                if (videoList == null || videoList.isEmpty()) {
                    when (item.livingStatus) {
                        1 -> {
                            itemView.lav_living.visibility = View.VISIBLE
                            viewText = AppUtil.getLiveStatusStr(item.livingStatus)
                            colorSubTitle = HlsApp.mainColor
                        }
                        2 -> {
                            viewText = AppUtil.getLiveStatusStr(item.livingStatus)
                            colorSubTitle = colorTitle
                            itemView.ll_catalog_btn.isEnabled = false
                        }
                        3 -> {
                            if (item.lookBack == 1) {
                                viewText = "回放生成中..."
                                colorSubTitle = colorOrange
                            } else {
                                viewText = AppUtil.getLiveStatusStr(item.livingStatus)
                                colorSubTitle = resources.getColor(R.color.gray9)
                            }

                            itemView.ll_catalog_btn.isEnabled = false
                            btnBg = R.drawable.selector_btn_yellow_rbg
                            btnText = "回放"
                        }
                        else -> colorSubTitle = colorTitle
                    }
                } else {
                    // Recordings exist, so the live has ended and the button shows their count.
                    // For example, 3 videos give "回放·3", while exactly 1 gives "回放".
                    colorSubTitle = resources.getColor(R.color.gray9)
                    val size = videoList.size
                    viewText = "已结束"
                    var recordingText = "回放"
                    if (size != 1) {
                        recordingText += "·$size"
                    }
                    btnBg = R.drawable.selector_btn_yellow_rbg
                    btnText = recordingText
                }

                // the live status goes to the description line, the label always reads "直播"
                subTitle = viewText
                viewText = "直播"

                // The row counts as active when any of its recordings has the same videoID as the
                // activity's activeVideo. The title and label then switch to the main color.
                val playActive: Boolean =
                    StudyCatalogActivity.activeVideo != null && item.videoList?.find { it.videoID == StudyCatalogActivity.activeVideo?.videoID } != null
                if (playActive) {
                    isShowPlayLottie = View.VISIBLE
                    colorView = HlsApp.mainColor
                    colorTitle = HlsApp.mainColor
                } else {
                    isShowPlayLottie = View.GONE
                    colorView = colorTitle
                }
            }
            "6" -> {
                colorBg = resources.getColor(R.color.main_color_false)
                colorViewText = resources.getColor(R.color.catalog_type_video)
                colorView = colorTitle


                // For recorded content, the active match is by the item's own videoID. The
                // animation and highlight then need a second check against the top activity's
                // playVideoId. If the top activity is not a StudyCatalogActivity, playVideoId is
                // null and the row is treated as not playing.
                val playActive: Boolean =
                    StudyCatalogActivity.activeVideo != null && StudyCatalogActivity.activeVideo!!.videoID == item.videoID

                if (playActive) {
                    isShowPlayLottie = View.GONE


                    val contextActivity = ActivityTask.getInstance().topActivity
                    val playVideoId = (contextActivity as? StudyCatalogActivity)?.playVideoId
                    val isPlaying = playVideoId == item.videoID

                    if (isPlaying) {
                        colorSubTitle = HlsApp.mainColor
                        colorView = HlsApp.mainColor
                        isShowPlayLottie = View.VISIBLE
                    } else {
                        colorSubTitle = colorTitle
                        colorView = colorSubTitle
                        isShowPlayLottie = View.GONE
                    }

                } else {
                    colorSubTitle = colorTitle
                    colorView = colorSubTitle
                    isShowPlayLottie = View.GONE
                }

                // A positive fromLiveID marks a recording taken from a live session, which is
                // labelled as a replay instead of a recorded lesson.
                viewText = if (item.fromLiveID > 0) {
                    "回放"
                } else {
                    "录播"
                }
            }
            else -> {
                // Unknown types keep an empty label text with zero background and text colors.
                colorSubTitle = colorTitle
                colorView = colorSubTitle
                isShowPlayLottie = View.GONE
            }
        }

        if (item.prodContentType == "5") {
            itemView.tv_live_time.visibility = View.VISIBLE
            itemView.tv_live_time.text = "直播时间：" + item.liveRangeTime
            itemView.tv_live_time.setTextColor(colorTitle)
        } else {
            itemView.tv_live_time.visibility = View.GONE
        }
        itemView.lav_video_playing.visibility = isShowPlayLottie

        labels.clear()
        labels.add(TxtStyleBean(viewText, colorBg, colorViewText))
        // Live items with lookBack == 1 get a second orange label after the type label.
        if (item.prodContentType == "5") {
            if (item.lookBack == 1) {
                labels.add(TxtStyleBean("可回看", colorOrangeLight, colorOrange))
            }

        }


        itemView.tv_catalog.setTextColor(colorView)
        StyleUtil.setProdCatalogTitle(itemView.tv_catalog, sb.toString(), labels)

        // Type 6 shows its duration, and every other type shows subTitle. That value stays empty
        // except for type 5.
        val newsubTitle =
            if ("6" == item.prodContentType) "课程时长： " + formatVideoLength(item.videoLength) else subTitle
        itemView.tv_catalog_desc.setTextColor(colorSubTitle)
        itemView.tv_catalog_desc.text = newsubTitle
        itemView.ll_catalog_btn.setBackgroundResource(btnBg)
        itemView.tv_catalog_btn.text = btnText

        if (item.bindWorkList.isNullOrEmpty() && item.workList.isNullOrEmpty()) {
            itemView.tv_work.visibility = View.GONE
        } else {
            itemView.tv_work.visibility = View.VISIBLE
            // When workList is not empty, its size wins over bindWorkList. The !! is reached only
            // when workList is empty, and then bindWorkList must be non-empty because of the check
            // above.
            var size = if (item.workList.isNullOrEmpty()) item.bindWorkList!!.size else item.workList!!.size
            if (size == 1) {

                itemView.tv_work.text = "作业"
            } else {
                itemView.tv_work.text = "作业·$size"
            }


            // The listener is set again on each bind, so it always captures the current item
            // rather than one from a recycled row.
            itemView.tv_work.setOnClickListener {
                StudyHomeWorkDialog(itemView.context as Activity, prod, item).show()
            }

        }
    }
}
