/*
 * Base fragment that inflates its root view once and keeps it, so that later onCreateView calls
 * return the same view. initView and bindEvent run only on the first view creation. initData runs
 * then as well, unless isLazyInitData is set; in that case setUserVisibleHint, onHiddenChanged and
 * onActivityCreated each call lazyInitData, which loads data at most once, gated by the
 * visibility, prepared and loaded flags and by setFragmentTarget. The fragment registers with
 * EventBusManager in onCreate and unregisters in onDestroy, and onDestroyView detaches the kept
 * root from its parent.
 */
package com.dallalor.core.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dallalor.core.R;
import com.dallalor.core.dialog.IDialog;
import com.dallalor.core.util.EventBusManager;
import com.dallalor.core.util.LogUtil;
import com.dallalor.core.util.NetworkUtil;
import com.dallalor.core.util.ToastUtil;
import com.dallalor.core.util.UIUtil;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Assigned once and never cleared here, so it outlives onDestroyView and is reused.
     */
    public View view;

    protected Activity activity;

    /**
     * Read in onViewCreated and lazyInitData, so it must be set before the view is created, for
     * example in onCreate.
     */
    protected boolean isLazyInitData;//是否可以延迟Fragment初始化
    protected LayoutInflater inflater;

    protected final String TAG = getClass().getSimpleName();
    private Dialog progressDialog = null;
    private boolean isInitData = false;//只在第一次可见的时进行数据加载，后面可见不进行数据加载。
    private boolean isVisibleToUser = false;//当前Fragment是否可见
    private boolean isPrepareView = false;//标识View是否已经初始化完成。
    private boolean isFirstLoad = false;//判断方法第一次进入的标记

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, while the fragment is attached, so getActivity() refers to
        // the host.
        UIUtil.setCusomDensity(getActivity());
        //注册消息接收处理者为子类
        EventBusManager.INSTANCE.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销消息接收
        EventBusManager.INSTANCE.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //首次进行加载布局
        if (view == null) {
            isFirstLoad = true;
            this.inflater = inflater;
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            view = inflater.inflate(getLayoutResId(), container, false);
        } else {
            isFirstLoad = false;
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set on every onViewCreated and never reset, even after onDestroyView.
        isPrepareView = true;
        //首次还未进行view的初始化,此处可能是viewPager的缓存导致onViewCreated多次调用，通过这个变量把控
        if (isFirstLoad) {
            initView();//初始化Views
            if (!isLazyInitData) {//此处是ViewPager预加载设置，判断是否需要进行单个数据初始化
                initData();//初始化数据
            }
            bindEvent();//注册控件事件
        }
    }

    public void lazyInitData() {
        if (!isLazyInitData) {
            return;
        }

        // If this returns true, data loads only when not yet loaded, visible and prepared.
        if (setFragmentTarget()) {//若 setFragmentTarget 返回为true,只在可见且View已初始化时加载数据
            if (isInitData || !isVisibleToUser || !isPrepareView) {
                return;
            } else {
                initData();//初始化数据
                isInitData = true;
            }
        } else {//若 setFragmentTarget 返回为false,不可见时若没有父Fragment也加载数据
            // With the default false, a prepared fragment that has no parent fragment loads even
            // while not visible. Example: a top-level fragment that never receives a visibility
            // hint loads in onActivityCreated, whereas a nested one waits for
            // setUserVisibleHint(true). isInitData is never reset, so initData runs at most once
            // per instance.
            if (isInitData || !isVisibleToUser || !isPrepareView) {//存在三个判断isInitData、isVisibleToUser、isPrepareView跳过加载
                if (!isInitData && getParentFragment() == null && isPrepareView) {
                    initData();//初始化数据
                    isInitData = true;
                }
                return;
            } else {
                initData();//初始化数据
                isInitData = true;
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.writeDebug("onHiddenChanged hidden:" + hidden + ",this:" + this);
        // Only becoming shown can trigger loading; being hidden does not clear any flag.
        if (!hidden) {
            lazyInitData();//是否显示并判断
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.writeDebug("setUserVisibleHint isVisibleToUser:" + isVisibleToUser + ",this:" + this);
        this.isVisibleToUser = isVisibleToUser;//显示的标记的状态为，true为显示,false为隐藏
        // The hint can arrive before the view exists, and isPrepareView is then false; loading
        // waits until onActivityCreated calls this again.
        lazyInitData();//是否显示并判断
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lazyInitData();//触发执行
    }

    protected boolean setFragmentTarget() {
        return false;
    }

    /**
     * 返回当前页面需要加载的布局文件id
     */
    protected abstract int getLayoutResId();

    protected void initView() {
    }

    protected void initData() {
    }

    protected void bindEvent() {
        //网络加载异常
        View err = view.findViewById(R.id.tv_empty_error);
        if (err != null) {
            err.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtil.isNetworkAvailable()) {
                        //网络可用
                        refreshData();//刷新数据
                    } else {
                        ToastUtil.showNetUnAvailableToast();  //网络不可用
                    }
                }
            });
        }

        //服务器不可用
        View empty_check = view.findViewById(R.id.tv_empty_check);
        if (empty_check != null) {
            empty_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtil.isNetworkAvailable()) {
                        //网络可用
                        checkNet();
                    } else {
                        ToastUtil.showNetUnAvailableToast();  //网络不可用
                    }
                }
            });
        }
    }

    protected void refreshData() {
    }

    /*数据不可用的时候，一些页面会需要知道服务器和网络端异常原因，进行检测*/
    protected void checkNet() {
    }

    @Override
    public void onClick(View v) {
    }

    public void setTextData(TextView textView, String text) {
        // A null view throws at once; the view is made visible, and null text is shown as empty.
        if (textView == null)
            throw new NullPointerException("控件为空");
        textView.setVisibility(View.VISIBLE);
        if (text != null)
            textView.setText(text);
        else
            textView.setText("");
    }

    @Override
    public void onDestroyView() {
        if (view != null) {
            // Detaching the kept root lets the next onCreateView return it, since a view that
            // still has a parent cannot be added to another.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        dismissProgressDialog();
        super.onDestroyView();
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

    /**
     * 显示进度加载
     *
     * @param msg 加载信息
     */
    public void showProgressDialog(String msg) {
        // Unlike the activity version, there is no finishing check, and the dialog is built on
        // getActivity().
        if (progressDialog == null || (!progressDialog.isShowing())) {
            progressDialog = IDialog.getInstance().showProgressDialog(getActivity(), msg);
        }
    }

    /**
     * 关闭当前Fragment所在的Activity
     */
    public void finish() {
        // Requires the fragment to be attached, because getActivity() returns null otherwise.
        getActivity().finish();
    }

    public void showProgressDialog(boolean cancel) {
        showProgressDialog(getString(R.string.wait_moment), cancel);
    }

    public void showProgressDialog(String msg, boolean cancel) {
        if (progressDialog == null || (!progressDialog.isShowing())) {
            progressDialog = IDialog.getInstance().showProgressDialog(getActivity(), msg);
            // Only back-key cancelling is set here; outside-touch behaviour keeps the dialog's own
            // default.
            progressDialog.setCancelable(cancel);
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
}
