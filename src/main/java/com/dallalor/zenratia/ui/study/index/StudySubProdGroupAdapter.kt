/*
 * Binds each sub-group of the dialog to a header and a nested list of its courses, and turns taps
 * on a course or its last-study line into navigation. Both kinds of tap first require a network
 * connection. A valid course opens the study screen and closes the owning dialog.
 */
package com.dallalor.zenratia.ui.study.index

import android.app.Activity
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.StudyBean
import com.dallalor.zenratia.entity.StudySubGroupProd
import com.dallalor.zenratia.util.AppUtil

class StudySubProdGroupAdapter(
        var prodDialog: StudySubProdDialog,
        var aContext: Activity
) : BaseQuickAdapter<StudySubGroupProd, BaseViewHolder>(R.layout.adapter_study_prod_pkg_catalog) {

    override fun convert(holder: BaseViewHolder, item: StudySubGroupProd) {
        with(holder.itemView) {
            findViewById<TextView>(R.id.tv_pkg_group_name).text = item.groupName
            if (item.content.isNullOrEmpty()) {
                findViewById<RecyclerView>(R.id.rv_pkg_sub).adapter = null
                findViewById<RecyclerView>(R.id.rv_pkg_sub).visibility = View.GONE
            } else {
                findViewById<RecyclerView>(R.id.rv_pkg_sub).visibility = View.VISIBLE
                // A recycled row keeps its nested adapter, which is reused with only its data and
                // listeners replaced; otherwise a new adapter is created.
                val adapter = (findViewById<RecyclerView>(R.id.rv_pkg_sub).adapter as? StudySubProdItemAdapter)
                        ?: StudySubProdItemAdapter(aContext)
                adapter.data = item.content
                // Positions are resolved through the nested adapter, so each tap maps to a course
                // of the group currently bound to this row.
                adapter.setOnItemClickListener { _, _, position ->
                    clickItem(adapter.getItem(position))
                }
                adapter.setOnItemChildClickListener { _, view, position ->
                    clickItemChild(view, adapter.getItem(position))
                }
                adapter.addChildClickViewIds(R.id.tv_last_study)
                findViewById<RecyclerView>(R.id.rv_pkg_sub).adapter = adapter
            }
        }
    }

    private fun clickItem(item: StudyBean) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showNetUnAvailableToast()
            return
        }
        // Only isValid 1 opens the course; any other value shows a toast and keeps the dialog
        // open.
        if (item.isValid == 1) {
            AppUtil.gotoStudy(aContext, item)
            prodDialog.dismiss()
        } else {
            ToastUtil.showToastShort("课程已失效")
        }
    }

    private fun clickItemChild(view: View?, item: StudyBean) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showNetUnAvailableToast()
            return
        }
        when (view?.id) {
            R.id.tv_last_study -> {
                // A package entry goes through clickItem, with its validity check and dismissal.
                // Any other entry opens directly at its last study record, with no validity check,
                // and the dialog stays open.
                if (item.prodIsPackage == 1) {
                    clickItem(item)
                } else {
                    AppUtil.gotoStudy(aContext, item, item.lastStudyRecord)
                }
            }
        }
    }

}
