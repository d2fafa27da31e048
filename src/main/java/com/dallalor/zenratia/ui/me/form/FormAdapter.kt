/*
 * Binds each FormBean to one row of the form list: it loads the row image from a URL passed
 * through AppUtil.resizeOssUrl, fills in title and description, and shows the deadline line only
 * when finishAt has text. The status label, status icon, action text and action colour are chosen
 * from isSubmit, and for submitted items also from logisticStatus. FormListActivity supplies the
 * list and handles taps.
 */
package com.dallalor.zenratia.ui.me.form

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.FormBean
import com.dallalor.zenratia.util.AppUtil

class FormAdapter :
    BaseQuickAdapter<FormBean, BaseViewHolder>(R.layout.adapter_form_list) {

    /**
     * Rows are recycled, so a view that one branch sets and another leaves alone keeps whatever
     * the previous item put there. For that reason visibility and action colour are set on both
     * the submitted and unsubmitted paths.
     */
    override fun convert(holder:BaseViewHolder,item: FormBean) {
        with(holder.itemView){
            ImgLoader.display(context, AppUtil.resizeOssUrl(item.tableImg), findViewById<ImageView>(R.id.iv_logo))
            this.findViewById<TextView>(R.id.tv_form_title).text = item.tableName//标题
            this.findViewById<TextView>(R.id.tv_form_desc).text = item.tableDescribe//描述
            //截止时间
            if(item.finishAt.isNullOrEmpty()){
                this.findViewById<TextView>(R.id.tv_form_time).visibility = View.GONE
            } else {
                this.findViewById<TextView>(R.id.tv_form_time).visibility = View.VISIBLE
                this.findViewById<TextView>(R.id.tv_form_time).text = "截止： "+item.finishAt
            }
            // Only a value of exactly 1 counts as submitted. Any other value, such as 0 or 2,
            // takes the unsubmitted branch.
            if(item.isSubmit == 1 ){
                //已提交
                this.findViewById<ImageView>(R.id.iv_form_status).visibility = View.VISIBLE
                this.findViewById<TextView>(R.id.tv_form_action).setTextColor(this.resources.getColor(R.color.color_orange))
                // The first range covers every value up to 1, including 0 and negatives. For
                // example, logisticStatus 3 gives the logistics action with the shipped icon, and
                // 4 keeps that icon with the signed-for label. A value above 4 matches no branch,
                // so the status text, action text and icon stay as the recycled row last had them.
                when(item.logisticStatus){
                    in Int.MIN_VALUE..1 -> {
                        this.findViewById<TextView>(R.id.tv_form_action).text = "查看"
                        this.findViewById<TextView>(R.id.tv_form_status).text = "已提交"
                        this.findViewById<ImageView>(R.id.iv_form_status).setImageResource(R.drawable.icon_form_status_submited)
                    }
                    2 -> {
                        this.findViewById<TextView>(R.id.tv_form_status).text = "登记成功-待发货"
                        this.findViewById<TextView>(R.id.tv_form_action).text = "查看"
                        this.findViewById<ImageView>(R.id.iv_form_status).setImageResource(R.drawable.icon_form_status_submited)
                    }
                    3 -> {
                        this.findViewById<TextView>(R.id.tv_form_action).text = "查看物流"
                        this.findViewById<TextView>(R.id.tv_form_status).text = "登记成功-已发货"
                        this.findViewById<ImageView>(R.id.iv_form_status).setImageResource(R.drawable.icon_form_status_fahuo)
                    }
                    4 -> {
                        this.findViewById<TextView>(R.id.tv_form_action).text = "查看物流"
                        this.findViewById<TextView>(R.id.tv_form_status).text = "登记成功-已签收"
                        this.findViewById<ImageView>(R.id.iv_form_status).setImageResource(R.drawable.icon_form_status_fahuo)
                    }
                }
            } else {
                //未提交
                this.findViewById<ImageView>(R.id.iv_form_status).visibility = View.GONE
                this.findViewById<TextView>(R.id.tv_form_status).text = "未提交"
                this.findViewById<TextView>(R.id.tv_form_action).text = "去填写"
                this.findViewById<TextView>(R.id.tv_form_action).setTextColor(this.resources.getColor(R.color.main_color))
            }

        }
    }

}
