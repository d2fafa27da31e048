/*
 * Stores study flow reports in the local Room table and later pushes them to the server.
 * insertStudyRecordDB copies a ReqStudyFlowBean into a StudyRecordEntity tagged with the stored
 * userID. tryPushDBStudyRecord reads every row back, deletes malformed ones, and hands the rest to
 * GlobalScopeNetManager.recordStudyFlow along with the row. The userID kept in
 * SharePreferencesUtil links both sides.
 */
package com.dallalor.zenratia.db

import com.dallalor.core.util.LogUtil
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.entity.req.ReqStudyFlowBean
import com.dallalor.zenratia.util.SharePreferencesUtil

object StudyRecordManager {

    /**
     * 将学习流水插入到数据库
     */
    fun insertStudyRecordDB(bean: ReqStudyFlowBean) {
        // userID comes from preferences, not the bean, so a record belongs to whoever is logged in
        // when it is written.
        val entity = StudyRecordEntity()
        entity.userID = SharePreferencesUtil.getString("userID")
        entity.videoID = bean.videoID
        entity.liveID = bean.liveID
        entity.documentID = bean.documentID
        entity.videoAnchor = bean.videoAnchor
        entity.duration = bean.duration
        entity.videoLength = bean.videoLength
        entity.channelID = bean.channelID
        entity.flowID = bean.flowID
        entity.flowStartTime = bean.flowStartTime
        entity.prodID = bean.prodID
        entity.prodSpecsDetailID = bean.prodSpecsDetailID
        entity.taskID = bean.taskID
        AppDatabase.getInstance().studyRecordDao().insert(entity)

        // 打印从数据库里面取出最新的数据进行对比
        try {
            // flowID!! throws on a null flowID; the catch keeps this debug read apart from the
            // insert, which has already happened.
            val entityDBVal = AppDatabase.getInstance().studyRecordDao().get(bean.flowID!!)
            LogUtil.writeDebug("插入后的数据:$entityDBVal")
        }catch (e:Exception){
            //noop
        }
    }

    /**
     * 如果存在流水，则更新duration和videoanchor
     */
    @Deprecated("现在不用了")
    fun insertOrUpdateStudyRecordDB(bean: ReqStudyFlowBean) {
        // Only a non-empty flowID can match a stored row.
        if(!bean.flowID.isNullOrEmpty()){
            // 有流水，试图更新
            val oldEntity = AppDatabase.getInstance().studyRecordDao().get(bean.flowID!!)
            // duration accumulates, e.g. 30 stored plus 20 reported gives 50, while the anchor is
            // overwritten with the latest position.
            if(null != oldEntity){
                // 有数据，则更新
                oldEntity.duration += bean.duration
                oldEntity.videoAnchor = bean.videoAnchor
                AppDatabase.getInstance().studyRecordDao().update(oldEntity)

                // 打印从数据库里面取出最新的数据进行对比
                LogUtil.writeDebug("更新后的数据:" + AppDatabase.getInstance().studyRecordDao().get(bean.flowID!!))
                return
            }
        }
        // Reached when there is no flowID or no stored row for it; same copy as
        // insertStudyRecordDB.
        val entity = StudyRecordEntity()
        entity.userID = SharePreferencesUtil.getString("userID")
        entity.videoID = bean.videoID
        entity.liveID = bean.liveID
        entity.documentID = bean.documentID
        entity.videoAnchor = bean.videoAnchor
        entity.duration = bean.duration
        entity.videoLength = bean.videoLength
        entity.channelID = bean.channelID
        entity.flowID = bean.flowID
        entity.flowStartTime = bean.flowStartTime
        entity.prodID = bean.prodID
        entity.prodSpecsDetailID = bean.prodSpecsDetailID
        entity.taskID = bean.taskID
        AppDatabase.getInstance().studyRecordDao().insert(entity)

        // 打印从数据库里面取出最新的数据进行对比
        try {
            LogUtil.writeDebug("插入后的数据:" + AppDatabase.getInstance().studyRecordDao().get(bean.flowID!!))
        } catch (e : Exception) {
            //noop
        }
    }

    /**
     * 尝试将数据库里存的推送一下
     */
    fun tryPushDBStudyRecord() {
        // A null list logs a count of null and skips the loop.
        val dataAll = AppDatabase.getInstance().studyRecordDao().getAll()
        LogUtil.writeDebug("数据库里一共：${dataAll?.size}条流水记录")

        // Rows of other users, or with pushStatus other than 0, stay in the table untouched.
        val userIDOfLocal = SharePreferencesUtil.getString("userID")
        dataAll?.forEach {
            // 只推送未推送且属于当前用户的记录
            if(it.pushStatus == 0 && it.userID == userIDOfLocal){
                // 判断一下数据有没有错误，如果数据有问题则进行删除
                if((it.flowID.isNullOrEmpty() || it.flowID!!.startsWith("android-")) && it.flowStartTime.isNullOrEmpty()){
                    // A row with no flowStartTime and an empty or android- prefixed flowID, e.g.
                    // android-1, is deleted instead of pushed.
                    LogUtil.writeDebug("数据有问题，进行删除")
                    AppDatabase.getInstance().studyRecordDao().delete(it)
                    return@forEach
                }
                // The request is rebuilt from the row, and the row itself is passed along too.
                val reqBean = ReqStudyFlowBean()
                reqBean.videoID = it.videoID
                reqBean.documentID = it.documentID
                reqBean.liveID = it.liveID
                reqBean.prodID = it.prodID
                reqBean.prodSpecsDetailID = it.prodSpecsDetailID
                reqBean.flowStartTime = it.flowStartTime
                reqBean.flowID = it.flowID
                reqBean.videoAnchor = it.videoAnchor
                reqBean.duration = it.duration
                reqBean.videoLength = it.videoLength
                reqBean.channelID = it.channelID
                reqBean.taskID = it.taskID
                GlobalScopeNetManager.recordStudyFlow(reqBean,it)
            }
        }
    }
}
