/*
 * Gathers device facts and wraps Android system actions for the rest of the app. It covers
 * identifiers, tablet and emulator checks, and permission checks, and it starts intents for
 * installing, sharing, viewing PDFs and dialing. Identifier, tablet and emulator answers are
 * cached in the object's fields, and the ID and emulator verdict are also persisted through
 * CoreSPEngine or SharePreferencesCoreUtil, so later calls and later launches reuse the first
 * answer. Several methods use CoreConfig's application rather than a passed context, so CoreConfig
 * must be set up before they run.
 */
package com.dallalor.core.util

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.LocationManager
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.dallalor.core.CoreConfig
import com.dallalor.core.data.CoreSPEngine
import com.snail.antifake.deviceid.AndroidDeviceIMEIUtil
import com.snail.antifake.jni.EmulatorDetectUtil
import java.io.File
import java.util.Locale
import java.util.UUID

object SystemUtil {
    /**
     * In-memory copy of the permanent device ID. It is set only once a permanent ID exists; a
     * temporary ID is never stored here.
     */
    var mDdeviceUUID: String? = null

    /**
     * 跳转到允许安装未知来源应用的设置页
     */
    fun startInstallPermissionSettingActivity(activity: Activity, requestCode: Int) {
        // The unknown-sources screen and canRequestPackageInstalls exist from Android 8.0, and the
        // app must also target 8.0, otherwise nothing happens. The page opens only while install
        // permission is still missing. Its result comes back to the activity's onActivityResult
        // with requestCode, and any exception is swallowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && activity.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.O) {
            try {
                if (!activity.packageManager.canRequestPackageInstalls()) {
                    val uri = Uri.parse("package:" + activity.packageName)
                    activity.startActivityForResult(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri), requestCode)
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * 安装 应用
     */
    fun installApk(path: String) {
        val file = File(path)
        val intent = Intent()
        // NEW_TASK is needed because the install screen is started from the application context,
        // not from an activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.action = Intent.ACTION_VIEW
        CoreConfig.getInstance().getApplication().run {
            //版本在7.0以上是不能直接通过uri访问的
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The authority must match a FileProvider declared as "<packageName>.fileprovider".
            // getUriForFile throws IllegalArgumentException for a file outside the provider's
            // configured paths, and that is not caught here. The read grant lets the installer
            // open the content URI.
            val uriData: Uri? = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
            intent.setDataAndType(uriData, "application/vnd.android.package-archive")
            startActivity(intent)
        }
    }

    /**
     * Returns a device ID string, reusing the first permanent one found so it stays stable across
     * calls and launches.
     */
    fun getDeviceUUID(context: Context): String {
        var deviceID: String? = null
        // Lookup order is the memory cache, then the persisted DeviceUUID, then a fresh
        // derivation.
        if (mDdeviceUUID.isNullOrEmpty() ) {
            deviceID = CoreSPEngine.getInstance().getString("DeviceUUID")
            if (TextUtils.isEmpty(deviceID)) {
                val permission = arrayOf(Manifest.permission.READ_PHONE_STATE)
                // A permanent ID is derived only when CoreConfig allows phone info and
                // READ_PHONE_STATE is granted. It then falls back from IMEI to ANDROID_ID to
                // getFixedUUID, is persisted under DeviceUUID and is cached, so later calls return
                // it unchanged.
                if (CoreConfig.canGetPhoneInfo && hasAllPermission(permission)) {
                    deviceID = getIMEI(context)
                    if (TextUtils.isEmpty(deviceID)) {
                        // This fallback applies on Android 10 and above, where getIMEI always
                        // returns null.
                        deviceID = Settings.System.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                    }
                    if (TextUtils.isEmpty(deviceID)) {
                        // getFixedUUID always returns a formatted UUID, so the chain ends with a
                        // non-empty value.
                        deviceID = getFixedUUID()
                    }
                    LogUtil.writeDebug("正式的UUID:$deviceID")
                    CoreSPEngine.getInstance().putString("DeviceUUID", deviceID)
                    mDdeviceUUID = deviceID
                } else {
                    // Without permission, a temporary ID is stored only under tempUUID and not in
                    // mDdeviceUUID. Each call rereads it, and a later call made with permission
                    // derives and persists a permanent ID instead.
                    deviceID = CoreSPEngine.getInstance().getString("tempUUID")
                    LogUtil.writeDebug("临时的UUID deviceID:$deviceID")
                    if (TextUtils.isEmpty(deviceID)) {
                        deviceID = getFixedUUID()
                        LogUtil.writeDebug("临时的Fixed UUID deviceID:$deviceID")
                        if (TextUtils.isEmpty(deviceID)) {
                            deviceID = UUID.randomUUID().toString()
                        }
                        CoreSPEngine.getInstance().putString("tempUUID", deviceID)
                    }
                }
            } else {
                mDdeviceUUID = deviceID
            }
        } else {
            deviceID = mDdeviceUUID
        }
        return deviceID!!
    }

    /*
     * 获取手机的Imei号
     */
    @SuppressLint("HardwareIds")
    fun getIMEI(context: Context): String? {
        var imei: String? = null
        // The IMEI is only tried below Android 10. On 10 and above the method returns null without
        // touching TelephonyManager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {//android 10不支持获取imeiCode
            val systemService = context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE)
            val telephonyManager = systemService as? TelephonyManager

            // Reading deviceId without READ_PHONE_STATE throws SecurityException. The catch turns
            // that, or any other failure, into a null result.
            try {
                if (telephonyManager != null)
                    imei = telephonyManager.deviceId
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return imei
    }

    /** The device description of getPhoneInfo, read as a property (the launcher's emulator report). */
    val phoneInfo: String
        /**
         * The JvmName keeps this getter from clashing with the JVM signature of getPhoneInfo()
         * below.
         */
        @JvmName("phoneInfoValue")
        get() = getPhoneInfo()

    /**
     * Produces six Build fields in a fixed order, for example
     * "BRAND:x,DEVICE:y,PRODUCT:z,MANUFACTURER:m,MODEL:n,HARDWARE:h", with no escaping of commas
     * or colons inside the values.
     */
    fun getPhoneInfo(): String {
        var userInfo = StringBuilder()
        // 手机品牌
        userInfo.append("BRAND:").append(Build.BRAND)
        userInfo.append(",")
        userInfo.append("DEVICE:").append(Build.DEVICE)
        userInfo.append(",")
        userInfo.append("PRODUCT:").append(Build.PRODUCT)
        userInfo.append(",")
        userInfo.append("MANUFACTURER:").append(Build.MANUFACTURER)
        userInfo.append(",")
        userInfo.append("MODEL:").append(Build.MODEL)
        userInfo.append(",")
        userInfo.append("HARDWARE:").append(Build.HARDWARE)
        return userInfo.toString()
    }

    /**
     * Builds "20" followed by thirteen digits, each digit being one Build field's length mod 10; a
     * BOARD of 7 characters adds "7", and one of 12 adds "2". The resulting 15-character string
     * and the serial are hashed with hashCode, and the two 32-bit hashes, sign-extended to Long,
     * become the UUID's halves. The same build and serial always give the same UUID, so it
     * survives reinstalls, and devices of one build share it when the serial can't be read.
     */
    @SuppressLint("HardwareIds", "MissingPermission")
    fun getFixedUUID(): String {
        //基本固定的UUID
        val m_szDevIDShort = "20" + Build.BOARD.length % 10 + Build.BRAND.length % 10 +
                Build.CPU_ABI.length % 10 + Build.DEVICE.length % 10 + Build.DISPLAY.length % 10 +
                Build.HOST.length % 10 + Build.ID.length % 10 + Build.MANUFACTURER.length % 10 +
                Build.MODEL.length % 10 + Build.PRODUCT.length % 10 + Build.TAGS.length % 10 +
                Build.TYPE.length % 10 + Build.USER.length % 10
        // Kept when agree_protocol isn't 1, when READ_PHONE_STATE is missing, on Android 10 and
        // above, or when the read throws.
        var serial = "androidSerial"
        //还有serial也有机型相关信息
        if (CoreConfig.agree_protocol == 1 && hasAllPermission(arrayOf(Manifest.permission.READ_PHONE_STATE))
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            try {
                // Build.getSerial is the permission-checked call from Android 8.0; older versions
                // expose the static Build.SERIAL field instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    serial = Build.getSerial()
                } else {
                    serial = Build.SERIAL
                }
            } catch (e: Exception) {
            }
        }
        return UUID(m_szDevIDShort.hashCode().toLong(), serial.hashCode().toLong()).toString()
    }

    /**
     * Reports whether the user allows this app's notifications at the system level, checked
     * through the application context.
     */
    fun isNotificationEnable(): Boolean {
        return NotificationManagerCompat.from(CoreConfig.getInstance().getApplication()).areNotificationsEnabled()
    }

    /**
     * Stops at the first permission that is not granted. An empty array returns true.
     */
    fun hasAllPermission(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (!hasPermission(permission)) {
                return false
            }
        }
        return true
    }

