/*
 * Shows the result report for one exam paper. start() puts the card, examination and optional
 * group card IDs into the intent, and initData reads them back. refreshData sets the loading state
 * and asks KaoShiViewModel for the report. The observers set up in bindEvent either show an error
 * through loadPageHolder or store the report and call fillData. fillData draws the score texts,
 * progress indicators, section radar and section list. refreshData uses loadPageHolder, which
 * initView creates, so initView has to run before initData.
 */
package com.dallalor.zenratia.ui.kaoshi.report

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.StringUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.TitleBar
import com.dallalor.core.view.WeightRelativeLayout
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.KaoShiReportBean
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.ui.kaoshi.KaoShiExerciseMainActivity
import com.dallalor.zenratia.ui.kaoshi.KaoShiMainBean
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.KaoShiViewModel
import com.dallalor.zenratia.widget.RadarView

class KaoShiPaperReportActivity : AppBaseActivity() {
  /**
   * cardID and examinationID are read with !! in initData, so start must always be given non-null
   * values for them; groupCardID may be absent.
   */
  lateinit var cardID: String
  lateinit var examinationID: String
  var groupCardID: String? = null

  /**
   * Stays null until the first report is observed; fillData and the radar and list builders return
   * early while it is null.
   */
  var reportBean: KaoShiReportBean? = null
  private lateinit var loadPageHolder: LoadPageHolder

  private val kaoShiViewModel by lazy {
    ViewModelProvider(this)[KaoShiViewModel::class.java]
  }


  companion object {
    /**
     * The extra keys "arg", "arg1" and "arg2" must match the keys read in initData.
     */
    fun start(context: Context, cardID: String, examinationID: String, groupCardID: String? = null) {
      val intent = Intent(context, KaoShiPaperReportActivity::class.java)
      intent.putExtra("arg", cardID)
      intent.putExtra("arg1", examinationID)
      intent.putExtra("arg2", groupCardID)
      context.startActivity(intent)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    selfStatusBarColor = true
    super.onCreate(savedInstanceState)
    setStatusBarFullTransparent()
  }


  override fun initView() {
    super.initView()
    findViewById<TitleBar>(R.id.titlebar).setTitleBgColor(Color.TRANSPARENT)
    // Wraps fl_container so the loading, error and success states can be switched by refreshData
    // and both LiveData observers.
    loadPageHolder = LoadPageHolder(findViewById<android.view.ViewGroup>(R.id.fl_container))
    loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)

    setLayoutParams()
  }

  override fun getLayoutResId(): Int {
    return R.layout.activity_kaoshi_paper_report
  }

  override fun initData() {
    super.initData()
    // A missing extra throws NullPointerException here, before any request is made.
    cardID = intent.getStringExtra("arg")!!
    examinationID = intent.getStringExtra("arg1")!!
    groupCardID = intent.getStringExtra("arg2")
    refreshData()

    val userBean = NetDataManager.userInfoBean
    userBean?.let { user ->
      var nick = user.nickname
      if (nick.isNullOrEmpty()) {
        nick = user.mobile
        // Keeps the first 3 characters and everything from index 7 on, so an 11-character number
        // shows its first 3 and last 4 characters around "****".
        if (!nick.isNullOrEmpty() && nick.length > 8) {
          nick = nick.substring(0, 3) + "****" + nick.substring(7)
        }
        if (StringUtil.isEmpty(nick)) {
          nick = user.fullname
        }
      }
      ImgLoader.displayWithPlaceholder(this, user.avatar, findViewById(R.id.iv_user_head), R.drawable.head_default)
      findViewById<TextView>(R.id.tv_nick).text = nick

    }

  }

