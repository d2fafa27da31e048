/*
 * Asks for camera permissions for a fragment in two steps. First a choose dialog explains the
 * need; only after the positive button does a LivePermissions request run, observed with the
 * fragment as lifecycle owner. Only a grant reaches the listener, with true. A rationale result
 * just toasts, and a permanent denial toasts and opens the app settings page, so the caller hears
 * nothing in those cases or when the dialog is declined.
 */
package com.dallalor.zenratia.base

import android.content.DialogInterface
import androidx.fragment.app.Fragment
import com.ftd.livepermissions.LivePermissions
import com.ftd.livepermissions.PermissionResult
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.SystemUtil
import com.dallalor.core.util.ToastUtil
import com.luck.picture.lib.interfaces.OnRequestPermissionListener

object BaseUtil {

    /**
     * 获取相机权限
     * @param fragment Fragment
     * @param permissionArray Array<String>
     * @param call OnRequestPermissionListener
     */
    fun reqCameraPermissions(
        fragment: Fragment,
        permissionArray: Array<String>,
        call: OnRequestPermissionListener
    ) {
        IDialog.getInstance().showChooseDialog(
            fragment.requireActivity(),
            null, "需要获取你的相机权限，用以拍摄照片", true
        ) {
            if (it == DialogInterface.BUTTON_POSITIVE) {
                LivePermissions(fragment).requestArray(permissionArray)
                    .observe(fragment) { result ->
                        if (result is PermissionResult.Grant) {
                            call.onCall(permissionArray, true)
                        } else if (result is PermissionResult.Rationale) {
                            // 拒绝，提示打开权限
                            ToastUtil.showToastShort("请打开相机权限")
                        } else if (result is PermissionResult.Deny) {
                            // 拒绝+不再询问，需要手动前往应用信息页面
                            ToastUtil.showToastShort("请打开相机权限")
                            // requireActivity throws if the fragment is no longer attached when
                            // the denial arrives.
                            fragment.requireActivity().run {
                                SystemUtil.goIntentSetting(this)
                            }
                        }
                    }
            }
        }
    }
}
