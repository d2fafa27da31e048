package com.dallalor.zenratia

import android.app.Activity
import android.app.Application
import android.location.Address
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import com.dallalor.core.CoreConfig
import com.dallalor.core.data.CoreEventConstants
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.ApplicationUtil
import com.dallalor.core.util.PhoneBrandUtil
import com.dallalor.zenratia.bean.UserInfoBean
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.data.SP_KEY_AREAID
import com.dallalor.zenratia.data.SP_KEY_CUSTOMERID
import com.dallalor.zenratia.data.SP_KEY_LOCATION
import com.dallalor.zenratia.data.SP_KEY_PHONE
import com.dallalor.zenratia.data.SP_KEY_PROJID
import com.dallalor.zenratia.data.SP_KEY_TOKEN
import com.dallalor.zenratia.data.SP_KEY_USERCODE
import com.dallalor.zenratia.data.SP_KEY_USERID
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.push.HuaWeiUtil
import com.dallalor.zenratia.push.OppoUtil
import com.dallalor.zenratia.push.VivoUtil
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.LocationUtils
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.util.SPNetDataUtil
import com.dallalor.zenratia.util.PaperSPUtil
import com.dallalor.zenratia.util.PaperDataSPUtil
import com.dallalor.zenratia.util.PrivacySPUtil
import com.dallalor.zenratia.util.ExerciseSPUtil
import com.dallalor.zenratia.util.ProdNetSPUtil
import com.dallalor.zenratia.util.WeChatUtil
import com.obsalor.JPushUtil
import org.greenrobot.eventbus.EventBus
import java.net.URLEncoder

/**
 * The application: the process-wide state the screens share (area and project, theme colour,
 * screen size, the signed-in user) and the start of the third-party SDKs once the user consented.
 */
class HlsApp : Application() {

    /** Main-thread handler. */
    var mHandler: Handler? = null
    var screenWidth = 0
    var screenHeight = 0
    var appName = ""

    /** Set when the study records change, so the study tab refreshes its "recent study" item. */
    var studyFlowChange = false

    /** The vendor push channel of this device, sent with the push token. */
    var pushDeviceType: String? = null

    /** True while no activity of the app is started (the exam screens pause then). */
    var isBackgroundApp = false
    var reqLocationPermission = false

    /** A tester account (internal log-in). */
    var isInnerUser = false

    /** The server-busy page is showing; times of the recent HTTP 503 answers. */
    var showBusyTip = false
    val respCode503Arr = ArrayList<Long>()

    /** Spec IDs bought in this process (after a QR payment), before the server's lists catch up. */
    val buyProds = HashSet<String>()

    var projID: String
        get() = HlsApp.projID
        set(value) {
            HlsApp.projID = value
            SharePreferencesUtil.saveString(SP_KEY_PROJID, value)
        }

    private var startedActivities = 0
    private var thirdSdkStarted = false

    // The getter and setter forms that callers also use.
    @JvmName("mHandlerOf") fun getMHandler(): Handler? = mHandler
    @JvmName("screenWidthOf") fun getScreenWidth(): Int = screenWidth
    @JvmName("screenHeightOf") fun getScreenHeight(): Int = screenHeight
    @JvmName("appNameOf") fun getAppName(): String = appName
    @JvmName("backgroundAppOf") fun isBackgroundApp(): Boolean = isBackgroundApp
    @JvmName("innerUserOf") fun isInnerUser(): Boolean = isInnerUser
    @JvmName("projIDTo") fun setProjID(value: String) { projID = value }
    @JvmName("reqLocationPermissionTo") fun setReqLocationPermission(value: Boolean) { reqLocationPermission = value }
    @JvmName("studyFlowChangeTo") fun setStudyFlowChange(value: Boolean) { studyFlowChange = value }

    override fun onCreate() {
        super.onCreate()
        instance = this
        appContext = this
        CoreConfig.getInstance().setApplication(this)
        SharePreferencesUtil.init(this)
        SPNetDataUtil.init(this)
        PaperSPUtil.init(this)
        PaperDataSPUtil.init(this)
        PrivacySPUtil.init(this)
        ExerciseSPUtil.init(this)
        ProdNetSPUtil.init(this)
        mHandler = Handler(Looper.getMainLooper())
        val metrics = resources.displayMetrics
        screenWidth = metrics.widthPixels
        screenHeight = metrics.heightPixels
        CoreConfig.screenWidth = screenWidth
        CoreConfig.screenHeight = screenHeight
        appName = ApplicationUtil.getAppName(this) ?: ""
        mainColor = ContextCompat.getColor(this, R.color.main_color)
        areaID = SharePreferencesUtil.getString(SP_KEY_AREAID)
        // Nobody picked a project yet: the stored cropType (default 0) gives it, 2 → "12", any other → "28".
        projID = SharePreferencesUtil.getString(SP_KEY_PROJID).ifEmpty { if (SharePreferencesUtil.getInteger("cropType", 0) == 2) "12" else "28" }
        area = SharePreferencesUtil.getString(SP_KEY_LOCATION)
        areaEncode = URLEncoder.encode(area, "UTF-8")
        loginState = SharePreferencesUtil.getString(SP_KEY_TOKEN).isNotEmpty()
        // The screens that wait for the network (the version check) hear when it comes or goes.
        val netChange = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                EventBus.getDefault().post(EventEntity(CoreEventConstants.EVENT_NET_CHANGE, null))
            }

