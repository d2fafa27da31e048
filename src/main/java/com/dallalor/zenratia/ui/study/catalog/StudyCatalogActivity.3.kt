package com.dallalor.zenratia.ui.study.catalog

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Message
import com.easefun.polyvsdk.util.PolyvScreenUtils
import com.easefun.polyvsdk.video.PolyvVideoView
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.CatalogContentBean
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.entity.VideoExerciseBean
import com.dallalor.zenratia.entity.req.ReqStudyFlowBean
import com.dallalor.zenratia.ui.appraise.AppraiseActivity
import com.dallalor.zenratia.ui.appraise.AppraiseContentBean
import com.dallalor.zenratia.ui.feedback.VideoFeedbackActivity
import com.dallalor.zenratia.ui.paper.video_point.VideoPointExerciseActivity
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity
import com.dallalor.zenratia.ui.study.ProdStudyInfo
import com.dallalor.zenratia.ui.study.question.QuestionSubmitActivity
import com.dallalor.zenratia.util.AppUtil

class StudyCatalogActivity : AppBaseActivity() {
    var videoExerciseList: ArrayList<VideoExerciseBean>? = null
    lateinit var catalogFragment: StudyCatalogFragment
    private var fileType = 0
    private var fromDetail = false
    private lateinit var reqBean: ReqStudyFlowBean
    private lateinit var headsetReceiver: HeadsetReceiver
    private var vid: String? = null

    companion object {
        /**
         * Lives in the companion, so it is shared by every instance of this activity.
         */
        private var activeVideo: CatalogContentBean? = null
        private const val WHAT_HEART_BEAT = 600
    }

    fun gotoAskTeacher() {
        activeVideo?.let {
            if (NetworkUtil.isNetworkAvailable()) {
                QuestionSubmitActivity.start(mThis, mProdInfo.specID, it.ID.toString(),
                        findViewById<PolyvVideoView>(R.id.polyv_video_view).currentPosition)
                // Pauses playback while the user is on the question page.
                autoPauseVideo()
            } else ToastUtil.showNetUnAvailableToast()
        } ?: ToastUtil.showToastShort("数据丢失，稍后再试")
    }

    fun gotoVideoComment() {
        activeVideo?.let {
            if (NetworkUtil.isNetworkAvailable()) {
                val content = AppraiseContentBean().apply {
                    targetID = it.prodContentID
                    targetType = 2
                    prodSpecsID = mProdInfo.specID
                    targetName = it.prodContentName
                }
                AppraiseActivity.start(mThis, content)
                autoPauseVideo()
            } else ToastUtil.showNetUnAvailableToast()
        }
    }

    fun gotoPlayVideoFeedback() {
        autoPauseVideo()
        VideoFeedbackActivity.start(mThis, mProdInfo.prodID, mProdInfo.specID, vid)
    }

    fun gotoProdDetail() {
        // When opened from the detail page, finishing returns to it instead of stacking another
        // detail page.
        if (fromDetail) finish() else ProductDetailActivity.start(mThis, mProdInfo.prodID, mProdInfo.specID, true)
    }

    override fun initData() {
        // Throws if the "arg" extra is missing or is not a ProdStudyInfo.
        mProdInfo = intent.getSerializableExtra("arg") as ProdStudyInfo
        fromDetail = intent.getBooleanExtra("arg1", false)
        reqBean = ReqStudyFlowBean()
        catalogFragment = StudyCatalogFragment()
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    WHAT_AUTO_PLAY_NEXT, WHAT_AUTO_PLAY_LOOP -> {
                        // Clears the previous video's ids before the fragment starts the next
                        // bean.
                        vid = null
                        playVideoId = null
                        val tempBean = msg.obj as? CatalogContentBean
                        tempBean?.let { bean -> catalogFragment?.startPlay(bean) }
                    }
                    WHAT_PLAY_PROGRESS -> {
                        videoExerciseList?.let { list ->
                            if (list.isEmpty()) return
                            val curMillis = findViewById<PolyvVideoView>(R.id.polyv_video_view).currentPosition
                            // Rounds to the nearest second so the one-second poll can hit an exact
                            // appearSeconds, e.g. 2499 ms gives 2 and 2500 ms gives 3.
                            val curSecond = (curMillis + 500) / 1000
                            val jumpBean = list.firstOrNull { bean -> curSecond == bean.appearSeconds }
                            // Only an exercise with showCount 0 opens. The return skips
                            // rescheduling, so progress polling stops once the exercise starts.
                            jumpBean?.takeIf { it.showCount == 0 }?.let {
                                VideoPointExerciseActivity.start(mThis, it.videoID, it.questionIDs, it.isSkip)
                                return
                            }
                            mHandler.sendEmptyMessageDelayed(WHAT_PLAY_PROGRESS, 1000)
                        }
                    }
                    WHAT_PLAY_RECORD -> {
                        LogUtil.writeDebug("时间到了作记录")
                        recordVideoFlow()
                        // Restarts the flow window at server time right after recording, so each
                        // record covers only the next RECORD_TIME interval.
                        reqBean.flowStartTime = TimeUtil.getyMdHmsFormatStr(AppUtil.getServerTime())
                        mHandler.sendEmptyMessageDelayed(WHAT_PLAY_RECORD, RECORD_TIME)
                    }
                    WHAT_HEART_BEAT -> {
                        GlobalScopeNetManager.studyHeartBeat(mThis)
                        // Reschedules itself, so a heartbeat goes out every 30 seconds until this
                        // message is removed from the handler.
                        mHandler.sendEmptyMessageDelayed(WHAT_HEART_BEAT, 30 * 1000L)
                    }
                }
            }
        }
        initPlayErrorView()
        PolyvScreenUtils.generateHeight16_9(this)
        fileType = 0
        initNetworkDetection(fileType)
        var filter = IntentFilter()
        filter.addAction(Intent.ACTION_HEADSET_PLUG)
        headsetReceiver = HeadsetReceiver()
        registerReceiver(headsetReceiver, filter)
        if (AppUtil.isFitPadUI()) {
            reLayout()
        } else {
            supportFragmentManager.beginTransaction()
                    .add(com.zenratia.A6072114656807.R.id.fl_catalog_container, catalogFragment)
                    .commit()
        }
        refreshData()
    }

    /**
     * 耳机插拔监听器
     */
    inner class HeadsetReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if (intent.hasExtra("state")) {
                // A state of 0 means unplugged and 1 means plugged. Other values, or a missing
                // extra, leave useHeadset unchanged.
                if (intent.getIntExtra("state", 0) == 0) {
                    useHeadset = false
                } else if (1 == intent.getIntExtra("state", 0)) {
                    useHeadset = true
                }
            }
        }
    }
}
