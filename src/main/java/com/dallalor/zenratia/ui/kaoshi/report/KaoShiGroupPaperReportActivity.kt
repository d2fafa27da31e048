/*
 * Shows the score report for a grouped exam paper. initData reads the answer-card and examination
 * IDs from the launching intent and asks KaoShiViewModel for the report, while the load-state
 * holder shows loading until the report or an error arrives. Each report the LiveData emits is
 * stored in reportBean and drawn by fillData: the title, time used, my score, progress bars scaled
 * against the paper total, and a list of sub-papers whose clicks open KaoShiPaperReportActivity.
 * The header avatar and nickname come from NetDataManager.userInfoBean.
 */
package com.dallalor.zenratia.ui.kaoshi.report

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.google.android.material.progressindicator.LinearProgressIndicator
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.StringUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.KaoShiPaperBean
import com.dallalor.zenratia.bean.KaoShiReportBean
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.viewmodel.KaoShiViewModel
import kotlinx.android.synthetic.main.activity_kaoshi_group_paper_report.*

//套卷报告
class KaoShiGroupPaperReportActivity: AppBaseActivity() {

    // Set in initData from the "arg" and "arg1" extras before refreshData passes both to the view
    // model.
    lateinit var cardID: String
    lateinit var examinationID: String
    private val kaoShiViewModel by lazy { ViewModelProvider(this)[KaoShiViewModel::class.java] }
    // Stays null until the first report is emitted, and fillData returns early while it is null,
    // so a tv_test click before loading draws nothing.
    var reportBean: KaoShiReportBean? = null

    private lateinit var loadPageHolder: LoadPageHolder

    override fun onCreate(savedInstanceState: Bundle?) {
        //自己给状态栏设置一个颜色
        selfStatusBarColor = true
        super.onCreate(savedInstanceState)
        setStatusBarFullTransparent()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_kaoshi_group_paper_report
    }