            override fun onLost(network: Network) {
                EventBus.getDefault().post(EventEntity(CoreEventConstants.EVENT_NET_CHANGE, null))
            }
        }
        (getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager).registerNetworkCallback(NetworkRequest.Builder().build(), netChange)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                startedActivities++
                if (isBackgroundApp) EventBus.getDefault().post(EventEntity(CoreEventConstants.EVENT_TO_FOREGROUND, null))
                isBackgroundApp = false
            }

            override fun onActivityStopped(activity: Activity) {
                startedActivities--
                isBackgroundApp = startedActivities <= 0
                if (isBackgroundApp) EventBus.getDefault().post(EventEntity(CoreEventConstants.EVENT_TO_BACKGROUND, null))
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /** Keeps the signed-in user: token, IDs and phone, then tells the screens. */
    fun loginSuccess(user: UserInfoBean) {
        SharePreferencesUtil.saveString(SP_KEY_TOKEN, user.token)
        SharePreferencesUtil.saveString(SP_KEY_USERID, user.ID)
        SharePreferencesUtil.saveString(SP_KEY_USERCODE, user.userCode)
        SharePreferencesUtil.saveString(SP_KEY_PHONE, user.mobile)
        SharePreferencesUtil.saveString(SP_KEY_CUSTOMERID, user.customerID)
        loginState = true
        NetDataManager.getSysConfig()
        EventBus.getDefault().post(EventEntity("login_success", user))
    }

    /**
     * Ends the session on this device. type 0: the user logged out (the screens are told here);
     * 1: the server refused the token (401/403); 3: WeChat was bound again. For 1 and 3 the
     * caller posts the "logout" event itself.
     */
    fun logout(type: Int) {
        listOf(SP_KEY_TOKEN, SP_KEY_USERID, SP_KEY_USERCODE, SP_KEY_PHONE, SP_KEY_CUSTOMERID)
            .forEach { SharePreferencesUtil.removeKey(it) }
        loginState = false
        isInnerUser = false
        NetDataManager.logout()
        if (type == 0) {
            EventBus.getDefault().post(EventEntity("logout", null))
        }
    }

    /**
     * Starts the third-party SDKs once the user agreed to the privacy protocol (the launcher goes on
     * after a refusal too, and calls this then as well).
     */
    fun initThirdSdk() {
        if (!agreedProtocol()) return
        CoreConfig.agree_protocol = 1
        CoreConfig.canGetPhoneInfo = true
        // The settings (one-key log-in, the AI entry, the WeChat binding prompt...) are asked for only now.
        NetDataManager.getSysConfig()
        if (thirdSdkStarted) return
        thirdSdkStarted = true
        // WeChat (log-in, pay, share, customer service) answers only an app registered with its id.
        WeChatUtil.wxApi?.registerApp(AppUtil.wechatAppID)
        initPush()
    }

    /**
     * The vendor's own push service where the phone has it (its token is sent with that device
     * type), JPush on the others.
     */
    private fun initPush() {
        when {
            PhoneBrandUtil.isHuaWei() -> {
                pushDeviceType = "huawei"
                HuaWeiUtil.setAutoInitEnabled(this, true)
                HuaWeiUtil.getToken()
            }
            PhoneBrandUtil.isOppo() && OppoUtil.isSupportPush(this) -> {
                pushDeviceType = "oppo"
                OppoUtil.init(this)
                OppoUtil.register()
            }
            PhoneBrandUtil.isVivo() && VivoUtil.isSupport(this) -> {
                pushDeviceType = "vivo"
                VivoUtil.initPush(this)
            }
            else -> {
                pushDeviceType = "jpush"
                JPushUtil.initJPush()
            }
        }
    }

    /** Locates the phone (after consent, where location is allowed) and reports the coordinates. */
    fun startLocation() {
        if (!agreedProtocol()) return
        LocationUtils.getInstance(this).setAddressCallback(object : LocationUtils.AddressCallback {
            override fun onGetAddress(address: Address?) {}

            override fun onGetLocation(latitude: Double, longitude: Double) {
                GlobalScopeNetManager.submitLocation(latitude.toString(), longitude.toString())
            }
        })
    }

    private fun agreedProtocol() = SharePreferencesUtil.getInteger("agree_protocol", 0) > 0

    /** The distribution channel, from the manifest's meta-data "CHANNEL" when there is one. */
    fun getAppChannel(): String {
        return try {
            packageManager.getApplicationInfo(packageName, android.content.pm.PackageManager.GET_META_DATA)
                .metaData?.getString("CHANNEL") ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    companion object {
        lateinit var instance: HlsApp
        lateinit var appContext: HlsApp
        var mainColor = 0
        var areaID = ""
        var projID = ""
        var area = ""
        var areaEncode = ""

        @JvmName("instanceOf")
        fun getInstance(): HlsApp = instance

        @JvmName("appContextOf")
        fun getAppContext(): HlsApp = appContext

        @JvmName("mainColorOf")
        fun getMainColor(): Int = mainColor

        @JvmName("areaIDOf")
        fun getAreaID(): String = areaID

        @JvmName("projIDOf")
        fun getProjID(): String = projID

        @JvmName("areaOf")
        fun getArea(): String = area
    }
}
