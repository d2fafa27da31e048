/*
 * Shows a bottom dialog with one catalog item's homework, using the item's prodContentName as a
 * subtitle. A tapped entry opens one of two screens. Entries without a workGroupID open as a paper
 * in PaperIndexActivity, using prod's ID, name and spec detail. All other entries open
 * HomeWorkDetailActivity with the group, day and work ID. The dialog stays open after either
 * launch.
 */
package com.dallalor.zenratia.ui.study.catalog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.CatalogContentBean
import com.dallalor.zenratia.bean.CatalogWorkInfo
import com.dallalor.zenratia.entity.ProdDetailInfo
import com.dallalor.zenratia.ui.homework.detail.HomeWorkDetailActivity
import com.dallalor.zenratia.ui.paper.PaperIndexActivity
import com.dallalor.zenratia.ui.paper.PaperIndexParams

@SuppressLint("SetTextI18n")
class StudyHomeWorkDialog(
    var mActivity: Activity,
    var prod:ProdDetailInfo,
    var catalog: CatalogContentBean
) :
    Dialog(mActivity, R.style.bottomDialog), View.OnClickListener {


    init {
        window?.let {
            it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            it.statusBarColor = Color.TRANSPARENT
        }

        setContentView(R.layout.dialog_data_items)
        findViewById<LinearLayout>(R.id.dialog_root).setOnClickListener(this)
        fillData()
    }

    fun fillData() {
        findViewById<TextView>(R.id.tv_title_name).text = "课后作业"
        findViewById<TextView>(R.id.tv_item_desc).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_item_desc).text = catalog.prodContentName
        val adapter = StudyHomeworkAdapter()
        // workList takes priority. For example, if workList is empty and bindWorkList has 2
        // entries, the dialog shows those 2 rows.
        if (catalog.workList == null || catalog.workList.size==0){
        adapter.data = catalog.bindWorkList
        }else{
        adapter.data = catalog.workList
        }
        findViewById<RecyclerView>(R.id.rv_data_items).adapter = adapter
        adapter.setOnItemClickListener { _, p1, position ->
            clickItem(adapter.getItem(position))
        }
    }
    private fun clickItem(work:CatalogWorkInfo){
        // A null or empty workGroupID is what sends the entry down the paper path.
        if (work.workGroupID==null||work.workGroupID.length<=0){
            val params = PaperIndexParams()
            params.prodID = prod.ID
            params.prodName = prod.prodName
            params.prodSpecsDetailID = prod.prodSpecsDetailID
            params.paperID = work.ID
            params.paperName = work.title
            params.isBuy = 1
            // If the paper ID is empty or "0", a toast shows the bad ID and nothing is opened.
            if (TextUtils.isEmpty(params.paperID)  || "0" == params.paperID) {
                ToastUtil.showToastShort("试卷ID：" + params.paperID+" 有误")
                return
            }
            // work.ID is also passed separately, in addition to being set as params.paperID.
            PaperIndexActivity.start(context, params, work.ID)
            return
        }
        HomeWorkDetailActivity.start(context,work.workGroupID,work.day,work.workID)

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.dialog_root -> dismiss()
        }
    }
}
