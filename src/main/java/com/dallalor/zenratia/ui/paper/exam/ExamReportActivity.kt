/*
 * Shows the result of an entrance exam. It reads a paper id and name from the launching intent,
 * asks ExamViewModel for the report, and shows a loading placeholder until one of two LiveData
 * streams answers. An error switches the placeholder to its empty state. A report is stored in
 * reportBean, and fillData draws the page from it. The report list holds one entry per section
 * followed by one overall entry: the header uses the last entry, the radar chart and comment list
 * use the rest, and recommended products come from the separate push list.
 */
package com.dallalor.zenratia.ui.paper.exam

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.RadarChart
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.data.RadarDataSet
import com.github.mikephil.charting.data.RadarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.WeightLinearLayout
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.EntranceReportBean
import com.dallalor.zenratia.bean.ReportBean
import com.dallalor.zenratia.ui.product.ProductGridAdapter
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity
import com.dallalor.zenratia.viewmodel.ExamViewModel

class ExamReportActivity : BaseActivity() {
    /**
     * Resolved lazily from ViewModelProvider, so the request in initData and the observers in
     * bindEvent reach one instance.
     */
    private val examViewModel by lazy { ViewModelProvider(this).get(ExamViewModel::class.java) }
    private lateinit var loadPageHolder: LoadPageHolder
    /**
     * Stays null until the first report arrives; the fill methods dereference it with !!, so they
     * may only run after the report observer has set it.
     */
    var reportBean: EntranceReportBean? = null

    override fun initData() {
        super.initData()

        loadPageHolder = LoadPageHolder(findViewById(R.id.fl_container), arrayOf())
        loadPageHolder.setBackgroundClickEnable(false)
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)

        val qid = intent.getStringExtra("arg")
        val pname = intent.getStringExtra("arg1")

        // If the "arg1" extra is missing, the text null appears inside the brackets.
        findViewById<TextView>(R.id.tv_paper_name).text = "《$pname》"

