package com.dallalor.zenratia.net.upload;

/**
 * Outcome of one FileUploadManager upload: the file's URL (or the callback's answer), or the error.
 */
public interface FileUploadListener {
    void onSuccess(String url);

    void onFailed(Object error);
}
