/*
 * Base activity for picking images: it gates the subclass hook selectPic behind storage
 * permissions and network availability, and gives the picture library a permission interceptor.
 * showDialogRequestImagePermissions checks, in order, whether storage access is forbidden and
 * whether it is already granted. Otherwise it asks through a dialog and LivePermissions before
 * calling selectPic. The interceptor reuses BaseUtil for the camera prompt when permissions are
 * missing.
 */
package com.dallalor.zenratia.base

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import androidx.fragment.app.Fragment
import com.ftd.livepermissions.LivePermissions
import com.ftd.livepermissions.PermissionResult
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.SystemUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.ui.setting.PrivacySettingActivity
import com.dallalor.zenratia.util.AppUtil
import com.luck.picture.lib.interfaces.OnPermissionsInterceptListener
import com.luck.picture.lib.interfaces.OnRequestPermissionListener

/**
 * @Description: 选择图片基础类
 */
abstract class SelectImageBaseActivity : AppBaseActivity() {

    /**
     * 选择图片，由子类实现
     */
    open fun selectPic() {
    }

    /**
     * 请求存储权限后选择图片，权限被禁止时跳转到权限设置界面
     * @param tipMsg String
     */
    protected fun showDialogRequestImagePermissions(tipMsg: String) {
        // If either storage permission is reported as forbidden, the user is sent to
        // PrivacySettingActivity and no dialog is shown.
        if (AppUtil.isForbidPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            || AppUtil.isForbidPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
        ) {
            startActivity(Intent(this, PrivacySettingActivity::class.java))
            ToastUtil.showToastShort("请先打开存储权限")
        } else {
            val permissionArray = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            // When both permissions are already granted, the dialog is skipped and only the
            // network check stands before selectPic.
            if (AppUtil.hasAllPermission(permissionArray)) {
                if (NetworkUtil.isNetworkAvailable()) {
                    selectPic()
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            } else {
                // Declining the dialog, a rationale result or a denial all end without calling
                // selectPic; only a grant followed by a passing network check reaches it.
                IDialog.getInstance()
                    .showChooseDialog(mThis, null, tipMsg, true) {
                        if (it == DialogInterface.BUTTON_POSITIVE) {
                            LivePermissions(this@SelectImageBaseActivity)
                                .requestArray(permissionArray)
                                .observe(this@SelectImageBaseActivity) { result ->
                                    if (result is PermissionResult.Grant) {
                                        if (NetworkUtil.isNetworkAvailable()) {
                                            selectPic()
                                        } else {
                                            ToastUtil.showNetUnAvailableToast()
                                        }
                                    } else if (result is PermissionResult.Rationale) {
                                        // 拒绝，提示打开权限
                                        ToastUtil.showToastShort("请打开存储权限")
                                    } else if (result is PermissionResult.Deny) {
                                        // 拒绝+不再询问，需要手动前往应用信息页面
                                        ToastUtil.showToastShort("请打开存储权限")
                                        SystemUtil.goIntentSetting(mThis)
                                    }
                                }
                        }
                    }
            }
        }
    }

    /**
     * 图片选择器的权限拦截监听
     * @return OnPermissionsInterceptListener
     */
    protected fun getOnPermissionsInterceptListener(): OnPermissionsInterceptListener {
        return object : OnPermissionsInterceptListener {
            override fun requestPermission(
                fragment: Fragment?,
                permissionArray: Array<String>?,
                call: OnRequestPermissionListener?
            ) {
                // With a fragment, a non-empty array and a listener present, granted permissions
                // are reported at once. Missing ones go through BaseUtil's camera dialog, so a
                // request for CAMERA alone that is not yet granted shows the camera explanation
                // first.
                if (fragment != null && permissionArray != null && permissionArray.isNotEmpty() && call != null) {
                    if (AppUtil.hasAllPermission(permissionArray)) {
                        call.onCall(permissionArray, true)
                    } else {
                        BaseUtil.reqCameraPermissions(fragment, permissionArray, call)
                    }
                } else {
                    call?.onCall(permissionArray, true)
                }
            }

            override fun hasPermissions(
                fragment: Fragment?,
                permissionArray: Array<out String>?
            ): Boolean {
                return false
            }
        }
    }
}
