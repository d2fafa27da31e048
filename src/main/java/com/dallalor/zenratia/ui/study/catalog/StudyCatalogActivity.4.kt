package com.dallalor.zenratia.ui.study.catalog

import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.easefun.polyvsdk.player.PolyvPlayerMediaController
import com.easefun.polyvsdk.util.PolyvNetworkDetection
import com.easefun.polyvsdk.video.PolyvVideoView
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.TitleBar
import com.dallalor.core.view.WeightImageView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.CatalogContentBean
import com.dallalor.zenratia.bean.TeacherBean
import com.dallalor.zenratia.data.chatAI
import com.dallalor.zenratia.db.StudyRecordManager
import com.dallalor.zenratia.entity.ProdDetailEntity
import com.dallalor.zenratia.entity.VideoExerciseBean
import com.dallalor.zenratia.ui.product.detail.ProdTeacherAdapter
import com.dallalor.zenratia.ui.teacher.TeacherDetailGroupActivity
import com.dallalor.zenratia.util.AppUtil

// Part of StudyCatalogActivity: this file shows the part that wires up live data
// observers in bindEvent, loads the product content, fills the header and teacher
// list, and handles the network detection for flow-based playback.
// Members of the class used here but declared elsewhere:
//   private fun getUserViewModel(): UserViewModel
//   private fun getStudyViewModel(): StudyViewModel
//   val mProdInfo: ProdStudyInfo
//   fun prePlayVideo(mode: PlayMode? = null)
//   fun play(aVid: String?, bitrate: Int, startNow: Boolean, isMustFromLocal: Boolean)
//   fun showNewGuide()
//   fun updateVideoView()
class StudyCatalogActivity : AppBaseActivity() {
    companion object {
        private const val WHAT_PLAY_PROGRESS = 0

        /**
         * Kept in the companion object, so the active video is shared by every instance of this
         * activity and outlives any single one.
         */
        @JvmStatic
        private var activeVideo: CatalogContentBean? = null
    }

    lateinit var catalogFragment: StudyCatalogFragment

    lateinit var mHandler: Handler

    private var prodDetail: ProdDetailEntity? = null

    private var collectIng: Boolean = false

    private lateinit var loadPageHolder: LoadPageHolder

    /**
     * Last requested source, reused by the network listener to restart playback when Wi-Fi
     * returns.
     */
    private var vid: String? = null
    private var bitrate: Int = 0
    private var isMustFromLocal: Boolean = false

    private var networkDetection: PolyvNetworkDetection? = null
    private var videoExerciseList: ArrayList<VideoExerciseBean>? = null

    override fun bindEvent() {

        super.bindEvent()
        findViewById<LinearLayout>(R.id.ll_catalog_position).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_catalog_position_h).setOnClickListener(this)
        if (chatAI) {
            findViewById<LottieAnimationView>(R.id.lav_ai_chat_entry).setOnClickListener(this)
        }

        // Every outcome clears collectIng, including errors, so the flag never stays set once a
        // reply has arrived.
        getUserViewModel().errorLiveData.observe(this) { errorBean ->
            collectIng = false
        }
        getUserViewModel().collectLiveData.observe(this) { prodContentId ->
            collectIng = false
            // A collect reply changes the active video only when its content ID matches. Replies
            // for other items leave it untouched.
            if (activeVideo?.prodContentID == prodContentId) {
                activeVideo?.isCollect = 1
                updateVideoView()
            }
        }
        getUserViewModel().delCollectLiveData.observe(this) { prodContentId ->
            collectIng = false
            if (activeVideo?.prodContentID == prodContentId) {
                activeVideo?.isCollect = 0
                updateVideoView()
            }

        }

