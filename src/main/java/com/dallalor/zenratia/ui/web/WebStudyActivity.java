/*
 * Shows a web page in a WebView for a study session, with a title bar, back and close buttons, a
 * progress bar and a product link. initData reads the URL from the launching intent and appends
 * user ID, timestamp and signature parameters. It then sets up the page and JavaScript callbacks
 * and the WebView settings, and loads the page. Back navigation walks the page history before
 * leaving the screen. The product link either posts an EventBus event and closes, or opens the
 * product detail screen. onDestroy tears the WebView down, and showActivity packs the extras that
 * initData reads.
 */
package com.dallalor.zenratia.ui.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallalor.core.R;
import com.dallalor.core.base.BaseActivity;
import com.dallalor.core.data.EventEntity;
import com.dallalor.core.dialog.IDialog;
import com.dallalor.core.util.StringUtil;
import com.dallalor.core.util.Utils;
import com.dallalor.zenratia.data.NetDataManager;
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class WebStudyActivity extends BaseActivity implements View.OnClickListener {
    ImageView iv_back;
    ImageView iv_close;
    TextView tv_title;

    ProgressBar pb_loading;
    WebView web_view;
    WebChromeClient wcc = null;
    WebViewClient wvc = null;
    public String url;
    TextView tv_prod;
    public String prodID;
    /**
     * Decides what tapping tv_prod does: post an event and close, or open the product detail
     * screen.
     */
    boolean fromDetail;

    @Override
    protected int getLayoutResId() {
        return com.dallalor.zenratia.R.layout.activity_web_study;
    }

    @Override
    protected void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_close = findViewById(com.zenratia.A6072114656807.R.id.iv_close);
        tv_title = findViewById(com.zenratia.A6072114656807.R.id.tv_title);
        web_view = findViewById(R.id.web_view);
        pb_loading = findViewById(com.zenratia.A6072114656807.R.id.pb_loading);
        tv_prod = findViewById(com.dallalor.zenratia.R.id.tv_prod);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        url = intent.getStringExtra("extra_url");
        // The URL comes from the extra_url extra, or from the intent's data URI when the extra is
        // empty. The assignment inside the condition runs only in that case, and with neither
        // present the activity closes before any setup.
        if (StringUtil.isEmpty(url) && StringUtil.isEmpty(url = intent.getDataString())) {
            finish();
            return;
        }

        // 附加用户ID、时间戳及签名参数
        HashMap<String, Object> paramsChildMap = new HashMap<>();
        String userID = NetDataManager.INSTANCE.getUserInfoBean().userID;
        long time = System.currentTimeMillis();
        paramsChildMap.put("userID", userID);
        paramsChildMap.put("createTime", time);
        // The signature is an MD5 over a fixed prefix, the user ID and the same millisecond
        // timestamp sent as createTime, so it matches only that userID and createTime pair.
        paramsChildMap.put("sign", Utils.getMD5("zenratia" + userID + time));
        url = StringUtil.appendUrl(url, paramsChildMap);

        prodID = intent.getStringExtra("prodID");
        fromDetail = intent.getBooleanExtra("fromDetail", false);

        wvc = new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding, so a page with an
                // invalid HTTPS certificate does not load.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the progress bar even if onProgressChanged never passed 70, and replaces
                // the title only when the page title is non-empty.
                pb_loading.setVisibility(View.GONE);
                if (!StringUtil.isEmpty(view.getTitle())) {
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
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!StringUtil.isEmpty(title)) {
                    tv_title.setText(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Above 70 percent the page counts as loaded: the bar hides and the title is
                // refreshed. Unlike elsewhere, there is no empty check here, so a page with no
                // title can clear the title text.
                if (newProgress > 70) {
                    tv_title.setText(view.getTitle());
                    pb_loading.setVisibility(View.GONE);
                } else {
                    pb_loading.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The alert is confirmed right after the dialog is shown, so the page's script
                // carries on without waiting for the user to dismiss it.
                IDialog.getInstance().showMessageDialog(mThis, null, message, "确定", true, null);
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                // The script stays blocked until result is settled. The positive button confirms,
                // any other button cancels, and cancelling the dialog cancels too. Outside taps
                // are disabled, so every close goes through these paths.
                final Dialog dialog = IDialog.getInstance().showChooseDialog(mThis, null, message, true, what -> {
                    if (what == DialogInterface.BUTTON_POSITIVE) {
                        result.confirm();
                    } else {
                        result.cancel();
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(dia -> result.cancel());

                return true;
            }
        };

        web_view.setWebViewClient(wvc);
        web_view.setWebChromeClient(wcc);
        web_view.requestFocusFromTouch();

        /**
         * 处理WebSettings中的setting属性设置
         */
        WebSettings webwebSetting = web_view.getSettings();
        // Several settings below are set more than once and only the last call counts. Wide
        // viewport ends up on, overview mode on, and zoom and built-in zoom controls off.
        webwebSetting.setDomStorageEnabled(true);
        webwebSetting.setBlockNetworkImage(false);        // 打开图片
        webwebSetting.setSavePassword(false);
        webwebSetting.setDefaultTextEncodingName("utf-8");
        webwebSetting.setBuiltInZoomControls(true);
        webwebSetting.setUseWideViewPort(true);
        webwebSetting.setLoadWithOverviewMode(true);
        webwebSetting.setBuiltInZoomControls(true);
        //支持js
        webwebSetting.setJavaScriptEnabled(true);
        webwebSetting.setUseWideViewPort(false);

        webwebSetting.setSupportZoom(true);
        webwebSetting.supportMultipleWindows();//多窗口。
        /* 缓存策略 */
        webwebSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webwebSetting.setAllowFileAccess(true);
        webwebSetting.setNeedInitialFocus(true);
        webwebSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webwebSetting.setLoadWithOverviewMode(true);
        webwebSetting.setLoadsImagesAutomatically(true);
        webwebSetting.setJavaScriptCanOpenWindowsAutomatically(true);

        /**
         * 设置缓存
         */
        webwebSetting.setAppCacheEnabled(false);

        /**
         * 设置缓存路径
         */
        webwebSetting.setAppCachePath("");
        /**
         * 设置WebView可任意比例缩放
         */
        webwebSetting.setSupportZoom(true);
        webwebSetting.setUseWideViewPort(true);


        /* 页面自适应 */
        webwebSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//自适应
        // Pages that set no font size render at 12 instead of the WebView default.
        webwebSetting.setDefaultFontSize(12);
        webwebSetting.setSupportZoom(false); //关闭缩放
        webwebSetting.setBuiltInZoomControls(false); //不显示放大缩小按钮

        // 支持地理定位
        webwebSetting.setGeolocationEnabled(true);
        webwebSetting.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");

        // Pages see the stock user agent followed by app-android.
        webwebSetting.setUserAgentString(webwebSetting.getUserAgentString() + " app-android");
        // Mixed-content mode exists only from API 21. Compatibility mode lets an HTTPS page load
        // some HTTP subresources, such as images.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webwebSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        /**
         * 设置URL地址
         */
        web_view.loadUrl(url);
    }

    @Override
    protected void bindEvent() {
        tv_prod.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_close.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == com.zenratia.A6072114656807.R.id.iv_close) {
            finish();
        } else if (id == com.dallalor.zenratia.R.id.tv_prod) {
            // From the detail screen, posts back_to_study with prodID and closes this screen;
            // otherwise opens the product detail screen for prodID on top of this one.
            if (fromDetail) {
                EventBus.getDefault().post(new EventEntity("back_to_study", prodID));
                finish();
            } else {
                ProductDetailActivity.Companion.start(mThis, prodID, true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Both the system back key and iv_back step through the WebView's history first, and leave
        // the activity only when there is no page to go back to.
        if (web_view.canGoBack()) {
            web_view.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        destroyWebView();
        super.onDestroy();
    }

    /**
     * The clients are detached before destroy so the WebView no longer calls back into this
     * activity. Nulling the fields makes a second call skip the detach steps.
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
     * Does nothing when the URL is empty. A context that is not an Activity has no task to start
     * into, so FLAG_ACTIVITY_NEW_TASK is added, as Android requires.
     */
    public static void showActivity(Context context, String url, String prodID, boolean fromDetail) {
        if (StringUtil.isEmpty(url)) return;
        Intent intent = new Intent(context, WebStudyActivity.class);
        intent.putExtra("extra_url", url);
        intent.putExtra("prodID", prodID);
        intent.putExtra("fromDetail", fromDetail);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }
}
