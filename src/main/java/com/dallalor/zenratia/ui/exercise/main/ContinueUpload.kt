/*
 * Waits one second, then resumes uploading at the activity's success count if the image has a
 * compressed path; otherwise closes the activity.
 */
package com.dallalor.zenratia.ui.exercise.main

import com.dallalor.zenratia.ui.paper.ImageBean
import kotlinx.coroutines.delay

private suspend fun continueUpload(imgData: ImageBean, activity: ExerciseMainActivity) {
    delay(1000)
    if (!imgData.compressPath.isNullOrEmpty()){
        activity.uploadPic(activity.countSuccess)
    }
    else{
        activity.finish()
    }
}
