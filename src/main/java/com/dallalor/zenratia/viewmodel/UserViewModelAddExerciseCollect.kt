/*
 * Requests an exercise collect through the user repository; success sets the target id on
 * collectLiveData, while failure shows the message as a toast and reports a "collectExercise"
 * error holding the response.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean

/**
 * 收藏题目，成功后更新收藏数据流
 * @param map 请求参数
 * @param targetId 收藏目标id
 */
internal suspend fun UserViewModel.addExerciseCollect(
    map: HashMap<String, String>,
    targetId: String
) {
    val repoDataBean = userRepository.collect(map)
    if (repoDataBean.isSuccess()) {
        //成功
        try {
            // Observers run synchronously here, so an exception they throw lands in the catch
            // below.
            collectLiveData.value = targetId
        } catch (runtimeException: Exception) {
            //捕获可能出现的运行时异常
            processRuntimeException(runtimeException)
        }
    } else {
        //失败
        ToastUtil.showToastShort(repoDataBean.message)
        errorLiveData.value =
            LiveDataErrorBean("collectExercise", repoDataBean)
    }
}
