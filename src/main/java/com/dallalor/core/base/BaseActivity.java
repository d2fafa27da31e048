/*
 * Base activity that prepares each screen in a fixed order: it applies density, registers with
 * ActivityTask, colours the status and navigation bars, inflates the layout, registers with
 * EventBusManager, then runs initView, initData and bindEvent, finishing the activity if any of
 * them throws. Lifecycle callbacks record the current stage in life_cycle, and onDestroy undoes
 * the registrations in reverse. Touch dispatch drops rapid repeat taps using a static timestamp
 * shared by every instance. Activity starts pass through startActivitySelfCheck, which blocks
 * reopening the same target within 500 ms. At most one progress dialog is tracked, in a field the
 * show and dismiss methods share.
 */
package com.dallalor.core.base;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.dallalor.core.R;
import com.dallalor.core.data.CoreConstants;
import com.dallalor.core.dialog.IDialog;
import com.dallalor.core.util.CleanLeakUtils;
import com.dallalor.core.util.EventBusManager;
import com.dallalor.core.util.KeyBoardUtil;
import com.dallalor.core.util.LogUtil;
import com.dallalor.core.util.NetworkUtil;
import com.dallalor.core.util.ThemeHelper;
import com.dallalor.core.util.ToastUtil;
import com.dallalor.core.util.UIUtil;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    public int life_cycle;//生命周期状态,创建后:1,启动后:2,显示:3,暂停:4,停止:5,销毁:6
    //是否允许快速点击事件
    protected boolean enableFastClick;
    //是否保存页面状态数据，默认为不保存
    protected boolean saveInstance;
    //子类的Activity是否已变更状态栏的颜色；是：true，不需要进行初始化状态栏的颜色；否：false，需要进行初始化状态栏的颜色
    protected boolean selfStatusBarColor;
    /**
     * Lets the anonymous Handler below pass the activity to UIUtil.
     */
    protected BaseActivity mThis;
    /**
     * The only tracked dialog; the show methods replace it, and dismissProgressDialog dismisses
     * and clears it.
     */
    private Dialog progressDialog = null;
    /**
     * Created in onCreate and used only to reapply density after a configuration change; onDestroy
     * clears its queue first so no delayed reapply reaches a destroyed activity.
     */
    private Handler mBaseHandler = null;
    private int MSG_WHAT_DENSITY = 1;
    /**
     * The last start target and its elapsedRealtime, written on every check in
     * startActivitySelfCheck, including rejected ones.
     */
    private String mActivityJumpTag;//activity标记
    private long mActivityJumpTime;//activity启动时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mThis = this;
        // The no-argument Handler binds to the looper of the creating thread, which is the main
        // thread because onCreate runs there.
        mBaseHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_WHAT_DENSITY) {
                    UIUtil.setCusomDensity(mThis);
                }
            }
        };
        // Runs before setContentView, so the layout is inflated after the density change.
        UIUtil.setCusomDensity(this);
        life_cycle = CoreConstants.LIFE_CYCLE_CREATE;
        ActivityTask.getInstance().addActivity(this);
        //修改状态栏颜色
        if (!selfStatusBarColor) {//如果子类未修改过状态栏背景颜色，设置为默认颜色
            // In night mode both bars use R.color.background. Otherwise the navigation bar is
            // white and LIGHT_STATUS_BAR asks for dark status icons; setSystemUiVisibility
            // replaces any earlier flags with that single flag.
            if (ThemeHelper.INSTANCE.isNightMode()) {
                int color = getResources().getColor(R.color.background);
                UIUtil.setStatusBarColor(this, color);
                //设置虚拟按键颜色
                getWindow().setNavigationBarColor(color);
            } else {
                //设置状态栏
                UIUtil.setStatusBarColor(this);
                //设置虚拟按键颜色
                getWindow().setNavigationBarColor(Color.WHITE);
                View decorView = getWindow().getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

        }
        // A subclass returning 0 gets no content view from here and must set its own.
        int layoutResId = getLayoutResId();
        if (layoutResId != 0) {
            setContentView(layoutResId);
        }

        //注册消息接收处理者为子类
        EventBusManager.INSTANCE.register(this);
        // An exception from any of the three hooks is printed and the activity finishes; the
        // keyboard-hiding click listener below is then never set.
        try {
            initView();//初始化Views
            initData();//初始化数据
            bindEvent();//注册控件事件
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }

        // Tapping empty content hides the keyboard; child views that consume the click never reach
        // this listener.
        View contentView = findViewById(android.R.id.content);
        if (contentView != null) {
            contentView.setOnClickListener(v -> KeyBoardUtil.hideKeyBoard(this));
        }
    }

    /**
     * 返回当前页面需要加载的布局文件id
     */
    protected abstract int getLayoutResId();

    /**
     * 初始化Views
     */
    protected void initView() {
    }

    /**
     * 初始化数据
     */
    protected void initData() {
    }

    /**
     * 注册控件事件
     */
    protected void bindEvent() {
        //网络加载异常
        View err = findViewById(R.id.tv_empty_error);
        // Both retry views are optional in the layout. Each checks the network first and calls the
        // refreshData or checkNet hook, otherwise it shows the network-unavailable toast. A
        // subclass overriding bindEvent must call super to keep this wiring.
        if (err != null) {
            err.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtil.isNetworkAvailable()) {
                        refreshData();//刷新数据
                    } else {
                        ToastUtil.showNetUnAvailableToast();  //网络不可用
                    }
                }
            });
        }

        //服务器不可用
        View empty_check = findViewById(R.id.tv_empty_check);
        if (empty_check != null) {
            empty_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtil.isNetworkAvailable()) {
                        checkNet();
                    } else {
                        ToastUtil.showNetUnAvailableToast();//网络不可用
                    }
                }
            });
        }
    }

    /**
     * 刷新数据
     */
    protected void refreshData() {
    }

    /**
     * 数据不可用的时候，一些页面会需要知道服务器和网络端异常原因，进行检测
     */
    protected void checkNet() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        life_cycle = CoreConstants.LIFE_CYCLE_START;
    }

    @Override
    protected void onResume() {
        super.onResume();
        life_cycle = CoreConstants.LIFE_CYCLE_RESUME;
    }

    @Override
    protected void onStop() {
        super.onStop();
        life_cycle = CoreConstants.LIFE_CYCLE_STOP;
    }

    @Override
    protected void onPause() {
        super.onPause();
        life_cycle = CoreConstants.LIFE_CYCLE_PAUSE;
        // While paused, volume keys act on the system stream.
        setVolumeControlStream(AudioManager.STREAM_SYSTEM);
        // Hides the keyboard through the focused view, or through the decor view when nothing has
        // focus.
        View focusView = getCurrentFocus();
        if (focusView == null) {
            KeyBoardUtil.hideSoftKeypad(getWindow().getDecorView());
        } else {
            KeyBoardUtil.hideSoftKeypad(focusView);
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown mirrors onCreate: the pending density message is dropped, then the activity
        // leaves ActivityTask, its dialog is dismissed, the EventBus registration ends, and the
        // input-method leak fix runs before super.
        mBaseHandler.removeCallbacksAndMessages(null);
        life_cycle = CoreConstants.LIFE_CYCLE_DESTROY;
        ActivityTask.getInstance().removeActivity(this);
        dismissProgressDialog();
        //注销消息接收
        EventBusManager.INSTANCE.unregister(this);
        //防止InputMethodManager内存泄露
        CleanLeakUtils.fixInputMethodManagerLeak(this);
        super.onDestroy();
    }

    public void showToast(String msg) {
        ToastUtil.showToastShort(msg);
    }

    /**
     * 显示进度加载
     */
    public void showProgressDialog() {
        showProgressDialog(getString(R.string.wait_moment));
    }

    public void showProgressDialog(boolean cancel) {
        showProgressDialog(getString(R.string.wait_moment), cancel);
    }

    /**
     * 显示进度加载
     *
     * @param msg 加载信息
     */
    public void showProgressDialog(String msg) {
        // A new dialog is created only when none is tracked, or when the tracked one is hidden and
        // the activity is not finishing. While one is showing the call does nothing, so a new
        // message is not applied.
        if (progressDialog == null || (!progressDialog.isShowing() && !isFinishing())) {
            progressDialog = IDialog.getInstance().showProgressDialog(this, msg);
        }
    }

    public void showProgressDialog(String msg, boolean cancel) {
        if (progressDialog == null || (!progressDialog.isShowing() && !isFinishing())) {
            progressDialog = IDialog.getInstance().showProgressDialog(this, msg);
            // The cancel flag covers both the back key and outside touches, and it is applied only
            // when a new dialog is created here.
            progressDialog.setCancelable(cancel);
            progressDialog.setCanceledOnTouchOutside(cancel);
        }
    }

    /**
     * 隐藏对话框
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Cleared even when already hidden, so the next show call always builds a new dialog.
            progressDialog = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is filtered; when a down event is swallowed, later events of the same
        // gesture still go to super.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //判断是否允许快速点击事件
            if (!enableFastClick && isFastClick()) {
                // 不在快速按钮点击时间内执行任何点击事件的分发。
                return true;
            }
        }
        // An exception thrown inside the view tree's dispatch is printed and reported as not
        // handled.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Static, so taps in every BaseActivity share one window: a tap on a new screen right after
     * one on the previous screen counts as fast.
     */
    private static long lastClickTime;
    /**
     * 判断是否是连续快速点击
     */
    public static boolean isFastClick() {
        synchronized (BaseActivity.class) {
            long time = System.currentTimeMillis();
            long timeD = time - lastClickTime;
            if (timeD < 0 || timeD > 300) {
                lastClickTime = time;
                return false;
            }
        }
        return true;
    }

    /**
     * 是否需要将状态栏修改为全透明状态栏
     */
    protected boolean isFullTransparent() {
        return false;
    }

    /**
     * 全透明状态栏
     */
    protected void setStatusBarFullTransparent() {
        // Content is laid out behind the status bar, and the window draws the bar background
        // itself in transparent.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 白色状态栏（字体为黑色）
     */
    protected void setStatusBarFullBlackText() {
        // Uses the same layout flags plus dark status icons on a white bar; unlike the transparent
        // variant, it does not add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(Color.WHITE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // When saveInstance is false the superclass chain writes nothing into outState, so views
        // and fragments are not restored from it.
        if (saveInstance)//true则调用父类的方法,false则不调用父类的方法
        {
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.writeDebug("onConfigurationChanged:" + this + ",newConfig:" + newConfig);
        super.onConfigurationChanged(newConfig);
        // Density is reapplied through the handler 150 ms after the change rather than at once.
        mBaseHandler.sendEmptyMessageDelayed(MSG_WHAT_DENSITY, 150);
    }


    /**
     * Activity.startActivity also routes through this overload, so plain starts are checked as
     * well.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        LogUtil.writeDebug("---startActivityForResult:" + this);
        if (startActivitySelfCheck(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    /**
     * 在Activity启动时自检
     */
    protected boolean startActivitySelfCheck(Intent intent) {
        // The key is the component class name, falling back to the action; an intent with neither
        // always passes and leaves the stored key and time unchanged.
        String action = null;
        if (intent.getComponent() != null)
            action = intent.getComponent().getClassName();
        else if (intent.getAction() != null) {
            action = intent.getAction();
        } else {
            return true;
        }
        boolean isPass = true;
        // mActivityJumpTag starts as null, so the first start never matches. Example: opening A at
        // t=1000 passes; a second open at 1300 fails because 1000 >= 800, and the stored time
        // moves to 1300, so an open at 1700 fails too.
        if (action.equals(mActivityJumpTag)) {
            //同一个activity两次打开时间间隔小于500毫秒不通过
            if (mActivityJumpTime >= SystemClock.elapsedRealtime() - 500) {
                isPass = false;
                LogUtil.writeDebug("检查不通过,同一个Activity打开间隔时间太短");
            }
        }
        mActivityJumpTag = action;
        mActivityJumpTime = SystemClock.elapsedRealtime();
        return isPass;
    }

}
