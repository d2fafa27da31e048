/*
 * Wraps the activity as an Int callback that forwards each height to listenSubjectHeight.
 */
package com.dallalor.zenratia.ui.paper.main

class PaperMainActivitySubjectHeightListener(private val activity: PaperMainActivity) : (Int) -> Unit {

    override fun invoke(height: Int) {
        activity.listenSubjectHeight(height)
    }
}
