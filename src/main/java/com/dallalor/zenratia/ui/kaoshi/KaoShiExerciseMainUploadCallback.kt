/*
 * Receives one image upload result and, on success, calls uploadPic for the next image. A
 * non-empty fullUrl marks the image with uploadIng 0, maps its compressPath to the URL in
 * pathUrlMap and stores the URL as fileUrl. A null or empty URL, or a failure, sets uploadIng 2
 * and clears uploading, ending the chain.
 */
package com.dallalor.zenratia.ui.kaoshi

import com.dallalor.zenratia.entity.UploadRespEntity
import com.dallalor.zenratia.net.uploader.FileUploaderListener
import com.dallalor.zenratia.ui.paper.ImageBean

class KaoShiExerciseMainUploadCallback(
    private val imgData: ImageBean,
    private val activity: KaoShiExerciseMainActivity
) : FileUploaderListener {

    override fun onSuccess(obj: UploadRespEntity) {
        val fpath = obj.fullUrl
        if (fpath == null || fpath.isEmpty()) {
            imgData.uploadIng = 2
            activity.uploading = false
        } else {
            imgData.uploadIng = 0
            activity.countSuccess += 1
            activity.pathUrlMap[imgData.compressPath!!] = fpath
            imgData.fileUrl = fpath
            // With imgCount 3, the third success raises countSuccess to 3, so no further upload
            // starts and uploading becomes false.
            if (activity.countSuccess < activity.imgCount) {
                activity.uploadPic(activity.countSuccess)
            } else {
                activity.uploading = false
            }
        }
    }

    override fun onFailed(errMsg: Any) {
        imgData.uploadIng = 2
        activity.uploading = false
    }
}
