/*
 * Shows a web page, usually a live video page, in a WebView with a title bar, a loading bar and a
 * fullscreen video container. The URL comes from the launching Intent, from an extra or else from
 * its data string. The WebView client and Chrome client handle links, SSL errors, progress,
 * JavaScript dialogs and fullscreen video. Fullscreen shares customView and customViewCallback
 * with onBackPressed, and each switch flips the screen orientation through
 * changeScreenOrientation. Orientation changes then show or hide the title bar. The clients are
 * detached and the WebView destroyed in onDestroy.
 */
package com.dallalor.zenratia.ui.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easefun.polyvsdk.util.PolyvScreenUtils;
import com.dallalor.core.R;
import com.dallalor.core.base.BaseActivity;
import com.dallalor.core.dialog.IDialog;
import com.dallalor.core.util.LogUtil;
import com.dallalor.core.util.StringUtil;

import java.lang.reflect.Method;

/**
 *  直播web
 */
public class WebLiveVideoActivity extends BaseActivity{

    /** 返回按钮*/
    ImageView iv_back;
    /** 标题名称*/
    TextView tv_title;
    WebView web_view;
    ProgressBar pb_loading;

    /**
     * Set in initData from the "extra_url" extra or the Intent data string, and loaded once at the
     * end of initData.
     */
    public String url;

    /**全屏播放时的自定义View控件*/
    private View customView;
    /**视频全屏参数*/
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Holds the fullscreen video view while customView is non-null; it is hidden and emptied when
     * fullscreen ends.
     */
    private FrameLayout flVideoContainer;
    View rl_title;



    /**
     * Kept as fields so onBackPressed can call wcc.onHideCustomView directly and destroyWebView
     * can tell whether the clients are still attached.
     */
    WebChromeClient wcc = null;
    WebViewClient wvc = null;
    @Override
    protected int getLayoutResId() {
        return com.dallalor.zenratia.R.layout.activity_web_live_video;
    }

    @Override
    protected void initView() {
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(com.zenratia.A6072114656807.R.id.tv_title);
        web_view = findViewById(R.id.web_view);
        rl_title =  findViewById(com.dallalor.zenratia.R.id.rl_title);
        flVideoContainer=findViewById(com.dallalor.zenratia.R.id.flVideoContainer);

        pb_loading = findViewById(com.zenratia.A6072114656807.R.id.pb_loading);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        url = intent.getStringExtra("extra_url");
        String title = intent.getStringExtra("web_title");
        tv_title.setText(title);
        // If neither source gives a URL, the activity finishes, and the return skips building the
        // clients and calling loadUrl.
        if (StringUtil.isEmpty(url)) {
            url = intent.getDataString();
            if (StringUtil.isEmpty(url)) {
                finish();
                return;
            }
        }
        wvc = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith("http")&&!url.startsWith("https")){
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                    return true;
                }else {
                    return false;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误时取消加载
                LogUtil.writeDebug("onReceivedSslError");
                // Cancelling stops the load for every certificate error, so the page is left
                // unloaded.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view,String url) {

                // Hides the loading bar on finish as well, since onProgressChanged may already
                // have hidden it above 70.
                pb_loading.setVisibility(View.GONE);
            }


            /**
             * 加载页面开始
             * @param view
             * @param url
             * @param favicon
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                super.onPageStarted(view, url, favicon);

            }
        };

        wcc = new WebChromeClient() {


            /**
             * 播放网络视频时全屏会被调用的方法
             * @param view
             * @param callback
             */
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                LogUtil.writeDebug("onShowCustomView:" + view);

                /**
                 * 横屏显示
                 */
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                // The web view is hidden before the screen turns to landscape. Then the video view
                // goes into the container, and the view and callback are stored so
                // onHideCustomView or a back press can undo it.
                web_view.setVisibility(View.GONE);
                changeScreenOrientation();
                flVideoContainer.setVisibility(View.VISIBLE);
                flVideoContainer.addView(view);

