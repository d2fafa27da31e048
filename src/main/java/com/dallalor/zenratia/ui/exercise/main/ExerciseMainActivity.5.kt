package com.dallalor.zenratia.ui.exercise.main

import android.content.pm.ActivityInfo
import android.text.TextWatcher
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.dallalor.core.util.GlideEngine
import com.dallalor.core.util.KeyBoardUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.SelectImageBaseActivity
import com.dallalor.zenratia.bean.ExerciseNoteBean
import com.dallalor.zenratia.data.chatAI
import com.dallalor.zenratia.entity.PaperAnswerBean
import com.dallalor.zenratia.ui.common.ImagePagerActivity
import com.dallalor.zenratia.ui.exercise.data.ExerciseIntro
import com.dallalor.zenratia.ui.exercise.sheet.ExerciseCardSheetDialog
import com.dallalor.zenratia.ui.paper.ImageBean
import com.dallalor.zenratia.util.AppUtil
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia

class ExerciseMainActivity : SelectImageBaseActivity(), TextWatcher {

    var tryReqFlowIDCount: Int = 0
    var reqFlowID = false
    private var curIndex: Int = 0
    private var doType = 0
    private var mPaperArrList: ArrayList<ExerciseIntro>? = null
    private var smAnswerList: ArrayList<PaperAnswerBean>? = null
    private var smPaperArrList: ArrayList<ExerciseIntro>? = null
    private lateinit var loadPageHolder: LoadPageHolder
    private var attachs: ArrayList<String>? = null
    private val MAX_NUMBER = 6
    private var hasSubmitted = false
    private var wantPosition = 0
    private var mCardSheetDialog: ExerciseCardSheetDialog? = null
    private var isCloseTipSubmitPaper = false

    private fun showExerciseView() {

        loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
        findViewById<TextView>(R.id.tv_question_total).text = mPaperArrList?.size.toString()

        nextEx()

        if (param.tryDo == 0 && doType == 0 && param.serviceType == 2 && !isCloseTipSubmitPaper) {
            findViewById<RelativeLayout>(R.id.rl_tip_submit_paper).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.rl_tip_submit_paper).visibility = View.GONE
        }

