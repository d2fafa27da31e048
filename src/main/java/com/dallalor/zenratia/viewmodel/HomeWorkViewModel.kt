/*
 * Turns homework-screen requests into network calls and publishes the results through LiveData.
 * Each public method builds its parameters, hands a block to safeLaunch on viewModelScope, and
 * inside that block calls the matching HomeWorkRepository method. A successful response is written
 * to that call's own LiveData. A failed response, or an error reported through setOnError, shows a
 * message and posts a LiveDataErrorBean to the shared errorLiveData. The two submit methods also
 * write the returned studentWorkID back into the request object and announce the submission on the
 * default EventBus.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dallalor.core.data.EventEntity
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.data.PAGE_SIZE
import com.dallalor.zenratia.entity.HomeWorkDetailBean
import com.dallalor.zenratia.entity.HomeWorkGroupEntity
import com.dallalor.zenratia.entity.HomeworkSubmitInfo
import com.dallalor.zenratia.entity.PageDataEntity
import com.dallalor.zenratia.entity.WorkStatusBean
import com.dallalor.zenratia.entity.req.ReqExercisesWorkBean
import com.dallalor.zenratia.entity.req.ReqSubmitHomeworkAnswer
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.HomeWorkRepository
import com.dallalor.zenratia.net.safeLaunch
import com.dallalor.zenratia.util.AppUtil
import org.greenrobot.eventbus.EventBus

/**
 * 功能：作业ViewModel
 */
class HomeWorkViewModel : BaseViewModel() {
    /**
     * Obtained once per view model from HomeWorkRepository.getInstance(); every request method
     * below calls through this field.
     */
    val repository = HomeWorkRepository.getInstance()

    /**
     *  错误响应
     */
    val errorLiveData: MutableLiveData<LiveDataErrorBean> by lazy {
        // Shared by all seven request methods. Each tags its LiveDataErrorBean with its own method
        // name, so a single observer can tell which call failed; both the non-success branch and
        // the setOnError handler post here.
        MutableLiveData<LiveDataErrorBean>()
    }

    /**
     *日历-作业状态
     */
    val daysStatusLiveData: MutableLiveData<HashMap<String, WorkStatusBean>> by lazy {
        // Holds the per-day status map returned by getDayWorkStatus; the lazy delegate creates the
        // LiveData on first access.
        MutableLiveData<HashMap<String, WorkStatusBean>>()
    }
    /**
     * 作业列表 回调
     */
    val homeWorkListLiveData by lazy {
        MutableLiveData<PageDataEntity<HomeWorkDetailBean>>()
    }

    /**
     *作业组详情
     */
    val homeworkGroupDetailLiveData by lazy {
        MutableLiveData<HomeWorkGroupEntity>()
    }
    /**
     * 提交作业答案 回调
     */
    val submitHomeworkAnswerLiveData by lazy {
        MutableLiveData<ReqSubmitHomeworkAnswer>()
    }

    /**
     * 获取作业组状态 回调
     */
    val workGroupStatusLiveData by lazy {
        // Has the same type as daysStatusLiveData but is kept separate, so getWorkGroupStatus
        // results never reach observers of the calendar map.
        MutableLiveData<HashMap<String, WorkStatusBean>>()
    }

    /**
     * 获取作业提交详情 回调
     */
    val homeworkSubmitInfoLiveData by lazy {
        MutableLiveData<HomeworkSubmitInfo>()
    }
    /**
     * 提交练习作业 回调
     */
    val submitExerciseWorkLiveData by lazy {
        MutableLiveData<ReqExercisesWorkBean>()
    }

