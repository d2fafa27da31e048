/*
 * Shows a full-screen update prompt for the AppVersionEntity that the caller must put in
 * updateBean before the view is set up. Setup in onActivityCreated wires four controls: close,
 * ignore this version, open the web download page, and update. The update button checks storage
 * permissions, then either installs an APK already downloaded from the same URL or calls
 * download(). download() fetches the APK through DownloadUtil and drives the progress views from
 * its listener. On success it saves the URL, posts a tap-to-install notification through
 * updateOnSuccessNotification() and starts the install. A preferences counter of download attempts
 * is raised in download() and read in onResume() to decide whether the web download link shows.
 */
package com.dallalor.zenratia.ui.main

import android.Manifest
import android.app.PendingIntent
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider

import com.ftd.livepermissions.LivePermissions
import com.ftd.livepermissions.PermissionResult
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.SystemUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.WeightLinearLayout
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.AppVersionEntity
import com.dallalor.zenratia.ui.common.BaseDialogFragment
import com.dallalor.zenratia.ui.setting.PrivacySettingActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.DownloadUtil
import com.dallalor.zenratia.util.NotificationUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.PublicViewModel

class UpdateDialogFragment : BaseDialogFragment() {
    /**
     * Invoked from onDismiss after the base handling, so the caller hears about every dismissal,
     * whether from close, ignore or elsewhere; assign it directly or through setOnDismissListener.
     */
    var mOnDismissListener: DialogInterface.OnDismissListener? = null

    /**
     * Edits the window's attributes object in place so the dialog fills the screen both ways; a
     * null window leaves everything unchanged.
     */
    override fun setWindowAttributes(window: Window?) {
        val windowParams = window?.attributes
        windowParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        windowParams?.height = WindowManager.LayoutParams.MATCH_PARENT
    }

    /**
     * Lazy, so the ViewModel is only created on first use, which happens in download().
     */
    private val publicViewModel by lazy {
        ViewModelProvider(this).get(PublicViewModel::class.java)
    }

    /**
     * Must be assigned before onActivityCreated runs, since setup reads it at once and an unset
     * lateinit throws UninitializedPropertyAccessException.
     */
    lateinit var updateBean: AppVersionEntity
    /**
     * Created anew on each download() and read by updateOnSuccessNotification; it is null until a
     * download starts.
     */
    var notificationUtil: NotificationUtil? = null

