/*
 * Shows a bottom dialog that lists strings, marks the tapped row, and reports the choice through
 * callBack after a short delay. Construction makes the status bar transparent, inflates the layout
 * and calls initView. initView fills BottomDialogItemAdapter, sends item taps to clickItem, and
 * shows or hides the title. clickItem highlights the row at once, then posts a runnable on the
 * RecyclerView that calls the callback and dismisses. pendingClose holds that queued runnable so a
 * later tap replaces it. Tapping the root layout dismisses without calling the callback.
 */
package com.dallalor.core.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dallalor.core.R
import com.dallalor.core.adapter.BottomDialogItemAdapter

/**
 * 底部选择dialog
 */
class BottomItemSelectDialog(
        aContext: Context,
        var items: List<String>,
        var callBack: DialogCallBack?,
        var title: String?,
        var checkPosition: Int = -1
) :
        Dialog(aContext, R.style.bottomDialog), View.OnClickListener {


    lateinit var mAdapter: BottomDialogItemAdapter

    /**
     * The close runnable still waiting on the RecyclerView's queue, or null once it has run or
     * when none was posted.
     */
    private var pendingClose: Runnable? = null

    init {
        window?.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            //设置状态栏颜色透明
            statusBarColor = Color.TRANSPARENT
        }
        setContentView(R.layout.dialog_bottom_item_select)
        initView()
    }

    fun initView() {
        mAdapter = BottomDialogItemAdapter(checkPosition)
        // Other List types are copied into a new ArrayList before being given to the adapter.
        if (items is ArrayList<*>)
            mAdapter.data = items as ArrayList<String>
        else
            mAdapter.data =
                    ArrayList<String>().apply {
                        addAll(items)
                    }
      findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, view, position ->
            clickItem(position)
        }
        findViewById<LinearLayout>(R.id.dialog_root).setOnClickListener(this)
        // A null or empty title hides the title view, so no blank header row is shown.
        if (title.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_dialog_title).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_dialog_title).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_dialog_title).text = title
        }
    }

    fun clickItem(position: Int) {
        mAdapter.apply {
            setSelectPosition(position)
            notifyDataSetChanged()
        }
        //延时处理关闭操作
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        // Cancels a close that is still queued, so quick taps report only the last one: tapping 2
        // and then 4 within 300 ms calls onClick(4) once.
        pendingClose?.let { recyclerView.removeCallbacks(it) }
        val runnable = Runnable {
            pendingClose = null
            callBack?.onClick(position)
            dismiss()
        }
        pendingClose = runnable
       // The 300 ms delay keeps the new check state on screen before the dialog closes.
       recyclerView.postDelayed(runnable, 300)
    }


    /**
     * Only the root layout is registered here, so this branch is the one that reacts.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.dialog_root -> {
                dismiss()
            }

        }
    }


}
