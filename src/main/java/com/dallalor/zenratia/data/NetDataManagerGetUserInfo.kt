/*
 * Fetches the signed-in user's profile and caches it in userInfoBean, SharedPreferences and
 * CoreConfig. When the user has a mobile number, it also requests marquee and watermark data, and
 * it schedules a submission of locally saved answers. Whether the fetch succeeds or fails, it then
 * posts "user_info", clears reqUserInfo and moves on to reqClassInfoList.
 */
package com.dallalor.zenratia.data

import com.dallalor.core.CoreConfig
import com.dallalor.core.data.EventEntity
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.util.PaperSPUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import org.greenrobot.eventbus.EventBus

suspend fun NetDataManager.getUserInfo() {
    try {
        val entity = userRepository.myUserInfo()
        // The cache is written only when the response succeeds with data; otherwise earlier cached
        // values are kept.
        if (entity.isSuccess && entity.data != null) {
            val info = entity.data
            userInfoBean = info
            SharePreferencesUtil.saveString("userID", info.ID)
            SharePreferencesUtil.saveString("userCode", info.userCode)
            SharePreferencesUtil.saveString("customerID", info.customerID)
            SharePreferencesUtil.saveString("union_id", info.unionid)
            val isAdmin = info.isAdmin
            // A missing admin flag resets CoreConfig to 0 and removes the stored key, so no stale
            // value from a previous user survives.
            if (isAdmin == null) {
                CoreConfig.isAdmin = 0
                SharePreferencesUtil.removeKey("is_admin")
            } else {
                CoreConfig.isAdmin = isAdmin
                SharePreferencesUtil.saveInteger("is_admin", isAdmin)
            }
            SharePreferencesUtil.saveString("phone", info.mobile)

            // Marquee and watermark requests run only when the mobile number is neither null nor
            // empty.
            if (!info.mobile.isNullOrEmpty()) {
                reqPLVScenesMarquee()
                reqPaperWaterMark()
            }

            // If mHandler is null, nothing is scheduled; otherwise the local answers are submitted
            // 5 × 1000 = 5000 ms later.
            HlsApp.getInstance().mHandler?.postDelayed({
                run {
                    //提交本地答案
                    PaperSPUtil.submitLocalAnswer()
                }
            }, 5 * 1000)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    // This is reached after both success and a caught exception, so listeners always hear back.
    EventBus.getDefault().post(EventEntity("user_info", null))

    reqUserInfo = false
    reqClassInfoList()
}
