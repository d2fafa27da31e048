/*
 * Waits one second, then resumes uploading at countSuccess if the image has a compressed path,
 * otherwise finishes the activity.
 */
package com.dallalor.zenratia.ui.paper.main

import com.dallalor.zenratia.ui.paper.ImageBean
import kotlinx.coroutines.delay

suspend fun PaperMainActivity.uploadPicAfterDelay(imgData: ImageBean) {
    delay(1000)
    if(imgData.compressPath != null && imgData.compressPath!!.isNotEmpty()){
        uploadPic(countSuccess)
    }else{
        finish()
    }
}
