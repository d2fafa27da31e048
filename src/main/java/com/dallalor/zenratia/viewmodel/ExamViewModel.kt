/*
 * ExamViewModel loads mock-exam lists and papers, the entrance paper with its info and report, and
 * an upload signature, and it submits answers. Each request builds a parameter map with
 * NetPkgUtil.generateMap, calls ExamRepository inside safeLaunch and puts the result into one of
 * the LiveData fields below. When a reply's code is not 200, or the request fails, it sets
 * errorLiveData to a tag naming the method instead. Papers take a longer path: getMockPaper or
 * getEntrancePaper passes them to handleExamPaper. That method flattens the parts into questionArr
 * and calls handleQuestions to number and format the answers, fills in the user's answers in
 * review mode, and only then publishes examPaperLiveData.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.ListUtil
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.AliOssBean
import com.dallalor.zenratia.bean.EntrancePaperInfo
import com.dallalor.zenratia.bean.EntranceReportBean
import com.dallalor.zenratia.bean.ExamPaperBean
import com.dallalor.zenratia.bean.MockPapersBean
import com.dallalor.zenratia.bean.PaperQuestionItemBean
import com.dallalor.zenratia.bean.ReqMockPaperAnswerBean
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.ExamRepository
import com.dallalor.zenratia.net.safeLaunch
import com.dallalor.zenratia.util.JsonParse
import org.greenrobot.eventbus.EventBus

class ExamViewModel : BaseViewModel() {

    /**
     * One repository instance, taken from ExamRepository.getInstance, serves every request in this
     * view model.
     */
    val examRepository: ExamRepository = ExamRepository.getInstance()

    /**
     * Holds a String tag naming the method whose request failed, not the server's message.
     * getEntrancePaper and getEntrancePaperInfo both post "getEntrancePaper", so observers cannot
     * tell those two apart.
     */
    val errorLiveData by lazy {
        MutableLiveData<Any>()
    }

    /**
     * Each LiveData is created on first access by lazy, so observers and the request methods share
     * the same instance.
     */
    val aliOssLiveData by lazy {
        MutableLiveData<AliOssBean>()
    }

    val mockPapersLiveData by lazy {
        MutableLiveData<MockPapersBean>()
    }

    val examPaperLiveData by lazy {
        MutableLiveData<ExamPaperBean>()
    }

    val entrancePaperLiveData by lazy {
        MutableLiveData<EntrancePaperInfo>()
    }
    val entranceReportLiveData by lazy {
        MutableLiveData<EntranceReportBean>()
    }


    /**
     * 获取阿里云上传签名
     */
    fun getMockAliossHeadData() {
        // The non-200 branch inside setBlock handles a reply the server did send; setOnError is
        // the separate handler registered for the launch's failure path, so both paths end in the
        // same error tag.
        viewModelScope.safeLaunch {
            //配置参数
            val map = NetPkgUtil.generateMap(true, true);
            setBlock {
                val data = examRepository.getExamAliossData(
                    map
                )
                if (data.code != 200) {
                    ToastUtil.showToastShort(data.msg)
                    errorLiveData.value = "getMockAliossHeadData"
                } else {
                    aliOssLiveData.value = data.data
                }
            }
            setOnError {
                ToastUtil.showToastShort("获取上传签名失败")
                errorLiveData.value = "getMockAliossHeadData"
            }
        }
    }

    /**
     * 获取考试列表
     */
    fun getMockPapers(prodID: String) {
        viewModelScope.safeLaunch {
            //配置参数
            val map = NetPkgUtil.generateMap(true, true);
            // prodID is added on top of the entries that generateMap already put in.
            map["prodID"] = prodID;
            setBlock {
                val data = examRepository.getMockPapers(
                    map
                )
                if (data.code != 200) {
                    ToastUtil.showToastShort(data.msg)
                    errorLiveData.value = "getMockPapers"
                } else {
                    // card maps a paperID to that paper's score and status. Each paper copies
                    // point and status from its entry; for example, card["p1"] with point 80 gives
                    // paper p1 point 80. A paper with no entry gets null for both. When card
                    // itself is null, the papers are published unchanged.
                    if (data.data?.card != null) {
                        data.data!!.papers?.forEach { paper ->
                            paper.point = data.data!!.card!![paper.paperID]?.point
                            paper.status = data.data!!.card!![paper.paperID]?.status
                        }
                    }
                    mockPapersLiveData.value = data.data
                }
            }
            setOnError {
                errorLiveData.value = "getMockPapers"
            }
        }
    }

    /**
     * 获取试卷
     */
    fun getMockPaper(prodID: String, paperID: String, action: String?, upcache: String = "0") {
        viewModelScope.safeLaunch {
            //配置参数
            val map = NetPkgUtil.generateMap(true, true);
            map["prodID"] = prodID
            map["paperID"] = paperID
            // upcache defaults to "0". action is sent only when it is non-empty, and the same
            // action later selects review handling in handleExamPaper.
            map["upcache"] = upcache
            if (!action.isNullOrEmpty()) {
                map["action"] = action
            }
            setBlock {
                val data = examRepository.getMockPaper(
                    map
                )
                // A null payload counts as a failure here, so handleExamPaper only ever receives
                // non-null data from this call.
                if (data.code != 200 || data.data == null) {
                    ToastUtil.showToastShort(data.msg)
                    errorLiveData.value = "getMockPaper"
                } else {
                    handleExamPaper(data.data!!, action)
                }
            }
            setOnError {
                errorLiveData.value = "getMockPaper"
            }
        }

    }

    /**
     * 获取入学考试试卷
     */
    fun getEntrancePaper(prodID: String, action: String?) {
        viewModelScope.safeLaunch {
            //配置参数
            val map = NetPkgUtil.generateMap(true, true);
            map["prodID"] = prodID
            if (!action.isNullOrEmpty()) {
                map["action"] = action
            }
            setBlock {
                val data = examRepository.getEntrancePaper(
                    map
                )
                // Unlike the mock paper, success here also requires data.info to be present,
                // because handleExamPaper reads info's points and parts.
                if (data.code == 200 && data.data?.info != null) {
                    handleExamPaper(data.data!!, action)
                } else {
                    ToastUtil.showToastShort(data.msg)
                    errorLiveData.value = "getEntrancePaper"
                }
            }
            setOnError {
                errorLiveData.value = "getEntrancePaper"
            }
        }
    }

    /**
     * 处理考试数据
     */
    fun handleExamPaper(data: ExamPaperBean, action: String?) {
        // questionArr is rebuilt from scratch on every call, so loading the same paper again does
        // not duplicate questions.
        data.questionArr = arrayListOf()
        // point maps a big-question id to its score and is applied to each question as it is
        // placed.
        val point = data.info.point
        // Each part lists question ids. For each id, the maps in data.question are searched in
        // order and the first map holding that id wins, because of the break. So questionArr
        // follows part order first and then id order within each part.
        data.info?.question?.forEach { partInfo ->
            partInfo.papers = arrayListOf()
            partInfo.question?.forEach { bigQuestionId ->
                for (question in data.question) {
                    val bigQuestion = question[bigQuestionId]
                    if (bigQuestion == null) {
                        continue
                    } else {
                        bigQuestion.point = point[bigQuestionId]
                        partInfo.papers.add(bigQuestion)
                        data.questionArr.add(bigQuestion)
                        // reid names a parent question, which is looked up only in the same map.
                        // The child copies the parent's subject and subject_addon, so it can show
                        // the shared stem. If the parent is missing from that map, both become
                        // null.
                        if (bigQuestion.reid != null && bigQuestion.reid.isNotEmpty()) {
                            //大题根据id找到 父题
                            val parentItem = question[bigQuestion.reid]
                            bigQuestion.subject = parentItem?.subject
                            bigQuestion.subject_addon = parentItem?.subject_addon
                        }
                        break
                    }
                }
            }
        }
        // Numbering and answer formatting run before the review block, which then overwrites the
        // user-answer fields for each question that has a stored response.
        handleQuestions(data.questionArr)

        if (action == "review") {
            //试卷答案
            val paperAnswer = data.response
            // response maps exid to the user's saved answer, and questions without an entry keep
            // what handleQuestion set. A null or empty response skips all review filling.
            if (!paperAnswer.isNullOrEmpty()) {
                //回显答题信息
                val stringBuilder = StringBuilder()
                data.questionArr?.forEach { paperQuestion ->
                    //回显答题卡

                    val userData = paperAnswer[paperQuestion.exid]
                    if (userData != null) {
                        paperQuestion.answerInfo = PaperQuestionItemBean.AnsnwerInfo()
                        // Objective questions get answerStatus "1" when result is "1" and "0"
                        // otherwise. Subjective questions get "2" further down because they cannot
                        // be graded.
                        if (paperQuestion.isObjective()) {
                            if (userData.result == "1") {
                                //对
                                paperQuestion.answerInfo.answerStatus = "1"
                            } else {
                                paperQuestion.answerInfo.answerStatus = "0"
                            }
                            // The saved response may be a String, a Number or a List. A Number
                            // such as 2.0 becomes "2", and a List such as ["0", 2] becomes "0,2".
                            // Any other type leaves answer1 unset.
                            if (userData.response is String) {
                                paperQuestion.answerInfo.answer1 = userData.response as String
                            } else if (userData.response is Number) {
                                paperQuestion.answerInfo.answer1 =
                                    (userData.response!! as Number).toInt().toString()
                            } else if (userData.response is List<*>) {
                                //多选题
                                try {
                                    val strArray = arrayListOf<String>()
                                    for (answer in userData.response as List<*>) {
                                        if (answer is String) {
                                            strArray.add(answer)
                                        } else if (answer is Number) {
                                            strArray.add(answer.toInt().toString())
                                        }
                                    }

                                    paperQuestion.answerInfo.answer1 =
                                        ListUtil.listToString(strArray, ",")
                                } catch (e: Exception) {
                                    LogUtil.writeDebug("答案出异常了:$e")
                                }
                            }

                            paperQuestion.userAnswer = paperQuestion.answerInfo.answer1
                            // For multiple choice, the stored indexes are split and sorted, then
                            // mapped to letters by position. For example, "2,0" becomes the list
                            // ["0","2"] and the text "A、C".
                            if (paperQuestion.question_types == 2) {
                                if (paperQuestion.userAnswer != null && paperQuestion.userAnswer.isNotEmpty()) {
                                    //多选题
                                    paperQuestion.userAnsList = arrayListOf()
                                    val charList =
                                        paperQuestion.userAnswer.split(",").sorted()
                                    // The one builder is shared by every question in the loop, so
                                    // it must be cleared before each multi-choice question.
                                    stringBuilder.setLength(0)
                                    for (j in charList.indices) {
                                        val ansElement = charList[j]
                                        paperQuestion.userAnsList.add(ansElement)

                                        if (j > 0) {
                                            stringBuilder.append("、")
                                        }
                                        stringBuilder.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ"[ansElement.toInt()]);
                                    }

                                    paperQuestion.userAnswerText = stringBuilder.toString()
                                }
                            } else {
                                //单选
                                paperQuestion.userAnsList = arrayListOf()
                                // For single choice, an index such as "1" becomes "B". A
                                // non-numeric or out-of-range value throws and leaves
                                // userAnswerText unset, but userAnsList has already received the
                                // raw value.
                                try {
                                    paperQuestion.userAnsList.add(paperQuestion.userAnswer)
                                    paperQuestion.userAnswerText =
                                        "ABCDEFGHIJKLMNOPQRSTUVWXYZ"[paperQuestion.userAnswer!!.toInt()].toString()
                                } catch (e: Exception) {
                                }
                            }
                        } else {
                            //主观题，无法判断对错
                            paperQuestion.answerInfo.answerStatus = "2"
                        }

                        // The status is copied to the question itself, where the answer card reads
                        // it.
                        paperQuestion.answerStatus = paperQuestion.answerInfo.answerStatus
                    }

                }
            }
        }
        // This is published only after grouping, numbering and review filling are all done, so
        // observers never see a half-built paper.
        examPaperLiveData.value = data
    }

    /**
     * 处理题目
     */
    fun handleQuestions(paperArrList: ArrayList<PaperQuestionItemBean>?) {
        if (paperArrList == null) return
        // Numbering is 1-based and follows questionArr order across all parts.
        var index = 1
        for (question in paperArrList) {
            question.index = index
            handleQuestion(question)
            index++
        }
    }

    /**
     * 整理单道题的用户答案与标准答案
     */
    private fun handleQuestion(question: PaperQuestionItemBean) {
        // Builds userAnsList, standardAnsList and standardAnswerText for one question. The
        // standard answer may arrive as a Number (2.0 becomes "2") or a String. Any other type
        // leaves standardData null, which shows "无".
        if (question.isObjective()) {
            //客观题--单选多选
            //答案对象
            val stringBuilder = StringBuilder()
            var standardData: String? = null
            if (question.question_standard_answer is Number) {
                standardData = (question.question_standard_answer as Number).toInt().toString()
            } else if (question.question_standard_answer is String) {
                standardData = question.question_standard_answer as String?
            }

            // Only userAnsList is kept from the user-answer loop. The builder is cleared before
            // the standard answer is built, and userAnswerText is set in review mode instead.
            if (question.question_types == 2) {
                //多选题
                if (question.userAnswer != null && question.userAnswer.isNotEmpty()) {
                    //多选题
                    question.userAnsList = arrayListOf()
                    val charList = question.userAnswer.split(",").sorted()

                    stringBuilder.setLength(0)
                    for (j in charList.indices) {
                        val ansElement = charList[j]
                        question.userAnsList.add(ansElement);
                        if (j > 0) {
                            stringBuilder.append("、")
                        }
                        stringBuilder.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ"[ansElement.toInt()]);
                    }
                }

                //标准答案
                if (standardData != null && standardData.isNotEmpty()) {
                    //标准答案不为空的
                    val charList = JsonParse.jsonString2List(
                        standardData,
                        String::class.java
                    )

                    // The standard answer is a JSON list of index strings. For example,
                    // "[\"2\",\"0\"]" is sorted to ["0","2"] and shown as "A、C", in the same order
                    // as the user list.
                    charList.sort()

                    stringBuilder.setLength(0)
                    question.standardAnsList = arrayListOf()
                    for (j in charList.indices) {
                        val ansElement = charList[j]
                        question.standardAnsList.add(ansElement);
                        if (j > 0) {
                            stringBuilder.append("、")
                        }
                        stringBuilder.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ"[ansElement.toInt()]);
                    }
                    question.standardAnswerText = stringBuilder.toString()
                } else {
                    question.standardAnswerText = "无"
                }

            } else {
                //单选
                if (question.userAnswer != null && question.userAnswer.isNotEmpty()) {
                    question.userAnsList = arrayListOf()
                    try {
                        question.userAnsList.add(question.userAnswer!!)
                    } catch (e: Exception) {
                    }
                }

                // A single-choice standard such as "3" shows as "D". If the letter lookup throws,
                // standardAnsList still holds the raw value and standardAnswerText stays
                // unchanged.
                if (standardData != null && standardData.isNotEmpty()) {
                    question.standardAnsList = arrayListOf()
                    try {
                        question.standardAnsList.add(standardData)
                        question.standardAnswerText = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"[standardData.toInt()].toString()
                    } catch (e: Exception) {
                    }
                } else {
                    question.standardAnswerText = "无"
                }
            }
            // The grading status is cleared for objective questions; review mode sets it again
            // afterwards from the stored result.
            question.answerStatus = null
        } else {
            //非选择题
            if (question.question_types == 3) {
                //处理用户答题
                question.standardAnsList = arrayListOf()
                if (question.question_standard_answer is String) {
                    question.standardAnsList.add(question.question_standard_answer as String)
                } else if (question.question_standard_answer is List<*>) {
                    try {
                        // The list is cast to List<String> without checking its elements, and any
                        // exception is swallowed, leaving standardAnsList as far as it got.
                        question.standardAnsList.addAll((question.question_standard_answer as List<String>?)!!)
                    } catch (e: Exception) {
                    }
                }

                if (question.userAnswer != null && question.userAnswer.isNotEmpty()) {
                    question.userAnsList = arrayListOf()
                    question.userAnsList.addAll(question.userAnswer.split(","))
                    question.answerStatus = null
                }
            }
        }
    }

    /**
     * 提交答案
     */
    fun submitMockAnswer(params: ReqMockPaperAnswerBean) {
        // The request body is passed as given, without a generateMap parameter map. Success
        // publishes nothing; only a failure is signalled, through errorLiveData.
        viewModelScope.safeLaunch {
            setBlock {
                val data = examRepository.submitMockAnswer(
                    params
                )
                if (data.code != 200) {
                    ToastUtil.showToastShort(data.msg)
                    errorLiveData.value = "submitMockAnswer"
                }
            }
            setOnError {
                errorLiveData.value = "submitMockAnswer"
            }
        }
    }

    fun getEntrancePaperInfo(prodID: String) {
        // Unlike the other requests, the map here is built before the coroutine is launched.
        val map = NetPkgUtil.generateMap(true, true)
        map["prodID"] = prodID
        viewModelScope.safeLaunch {
            setBlock {
                val data =
                    examRepository.getEntrancePaperInfo(map)
                if (data.code != 200) {
                    ToastUtil.showToastShort(data.msg)
                    errorLiveData.value = "getEntrancePaper"
                } else {
                    entrancePaperLiveData.value = data.data
                }
            }
            setOnError {
                errorLiveData.value = "getEntrancePaper"
            }
        }
    }

    /**
     * 提交答案
     */
    fun submitEntranceAnswer(params: ReqMockPaperAnswerBean) {
        viewModelScope.safeLaunch {
            setBlock {
                val data = examRepository.submitEntranceAnswer(
                    params
                )
                if (data.code != 200) {
                    ToastUtil.showToastShort(data.msg)
                    errorLiveData.value = "submitEntranceAnswer"
                } else {
                    // Success is announced as an EventBus event with a null payload rather than
                    // through LiveData, so any subscriber to "entrance_exam_submit_success" can
                    // react.
                    EventBus.getDefault()
                        .post(
                            EventEntity(
                                "entrance_exam_submit_success", null
                            )
                        )
                }
            }
            setOnError {
                errorLiveData.value = "submitEntranceAnswer"
            }
        }
    }

    fun getEntranceReport(prodID: String) {
        // The report is requested with prodID on top of the generated base parameters, and its
        // payload goes to entranceReportLiveData as returned.
        val map = NetPkgUtil.generateMap(true, true)
        map["prodID"] = prodID
        viewModelScope.safeLaunch {
            setBlock {
                val data = examRepository.getEntranceReport(map)
                if (data.code != 200) {
                    ToastUtil.showToastShort(data.msg)
                    errorLiveData.value = "getEntranceReport"
                } else {
                    entranceReportLiveData.value = data.data
                }
            }
            setOnError {
                errorLiveData.value = "getEntranceReport"
            }
        }

    }


}
