/*
 * Handles each image upload result. A non-empty URL records the URL and starts the next upload
 * until imgCount images succeed. An empty URL or a failure marks the image failed and clears the
 * uploading flag.
 */
package com.dallalor.zenratia.ui.exercise.main

import com.dallalor.zenratia.entity.UploadRespEntity
import com.dallalor.zenratia.net.uploader.FileUploaderListener
import com.dallalor.zenratia.ui.paper.ImageBean

internal class UploadPicListener(
        private val imgData: ImageBean,
        private val activity: ExerciseMainActivity

) : FileUploaderListener {

    override fun onSuccess(resp: UploadRespEntity) {
        if (!resp.fullUrl.isNullOrEmpty()){
            imgData.uploadIng = 0//上传成功
            // The new count is also the index of the next image, so with imgCount 3 a second
            // success uploads index 2.
            activity.countSuccess ++
            activity.pathUrlMap[imgData.compressPath!!] = resp.fullUrl
            imgData.fileUrl = resp.fullUrl
            if (activity.countSuccess < activity.imgCount)
                activity.uploadPic(activity.countSuccess) else {
                activity.uploading = false
            }
        }
        else{
            imgData.uploadIng = 2//上传失败
            activity.uploading = false
        }
    }
    override fun onFailed(obj: Any?) {
        imgData.uploadIng = 2//上传失败
        activity.uploading = false
    }
}
