/*
 * Shows a title and a row of five star images. The first score stars use one image and the rest
 * the other. A tap while clickAble sets score, and its setter redraws the stars. setDatas gives
 * the title and both images, and the stars stay blank until it runs.
 */
package com.dallalor.zenratia.ui.appraise

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dallalor.zenratia.R

/**
 * 评分：标题和五颗星，score 为点亮的星数（1-5）；clickAble 时点第 n 颗星评 n 分
 */
class AppraiseScoreView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val tvTitle = TextView(context)
    private val stars = ArrayList<ImageView>()
    private var grayRes = 0
    private var lightRes = 0

    var clickAble = true

    var score = 5
        set(value) {
            field = value
            updateStars()
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        tvTitle.setTextColor(resources.getColor(R.color.gray3))
        addView(tvTitle)
        for (i in 1..5) {
            val iv = ImageView(context)
            iv.setPadding(8, 8, 8, 8)
            // Each listener keeps its own i, so a tap on the third star sets score to 3.
            iv.setOnClickListener {
                if (clickAble) score = i
            }
            stars.add(iv)
            addView(iv)
        }
    }

    fun setDatas(title: String, grayRes: Int, lightRes: Int) {
        tvTitle.text = title
        this.grayRes = grayRes
        this.lightRes = lightRes
        updateStars()
    }

    private fun updateStars() {
        // Index i lights while i < score. A score of 3 lights indices 0 to 2, 0 lights none, and
        // anything above 5 lights all five.
        stars.forEachIndexed { i, iv -> iv.setImageResource(if (i < score) lightRes else grayRes) }
    }
}
