/*
 * Uploads an image file straight to an object-storage host with a signed form POST, using the
 * credentials and target directory in an AliOssBean. uploadImage builds the multipart form on an
 * RxJava IO thread. It sends the form through a one-off OkHttp client that carries the header
 * interceptor from getCommonParamsInterceptor. It then reports either the stored file URL or the
 * callback response to a FileUploadListener. The singleton keeps no state besides itself, so
 * separate uploads do not affect each other.
 */
package com.dallalor.zenratia.net.upload;

import android.text.TextUtils;

import com.dallalor.core.util.LogUtil;
import com.dallalor.zenratia.bean.AliOssBean;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import com.dallalor.zenratia.net.NetPkgUtil;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileUploadManager {
    private static FileUploadManager instance;

    /**
     * Creates the single instance on the first call, then returns that same object.
     */
    public static FileUploadManager getInstance() {
        if (instance == null) instance = new FileUploadManager();
        return instance;
    }

    private FileUploadManager() {
    }


    /**
     * Returns at once. The listener is called later on an IO scheduler thread, not the caller's
     * thread, so UI work in onSuccess or onFailed must switch threads itself. Any exception thrown
     * while building or sending the request, such as an IOException from execute, reaches onFailed
     * through RxJava's error path.
     */
    public void uploadImage(AliOssBean aliOss, String file_path, FileUploadListener listener) {

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);

                File file = new File(file_path);


                builder.addFormDataPart("OSSAccessKeyId", aliOss.accessid);
                builder.addFormDataPart("policy", aliOss.policy);
                builder.addFormDataPart("Signature", aliOss.signature);
                // The callback part is sent only when one is set, and whether it is set also
                // decides what the success value is.
                if (!TextUtils.isEmpty(aliOss.callback)) {
                    builder.addFormDataPart("callback", aliOss.callback);
                }
                builder.addFormDataPart("success_action_status", "200");
                // A yyyyMMdd-HHmmss timestamp is put in front of the original name. The same saved
                // name is used for the key and for the returned URL.
                String savedFileName = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + file.getName();
                builder.addFormDataPart("key", aliOss.dir + savedFileName);
                // The MIME subtype is the text after the last dot, so /x/pic.png gives image/png.
                // A path with no dot gives index -1 + 1 = 0, and the whole path becomes the
                // subtype.
                builder.addFormDataPart("file", file.getName(), MultipartBody.create(MediaType.parse("image/" + file_path.substring(file_path.lastIndexOf(".") + 1)), file));
                Request request = new Request.Builder()
                        .post(builder.build())
                        .url(aliOss.host)
                        .build();
                // Every upload builds a new client, with 20 seconds to connect and 60 seconds to
                // write the body.
                Response execute = NetPkgUtil.okClientBuilder()
                        .connectTimeout(20, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .addInterceptor(getCommonParamsInterceptor())
                        .build()
                        .newCall(request).execute();

                if (!e.isDisposed()) {
                    if (execute.code() == 200) {
                        // Without a callback, the result is the address host/dir+name built
                        // locally; with a callback, it is the raw response body.
                        if (TextUtils.isEmpty(aliOss.callback)) {
                            e.onNext(aliOss.host + "/" + aliOss.dir + savedFileName);
                        } else {
                            e.onNext(execute.body().string());
                        }
                        e.onComplete();
                    } else {
                        e.onError(new Exception("Request failed with code " + execute.code()));
                    }
                }
                // Reached after disposal too, when nothing is emitted, so the response is closed
                // either way.
                execute.close();
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(s -> {
                    LogUtil.writeDebug("上传反馈:" + s);
                    if (listener != null) {
                        listener.onSuccess(s);
                    }
                }, throwable -> {
                    LogUtil.writeDebug("上传失败:" + throwable);
                    if (listener != null) {
                        listener.onFailed(throwable);
                    }
                });
    }

    /**
     * Rebuilds each outgoing request with its existing headers plus Accept: application/json and
     * Accept-Encoding: identity, which asks for an uncompressed body. Headers.Builder.add appends,
     * so a header already present is kept alongside the new one.
     */
    private static Interceptor getCommonParamsInterceptor() {
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Headers.Builder builder = chain.request().headers().newBuilder();

                builder.add("Accept", "application/json");
                builder.add("Accept-Encoding", "identity");

                Headers headers = builder.build();

                Request request = chain.request()
                        .newBuilder()
                        .headers(headers)
                        .build();

                return chain.proceed(request);
            }
        };
        return interceptor;
    }
}
