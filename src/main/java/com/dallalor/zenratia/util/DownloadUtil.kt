/*
 * Downloads a URL to a local file with OkHttp and reports progress, success or failure through
 * OnDownloadListener. Callers take the shared instance from get() and call one of two download
 * overloads. The first writes to a given absolute path. The second writes to fileName under
 * saveDir inside the app's external files directory, which isExistDir resolves, and sends a
 * referer header. Each request is enqueued, so onResponse streams the body in 2048-byte chunks
 * into a FileOutputStream, and any failure deletes the file at the target path before
 * onDownloadFailed is called.
 */
package com.dallalor.zenratia.util

import com.dallalor.core.util.LogUtil
import com.dallalor.zenratia.HlsApp
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * The constructor is private, so instances come only from get() in the companion object.
 */
class DownloadUtil private constructor() {

    /**
     * One client serves every download made through this instance.
     */
    private val okHttpClient = OkHttpClient()

    /**
     * @param url 下载连接
     * @param absolutePath 文件的绝对路径
     * @param listener 下载监听
     */
    fun download(url: String?, absolutePath: String, listener: OnDownloadListener) {
        // url!! throws on the caller's thread before anything is enqueued when url is null, so no
        // listener method is called in that case.
        val request = Request.Builder()
                .url(url!!)
                .build()
        // enqueue returns at once; the callbacks below run on an OkHttp background thread, and so
        // do all listener calls.
        okHttpClient.newCall(request)
                .enqueue(
                        object : Callback {
                            // On a network error, whatever file sits at the target path is
                            // removed, so a partial or stale file does not look like a finished
                            // download.
                            override fun onFailure(call: Call, e: IOException) {
                                e.printStackTrace()
                                val file = File(absolutePath)
                                if (file.exists()) {
                                    file.delete()
                                }
                                listener.onDownloadFailed()
                            }

                            override fun onResponse(call: Call, response: Response) {

                                //创建缓冲区
                                val buf = ByteArray(2048)

                                var inputStream: InputStream? = null
                                var fos:FileOutputStream? = null

                                val file = File(absolutePath)

                                try {
                                    // The stream is taken before the status check, so the finally
                                    // block closes the body even when the status check throws.
                                    inputStream = response.body!!.byteStream()
                                    // A non-2xx code jumps to the catch below, which deletes the
                                    // file and reports failure.
                                    if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                                    // contentLength is -1 when the size is unknown, which makes
                                    // every progress value below 0.
                                    val total = response.body!!.contentLength()

                                    if (file.exists()) {
                                        file.delete()
                                    }

                                    fos = FileOutputStream(file)

                                    var sum:Long = 0

                                    //写入
                                    var len = inputStream.read(buf)
                                    while (len != -1) {
                                        fos.write(buf, 0, len)
                                        sum += len
                                        // Integer percent of bytes written so far; for example,
                                        // total 10000 and sum 2048 give 20.48, truncated to 20. A
                                        // chunk that adds less than 1% repeats the previous value.
                                        val progress = if (total > 0) (sum * 1.0f / total * 100).toInt() else 0
                                        //下载中
                                        listener.onDownloading(progress)
                                        len = inputStream.read(buf)

                                    }
                                    fos.flush()

                                    //下载完成
                                    try {
                                        // The success callback has its own catch, so an exception
                                        // thrown by the listener cannot reach the outer catch,
                                        // which would delete the finished file and also report
                                        // failure.
                                        listener.onDownloadSuccess(file.absolutePath)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                } catch (e: Exception) {
                                    // Any exception during reading or writing, including a missing
                                    // body, ends here: the file is removed and the listener hears
                                    // a failure.
                                    if(file.exists()){
                                        file.delete()
                                    }
                                    listener.onDownloadFailed()
                                    e.printStackTrace()
                                }finally {
                                    // Each close has its own try, so a failure closing the input
                                    // still lets the output stream close; errors from close are
                                    // ignored.
                                    try {
                                        inputStream?.close()
                                    } catch (e: IOException) {
                                    }

                                    try {
                                        fos?.close()
                                    } catch (e: IOException) {
                                    }
                                }
                            }
                        })
    }

    /**
     * @param url 下载连接
     * @param saveDir 储存下载文件的目录
     * @param listener 下载监听
     */
    @Suppress("SameParameterValue")
    fun download(url: String?, saveDir: String, fileName: String,listener: OnDownloadListener) {
        // Apart from this referer header and the directory handling, the request and streaming
        // match the first overload.
        val request = Request
                .Builder().header("referer", "android.zenratia.com")
                .url(url!!)
                .build()
        okHttpClient.newCall(request)
                .enqueue(
                        object : Callback {
                            override fun onFailure(call: Call, e: IOException) {
                                LogUtil.writeDebug("onFailure......")
                                e.printStackTrace()
                                // Resolves the same target path that onResponse writes to, so the
                                // matching file is removed.
                                val path = isExistDir(saveDir)
                                val file = File(path,fileName)
                                if (file.exists()) {
                                    file.delete()
                                }
                                listener.onDownloadFailed()
                            }

                            override fun onResponse(call: Call, response: Response) {
                                //创建缓冲区
                                val buf = ByteArray(2048)

                                var inputStream: InputStream? = null
                                var fos: FileOutputStream? = null

                                // Runs before the try; an exception here closes the response
                                // and reports failure.
                                val path = try {
                                    isExistDir(saveDir)
                                } catch (e: Exception) {
                                    response.close()
                                    listener.onDownloadFailed()
                                    return
                                }
                                // The target is fileName inside the directory returned by
                                // isExistDir.
                                val file = File(path, fileName)

                                LogUtil.writeDebug("存储路径：${file.absolutePath}")
                                try {
                                    inputStream = response.body!!.byteStream()
                                    if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                                    val total = response.body!!.contentLength()

                                    if (file.exists()) {
                                        file.delete()
                                    }
                                    fos = FileOutputStream(file)

                                    var sum:Long = 0

                                    //写入
                                    var len = inputStream.read(buf)
                                    while (len != -1) {
                                        fos.write(buf, 0, len)
                                        sum += len
                                        val progress = if (total > 0) (sum * 1.0f / total * 100).toInt() else 0

                                        //下载中
                                        listener.onDownloading(progress)
                                        len = inputStream.read(buf)
                                    }
                                    fos.flush()


                                    LogUtil.writeDebug("下载完成")

                                    //下载完成
                                    try {
                                        listener.onDownloadSuccess(file.absolutePath)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                } catch (e: Exception) {
                                    LogUtil.writeDebug("下载失败:$e")
                                    if(file.exists()){
                                        file.delete()
                                    }
                                    listener.onDownloadFailed()
                                    LogUtil.writeDebug("Exception......")
                                    e.printStackTrace()
                                }finally {
                                    try {
                                        inputStream?.close()
                                    } catch (e: IOException) {
                                    }

                                    try {
                                        fos?.close()
                                    } catch (e: IOException) {
                                    }
                                }
                            }
                        })
    }


    /**
     * 文件或者目录是否存在
     * 不存在则创建文件
     */
    @Throws(IOException::class)
    private fun isExistDir(saveDir: String): String {

        // The base is the app-specific external files directory; the !! throws when that directory
        // is unavailable.
        val externalPath = HlsApp.getInstance().getExternalFilesDir(null)!!.absolutePath

        //下载位置
        val downloadFile = File(externalPath, saveDir)

        //创建目录
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile()
        }
        return downloadFile.absolutePath
    }

    /**
     * @param url
     * @return 原样返回下载连接
     */
    fun getNameFromUrl(url: String): String {
        return url
    }

    /**
     * Gives the path that the four-argument download writes to, and creates the directory as a
     * side effect.
     */
    fun getDownLoadFile(saveDir: String,fileName:String):File{
        val path = isExistDir(saveDir)
        return File(path,fileName)
    }

    /**
     * onDownloading is called once per chunk read, and exactly one of success or failure ends each
     * download that reaches a callback.
     */
    interface OnDownloadListener {
        /**
         * 下载成功
         */
        fun onDownloadSuccess(absolutePath:String)

        /**
         * 下载进度
         *
         * @param progress
         */
        fun onDownloading(progress: Int)

        /**
         * 下载失败
         */
        fun onDownloadFailed()
    }

    companion object {
        private var downloadUtil: DownloadUtil? = null


        /**
         * Creates the instance on the first call and returns that same instance afterwards.
         */
        fun get(): DownloadUtil {
            if (downloadUtil == null) {
                downloadUtil = DownloadUtil()
            }
            return downloadUtil!!
        }
    }
}
