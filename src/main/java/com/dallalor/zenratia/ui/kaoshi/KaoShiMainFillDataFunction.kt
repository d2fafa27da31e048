/*
 * Function wrapper that forwards each Int height to the activity's listenTopicHeight.
 */
package com.dallalor.zenratia.ui.kaoshi

class KaoShiMainFillDataFunction(private val receiver: KaoShiMainActivity) : Function1<Int, Unit> {

    override fun invoke(height: Int): Unit = receiver.listenTopicHeight(height)
}
