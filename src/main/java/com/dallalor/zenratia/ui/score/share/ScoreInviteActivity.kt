/*
 * Builds an invite link for the current user and shows it as two QR codes, one on the visible card
 * and one on a card that can be saved as an image. The link is assembled in initData from the
 * invitation code, device, stored area id and a display name. share() and saveImg() rely on the
 * fields initData sets. The share button sends the link only when a network is available. The save
 * button checks storage permissions first: it may send the user to settings, ask through a dialog,
 * or save the card straight away.
 */
package com.dallalor.zenratia.ui.score.share

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner

import com.ftd.livepermissions.LivePermissions
import com.ftd.livepermissions.PermissionResult
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.QrCodeUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.SystemUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.riv.RoundedImageView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.ui.setting.PrivacySettingActivity
import com.dallalor.zenratia.util.AppFileUtil
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.SharePreferencesUtil

import java.net.URLEncoder

class ScoreInviteActivity : AppBaseActivity() {
    companion object {
        fun start(context: Context) {
            // The screen opens only when an invitation code is already loaded. Otherwise this tap
            // just shows a toast and starts a refetch, so the user has to tap again once the data
            // arrives.
            if (!NetDataManager.integralBalanceEntity.invitationCode.isNullOrEmpty()) {
                //显示
                context.startActivity(Intent(context, ScoreInviteActivity::class.java))
            } else {
                //提示
                ToastUtil.showToastShort("正在获取数据")
                //重新获取数据
                NetDataManager.getIntegralInfo()
            }
        }
    }

    //region 邀请码
    lateinit var invitationCode: String

    //endregion
    //region 设备
    lateinit var device: String

    //endregion
    //region 地区id
    lateinit var districtID: String

    //endregion
    //region 邀请人
    var inviteName: String? = ""
    //endregion

