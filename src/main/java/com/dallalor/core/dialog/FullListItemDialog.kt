/*
 * Shows a full list of strings with an optional title and an optional "more" row, and reports the
 * tapped index through lis. onCreate turns checkPosition into the item's text and builds
 * FullListItemAdapter with it. It then fills the RecyclerView with menuList, adds a divider, and
 * makes the outside area dismiss the dialog. Item taps and the more row both go through clickItem,
 * which dismisses and then calls lis.
 */
package com.dallalor.core.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dallalor.core.R
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration

class FullListItemDialog(
    var mContext: Context,
    var title: String? = null,
    var menuList: ArrayList<String>,
    var checkPosition: Int = -1,
    var moreText: String?, var lis: (position: Int) -> Unit
) :
    BaseDialog(mContext, R.style.ClearDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_full_list_item)

        // An index outside menuList gives null, so no row is checked: checkPosition 5 with 3
        // items, or the default -1, leaves every row unchecked.
        var checkItem = if (checkPosition >= 0 && checkPosition < menuList.size) {
            menuList[checkPosition]
        } else {
            null
        }
        val adapter = FullListItemAdapter(checkItem)

        val tvDialogTitle = findViewById<TextView>(R.id.tv_dialog_title)
        if (title.isNullOrEmpty()) {
            tvDialogTitle.visibility = View.GONE
        } else {
            tvDialogTitle.visibility = View.VISIBLE
            tvDialogTitle.text = title
        }

        val rv = findViewById<RecyclerView>(R.id.rv_dialog_item)
        rv.adapter = adapter
        adapter.data = menuList

        // The divider thickness comes from the divider dimension, read in pixels.
        val lineHeight = mContext.resources.getDimensionPixelSize(R.dimen.divider)
        rv.addItemDecoration(
            RecyclerViewItemDecoration.Builder(mContext)
                .color(mContext.resources.getColor(R.color.divider)).thickness(lineHeight).create()
        )

        findViewById<View>(R.id.linear_outside).let {
            it.setOnClickListener {
                dismiss()
            }
        }

        adapter.setOnItemClickListener { adapter, view, position ->
            clickItem(position)
        }

        // The more row is shown and made tappable only when moreText has text; otherwise it keeps
        // the visibility set by the layout.
        if (!moreText.isNullOrEmpty() && moreText!!.isNotEmpty()) {
            findViewById<TextView>(R.id.tv_more).text = moreText
            findViewById<ViewGroup>(R.id.rl_more).let {
                it.visibility = View.VISIBLE
                it.setOnClickListener {
                    //1000 表示点击了更多
                    clickItem(1000)
                }
            }

        }

    }

    /**
     * The dialog is dismissed before lis runs, so the callback can open another dialog without
     * this one still showing.
     */
    private fun clickItem(position: Int) {
        dismiss()
        lis(position)
    }
}
