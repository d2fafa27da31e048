/*
 * Fetches four remote config keys in one request and applies each returned value to NetDataManager
 * fields. Chat AI is enabled only when intelligentAI and appVersionRelease are both true.
 * reqAppVersionStatus applies the same rule, so whichever of the two finishes last sets the final
 * state. Both functions post "system_config_loaded".
 */
package com.dallalor.zenratia.data

import com.dallalor.core.data.EventEntity
import org.greenrobot.eventbus.EventBus

/**
 * 获取配置
 */
suspend fun NetDataManager.reqAppConfig() {
    try {
        val list = ArrayList<String>()
        list.add("live_video_show_type")
        list.add("video_clear")
        list.add("intelligentAI")
        list.add("numberAuth_app")
        val map = HashMap<String, String>()
        // Keys are sent as indexed parameters, objKey[0] through objKey[3], in list order.
        for (i in 0 until list.size) {
            map["objKey[$i]"] = list[i]
        }

        val entity = productsRepository.getAppConfigs(map)
        try {
            // hasReqAppConfig stays false when the response fails or returns no entries.
            if (entity.isSuccess && !entity.data.isNullOrEmpty()) {
                hasReqAppConfig = true
                entity.data?.forEach {
                    when (it.objKey) {
                        "live_video_show_type" -> {
                            try {
                                livePlayback = it.objValue.toInt()
                            } catch (e: Exception) {
                            }
                        }
                        "numberAuth_app" -> {
                            // This parse has no local catch, so a non-numeric value jumps to the
                            // outer catch, skipping any later entries and the event.
                            setMobileOneKeyLogin(it.objValue.toInt() == 1)
                        }
                        "intelligentAI" -> {
                            intelligentAI = it.objValue.toInt() == 1
                            setChatAI(intelligentAI && appVersionRelease)
                        }
                        "video_clear" -> {
                            try {
                                videoBitrate = it.objValue.toInt()
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
                EventBus.getDefault().post(EventEntity("system_config_loaded"))
            }
        } catch (e: Exception) {
        }
    } catch (e: Exception) {
    }

    // The in-progress flag is always cleared, whatever the outcome.
    reqAppConfigIng = false
}