        // qid!! throws if the intent has no "arg" extra; the answer comes back later through the
        // observers in bindEvent.
        examViewModel.getEntranceReport(qid!!)
    }

    override fun bindEvent() {
        super.bindEvent()

        examViewModel.errorLiveData.observe(this, {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
        })

        // Each emission replaces the stored report and redraws from it through fillData.
        examViewModel.entranceReportLiveData.observe(this, {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            reportBean = it
            fillData()
        })

    }

    fun fillData() {
        //填充总览数据
        val reportBeans = reportBean?.report
        // A null report gives null here, and the !! below then throws; an empty list makes last()
        // throw.
        val last =
            if (reportBean == null || reportBeans == null) null else reportBeans.last()//总览的数据
        findViewById<TextView>(R.id.tv_score).text = "测试得分:" + last?.point

        // A positive rankIndex gets the main-colour badge, and zero or a negative value gets the
        // price-colour one.
        if (last!!.rankIndex > 0) {//正数
            findViewById<TextView>(R.id.tv_overview_level).setBackgroundResource(R.drawable.shape_main_color_rect_r_bg)
        } else {
            findViewById<TextView>(R.id.tv_overview_level).setBackgroundResource(R.drawable.shape_price_color_rect_r_bg)
        }

        findViewById<TextView>(R.id.tv_overview_level).text = last.rank
        findViewById<TextView>(R.id.tv_overview_desc).text =
            "概况：试卷总分" + last.full + "分,您的得分为" + last.point
        findViewById<TextView>(R.id.tv_overview_tips).text = last.msg

        //雷达图
        initRadar()
        //考试点评列表
        initExamScoreList()
        //推荐的
        initRecommend()
    }

    fun initRadar() {
        val values = ArrayList<RadarEntry>()
        val labels = ArrayList<String>()
        //全零，加点偏移
        var rankOffset = 0.2f
        // The 0.2 offset stays only if every entry, the overall one included, has rankIndex 0, so
        // the filled shape does not collapse to the centre; any non-zero entry drops it to 0.
        for (reportBean in reportBean!!.report) {
            if (reportBean.rankIndex != 0) {
                rankOffset = 0.0f
                break
            }
        }

        // size - 1 leaves out the last (overall) entry; for example, four entries give three radar
        // points.
        for (i in 0 until reportBean!!.report.size - 1) {

            val reportBean = reportBean!!.report[i]

            values.add(RadarEntry(reportBean.rankIndex + rankOffset))
            labels.add(reportBean.name)
        }

        val radarChart = RadarChart(mThis)
        val p =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        findViewById<WeightLinearLayout>(R.id.container_radar).addView(radarChart, p)

        val gray = resources.getColor(R.color.gray3)
        val mainBlue = resources.getColor(R.color.main_color)

        val dataSet = RadarDataSet(values, "考试")
        dataSet.color = mainBlue

        val radarData = RadarData(dataSet)
        radarChart.data = radarData

        //线条颜色
        radarChart.setWebColor(gray)
        //内部线条颜色
        radarChart.setWebColorInner(gray)
        //背景颜色
        radarChart.setBackgroundColor(resources.getColor(R.color.white))

        val x = radarChart.xAxis
        x.valueFormatter = object : IndexAxisValueFormatter(labels) {}
        x.textColor = gray
        x.textSize = 11f

        //数值
        dataSet.setDrawValues(false)
        dataSet.valueTextSize = 22f
        dataSet.valueTextColor = gray

        // 设置数据对象是否显示填充色。
        dataSet.setDrawFilled(true)
        // 设置填充透明度
        dataSet.fillAlpha = 90;
        dataSet.fillColor = mainBlue

        val left = radarChart.yAxis
        left.setDrawLabels(false)
        left.textColor = gray

        // The maximum is shifted by the same offset; for example, rada_max 4 with all-zero ranks
        // puts every point at 0.2 on a 0 to 4.2 scale.
        left.axisMaximum = reportBean!!.rada_max + rankOffset
        left.axisMinimum = 0f

        // Adding 0.5 before toInt rounds a non-negative rada_max to the nearest whole count: 4.6
        // gives 5, and 3 stays 3.
        left.setLabelCount(((reportBean!!.rada_max) + 0.5f).toInt(), false)

        radarChart.description.isEnabled = false
        radarChart.legend.isEnabled = false

        radarChart.setTouchEnabled(false)
    }

    fun initExamScoreList() {
        val examAdapter = ExamScoreCommentAdapter()

        val datas = ArrayList<ReportBean>()
        // Same slice as the radar: every entry except the last overall one, in report order.
        for (i in 0 until reportBean!!.report.size - 1) {
            val reportBean = reportBean!!.report[i]
            datas.add(reportBean)
        }

        examAdapter.data = datas

        findViewById<RecyclerView>(R.id.recycler_view_report).adapter = examAdapter

        // A transparent divider, so it only adds the divider dimension as spacing between cards.
        val px = resources.getDimensionPixelSize(R.dimen.divider)
        val itemDecoration =
            RecyclerViewItemDecoration.Builder(mThis).color(Color.TRANSPARENT)
                .thickness(px).create()
        findViewById<RecyclerView>(R.id.recycler_view_report).addItemDecoration(itemDecoration)
    }

    fun initRecommend() {
        // != false is true when push is null or empty, so the section is hidden in both cases.
        if (reportBean?.push?.isEmpty() != false) {
            //隐藏
            findViewById<LinearLayout>(R.id.ll_recommend).visibility = View.GONE
            return
        }
        findViewById<LinearLayout>(R.id.ll_recommend).visibility = View.VISIBLE
        val productGridAdapter = ProductGridAdapter()
        // position indexes the adapter's current data, which is the push list set below.
        productGridAdapter.setOnItemClickListener { _, _, position ->
            val bean = productGridAdapter.data[position]
            ProductDetailActivity.start(mThis, bean.prodID)
        }
        findViewById<RecyclerView>(R.id.recycler_view_prod).layoutManager = GridLayoutManager(mThis, 2)
        findViewById<RecyclerView>(R.id.recycler_view_prod).adapter = productGridAdapter

        val datas = reportBean?.push
        // The early return above has already excluded a null or empty push.
        productGridAdapter.data = datas!!
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_entrance_report
    }
}
