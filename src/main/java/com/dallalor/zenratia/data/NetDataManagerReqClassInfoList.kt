/*
 * Fetches the first page of the user's class list into classInfoList and saves the first class's
 * ID under "class_id", removing that key when the list is empty. It then posts a "user_class_list"
 * event. Any exception is swallowed, and then no event is posted.
 */
package com.dallalor.zenratia.data

import com.dallalor.core.data.EventEntity
import com.dallalor.zenratia.entity.BaseEntity
import com.dallalor.zenratia.entity.ClassDetailInfo
import com.dallalor.zenratia.entity.PageDataEntity
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.ClassWorkRepository
import com.dallalor.zenratia.util.SharePreferencesUtil
import org.greenrobot.eventbus.EventBus

/**
 * 我的班级列表
 */
internal suspend fun NetDataManager.reqClassInfoList() {
    try {
        val params = NetPkgUtil.generateMap()
        NetPkgUtil.generatePageParams(params, PAGE_START, PAGE_SIZE)
        val response: BaseEntity<PageDataEntity<ClassDetailInfo>> = ClassWorkRepository.instance.getClassDetailInfoList(params)
        if (response.isSuccess()) {
            classInfoList = response.data?.data
        }
        // After a failed response classInfoList keeps its earlier value, so the saved ID follows
        // the previous list.
        if (classInfoList.isNullOrEmpty()) {
            SharePreferencesUtil.removeKey("class_id")
        } else {
            SharePreferencesUtil.saveString("class_id", classInfoList?.get(0)?.classID)
        }
        EventBus.getDefault().post(EventEntity("user_class_list", null))
    } catch (e: Exception) {
    }
}
