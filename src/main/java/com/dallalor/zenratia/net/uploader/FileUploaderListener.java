/*
 * Callback for an upload's outcome: a parsed response on success, an error object otherwise.
 */
package com.dallalor.zenratia.net.uploader;

import com.dallalor.zenratia.entity.UploadRespEntity;

public interface FileUploaderListener {


    void onSuccess(UploadRespEntity uploadRespEntity);

    void onFailed(Object errorMsg);
}