                customView = view;
                customViewCallback = callback;






            }
            @Override
                public void onHideCustomView() {
                LogUtil.writeDebug("onHideCustomView:" );
                // Returns early if no fullscreen view is shown, so the orientation is not flipped
                // a second time.
                if (customView == null)
                    return;

                // Flips the orientation back, normally from the landscape set in onShowCustomView.
                changeScreenOrientation();



                flVideoContainer.setVisibility(View.GONE);
                flVideoContainer.removeAllViews();

                customView = null;
                // customView is cleared before the callback runs, so a re-entrant hide call
                // returns at the check above.
                customViewCallback.onCustomViewHidden();
                web_view.setVisibility(View.VISIBLE);
                super.onHideCustomView();
            }


            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 70 is a fixed threshold: at progress 50 the bar shows, at 71 it is hidden, and
                // it appears again if a later page reports 70 or less.
                if (newProgress > 70){
                    pb_loading.setVisibility(View.GONE);

                } else {
                    pb_loading.setVisibility(View.VISIBLE);


                }
                super.onProgressChanged(view, newProgress);
            }

            /**
             * alert窗口确认
             * @param view
             * @param url
             * @param message
             * @param result
             * @return
             */
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The alert is confirmed right away rather than when the dialog closes, so page
                // script goes on while the message is still shown.
                IDialog.getInstance().showMessageDialog(mThis, null, message, "确定", true, null);
                result.confirm();
                return true;
            }

            /**
             * 显示两个选择的alert窗口
             * Tell the client to display a confirm dialog to the user.If the client
             * returns true,WebView will assume that the client will handle the
             * confirm dialog and call the appropriate JsResult method, else the
             *  WebView will disable showing Javascript dialog for the current page
             * @param view
             * @param url
             * @param message 提示内容
             * @param result 点击结果
             * @return
             */
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

                // The positive button confirms and any other button cancels. A back-key cancel
                // also cancels, and outside touches are ignored, so the pending JsResult is
                // answered. Returning true tells the WebView this code owns the dialog.
                Dialog dialog = IDialog.getInstance().showChooseDialog(mThis, null, message, true, which -> {
                    if (DialogInterface.BUTTON_POSITIVE == which) {
                        result.confirm();
                    } else {
                        result.cancel();
                    }
                });
                dialog.setCanceledOnTouchOutside(false);

                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                return true;
            }
        };

        web_view.setWebViewClient(wvc);
        web_view.setWebChromeClient(wcc);

        web_view.requestFocusFromTouch();
        // Several settings are set more than once and the last call wins. The page ends with wide
        // viewport on, overview mode on, zoom and zoom controls off, and JavaScript on.
        WebSettings mWebSettings = web_view.getSettings();
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setBlockNetworkImage(false);//解决图片不显示
        mWebSettings.setSavePassword(false);//不保存密码
        mWebSettings.setDefaultTextEncodingName("utf-8");     //设置字符编码
        mWebSettings.setBuiltInZoomControls(true);//是否显示缩放按钮
        mWebSettings.setUseWideViewPort(true);//使用页面viewport
        mWebSettings.setLoadWithOverviewMode(true);//页面模式自适应屏幕尺寸
        mWebSettings.setBuiltInZoomControls(true);

        mWebSettings.setJavaScriptEnabled(true); //打开js
        mWebSettings.setUseWideViewPort(false);               //不使用页面viewport
        mWebSettings.setSupportZoom(true);  //设置可以支持缩放

        mWebSettings.supportMultipleWindows();//多窗口
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);     //不加载缓存

        mWebSettings.setAllowFileAccess(true);//设置访问本地(assets)文件
        mWebSettings.setNeedInitialFocus(true);//当webview调用requestFocus时为webview设置节点
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口

        mWebSettings.setLoadWithOverviewMode(true);   //页面适应手机屏幕
        mWebSettings.setLoadsImagesAutomatically(true);   //支持自动加载图片

        try {
            // getMethod throws NoSuchMethodException instead of returning null when the method is
            // absent, and the catch below takes that case.
            Method m = mWebSettings.getClass().getMethod("setAllowUniversalAccessFromFileURLs", Boolean.TYPE);
            if (m != null) {
                m.invoke(mWebSettings, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mWebSettings.setSupportZoom(true);        //支持缩放
        mWebSettings.setUseWideViewPort(true);//使用页面viewport,某些页面只在webview中才有渲染效果.

        // 设置布局算法仅为单列
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        mWebSettings.setDefaultFontSize(12);//设置默认字体大小为12px
        mWebSettings.setSupportZoom(false);      //设置不支持缩放
        mWebSettings.setBuiltInZoomControls(false);

        mWebSettings.setGeolocationEnabled(true);
//设置定位的数据库路径
        mWebSettings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");

//在UA后追加app标识
       mWebSettings.setUserAgentString(mWebSettings.getUserAgentString() + " app-android");

        mWebSettings.setPluginState(WebSettings.PluginState.ON);

        //接受cooike
        CookieManager.getInstance().setAcceptCookie(true);

        //http和https混合的页面只允许加载图片、音视频等，不加载http脚本
        mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);





        web_view.loadUrl(url);
    }


    /**
     * 切换横竖屏
     */
    private void changeScreenOrientation() {

        // Toggles on the current state. Landscape becomes portrait with the status and navigation
        // bars restored, and anything else becomes landscape with both bars hidden. It is called
        // from both fullscreen callbacks and from onBackPressed.
        if (PolyvScreenUtils.isLandscape(mThis)) {
            PolyvScreenUtils.setPortrait(mThis);
            PolyvScreenUtils.setDecorVisible(mThis);
        } else
        {
            PolyvScreenUtils.setLandscape(mThis);
            PolyvScreenUtils.hideStatusBar(mThis);
            PolyvScreenUtils.hideNavigationBar(mThis);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The title bar follows the orientation: shown in portrait, hidden in landscape, untouched
        // for other values.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:  //竖屏
                rl_title.setVisibility(View.VISIBLE);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:  //横屏
                rl_title.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    @Override
    protected void bindEvent() {
        // The activity is the listener, and onClick routes the back icon to onBackPressed.
        iv_back.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming and pausing the WebView with the activity lets it resume and pause its page
        // work, such as video playback, together with the screen.
        web_view.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        web_view.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {

        // Back first leaves fullscreen video, then steps back in WebView history. With no history
        // it rotates to portrait if the screen is landscape, and it closes the activity only when
        // already in portrait. So a landscape screen takes an extra press to close.
        if (customView != null && wcc != null) {
            wcc.onHideCustomView();
        } else if (web_view.canGoBack()){
            web_view.goBack();
        }else {
            if (PolyvScreenUtils.isLandscape(mThis)){
                changeScreenOrientation();
                if (customView!=null && customViewCallback!=null){
                    customViewCallback.onCustomViewHidden();
                }
            }else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        destroyWebView();
        super.onDestroy();
    }
    /**
     * Detaching the clients and clearing wvc and wcc makes onBackPressed skip its fullscreen
     * branch afterwards. Child views are removed before the WebView is destroyed.
     */
    protected void destroyWebView() {
        if (wvc!=null){
            web_view.setWebViewClient(null);
            wvc=null;
        }
        if (wcc!=null){
            web_view.setWebChromeClient(null);
            wcc=null;
        }
        web_view.removeAllViews();

        web_view.destroy();
        web_view.setVisibility(View.GONE);
    }

    /**
     * Does nothing for an empty URL. The title extra is added only when non-empty, otherwise
     * initData sets a null title.
     */
    public static void showActivity(Context context, String url,String title) {
        if (StringUtil.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, WebLiveVideoActivity.class);
        intent.putExtra("extra_url", url);
        if (!StringUtil.isEmpty(title)){
            intent.putExtra("web_title",title);
        }
        // Starting an activity from a non-Activity context, such as an application context, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

    }
}
