/*
 * Lets the user pick an exam region from a grid of areas supplied by NetDataManager, and can
 * preselect one from the device's location. initData reads the stored area ID and name from
 * SharePreferencesUtil and treats a missing ID as a first run. It then builds the list in fillData
 * and may ask for location permission. Item taps keep a pending choice in tmpLocation and
 * tmpLocationID. confirm persists that choice, updates HlsApp.areaID, posts an EventBus event and
 * clears stored exercise selections; on a first run it also opens MainGroupActivity before
 * finishing. fillData must run before startLocation, because the address callback reads
 * mAdapterLocation.
 */
package com.dallalor.zenratia.ui.main

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.res.Configuration
import android.location.Address
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ftd.livepermissions.LivePermissions
import com.dallalor.core.data.EventEntity
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.SystemUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.DataBean
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.ui.common.DataBeanSelectAdapter
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.ExerciseSPUtil
import com.dallalor.zenratia.util.LocationUtils
import com.dallalor.zenratia.util.SharePreferencesUtil

import org.greenrobot.eventbus.EventBus

import kotlin.math.abs

class HomeAreaSelectActivity : AppBaseActivity() {
    /**
     * True when no area ID is stored; it makes back press ask before quitting and makes confirm
     * open the main screen.
     */
    var isInitData = false
    /**
     * Assigned in fillData; locationClick and the address callback both read it, so they must not
     * run earlier.
     */
    lateinit var mAdapterLocation: DataBeanSelectAdapter
    override fun getLayoutResId(): Int {
        return R.layout.activity_home_area_select
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        selfStatusBarColor = true
        super.onCreate(savedInstanceState)
        setStatusBarFullTransparent()
    }

    override fun initData() {
        super.initData()

        // An ID of "0" is handled the same as a missing one.
        tmpLocationID = SharePreferencesUtil.getString("AREAID", "")
        if (tmpLocationID.isNullOrEmpty() || "0" == tmpLocationID) {
            isInitData = true
        }
        // On a first run, location and tmpLocation stay null, so nothing is preselected and
        // confirm refuses to continue until the user taps an area.
        if (!isInitData) {
            tmpLocation = SharePreferencesUtil.getString("location", "")
            location = tmpLocation
        }
        fillData()
        tryReqLocationPermission()
    }

    /**
     * Runs only for logged-in users. If both permissions are already granted, it shows the status
     * and starts locating. Otherwise it asks through a dialog only when the permission is not
     * forbidden, at least 24 hours have passed since the last attempt, and the privacy agreement
     * flag is nonzero.
     */
    private fun tryReqLocationPermission() {
        if (!loginState) return
        val permissions: Array<String> =
            arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        if (AppUtil.hasAllPermission(permissions)) {
            if (SystemUtil.isLocServiceEnable(HlsApp.appContext)) {
                findViewById<TextView>(R.id.tv_location).text = "当前定位：正在获取"
            } else {
                findViewById<TextView>(R.id.tv_location).text = "当前定位：定位服务未打开，请手动选择"
            }
            startLocation()
        } else {
            val lastLocationTime = SharePreferencesUtil.getLong("location_time")
            // The interval is 24*60*60*1000 = 86,400,000 ms. abs lets a stored time that is later
            // than the server time also count as elapsed.
            if (!AppUtil.isForbidPermission(permissions[0])
                && (abs(AppUtil.getServerTime() - lastLocationTime) >= 24 * 60 * 60 * 1000)//一天获取一次定位
                && SharePreferencesUtil.getInteger("agree_protocol", 0) != 0//同意隐私协议
            ) {
                //允许获取定位 再授权
                HlsApp.getInstance().setReqLocationPermission(true)

                LogUtil.writeDebug("开始定位")
                // The timestamp is saved before the dialog appears, so a refusal also starts the
                // 24-hour wait.
                SharePreferencesUtil.saveLong("location_time", AppUtil.getServerTime())
                val dialog = IDialog.getInstance().showChooseDialog(mThis, null,
                    "需要获取定位权限，用于推荐学习课程，防止您的账号被异常登录,不会向任何第三方提供您的信息,是否前往获取", true,
                    "拒绝", "同意",
                    { which ->
                        if (Dialog.BUTTON_POSITIVE == which && !isFinishing) {
                            try {
                                val livePermissions = LivePermissions(mThis)
                                livePermissions.requestArray(permissions)
                                    .observe(mThis) { result ->
                                        if (SystemUtil.hasAllPermission(permissions)) {
                                            startLocation()
                                            if (SystemUtil.isLocServiceEnable(HlsApp.appContext)) {
                                                findViewById<TextView>(R.id.tv_location).text = "当前定位：正在获取"
                                            } else {
                                                findViewById<TextView>(R.id.tv_location).text =
                                                    "当前定位：定位服务未打开，请手动选择"
                                            }
                                        }
                                    }
                            } catch (e: Exception) {
                            }
                        }
                    })
                // The user has to press one of the two buttons to close the dialog.
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
            } else {
                LogUtil.writeDebug("定位间隔时间太短或未同意隐私政策")
            }
        }
    }