  override fun bindEvent() {
    super.bindEvent()

    findViewById<TitleBar>(R.id.titlebar).tv_right.apply {
      text = "查看试卷"
      visibility = View.VISIBLE
      setOnClickListener {
        val params = KaoShiMainBean()
        // With no group, or a group equal to this card, the paper opens as a single paper (type
        // 1). Otherwise it opens the group card with this card preselected (type 2).
        if (groupCardID.isNullOrEmpty() || groupCardID == cardID) {
          params.cardID = cardID
          params.paperType = 1
        } else {
          params.cardID = groupCardID
          params.defaultSubCardID = cardID
          params.paperType = 2
        }
        params.doType = 1
        params.examinationID = examinationID
        KaoShiExerciseMainActivity.start(mThis, params)
      }
    }

    kaoShiViewModel.errorLiveData.observe(this) { bean: LiveDataErrorBean ->
      showEmptyOrError(loadPageHolder, bean)
    }

    // Every emission replaces reportBean and redraws the whole page from it.
    kaoShiViewModel.kaoShiReportLiveData.observe(this) { bean: KaoShiReportBean ->
      loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
      reportBean = bean
      fillData()
    }

  }

  override fun onClick(v: View?) {
    super.onClick(v)
    when (v?.id) {
      // Redraws from the cached report without a new request.
      R.id.tv_test -> {
        fillData()
      }
    }
  }

  override fun refreshData() {
    super.refreshData()
    loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)

