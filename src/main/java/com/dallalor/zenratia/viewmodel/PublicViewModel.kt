/*
 * Loads help entries, version info, protocol text, sensitive-word lists and notices through
 * repositories, and publishes each result on its own MutableLiveData. Each request runs in
 * viewModelScope.safeLaunch, with a setBlock holding the call and a setOnError block for thrown
 * errors. Most failures, and responses judged unusable, go to the shared errorLiveData as a
 * LiveDataErrorBean tagged with the method name, so one observer can tell which request failed.
 * Study-flow recording skips viewModelScope and goes through GlobalScopeNetManager, while
 * downloadAppNum and readNotice ignore their results and have empty error blocks.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.HelpBean
import com.dallalor.zenratia.bean.NoticeBean
import com.dallalor.zenratia.bean.NoticeDetailBean
import com.dallalor.zenratia.bean.ReqDelNoticeBean
import com.dallalor.zenratia.bean.ResponsePageList
import com.dallalor.zenratia.bean.ReqVideoRecordFlowBean
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.bean.WxUserInfo
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.data.PAGE_SIZE
import com.dallalor.zenratia.entity.req.ReqStudyFlowBean
import com.dallalor.zenratia.entity.AppVersionEntity
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.ProductsRepository
import com.dallalor.zenratia.net.repository.PublicRepository
import com.dallalor.zenratia.net.repository.StudyRepository
import com.dallalor.zenratia.net.safeLaunch

class PublicViewModel : BaseViewModel() {
    val publicRepository = PublicRepository.getInstance()


    private val studyRepository = StudyRepository.getInstance()

    /**
     * Shared by every loader here: the first argument names the method, and the second is either
     * the unusable response or the error passed to setOnError.
     */
    val errorLiveData by lazy { MutableLiveData<LiveDataErrorBean>() }

    val helpListLiveData by lazy { MutableLiveData<ArrayList<HelpBean>>() }

    val checkVersionLiveData by lazy { MutableLiveData<AppVersionEntity>() }

    //获取协议内容
    val protocolLiveData by lazy { MutableLiveData<String>() }

    //获取敏感词汇
    val sensitiveWordLiveData by lazy { MutableLiveData<ArrayList<String>>() }


    //获取自定义敏感词汇
    val selfSensitiveWordLiveData by lazy { MutableLiveData<ArrayList<String>>() }


    val wxUserInfoLiveData by lazy { MutableLiveData<WxUserInfo>() }

    /**
     * Only the first page is requested, fixed at 30 items. A successful reply with an empty or
     * null list still counts as an error, but the toast is shown only when isSuccess is false.
     */
    fun getHelpList() = viewModelScope.safeLaunch {
        setBlock {
            val response = ProductsRepository.getInstance().getHelpList(1, 30)
            val data = response.data
            if (response.isSuccess() && data != null && !data.data.isNullOrEmpty()) {
                try {
                    // Exceptions thrown while posting the list go to processRuntimeException
                    // rather than to the setOnError block below.
                    helpListLiveData.value = response.data?.data
                } catch (e: Exception) {
                    processRuntimeException(e)
                }

            } else {
                if (!response.isSuccess()) {
                    ToastUtil.showToastShort(response.message)
                }
                errorLiveData.value = LiveDataErrorBean("getHelpList", response)
            }
        }

        setOnError {
            showErrorToast(it)
            errorLiveData.value = LiveDataErrorBean("getHelpList", it)
        }
    }

    /**
     * 检查版本
     */

    fun checkNewVersion(isMain: Boolean = true) = viewModelScope.safeLaunch("checkNewVersion") {
        // The response is posted without checking isSuccess, so observers may receive null data;
        // isMain is not read anywhere in this body.
        setBlock {
            val response = publicRepository.checkNewVersion()

            try {
                checkVersionLiveData.value = response.data
                // Runs after the LiveData is set, forwarding the update field (possibly null) to
                // NetDataManager.
                NetDataManager.reqAppVersionStatus(response.data?.update)
            } catch (e: Exception) {
                processRuntimeException(e)
            }
        }

        setOnError {
            errorLiveData.value = LiveDataErrorBean("checkNewVersion", it)
        }
    }

    /**
     * 上报App下载次数
     */
    fun downloadAppNum(versionCode: String) {
        viewModelScope.safeLaunch("downloadAppNum") {
            setBlock {
                // The request body is the common map from NetPkgUtil with versionCode added; the
                // reply is discarded, and the empty setOnError means failures leave no trace here.
                val bodyMap = NetPkgUtil.generateMap()
                bodyMap.put("versionCode", versionCode)
                publicRepository.downloadAppNum(bodyMap)
            }
            setOnError {

            }
        }
    }


    //获取协议内容
    fun getProtocolInfo(code: String) = viewModelScope.safeLaunch {
        setBlock {
            val response = publicRepository.getProtocolInfo(code)
            // The content must be non-null and at least one character long. A successful reply
            // with empty content takes the else branch, so it shows a toast with the response
            // message and posts an error.
            if (response.isSuccess() && response.data?.content != null && (response.data?.content?.length
                    ?: 0) > 0
            ) {
                try {
                    protocolLiveData.value = response.data!!.content
                } catch (e: Exception) {
                    processRuntimeException(e)
                }

            } else {
                ToastUtil.showToastShort(response.message)
                errorLiveData.value = LiveDataErrorBean("getProtocolInfo", response)
            }
        }
        setOnError {
            errorLiveData.value = LiveDataErrorBean("getProtocolInfo", it)
            showErrorToast(it)
        }
    }

    /**
     * 获取敏感词汇
     */
    fun getSensitiveWord() {
        viewModelScope.safeLaunch {
            setBlock {
                val res = publicRepository.getSensitives()
                // An empty word list is treated like a failed request and posted as an error, with
                // no toast.
                if (res.isSuccess() && res.data != null && res.data!!.isNotEmpty()) {
                    sensitiveWordLiveData.value = res.data
                } else {
                    errorLiveData.value = LiveDataErrorBean("getSensitiveWord", res)
                }
            }
            setOnError {
                errorLiveData.value = LiveDataErrorBean("getSensitiveWord", it)
            }
        }
    }

    /**
     * A live room's or package catalog's viewing session (ReqVideoRecordFlowBean) goes up as the
     * study flow of its video, through the same record call and offline store as the course player.
     */
    fun recordStudyVideoFlow(bean: ReqVideoRecordFlowBean) {
        // Renames fields while copying: startTime becomes flowStartTime and period becomes
        // duration; prodID, videoID and videoAnchor carry over unchanged.
        GlobalScopeNetManager.recordStudyFlow(ReqStudyFlowBean().apply {
            prodID = bean.prodID
            videoID = bean.videoID
            flowStartTime = bean.startTime
            duration = bean.period
            videoAnchor = bean.videoAnchor
        })
    }

    /**
     * 获取自定义敏感词汇
     */
    fun getSelfSensitiveWord() {
        viewModelScope.safeLaunch {
            setBlock {
                val res = publicRepository.getSelfSensitives()
                // Follows the same rule as getSensitiveWord: a null or empty list is reported
                // through errorLiveData, not posted.
                if (res.isSuccess() && res.data != null && res.data!!.isNotEmpty()) {
                    selfSensitiveWordLiveData.value = res.data
                } else {
                    errorLiveData.value = LiveDataErrorBean("getSelfSensitiveWord", res)
                }
            }
            setOnError {
                errorLiveData.value = LiveDataErrorBean("getSelfSensitiveWord", it)
            }
        }
    }


    //通知列表
    val noticesLiveData by lazy { MutableLiveData<ResponsePageList<NoticeBean>>() }

    //删除的通知
    val delNoticesLiveData by lazy { MutableLiveData<ReqDelNoticeBean>() }

    //通知详情
    val noticeDetailLiveData by lazy { MutableLiveData<NoticeDetailBean?>() }

    /**
     * 通知列表
     */
    fun getNotices(page: Int) = viewModelScope.safeLaunch("getNotices") {
        setBlock {
            // The whole page wrapper is posted without any isSuccess check, so observers must
            // inspect it themselves; page is passed through with the shared PAGE_SIZE.
            noticesLiveData.value = publicRepository.getNotices(page, PAGE_SIZE)
        }
        setOnError {
            showErrorToast(it)
            errorLiveData.value = LiveDataErrorBean("getNotices", it)
        }
    }

    /**
     * 通知已读
     */
    fun readNotice(bean: NoticeBean) = viewModelScope.safeLaunch("readNotice") {
        setBlock {
            val map = NetPkgUtil.generateMap()
            // A null noticeID or type is sent as an empty string instead of being left out of the
            // map.
            map["noticeID"] = bean.noticeID ?: ""
            map["type"] = bean.type ?: ""
            publicRepository.readNotice(map)
        }
        setOnError {
        }
    }

    /**
     * 删除通知
     */
    fun delNotices(reqBean: ReqDelNoticeBean) = viewModelScope.safeLaunch("delNotices") {
        setBlock {
            val response = publicRepository.delNotices(reqBean)
            if (response.isSuccess()) {
                // Posts the request bean rather than the response, so observers learn exactly
                // which notices they asked to delete.
                delNoticesLiveData.value = reqBean
            } else {
                ToastUtil.showToastShort(response.message)
                errorLiveData.value = LiveDataErrorBean("delNotices", response)
            }
        }
        setOnError {
            showErrorToast(it)
            errorLiveData.value = LiveDataErrorBean("delNotices", it)
        }
    }

    /**
     * 通知详情
     */
    fun getNoticeDetail(noticeID: String, type: String) = viewModelScope.safeLaunch("getNoticeDetail") {
        setBlock {
            val response = publicRepository.getNoticeDetail(noticeID, type)
            if (response.isSuccess()) {
                // The LiveData type is nullable, so a successful reply with no data posts null
                // rather than an error.
                noticeDetailLiveData.value = response.data
            } else {
                ToastUtil.showToastShort(response.message)
                errorLiveData.value = LiveDataErrorBean("getNoticeDetail", response)
            }
        }
        setOnError {
            showErrorToast(it)
            errorLiveData.value = LiveDataErrorBean("getNoticeDetail", it)
        }
    }
}