    /**
     * Copies districtName and ID into the name and id fields that the adapter shows, and marks the
     * stored location as selected. It then removes unwanted entries and wires item taps.
     */
    private fun fillData() {
        setLayoutManager()
        mAdapterLocation = DataBeanSelectAdapter()
        findViewById<RecyclerView>(R.id.rv_location).adapter = mAdapterLocation
        val datas = mutableListOf<DataBean>()
        NetDataManager.getAreas()?.forEach {
            it.name = it.districtName
            it.id = it.ID
            it.isSelected = location?.equals(it.districtName) ?: false
        }
        // getAreas is called a second time here, and !! throws if it returns null.
        datas.addAll(NetDataManager.getAreas()!!)
        // Walks backwards so that removeAt only shifts entries that have already been visited.
        for (i in datas.size - 1 downTo 0) {

            val data = datas[i]

            val name = data.name
            if (name == "全国") {
                datas.removeAt(i)
            }

            //未登录或非内网用户则过滤台湾
            if (!loginState || !HlsApp.getInstance().isInnerUser) {
                if (name?.contains("台湾")!!) {
                    datas.removeAt(i)
                }
            }
        }

        mAdapterLocation.data = datas

        mAdapterLocation.addChildClickViewIds(R.id.ll_item_click)

        // Taps on each item's ll_item_click view go to locationClick with the adapter position.
        mAdapterLocation.setOnItemChildClickListener( { adapter, view, position ->
            locationClick(position)
        })

    }

