/*
 * Marks homework days on a CalendarView, decides whether a homework may be submitted, and opens a
 * homework's attached file. The two scheme functions edit a map the caller owns in place, keyed by
 * Calendar.toString(), and then hand the whole map to the view. setSchemeStatusDate writes one
 * entry per day from its status, and setSchemeSelectDate moves the "选中" selection suffix between
 * those entries. getForbidStatus turns server time and homework fields into a 0–3 code. clickFile
 * checks network and storage permission before it opens the file by type.
 */
package com.dallalor.zenratia.ui.homework

import android.Manifest
import android.content.Intent
import com.ftd.livepermissions.LivePermissions
import com.ftd.livepermissions.PermissionResult
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.base.AppBaseFragment
import com.dallalor.zenratia.entity.FileAttach
import com.dallalor.zenratia.entity.HomeWorkDetailBean
import com.dallalor.zenratia.entity.WorkStatusBean
import com.dallalor.zenratia.ui.myclass.file.ClassPdfFileActivity
import com.dallalor.zenratia.ui.myclass.file.CloudImageActivity
import com.dallalor.zenratia.ui.setting.PrivacySettingActivity
import com.dallalor.zenratia.util.AppUtil

object HomeWorkUtil {

    /**
     * 设置TASK标签
     */
    fun setSchemeStatusDate(
        calendar_view: CalendarView,
        schemeDateMap: HashMap<String, Calendar>,
        schemeMap: HashMap<String, WorkStatusBean>,
        selectDate:String
    ) {
        // Days found in schemeMap get their entries written or replaced; entries for other days
        // already in schemeDateMap are left as they are.
        schemeMap.forEach { (day, statusBean) ->
            setSchemeStatusDate(schemeDateMap, selectDate, day, statusBean)
        }
        // The view is updated once, after every entry has been written.
        calendar_view.setSchemeDate(schemeDateMap)
    }

    /**
     * day must split on "-" into year, month and day. Fewer than three parts throws
     * IndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
     */
    private fun setSchemeStatusDate(
        schemeDateMap: HashMap<String, Calendar>,
        selectDate: String,
        day: String,
        statusBean: WorkStatusBean
    ) {
        val calendar = Calendar()
        val list = day.split("-")
        calendar.year = list[0].toInt()
        calendar.month = list[1].toInt()
        calendar.day = list[2].toInt()
        // Status 3 sets a label but no colour. Any status other than 1, 2 or 3 leaves the label
        // empty and the colour unset.
        var label = ""
        when (statusBean.status) {
            1 -> {
                label = "已完成"
                calendar.schemeColor = -12338635
            }

            2 -> {
                label = "未完成"
                calendar.schemeColor = -59882
            }

            3 -> {
                label = "没任务"
            }
        }
        // This is a plain string comparison, so a zero-padded selectDate does not match an
        // unpadded day string.
        if (day == selectDate) {
            label += "选中"
        }
        calendar.scheme = label
        // Building the key from Calendar.toString() lets setSchemeSelectDate find this entry
        // later. A second write for the same day replaces the first.
        schemeDateMap[calendar.toString()] = calendar
    }

    /**
     * 设置选中日期
     */
    fun setSchemeSelectDate(
        calendar_view: CalendarView,
        schemeDateMap: HashMap<String, Calendar>,
        selectDate: String
    ) {

        //设置选中
        val calendar = Calendar()
        // The date is parsed the same way as in setSchemeStatusDate and throws the same exceptions
        // on malformed input.
        val list = selectDate.split("-")
        calendar.year = list[0].toInt()
        calendar.month = list[1].toInt()
        calendar.day = list[2].toInt()

        //消除其他的选中
        schemeDateMap.forEach { (_, calendar) ->
            calendar.scheme = calendar.scheme?.replace("选中", "")
        }
        // The suffix has already been stripped from every entry, so only this day ends up
        // selected. For example, "已完成" becomes "已完成选中".
        val para = schemeDateMap[calendar.toString()]
        if (para != null) {
            para.scheme = para.scheme + "选中"
        } else {
            // A day with no status entry gets a new one whose scheme is only the selection marker.
            calendar.scheme = "选中"
            schemeDateMap[calendar.toString()] = calendar
        }
        calendar_view.setSchemeDate(schemeDateMap)
    }


