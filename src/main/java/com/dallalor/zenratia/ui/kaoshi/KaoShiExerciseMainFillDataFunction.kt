/*
 * Exposes the activity's listenTopicHeight as an Int-to-Unit function that passes each height
 * through unchanged.
 */
package com.dallalor.zenratia.ui.kaoshi

class KaoShiExerciseMainFillDataFunction(private val receiver: KaoShiExerciseMainActivity) : Function1<Int, Unit> {

    override fun invoke(height: Int): Unit = receiver.listenTopicHeight(height)
}