    @Deprecated("syntax")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        //拦截返回键，避免关闭弹窗
        dialog?.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }

        // The layout must contain this view, or the !! throws a NullPointerException during setup.
        val closeDialogIv = findViewById(R.id.iv_close_dialog)!!
        closeDialogIv.setOnClickListener { dismissAllowingStateLoss() }

        //忽略此版本
        val tv_ignore_upgrade_version = findViewById(R.id.tv_ignore_upgrade_version)
        tv_ignore_upgrade_version?.setOnClickListener {
            // Saves the shown version code under "ignore_upgrade_version"; the dismiss() that
            // follows also reaches mOnDismissListener through onDismiss.
            SharePreferencesUtil.saveString(
                "ignore_upgrade_version",
                updateBean.version.versionCode
            )
            dismiss()
        }

        val tv_upgrade_from_web = findViewById(R.id.tv_upgrade_from_web)
        tv_upgrade_from_web?.setOnClickListener {
            // Any failure to open the page, such as no app able to handle the link, is swallowed
            // and the dialog stays open.
            try {
                val uri: Uri = Uri.parse("https://www.pgyer.com/zenratia")
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: Exception) {
            }
        }

        val tvNewVersion = findViewById(com.zenratia.A6072114656807.R.id.tv_new_version) as TextView
        tvNewVersion.text = "发现新版本:v${updateBean.version.versionCode}"
        // An update value of 1 makes the prompt mandatory. The close icon becomes INVISIBLE, so it
        // keeps its layout space, and the ignore option is removed entirely.
        if (updateBean.update == 1) {
            closeDialogIv.visibility = View.INVISIBLE
            tv_ignore_upgrade_version?.visibility = View.GONE
        } else {
            closeDialogIv.visibility = View.VISIBLE
        }

        val tvUpdateContent = findViewById(R.id.tv_update_content) as TextView
        tvUpdateContent.text = updateBean.version.updateContent    //提示文本

        // The 500 ms delay lets the container be laid out first, so its height is real. Nothing
        // happens if mHandler is null or the activity is finishing.
        val handler = HlsApp.instance.mHandler
        handler?.postDelayed({
            activity?.let {
                if (!it.isFinishing) {
                    val screenHeight = it.resources.displayMetrics.heightPixels
                    // Example: with heightPixels 2000, 100 dp equal to 300 px and a 75 px status
                    // bar, maxHeight is 1625.
                    val maxHeight = screenHeight - UIUtil.dp2px(it, 100f) - UIUtil.getStatusBarHeight(it)

                    val containerView = findViewById(R.id.wll_container)
                    val container = containerView as? WeightLinearLayout
                    container?.let {
                        // Only shrinks the container, never enlarges it. A height of 1625 gives
                        // width 1625 * 1094 / 1448 = 1227 after integer division. Turning weights
                        // off keeps these fixed sizes from being overridden.
                        if (it.height > maxHeight) {
                            it.layoutParams.height = maxHeight
                            it.layoutParams.width = (maxHeight * 1094) / 1448
                            it.setWeightEnable(false)
                            it.requestLayout()
                        }
                    }
                }
            }
        }, 500)

        //升级 更新事件
        val tvUpdate = findViewById(R.id.update_tv) as TextView
        tvUpdate.setOnClickListener {
            // When AppUtil reports either storage permission as forbidden, the user is sent to
            // PrivacySettingActivity instead of being asked again.
            if (AppUtil.isForbidPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) || AppUtil.isForbidPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            ) {
                val intent = Intent(context, PrivacySettingActivity::class.java)
                startActivity(intent)
                ToastUtil.showToastShort("请先打开存储权限")
            } else {
                // The ignore option is hidden once the user commits to updating.
                tv_ignore_upgrade_version?.visibility = View.GONE
                // The result is observed with the activity as lifecycle owner; activity!! throws
                // if the fragment is already detached.
                LivePermissions(this).request(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ).observe(
                    activity!!
                ) {
                    when (it) {
                        is PermissionResult.Grant -> { //通过权限
                            try {
                                // A file is reused only if the URL saved after the last successful
                                // download equals this version's URL and the file exists. Example:
                                // a saved URL from an older version differs, so the old file is
                                // deleted and downloaded again.
                                val apkUrl = SharePreferencesUtil.getString("apk-update-url")
                                val apkDownUtil = DownloadUtil.get()!!
                                val file = apkDownUtil.getDownLoadFile("/apk/", appName)
                                if (updateBean.version.url == apkUrl && file.exists()) {
                                    val apkpath = file.absolutePath
                                    SystemUtil.installApk(apkpath)
                                } else {
                                    file.delete()
                                    download()
                                }
                            } catch (e: Exception) {
                                // Any failure here, including a null DownloadUtil.get(), is only
                                // printed and the dialog stays as it was.
                                e.printStackTrace()
                            }
                        }

                        is PermissionResult.Rationale -> { //重申权限
                            // Rationale and Deny both show the same retry toast and change nothing
                            // else.
                            ToastUtil.showToastShort("请打开文件存储权限后重试")
                        }

                        is PermissionResult.Deny -> {  //拒绝权限
                            ToastUtil.showToastShort("请打开文件存储权限后重试")
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Example: 0 attempts hides the web link and 1 or more shows it. The check runs on every
        // resume, so it updates on return from settings or the installer.
        val downloadAppNumber = SharePreferencesUtil.getInteger("downloadAppNumber", 0)
        val tv_upgrade_from_web = findViewById(R.id.tv_upgrade_from_web)
        if (downloadAppNumber > 0) {
            tv_upgrade_from_web?.visibility = View.VISIBLE
        } else {
            tv_upgrade_from_web?.visibility = View.GONE
        }
    }

    /**
     * One file name is shared by the reuse check, download() and the notification, so all three
     * point at the same file under "/apk/".
     */
    val appName = "zenratia-app.apk"

    private fun download() {
        // With no network only a toast appears; the attempt counter and the views are left
        // untouched.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showNetUnAvailableToast()
        } else {
            // The counter rises before the download begins, so failed attempts count too.
            SharePreferencesUtil.saveInteger(
                "downloadAppNumber",
                SharePreferencesUtil.getInteger("downloadAppNumber", 0) + 1
            )
            val progressBar = findViewById(R.id.progressbar) as ProgressBar
            val progressText = findViewById(R.id.progress_tv) as TextView
            val updateButton = findViewById(R.id.update_tv) as TextView
            // Built on the application instance rather than the fragment's context.
            notificationUtil = NotificationUtil(HlsApp.instance)

            try {
                ToastUtil.showToastShort("开始下载")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Reports the download of this version code through the ViewModel.
            publicViewModel.downloadAppNum(updateBean.version.versionCode)

            // The update button gives way to the progress views; both failure paths bring it back.
            updateButton.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
            progressText.visibility = View.VISIBLE

            try {
                val apkDownUtil = DownloadUtil.get()!!
                apkDownUtil.download(
                    updateBean.version.url,
                    "/apk/",
                    appName,
                    object : DownloadUtil.OnDownloadListener {
                        // Saving the URL only on success is what the reuse check in the click
                        // handler compares against. The UI work goes through runOnUiThread and is
                        // skipped if the fragment has no activity, but the URL is still saved.
                        override fun onDownloadSuccess(path: String) {
                            SharePreferencesUtil.saveString(
                                "apk-update-url",
                                updateBean.version.url
                            )
                            activity?.let {
                                it.runOnUiThread {
                                    updateButton.visibility = View.VISIBLE
                                    // Another tap then goes through the Grant path again, where
                                    // URL and file now match, so it installs without downloading.
                                    updateButton.text = "立即安装"
                                    progressBar.progress = 0
                                    progressBar.visibility = View.GONE
                                    progressText.visibility = View.GONE
                                    progressText.text = ""
                                    updateOnSuccessNotification()
                                    SystemUtil.installApk(path)
                                }
                            }
                        }

                        override fun onDownloading(progress: Int) {
                            progressBar.progress = progress
                            activity?.let {
                                it.runOnUiThread {
                                    progressText.text = "下载中$progress%"
                                }
                            }
                        }

                        // The update button is restored so the user can retry.
                        override fun onDownloadFailed() {
                            activity?.let {
                                it.runOnUiThread {
                                    ToastUtil.showToastShort("下载失败")
                                    updateButton.visibility = View.VISIBLE
                                    progressBar.visibility = View.GONE
                                    progressText.visibility = View.GONE
                                }
                            }
                        }
                    })
            } catch (e: Exception) {
                // If starting the download throws, the UI is restored and the APK URL is opened
                // with ACTION_VIEW instead.
                activity?.let {
                    it.runOnUiThread {
                        ToastUtil.showToastShort("下载失败")
                        updateButton.visibility = View.VISIBLE
                        progressBar.visibility = View.GONE
                        progressText.visibility = View.GONE
                    }
                }
                try {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data =
                        Uri.parse(updateBean.version.url)
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Posts the notification only when notifications are enabled and the APK file exists. A
     * failure while building the FileProvider URI drops the notification, and any Throwable is
     * swallowed, so the success callback still goes on to installApk.
     */
    private fun updateOnSuccessNotification() {
        try {
            // 下载完成后发送点击安装的通知
            if (SystemUtil.isNotificationEnable()) {
                val apkDownUtil = DownloadUtil.get()!!
                val apkFile = apkDownUtil.getDownLoadFile("/apk/", appName)

                var intentApk: Intent? = null

                if (apkFile.exists()) {
                    intentApk = Intent()
                    intentApk.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intentApk.action = Intent.ACTION_VIEW
                    val context = HlsApp.appContext

                    try {
                        intentApk.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        // The authority is the package name plus ".fileprovider" and must match a
                        // declared FileProvider; getUriForFile throws IllegalArgumentException for
                        // a file outside its configured paths.
                        val uri = FileProvider.getUriForFile(
                            context,
                            context.packageName + ".fileprovider",
                            apkFile
                        )
                        intentApk.setDataAndType(uri, "application/vnd.android.package-archive")
                    } catch (e: Exception) {
                        intentApk = null
                    }
                }
                if (intentApk != null) {
                    val pendingIntent = PendingIntent.getActivity(
                        HlsApp.appContext,
                        0,
                        intentApk,
                        PendingIntent.FLAG_IMMUTABLE
                    )
                    val notify = notificationUtil?.getNotification("版本升级", "下载已完成，点击安装")!!
                    notify.contentIntent = pendingIntent
                    val manager = notificationUtil?.notificationManager
                    // A fixed notification id means a later success replaces this notification
                    // rather than adding another.
                    manager!!.notify(19174436, notify)
                }
            } else {
                LogUtil.writeDebug("没有通知权限")
            }
        } catch (e: Throwable) {
        }
    }

    fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener?) {
        mOnDismissListener = onDismissListener
    }

    /**
     * The base dismissal runs first, then the external listener.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        mOnDismissListener?.onDismiss(dialog)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_update_dialog
    }

    override fun canCancel(): Boolean {
        return false
    }

    override fun getDialogStyle(): Int {
        return R.style.translucentDialog
    }
}
