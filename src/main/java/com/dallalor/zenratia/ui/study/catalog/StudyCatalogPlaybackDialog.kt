/*
 * Shows a bottom dialog listing the entries of playbackList through StudyLivePlaybackAdapter.
 * Tapping a row passes its index to lis and then closes the dialog. In init, setContentView must
 * run before fillData, because fillData looks up views in that layout.
 */
package com.dallalor.zenratia.ui.study.catalog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.CatalogContentBean

@SuppressLint("SetTextI18n")
class StudyCatalogPlaybackDialog(
    var mActivity: Activity,
    var playbackList: ArrayList<CatalogContentBean>,
    var lis: ((index:Int) -> Unit)
) :
    Dialog(mActivity, R.style.bottomDialog), View.OnClickListener {


    init {
        window?.let {
            // Lets the window draw behind the system bars, and then makes the status bar
            // transparent.
            it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            it.statusBarColor = Color.TRANSPARENT
        }

        setContentView(R.layout.dialog_data_items)
        // A tap on the root container is routed to onClick, which dismisses the dialog.
        findViewById<LinearLayout>(R.id.dialog_root).setOnClickListener(this)
        fillData()
    }

    fun fillData() {
        findViewById<TextView>(R.id.tv_title_name).text = "回放包含"
        val adapter = StudyLivePlaybackAdapter()
        adapter.data = playbackList
        findViewById<RecyclerView>(R.id.rv_data_items).adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            clickItem(position)
        }
    }
    /**
     * The index is a position in playbackList, because the adapter shows that same list. The
     * callback runs before the dialog closes.
     */
    private fun clickItem(index:Int){
        lis(index)
        dismiss()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.dialog_root -> dismiss()
        }
    }
}