    /**
     * 获取作业组详情
     */
    fun getHomeworkGroupDetail(ID: String){
        safeLaunch(viewModelScope,"getHomeworkGroupDetail",ID,{
            setBlock { repository.getHomeworkGroupDetail(ID).apply {
                if (isSuccess()){
                    try {
                        // Sorts dayArr in place before publishing, so observers receive the days
                        // in natural ascending order. An exception here skips setValue and goes to
                        // processRuntimeException instead of errorLiveData.
                        data.dayArr.sort()
                        homeworkGroupDetailLiveData.setValue(data)
                    }catch (e:Exception){
                        processRuntimeException(e)
                    }
                }else{
                    AppUtil.showRespMsgAndCode(this)
                    // LiveData.setValue, used here and in every branch of this class, may only be
                    // called on the main thread.
                    errorLiveData.value = LiveDataErrorBean("getHomeworkGroupDetail", this)
                }
            } }
            setOnError {
                showErrorToast(it)
                errorLiveData.value = LiveDataErrorBean("getHomeworkGroupDetail", it)
            }
        })
    }

    /**
     * 查询学生作业列表接口
     */
    fun getHomeworkList(
        workGroupID:String?,day:String?,submitStatus:String?,page:Int,subjectID: String?){
        val map= NetPkgUtil.generateMap()
        // Each filter is added only when it is non-null and non-empty, so null and "" both leave
        // the key out. For example, day = "" sends no day filter.
        workGroupID?.let { if (it.isNotEmpty()) map["workGroupID"]=workGroupID }
        day?.let { if (it.isNotEmpty()) map["day"]=day }
        submitStatus?.let { if (it.isNotEmpty()) map["submitStatus"]=submitStatus }
        subjectID?.let {
            // A subjectID of "0" is dropped the same way as an empty value, so "0", "" and null
            // all produce a request with no subject filter.
            if (it.isNotEmpty() && it != "0")
                map["subjectID"] = it
        }
        // Paging parameters go into the same map after the filters, so the map is complete before
        // safeLaunch receives it along with the method name.
        NetPkgUtil.generatePageParams(map,page,PAGE_SIZE)
        safeLaunch(viewModelScope,"getHomeworkList",map,{
            setBlock { repository.getHomeworkList(map).apply {
                if (isSuccess()){
                    try {
                        //记录该页数据所属的日期
                        data?.type = day
                        // Tagging the page with day lets an observer match it to the date it asked
                        // for. If data is null, the assignment is skipped and null is published.
                        homeWorkListLiveData.setValue(data)
                    }catch (e:Exception){
                        processRuntimeException(e)
                    }
                }else{
                    AppUtil.showRespMsgAndCode(this)
                    errorLiveData.value = LiveDataErrorBean("getHomeworkList", this)
                }
            } }
            setOnError {
                showErrorToast(it)
                errorLiveData.value = LiveDataErrorBean("getHomeworkList", it)
            }
        })
    }

    /**
     * 获取作业日历状态
     */
    fun getDayWorkStatus(startDate: String,endDate: String,subjectID: String?){
        val map= NetPkgUtil.generateMap()
        map["startDate"]=startDate
        map["endDate"]=endDate
        subjectID?.let {
            if (it.isNotEmpty() && it != "0")
                // Uses the same subjectID rule as getHomeworkList, so the calendar and the list
                // are filtered alike for a given subject.
                map["subjectID"] = it
        }
        safeLaunch(viewModelScope,"getDayWorkStatus",map, {
            setBlock { repository.getDayWorkStatus(map).apply {
                if (isSuccess()){
                    try {
                        // The map is published as received; a null result reaches observers as
                        // null.
                        daysStatusLiveData.setValue(data)
                    }catch (e:Exception){
                        processRuntimeException(e)
                    }
                }else{
                    AppUtil.showRespMsgAndCode(this)
                    errorLiveData.value = LiveDataErrorBean("getDayWorkStatus", this)
                }
            } }
            setOnError {
                showErrorToast(it)
                errorLiveData.value = LiveDataErrorBean("getDayWorkStatus", it)
            }
        })
    }

    /**
     * 获取作业组状态
     */
    fun getWorkGroupStatus(workGroupID: String){
        val map= NetPkgUtil.generateMap()
        // Unlike the filters in getHomeworkList, workGroupID is not checked, so an empty string is
        // still sent.
        map["workGroupID"]=workGroupID
        safeLaunch(viewModelScope,"getWorkGroupStatus",map, {
            setBlock { repository.getWorkGroupStatus(map).apply {
                if (isSuccess()){
                    try {
                        workGroupStatusLiveData.setValue(data)
                    }catch (e:Exception){
                        processRuntimeException(e)
                    }
                }else{
                    AppUtil.showRespMsgAndCode(this)
                    errorLiveData.value = LiveDataErrorBean("getWorkGroupStatus", this)
                }
            } }
            setOnError {
                showErrorToast(it)
                errorLiveData.value = LiveDataErrorBean("getWorkGroupStatus", it)
            }
        })
    }

