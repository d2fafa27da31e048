/*
 * Receives one upload's result in a chain that sends images one at a time, using the activity's
 * countSuccess as both the finished count and the next index.
 */
package com.dallalor.zenratia.ui.paper.main

import com.dallalor.zenratia.entity.UploadRespEntity
import com.dallalor.zenratia.net.uploader.FileUploaderListener
import com.dallalor.zenratia.ui.paper.ImageBean

class PaperMainActivityUploadListener(private val imgData: ImageBean, private val activity: PaperMainActivity)
    : FileUploaderListener {

    override fun onSuccess(resp: UploadRespEntity) {
        val picUrl = resp.fullUrl
        if (picUrl != null && picUrl.isNotEmpty()) {
            imgData.uploadIng = 0
            activity.countSuccess++
            activity.pathUrlMap[imgData.compressPath!!] = picUrl
            imgData.fileUrl = picUrl
            // 依次上传下一张
            if (activity.countSuccess < activity.imgCount) {
                activity.uploadPic(activity.countSuccess)
            } else {
                activity.uploading = false
            }
        } else {
            // An empty URL counts as a failure: the image is marked 2 and uploading stops, so
            // later images are not sent.
            imgData.uploadIng = 2
            activity.uploading = false
        }
    }

    override fun onFailed(reason: Any?) {
        imgData.uploadIng = 2
        activity.uploading = false
    }
}
