/*
 * Shows a single web page in a full-screen WebView, with a title bar, a load progress bar, back
 * and close buttons, a share button and saving of long-pressed images. showActivity or any intent
 * carrying a URL opens the screen; initData wires the WebView clients and settings and loads the
 * URL, and bindEvent attaches the click and long-press handlers. The page title, progress and
 * JavaScript dialogs flow from the clients into the title bar, the progress bar and app dialogs.
 * Image saving asks for storage permission first, then goes through saveImage, which loads http
 * images with Glide and decodes other sources as base64 data. onDestroy detaches the clients and
 * destroys the WebView.
 */
package com.dallalor.zenratia.ui.web;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.easefun.polyvsdk.util.PolyvScreenUtils;
import com.ftd.livepermissions.LivePermissions;
import com.ftd.livepermissions.PermissionResult;
import com.dallalor.core.base.BaseActivity;
import com.dallalor.core.dialog.DialogCallBack;
import com.dallalor.core.dialog.IDialog;
import com.dallalor.core.util.BitmapUtils;
import com.dallalor.core.util.LogUtil;
import com.dallalor.core.util.StringUtil;
import com.dallalor.core.util.ToastUtil;
import com.dallalor.core.util.UIUtil;
import com.dallalor.zenratia.HlsApp;
import com.dallalor.zenratia.data.AppConfigKt;
import com.dallalor.zenratia.ui.login.LoginByWechatActivity;
import com.dallalor.zenratia.util.AppUtil;

public class WebOtherActivity extends BaseActivity {
    ImageView iv_back, iv_close, iv_share;
    TextView tv_title;
    WebView web_view;
    ProgressBar pb_loading;
    FrameLayout fl_content_container;
    /**
     * url is the page first loaded; title, when non-empty, is a fixed caption that the page's own
     * title never replaces.
     */
    public String title, url;
    /**
     * Both clients are kept in fields so destroyWebView can tell whether they were attached and
     * detach them before destroying the view.
     */
    WebViewClient wvc = null;
    WebChromeClient wcc = null;
    /**
     * True from initData until the first onResume, so that resume is not treated as a return to
     * the screen.
     */
    boolean isInit;
    /**
     * When true, tapping share while logged out opens the WeChat login screen instead of the share
     * dialog.
     */
    boolean shareNeedLogin = false;
    /**
     * Last page title reported by the WebView; sharing is possible only once it is non-empty.
     */
    String shareTitle;
    /**
     * Read from the "resume_refresh" extra; when true, the page reloads each time the user comes
     * back to this screen.
     */
    boolean resumeRefresh;

    @Override
    protected int getLayoutResId() {
        return com.dallalor.zenratia.R.layout.activity_web;
    }

    @Override
    protected void initView() {
        iv_back = findViewById(com.dallalor.core.R.id.iv_back);
        iv_close = findViewById(com.zenratia.A6072114656807.R.id.iv_close);
        tv_title = findViewById(com.zenratia.A6072114656807.R.id.tv_title);
        web_view = findViewById(com.dallalor.core.R.id.web_view);
        pb_loading = findViewById(com.zenratia.A6072114656807.R.id.pb_loading);
        iv_share = findViewById(com.zenratia.A6072114656807.R.id.iv_share);
        iv_share.setVisibility(View.INVISIBLE);
        fl_content_container = findViewById(com.zenratia.A6072114656807.R.id.fl_content_container);

        // Applies the tablet side margins once the container view has been found.
        reLayout();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        isInit = true;

        // The "extra_url" extra takes priority; the intent's data string is the fallback, and with
        // neither the screen closes before any WebView setup.
        this.url = intent.getStringExtra("extra_url");
        if (StringUtil.isEmpty(this.url)) {
            this.url = intent.getDataString();
            if (StringUtil.isEmpty(this.url)) {
                finish();
                return;
            }
        }
        this.title = intent.getStringExtra("web_title");

        resumeRefresh = intent.getBooleanExtra("resume_refresh", false);

        tv_title.setText(this.title);
        wvc = new WebViewClient() {
            // Any URL not starting with "http" is handed to another app as a browsable VIEW intent
            // and never loaded here. Clearing component and selector leaves the choice of app to
            // the system. If no app can open it, the exception is swallowed and the URL is still
            // consumed.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.writeDebug("shouldOverrideUrlLoading url:" + url);
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                    return true;
                }
                return false;
            }