     /**
      * Checks run in order, and each later check runs only while the code is still 0, so the first
      * match wins. A rejected, expired homework returns 1 even if a live lesson would also block
      * it.
      */
     fun getForbidStatus(info: HomeWorkDetailBean): Int {
        //被驳回且被驳回的作业已过截止日期则禁止提交 0可提交，1已过截止 2未到可提交日期 3开启时间内用直播的作业禁止提交
        var forbidStatus = 0

        // Only an end time that converts to a value from 1 up to, but not including, now counts as
        // expired. A result of 0 or less never triggers code 1.
        val submitEndTime = TimeUtil.date2TimeStamp(info.submitEndAt)
        val nowTime = TimeUtil.getServerTime()
        //被驳回且过期, 驳回，重做，无期限：不允许提交
        if (info.repairStatus == 2 && submitEndTime in 1 until nowTime) {
            forbidStatus = 1
        }
        //未到允许提前提交的时间,提前
        if (forbidStatus == 0 && info.aheadStatus == 2) {
            val ymdStr = info.day
            val nowDayStr = TimeUtil.getyMdForamtStr(nowTime)
            // These are compared as strings, character by character. The order is chronological
            // only if info.day has the same fixed-width format as getyMdForamtStr.
            if (nowDayStr < ymdStr) {
                forbidStatus = 2
            }
        }

        //开启时间内用直播的作业禁止提交
        if (forbidStatus == 0) {
            // Only the first bound live lesson is checked.
            if (!info.bingLiveArr.isNullOrEmpty()) {
                val homeWorkLiveBean = info.bingLiveArr[0]
                LogUtil.writeDebug("直播时间：${homeWorkLiveBean.useBeginTime}")
                //结束直播之前
                if (nowTime < TimeUtil.date2TimeStamp(homeWorkLiveBean.useBeginTime) || homeWorkLiveBean.livingStatus == 2) {
                    forbidStatus = 3
                }
            }
        }
        return forbidStatus
    }


    fun clickFile(
        fragment: AppBaseFragment,
        item: FileAttach
    ) {
        // The network check comes first, so no permission work happens offline.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showNetUnAvailableToast()
            return
        }
        //privacy check
        if (AppUtil.isForbidPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) || AppUtil.isForbidPermission(
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        ) {
            // If AppUtil reports either storage permission as forbidden, the user is sent to
            // privacy settings and no request is made.
            fragment.startActivity(Intent(fragment.context, PrivacySettingActivity::class.java))
            ToastUtil.showToastShort("请先打开存储权限")
            return
        }
        val permissions = arrayOf(
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        // The cast throws if the fragment is detached or hosted by a different activity type.
        val activity = fragment.activity as AppBaseActivity
        val request = LivePermissions(fragment)
        // The observer is bound to the activity's lifecycle, and each permission result is handled
        // once it arrives.
        request.requestArray(permissions).observe(activity) { result ->
            when (result) {
                is PermissionResult.Grant -> {
                    // A null fileType falls through to the else branch.
                    when (item.fileType?.lowercase()) {

                        "jpg", "png", "jpeg", "pjpeg" -> {
                            // The image viewer gets a one-item list and starts at index 0.
                            val arrayList: java.util.ArrayList<String> =
                                java.util.ArrayList<String>()
                            arrayList.add(item.fileUrl)
                            CloudImageActivity.showActivity(
                                activity,
                                arrayList,
                                0,
                                true
                            )
                        }

                        "pdf" -> {
                            ClassPdfFileActivity.start(
                                activity,
                                item.fileUrl, item.fileName
                            )
                        }


                        else -> {
                            val items =
                                arrayListOf("下载到手机", "复制下载地址")
                            // Index 0 downloads through the browser and index 1 copies the URL.
                            // Any other index does nothing.
                            IDialog.getInstance().showItemDialog(activity, null, items, null) { index ->
                                if (index == 0) {
                                    AppUtil.downloadFileByBrowser(activity, item.fileUrl)
                                } else if (index == 1) {
                                    AppUtil.copyText(activity, item.fileUrl, "文件链接")
                                }
                            }
                        }
                    }
                }

                is PermissionResult.Rationale -> {
                    ToastUtil.showToastShort(
                        "请打开文件存储权限后重试"
                    )
                }

                is PermissionResult.Deny -> {
                    ToastUtil.showToastShort(
                        "存储权限拒绝"
                    )
                }

                else -> {}
            }

        }
    }
}