    override fun initView() {
        super.initView()

        titlebar.setTitleBgColor(Color.TRANSPARENT)

        // refreshData and both observers use loadPageHolder, so it has to exist before any of them
        // runs.
        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)

    }

    override fun initData() {
        super.initData()

        val intent = intent
        // The !! throws if an extra is missing; start always puts both.
        cardID = intent.getStringExtra("arg")!!
        examinationID = intent.getStringExtra("arg1")!!

        refreshData()

        //头像昵称
        NetDataManager.userInfoBean?.apply {
            // Falls back to the mobile number when the nickname is empty, masking its middle:
            // "12345678901" (longer than 8) gives "123" + "****" + "8901".
            var nickname = nickname
            if (nickname.isNullOrEmpty()) {
                nickname = mobile
                //获取前三位和后四位
                if (!nickname.isNullOrEmpty() && (nickname.length > 8)) {
                    val begin = nickname.substring(0, 3)
                    val end = nickname.substring(7)
                    nickname = "$begin****$end"
                }
                // If mobile is empty too, fullname is used.
                if (nickname.isNullOrEmpty()) {
                    nickname = fullname
                }
            }
            val iv_user_head = findViewById<ImageView>(R.id.iv_user_head)
            // Inside apply, this is the user bean, so the activity is named explicitly as the
            // context.
            ImgLoader.displayWithPlaceholder(this@KaoShiGroupPaperReportActivity, avatar, iv_user_head, R.drawable.head_default)

            val tv_nick = findViewById<TextView>(R.id.tv_nick)
            tv_nick.text = nickname
        }


    }

    override fun bindEvent() {
        super.bindEvent()
        kaoShiViewModel.errorLiveData.observe(this) {
            showEmptyOrError(loadPageHolder, it)
        }

        // Every emission replaces reportBean and draws the whole report again.
        kaoShiViewModel.kaoShiGroupReportLiveData.observe(this) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)

            reportBean = it
            fillData()

        }

    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(v: View?) {
        super.onClick(v)

        when (v?.id) {
            R.id.tv_test -> {
                fillData()
            }
        }

    }

    override fun refreshData() {
        super.refreshData()

        // Each refresh shows the loading state again until the view model answers.
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        kaoShiViewModel.getPaperGroupReport(cardID, examinationID)
    }

    @SuppressLint("SetTextI18n")
    private fun fillData() {
        val reportBean = this.reportBean ?: return
        titlebar.setTitle(reportBean.title)
        tv_use_time.text = "本次考试您一共用时${reportBean.useTime}"
        tv_paper_score.text = reportBean.paperFraction + "分"
        tv_my_score.text = StringUtil.formatDot(reportBean.fraction, 1)

        val analysePaperInfo = reportBean.analysePaperInfo
        // Stays 100 if paperFraction is not numeric.
        var totalScoreValue = 100.0
        try {
            totalScoreValue = reportBean.paperFraction.toDouble()
        } catch (e: Exception) {
        }
        var myScoreSvg = 0
        try {
            // Percent of the paper total, truncated: fraction "45" of paperFraction "60" gives 75.
            // Values over 100 are capped. A non-numeric fraction leaves 0, and a total of 0 gives
            // Infinity, which toInt turns into a large value that the cap brings down to 100.
            myScoreSvg = (reportBean.fraction.toDouble() / totalScoreValue * 100).toInt()
            if (myScoreSvg > 100) {
                myScoreSvg = 100
            }
        } catch (e: Exception) {
        }
        circle_progress_my_score.setProgress(myScoreSvg, true)
        // Each comparison row is filled only when its value is non-empty; otherwise its views keep
        // whatever they already show.
        if (analysePaperInfo != null) {
            if (!analysePaperInfo.svgFraction.isNullOrEmpty()) {
                fillScoreRate(
                    tv_avg_score,
                    progress_avg_score,
                    analysePaperInfo.svgFraction
                )
            }
            if (!analysePaperInfo.maxFraction.isNullOrEmpty()) {
                fillScoreRate(
                    tv_max_score,
                    progress_max_score,
                    analysePaperInfo.maxFraction
                )
            }
            if (!analysePaperInfo.minFraction.isNullOrEmpty()) {
                fillScoreRate(
                    tv_min_score,
                    progress_min_score,
                    analysePaperInfo.minFraction
                )
            }
            // The surpass rate appears only when isShowRanking is exactly 1.
            if (reportBean.isShowRanking == 1) {
                tv_surpass_rate.text = "${analysePaperInfo.surpassAccuracy}%"
            }
        }
        // Runs even when analysePaperInfo is null.
        fillSubPaper()
    }

    // Scales one score against the paper total the same way as the circle in fillData, and shows
    // the score with 2 decimals. It is only called from fillData after reportBean has been checked
    // for null, which the !! relies on.
    private fun fillScoreRate(
        scoreTextView: TextView,
        processView: LinearProgressIndicator,
        score: String
    ) {
        var totalScoreValue = 100.0
        try {
            totalScoreValue = reportBean!!.paperFraction.toDouble()
        } catch (e: Exception) {
        }
        scoreTextView.text = StringUtil.formatDot(score, 2)
        var scoreRate = 0
        try {
            scoreRate = (score.toDouble() / totalScoreValue * 100).toInt()
            if (scoreRate > 100) {
                scoreRate = 100
            }
        } catch (e: Exception) {
        }
        processView.setProgress(scoreRate, true)
    }

    /**
     * 填充子试卷
     */
    private fun fillSubPaper() {
        val subList = reportBean?.sonUserPaper
        // With no sub-papers, any adapter set by an earlier fill stays in place.
        if (subList.isNullOrEmpty()) {
            return
        }
        // A new adapter is built on every fill.
        val adapter = ReportSubPaperAdapter()
        adapter.data = subList
        recycler_view_sub_paper.adapter = adapter

        adapter.setOnItemClickListener { _, _, position ->
            clickPaperItem(adapter.getItem(position))
        }
    }

    private fun clickPaperItem(item: KaoShiPaperBean) {
        // Opens the clicked sub-paper's report with the same examination and card IDs.
        KaoShiPaperReportActivity.start(mThis, item.ID, examinationID, cardID)
    }

    companion object {
        /**
         * @param cardID 答题卡ID
         * @param examinationID 考试ID
         */
        fun start(context: Context, cardID: String, examinationID: String) {
            // The extra keys must match the ones initData reads.
            val intent = Intent(context, KaoShiGroupPaperReportActivity::class.java)
            intent.putExtra("arg", cardID)
            intent.putExtra("arg1", examinationID)
            context.startActivity(intent)
        }
    }
}
