/*
 * Connects a WebView's images to a native viewer. appInvokeWeb waits a second, then injects script
 * that gives each img an onclick calling webInvokeApp with its src. webInvokeApp opens the image
 * screen for network URLs. The instance must be registered on the WebView under the name the
 * script calls.
 */
package com.dallalor.zenratia.ui.exercise.main;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.dallalor.core.util.LogUtil;
import com.dallalor.core.util.StringUtil;
import com.dallalor.zenratia.ui.common.ExerciseImageActivity;

public class AppJsCallback {

    WebView mWebView;

    Activity mActivity;

    public AppJsCallback(Activity activity, WebView webView){
        mActivity = activity;
        mWebView = webView;
    }

    @JavascriptInterface
    public void webInvokeApp(String imgUrl){

        LogUtil.writeDebug("收到web数据:" + imgUrl);

        // Empty URLs stop here; isNetworkUrl then admits only http and https, so data or file
        // image sources open nothing.
        if(StringUtil.isEmpty(imgUrl)){
            return;
        }


        if(URLUtil.isNetworkUrl(imgUrl)){
            ExerciseImageActivity.Companion.start(mActivity, imgUrl);
        }

    }

    // 延时为页面中的图片注入点击回调
    public void appInvokeWeb(){

        // After the one-second delay the script binds only the img elements present at that
        // moment; images added later get no handler.
        mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // zenratiaAndroid must match the name this object is registered under on the
                // WebView.
                mWebView.loadUrl("javascript:(function(){"  +
                    "var imgs = document.getElementsByTagName('img');" +
                    "for(var i=0;i<imgs.length;i++){" +
                    "imgs[i].onclick = function() {" +
                    "window.zenratiaAndroid.webInvokeApp(this.src);" +
                    "};" +
                    "}" +
                    "})()");
            }
        },1000);

    }

}
