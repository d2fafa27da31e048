/*
 * Shows a web page inside the app. initData reads the URL from the "extra_url" extra or the intent
 * data and finishes if neither is set. It then installs a WebViewClient and WebChromeClient,
 * exposes a JsCallback to scripts as "zenratiaAndroid", configures WebSettings and loads the page.
 * The title bar uses the "web_title" extra when given, else titles reported by the page. onResume
 * can reload the page when returning to it, and login events push user info to the page again.
 * onDestroy detaches both clients and destroys the WebView. showActivity builds the launching
 * intent.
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
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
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
import com.dallalor.core.data.EventEntity;
import com.dallalor.core.dialog.IDialog;
import com.dallalor.core.util.LogUtil;
import com.dallalor.core.util.StringUtil;
import com.dallalor.core.util.UIUtil;
import com.dallalor.zenratia.data.AppConfigKt;
import com.dallalor.zenratia.ui.login.LoginByWechatActivity;
import com.dallalor.zenratia.util.AppUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebActivity extends BaseActivity {
    WebView web_view;
    ImageView iv_back, iv_close, iv_share;
    TextView tv_title;
    ProgressBar pb_loading;
    FrameLayout fl_content_container;
    public String url;
    /**
     * Both client fields are kept so destroyWebView can tell whether they were installed and
     * detach them.
     */
    WebChromeClient wcc = null;
    WebViewClient wvc = null;
    JsCallback jsCallback;
    /**
     * First usable page title reported by the chrome client; sharing prefers it over the title
     * extra.
     */
    String shareTitle;
    public String title;
    boolean shareNeedLogin = false;

    boolean resumeRefresh;//是否需要自动刷新
    /**
     * True only until the first onResume after initData, so that resume does not reload the page
     * that was just loaded.
     */
    boolean isInit;

    @Override
    protected int getLayoutResId() {
        return com.dallalor.zenratia.R.layout.activity_web;
    }

    @Override
    protected void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_close = findViewById(com.zenratia.A6072114656807.R.id.iv_close);
        tv_title = findViewById(com.zenratia.A6072114656807.R.id.tv_title);
        web_view = findViewById(R.id.web_view);
        pb_loading = findViewById(com.zenratia.A6072114656807.R.id.pb_loading);
        iv_share = findViewById(com.zenratia.A6072114656807.R.id.iv_share);
        fl_content_container = findViewById(com.zenratia.A6072114656807.R.id.fl_content_container);

        // INVISIBLE rather than GONE, so the icon still takes its space in the title bar.
        iv_share.setVisibility(View.INVISIBLE);

        reLayout();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();

        // Set before the URL check, although the activity finishes right away when no URL is
        // found.
        isInit = true;
        url = intent.getStringExtra("extra_url");
        if (StringUtil.isEmpty(url))
            url = intent.getDataString();
        if (StringUtil.isEmpty(url)) {
            finish();
            return;
        }
        LogUtil.writeDebug("url:" + url);

        title = intent.getStringExtra("web_title");

        resumeRefresh = intent.getBooleanExtra("resume_refresh", false);
        tv_title.setText(title);

        wvc = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load web links itself. Any other scheme is
                // handed to the system as an ACTION_VIEW intent; a failure such as no matching app
                // is ignored, and true stops the WebView from loading it either way.
                if (url.startsWith("http") || url.startsWith("https")) {
                    return false;
                }
                try {
                    Uri uri = Uri.parse(url);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                } catch (Exception exception) {
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the load on any certificate error instead of showing the page.
                handler.cancel();//证书校验失败时不继续加载
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pb_loading.setVisibility(View.GONE);//页面加载结束后,隐藏进度条
                // Page titles fill the bar only when no "web_title" extra was given.
                if (!StringUtil.isEmpty(view.getTitle()) && StringUtil.isEmpty(title)) {
                    tv_title.setText(view.getTitle());
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        };

        wcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, final String title) {
                super.onReceivedTitle(view, title);
                // Titles that are themselves web addresses are skipped, so the bar never shows a
                // raw URL.
                if (!StringUtil.isEmpty(title) && !URLUtil.isNetworkUrl(title)) {
                    tv_title.setText(title);
                    if (StringUtil.isEmpty(shareTitle)) {
                        shareTitle = title;
                    }
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress above 70 counts as loaded: 71 hides the bar, 70 or less shows it.
                if (newProgress > 70) {
                    if (StringUtil.isEmpty(title)) {
                        tv_title.setText(view.getTitle());
                    }
                    pb_loading.setVisibility(View.GONE);//页面加载结束后,隐藏进度条
                } else {
                    pb_loading.setVisibility(View.VISIBLE);//显示进度条
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView webView, String s, String s1, final JsResult jsResult) {
                // The alert text is shown in an app dialog, and the JsResult is confirmed at once,
                // so the script continues without waiting for the user to dismiss it.
                IDialog.getInstance().showMessageDialog(mThis, null, s1, "确定", true, null);
                jsResult.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView webView, String s, String s1, final JsResult jsResult) {
                // OK confirms and any other choice cancels; the cancel listener also resolves
                // back-button dismissals. With touch-outside disabled, every way of closing the
                // dialog answers the script.
                Dialog dialog = IDialog.getInstance().showChooseDialog(mThis, null, s1, true, type -> {
                    if (IDialog.YES == type) {
                        jsResult.confirm();
                    } else {
                        jsResult.cancel();
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        jsResult.cancel();
                    }
                });
                return true;
            }
        };

        // 设置setWebViewClient对象
        web_view.setWebViewClient(wvc);
        // 设置setWebChromeClient对象
        web_view.setWebChromeClient(wcc);

        jsCallback = new JsCallback(this, web_view);
        // The name must match what page scripts call, as in zenratiaAndroid.webInvokeApp(json).
        web_view.addJavascriptInterface(jsCallback, "zenratiaAndroid");
        web_view.requestFocusFromTouch();

        WebSettings ws = web_view.getSettings();
        // 设置支持Local Storage
        ws.setDomStorageEnabled(true);
        // Later calls override earlier ones: built-in zoom controls are set false, true, then
        // false, so they end disabled.
        ws.setBlockNetworkImage(false);
        ws.setSavePassword(false);
        ws.setDefaultTextEncodingName("utf-8");
        ws.setBuiltInZoomControls(false);
        ws.setBuiltInZoomControls(true); // 设置显示缩放按钮
        ws.setJavaScriptEnabled(true); // 设置支持javascript脚本
        ws.setLoadWithOverviewMode(false);
        ws.setUseWideViewPort(false);
        // 设置字体大小与缩放
        ws.setDefaultFontSize(14);
        ws.setTextZoom(100);
        ws.setSupportZoom(false);
        ws.supportMultipleWindows();
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        ws.setAllowFileAccess(true);
        ws.setNeedInitialFocus(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        ws.setLoadsImagesAutomatically(true); // 支持自动加载图片
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        ws.setBuiltInZoomControls(false); // webView缩放控制
        ws.setGeolocationEnabled(true);
        ws.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
        String ua = ws.getUserAgentString();
        // The appended " app-android" marker lets pages tell they are running inside this app.
        ws.setUserAgentString(ua + " app-android");

        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // Loaded only after the clients, the JavaScript interface and the settings are in place,
        // so the first page already sees them.
        web_view.loadUrl(url);

    }

    @Override
    protected void bindEvent() {
        iv_share.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_close.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume after creation only clears isInit. Later resumes, such as returning
        // from another screen, reload the page when "resume_refresh" was true.
        if (!isInit && resumeRefresh) {
            web_view.reload();
        }
        isInit = false;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        int id = view.getId();
        // Back walks the web history through onBackPressed, while close ends the activity
        // regardless of history.
        if (id == R.id.iv_back) {//返回
            onBackPressed();
        } else if (id == com.zenratia.A6072114656807.R.id.iv_close) {//关闭
            finish();
        } else if (id == com.zenratia.A6072114656807.R.id.iv_share) {//分享
            // When sharing needs login and the user is logged out, the login screen opens instead
            // of the share dialog.
            if (shareNeedLogin && !AppConfigKt.getLoginState()) {
                LoginByWechatActivity.Companion.start(mThis);
                return;
            }
            String currentTitle = shareTitle;
            // Falls back to the title extra; with no title or no URL, no share dialog appears.
            currentTitle = StringUtil.isEmpty(currentTitle) ? title : currentTitle;
            if (StringUtil.isEmpty(currentTitle) || StringUtil.isEmpty(url)) {
                return;
            }
            new WebShareDialog(mThis, url, currentTitle, null, null).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through pages visited inside the WebView before leaving the activity.
        if (web_view.canGoBack()) {
            web_view.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy.
        destroyWebView();

        super.onDestroy();
    }

    /**
     * The clients are detached before destroy, so no callback reaches this activity afterwards;
     * the null checks keep a second call from detaching them again.
     */
    protected void destroyWebView() {
        if (wvc != null) {
            web_view.setWebViewClient(null);
            wvc = null;
        }
        if (wcc != null) {
            web_view.setWebChromeClient(null);
            wcc = null;
        }
        web_view.removeAllViews();
        web_view.destroy();
        web_view.setVisibility(View.GONE);
    }

    /**
     * 平板右侧界面左右间距
     */
    private void reLayout() {
        if (AppUtil.INSTANCE.isFitPadUI(this)) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) fl_content_container.getLayoutParams();
            // On the pad layout in landscape, each side gets a sixth of the screen width, for
            // example 1920 px gives 320 px left and right. Portrait sets both to 0, undoing an
            // earlier landscape margin.
            int dd = PolyvScreenUtils.isLandscape(mThis) ? UIUtil.getDisplayMetrics(mThis).widthPixels / 6 : 0;
            layoutParams.leftMargin = dd;
            layoutParams.rightMargin = dd;
            fl_content_container.requestLayout();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applied again on rotation, because this callback means the activity was not recreated
        // and initView will not run again.
        reLayout();
    }

    public static void showActivity(Context context, String url, String title) {
        // Defaults resumeRefresh to false.
        showActivity(context, url, title, false);
    }

    public static void showActivity(Context context, String url, String title, boolean resumeRefresh) {
        // An empty URL launches nothing; the activity would finish at once anyway.
        if (StringUtil.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("extra_url", url);
        if (!StringUtil.isEmpty(title)) {
            intent.putExtra("web_title", title);
        }
        if (resumeRefresh) {
            // The extra is written only when true; initData reads a missing extra as false.
            intent.putExtra("resume_refresh", resumeRefresh);
        }
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context such as the application needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventEntity eventEntity) {
        // Events with a null or empty key are ignored.
        if (StringUtil.isEmpty(eventEntity.key)) {
            return;
        }
        switch (eventEntity.key) {
            case "login_success":
                LogUtil.writeDebug("网页监听到登录成功");
                // After login succeeds, the page gets the now-stored user info, answering a
                // getUserInfo request that had opened the login screen.
                jsCallback.setUserInfo();
                break;

            case "login_cancel":
                LogUtil.writeDebug("网页监听到登录取消");
                // A cancelled login still answers the page, with whatever info is stored, so the
                // page is not left waiting.
                jsCallback.setUserInfo();
                break;
        }
    }

}