        // The AI entry is set up only while it is still hidden and chatAI is on, so it is not set
        // up twice.
        if (findViewById<LottieAnimationView>(R.id.lav_ai_chat_entry).visibility == View.GONE && chatAI) {
            AppUtil.initAiChatEntry(findViewById<LottieAnimationView>(R.id.lav_ai_chat_entry))
        }

    }

    private fun getEBankExercise(exerciseID: String) {

        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)

        eBankViewModel.getEBankExercise(exerciseID)

    }

    private fun reqMyAnswer() {

        // Answers are only fetched with a non-empty flow ID outside try mode, and serviceType 5 is
        // never fetched.
        if (param.paperFlowID != null && param.paperFlowID.isNotEmpty() && param.tryDo == 0) {
            if (param.serviceType == 0) {
                if (param.isContinue && param.studyType == "4") {
                    // Answers are requested only when neither answers nor questions are cached.
                    if (smAnswerList.isNullOrEmpty() && smPaperArrList.isNullOrEmpty()) {
                        paperViewModel.getMyAnswers(param.paperFlowID)
                    }

                }
            } else if (param.serviceType > 0 && param.serviceType != 5) {

                if (param.doType == 0) {
                    if (param.isContinue) {
                        paperViewModel.getMyAnswers(param.paperFlowID)
                    }
                } else {
                    if (smAnswerList.isNullOrEmpty() && smPaperArrList.isNullOrEmpty()) {
                        paperViewModel.getMyAnswers(param.paperFlowID)
                    }

                }

            }
        }
    }

    /**
     * 获取流水码
     */
    private fun getStudyFlowID() {
        if (param.doType == 0 && param.tryDo == 0) {
            if (param.serviceType == 1) {
                // The mistake book (serviceType 1) needs no flow ID.
                return
            }
            if (param.flowID.isNullOrEmpty() && !reqFlowID) {
                // The flag is set before the request so repeated calls while flowID is still empty
                // do not start a second request.
                reqFlowID = true
                paperViewModel.getStudyFlowID(
                    param.flowContentID,
                    param.flowContentType
                )
            }
        }
    }

    /**
     * 根据题目ID查找题目
     */
    private fun getQuestion(exerciseID: String): ExerciseIntro? {
        if (mPaperArrList != null) {
            for (intro in mPaperArrList!!) {
                if (intro.exerciseID == exerciseID) {
                    return intro
                }
            }
        }
        return null
    }

    /**
     * 把我的答案合并到题目上
     */
    private fun mergeQuestionAnswer() {
        // Existing answers in doType 0 for serviceType 2 or 3 mean the paper counts as already
        // submitted.
        if (doType == 0 && !smAnswerList.isNullOrEmpty() && (param.serviceType == 2 || param.serviceType == 3)) {
            hasSubmitted = true
        }
        if (!mPaperArrList.isNullOrEmpty() && !smAnswerList.isNullOrEmpty()) {
            smAnswerList?.forEach {
                // Answers whose exerciseID matches no question are skipped.
                val question = getQuestion(it.exerciseID)
                question?.beforeAnswer = it
                question?.exItem?.answer = it
            }
            // The views are refreshed only after every answer is merged, so the card sheet sees
            // the full set.
            updateAnswer()
            mCardSheetDialog?.notifyDataChanged()
        }
    }

    /**
     * 查找答案
     */
    private fun getAnswer(exerciseID: String): PaperAnswerBean? {
        if (smAnswerList?.isNotEmpty() == true) {
            for (i in 0 until smAnswerList!!.size) {
                if (smAnswerList!![i].exerciseID == exerciseID) {
                    return smAnswerList!![i]
                }
            }
        }
        return null

    }

    /**
     * 图片数量
     */
    private fun changePicCount() {
        // The shared builder is cleared first so the previous count is not appended to.
        sbCount.setLength(0)
        var localSize = 0;
        for (imgBean in imageDatas) {
            // The "empty_add" entry is the add tile, not an image, so it is left out of the count,
            // e.g. three images plus the tile shows "3/6 张".
            if (imgBean.localPath != "empty_add") {
                localSize += 1
            }
        }
        sbCount.append(localSize)
            .append("/6 张")
        findViewById<TextView>(R.id.tv_pic_count).text = sbCount.toString()
    }

    /**
     * 显示大图
     */
    private fun showLargeImage(bean: ImageBean) {
        KeyBoardUtil.hideKeyBoard(this)
        val showImages = ArrayList<String>()
        // A remote fileUrl takes priority over the local path.
        if (!bean.fileUrl.isNullOrEmpty()) {
            showImages.add(bean.fileUrl!!)
        } else if (!bean.localPath.isNullOrEmpty()) {
            showImages.add(bean.localPath!!)
        }
        if (showImages.isNotEmpty()) {
            ImagePagerActivity.showActivity(this, showImages, 0, true)
        } else {
            ToastUtil.showToastShort("没有图片数据")
        }
    }


    override fun selectPic() {
        val temp = ArrayList<LocalMedia>()
        for (i in imageDatas) {
            if (i.localMedia != null)
                temp.add(i.localMedia!!)
        }

        val attachsSize = if (attachs.isNullOrEmpty()) 0 else attachs!!.size

        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .setLanguage(0)
            .isPreviewImage(false) //不能预览
            .setSelectedData(temp)
            .setSelectionMode(SelectModeConfig.MULTIPLE)
            .setMaxSelectNum(MAX_NUMBER - attachsSize)
            .setImageEngine(GlideEngine.createGlideEngine())
            .forResult(5)
    }

    override fun refreshData() {
        super.refreshData()

        if (smPaperArrList?.isNotEmpty() == true) {
            // A gotoIndex outside 1 until the list size falls back to 0, e.g. 3 of 10 items gives
            // 3, while 10 or 0 gives 0.
            val position =
                if (param.gotoIndex > 0 && param.gotoIndex < mPaperArrList!!.size) param.gotoIndex else 0
            if (mPaperArrList!![position].exItem != null) {
                // curIndex is set one below the chosen position because showExerciseView() moves
                // on with nextEx() rather than showing curIndex directly.
                curIndex = position - 1
                showExerciseView()
            } else {

                // The exercise at this position has no exItem yet, so the position is kept while
                // that exercise is fetched.
                wantPosition = position
                getEBankExercise(mPaperArrList!![position].exerciseID)

            }

        } else {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
            if (param.serviceType == 1) {
                //错题本
                exerciseViewModel.getMistakeExercise(param.subjectID, param.today)
                // The mistake book loads its own list and skips the paper and exercise paths
                // below.
                return

            }
            if (!param.paperMold.isNullOrEmpty()) {
                wantPosition = param.gotoIndex
                eBankViewModel.getPaperDetail(param.paperID)
            } else if (!param.exerciseIDs.isNullOrEmpty()) {
                var reqPosition = 0
                // The same bounds rule applies here, and wantPosition is only changed when
                // gotoIndex is in range; otherwise the first ID is requested.
                if (param.gotoIndex > 0 && param.gotoIndex < param.exerciseIDs.size) {
                    reqPosition = param.gotoIndex
                    wantPosition = reqPosition
                }
                //多个练习
                getEBankExercise(param.exerciseIDs[reqPosition])
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            }
        }

    }

    /**
     * myNote 我的笔记
     */
    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    private fun fillNote(
        datas: ArrayList<ExerciseNoteBean>?,
        isMe: Boolean,
        isAppend: Boolean = false
    ) {

        // Null or empty data leaves the note views unchanged.
        if (!datas.isNullOrEmpty()) {
            if (isMe) {
                myNoteAdapter.data = datas
                myNoteAdapter.notifyDataSetChanged()

                findViewById<TextView>(R.id.tv_my_note).visibility = View.VISIBLE
                findViewById<View>(R.id.view_mynote_divider).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rv_my_note).visibility = View.VISIBLE


            } else {
                findViewById<TextView>(R.id.tv_empty_note).visibility = View.GONE
                // Appending keeps the notes already shown instead of replacing them.
                if (isAppend) {
                    otherNoteAdapter.addData(datas)
                } else {
                    otherNoteAdapter.data = datas
                }

                otherNoteAdapter.notifyDataSetChanged()
            }
        }
    }
}