    //region 分享链接
    lateinit var shareUrl: String
    //endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        // The flag is set before super.onCreate, and the transparent status bar is applied after
        // it returns.
        selfStatusBarColor = true
        super.onCreate(savedInstanceState)
        setStatusBarFullTransparent()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_score_invite
    }

    override fun initData() {
        super.initData()
        //禁止截屏
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        val invitationCode = NetDataManager.integralBalanceEntity.invitationCode
        this.invitationCode = invitationCode
        // The !! throws if the user info has not been loaded before this screen opens.
        val userInfoBean = NetDataManager.userInfoBean!!
        inviteName = userInfoBean.nickname
        device = AppUtil.getClient()
        districtID = SharePreferencesUtil.getString("AREAID")
        // The display name falls back in order: nickname, then masked mobile, then full name, then
        // "学生". For example, "13812345678" becomes "138" + "****" + "5678" (substring(7)). A
        // 9-digit "123456789" becomes "123****89". A mobile of 8 characters or fewer is used
        // unmasked.
        if (StringUtil.isEmpty(inviteName)) {
            val mobile = userInfoBean.mobile
            inviteName = mobile
            if (mobile != null && mobile.length > 8)
                inviteName = mobile.substring(0, 3) + "****" + mobile.substring(7)
            if (StringUtil.isEmpty(inviteName))
                inviteName = userInfoBean.fullname
            if (StringUtil.isEmpty(inviteName))
                inviteName = "学生"
        }
        // Only inviteName is URL-encoded as UTF-8. districtID, invitationCode and device are
        // inserted into the query as they are.
        shareUrl = "https://activity.campus.example/points/#/?" +
                "districtID=${districtID}" +
                "&invitationCode=${this.invitationCode}" +
                "&device=${device}" +
                "&inviteName=${URLEncoder.encode(inviteName, "UTF-8")}"
        LogUtil.writeDebug("shareUrl：${shareUrl}")

        // The QR bitmap is generated off the main thread, and the ImageView is updated through
        // runOnUiThread. The 130dp size, converted to px, is used both for the bitmap and for the
        // view's width and height, so the code is shown at its generated size.
        Thread(Runnable {
            val dp2px = UIUtil.dp2px(mThis, 130F)
            val bitmap = QrCodeUtil.createQrcodeImage(shareUrl, dp2px, null)
            runOnUiThread {
                val layoutParams = findViewById<ImageView>(R.id.iv_qrcode).layoutParams
                layoutParams.width = dp2px
                layoutParams.height = dp2px
                findViewById<ImageView>(R.id.iv_qrcode).layoutParams = layoutParams
                findViewById<ImageView>(R.id.iv_qrcode).setImageBitmap(bitmap)
            }
        }).start()
        // The name and ID are set right away, while the QR code appears later, when its thread
        // finishes.
        findViewById<TextView>(R.id.tv_name).text = inviteName
        findViewById<TextView>(R.id.tv_custom_id).text = "ID:${userInfoBean.customerID}"
        ImgLoader.displayHead(mThis, userInfoBean.avatar, findViewById<RoundedImageView>(R.id.iv_head))

        // A second, 180dp QR code is built from the same link for the card inside ll_save_card,
        // which is what saveImg writes to an image.
        Thread(Runnable {
            val dp2px = UIUtil.dp2px(mThis, 180F)
            val bitmap = QrCodeUtil.createQrcodeImage(shareUrl, dp2px, null)
            runOnUiThread {
                val layoutParams = findViewById<ImageView>(R.id.iv_save_qrcode).layoutParams
                layoutParams.width = dp2px
                layoutParams.height = dp2px
                findViewById<ImageView>(R.id.iv_save_qrcode).layoutParams = layoutParams
                findViewById<ImageView>(R.id.iv_save_qrcode).setImageBitmap(bitmap)
            }
        }).start()
        // The saved card repeats the name and avatar but not the customer ID.
        findViewById<TextView>(R.id.tv_save_name).text = inviteName
        ImgLoader.displayHead(mThis, userInfoBean.avatar, findViewById<RoundedImageView>(R.id.iv_save_head))
    }

    override fun bindEvent() {
        super.bindEvent()
        findViewById<TextView>(R.id.tv_share).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_save_img).setOnClickListener(this)
    }

    /**
     * The base class handler runs first, and then this one dispatches only the share and save
     * buttons.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tv_share -> {
                if (NetworkUtil.isNetworkAvailable()) {
                    share()
                } else
                    ToastUtil.showNetUnAvailableToast()
            }
            R.id.tv_save_img -> {
                saveImg()
            }
        }
    }

    fun share() {
        AppUtil.shareUrl(
            mThis as Activity, shareUrl, "注册学途免费领取升本大礼包",
            "专升本真题、视频课免费送，注册即可领取！", null
        )
    }

    fun saveImg() {
        var hasWrite = false
        var hasReader = false
        // If AppUtil.isForbidPermission reports either storage permission as forbidden, the user
        // is sent to the privacy settings screen with a toast, and nothing is saved.
        if (!AppUtil.isForbidPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            hasWrite = true
        if (!AppUtil.isForbidPermission(Manifest.permission.READ_EXTERNAL_STORAGE))
            hasReader = true
        if (!hasWrite || !hasReader) {//马上到设置权限界面
            val intent = Intent(
                this,
                PrivacySettingActivity::class.java
            )
            if (this !is Activity) {     // 获取Activity的上下文环境之外的上下文去启动活动的情况下
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(intent)
            ToastUtil.showToastShort("请先打开存储权限")
            return
        }
        val permissions = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
        )
        // When both permissions are already held, the save card is written out at once, with no
        // dialog.
        if (SystemUtil.hasAllPermission(permissions))
            AppFileUtil.saveViewByImage(findViewById<LinearLayout>(R.id.ll_save_card))
        else {
            // Otherwise a choose dialog asks first, and only the YES answer goes on. The last two
            // string arguments are the deny and agree labels.
            IDialog.getInstance()
                    .showChooseDialog(
                            mThis,
                            null,
                            "需要获取相册存储权限，用以保存图片,是否前往获取",
                            true,
                            "拒绝",
                            "同意"
                    ) { which ->
                        //同意
                        if (which == IDialog.YES) {
                            // Both permissions are requested together, and the result is observed
                            // with this activity as the lifecycle owner. Grant saves the card,
                            // while Rationale and Deny both show the same toast asking the user to
                            // enable storage permission.
                            LivePermissions(mThis as AppCompatActivity).requestArray(
                                    permissions
                            ).observe(mThis as LifecycleOwner) { permissionResult ->
                                when (permissionResult) {
                                    is PermissionResult.Grant -> {
                                        AppFileUtil.saveViewByImage(findViewById<LinearLayout>(R.id.ll_save_card))
                                    }
                                    is PermissionResult.Rationale -> {
                                        ToastUtil.showToastShort("请打开存储权限")
                                    }
                                    is PermissionResult.Deny -> {
                                        ToastUtil.showToastShort("请打开存储权限")
                                    }
                                }
                            }
                        }
                    }
        }
    }
}
