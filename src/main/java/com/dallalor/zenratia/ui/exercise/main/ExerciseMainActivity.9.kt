package com.dallalor.zenratia.ui.exercise.main

import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.dallalor.core.util.ListUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.SelectImageBaseActivity
import com.dallalor.zenratia.entity.ExerciseItemBean
import com.dallalor.zenratia.entity.PaperAnswerBean
import com.dallalor.zenratia.entity.req.ReqExercisesWorkBean
import com.dallalor.zenratia.ui.exercise.data.ExerciseIntro
import com.dallalor.zenratia.ui.exercise.util.ExerciseUtil
import com.dallalor.zenratia.ui.paper.ImageBean
import com.dallalor.zenratia.ui.paper.main.PaperShareDialog
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.TextImgUrlUtils
import com.dallalor.zenratia.widget.SingleViewPager
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class ExerciseMainActivity : SelectImageBaseActivity(), TextWatcher {

    lateinit var curExIntro: ExerciseIntro
    lateinit var curPaperQuestion: ExerciseItemBean //当前展示的试题
    private var curIndex: Int = 0

    private var doPaperStartTime: Long = 0
    private var doType: Int = 0
    private var currentPage: Int = 0 // 当前选中页卡的下标

    private var answerChange: Boolean = false
    private var hasSubmitted: Boolean = false

    /**
     * 展示笔记区域
     */
    private var showNote: Boolean = false

    private var wantSubmitPaper = false

    private var mPaperArrList: ArrayList<ExerciseIntro>? = null
    private var uploading: Boolean = false
    private var countSuccess: Int = 0
    private var imgCount: Int = 0

    //当前翻页位置
    var wantPosition: Int = 0
    private var submitPaperIng = false

    private fun submitHomeWork() {
        val paper = ReqExercisesWorkBean()
        paper.workID = param.workID
        paper.exercisesFlowID = param.paperFlowID

        paper.studentWorkID = param.studentWorkID
        paper.submitWorkType = param.submitWorkType
        // exerciseSoureID is sent only for submit types 3 and 4.
        if (paper.submitWorkType == 3 || paper.submitWorkType == 4) {
             paper.exerciseSoureID = param.paperID
        }
        showProgressDialog()
        homeWorkViewModel.submitExercisesWork(paper)
        submitPaperIng = true
        // Clearing message 2 first leaves a single pending 10-second message 2, however often
        // submit is tapped.
        mHandler.removeMessages(2)
        mHandler.sendEmptyMessageDelayed(2, 10000L)
    }

    /**
     * 分享当前试题
     */
    private fun share() {
        if (!this::curPaperQuestion.isInitialized)
            return

        val id = curPaperQuestion.ID
        var tID = curPaperQuestion.storeTopicID
        // Falls back to the question ID when there is no store topic ID.
        if (StringUtil.isEmpty(tID)) {
            tID = id
        }
        val sTxt = TextImgUrlUtils.getTextAndImgsByHtml(curPaperQuestion.stem, null)
        PaperShareDialog(mThis, id, tID, sTxt).show()

    }

    private fun handleAnswerContainer() {
        if (!this::curPaperQuestion.isInitialized) {
            return
        }
        if (curPaperQuestion.isObjective) {
            for (option in curPaperQuestion.options) {
                if (option.check)
                    break
            }
        }
        if (doType > 0) {//允许看答案
            findViewById<LinearLayout>(R.id.ll_answer_container).visibility = View.VISIBLE
            // Load-more is enabled only when notes are shown and a page after the first is
            // selected.
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(showNote && currentPage > 0)
        } else {
            findViewById<LinearLayout>(R.id.ll_answer_container).visibility = View.GONE
        }
    }

    private fun changeEx(isPrev: Boolean) {
        if (isPrev) {
            if (curIndex > 0)
                tryGotoPosition(curIndex - 1)
            else
                ToastUtil.showToastShort("已经是第一题啦!")
        } else {//next
            // On the last question in answering mode, the change flag is cleared so the submit
            // button can be refreshed.
            if (curIndex == mPaperArrList!!.size - 1) {
                if (doType == 0) {
                    answerChange = false
                    updateSubmitBtn()
                }
                ToastUtil.showToastShort("已经是最后一题啦!")
            } else {
                tryGotoPosition(curIndex + 1)
            }
        }
    }

    private fun submitEx(isPrev: Boolean, answerType: Int = 0, isAnimate: Boolean = false) {
        // Without a list nothing can be paged, so the screen closes.
        if (mPaperArrList == null) {
            ToastUtil.showToastShort("数据异常")
            finish()
            return
        }
        // When answers may be viewed, or nothing changed, paging never submits.
        if (doType > 0 || !answerChange) {//直接切换题号
            changeEx(isPrev)
        } else {//答题后进行切换
            // answerType 2 switches without submitting and leaves answerChange set.
            if (answerType == 2) {
                changeEx(isPrev)
                return
            }
            if (!NetworkUtil.isNetworkAvailable()) {
                ToastUtil.showNetUnAvailableToast()
                dismissProgressDialog()
                return
            }
            // Without a flowID, a non-trial, non-mistake exercise cannot be submitted. A flowID is
            // requested and the user has to page again.
            if (param.tryDo == 0 && param.flowID.isNullOrEmpty() && param.serviceType != 1) {
                getStudyFlowID()
                ToastUtil.showToastShort("正在创建学习流水")
                dismissProgressDialog()
                return
            }
            //要求图片上传结束
            if (uploading && !curPaperQuestion.isObjective) {
                ToastUtil.showToastShort("正在上传图片")
                dismissProgressDialog()
                return
            }

            val reference = ArrayList<String>()
            var isRight = 2
            var hasInput: Boolean
            if (curPaperQuestion.isObjective) {
                for (i in curPaperQuestion.options.indices) {
                    if (curPaperQuestion.options[i].check) { //选中
                        reference.add(i.toString())
                    }
                }
                hasInput = reference.isNotEmpty()
            } else {
                hasInput = findViewById<EditText>(R.id.et_answer).text.toString().trim().isNotEmpty()
                // More than one entry in imageDatas counts as input even with empty text.
                if (imageDatas.size > 1)
                    hasInput = true
            }

            if (!hasInput && !answerChange) {
                changeEx(isPrev)
                return
            } else {
                val answer = PaperAnswerBean()
                if (findViewById<LinearLayout>(R.id.ll_et_pic_conainer).visibility == View.VISIBLE) {
                    if (imageDatas.size > 1) {
                        // An image has not finished uploading, so this returns without switching
                        // and with answerChange still true. The user stays on the question.
                        if (countSuccess < imgCount) { //有图片没有上传成功
                            if (!uploading) {
                                tryUploadPic()
                            }
                            ToastUtil.showToastShort("附件还在上传中，请稍等!")
                            return
                        }
                        answer.imgs = ArrayList()
                        for (image: ImageBean in imageDatas) {
                            // Only images with a non-empty fileUrl are sent.
                            if (image.fileUrl?.isNotEmpty() == true) {
                                answer.imgs!!.add(image.fileUrl!!)
                            }
                        }
                    } else {
                        answer.imgs = ArrayList()
                    }
                }

                if (curPaperQuestion.isObjective) {
                    answer.type = 1

                    // 1 only when the chosen indices match the reference in size and content,
                    // otherwise 0. Subjective answers keep 2.
                    isRight = if (curPaperQuestion.reference != null
                            && reference.size == curPaperQuestion.reference.size
                            && ListUtil.isEqualsContent(reference, curPaperQuestion.reference)) {
                        1
                    } else {
                        0
                    }
                } else {
                    answer.type = 2
                }

                answer.exerciseID = curPaperQuestion.ID
                answer.answerStatus = isRight
                if (curPaperQuestion.isObjective) {
                    val answers = ArrayList<Int>()
                    reference.forEach {
                        answers.add(it.toInt())
                    }
                    answer.answer1 = answers
                } else {
                    answer.answer1 = null
                    answer.answer2 = findViewById<EditText>(R.id.et_answer).text.toString().trim()
                }

                val ansList = answer.answer1
                val ansTxt = answer.answer2
                val ansPic = answer.imgs


                // With no options, text or images, nothing is sent, but answerChange is still
                // cleared below and the page still switches.
                if ((ansList == null || ansList.isEmpty())
                        && (ansTxt == null || ansTxt.isEmpty())
                        && (ansPic == null || ansPic.isEmpty())) {
                    dismissProgressDialog()
                } else {
                    val exItem = curExIntro
                    if (param.serviceType == 1) {//是错题练习
                        if (exItem.isLast)
                            showProgressDialog()
                        exerciseViewModel.submitMistakeExercise(exItem, answer)
                        hasSubmitted = true
                    } else {
                        // Time spent, in seconds, is clamped to 1..3600. A 400 ms answer counts as
                        // 1, and 7200 s counts as 3600.
                        var diff = (AppUtil.getServerTime() - doPaperStartTime) / 1000
                        if (diff < 1) {
                            diff = 1
                        } else if (diff > 3600) {
                            diff = 3600
                        }
                        answer.period = diff.toInt()
                        // Throws if paperFlowID is null or not numeric.
                        answer.paperFlowID = param.paperFlowID!!.toInt()
                        answer.flowID = param.flowID
                        answer.subjectID = curPaperQuestion.subjectID
                       if (param.tryDo == 0) {
                           // The answer is only queued in tmpAnswer, not sent, when no answer is
                           // stored yet, answerType is non-zero and submitStatus is still 0.
                           if (exItem.exItem?.answer == null && answerType != 0 && exItem.submitStatus == 0){//保存到提交队列
                               exItem.tmpAnswer = answer
                               exItem.submitStatus = 0
                           } else {
                               if (exItem.isLast)
                                   showProgressDialog()
                               if (param.serviceType == 0) {
                                   exerciseViewModel.submitExerciseAnswer(exItem, answer)
                               } else {
                                   ExerciseUtil.submitExerciseAnswer(exItem, answer, 0, exerciseViewModel.exerciseSubmittedLiveData, exerciseViewModel.errorLiveData)
                               }
                               hasSubmitted = true
                           }
                       } else {//试用状态 不需要评测
                           hasSubmitted = true
                           exItem.tmpAnswer = null
                           exItem.exItem!!.answer = answer
                           exItem.submitStatus = 1
                       }
                    }
                }
                answerChange = false
                // While a paper submit is wanted, the current question stays shown.
                if (!wantSubmitPaper) {
                    // The pager animation is used only for forward moves in a list of more than
                    // one, and not on the last question.
                    if (isAnimate && !isPrev && mPaperArrList!!.size > 1 && !curExIntro.isLast) {//跳转选项
                        findViewById<SingleViewPager>(R.id.paper_move_pager).gotoNext()
                    } else {
                        changeEx(isPrev)
                    }
                }
            }
        }
    }

    /**
     * 跳转到指定题目，题目数据未加载时先请求，reqNet 为 true 时不再请求
     */
    private fun tryGotoPosition(position: Int, reqNet: Boolean = false) {
        if (position == curIndex) return
        if (mPaperArrList == null || mPaperArrList!!.isEmpty()) return
        if (position >= mPaperArrList!!.size) return
        val paper = mPaperArrList!![position]
        if (paper.exItem != null) {//内存中有就直接处理
            // nextEx adds one to curIndex, so stepping back one first lands exactly on position.
            // For example, position 5 sets curIndex to 4, and nextEx moves it to 5.
            curIndex = position - 1
            wantPosition = -1
            nextEx()
        } else if (!reqNet && !paper.noExerciesData) {
            // wantPosition keeps the requested index while its data is fetched. -1 means no jump
            // is pending.
            wantPosition = position
            getEBankExercise(mPaperArrList!![position].exerciseID)
        } else {//获取试题数据失败不能跳转题目
            findViewById<TextView>(R.id.tv_empty_exercise).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_empty_exercise).text = "该题数据丢失 ID:${paper.exerciseID}"
            // Marking noExerciesData keeps later tryGotoPosition calls and preLoadQuestion from
            // requesting this ID again.
            curIndex = position
            wantPosition = -1
            paper.noExerciesData = true
        }
    }

    private fun preLoadQuestion() {
        if (NetworkUtil.isNetworkAvailable()) {
            val idArray = ArrayList<String>()
            // Preloads a window of two before and two after, clamped to the list. curIndex 0 with
            // 10 items gives 0..2, and curIndex 8 gives 6..9.
            val s = curIndex - 2
            var start = if (s < 0) 0 else s

            val e = curIndex + 2
            val end = if (e > mPaperArrList!!.size - 1) mPaperArrList!!.size - 1 else e

            while (start <= end) {
                val item = mPaperArrList!![start]
                // Loaded items and items known to be missing are skipped.
                if (item.exItem == null && !item.noExerciesData) {
                    idArray.add(item.exerciseID)
                }
                start += 1
            }
            if (idArray.isNotEmpty())
                eBankViewModel.preLoadExercises(idArray)
        }
    }

    private fun prevEx() {
        if (mPaperArrList == null || mPaperArrList!!.isEmpty()) {
            finish()
            return
        }
        // There is no bounds check here; callers must keep curIndex within the list.
        curIndex -= 1
        curExIntro = mPaperArrList!![curIndex]
        if (curExIntro.exItem != null) {
            // When exItem is null, curPaperQuestion keeps the previous question.
            curPaperQuestion = curExIntro.exItem
        }
        fillData()
    }

    private fun nextEx() {
        if (mPaperArrList == null || mPaperArrList!!.isEmpty()) {
            finish()
            return
        }
        curIndex += 1
        curExIntro = mPaperArrList!![curIndex]
        if (curExIntro.exItem != null) {
            curPaperQuestion = curExIntro.exItem
        }
        fillData()
    }
}