    override fun bindEvent() {
        super.bindEvent()
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            confirm()
        }
    }

    /**
     * Requires a pending choice. It persists and broadcasts only when the choice differs from the
     * stored name, then always finishes.
     */
    private fun confirm() {
        if (tmpLocation.isNullOrEmpty()) {
            ToastUtil.showToastShort("请选择报考地区")
            return
        }
        if (location != tmpLocation) {
            SharePreferencesUtil.saveString("location", tmpLocation!!)
            if ("0" == tmpLocationID) {
                NetDataManager.getAreas()?.forEach {
                    if (location == it.districtName) {
                        tmpLocationID = it.ID
                    }
                }

            }

            // !! throws if no ID was recorded for the choice.
            HlsApp.areaID = tmpLocationID!!
            SharePreferencesUtil.saveString("AREAID", tmpLocationID)
            SharePreferencesUtil.saveInteger("proj_has_area", 1)

            if(tmpLocation != location){
                EventBus.getDefault().post(EventEntity("location",null))
            }else{
                EventBus.getDefault().post(EventEntity("exam_select", null))
            }

            // Removes the stored course and chapter selections for both exercise modes whenever
            // the area changes.
            ExerciseSPUtil.removeKey("typeSelectCourseID")
            ExerciseSPUtil.removeKey("typeSelectCourseName")
            ExerciseSPUtil.removeKey("typeSelectStructureUrl")
            ExerciseSPUtil.removeKey("chapterSelectCourseID")
            ExerciseSPUtil.removeKey("chapterSelectCourseName")
            ExerciseSPUtil.removeKey("chapterSelectStructureUrl")
        }
        // On a first run the main screen is opened; otherwise finishing returns to the caller.
        if (isInitData) {
            var context = this
            val intent = Intent(context, MainGroupActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
        finish()
    }

    /**
     * Pending choice (ID and name) set by locationClick; location holds the name loaded from
     * preferences.
     */
    var tmpLocationID: String? = null
    var tmpLocation: String? = null
    var location: String? = null
    /**
     * Keeps exactly one item selected. For example, tapping position 2 of 5 sets the flags to
     * false, false, true, false, false, then records that bean's name and ID and redraws the whole
     * list.
     */
    fun locationClick(postion: Int) {
        for (index in 0 until mAdapterLocation.data.size) {
            mAdapterLocation.data[index].isSelected = postion == index
        }
        val bean = mAdapterLocation.data.get(postion)
        tmpLocation = bean.name
        tmpLocationID = bean.ID
        mAdapterLocation.notifyDataSetChanged()
    }

    /**
     * On a first run, back press asks whether to quit the app instead of leaving without an area.
     */
    override fun onBackPressed() {
        if (isInitData) {
            IDialog.getInstance()
                .showChooseDialog(mThis, null, "确定退出软件？", true,
                    { which ->
                        if (Dialog.BUTTON_POSITIVE == which) {
                            finish()
                        }
                    })
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Returns at once when HlsApp.areaID is already set, so location lookup only happens while no
     * area is known.
     */
    private fun startLocation() {
        if (!HlsApp.areaID.isNullOrEmpty()) {
            return
        }
        LocationUtils.getInstance(HlsApp.appContext)
            .setAddressCallback(object : LocationUtils.AddressCallback {
                override fun onGetAddress(address: Address?) {
                    if (address != null) {
                        val province = address.adminArea
                        findViewById<TextView>(R.id.tv_location).text = "当前定位：$province"
                        // Preselects only if the user has not already tapped an area.
                        if (tmpLocation.isNullOrEmpty() && !province.isNullOrEmpty() && province.length > 0) {
                            val datas = mAdapterLocation.data
                            for (index in datas.indices) {
                                val name = datas[index].name!!
                                // Matches by prefix in either direction, so a province name that
                                // has an extra suffix beyond the list entry still matches. The
                                // first match wins.
                                if (name.startsWith(province) || province.startsWith(name)) {
                                    locationClick(index)
                                    return
                                }
                            }

                        }
                    } else {
                        findViewById<TextView>(R.id.tv_location).text = "当前定位：未获取到，请手动选择"
                    }

                }

                // Sends the raw coordinates to the server as strings.
                override fun onGetLocation(lat: Double, lng: Double) {
                    GlobalScopeNetManager.submitLocation(lat.toString(), lng.toString())
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // LocationUtils is obtained through getInstance, so the callback is cleared here to stop
        // it from touching this activity's views after destruction.
        LocationUtils.getInstance(HlsApp.appContext).clearAddressCallback()

    }


    /**
     * Tablet layouts use about one column per 90 dp of width. For example, 1600 px of width with
     * 90 dp equal to 200 px gives 8 + 0.5, which truncates to 8. Other layouts use 4 columns.
     */
    fun setLayoutManager() {
        if (AppUtil.isFitPadUI()) {
            val spanCount =
                (UIUtil.getDisplayMetrics(mThis).widthPixels / UIUtil.dp2px(
                    mThis,
                    90f
                ) + 0.5).toInt()
            findViewById<RecyclerView>(R.id.rv_location).setLayoutManager(
                GridLayoutManager(
                    mThis,
                    spanCount
                )
            )
        } else {
            findViewById<RecyclerView>(R.id.rv_location).layoutManager =
                GridLayoutManager(mThis, 4)
        }
    }

    /**
     * The span count depends on screen width, so the layout manager is rebuilt after rotation or
     * resize.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setLayoutManager()
        findViewById<RecyclerView>(R.id.rv_location).adapter?.notifyDataSetChanged()
    }
}
