/*
 * Binds one answer option of an exercise question. It shows a letter label from the option's key,
 * and either text or an image from its value. It then styles the row in one of two modes. With
 * showType 1 the row shows correctness from correct and check; with any other value it shows only
 * whether the option is checked. The tranparent flag swaps every background for its transparent
 * variant.
 */
package com.dallalor.zenratia.ui.exercise.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImageUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.paper.AnswerOptionBean

/**
 * showType null or 0 both count as selection mode; only 1 switches to the correctness view.
 */
class ExerciseAnswerOptionAdapter(var showType: Int? = 0,var tranparent : Boolean = false) :
    BaseQuickAdapter<AnswerOptionBean, BaseViewHolder>(R.layout.adapter_exercise_answer_option) {

    override fun convert(holder: BaseViewHolder, item: AnswerOptionBean) {
        val rootView = holder.getView<LinearLayout>(R.id.ll_answer_option)
        val tvContent: TextView = rootView.findViewById(R.id.tv_answer_option)
        val ivOption = rootView.findViewById<ImageView>(R.id.iv_answer_option)
        val tvKey: TextView = rootView.findViewById(R.id.tv_serial)
        val answerStatus = rootView.findViewById<ImageView>(R.id.iv_answer_status)
        try {
            // The key indexes a 52-letter string, so 0 gives "A." and 27 gives "b.". A negative
            // key or one of 52 or more throws here. The exception is swallowed, and the label
            // keeps whatever text the holder had before.
            tvKey.text = ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz")[item.key] + "."
        } catch (e: Exception) {
        }
        var value = item.value
        // Null becomes "", so the checks below only have to test for empty.
        if (StringUtil.isEmpty(value)) value = ""
        if (!StringUtil.isEmpty(value)) {
            // valueType 2 means the value is an image source, so the text view is hidden and the
            // image branch below shows it instead.
            when (item.valueType) {
                2 -> tvContent.visibility = View.GONE
                else -> {
                    tvContent.visibility = View.VISIBLE
                    tvContent.text = value?.trim()
                }
            }
        } else {
            tvContent.visibility = View.GONE
        }
        if (item.valueType == 2 && !StringUtil.isEmpty(value)) {
            ivOption.visibility = View.VISIBLE
            // The image is loaded with the px limits computed when the adapter is built.
            ImageUtil.loadPaperAnswerImg(context,ivOption,value,maxWidth,minSize)
        } else {
            ivOption.visibility = View.GONE
        }

        if (showType != 1) {
            // In selection mode a checked option gets the checked background and icon. An
            // unchecked one hides the icon with INVISIBLE, which keeps its space so rows stay
            // aligned.
            if (item.check == true) {
                if(tranparent) {
                    rootView.setBackgroundResource(R.drawable.shape_exercise_answer_bg_checked_transparent)
                } else {
                    rootView.setBackgroundResource(R.drawable.shape_exercise_answer_bg_checked)
                }
                answerStatus.visibility = View.VISIBLE
                answerStatus.setImageResource(R.drawable.icon_answer_status_checked)
            } else {
                if(tranparent) {
                    rootView.setBackgroundResource(R.drawable.shape_exercise_answer_bg_normal_transparent)
                } else {
                    rootView.setBackgroundResource(R.drawable.shape_exercise_answer_bg_normal)
                }
                answerStatus.visibility = View.INVISIBLE
            }
        } else {
            // In result mode the correct option is always marked yes, whether chosen or not. A
            // wrong option is marked no only if it was checked; otherwise it looks normal.
            if (item.correct == 1) {
                if(tranparent) {
                    rootView.setBackgroundResource(R.drawable.shape_exercise_answer_bg_yes_transparent)
                } else {
                    rootView.setBackgroundResource(R.drawable.shape_exercise_answer_bg_yes)
                }
                answerStatus.visibility = View.VISIBLE
                answerStatus.setImageResource(R.drawable.icon_answer_status_yes)
            } else {
                if (item.check == true) {
                    if(tranparent) {
                        rootView.setBackgroundResource(R.drawable.shape_exercise_answer_bg_no_transparent)
                    } else {
                        rootView.setBackgroundResource(R.drawable.shape_exercise_answer_bg_no)
                    }
                    answerStatus.visibility = View.VISIBLE
                    answerStatus.setImageResource(R.drawable.icon_answer_status_no)
                } else {
                    if(tranparent) {
                        rootView.setBackgroundResource(R.drawable.shape_exercise_answer_bg_normal_transparent)
                    } else {
                        rootView.setBackgroundResource(R.drawable.shape_exercise_answer_bg_normal)
                    }
                    answerStatus.visibility = View.INVISIBLE
                }
            }
        }
    }

    val sb = StringBuilder()
    /**
     * 200dp and 50dp are converted to pixels once, with the application instance, when the adapter
     * is created.
     */
    var maxWidth = UIUtil.dp2px(HlsApp.getInstance(), 200f)
    var minSize = UIUtil.dp2px(HlsApp.getInstance(), 50f)

}
