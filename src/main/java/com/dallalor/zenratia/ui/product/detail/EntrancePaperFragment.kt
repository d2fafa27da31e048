// BRVAH's data setter is internal to the library
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.dallalor.zenratia.ui.product.detail

import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.dallalor.core.base.BaseFragment
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.EntrancePaperInfo
import com.dallalor.zenratia.bean.ProductDetailBean
import com.dallalor.zenratia.ui.paper.PaperMainBean
import com.dallalor.zenratia.ui.paper.exam.ExamReportActivity
import com.dallalor.zenratia.ui.paper.exam.PaperExamActivity
import com.dallalor.zenratia.viewmodel.ExamViewModel
import kotlinx.android.synthetic.main.fragment_entrance_paper.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/*
 * 入学考试试卷
 */
class EntrancePaperFragment : BaseFragment(), View.OnClickListener {
    /**
     * Created lazily and scoped to this fragment, so the first request in initData is what creates
     * it.
     */
    private val examViewModel by lazy {
        ViewModelProvider(this)[ExamViewModel::class.java]
    }
    private lateinit var loadPageHolder: LoadPageHolder

    /**
     * The host must set this before initData runs, because initData, showPaper and onEvent all
     * dereference it with !!.
     */
    var productDetailBean: ProductDetailBean? = null

    /**
     * Holds the latest info from entrancePaperLiveData and stays null until the first successful
     * load, so the click handlers read it with safe calls and may pass null extras.
     */
    var paperInfo: EntrancePaperInfo? = null

    override fun getLayoutResId(): Int = R.layout.fragment_entrance_paper

    override fun initData() {
        super.initData()
        // The catalog is laid out as a two-column grid, and the dividers below are drawn between
        // its cells.
        recycler_view.layoutManager = GridLayoutManager(activity, 2)
        val thickness = resources.getDimensionPixelSize(R.dimen.divider)
        val color = resources.getColor(R.color.divider)
        val decoration = RecyclerViewItemDecoration.Builder(activity)
            .color(color)
            .thickness(thickness)
            .create()
        recycler_view.addItemDecoration(decoration)
        // The adapter starts empty; the entrancePaperLiveData observer in bindEvent later replaces
        // its data with the catalog.
        recycler_view.adapter = EntranceCatalogAdapter()
        // This call returns nothing to the page; the page fills only when entrancePaperLiveData or
        // errorLiveData emits.
        examViewModel.getEntrancePaperInfo(productDetailBean!!.prodID)

        this.loadPageHolder = LoadPageHolder(
            fl_container
        )
        // Background taps are off while loading, and both observers turn them back on once a
        // result or an error arrives.
        loadPageHolder.setBackgroundClickEnable(false)
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
    }

    override fun bindEvent() {
        super.bindEvent()
        // Every error is shown as the EMPTY state; there is no separate error state.
        examViewModel.errorLiveData.observe(this, {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            loadPageHolder.setBackgroundClickEnable(true)
        })

        examViewModel.entrancePaperLiveData.observe(this, {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            loadPageHolder.setBackgroundClickEnable(true)

            paperInfo = it
            recycler_view
                            .visibility = View.VISIBLE
            (recycler_view
                .adapter as EntranceCatalogAdapter)
                .data = it.catalog
            recycler_view
                .adapter?.notifyDataSetChanged()
            ll_btn_container
                .visibility = View.VISIBLE
            // A non-empty report list means the paper has already been taken, so the report button
            // and overview are shown and the main button's label changes. A null or empty list
            // shows the start label and hides the overview.
            if (it.report?.isNotEmpty() == true) {
                tv_report
                    .visibility = View.VISIBLE
                tv_show_paper.text = "查看试卷答案"

                ll_overview
                    .visibility = View.VISIBLE
                // The last report entry is the one summarised. The data!! below cannot fail,
                // because the list was just checked to be non-empty.
                val data = it.report?.last()
                tv_overview.text = "我的测试概况：总分：${data?.point}"
                // A rankIndex above 0 gets the main-colour badge, and 0 or below gets the
                // price-colour badge. For example, rankIndex 2 uses shape_main_color_rect_r_bg.
                if (data!!.rankIndex > 0) {
                    tv_overview_level
                        .setBackgroundResource(R.drawable.shape_main_color_rect_r_bg)
                } else {
                    tv_overview_level
                        .setBackgroundResource(R.drawable.shape_price_color_rect_r_bg)
                }

                tv_overview_level.text = data.rank
            } else {
                tv_show_paper.text = "开始测试"
                ll_overview
                    .visibility = View.GONE
            }

            tv_paper_title
                .text = paperInfo?.paperTitle
        })

        tv_show_paper.setOnClickListener(this)
        tv_report.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.zenratia.A6072114656807.R.id.tv_show_paper -> {
                showPaper()
            }

            com.zenratia.A6072114656807.R.id.tv_report -> {
                startActivity(
                    Intent(context,
                                ExamReportActivity::class.java)
                        .apply {
                            putExtra("arg", productDetailBean?.prodID)
                            putExtra("arg1", paperInfo?.paperTitle)
                        }
                )
            }
        }
    }

    /**
     * When a report exists this opens ExamReportActivity with the same extras as the tv_report
     * tap, and otherwise it falls through to showPaper.
     */
    fun showReportOrDoPaper() {
        if (paperInfo?.report?.isNotEmpty() == true) {
            startActivity(
                Intent(context,
                    ExamReportActivity::class.java)
                    .apply {
                        putExtra("arg", productDetailBean?.prodID)
                        putExtra("arg1", paperInfo?.paperTitle)
                    }
            )
        } else {
            showPaper()
        }
    }

    fun showPaper() {
        // Only myIsBuy == 1 counts as bought; any other value just shows the buy-first toast.
        if (productDetailBean!!.myIsBuy == 1) {
            // A status containing the pre-sale marker blocks the test even after purchase.
            if (productDetailBean!!.prodStatus?.contains("预售") == true) {
                ToastUtil.showToastShort("预售产品，暂无法测试")
            } else {
                val paperMain = PaperMainBean().apply {
                    paperType = 2
                    paperID = paperInfo?.paperID
                    // doType is 1 when a report already exists and 0 otherwise, matching the same
                    // report check used for the button label.
                    doType = if (paperInfo?.report?.isNotEmpty() == true) {
                        1
                    } else {
                        0
                    }
                    isExperience = 0
                    prodID = productDetailBean?.prodID
                    paperName = paperInfo?.paperTitle
                }
                PaperExamActivity.start(activity, paperMain)
            }
        } else {
            ToastUtil.showToastShort("请先购买产品")
        }
    }

    /**
     * Runs on the main thread. When the submit-success key arrives, it requests the paper info
     * again so the observer redraws the catalog, the report button and the overview.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        if (event.key == "entrance_exam_submit_success") {
            examViewModel.getEntrancePaperInfo(productDetailBean!!.prodID)
        }
    }
}
