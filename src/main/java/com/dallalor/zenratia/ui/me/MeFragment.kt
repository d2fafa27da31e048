/*
 * Shows the user-center screen: login state, profile, study counters, message and cart badges, and
 * a pending-order dot, and sends taps on its entries to other screens. Study counters arrive
 * through a UserViewModel shared with the host activity, while the order dot comes from a
 * fragment-scoped OrderViewModel that is queried with a fixed request. refreshData runs on resume
 * and whenever the fragment is shown again, but only while logged in and at most once every ten
 * seconds. EventBus events for login, logout, profile changes and global counts redraw the
 * matching parts, and onClick sends logged-out taps on protected entries to the WeChat login
 * screen.
 */
package com.dallalor.zenratia.ui.me

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.ftd.livepermissions.LivePermissions
import com.ftd.livepermissions.PermissionResult
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.base.BaseFragment
import com.dallalor.core.data.EventEntity
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.scan.android.CaptureActivity
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ReqSearchOrderBean
import com.dallalor.zenratia.bean.UserCenterDataBean
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.ui.address.AddressListActivity
import com.dallalor.zenratia.ui.address.HelpActivity
import com.dallalor.zenratia.ui.collect.CollectListActivity
import com.dallalor.zenratia.ui.coupon.MyCouponListActivity
import com.dallalor.zenratia.ui.feedback.FeedbackGroupActivity
import com.dallalor.zenratia.ui.login.LoginByWechatActivity
import com.dallalor.zenratia.ui.me.edit.UserInfoEditActivity
import com.dallalor.zenratia.ui.notes.MyNotesActivity
import com.dallalor.zenratia.ui.notice.NoticeListActivity
import com.dallalor.zenratia.ui.order.OrderListActivity
import com.dallalor.zenratia.ui.paper.mistake.MistakeExActivity
import com.dallalor.zenratia.ui.protocol.OfficeInfoActivity
import com.dallalor.zenratia.ui.protocol.UserPrivateProtocolActivity
import com.dallalor.zenratia.ui.setting.SettingActivity
import com.dallalor.zenratia.ui.shopcart.ShopCartActivity
import com.dallalor.zenratia.ui.study.statistics.StudyRecordFlowActivity
import com.dallalor.zenratia.ui.study.statistics.StudyStatisticsActivity
import com.dallalor.zenratia.ui.web.WebOtherActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.WeChatUtil
import com.dallalor.zenratia.viewmodel.OrderViewModel
import com.dallalor.zenratia.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.fragment_me.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *用户中心
 */
class MeFragment : BaseFragment(), View.OnClickListener {

    /**
     * Scoped to the host activity, so other components that request UserViewModel from the same
     * activity get this same instance and its data; the cast throws if the host is not a
     * BaseActivity.
     */
    private val userViewModel: UserViewModel by lazy {
        ViewModelProvider(activity as BaseActivity)[UserViewModel::class.java]
    }
    /**
     * Scoped to this fragment, so its order list lives only as long as the fragment does.
     */
    private val orderViewModel: OrderViewModel by lazy {
        ViewModelProvider(this)[OrderViewModel::class.java]
    }

    /**
     * Entries that need a logged-in user; filled in bindEvent and checked in onClick. Scan,
     * settings, help, agreement, customer service and organisation info are not in the list, so
     * they open even when logged out.
     */
    private val loginViews = arrayListOf<View>()

    override fun getLayoutResId(): Int {
        return R.layout.fragment_me
    }

    override fun initData() {
        super.initData()

        // Observed with the activity as lifecycle owner, so updates keep arriving for as long as
        // the activity is alive, not only while this fragment's view is.
        userViewModel.userCenterLiveData.observe(activity as BaseActivity) {
            updateUserStatus(it)
        }
        // Badges are drawn from the counts NetDataManager already holds; later changes reach this
        // screen through the "main_count" event.
        tiv_msg.showNumberTip(NetDataManager.mainCountBean.nowNoticeCount)
        // A zero cart count shows an empty value instead of "0"; any other count is shown as text,
        // e.g. 3 becomes "3".
        if(NetDataManager.mainCountBean.prodCount == 0){
            siv_shop_car.value = ""
        }else{
            siv_shop_car.value = NetDataManager.mainCountBean.prodCount.toString()
        }

        updateLoginStatus()
        updateUserInfo()
    }

