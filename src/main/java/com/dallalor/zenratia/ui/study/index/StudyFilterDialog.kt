/*
 * Shows a bottom-style dialog that lists the given items in a grid and reports which one the user
 * picks. The constructor inflates the layout, binds the title and adapter, and then chooses the
 * column count. Tapping an item makes it the only selected entry and redraws the list; 500 ms
 * later its index goes to lis and the dialog closes. Tapping the root layout closes the dialog
 * without a callback.
 */
package com.dallalor.zenratia.ui.study.index

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dallalor.core.util.UIUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.DataEntity
import com.dallalor.zenratia.ui.common.DataItemSelectAdapter
import com.dallalor.zenratia.util.AppUtil

class StudyFilterDialog(
    var mActivity: Activity,
    var items: ArrayList<DataEntity>,
    var title:String,
    var lis: (id:Int) -> Unit
) : Dialog(mActivity, R.style.bottomDialog), View.OnClickListener {


    init {
        /*状态栏设置成透明*/
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window?.statusBarColor = Color.TRANSPARENT

        setContentView(R.layout.dialog_study_filter)
        findViewById<LinearLayout>(R.id.dialog_root).setOnClickListener(this)
        fillData()

        setLayoutManager()
    }

    /*设置布局样式*/
    fun setLayoutManager(){
        // Width in dp is pixels divided by density: 1600 px at density 2.0 gives 800 dp, which is
        // above 700, so a device that also passes isFitPadUI gets 4 columns; any other case gets
        // 2.
        val isPadUI = AppUtil.isFitPadUI() && UIUtil.getDisplayMetrics(mActivity).let { it.widthPixels / it.density } > 700f
        val spanCount = if (isPadUI) 4 else 2
        findViewById<RecyclerView>(R.id.rv_study_filter).layoutManager = GridLayoutManager(mActivity, spanCount)
    }

    fun fillData(){
        findViewById<TextView>(R.id.tv_filter_name).text = title

        val adapter = DataItemSelectAdapter()
        adapter.data = items
        findViewById<RecyclerView>(R.id.rv_study_filter).adapter = adapter

        adapter.setOnItemClickListener { adapter, view, position -> clickItem(position) }
    }

    private fun clickItem(index:Int){
        // Clearing every flag first keeps exactly one item selected. The flags live on the
        // caller's own DataEntity objects, so the caller can see the choice.
        items.forEach { it.isSelected = false }
        items.get(index).isSelected = true

        findViewById<RecyclerView>(R.id.rv_study_filter).adapter?.notifyDataSetChanged()

        // The callback and the dismiss run only after the redrawn selection has been on screen for
        // 500 ms.
        findViewById<RecyclerView>(R.id.rv_study_filter).postDelayed({
            lis.invoke(index)
            this.dismiss()
        },500)

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.dialog_root -> this.dismiss()
        }
    }

}