    // The result comes back asynchronously through the kaoShiReportLiveData or errorLiveData
    // observers.
    kaoShiViewModel.getPaperReport(cardID, examinationID)
  }

  private fun fillData() {
    val report = reportBean ?: return

    findViewById<TextView>(R.id.tv_paper_title).text = "《${report.title}》"

    findViewById<TextView>(R.id.tv_use_time).text = "本次考试您一共用时${report.useTime}"
    findViewById<TextView>(R.id.tv_paper_score).text = "${report.paperFraction}分"

    if (report.evaluationRemark.isNullOrEmpty()) {
      findViewById<LinearLayout>(R.id.ll_teacher_comments).visibility = View.GONE
    } else {
      findViewById<LinearLayout>(R.id.ll_teacher_comments).visibility = View.VISIBLE
      findViewById<TextView>(R.id.tv_teacher_comments).text = report.evaluationRemark
    }

    findViewById<TextView>(R.id.tv_my_score).text = StringUtil.formatDot(report.fraction, 1)

    val analysis = report.analysePaperInfo
    // Total defaults to 100 when paperFraction does not parse. For example, 45 out of 60 gives 75,
    // and any result above 100 is clamped to 100.
    var total = 100.0
    var fraction = 0
    try {
      total = report.paperFraction.toDouble()
    } catch (ex: Exception) {
    }
    try {
      // If fraction does not parse, the progress stays 0. A zero total with a positive score makes
      // the ratio infinite, so toInt yields Int.MAX_VALUE and the clamp turns it into 100.
      fraction = ((report.fraction.toDouble() / total) * 100).toInt()
      if (fraction > 100) fraction = 100
    } catch (ex: Exception) {
    }
    findViewById<CircularProgressIndicator>(R.id.circle_progress_my_score).setProgress(fraction, true)
    analysis?.let { aly ->

      if (!aly.svgFraction.isNullOrEmpty()) {
        fillScoreRate(findViewById(R.id.tv_avg_score), findViewById(R.id.progress_avg_score), aly.svgFraction)
      }
      if (!aly.maxFraction.isNullOrEmpty()) {
        fillScoreRate(findViewById(R.id.tv_max_score), findViewById(R.id.progress_max_score), aly.maxFraction)
      }
      if (!aly.minFraction.isNullOrEmpty()) {
        fillScoreRate(findViewById(R.id.tv_min_score), findViewById(R.id.progress_min_score), aly.minFraction)
      }
      // The surpass rate is filled only when the report enables ranking.
      if (report.isShowRanking == 1) {
        findViewById<TextView>(R.id.tv_surpass_rate).text = "${aly.surpassAccuracy}%"
      }

    }

    // The radar is shown only with at least three sections; zero to two sections hide it.
    if (report.structure.isNullOrEmpty() || report.structure.size <= 2) {
      findViewById<WeightRelativeLayout>(R.id.rl_radar).visibility = View.GONE
    } else {
      findViewById<WeightRelativeLayout>(R.id.rl_radar).visibility = View.VISIBLE

      initScoreRadar()
    }


    initExamScoreList()
  }

  /**
   * Uses the same percent-of-paper-total rule as the main score, but the text keeps 2 decimals
   * instead of 1.
   */
  private fun fillScoreRate(scoreTextView: TextView, processView: LinearProgressIndicator, score: String) {
    var total = 100.0
    var fraction = 0
    try {
      total = reportBean!!.paperFraction.toDouble()
    } catch (ex: Exception) {
    }

    scoreTextView.text = StringUtil.formatDot(score, 2)
    try {
      fraction = ((score.toDouble() / total) * 100).toInt()
      if (fraction > 100) fraction = 100
    } catch (ex: Exception) {
    }

    processView.setProgress(fraction, true)
  }

  fun initScoreRadar() {
    val report = reportBean ?: return

    val names = ArrayList<String>()
    val values = ArrayList<Double>()
    report.structure.forEach {
      var title = it.title ?: ""
      // Titles longer than 20 characters are cut to 20 characters plus "..." so the radar labels
      // stay short.
      if (title.length > 20) {
        title = title.substring(0, 20) + "..."
      }
      names.add(title)

      var pro = 0.0
      try {
        // Each section value is its score share on a 0 to 1 scale, for example 8 of 10 gives 0.8;
        // text that does not parse leaves 0.0.
        pro = it.fraction.toDouble() / it.totalFraction.toDouble()
      } catch (ex: Exception) {

      }
      values.add(pro)
    }

    findViewById<RadarView>(R.id.radar_view).setData(names, values, 4)
  }

  /**
   * Builds radar values from each section's evaluationIndex, scaled against the report's
   * evaluationCount instead of score shares.
   */
  fun initRankRadar() {
    val report = reportBean ?: return
    val names = ArrayList<String>()
    val values = ArrayList<Double>()

    report.structure.forEach {
      // Raises evaluationCount on reportBean itself to the largest evaluationIndex, so the change
      // persists across calls.
      if (it.evaluationIndex > report.evaluationCount) {
        report.evaluationCount = it.evaluationIndex
      }

      val v = it.title ?: ""
      names.add(v)
    }
    // A count of 0 is raised to 1 so the single-level branch below is used.
    if (report.evaluationCount == 0) {
      report.evaluationCount = 1
    }
    report.structure.forEach {

      if (report.evaluationCount > 1) {
        // For example, with a count of 5 an index of 2 maps to 2 / 4 = 0.5.
        values.add(it.evaluationIndex * 1.0 / (report.evaluationCount - 1).toDouble())
      } else {
        // With only one level, the values become 0 or 1.
        if (it.evaluationIndex == 0) {
          values.add(0.0)
        } else {
          values.add(1.0)
        }
      }

    }

    findViewById<RadarView>(R.id.radar_view).setData(names, values, report.evaluationCount)
  }

  fun initExamScoreList() {
    val report = reportBean ?: return

    // A new adapter is created on every fillData call; with no sections, it keeps its default
    // data.
    val reportAdapter = KaoShiReportGroupInfoAdapter()
    if (!report.structure.isNullOrEmpty())
      reportAdapter.data = report.structure
    findViewById<RecyclerView>(R.id.recycler_view_report).adapter = reportAdapter
  }

  private fun setLayoutParams() {
    // On pad layouts only, the radar width is set to the screen width minus the d_60dp dimension;
    // onConfigurationChanged applies it again.
    if (AppUtil.isFitPadUI()) {
      val radarWidth = HlsApp.instance.screenWidth - resources.getDimensionPixelSize(R.dimen.d_60dp)
      findViewById<WeightRelativeLayout>(R.id.rl_radar).apply {
        layoutParams.width = radarWidth
        requestLayout()
      }
    }
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    setLayoutParams()
  }
}