    override fun bindEvent() {
        super.bindEvent()

        iv_scan.setOnClickListener(this)
        tiv_msg.setOnClickListener(this)
        iv_setting.setOnClickListener(this)
        cl_user_info.setOnClickListener(this)
        iv_study_bg.setOnClickListener(this)
        ll_note.setOnClickListener(this)
        ll_mistakes.setOnClickListener(this)
        ll_collection.setOnClickListener(this)
        ll_study_count.setOnClickListener(this)
        siv_shop_car.setOnClickListener(this)
        siv_order.setOnClickListener(this)
        // The red dot image is set once here; the order observer below only toggles its
        // visibility.
        siv_order.setTagImage(R.drawable.icon_red_dot_6dp)
        siv_coupon.setOnClickListener(this)
        siv_share.setOnClickListener(this)
        siv_address.setOnClickListener(this)
        siv_help_feedback.setOnClickListener(this)
        siv_agreement.setOnClickListener(this)
        siv_kefu.setOnClickListener(this)
        siv_office_info.setOnClickListener(this)
        siv_my_feedback.setOnClickListener(this)


        loginViews.add(tiv_msg)
        loginViews.add(cl_user_info)
        loginViews.add(iv_study_bg)
        loginViews.add(ll_note)
        loginViews.add(ll_mistakes)
        loginViews.add(ll_collection)
        loginViews.add(ll_study_count)
        loginViews.add(siv_shop_car)
        loginViews.add(siv_order)
        loginViews.add(siv_coupon)
        loginViews.add(siv_my_feedback)
        loginViews.add(siv_share)
        loginViews.add(siv_address)

        // The query built in refreshData asks for one order with the pending-payment status, so a
        // non-empty result means at least one unpaid order exists and the dot is shown; a null
        // response or null data hides it.
        orderViewModel.orderListLiveData.observe(this) {
            if (it?.data?.isNotEmpty() == true) {
                siv_order.setTagImageVisibility(View.VISIBLE)
            }else{
                siv_order.setTagImageVisibility(View.GONE)
            }
        }
    }

