/*
 * Gates image selection behind storage permission and network checks, and supplies a permission
 * interceptor for the picture-selection library. showDialogRequestImagePermissions checks three
 * cases in order: a forbidden storage permission opens PrivacySettingActivity; permissions already
 * granted go straight to the network check; otherwise a confirm dialog leads to a LivePermissions
 * request whose result is observed. Every successful path ends in selectPic, which does nothing
 * here, so subclasses override it to do the actual picking.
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

abstract class SelectImageBaseFragment : AppBaseFragment() {

    /**
     * 申请存储权限弹窗
     */
    protected fun showDialogRequestImagePermissions(tipMsg: String) {
        // Either permission being forbidden is enough to skip asking. The user is sent to the
        // privacy settings screen with a toast instead.
        if (AppUtil.isForbidPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) || AppUtil.isForbidPermission(
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        ) {
            startActivity(Intent(context, PrivacySettingActivity::class.java))
            ToastUtil.showToastShort("请先打开存储权限")
        } else {
            val permissions =
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            if (AppUtil.hasAllPermission(permissions)) {
                if (NetworkUtil.isNetworkAvailable()) {
                    selectPic()
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            } else {
                // Only the positive button acts; any other button closes the dialog without making
                // a request.
                IDialog.getInstance().showChooseDialog(activity, null, tipMsg, true) { which ->
                    // 确定
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // The fragment is the lifecycle owner of this observation, and each
                        // confirmation creates a fresh request and observer.
                        LivePermissions(this).requestArray(permissions).observe(this) {
                            when (it) {
                                is PermissionResult.Grant -> {
                                    if (NetworkUtil.isNetworkAvailable()) {
                                        selectPic()
                                    } else {
                                        ToastUtil.showNetUnAvailableToast()
                                    }
                                }
                                is PermissionResult.Rationale -> {
                                    ToastUtil.showToastShort("请打开存储权限")
                                }
                                is PermissionResult.Deny -> {
                                    ToastUtil.showToastShort("请打开存储权限")
                                    // Unlike Rationale, a denial also calls
                                    // SystemUtil.goIntentSetting after the toast.
                                    SystemUtil.goIntentSetting(activity)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    protected fun getOnPermissionsInterceptListener(): OnPermissionsInterceptListener {
        return object : OnPermissionsInterceptListener {
            override fun requestPermission(
                fragment: Fragment?,
                permissionArray: Array<String>?,
                call: OnRequestPermissionListener?
            ) {
                // A check or request needs all three arguments and a non-empty array. If every
                // permission in the array is already granted, the callback is answered at once as
                // granted.
                if (fragment != null && permissionArray != null && permissionArray.isNotEmpty() && call != null) {
                    if (AppUtil.hasAllPermission(permissionArray)) {
                        call.onCall(permissionArray, true)
                    } else {
                        BaseUtil.reqCameraPermissions(fragment, permissionArray, call)
                    }
                } else {
                    // With a null argument or an empty array, the callback, if there is one, is
                    // told granted without any request being made.
                    call?.onCall(permissionArray, true)
                }
            }

            override fun hasPermissions(fragment: Fragment?, permissionArray: Array<out String>?): Boolean {
                return false
            }

        }
    }

    /**
     * Empty by default; it is reached only after storage permission and the network are both
     * confirmed.
     */
    open fun selectPic() {

    }
}