    fun hasPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(CoreConfig.getInstance().getApplication(), permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Logs CoreConfig's stored screen size next to the activity's live display metrics, for
     * debugging only.
     */
    fun logUIInfo(activity: Activity) {
        val displayMetrics = activity.resources.displayMetrics
        LogUtil.writeDebug("屏幕信息：" + CoreConfig.screenWidth + "X" + CoreConfig.screenHeight)
        LogUtil.writeDebug("当前activity:" + activity + "," + displayMetrics.widthPixels + "X"
                + displayMetrics.heightPixels + ",density:" + displayMetrics.density + ",scaledDensity:" + displayMetrics.scaledDensity + ",densityDpi:" + displayMetrics.densityDpi + ",xdpi:" + displayMetrics.xdpi)
    }

    /**
     * Returns the text of the first clip item. It returns "" when there is no clipboard service,
     * no clip, no items, no text, or when reading throws.
     */
    val clipboardMsg: String
        get() {
            val clipboard = CoreConfig.getInstance().getApplication().getSystemService(Context.CLIPBOARD_SERVICE)
            if (clipboard is ClipboardManager) {

                try {
                    val clipData = clipboard.primaryClip
                    if (clipData != null) {
                        if (clipData.itemCount > 0) {
                            val cd = clipData.getItemAt(0) ?: return ""
                            val text = cd.text ?: return ""
                            return text.toString()
                        }

                    }
                } catch (e: Exception) {
                }

                return ""
            } else {
                return ""
            }
        }

    /**
     * True when either the GPS or the network location provider is enabled; other providers are
     * not checked.
     */
    fun isLocServiceEnable(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        return gps || network

    }

    /**
     * 用代码动态修改AndroidManifest中的最大屏幕比参数 android.max_aspect
     *
     * @param max_aspect 最大屏幕比
     */
    fun setMaxAspect(context: Context, max_aspect: String) {
        // A NameNotFoundException leaves applicationInfo null, and a manifest without meta-data
        // leaves metaData null. In both cases the ?. calls skip the put.
        var applicationInfo: ApplicationInfo? = null
        try {
            applicationInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        val metaData = applicationInfo?.metaData
        metaData?.putString("android.max_aspect", max_aspect)
    }

    /**
     * 系统打开Pdf文件
     *
     * @param context
     * @param file
     */
    fun openPdfFile(context: Context, file: File) {
        //创建Intent
        val intent = Intent(Intent.ACTION_VIEW)
        // NEW_TASK lets a non-activity context, such as the application, start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        //FLAG_GRANT_READ_URI_PERMISSION是允许对这个Uri进行访问
        try {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val uriData: Uri?
            uriData = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
            // A failure building the URI shows its error and the intent is not started. The
            // viewer toast appears only if startActivity throws.
            intent.setDataAndType(uriData, "application/pdf")
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtil.showToastShort(e.toString())
            return
        }

        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            //文件或者pdf查看器不存在
            e.printStackTrace()
            ToastUtil.showToastShort("没找到可打开的第三方应用")
        }

    }

    /**
     * 是否处于窗体的平板模式上面布局完全不同于手机布局
     *
     * @param context
     * @return
     */
    fun isPadWindow(context: Context): Boolean {
        // screenLayout is masked to its size bits before the comparison, so only LARGE and XLARGE
        // sizes return true. Because it reads the current configuration, the result can change
        // with the window, unlike the cached isPadDevice.
        return context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    /**
     * Tablet verdict cached for the process lifetime. Whichever call comes first decides it, and
     * later context arguments are ignored.
     */
    private var bPad: Boolean? = null


    /**
     * 是否平板设备
     */
    fun isPadDevice(context: Context? = null): Boolean {
        if (bPad == null) {
            //部分手机接近平板的会转换成平板的gui结构
            bPad = getSysProp("ro.build.characteristics")?.contains("tablet") == true
            if (bPad == false) {
                try {
                    val displayMetrics = UIUtil.getDefaultDisplayMetrics(context
                            ?: CoreConfig.getInstance().getApplication())
                    val width = displayMetrics.widthPixels
                    val height = displayMetrics.heightPixels
                    // Diagonal in inches is the pixel size divided by dpi per axis; above 7.8
                    // counts as a tablet. For example, 1080x1920 at 480 dpi gives 2.25 and 4.0
                    // inches, a diagonal of about 4.59, so the result is false.
                    bPad = Math.sqrt(Math.pow(width.toDouble() / displayMetrics.xdpi, 2.0) + Math.pow(height.toDouble() / displayMetrics.ydpi, 2.0)) > 7.8
                } catch (e: Exception) {
                    // On an exception bPad keeps the false set above, so the !! below cannot fail.
                    LogUtil.writeDebug("报错了:$e")
                    e.printStackTrace()
                }

            }
        }
        return bPad!!
    }

    fun getSysProp(key: String): String? {
        var rc: String? = null
        try {
            // Calls the static SystemProperties.get(String) reflectively; the receiver passed to
            // invoke is ignored for a static method. Any failure prints the error and leaves the
            // result null.
            val cls = Class.forName("android.os.SystemProperties")
            val method = cls.getMethod("get", String::class.java)
            rc = method.invoke(cls, key) as String?
        } catch (e: Exception) {
            // 做好异常情况处理
            e.printStackTrace()
        }

        return rc
    }

    /**
     * 是否在多窗口模式
     *
     * @param context
     * @return
     */
    fun inMagicWindow(context: Context): Boolean {
        val mConfiguration = context.resources.configuration ///获取设置的配置信息
        // Looks for any of three vendor markers in the configuration's text form; each toString
        // call rebuilds the string.
        val multiWnd = mConfiguration.toString().contains("hwMultiwindow-magic") ||
                mConfiguration.toString().contains("miui-magic-windows") ||
                mConfiguration.toString().contains("hw-magic-windows")
        LogUtil.writeDebug("magicWindow:$multiWnd")
        return multiWnd
    }

    /**
     * 是否在多窗口模式
     * 支持7.0以上系统分屏模式
     *
     * @return
     */
    fun isInMultiWindowMode(context: Activity): Boolean {
        // Activity.isInMultiWindowMode exists from Android 7.0, which matches the split-screen
        // note above.
        val multiWnd = context.isInMultiWindowMode
        LogUtil.writeDebug("multiWnd:$multiWnd")
        return multiWnd
    }

    /**
     * Launch android system share
     *
     * @param context
     * @param filePath
     */
    fun launchSystemShare(context: Context, filePath: String) {
        val file = File(filePath)
        // A missing file shows a toast and returns before any intent is built.
        if (!file.exists()) {
            ToastUtil.showToastShort("文件不存在")
            return
        }

        // data is set to null when building the URI fails, so the chooser below is skipped after
        // the error toast.
        var data: Intent? = Intent()
        data!!.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        data.action = Intent.ACTION_SEND
        var uriData: Uri?
        try {
            data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            uriData = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
            data.putExtra(Intent.EXTRA_STREAM, uriData)
            // The content URI is sent both as EXTRA_STREAM and as the intent data with a wildcard
            // type, so targets reading either one can get the file.
            data.setDataAndType(uriData, "*/*")
        } catch (e: Exception) {
            ToastUtil.showToastShort(e.toString())
            data = null
        }

        if (data != null) {
            val chooser = Intent.createChooser(data, "分享文件")
            // The chooser gets NEW_TASK too, because startActivity uses the same possibly
            // non-activity context.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(chooser)
        }
    }

    //是否包含表情
    fun containsEmoji(source: String?, toast: String?): Boolean {
        // Utils.checkInvalidFace is consulted first, and a true result ends the method before the
        // character scan.
        if (Utils.checkInvalidFace(source, toast)) {
            return true
        }
        if (source != null && source.isNotEmpty()) {
            val len = source.length
            // Scans by UTF-16 index and stops at the first character isEmojiCharacter accepts. The
            // toast is shown only for a match found here, and only when toast is non-empty.
            for (i in 0 until len) {
                val codePoint = source.codePointAt(i)
                if (isEmojiCharacter(codePoint.toChar())) {
                    if (!toast.isNullOrEmpty()) {
                        ToastUtil.showToastShort(toast)
                    }

                    return true
                }
            }
        }

        return false
    }

    fun goIntentSetting(context: Context) {
        try {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // The "package:" URI opens this app's own details page in system settings. A failure
            // to start it is only printed.
            intent.data = Uri.parse("package:" + context.packageName)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 是否实际支持平板UI
     *
     * @param context
     */
    fun isFitPadUI(context: Context? = null): Boolean {
        // fitPadScreen is checked first, so isPadDevice and its caching run only when pad UI is
        // enabled.
        return CoreConfig.fitPadScreen && isPadDevice(context)
    }

    fun isPortrait(context: Context): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

    fun isLandscape(context: Context): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * 启动系统拨号
     *
     * @param context
     * @param tel
     */
    fun launchDialPad(context: Activity, tel: String): Boolean {
        val data = Intent(Intent.ACTION_DIAL)
        // ACTION_DIAL opens the dialer with the number filled in and needs no call permission. The
        // method returns false, with a centred toast, when nothing can handle it.
        data.data = Uri.parse("tel:$tel")
        try {
            context.startActivity(data)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtil.showCentreToast("没有拨号程序")
        }

        return false
    }

    /**
     * 是否支持光感
     *
     * @param context
     * @return
     */
    fun hasLightSensorManager(context: Context): Boolean {
        try {
            val sensorManager =
                    context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            // Get the default sensor for the specified type
            return sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) != null
        } catch (e: Exception) {
            LogUtil.writeDebug("isEmulator:$e")
            return false
        }

    }

    /**
     * 根据系统特征判断当前系统是否模拟器
     *
     * @param context
     * @return
     */
    private fun isEmulator(context: Context): Boolean {
        // Heuristics run in order, and the first one that matches returns true.
        if (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) return true
        if ("google_sdk" == Build.PRODUCT) return true
        try {
            // The HARDWARE checks share this try block, so they are skipped when the telephony
            // service or operator name can't be read.
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val operatorName = telephonyManager.networkOperatorName
            if ("android" == operatorName.lowercase(Locale.getDefault())) return true
            if ("generic" == Build.HARDWARE) return true
            if (Build.HARDWARE.startsWith("android_")) return true
        } catch (e: Exception) {
            LogUtil.writeDebug("isEmulator:$e")
        }

        if (Build.FINGERPRINT.startsWith("generic/sdk_phone_x86")) return true
        if (Build.FINGERPRINT.lowercase(Locale.getDefault()).contains("vbox")) return true
        if (Build.FINGERPRINT.lowercase(Locale.getDefault()).contains("generic")) return true
        if (Build.FINGERPRINT.lowercase(Locale.getDefault()).contains("test-keys")) return true
        if (Build.MODEL.contains("google_sdk")) return true
        if (Build.MODEL.contains("Emulator")) return true
        if (Build.MODEL.contains("Android SDK built for x86")) return true
        val intent = Intent()
        intent.data = Uri.parse("tel:123456")
        intent.action = Intent.ACTION_DIAL
        // When no app can handle ACTION_DIAL, the device counts as an emulator unless isPadDevice
        // says it is a tablet.
        return if (intent.resolveActivity(context.packageManager) == null) {
            !isPadDevice(context)
        } else {
            false
        }
    }

    /**
     * 模拟器判断结果缓存：0 未判断，1 模拟器，2 真机
     */
    var sRunOnEmulator = 0

    /**
     * 判断是否在模拟器
     *
     * @param context
     * @return
     */
    fun isRunOnEmulator(context: Context): Boolean {
        // sRunOnEmulator starts from the memory cache, then from the persisted "runOnEmulator"
        // value, and the checks below run only while both are 0.
        if (sRunOnEmulator == 0) {
            sRunOnEmulator = SharePreferencesCoreUtil.getInteger("runOnEmulator", 0)
            if (sRunOnEmulator == 0) {
                val hardware = Build.HARDWARE
                val brand = Build.BRAND
                val device = Build.DEVICE
                val product = Build.PRODUCT
                val manufacturer = Build.MANUFACTURER
                // getBuildFiled returns "" when the field can't be read, so only a real true
                // Build.IS_EMULATOR marks an emulator here.
                if (java.lang.Boolean.TRUE == getBuildFiled("IS_EMULATOR")) {
                    sRunOnEmulator = 1
                }
                if (sRunOnEmulator == 0) {
                    // Each of these fixed hardware, brand-model or brand-device-manufacturer
                    // matches is forced to 2, real device, before any detector runs.
                    if ("s9863a1h10" == hardware)
                        sRunOnEmulator = 2
                }
                if (sRunOnEmulator == 0) {
                    if ("OPPO-PJV110" == Build.BRAND + "-" + Build.MODEL)
                        sRunOnEmulator = 2
                }
                if (sRunOnEmulator == 0) {
                    if ("motorola" == brand && "hiphic" == device && "motorola" == manufacturer)
                        sRunOnEmulator = 2
                }
                if (sRunOnEmulator == 0) {
                    //这些厂商系统直接视为非模拟器
                    if (PhoneBrandUtil.isEmui() || PhoneBrandUtil.isHarmonyOs() || PhoneBrandUtil.isColorOS() || PhoneBrandUtil.isFuntouchOS() || PhoneBrandUtil.isMIUISys()) {
                        sRunOnEmulator = 2
                    }
                }
                if (sRunOnEmulator == 0) {
                    // Both library checks run before the expression below. && binds tighter than
                    // ||, so the device is an emulator when isEmulator says so, or when both
                    // libraries agree.
                    val emulatorDetectUtilSay = EmulatorDetectUtil.isEmulator(context)
                    val imeiSay = AndroidDeviceIMEIUtil.isRunOnEmulator(context)
                    if (isEmulator(context) || emulatorDetectUtilSay && imeiSay) {
                        sRunOnEmulator = 1
                    } else {
                        sRunOnEmulator = 2
                    }
                }
                // The verdict is persisted, so later launches return it without rerunning any
                // detection until the stored value is cleared.
                SharePreferencesCoreUtil.saveInteger("runOnEmulator", sRunOnEmulator)
            }
        }
        return sRunOnEmulator == 1
    }

    /**
     * Reads a static Build field by name. Any failure returns "" instead of throwing.
     */
    fun getBuildFiled(fieldName: String): Any {
        try {
            val buildClass = Class.forName("android.os.Build")
            val field = buildClass.getDeclaredField(fieldName)
            LogUtil.writeDebug("modelField:$field")
            field.isAccessible = true
            return field.get(null)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

    fun getBatteryLevel(context: Context): Int {
        // Returns the capacity property, a percentage, and 0 when the battery service is not
        // available.
        val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager
        if (batteryManager != null) {
            return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        }
        return 0
    }

    /**
     * 隐藏状态栏
     */
    fun hideStatusBar(window: Window) {
        val decorView = window.decorView
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Assigning systemUiVisibility replaces every existing flag, including a hidden navigation
        // bar. Call this before hideNavigationBar, which ORs onto the current value.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    /**
     * 隐藏虚拟按键
     */
    fun hideNavigationBar(window: Window) {
        val uiOptions = window.decorView.systemUiVisibility
        // Adds HIDE_NAVIGATION to the flags already set, so earlier fullscreen bits are kept.
        window.decorView.systemUiVisibility = uiOptions or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
    }

    /**
     * 是否保持亮屏
     */
    fun setKeepScreenOn(window: Window, isOn: Boolean) {
        // FLAG_KEEP_SCREEN_ON holds the screen on only while this window is visible. Clearing it
        // restores the normal timeout.
        if (isOn) {
            //保持亮屏
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    //是否为表情字符
    fun isEmojiCharacter(codePoint: Char): Boolean {
        // U+2070 to U+2BFF and U+FE0F count as emoji outright. Otherwise a character counts when
        // it falls outside the listed ranges, so 'A' (0x41) gives false, while 0x1F and any
        // surrogate in 0xD800 to 0xDFFF give true.
        if (codePoint.toInt() >= 0x2070 && codePoint.toInt() < 0x2C00) {
            return true
        }
        if (codePoint.toInt() >= 0xFE0F && codePoint.toInt() < 0xFE10) {
            return true
        }
        return !(codePoint.toInt() == 0x0 || codePoint.toInt() == 0x9
                || codePoint.toInt() == 0xA || codePoint.toInt() == 0xD || codePoint.toInt() >= 0x20
                && codePoint.toInt() <= 0xD7FF || codePoint.toInt() >= 0xE000
                && codePoint.toInt() <= 0xFFFD || codePoint.toInt() >= 0x10000
                && codePoint.toInt() <= 0x10FFFF)
    }
}
