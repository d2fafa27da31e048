/*
 * Bottom-sheet dialog that lists the product's content services by name and introduction. It reads
 * from the owning ProductDetailActivity only when updateData is called, so the caller should call
 * updateData before showing the dialog.
 */
package com.dallalor.zenratia.ui.product.detail

import android.app.Dialog
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.ProdContentServiceBean

class ProductContentServiceDialog(var prodActivity: ProductDetailActivity) : Dialog(
    prodActivity,
    R.style.bottomDialog
), View.OnClickListener {
    val adapter: ProductContentServiceAdapter

    /**
     * Makes the status bar transparent, then inflates the layout and wires the list and both
     * dismiss targets.
     */
    init {
        val window = getWindow()
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.dialog_product_content_sevice)
        adapter = ProductContentServiceAdapter()
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        findViewById<LinearLayout>(R.id.dialog_root).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_close).setOnClickListener(this)
    }

    /**
     * Throws if the activity has no detail entity yet or the entity's contentStatistic is null.
     */
    fun updateData() {
        adapter.data = prodActivity.prodDetailEntity!!.info.contentStatistic!!
        adapter.notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Taps on the root area or the close label dismiss the dialog.
            com.zenratia.A6072114656807.R.id.dialog_root, com.zenratia.A6072114656807.R.id.tv_close -> {
                dismiss()
            }
        }
    }

    /**
     * Each row shows the service's name and introduce text.
     */
    inner class ProductContentServiceAdapter :
        BaseQuickAdapter<ProdContentServiceBean, BaseViewHolder>(R.layout.adapter_product_content_service) {
        override fun convert(holder: BaseViewHolder, item: ProdContentServiceBean) {
            val tv_service_name = holder.getView<TextView>(R.id.tv_service_name)
            val tv_service_desc = holder.getView<TextView>(R.id.tv_service_desc)
            tv_service_name.text = item.name
            tv_service_desc.text = item.introduce
        }
    }
}