    override fun onClick(v: View?) {
        //判断网络是否可用
        val networkIsAvailable = NetworkUtil.isNetworkAvailable()
        if(!networkIsAvailable){
            if(iv_setting != v){
                ToastUtil.showNetUnAvailableToast()
                return
            }
        }
        // Checked before the when block, so a logged-out tap on any entry in loginViews opens the
        // login screen instead of its own target.
        if (!loginState && loginViews.contains(v)) {//未登录点击
            LoginByWechatActivity.start(activity)
            return
        }
        when (v?.id) {
            R.id.iv_scan -> {
                // Each tap starts a new request for storage and camera permissions and observes
                // its result with this fragment as owner. Only a grant opens the scanner; a
                // rationale or a denial shows the same prompt asking the user to enable camera and
                // storage.
                val permission = LivePermissions(this)
                val result: LiveData<PermissionResult> =
                    permission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA)
                val liveDataObserver = Observer<PermissionResult> {

                        when (it) {
                            is PermissionResult.Grant -> {
                                startActivity(Intent(context, CaptureActivity::class.java))
                            }
                            is PermissionResult.Rationale -> {
                                ToastUtil.showToastShort("请打开相机和存储权限")
                            }
                            is PermissionResult.Deny -> {
                                ToastUtil.showToastShort("请打开相机和存储权限")
                            }
                        }
                }
                result.observe(this, liveDataObserver)
            }
            //消息
            R.id.tiv_msg -> {
                startActivity(Intent(context, NoticeListActivity::class.java))
            }
            //设置
            R.id.iv_setting -> {
                startActivity(Intent(context, SettingActivity::class.java))
            }
            //用户信息(头像、姓名、性别)
            R.id.cl_user_info -> {
                startActivity(Intent(context, UserInfoEditActivity::class.java))
            }
            //学习数据
            R.id.iv_study_bg -> {
                startActivity(Intent(context, StudyStatisticsActivity::class.java))
            }
            //笔记、错题、收藏
            R.id.ll_note -> {
                startActivity(Intent(context, MyNotesActivity::class.java))
            }
            R.id.ll_mistakes -> {
                startActivity(Intent(context, MistakeExActivity::class.java))
            }
            R.id.ll_collection -> {
                startActivity(Intent(context, CollectListActivity::class.java))
            }
            R.id.ll_study_count -> {
                startActivity(Intent(context, StudyRecordFlowActivity::class.java))
            }
            //购物车
            R.id.siv_shop_car -> {
                startActivity(Intent(context, ShopCartActivity::class.java))
            }
            //我的订单
            R.id.siv_order -> {
                startActivity(Intent(context,OrderListActivity::class.java))
            }
            R.id.siv_coupon -> {
                startActivity(Intent(context, MyCouponListActivity::class.java))
            }
            //分享
            R.id.siv_share -> {
                // When WeChat is installed, the share entry opens a mini program page; when the
                // API object is null or WeChat is absent, the same destination is opened as a web
                // page inside the app.
                if (WeChatUtil.wxApi?.isWXAppInstalled == true) {
                    WeChatUtil.openMiniProgram(
                        "YOUR_MINI_PROGRAM_ID",
                        "pages/common/blank-page/index?weappSharePath=pages%2Fhome%2Fdashboard%2Findex%3Fkdt_id%3DYOUR_SHOP_ID",
                    )
                } else {
                    WebOtherActivity.showActivity(
                        activity,
                        "https://shop.example/wscump/salesman/center-v2/home?kdt_id=YOUR_SHOP_ID"
                    )
                }
            }
            //地址
            R.id.siv_address -> {
                // refresh is passed as false here; what it changes is decided inside
                // AddressListActivity.
                AddressListActivity.start(activity,refresh = false)
            }
            //帮助与反馈
            R.id.siv_help_feedback -> {
                startActivity(Intent(context, HelpActivity::class.java))
            }
            //我的反馈
            R.id.siv_my_feedback -> {
                startActivity(Intent(context, FeedbackGroupActivity::class.java))
            }
            //用户隐私协议
            R.id.siv_agreement -> {
                startActivity(Intent(context, UserPrivateProtocolActivity::class.java))
            }
            //客服
            R.id.siv_kefu -> {
                AppUtil.gotoService(activity)
            }
            //机构信息
            R.id.siv_office_info -> {
                startActivity(Intent(context, OfficeInfoActivity::class.java))
            }
            else -> {
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // onResume and onHiddenChanged(false) both call refreshData; when both fire close
        // together, the ten-second gate in refreshData lets only the first one fetch.
        refreshData()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refreshData()
        }
    }

    //更新登录状态
    private fun updateLoginStatus() {
        // The logged-out branch also resets the avatar to the default image, because
        // updateUserInfo returns early when logged out and would otherwise leave the previous
        // user's head on screen.
        if (loginState) {
            tv_un_login.visibility = View.GONE//未登录
            tv_area_phone.visibility = View.VISIBLE//手机号
            tv_nick.visibility = View.VISIBLE//昵称
        } else {
            tv_un_login.visibility = View.VISIBLE//未登录
            tv_area_phone.visibility = View.GONE//手机号
            tv_nick.visibility = View.GONE//昵称
            iv_user_head.setImageResource(R.drawable.head_default)
        }
    }

    /**
     * Time in milliseconds of the last fetch started by refreshData; 0 means none yet, and logout
     * sets it back to 0 so the next login fetches at once.
     */
    var lastTime: Long = 0L//最后一次请求时间

