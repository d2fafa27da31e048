/*
 * Loads class-related data for screens: class details, class files, follow messages, exam records,
 * joined classes and homework subjects. Each public method builds request parameters, starts a
 * request through safeLaunch on viewModelScope, and publishes the repository result into its own
 * LiveData. Every failure is reported through errorLiveData, whether it is a response that is not
 * a success or an exception caught in onError. Each failure is tagged with the method's name, so
 * one observer can tell which request failed. Requests are independent and can be called in any
 * order.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.FollowMsgBean
import com.dallalor.zenratia.bean.KaoShiPaperBean
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.data.PAGE_SIZE
import com.dallalor.zenratia.entity.ClassDetailInfo
import com.dallalor.zenratia.entity.CloudFileInfo
import com.dallalor.zenratia.entity.DataEntity
import com.dallalor.zenratia.entity.PageDataEntity
import com.dallalor.zenratia.net.safeLaunch
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.ClassWorkRepository
import com.dallalor.zenratia.util.AppUtil

class ClassWorkViewModel : BaseViewModel() {

    /**
     * The repository comes from ClassWorkRepository.getInstance(), so every instance of this view
     * model makes its calls through that accessor.
     */
    val repository = ClassWorkRepository.getInstance()

    /**
     * Shared by all methods below; the first argument of LiveDataErrorBean is the calling method's
     * name, used to route the error.
     */
    val errorLiveData by lazy { MutableLiveData<LiveDataErrorBean>() }

    /**
     * 我的消息
     */
    val followMsgsLiveData by lazy { MutableLiveData<PageDataEntity<FollowMsgBean>>() }

    /**
     * 班级详情信息
     */
    val classDetailInfoLiveData by lazy { MutableLiveData<ClassDetailInfo>() }

    /**
     * 班级文件列表
     */
    val classFilesLiveData by lazy { MutableLiveData<PageDataEntity<CloudFileInfo>>() }

    /**
     * 考试所有记录
     */
    val kaoShiRecordLiveData by lazy { MutableLiveData<PageDataEntity<KaoShiPaperBean>>() }

    /**
     * 我所加入的班级列表
     */
    val classDetailInfoListLiveData by lazy { MutableLiveData<ArrayList<ClassDetailInfo>>() }

    /**
     * 学科作业列表
     */
    val homeworkSubjectListLiveData by lazy { MutableLiveData<ArrayList<DataEntity>>() }


    /**
     * ID is passed both to the repository call and as a safeLaunch argument alongside the
     * "getClassInfo" tag.
     */
    fun getClassInfo(ID: String) {
        viewModelScope.safeLaunch("getClassInfo", ID) {
            block = {
                val entity = repository.getClassInfo(ID)
                if (entity.isSuccess()) {
                    // Exceptions thrown while setting the value, including by active observers, go
                    // to processRuntimeException instead of onError.
                    try {
                        classDetailInfoLiveData.value = entity.data
                    } catch (e: Exception) {
                        processRuntimeException(e)
                    }
                } else {
                    // Unlike the other methods, this one posts the error before showing the
                    // response message and code.
                    errorLiveData.value = LiveDataErrorBean("getClassInfo", entity)
                    AppUtil.showRespMsgAndCode(entity)
                }
            }
            // Runs when the launched block throws; it shows a toast and posts the throwable under
            // the same tag as the response failure.
            onError = {
                showErrorToast(it)
                errorLiveData.value = LiveDataErrorBean("getClassInfo", it)
            }
        }
    }

    /**
     * folderID is sent only when it is non-null and non-empty, so null and "" both request the
     * files without a folderID.
     */
    fun getClassFiles(page: Int, classID: String, folderID: String?) {
        val map = NetPkgUtil.generateMap()
        // The fixed "20" is written before generatePageParams runs with PAGE_SIZE on the same map.
        map["limit"] = "20"
        map["classID"] = classID
        folderID?.apply {
            if (this.isNotEmpty()) {
                map["folderID"] = this
            }
        }
        NetPkgUtil.generatePageParams(map, page, PAGE_SIZE)
        viewModelScope.safeLaunch("getClassFiles", map) {
            block = {
                val entity = repository.getClassFiles(map)
                if (entity.isSuccess()) {
                    try {
                        classFilesLiveData.value = entity.data
                    } catch (e: Exception) {
                        processRuntimeException(e)
                    }
                } else {
                    AppUtil.showRespMsgAndCode(entity)
                    errorLiveData.value = LiveDataErrorBean("getClassFiles", entity)
                }
            }
            onError = {
                showErrorToast(it)
                errorLiveData.value = LiveDataErrorBean("getClassFiles", it)
            }
        }
    }

    /**
     * classID and identity are optional filters; each is added only when non-null and non-empty,
     * so omitting them and passing "" send the same map.
     */
    fun getFollowMsgList(classID: String? = null, page: Int, identity: String? = null) {
        val map = NetPkgUtil.generateMap()
        if (classID != null) {
            if (classID.isNotEmpty()) map["classID"] = classID
        }
        if (identity != null) {
            if (identity.isNotEmpty()) map["identity"] = identity
        }
        NetPkgUtil.generatePageParams(map, page, PAGE_SIZE)
        viewModelScope.safeLaunch("getFollowMsgList", map) {
            block = {
                val entity = repository.getFollowMsgList(map)
                if (entity.isSuccess()) {
                    try {
                        followMsgsLiveData.value = entity.data
                    } catch (e: Exception) {
                        processRuntimeException(e)
                    }
                } else {
                    AppUtil.showRespMsgAndCode(entity)
                    errorLiveData.value = LiveDataErrorBean("getFollowMsgList", entity)
                }
            }
            onError = {
                showErrorToast(it)
                errorLiveData.value = LiveDataErrorBean("getFollowMsgList", it)
            }
        }
    }

    /**
     * Only the paging parameters go into the map, so results depend on the page number alone.
     */
    fun getMyKaoShiRecord(page: Int) {
        val map = NetPkgUtil.generateMap()
        NetPkgUtil.generatePageParams(map, page, PAGE_SIZE)
        viewModelScope.safeLaunch("getMyKaoShiRecord", map) {
            block = {
                val entity = repository.getMyKaoShiRecord(map)
                if (entity.isSuccess()) {
                    try {
                        kaoShiRecordLiveData.value = entity.data
                    } catch (e: Exception) {
                        processRuntimeException(e)
                    }
                } else {
                    AppUtil.showRespMsgAndCode(entity)
                    errorLiveData.value = LiveDataErrorBean("getMyKaoShiRecord", entity)
                }
            }
            onError = {
                showErrorToast(it)
                errorLiveData.value = LiveDataErrorBean("getMyKaoShiRecord", it)
            }
        }
    }

    //我所加入的班级列表
    fun getClassDetailInfoList() {
        // The page is fixed at 1, so only the first PAGE_SIZE joined classes are requested and no
        // later page is ever loaded.
        val map = NetPkgUtil.generateMap()
        NetPkgUtil.generatePageParams(map, 1, PAGE_SIZE)
        viewModelScope.safeLaunch("getClassDetailInfoList", map) {
            block = {
                val entity = repository.getClassDetailInfoList(map)
                if (entity.isSuccess()) {
                    try {
                        // Unwraps the paged wrapper to its inner list; a null data or inner list
                        // is posted as null.
                        classDetailInfoListLiveData.value =
                            entity.data?.data
                    } catch (e: Exception) {
                        processRuntimeException(e)
                    }
                } else {
                    AppUtil.showRespMsgAndCode(entity)
                    errorLiveData.value = LiveDataErrorBean("getClassDetailInfoList", entity)
                }
            }
            onError = {
                showErrorToast(it)
                errorLiveData.value = LiveDataErrorBean("getClassDetailInfoList", it)
            }
        }
    }

    /**
     * 学科作业列表
     */
    fun getHomeworkSubject(){
        // No parameters are built; the tag alone is passed to safeLaunch.
        viewModelScope.safeLaunch("getHomeworkSubject") {
            block = {
                val entity = repository.getHomeworkSubject()
                if (entity.isSuccess() && entity.data?.data!=null &&  entity.data?.data?.isNotEmpty()!!) {
                    try {
                        homeworkSubjectListLiveData.value =
                            entity.data?.data
                    } catch (e: Exception) {
                        processRuntimeException(e)
                    }
                } else {
                    //"200"为该班级无作业时的返回code
                    if (entity.code == "200") ToastUtil.showToastShort("你所在的班级暂未发布作业") else AppUtil.showRespMsgAndCode(entity)
                    // Posted for both the empty-list case and real failures, so observers see them
                    // under one tag.
                    errorLiveData.value = LiveDataErrorBean("getHomeworkSubject", entity)
                }
            }
            // Exceptions in the request reach here, not the else branch, so the no-homework toast
            // never appears for them.
            onError = {
                showErrorToast(it)
                errorLiveData.value = LiveDataErrorBean("getHomeworkSubject", it)
            }
        }
    }


}
