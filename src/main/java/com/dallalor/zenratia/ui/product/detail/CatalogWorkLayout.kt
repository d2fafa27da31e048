/*
 * A catalog row for one homework or paper item. setData must run before any click, because onClick
 * reads the three lateinit fields that only setData assigns. A click passes through a chain of
 * gates in a fixed order: network, purchase, homework-group routing, live-not-started, and paper
 * ID validation. Only a click that passes every gate opens the paper screen. Each failing gate
 * shows a toast and stops, except the homework branch, which opens the homework screen instead.
 */
package com.dallalor.zenratia.ui.product.detail

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.CatalogContentBean
import com.dallalor.zenratia.bean.CatalogWorkInfo
import com.dallalor.zenratia.entity.ProdDetailInfo
import com.dallalor.zenratia.entity.WorkStatusBean
import com.dallalor.zenratia.ui.homework.detail.HomeWorkDetailActivity
import com.dallalor.zenratia.ui.paper.PaperIndexActivity
import com.dallalor.zenratia.ui.paper.PaperIndexParams
import com.dallalor.zenratia.util.AppUtil

/**
 * 课件里的作业布局
 */
class CatalogWorkLayout
constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs),
    View.OnClickListener {

    // The layout is inflated into this view itself, so the whole row is the click target handled
    // by onClick.
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_catalog_work_item, this)
        setOnClickListener(this)
        gravity = Gravity.CENTER_VERTICAL
        val padding_left = context.resources.getDimensionPixelSize(R.dimen.d_41dp)
        val padding_right = context.resources.getDimensionPixelSize(R.dimen.activity_vertical_margin)
        val padding_ver = context.resources.getDimensionPixelSize(R.dimen.activity_horizontal_half_margin)
        setPadding(padding_left, padding_ver, padding_right, padding_ver)
    }

    // Set only in setData; a click before setData throws UninitializedPropertyAccessException.
    lateinit var mProd: ProdDetailInfo
    lateinit var mCatalog: CatalogContentBean
    lateinit var mWork: CatalogWorkInfo

    fun setData(prod: ProdDetailInfo, catalog: CatalogContentBean, work: CatalogWorkInfo) {
        mProd = prod
        mCatalog = catalog
        mWork = work

        val tv = findViewById<TextView>(com.zenratia.A6072114656807.R.id.tv_work_name)
        tv.text = work.title

        val status = work.submitStatus
        val tvStatus = findViewById<TextView>(com.zenratia.A6072114656807.R.id.tv_work_status)
        // A null status hides the label. Status 1 shows "submitted", and any other value,
        // including 0, shows "not submitted".
        if (status == null) {
            tvStatus.visibility = View.GONE
        } else {
            tvStatus.visibility = View.VISIBLE
            when (status) {
                1 -> {
                    tvStatus.text = "已提交"
                    tvStatus.setTextColor(WorkStatusBean.STATUS_COLOR_DONE)
                }
                else -> {
                    tvStatus.text = "未提交"
                    tvStatus.setTextColor(WorkStatusBean.STATUS_COLOR_NOT_DO)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showNetUnAvailableToast()
            return
        }

        // Either the catalog's or the product's isBuy flag equal to 1 is enough to count as
        // bought.
        val buy = mCatalog.isBuy == 1 || mProd.isBuy == 1
        if (!buy) {
            // Free products get a "join to study" prompt instead of a purchase prompt.
            if (mProd.isFree) {
                ToastUtil.showToastShort("请先加入学习哦!")
            } else {
                ToastUtil.showToastShort("请先购买此课程")
            }
            return
        }

        val homeworkGroupId = mWork.workGroupID
        // A non-empty workGroupID sends the click to the homework detail screen and skips every
        // later check, including the live-start gate.
        if (!homeworkGroupId.isNullOrEmpty() && homeworkGroupId.isNotEmpty()) {
            HomeWorkDetailActivity.start(context, homeworkGroupId, mWork.day, mWork.workID)
            return
        }

        //直播类型
        if (mCatalog.prodContentType == "5" && mCatalog.livingStatus != 1 &&
            TimeUtil.date2TimeStamp(mCatalog.useBeginTime, "yyyy-MM-dd HH:mm:ss") > AppUtil.getServerTime()
        ) {
            // Reached only for content type "5" whose livingStatus isn't 1 and whose parsed
            // useBeginTime timestamp is later than the server time.
            ToastUtil.showToastShort("直播开始后开放做题")
            return
        }

        val params = PaperIndexParams()
        params.prodID = mProd.ID
        params.prodName = mProd.prodName
        params.prodSpecsDetailID = mProd.prodSpecsDetailID
        // Forced to 1 because the purchase gate above has already passed.
        params.isBuy = 1
        params.paperID = mWork.ID
        params.paperName = mWork.title
        // A null, empty or "0" paper ID stops here, and the toast shows the offending value.
        if (params.paperID.isNullOrEmpty() || params.paperID == "0") {
            ToastUtil.showToastShort("试卷ID：${params.paperID} 有误")
            return
        }
        PaperIndexActivity.start(context, params, mWork.ID)
    }
}
