/*
 * Binds the rows of a multi-type RecyclerView list of study courses, in three kinds: active
 * courses, a toggle header for expired courses, and expired courses. The init block maps each
 * view-type number to a layout, and convert branches on holder.itemViewType to fill that layout
 * from a StudyBean. Active and expired course rows share the logo, name, validity text and
 * last-studied label. Only active rows show the live and pre-sale badges, and only expired rows
 * gray the logo. addDay turns a purchase time plus a day count into the end-of-validity text.
 */
package com.dallalor.zenratia.ui.study

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.TimeUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.StudyBean
import com.dallalor.zenratia.util.AppUtil

import java.util.Calendar

/**
 * Each StudyBean's item type selects its layout, so the numbers tested in convert must match the
 * ones registered in init.
 */
class StudyIndexAdapter : BaseMultiItemQuickAdapter<StudyBean, BaseViewHolder>() {
    override fun convert(holder: BaseViewHolder, item: StudyBean) {

        val viewType = holder.itemViewType;
        // 0: valid course, 1: expired-courses title, 2: expired course
        if(viewType ==1){
            holder.itemView.run {
                if(item.inValidTitle==1){
                    findViewById<TextView>(R.id.tv_invalid_visibility).text = "查看已过期课程"
                    findViewById<TextView>(R.id.tv_invalid_visibility).setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_arrow_down,0)
                }else{
                    findViewById<TextView>(R.id.tv_invalid_visibility).text = "隐藏已过期课程"
                    findViewById<TextView>(R.id.tv_invalid_visibility).setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_arrow_up,0)
                }
            }

        }else{
            val ivLogo = holder.getView<ImageView>(R.id.iv_logo)

            holder.itemView.run {
                ImgLoader.display(context,item.logo,ivLogo)

                // Saturation 0 renders the logo in grayscale. The filter is only set here, and
                // RecyclerView pools holders per view type, so active rows never reuse a grayed
                // logo.
                if(viewType ==2){
                    val cm = ColorMatrix()
                    cm.setSaturation(0f)
                    ivLogo.setColorFilter(ColorMatrixColorFilter(cm))
                }

                findViewById<TextView>(R.id.tv_name).text = item.prodName
                // Live and pre-sale badges exist only on active rows, and each branch sets
                // visibility both ways because a recycled holder keeps the previous row's state.
                if(viewType ==0){
                    if(item.isLiving==1){ //直播中 显示直播标签
                        findViewById<LinearLayout>(R.id.ll_live).visibility = View.VISIBLE
                        AppUtil.showLivingImg(holder.getView(R.id.iv_live))
                    }else{
                        findViewById<LinearLayout>(R.id.ll_live).visibility = View.GONE
                    }

                    if(item.prodStatus == "预售"){
                        findViewById<TextView>(R.id.tv_pre_sale).visibility = View.VISIBLE
                    }else{
                        findViewById<TextView>(R.id.tv_pre_sale).visibility = View.GONE
                    }
                }

                // One-to-one courses show their own time text in orange and ignore validType
                // entirely.
                if(item.isOneToOne==1){
                    findViewById<TextView>(R.id.tv_time).text = item.oneToOneTime
                    findViewById<TextView>(R.id.tv_time).setTextColor(context.resources.getColor(R.color.color_orange))
                }else{
                    // A validType outside these three clears tv_time.
                    when(item.validType){
                        "永久"->{
                            findViewById<TextView>(R.id.tv_time).text = "永久有效"
                            findViewById<TextView>(R.id.tv_time).setTextColor(context.resources.getColor(R.color.color_orange))
                        }
                        "时间段"->{
                            findViewById<TextView>(R.id.tv_time).text = item.validEndTime + " 前有效"
                            findViewById<TextView>(R.id.tv_time).setTextColor(context.resources.getColor(R.color.gray9))

                        }
                        "天数"->{
                            // Without a payTime only the day count is shown, for example validDays
                            // 30 gives the 30-day text; with a payTime the end date comes from
                            // addDay.
                            if(TextUtils.isEmpty(item.payTime)) {
                                findViewById<TextView>(R.id.tv_time).text = item.validDays.toString() + " 天内有效"
                            }else{
                                findViewById<TextView>(R.id.tv_time).text = addDay(item.payTime,item.validDays)+ " 前有效"
                            }
                            findViewById<TextView>(R.id.tv_time).setTextColor(context.resources.getColor(R.color.gray9))

                        }
                        else->findViewById<TextView>(R.id.tv_time).text = ""
                    }
                }

                // Elvis binds tighter than >, so a null name or type counts as length 0. Both must
                // be non-empty to show the label. INVISIBLE rather than GONE keeps the label's
                // space in the row.
                if(item.lastStudyItem?.prodContentName?.length?:0>0 &&item.lastStudyItem?.prodContentType?.length?:0>0){
                    findViewById<TextView>(R.id.tv_last_study).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_last_study).text = item.lastStudyItem?.prodContentName

                    // Video, exam-paper and material items get their own icons, and any other type
                    // falls back to the material icon.
                    when(item.lastStudyItem?.prodContentType){
                        "视频"->{
                            findViewById<TextView>(R.id.tv_last_study).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_record,0,0,0)
                        }
                        "试卷"->{
                            findViewById<TextView>(R.id.tv_last_study).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_text,0,0,0)
                        }
                        "资料"->{
                            findViewById<TextView>(R.id.tv_last_study).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_read,0,0,0)
                        }
                        else -> findViewById<TextView>(R.id.tv_last_study).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_read,0,0,0)
                    }
                }else{
                    findViewById<TextView>(R.id.tv_last_study).visibility = View.INVISIBLE
                }


            }
        }
    }
    /**
     * Type 0 is an active course, 2 an expired course and 1 the expired-section header.
     */
    init {
        addItemType(0,R.layout.adapter_index_study)
        addItemType(2,R.layout.adapter_index_study_invalid)
        addItemType(1,R.layout.adapter_study_invalid_title)

    }

    /**
     * Parses curTime with the yyyy-MM-dd HH:mm:ss pattern and adds addDay days. Calendar rolls
     * past month and year ends, so 5 days after the 28th of a 30-day month lands on the 3rd. The
     * result is formatted with TimeUtil's year-month-day formatter.
     */
    private fun addDay(curTime: String, addDay: Int): String? {
        var c = Calendar.getInstance()
        c.timeInMillis = TimeUtil.date2TimeStamp(curTime, "yyyy-MM-dd HH:mm:ss")
        c.add(Calendar.DATE, addDay)
        return TimeUtil.getyMdForamtStr(c.timeInMillis)
    }

}
