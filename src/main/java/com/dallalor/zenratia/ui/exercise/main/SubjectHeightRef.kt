/*
 * Exposes the activity's listenSubjectHeight as an Int-to-Unit function carrying Kotlin reflection
 * metadata, so calling it passes the height to the bound activity.
 */
package com.dallalor.zenratia.ui.exercise.main

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound function reference to ExerciseMainActivity.listenSubjectHeight
private class SubjectHeightRef(activity: ExerciseMainActivity) :
    FunctionReferenceImpl(1,activity,ExerciseMainActivity::class.java,"listenSubjectHeight","listenSubjectHeight(I)V",0),
    Function1<Int,Unit>{
    /**
     * The receiver is the activity given to the constructor, so the cast holds.
     */
    override fun invoke(height:Int){
        (receiver as ExerciseMainActivity).listenSubjectHeight(height)
    }
}