    override fun refreshData() {
        if (loginState) {
            val currentTime = System.currentTimeMillis()
            //当前时间减去最后请求时间 = 请求间隔
            val requestInterval = currentTime - lastTime
            // Example: a fetch at 100000 ms sets lastTime to 100000; a call at 105000 gives an
            // interval of 5000 and is skipped, while a call at 111000 gives 11000 and fetches.
            // With lastTime at 0 the first call always passes, since the current epoch time is far
            // beyond ten seconds.
            if (requestInterval > 10 * 1000) {//两次请求间隔大于10秒
                lastTime = currentTime

                //用户中心信息
                userViewModel.getUserCenterData()
                //用户信息
                NetDataManager.getUserInfo()
                // The query is built once and then reused: page 1, one item per page, and a search
                // filtered to the pending-payment status, which is all the red dot on the order
                // entry needs.
                if(null == params){
                    params = ReqSearchOrderBean()
                    params!!.num = 1
                    params!!.search = ReqSearchOrderBean.SearchParams()
                    params!!.search.orderStatus = "待支付"
                    params!!.page = 1
                }
                orderViewModel.getOrderList(params!!)
            }
        }
    }

    /**
     * Kept as a field so the same query object is sent on every refresh; it stays null until the
     * first logged-in refresh.
     */
    var params:ReqSearchOrderBean? = null
    //用户中心学习数据
    @SuppressLint("SetTextI18n")
    private fun updateUserStatus(bean: UserCenterDataBean) {
        // Study time is shown in hours with a unit suffix; the other counts are assigned to the
        // text views as they come from the bean.
        tv_study_time.text = "${bean.studyTime}小时"
        tv_note_count.text = bean.noteCount
        tv_collection_count.text = bean.collectionCount
        tv_mistakes_count.text = bean.mistakesCount
        tv_study_count.text = bean.studyCount
    }

    //刷新用户信息
    private fun updateUserInfo() {
        // Does nothing when logged out or while NetDataManager holds no user info; the "user_info"
        // and login events call this again.
        if (!loginState) return
        val userInfoBean = NetDataManager.userInfoBean ?: return
        val head = userInfoBean.portrait//头像
        ImgLoader.displayHead(activity as Context, head, iv_user_head)
        val nick =//昵称
            if (TextUtils.isEmpty(userInfoBean.nickName)) userInfoBean.userID else userInfoBean.nickName
        tv_nick.text = nick
        val telephone = userInfoBean.telephone//手机号
        tv_area_phone.text = telephone
        val sex = userInfoBean.sex
        // Only the exact value "女" gets the female icon; any other value, including null, gets the
        // male icon.
        if ("女" == sex) {
            tv_nick.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_female, 0)
        } else {
            tv_nick.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_male, 0)
        }
    }

    /**
     * Runs on the main thread, so the view updates here happen on the UI thread whichever thread
     * posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when (event.key) {
            "login_success", "logout" -> {//登录成功、登出
                updateUserInfo()
                updateLoginStatus()
                // After logout, the counters go back to their empty values, the pending-order dot
                // is hidden, and lastTime is reset to 0 so the next login refreshes without
                // waiting ten seconds.
                if (!loginState) {
                    lastTime = 0L
                    tv_study_time.text = ""
                    tv_note_count.text = "0"
                    tv_collection_count.text = "0"
                    tv_mistakes_count.text = "0"
                    tv_study_count.text = "0"
                    siv_order.setTagImageVisibility(View.GONE)
                }
            }
            "user_info" -> {//更新用户信息
                updateUserInfo()
            }
            "main_count" ->{
                // Same badge logic as in initData, run again whenever the global counts change.
                tiv_msg.showNumberTip(NetDataManager.mainCountBean.nowNoticeCount)
                if(NetDataManager.mainCountBean.prodCount == 0){
                    siv_shop_car.value = ""
                }else{
                    siv_shop_car.value = NetDataManager.mainCountBean.prodCount.toString()
                }
            }
            else -> return
        }
    }

}
