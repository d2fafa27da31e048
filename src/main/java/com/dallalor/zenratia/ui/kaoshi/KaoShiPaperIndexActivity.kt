/*
 * Shows an exam paper's intro page and launches the exam screen. initData reads examinationID and
 * cardID from the intent and asks KaoShiViewModel for the paper info; its observer stores
 * kaoShiPaperBean, and fillData copies status and endTime from it and sets the seal, button label
 * and texts. The start button uses that shared state. A status above 2 opens the paper read-only
 * right away. Otherwise the click checks expiry and sub-papers, then calls startExamV2; the
 * startExamInfoLiveData observer builds a KaoShiMainBean with a countdown, starts
 * KaoShiExerciseMainActivity and finishes this page.
 */
package com.dallalor.zenratia.ui.kaoshi

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.easefun.polyvsdk.util.PolyvScreenUtils
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.WeightRelativeLayout
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.KaoShiPaperBean
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.KaoShiViewModel

import org.greenrobot.eventbus.EventBus

class KaoShiPaperIndexActivity : AppBaseActivity() {
    /**
     * Filled from the "arg" and "arg1" extras in initData; cardID keys both the paper request and
     * the stored answer card.
     */
    lateinit var examinationID: String
    lateinit var cardID: String
    var status = 0 //试卷状态： 1未学习，2考试中，3已学完
    /**
     * Only assigned by fillData when status is 2, and parsed with the pattern "yyyy-MM-dd
     * HH:mm:ss".
     */
    var endTime: String? = null
    private val kaoShiViewModel by lazy {
        ViewModelProvider(this)[KaoShiViewModel::class.java]
    }
    companion object {

        /**
         * Without a network, only a toast is shown and no activity is opened.
         */
        fun start(context: Context, examinationID: String, cardID: String) {
            if (NetworkUtil.isNetworkAvailable()) {
                val intent = Intent(context, KaoShiPaperIndexActivity::class.java)
                intent.putExtra("arg", examinationID)
                intent.putExtra("arg1", cardID)
                context.startActivity(intent)
            } else {
                ToastUtil.showNetUnAvailableToast()
            }
        }
    }

