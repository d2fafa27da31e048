/*
 * Shows short user messages as toasts or a snackbar, built on the application context from
 * CoreConfig. Plain text goes through showToast, which trims it and then either uses one system
 * Toast kept in a static field or passes the text to an app-supplied interface from AppBridgeUtil,
 * depending on CoreConfig.isNotificationEnable. Icon toasts share a second static Toast whose
 * inflated view is built once and refilled on each call, while centred toasts build a new Toast
 * every time. Snackbars attach to the last activity in ActivityTask's list. showToast reports its
 * own failures remotely instead of throwing.
 */
package com.dallalor.core.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.dallalor.core.AppBridgeUtil;
import com.dallalor.core.CoreConfig;
import com.dallalor.core.R;
import com.dallalor.core.base.ActivityTask;

public class ToastUtil {

    /**
     * Shared by showIconToast and showRspError; created once together with its view, after which
     * only its text and icon change.
     */
    private static Toast iconToast;
    /**
     * Holds the latest system toast; every call after the first cancels it and replaces it.
     */
    private static Toast sysToast;

    private static void showToast(String message,int len) {
        try {
            // Empty text becomes two spaces so a toast still appears; text over 100 characters is
            // cut to 100 plus "...", so 150 characters become 103.
            if(StringUtil.isEmpty(message)) {
                message="  ";
            }else if(message.length()>100) {
                message=message.substring(0,100)+"...";
            }
            // The flag selects the system Toast; otherwise the app-supplied interface shows the
            // message.
            if (CoreConfig.isNotificationEnable) {
                showSysToast(message,len);
            } else {
                showMyToast(message,len);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            final String stackErr = Log.getStackTraceString(e);
            // The stack trace, app version name and OS release are sent through
            // HttpUtil.sendMsgToDingDing on a new thread, away from the caller's thread.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    HttpUtil.sendMsgToDingDing("安卓-App版本:"
                            + ApplicationUtil.getAppVersionName(CoreConfig.getInstance().getApplication())
                            + ",系统版本:" + Build.VERSION.RELEASE + "，异常:"+stackErr);

                }
            }.start();


        }
    }

    /**
     * synchronized keeps two callers from replacing sysToast at the same time.
     */
    private synchronized static void showSysToast(String message,int len) {
        Context context = CoreConfig.getInstance().getApplication();
        if (sysToast == null) {
            try {
                // Making a Toast can throw, for example on a thread without a Looper; then the
                // method returns and nothing is shown.
                sysToast = Toast.makeText(context, "",
                        Toast.LENGTH_SHORT);
            } catch (final Exception e) {
                return;
            }
        } else {
            try {
                // Cancelling the previous toast before replacing it keeps messages from queuing
                // one after another; the LENGTH_LONG here is overridden by the setDuration calls
                // that follow.
                sysToast.cancel();
                sysToast = Toast.makeText(context, "",
                        Toast.LENGTH_LONG);
                sysToast.setDuration(Toast.LENGTH_SHORT);
            } catch (final Exception e) {
                return;
            }
        }
        // Below API level 30 (R) the default view gets a dark background, padding and 14sp white
        // text; the null check skips this styling when getView returns no view.
        if (android.os.Build.VERSION
                .SDK_INT < Build.VERSION_CODES.R) {
            View view = sysToast.getView();
            if (view != null) {
                view.setBackgroundColor(context.getResources()
                        .getColor(R.color.mask_black_dark));
                int dim = context
                        .getResources()
                        .getDimensionPixelSize(R.dimen.activity_horizontal_half_margin);
                view.setPadding(dim,dim,dim,dim);
                TextView text = view.findViewById(android.R.id.message);
                text.setTextColor(Color.WHITE);
                text.setTextSize(14);
            }
        }
        if (!StringUtil.isEmpty(message)) {
            // Text arriving from showToast can be 103 characters long; this branch then keeps only
            // the first 100, which drops the trailing "...".
            if (message.length() < 100) {
                sysToast.setText(message);
            } else {
                sysToast.setText(message.substring(0,100));
            }
        }
        // The caller's length is applied last, so it replaces any duration set above.
        sysToast.setDuration(len);
        sysToast.show();
    }

    private static void showMyToast(String message,int len) {
        AppBridgeUtil.MyToastInterface myToast = AppBridgeUtil.getMyToastInterface();
        // Only the text reaches the bridge: len is not passed on, so showToastShort is called for
        // long and short requests alike. With no interface registered, only a debug log is
        // written.
        if (myToast != null) {
            myToast.showToastShort(message);
        } else {
            LogUtil.writeDebug("无法弹出Toast");
        }
    }

    /**显示长消息*/
    public static void showToastLong(String message) {
        showToast(message,Toast.LENGTH_LONG);
    }

    /**显示短消息*/
    public static void showToastShort(String message) {
        showToast(message,Toast.LENGTH_SHORT);
    }

    /**显示长消息*/
    public static void showToastLong(int resId) {
        // The resource id is resolved against the application context before taking the same path
        // as the text overloads.
        Resources resource = CoreConfig.getInstance()
                .getApplication()
                .getResources();
        String message = resource.getString(resId);
        showToast(message,Toast.LENGTH_LONG);
    }

    /**显示短消息*/
    public static void showToastShort(int resId) {
        Resources resource = CoreConfig.getInstance()
                .getApplication()
                .getResources();
        String message = resource.getString(resId);
        showToast(message,Toast.LENGTH_SHORT);
    }

    /**提示无网络*/
    public static void showNetUnAvailableToast() {
        Resources resource = CoreConfig.getInstance()
                .getApplication()
                .getResources();
        String message = resource.getString(R.string.network_unavailable);
        showToast(message,Toast.LENGTH_SHORT);
    }

    /**提示服务器错误*/
    public static void showServerErrorToast() {
        Resources resource = CoreConfig.getInstance()
                .getApplication()
                .getResources();
        String message =
                resource.getString(R.string.connect_server_error);
        showToast(message,Toast.LENGTH_SHORT);
    }

    /**提示无网络或服务器异常*/
    public static void showNoNetOrServerErrorToast() {
        // Network state picks the message: with a network available the failure is shown as a
        // server error, otherwise as no network.
        if (NetworkUtil.isNetworkAvailable()) {
            showServerErrorToast();
        } else {
            showNetUnAvailableToast();
        }
    }

    public static void showIconToast(String txt,int icon) {
        // The view is inflated and sized on first use only; its text is capped at 85% of the
        // screen width, e.g. 918 px on a 1080 px wide display.
        if (iconToast == null) {
            Application application = CoreConfig.getInstance().getApplication();
            iconToast = new Toast(application);
            LayoutInflater layoutInflater =
                    LayoutInflater.from(application);
            View rootView =
                    layoutInflater.inflate(R.layout.toast_icon,null);
            TextView tvToast =
                    rootView.findViewById(R.id.tv_toast);
            int maxW = (int) (UIUtil.getDisplayMetrics(application).widthPixels * 0.85);
            tvToast.setMaxWidth(maxW);
            iconToast.setView(rootView);
            iconToast.setGravity(Gravity.CENTER,0,0);
        }
        // Later calls reuse the same view and only swap the text and icon before showing it again.
        TextView tv =
                iconToast.getView().findViewById(R.id.tv_toast);
        tv.setText(txt);
        ImageView imageView =
                iconToast.getView().findViewById(R.id.iv_icon);
        imageView.setImageResource(icon);
        iconToast.show();
    }

    public static void showRspError(String txt,int icon) {
        // Builds and fills the same shared iconToast exactly as showIconToast does, so both
        // methods change one toast.
        if (iconToast == null) {
            Application application = CoreConfig.getInstance().getApplication();
            iconToast = new Toast(application);
            LayoutInflater layoutInflater =
                    LayoutInflater.from(application);
            View rootView =
                    layoutInflater.inflate(R.layout.toast_icon,null);
            TextView tvToast =
                    rootView.findViewById(R.id.tv_toast);
            int maxW = (int) (UIUtil.getDisplayMetrics(application).widthPixels * 0.85);

            tvToast.setMaxWidth(maxW);
            iconToast.setView(rootView);
            iconToast.setGravity(Gravity.CENTER,0,0);
        }
        TextView tv =
                iconToast.getView().findViewById(R.id.tv_toast);
        tv.setText(txt);
        ImageView imageView =
                iconToast.getView().findViewById(R.id.iv_icon);
        imageView.setImageResource(icon);
        iconToast.show();
    }

    /**显示中央文字提示*/
    public static void showCentreToast(String txt) {
        // Null or empty text is ignored and nothing is shown.
        if (!TextUtils.isEmpty(txt)) {
            getCentreToast(txt,true);
        }
    }

    /**
     * A new centered toast is built each call. If that throws (for example off the main thread), a
     * plain toast is posted to the main thread instead.
     */
    private static void getCentreToast(String txt,boolean isShort) {
        Context context =
                CoreConfig.getInstance().getApplication();
        try {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rootview =
                    inflater.inflate(R.layout.layout_centre_text,null);
            TextView textView = rootview.findViewById(R.id.tv_text);
            textView.setText(txt);
            // No reference is kept, so each centred toast is separate from sysToast and iconToast.
            Toast centreToast = new Toast(context);
            centreToast.setDuration(Toast.LENGTH_SHORT);
            centreToast.setGravity(Gravity.CENTER,0,0);
            centreToast.setView(rootview);
            centreToast.show();
        } catch (Exception e) {
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(context,txt,Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * 显示Snackbar
     * @param message 文本内容
     */
    public static void showSnackbar(String message) {
        Activity activity = null;
        // The last entry in ActivityTask's activity list is taken as the current activity; an
        // empty list means no snackbar is shown.
        if (ActivityTask.getInstance().activityList.size() > 0) {
            activity =
                    ActivityTask.getInstance()
                            .activityList
                            .get(ActivityTask.getInstance().activityList.size() - 1);
        }
        if (activity != null) {
            try {
                Snackbar bar =
                        Snackbar.make(activity.findViewById(android.R.id.content),
                                message,
                                Snackbar.LENGTH_LONG);
                View view = bar.getView();
                ViewGroup.LayoutParams layoutParams =
                        view.getLayoutParams();
                // Only FrameLayout parameters are adjusted: centred, 50 dp top margin and side
                // margins from activity_horizontal_margin; other parent types keep the default
                // placement.
                if (layoutParams instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams flp =
                            (FrameLayout.LayoutParams) layoutParams;
                    flp.gravity = Gravity.CENTER;
                    flp.topMargin = UIUtil.dp2px(activity,50);
                    flp.leftMargin =
                            flp.rightMargin =
                                    activity.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
                    view.setLayoutParams(flp);
                }

                bar.show();
            } catch (Exception e) {
                // Any exception while building or showing the snackbar is printed and the snackbar
                // is skipped.
                e.printStackTrace();
            }
        }
    }
}
