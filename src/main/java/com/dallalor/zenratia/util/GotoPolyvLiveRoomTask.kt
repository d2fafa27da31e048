/*
 * Decides how to enter a live room by fetching trial-time data for liveID. Buyers are opened
 * without a limit. Non-buyers with enough remaining time are opened with that time multiplied by
 * 1000 as the limit. Every other outcome, including an exception, shows a toast and dismisses
 * progressDialog. On the paths that open the room, the dialog is handed to loginPlvLive instead of
 * being dismissed here.
 */
package com.dallalor.zenratia.util

import android.app.Dialog
import android.content.Context
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.net.repository.StudyRepository

internal suspend fun gotoPolyvLiveRoomTask(
    liveID: String,
    progressDialog: Dialog,
    context: Context,
    channel: String,
    prodID: String,
    specID: String,
    liveName: String
) {
    try {
        val checkLiveTryTime = StudyRepository.getInstance().getLiveTryTime(liveID)
        if (checkLiveTryTime.isSuccess) {
            checkLiveTryTime.data?.let {
                if (it.isBuy == 2) {//没有购买,判断是否能试看
                    // A residueTime of 0 or 1 counts as ended, while 120 is passed on as 120000.
                    if (it.residueTime < 2) {
                        ToastUtil.showToastShort("试看时间已结束")
                        progressDialog.dismiss()
                        return
                    }
                    AppUtil.loginPlvLive(context, channel, prodID, specID, liveID, liveName, progressDialog, it.residueTime * 1000)
                } else {//已经购买了的
                    AppUtil.loginPlvLive(context, channel, prodID, specID, liveID, liveName, progressDialog, null)
                }
            } ?: kotlin.run {
                ToastUtil.showToastShort("未获取到试看数据")
                progressDialog.dismiss()
            }
        } else {
            ToastUtil.showToastShort(checkLiveTryTime.message)
            progressDialog.dismiss()
        }
    } catch (e: Exception) {
        AppUtil.showNetReqErrorToast(e)
        e.printStackTrace()
        progressDialog.dismiss()
    }
}