    private lateinit var loadPageHolder: LoadPageHolder
    var kaoShiPaperBean:KaoShiPaperBean?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        selfStatusBarColor = true
        super.onCreate(savedInstanceState)
        setStatusBarFullTransparent()
    }

    override fun getLayoutResId(): Int = R.layout.activity_kaoshi_paper_index

    override fun initData() {
        super.initData()
        // The !! throws if an extra is missing, so callers should open this page through start.
        examinationID = intent.getStringExtra("arg")!!
        cardID = intent.getStringExtra("arg1")!!
        // loadPageHolder must exist before refreshData runs below, because refreshData sets its
        // load state.
        loadPageHolder = LoadPageHolder(findViewById<RelativeLayout>(R.id.activity_root), findViewById(R.id.title_placeholder))
        loadPageHolder.setBackgroundClickEnable(false, true)
        setLayoutParams()
        refreshData()
        findViewById<TextView>(R.id.tv_paper_desc).movementMethod = ScrollingMovementMethod.getInstance()
    }

    override fun bindEvent() {
        super.bindEvent()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_start).setOnClickListener(this)

        // Only a failed "getPaperInfo" request changes the page state; other errors just close the
        // progress dialog.
        kaoShiViewModel.errorLiveData.observe(this, Observer {
            dismissProgressDialog()
            if(it.type=="getPaperInfo"){
                showEmptyOrError(loadPageHolder,it)
            }
        })
        // A successful load replaces the stored paper and redraws the page, which also refreshes
        // status and endTime.
        kaoShiViewModel.paperInfoLiveData.observe(this, Observer {
            kaoShiPaperBean=it
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            fillData()
        })
        kaoShiViewModel.startExamInfoLiveData.observe(this, Observer {
            val kaoShiMainBean=KaoShiMainBean()
            kaoShiMainBean.cardID=cardID
            kaoShiMainBean.doType=0
            kaoShiMainBean.paperName=kaoShiPaperBean?.title
            // Type 2 papers carry their sub-papers from the earlier paper-info load; other types
            // take the first entry of newUrl.
            if(it?.type==2){
                kaoShiMainBean.subPaperList=kaoShiPaperBean?.subPaperList
            }else{
                kaoShiMainBean.paperUrl=it.newUrl?.get(0)
            }

            kaoShiMainBean.paperType=it.type
            // 1 when isShowFraction is 1; otherwise 2 if showPaperTime is non-empty, else 1. For
            // example, isShowFraction 0 with a non-empty showPaperTime gives 2.
            kaoShiMainBean.isShowReport=if(kaoShiPaperBean!!.isShowFraction==1) 1 else if(kaoShiPaperBean!!.showPaperTime!=null && kaoShiPaperBean!!.showPaperTime!!.isNotEmpty()) 2 else 1
            kaoShiMainBean.examinationID=examinationID
            // Resuming an exam keeps the real deadline: with endTime 10:30:00 and a server time of
            // 10:28:00, the difference is 120000 ms, so seconds is 120. If parsing fails, the full
            // time limit is used.
            if (status == 2) {
                kaoShiMainBean.isContinue = 1
                try {
                    val currentServerTime = AppUtil.getServerTime()
                    val endTime = TimeUtil.date2TimeStamp(endTime, "yyyy-MM-dd HH:mm:ss")
                    kaoShiMainBean.seconds = ((endTime - currentServerTime) / 1000).toInt()
                } catch (e: Exception) {
                    kaoShiMainBean.seconds = (kaoShiPaperBean!!.timeLimit * 60)
                }
            } else {
                // A fresh attempt gets the whole limit (timeLimit 90 gives 5400 seconds) and
                // clears the stored answer card for this cardID.
                kaoShiMainBean.seconds = (kaoShiPaperBean!!.timeLimit * 60)
                SharePreferencesUtil.removeKey("answerCard" + cardID)
            }
            KaoShiExerciseMainActivity.start(mThis,kaoShiMainBean)
            // Finishing means going back from the exam does not return to this intro page.
            finish()
        })
        // Builds the same bean as the observer above, but takes the URL directly from the emitted
        // value and leaves paperType at its default of 0.
        kaoShiViewModel.paperUrlLiveData.observe(this, Observer{
            dismissProgressDialog()
            val kaoShiMainBean=KaoShiMainBean()
            kaoShiMainBean.cardID=cardID
            kaoShiMainBean.doType=0
            kaoShiMainBean.paperName=kaoShiPaperBean?.title
            kaoShiMainBean.paperUrl=it
            kaoShiMainBean.isShowReport=if(kaoShiPaperBean!!.isShowFraction==1) 1 else if(kaoShiPaperBean!!.showPaperTime!=null && kaoShiPaperBean!!.showPaperTime!!.isNotEmpty()) 2 else 1
            kaoShiMainBean.examinationID=examinationID
            if (status == 2) {
                kaoShiMainBean.isContinue = 1
                try {
                    val currentServerTime = AppUtil.getServerTime()
                    val endTime = TimeUtil.date2TimeStamp(endTime, "yyyy-MM-dd HH:mm:ss")
                    kaoShiMainBean.seconds = ((endTime - currentServerTime) / 1000).toInt()
                } catch (e: Exception) {
                    kaoShiMainBean.seconds = (kaoShiPaperBean!!.timeLimit * 60)
                }
            } else {
                kaoShiMainBean.seconds = (kaoShiPaperBean!!.timeLimit * 60)
                SharePreferencesUtil.removeKey("answerCard" + cardID)
            }
            KaoShiExerciseMainActivity.start(mThis,kaoShiMainBean)
            finish()
        })

    }

    override fun refreshData() {
        super.refreshData()
        // The page stays in LOADING until either the paper-info observer sets SUCCESS or the error
        // observer handles "getPaperInfo".
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        kaoShiViewModel.getPaperInfo(cardID)
    }

    fun fillData() {
        if(kaoShiPaperBean==null) return
        // status is copied here, and both onClick and the start observers read it.
        status=kaoShiPaperBean!!.status
        when (status) {
            1 -> {
                findViewById<ImageView>(R.id.iv_seal).setImageResource(R.drawable.icon_seal_weixuexi)
                findViewById<TextView>(R.id.tv_start).text = "开始考试"
            }
            2-> {
                endTime=kaoShiPaperBean!!.endTime
                findViewById<ImageView>(R.id.iv_seal).setImageResource(R.drawable.icon_seal_zhongtutuichu)
                findViewById<TextView>(R.id.tv_start).text = "继续考试"
           }
            else -> {
                // Any status other than 1 or 2 counts as finished and posts a
                // "kaoshi_paper_status" event with no payload.
                EventBus.getDefault().post(EventEntity("kaoshi_paper_status", null))
                findViewById<ImageView>(R.id.iv_seal).setImageResource(R.drawable.icon_seal_yixuewan)
                findViewById<TextView>(R.id.tv_start).text = "查看试卷"
            }
        }
        findViewById<TextView>(R.id.tv_paper_name).text=kaoShiPaperBean!!.title
        findViewById<TextView>(R.id.tv_score_time).text="试卷总分：${kaoShiPaperBean!!.fraction}分,考试总时长：${kaoShiPaperBean!!.timeLimit}分钟"
        findViewById<TextView>(R.id.tv_paper_desc).text=kaoShiPaperBean!!.remark
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            com.dallalor.core.R.id.iv_back -> {
                onBackPressed()
            }
            R.id.tv_start->{
                // A finished paper opens with doType 1; no URL, sub-papers or time are set, so
                // seconds keeps its default.
                if(status>2){
                    val kaoShiMainBean=KaoShiMainBean()
                    kaoShiMainBean.cardID=cardID
                    kaoShiMainBean.doType=1
                    kaoShiMainBean.paperName=kaoShiPaperBean?.title
                    kaoShiMainBean.examinationID=examinationID
                    KaoShiExerciseMainActivity.start(mThis, kaoShiMainBean)
                    finish()
                }else{
                    if(status==2){
                        // Blocks resuming once the server time in ms has reached the parsed
                        // endTime.
                        val currentServerTime = AppUtil.getServerTime()
                        val endTime = TimeUtil.date2TimeStamp(endTime, "yyyy-MM-dd HH:mm:ss")
                        if(currentServerTime>=endTime){
                            ToastUtil.showToastShort("考试已过期")
                            return
                        }
                    }
                    // A type 2 paper without sub-papers cannot start, so the info is reloaded
                    // instead.
                    if(kaoShiPaperBean?.type ==2 && kaoShiPaperBean?.subPaperList.isNullOrEmpty()){
                        ToastUtil.showToastShort("没有包含试卷信息")
                        refreshData()
                        return
                    }
                    // The dialog is closed by the error or paperUrl observer, or goes away when
                    // the start observer finishes the activity.
                    showProgressDialog()
                    kaoShiViewModel.startExamV2(cardID)}
            }
            else -> {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun setLayoutParams() {
        // Only the pad layout overrides the header height. In landscape it uses the screen height
        // divided by 1.8 (1800 px gives 1000), otherwise 400 dp.
        if (AppUtil.isFitPadUI()) {
            findViewById<WeightRelativeLayout>(R.id.wrl_top_bg).setWeightEnable(false)
            val bgHeight =
                if (PolyvScreenUtils.isLandscape(
                        mThis
                    )
                ) (UIUtil.getDisplayMetrics(mThis).heightPixels / 1.8).toInt() else {
                    UIUtil.dp2px(mThis, 400F)
                }
            val layoutParams: ViewGroup.LayoutParams =
                findViewById<WeightRelativeLayout>(R.id.wrl_top_bg).layoutParams
            layoutParams.height = bgHeight
            findViewById<WeightRelativeLayout>(R.id.wrl_top_bg).layoutParams = layoutParams
        }
    }

    /**
     * Re-applied after rotation because the landscape and portrait heights differ.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setLayoutParams()
    }
}