            // Loading stops on every certificate error; the page is never shown over a failed TLS
            // check.
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pb_loading.setVisibility(View.GONE);
                // The page title fills the bar only when no fixed title was passed in.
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
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Titles that are themselves http or https URLs are skipped. For a non-empty fixed
                // title the bar keeps it, but shareTitle still records the page's own title for
                // sharing.
                if (!StringUtil.isEmpty(title) && !URLUtil.isNetworkUrl(title)) {
                    tv_title.setText(StringUtil.isEmpty(WebOtherActivity.this.title) ? title : WebOtherActivity.this.title);
                    shareTitle = title;
                }
            }

            @Override
            public void onProgressChanged(final WebView view, int newProgress) {
                // Above 70 percent the bar is hidden, so a page at 71 looks loaded while 0 to 70
                // keeps it visible.
                if (newProgress > 70) {
                    if (StringUtil.isEmpty(title)) {
                        tv_title.setText(view.getTitle());
                    }
                    pb_loading.setVisibility(View.GONE);
                } else {
                    pb_loading.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // The result is confirmed straight away, so page script continues without waiting
                // for the user to close the dialog.
                IDialog.getInstance().showMessageDialog(mThis, null, message, "确定", true, null);
                result.confirm();

                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                    final JsResult result) {
                // Only the YES button confirms; any other choice cancels, so the page's confirm()
                // returns false.
                Dialog dialog = IDialog.getInstance().showChooseDialog(mThis, null, message, true, which -> {
                    if (IDialog.YES == which) {
                        result.confirm();
                    } else {
                        result.cancel();
                    }
                });
                // Outside touches are disabled, and a back-key cancel also cancels the result, so
                // the pending JavaScript call is resolved either way.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(dialog1 -> result.cancel());
                return true;
            }

        };
        web_view.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                    long contentLength) {
                // Downloads are refused; pressing the button or dismissing the dialog in any way
                // closes the whole screen.
                IDialog.getInstance().showMessageDialog(mThis, null, "不支持下载文件", "确定", true, new DialogCallBack() {
                    @Override
                    public void onClick(int what) {
                        finish();
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            }
        });
        web_view.setWebViewClient(wvc);
        web_view.setWebChromeClient(wcc);
        web_view.requestFocusFromTouch();
        // 启用HTML5功能
        WebSettings webSettings = web_view.getSettings();

        // Later calls override earlier ones, so the settings in force are those applied last: wide
        // viewport on, zoom and built-in zoom controls off, JavaScript on and file access off.
        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setSavePassword(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSettings.setBuiltInZoomControls(true); // 设置显示缩放按钮
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(true);    //支持缩放
        //多窗口的问题
        webSettings.supportMultipleWindows();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(false);
        webSettings.setNeedInitialFocus(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        // SINGLE_COLUMN combined with a default font size of 12 instead of the stock 16 decides
        // how text fits the screen width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDefaultFontSize(12);// WebView默认字体大小，默认值16，范围1~72
        webSettings.setSupportZoom(false);
        //是否显示缩放按钮，默认false
        webSettings.setBuiltInZoomControls(false);
        // 启用地理定位
        webSettings.setGeolocationEnabled(true);
        // 设置定位的数据库路径
        webSettings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
        webSettings.getUserAgentString();

        // Compatibility mode lets a https page load some http sub-resources, such as images,
        // rather than blocking all mixed content.
        webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        web_view.loadUrl(url);

    }

    @Override
    protected void bindEvent() {
        iv_share.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        // Only presses on an image, or on a linked image, are consumed; other long presses return
        // false and keep the WebView's default behaviour.
        web_view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult hitTestResult = web_view.getHitTestResult();
                //判断点击的是否是一个图片
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE
                        || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // 申请存储权限后保存图片
                    LivePermissions livePermissions = new LivePermissions(mThis);
                    // Permission results arrive through LiveData tied to this activity, so the
                    // observer stops receiving them once the screen is destroyed.
                    LiveData<PermissionResult> observe = livePermissions.request(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                    observe.observe(mThis, new Observer<PermissionResult>() {
                        @Override
                        public void onChanged(@Nullable PermissionResult permissionResult) {
                            if (permissionResult instanceof PermissionResult.Grant) {
                                String imgUrl = hitTestResult.getExtra();
                                // Glide must be started on the main thread and loads
                                // asynchronously; other saving runs off the main thread because
                                // decoding and file writing block.
                                if (imgUrl != null && imgUrl.startsWith("http")) {
                                    // For an http address, saveImage starts Glide on the current
                                    // thread and Glide downloads asynchronously; data URLs and
                                    // null go to a background thread.
                                    saveImage(imgUrl);
                                } else {
                                    new Thread(() -> saveImage(imgUrl)).start();
                                }
                            } else if (permissionResult instanceof PermissionResult.Rationale) {
                                // Both the rationale case and a plain denial show the same prompt,
                                // and no image is saved.
                                ToastUtil.showToastShort("请打开文件存储权限后重试");
                            } else {
                                ToastUtil.showToastShort("请打开文件存储权限后重试");
                            }
                        }
                    });
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Two paths: an address starting with "http" is downloaded with Glide, and anything else is
     * treated as a base64 data URL and decoded. A null address or a malformed data URL throws, and
     * the outer catch turns that into the failure toast. Each toast is posted to the main thread
     * because the data path runs on a worker thread.
     */
    public void saveImage(String imgUrl) {
        try {
            if (imgUrl.startsWith("http")) {
                Glide.with(mThis)
                        .asBitmap()
                        .load(imgUrl) // 外链
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                LogUtil.writeDebug("下载失败");
                                // Returning false lets Glide continue with its normal failure
                                // handling; only a debug log is written and no toast is shown.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                try {
                                    // path 为空意味着保存失败了
                                    String path = BitmapUtils.savePictureToLocal(mThis, resource);
                                    // An empty path from savePictureToLocal signals a failed save.
                                    if (!StringUtil.isEmpty(path)) {
                                        //发送到主线程
                                        HlsApp.instance.getMHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtil.showToastShort("保存成功");
                                            }
                                        });
                                    } else {
                                        runOnUiThread(() -> ToastUtil.showToastShort("保存失败"));
                                    }
                                } catch (Exception e) {
                                    // Exceptions raised while saving a downloaded image are only
                                    // printed, so the user sees no toast in that case.
                                    e.printStackTrace();
                                }
                            }
                        });
            } else {
                Bitmap bitmap = webData2bitmap(imgUrl);
                // A null bitmap means the bytes could not be decoded as an image.
                if (bitmap != null) {
                    String path = BitmapUtils.savePictureToLocal(mThis, bitmap);
                    if (!StringUtil.isEmpty(path)) {
                        //发送到主线程
                        HlsApp.instance.getMHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToastShort("保存成功");
                            }
                        });
                    } else {
                        runOnUiThread(() -> ToastUtil.showToastShort("保存失败"));
                    }
                } else {
                    runOnUiThread(() -> ToastUtil.showToastShort("保存失败"));
                }
            }
        } catch (Exception e) {
            runOnUiThread(() -> ToastUtil.showToastShort("保存失败"));
            e.printStackTrace();
        }
    }

    //网页的base64图片转成bitmap对象
    public Bitmap webData2bitmap(String imgData) {
        // Takes the text after the first comma of a data URL, so "data:image/png;base64,AAAA"
        // decodes "AAAA". A string without a comma throws ArrayIndexOutOfBoundsException here,
        // outside the try below, and the caller handles it. Invalid base64 also throws from this
        // line.
        byte[] in = Base64.decode(imgData.split(",")[1], Base64.DEFAULT);
        Bitmap bitmap = null;
        try {
            // decodeByteArray returns null rather than throwing for bytes it cannot read as an
            // image, so null is the usual failure result.
            bitmap = BitmapFactory.decodeByteArray(in, 0, in.length);
        } catch (Exception e) {
            LogUtil.writeDebug("生成图片错误");
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume after initData is skipped because the page has just loaded; clearing
        // isInit makes every later resume reload when resume_refresh was set.
        if (!isInit && resumeRefresh) {
            web_view.reload();
        }
        isInit = false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.dallalor.core.R.id.iv_back) {
            onBackPressed();
        } else if (id == com.zenratia.A6072114656807.R.id.iv_close) {
            finish();
        } else if (id == com.zenratia.A6072114656807.R.id.iv_share) {
            // The share dialog opens only when both the current URL and a page title are known;
            // otherwise the tap does nothing.
            if (shareNeedLogin && !AppConfigKt.getLoginState()) {
                LoginByWechatActivity.Companion.start(mThis);
                return;
            }
            if (!StringUtil.isEmpty(web_view.getUrl()) && !StringUtil.isEmpty(shareTitle)) {
                WebShareDialog webShareDialog = new WebShareDialog(mThis, web_view.getUrl(), shareTitle, null, null);
                webShareDialog.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's own history and leaves the screen only when no
        // earlier page is left.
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

    protected void destroyWebView() {
        if (wvc != null) {
            // The clients are detached before destroy so page callbacks no longer reach this
            // activity's views.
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

    private void reLayout() {
        // Only on tablet layouts: in landscape each side margin is a sixth of the screen width, so
        // 2400 px gives 400 px per side and a 1600 px content column. In portrait both margins are
        // reset to 0, and phone layouts are not touched.
        if (AppUtil.INSTANCE.isFitPadUI(this)) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) fl_content_container.getLayoutParams();
            boolean isLandScape = PolyvScreenUtils.isLandscape(mThis);
            int padding = 0;
            if (isLandScape) {
                padding = UIUtil.getDisplayMetrics(mThis).widthPixels / 6;
            }
            layoutParams.leftMargin = padding;
            layoutParams.rightMargin = padding;
            fl_content_container.requestLayout();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Margins are recomputed on rotation because the activity receives the configuration
        // change itself instead of being recreated.
        reLayout();
    }

    /**
     * An empty URL opens nothing. Starting from a non-Activity context, such as the application,
     * needs FLAG_ACTIVITY_NEW_TASK, since there is no existing task to join.
     */
    public static void showActivity(Context context, String url) {
        if (StringUtil.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, WebOtherActivity.class);
        intent.putExtra("extra_url", url);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
