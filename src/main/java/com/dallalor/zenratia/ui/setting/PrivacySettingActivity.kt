/*
 * Shows one switch per permission group (storage, camera, phone state, location, calendar) and
 * keeps it in step with the system grant state. initData sets each switch from the current grants,
 * and bindEvent attaches one listener per switch. Turning a switch on requests the group's
 * permissions, while turning it off only records privacy_no in PrivacySPUtil. Each group's choice
 * is stored under the name of the first permission in its bindEvent array, so the order of those
 * arrays decides the stored keys.
 */
package com.dallalor.zenratia.ui.setting

import android.Manifest
import android.view.View

import com.ftd.livepermissions.LivePermissions
import com.ftd.livepermissions.PermissionResult
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.SwitchButton
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.PrivacySPUtil

class PrivacySettingActivity : AppBaseActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_privacy_setting
    }

    override fun initData() {
        super.initData()
        // For two-permission groups the switch shows as on only when every permission in the array
        // is granted, e.g. storage with write granted but read denied shows off.
        var permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        var hasP = AppUtil.hasAllPermission(permissions)
        findViewById<SwitchButton>(R.id.sb_privacy_storage).setOpened(hasP)
        hasP = AppUtil.hasPermission(Manifest.permission.CAMERA)
        findViewById<SwitchButton>(R.id.sb_privacy_camera).setOpened(hasP)
        hasP = AppUtil.hasPermission(Manifest.permission.READ_PHONE_STATE)
        findViewById<SwitchButton>(R.id.sb_privacy_phone_state).setOpened(hasP)
        permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        hasP = AppUtil.hasAllPermission(permissions)
        findViewById<SwitchButton>(R.id.sb_privacy_location).setOpened(hasP)
        permissions = arrayOf(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
        hasP = AppUtil.hasAllPermission(permissions)
        findViewById<SwitchButton>(R.id.sb_privacy_calendar).setOpened(hasP)
    }

    override fun bindEvent() {
        super.bindEvent()
        var permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        var sw = findViewById<SwitchButton>(R.id.sb_privacy_storage)
        setStateChangeListener(permissions, sw)

        permissions = arrayOf(Manifest.permission.CAMERA)
        sw = findViewById<SwitchButton>(R.id.sb_privacy_camera)
        setStateChangeListener(permissions, sw)
        permissions = arrayOf(Manifest.permission.READ_PHONE_STATE)
        sw = findViewById<SwitchButton>(R.id.sb_privacy_phone_state)
        setStateChangeListener(permissions, sw)

        permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        sw = findViewById<SwitchButton>(R.id.sb_privacy_location)
        setStateChangeListener(permissions, sw)

        permissions = arrayOf(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
        sw = findViewById<SwitchButton>(R.id.sb_privacy_calendar)
        setStateChangeListener(permissions, sw)
    }

    private fun setStateChangeListener(permissions: Array<String>, sw: SwitchButton) {
        sw.setOnStateChangedListener(object : SwitchButton.OnStateChangedListener {
            override fun toggleToOn(view: View?) {
                LogUtil.writeDebug("开关打开")
                //申请Android问题权限
                requestPrivacy(permissions, sw)
            }

            override fun toggleToOff(view: View?) {
                LogUtil.writeDebug("开关关闭")
                // Turning a switch off does not revoke the system permission; it only stores
                // privacy_no under the group's first permission, e.g. the key for the storage
                // group is WRITE_EXTERNAL_STORAGE.
                PrivacySPUtil.saveInteger(permissions[0], PrivacySPUtil.privacy_no);
            }
        })
    }

    private fun requestPrivacy(permissions: Array<String>, sw: SwitchButton) {
        // The result arrives through an observer bound to this activity. A grant stores
        // privacy_yes, while both a rationale and a denial store privacy_default and turn the
        // switch back off so it matches the refused request.
        LivePermissions(this)
            .requestArray(permissions)
            .observe(this) { permissionResult ->
                when (permissionResult) {
                    is PermissionResult.Grant -> PrivacySPUtil.saveInteger(permissions[0], PrivacySPUtil.privacy_yes)
                    is PermissionResult.Rationale ->{
                        PrivacySPUtil.saveInteger(permissions[0], PrivacySPUtil.privacy_default)
                        ToastUtil.showToastShort("申请权限失败")
                        sw.setOpened(false)
                    }
                    is PermissionResult.Deny ->{
                        // Unlike the rationale case, a denial points the user to the system
                        // settings, where the permission must now be enabled.
                        ToastUtil.showToastShort("申请权限失败，请到手机系统设置中打开")
                        PrivacySPUtil.saveInteger(permissions[0], PrivacySPUtil.privacy_default)
                        sw.setOpened(false)
                    }
                }
            }
    }

}