    /**
     * 提交作业（答案）
     * @param param  ReqSubmitHomeworkAnswer
     */
    fun submitHomeworkAnswer(param: ReqSubmitHomeworkAnswer){
        safeLaunch(viewModelScope,"submitHomeworkAnswer",param,{
            setBlock { repository.submitHomeworkAnswer(param).apply {
                if (isSuccess()){
                    try {
                        // The id is filled in and the event posted only when the request carried
                        // no studentWorkID. A request that already had one skips both and is
                        // published unchanged. The EventBus post happens before
                        // submitHomeworkAnswerLiveData is set.
                        if (param.studentWorkID.isNullOrEmpty()){
                            //将返回的studentWorkID赋值 传递过去
                            param.studentWorkID = data?.get("studentWorkID")
                            //发送消息
                            EventBus.getDefault().post(EventEntity("homework_submit",param))
                        }
                        submitHomeworkAnswerLiveData.setValue(param)
                    }catch (e:Exception){
                        processRuntimeException(e)
                    }
                }else{
                    // Here errorLiveData is set before the response message is shown, which is the
                    // reverse of the query methods.
                    errorLiveData.value = LiveDataErrorBean("submitHomeworkAnswer", this)
                    AppUtil.showRespMsgAndCode(this)
                }
            } }
            setOnError {
                showErrorToast(it)
                errorLiveData.value = LiveDataErrorBean("submitHomeworkAnswer", it)
            }
        })
    }

    /**
     * 获取作业提交详情
     */
    fun getHomeworkSubmitDetail(ID: String){
        safeLaunch(viewModelScope,"getHomeworkSubmitDetail",ID,{
            setBlock { repository.getHomeworkSubmitDetail(ID).apply {
                if (isSuccess()){
                    try {
                        homeworkSubmitInfoLiveData.setValue(data)
                    }catch (e:Exception){
                        processRuntimeException(e)
                    }
                }else{
                    AppUtil.showRespMsgAndCode(this)
                    errorLiveData.value = LiveDataErrorBean("getHomeworkSubmitDetail", this)
                }
            } }
            setOnError {
                showErrorToast(it)
                errorLiveData.value = LiveDataErrorBean("getHomeworkSubmitDetail", it)
            }
        })
    }

    /**
     * 提交练习作业
     */
    fun submitExercisesWork(param: ReqExercisesWorkBean){
        safeLaunch(viewModelScope,"submitExercisesWork",param,{
            setBlock { repository.submitExercisesWork(param).apply {
                if (isSuccess()){
                    try {
                        // Unlike in submitHomeworkAnswer, only the id fill-in depends on an empty
                        // studentWorkID. The homework_submit_exercise event is posted on every
                        // success, after submitExerciseWorkLiveData is set.
                        if (param.studentWorkID.isNullOrEmpty()){
                            // A null data leaves studentWorkID null.
                            param.studentWorkID = data?.get("studentWorkID")
                        }
                        // Observers and EventBus subscribers both receive the same param object
                        // that was passed in, now carrying the returned id.
                        submitExerciseWorkLiveData.setValue(param)
                        //发送消息
                        EventBus.getDefault().post(EventEntity("homework_submit_exercise",param))
                    }catch (e:Exception){
                        processRuntimeException(e)
                    }
                }else{
                    errorLiveData.value = LiveDataErrorBean("submitExercisesWork", this)
                    AppUtil.showRespMsgAndCode(this)
                }
            } }
            // As in every other method here, an error from setOnError shows a toast first and then
            // posts the tagged LiveDataErrorBean.
            setOnError {
                showErrorToast(it)
                errorLiveData.value = LiveDataErrorBean("submitExercisesWork", it)
            }
        })
    }
}
