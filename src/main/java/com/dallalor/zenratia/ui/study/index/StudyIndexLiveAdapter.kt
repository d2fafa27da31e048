/*
 * Binds each live-session row. The cover image, the formatted name and the teacher line are always
 * set, while livingStatus drives the status views. Value 1 shows the live animation and an
 * enter-live button. Value 2 shows the start time and hides the button area. Value 3 shows an
 * ended label and a replay button whose text depends on whether the replay video is ready.
 */
package com.dallalor.zenratia.ui.study.index

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.StudyIndexLiveBean
import com.dallalor.zenratia.util.AppUtil

class StudyIndexLiveAdapter : BaseQuickAdapter<StudyIndexLiveBean, BaseViewHolder>(R.layout.adapter_study_index_live) {
    override fun convert(holder: BaseViewHolder, item: StudyIndexLiveBean) {
        val itemV = holder.itemView

        ImgLoader.display(itemV.context, item.liveBackground, itemV.findViewById<ImageView>(R.id.iv_logo))
        itemV.findViewById<TextView>(R.id.tv_name).text = AppUtil.formatChars(item.liveName)
        // Each branch sets the visibility of the status views itself, because rows are recycled
        // and would otherwise keep the previous item's state.
        when(item.livingStatus){
            // Upcoming session: the clock icon shows, and the status text in gray3 carries
            // beginTime. The button container is hidden, so its label is left as it was.
            2->{
                itemV.findViewById<ImageView>(R.id.iv_live_time).visibility = View.VISIBLE
                itemV.findViewById<LinearLayout>(R.id.ll_live_status).visibility = View.GONE
                itemV.findViewById<LottieAnimationView>(R.id.lav_study_living).visibility = View.GONE
                itemV.findViewById<TextView>(R.id.tv_study_live_status).setTextColor(itemV.resources.getColor(R.color.gray3))
                itemV.findViewById<TextView>(R.id.tv_study_live_status).text = item.beginTime
            }
            // Live now: the animation and the button container appear, the living icon is drawn
            // above the button text, and the status text uses the price colour.
            1->{
                itemV.findViewById<ImageView>(R.id.iv_live_time).visibility = View.GONE
                itemV.findViewById<LottieAnimationView>(R.id.lav_study_living).visibility = View.VISIBLE
                itemV.findViewById<LinearLayout>(R.id.ll_live_status).visibility = View.VISIBLE
                itemV.findViewById<TextView>(R.id.tv_live_status).text = "进入直播"
                itemV.findViewById<TextView>(R.id.tv_live_status).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_study_index_living, 0, 0)
                itemV.findViewById<TextView>(R.id.tv_study_live_status).setTextColor(itemV.resources.getColor(R.color.color_price))
                itemV.findViewById<TextView>(R.id.tv_study_live_status).text = "直播中"
            }
            3->{
                itemV.findViewById<LinearLayout>(R.id.ll_live_status).visibility = View.VISIBLE

                // The playback icon sits above the button text, and the status text is grey gray9.
                itemV.findViewById<TextView>(R.id.tv_live_status).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_study_index_playback, 0, 0)

                // Only 2 offers the replay. Every other value, including values not listed here,
                // shows the still-generating label.
                when(item.liveVideoBackStatus){
                    // 回放视频生成状态 2已完成
                    2->{
                        itemV.findViewById<TextView>(R.id.tv_live_status).text = "看回放"
                    }
                    else->{
                        itemV.findViewById<TextView>(R.id.tv_live_status).text = "回放生成中"
                    }
                }

                itemV.findViewById<LottieAnimationView>(R.id.lav_study_living).visibility = View.GONE
                itemV.findViewById<ImageView>(R.id.iv_live_time).visibility = View.GONE
                itemV.findViewById<TextView>(R.id.tv_study_live_status).setTextColor(itemV.resources.getColor(R.color.gray9))
                itemV.findViewById<TextView>(R.id.tv_study_live_status).text = "直播已结束"
            }
        }
        itemV.findViewById<TextView>(R.id.tv_teacher).text = "主讲老师:"+item.teacherName      // 讲师名称
    }


}
