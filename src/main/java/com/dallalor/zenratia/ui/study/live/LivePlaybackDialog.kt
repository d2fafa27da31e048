/*
 * Shows a bottom-style dialog that lists playbackList in a RecyclerView. Tapping a row passes its
 * position to lis and then closes the dialog. A tap on the root layout closes it without calling
 * lis.
 */
package com.dallalor.zenratia.ui.study.live

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.LivePlaybackBean

class LivePlaybackDialog(
        var mActivity: Activity,
        var playbackList: ArrayList<LivePlaybackBean>,
        var lis: (Int) -> Unit)
    : Dialog(mActivity, R.style.bottomDialog), View.OnClickListener {


    init {
        window?.let {
            it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            it.statusBarColor = Color.TRANSPARENT
        }

        // The layout has to be set before fillData, because fillData and the root lookup above
        // find their views by id in this layout.
        setContentView(R.layout.dialog_data_items)

        findViewById<LinearLayout>(R.id.dialog_root).setOnClickListener(this)

        fillData()
    }

    fun fillData() {
        findViewById<TextView>(R.id.tv_title_name).text = "回放包含"
        val adapter = LivePlaybackAdapter()
        adapter.data = playbackList
        val recyclerView = findViewById<RecyclerView>(R.id.rv_data_items)
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            clickItem(position)
        }
    }

    /**
     * Passes the adapter position, which indexes playbackList, to the caller and then closes the
     * dialog. For example, tapping the third row calls lis(2).
     */
    private fun clickItem(index: Int) {
        lis(index)
        dismiss()
    }

    /**
     * Only the root layout is registered with this listener, so other ids fall through the when
     * and do nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.dialog_root -> dismiss()
        }
    }

}