        getStudyViewModel().errorLiveData.observe(this) { errorBean ->
            if ("getProdStudyContent" == errorBean.type) {
                showEmptyOrError(loadPageHolder, errorBean)
            }
        }
        getStudyViewModel().prodStudyContentLiveData.observe(this) { prodDetail ->
            this.prodDetail = prodDetail
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            // The right title button is shown only when isShow is exactly 1.
            if (prodDetail.info?.isShow == 1) {
                findViewById<TitleBar>(R.id.titlebar).tv_right.visibility = View.VISIBLE
            } else {
                findViewById<TitleBar>(R.id.titlebar).tv_right.visibility = View.GONE
            }
            fillData()
            catalogFragment.setContent(prodDetail.contentList)
            catalogFragment.setProductDetailBean(prodDetail.info)
            catalogFragment.updateData()


            // Jump handling runs only when a video ID was passed in, or when a type "6" entry came
            // with a content ID.
            if (mProdInfo.videoID?.isNotEmpty() == true || (mProdInfo.contentType == "6" && mProdInfo.prodContentID?.isNotEmpty() == true)) {
                var isJump = false
                var contentId: String? = mProdInfo.catalogID
                var roomId: String? = null
                var channelID: String? = null
                var videoName: String? = null
                var prodContentID: String? = null

                mProdInfo.videoID?.let {
                    // A dashed video ID is read as room and channel, e.g. "12-34" gives room "12"
                    // and channel "34". Pieces after the second are ignored.
                    if (it.contains("-")) {
                        val videoArr = mProdInfo.videoID.split("-")
                        if (videoArr.isNotEmpty() && videoArr.size > 1) {
                            isJump = true
                            roomId = videoArr[0]
                            channelID = videoArr[1]
                            videoName = mProdInfo.videoName
                            prodContentID = mProdInfo.prodContentID
                        }
                    } else {
                        // Look for the live replay whose channel ID equals videoID
                        prodDetail.contentList?.forEach { topBean ->
                            if (topBean.contentType == "6") {
                                topBean.contentList?.forEach { catalogTypeBean ->
                                    catalogTypeBean.content.forEach { catalogContent ->
                                        catalogContent.videoID?.let {
                                            if (it.contains("-")) {
                                                val videoArr = catalogContent.videoID.split("-")
                                                if (videoArr.isNotEmpty() && videoArr.size > 1 && videoArr[1] == mProdInfo.videoID) {
                                                    isJump = true
                                                    channelID = videoArr[1]
                                                    roomId = videoArr[0]
                                                    contentId = catalogContent.ID.toString()
                                                    videoName = catalogContent.prodContentName
                                                    prodContentID = catalogContent.prodContentID
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        }

                    }
                }
                // roomId is assigned whenever isJump is set, so the !! holds on this path.
                if (isJump) {
                    AppUtil.gotoPolyvLiveback(
                        mThis,
                        roomId!!,
                        channelID,
                        contentId,
                        prodContentID,
                        mProdInfo.prodID,
                        mProdInfo.specID,
                        prodDetail.info.problemStatus,
                        videoName
                    )
                } else {
                    // Open a matching live replay, otherwise mark the matching video as active
                    prodDetail.contentList?.forEach { topBean ->
                        if (topBean.contentType == "6") {
                            topBean.contentList?.forEach { catalogTypeBean ->
                                catalogTypeBean.content.forEach { catalogContent ->
                                    if (catalogContent.videoID == mProdInfo.videoID || catalogContent.prodContentID == mProdInfo.prodContentID) {
                                        if (catalogContent.videoID?.contains("-") == true) {
                                            val videoArr = catalogContent.videoID.split("-")
                                            if (videoArr.isNotEmpty() && videoArr.size > 1) {
                                                channelID = videoArr[1]
                                                roomId = videoArr[0]
                                                contentId = catalogContent.ID.toString()
                                                AppUtil.gotoPolyvLiveback(
                                                    mThis,
                                                    roomId!!,
                                                    channelID,
                                                    contentId,
                                                    catalogContent.prodContentID,
                                                    mProdInfo.prodID,
                                                    mProdInfo.specID,
                                                    prodDetail.info.problemStatus,
                                                    catalogContent.prodContentName
                                                )
                                            }
                                        } else {
                                            activeVideo = catalogContent
                                        }


                                    }
                                }
                            }
                        }

                    }
                    // Once a video is active, the catalog switches to the type "6" tab and redraws
                    // before preparing playback.
                    if (activeVideo != null) {
                        catalogFragment.changeTab("6")
                        catalogFragment.notifyAdapterChanged()
                        prePlayVideo()
                    }

                }


            }
            // Stored study records are pushed each time the content arrives.
            StudyRecordManager.tryPushDBStudyRecord()

            // The AI entry is set up whenever content loads, but it gets a click listener only
            // when chatAI is on.
            AppUtil.initAiChatEntry(findViewById<LottieAnimationView>(R.id.lav_ai_chat_entry))
            showNewGuide()
        }

        getStudyViewModel().videoPointExercisesLiveData.observe(this) {
            this.videoExerciseList = it
            // Any pending progress message is dropped first, so a new list never leaves two
            // progress loops running.
            mHandler.removeMessages(WHAT_PLAY_PROGRESS)
            // The progress check restarts after one second, and only when the video has point
            // exercises.
            if (!videoExerciseList.isNullOrEmpty()) {
                mHandler.sendEmptyMessageDelayed(WHAT_PLAY_PROGRESS, 1000)
            }
        }

    }

    override fun refreshData() {
        // The result arrives through the observers set up in bindEvent, which then set SUCCESS or
        // the error state.
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        getStudyViewModel().getProdStudyContent(mProdInfo.prodID, mProdInfo.specID)
    }

    private fun fillData() {
        // Requires prodDetail to be set. The only caller here runs right after the content
        // observer assigns it.
        val detailInfo = this.prodDetail!!.info
        findViewById<TextView>(R.id.tv_prod_name).text = detailInfo.prodName
        ImgLoader.display(mThis, detailInfo.prodMainDiagram, findViewById<WeightImageView>(R.id.iv_prod_logo))
        findViewById<TextView>(R.id.tv_valid_date).text = detailInfo.prodValid
        val teacherList = prodDetail!!.teacherList
        if (teacherList.isNullOrEmpty()) {
            findViewById<RecyclerView>(R.id.rv_teacher).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.rv_teacher).visibility = View.VISIBLE
            // A fresh layout manager and adapter are attached on every load, replacing the
            // previous list.
            findViewById<RecyclerView>(R.id.rv_teacher).layoutManager = LinearLayoutManager(mThis, RecyclerView.HORIZONTAL, false)
            val adapter = ProdTeacherAdapter()
            adapter.data = teacherList
            findViewById<RecyclerView>(R.id.rv_teacher).adapter = adapter

            adapter.setOnItemClickListener { _, _, position ->
                clickTeacher(adapter.getItem(position))
            }
        }

    }

    private fun clickTeacher(teacherBean: TeacherBean) {
        // Class managers have no detail page, so a tap on one does nothing.
        if (teacherBean.isClassMgr) {
            return
        }

        TeacherDetailGroupActivity.start(mThis, teacherBean)
    }

    private fun initNetworkDetection(fileType: Int) {
        networkDetection = PolyvNetworkDetection(this)
        findViewById<PolyvPlayerMediaController>(R.id.polyv_player_media_controller).setPolyvNetworkDetetion(
            networkDetection,
            findViewById<LinearLayout>(R.id.flow_play_layout),
            findViewById<TextView>(R.id.flow_play_button),
            findViewById<TextView>(R.id.cancel_flow_play_button),
            fileType
        );

        networkDetection!!.setOnNetworkChangedListener { netWorkType ->
            if (findViewById<PolyvVideoView>(R.id.polyv_video_view).isLocalPlay()) {
                return@setOnNetworkChangedListener
            }
            // On mobile data without permission, a playing video is paused and the flow prompt is
            // shown, with its cancel button hidden.
            if (networkDetection!!.isMobileType()) {
                if (!networkDetection!!.isAllowMobile()) {
                    if (findViewById<PolyvVideoView>(R.id.polyv_video_view).isPlaying()) {
                        findViewById<PolyvVideoView>(R.id.polyv_video_view).pause(true)
                        findViewById<LinearLayout>(R.id.flow_play_layout).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.cancel_flow_play_button).visibility = View.GONE
                    }
                }
            } else if (networkDetection!!.isWifiType()) {
                // Wi-Fi acts only when the flow prompt is visible. It then hides the prompt and
                // resumes a prepared player, or starts the stored source again.
                if (findViewById<LinearLayout>(R.id.flow_play_layout).visibility == View.VISIBLE) {
                    findViewById<LinearLayout>(R.id.flow_play_layout).visibility = View.GONE
                    if (findViewById<PolyvVideoView>(R.id.polyv_video_view).isInPlaybackState()) {
                        findViewById<PolyvVideoView>(R.id.polyv_video_view).start()
                    } else {
                        play(vid, bitrate, true, isMustFromLocal)
                    }
                }
            }

        }
    }
}
