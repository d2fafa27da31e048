/*
 * Runs the user repository's mistake-statistic update from a coroutine and discards any thrown
 * error, so callers always return normally.
 */
package com.dallalor.zenratia.data

import com.dallalor.zenratia.net.repository.UserRepository

suspend fun updateExerciseMistakeStatistic() {
    try {
        UserRepository.instance.updateExerciseMistakeStatistic()
    } catch (throwable: Throwable) {
        // Failures are ignored silently.
    }
}
