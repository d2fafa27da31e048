/*
 * Fetches class details, class file pages, follow messages, exam records, class detail pages and
 * homework subjects from a remote class-work service. Each suspend method runs its service call on
 * the IO dispatcher and returns the service's BaseEntity result unchanged. All methods share the
 * one service object held by the repository.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.bean.FollowMsgBean
import com.dallalor.zenratia.bean.KaoShiPaperBean
import com.dallalor.zenratia.entity.BaseEntity
import com.dallalor.zenratia.entity.ClassDetailInfo
import com.dallalor.zenratia.entity.CloudFileInfo
import com.dallalor.zenratia.entity.DataEntity
import com.dallalor.zenratia.entity.PageDataEntity
import com.dallalor.zenratia.net.RetrofitClassWorkManager
import com.dallalor.zenratia.net.service.ClassWorkService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ClassWorkRepository {

    /**
     * Obtained from RetrofitClassWorkManager when the repository is constructed, so each new
     * repository calls getClassWorkService again.
     */
    val classWorkService: ClassWorkService =
        RetrofitClassWorkManager.getClassWorkService()

    companion object {
        // Created eagerly when the companion object is first initialized.
        val instance: ClassWorkRepository = ClassWorkRepository()
        // Java callers see this accessor as instanceOf rather than getInstance.
        @JvmName("instanceOf")
        fun getInstance() = instance
    }

    suspend fun getClassInfo(ID: String): BaseEntity<ClassDetailInfo> {
        return withContext(Dispatchers.IO) {
            classWorkService.getClassInfo(ID)
        }
    }

    //获取班级文件列表
    suspend fun getClassFiles(params: MutableMap<String, String>): BaseEntity<PageDataEntity<CloudFileInfo>> {
        // The params map is handed to the service as given, with no paging keys added here.
        return withContext(Dispatchers.IO) {
            classWorkService.getClassFiles(params)
        }
    }


    suspend fun getFollowMsgList(params: MutableMap<String, String>): BaseEntity<PageDataEntity<FollowMsgBean>> {
        return withContext(Dispatchers.IO) {
            classWorkService.getFollowMsgList(params)
        }
    }


    suspend fun getMyKaoShiRecord(params: MutableMap<String, String>): BaseEntity<PageDataEntity<KaoShiPaperBean>> {
        return withContext(Dispatchers.IO) {
            classWorkService.getMyKaoShiRecord(params)
        }
    }

    suspend fun getClassDetailInfoList(params: MutableMap<String, String>): BaseEntity<PageDataEntity<ClassDetailInfo>> {
        return withContext(Dispatchers.IO) {
            classWorkService.getClassDetailInfoList(params)
        }
    }

    suspend fun getHomeworkSubject(): BaseEntity<PageDataEntity<DataEntity>> {
        return withContext(Dispatchers.IO) {
            classWorkService.getHomeworkSubject()
        }
    }
}
