/*
 * A horizontal row that inflates layout_news_label into itself. setData shows only the label views
 * named by the flags: "置顶" reveals tv_label_top and "热门" reveals tv_label_hot.
 */
package com.dallalor.zenratia.ui.news

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.dallalor.zenratia.R

class NewsLabelContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_news_label, this)
        gravity = Gravity.CENTER_VERTICAL
    }

    /**
     * All children are hidden first, so a reused row never keeps earlier labels. A null or empty
     * list leaves every label hidden.
     */
    fun setData(flag: ArrayList<String>?) {
        val count = childCount
        for (i in 0 until count) {
            getChildAt(i).visibility = View.GONE
        }
        if (flag?.contains("置顶") == true) {
            findViewById<TextView>(R.id.tv_label_top).visibility = View.VISIBLE
        }
        if (flag?.contains("热门") == true) {
            findViewById<TextView>(R.id.tv_label_hot).visibility = View.VISIBLE
        }
    }

}
