/*
 * Uploads a study-flow record and reconciles it with local storage. dbEntity is non-null when a
 * stored record is being resent: success deletes it, and failure leaves it stored. For a new
 * record, a failed response or an exception stores item through
 * GlobalScopeNetManager.insertOrUpdateStudyRecordDB.
 */
package com.dallalor.zenratia.data

import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.LogUtil
import com.dallalor.zenratia.db.AppDatabase
import com.dallalor.zenratia.db.StudyRecordEntity
import com.dallalor.zenratia.entity.req.ReqStudyFlowBean
import com.dallalor.zenratia.net.repository.StudyRepository
import org.greenrobot.eventbus.EventBus

suspend fun recordStudyFlow(params: ReqStudyFlowBean,dbEntity: StudyRecordEntity?,item:ReqStudyFlowBean){
    try {
        val baseEntity = StudyRepository.getInstance().recordStudyFlow(params)
        if(baseEntity.isSuccess){
            if(dbEntity != null){
                LogUtil.writeDebug("删除数据库记录")
                AppDatabase.getInstance().studyRecordDao().delete(dbEntity)
            }else if(params.flowID.isNullOrEmpty()){
                val data = baseEntity.data
                // Only a non-empty String under "flowID" is accepted; otherwise flowID stays null
                // and no save event is posted.
                params.flowID = data?.get("flowID") as? String
                if (params.flowID?.isNotEmpty() == true){
                    LogUtil.writeDebug("获取到流程ID:${params.flowID}")
                    EventBus.getDefault().post(EventEntity("event_study_flow_save",params))
                }
            }
        }else{
            if(dbEntity == null){
                GlobalScopeNetManager.insertOrUpdateStudyRecordDB(item)
            }
        }

    }catch (_:Throwable){
        if(dbEntity == null){
            GlobalScopeNetManager.insertOrUpdateStudyRecordDB(item)
        }
    }
}
