package com.dallalor.zenratia.net

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Job

/**
 * The form of safeLaunch that takes the scope as an argument (the view models call it with
 * viewModelScope); it starts the same guarded coroutine as CoroutineScope.safeLaunch.
 */
@DelicateCoroutinesApi
fun safeLaunch(
    coroutineScope: CoroutineScope,
    funcName: String? = null,
    params: Any? = null,
    init: CoroutineCallback.() -> Unit
): Job = if (funcName == null) coroutineScope.safeLaunch(init)
else coroutineScope.safeLaunch(funcName, params, init)
