/*
 * Shows a non-cancellable prompt for a nickname before the user enters a live room. The companion
 * show stores the live parameters in a shared static field, and the instance's click handler reads
 * them later. Confirming sends the trimmed nickname to the server; on success it updates the
 * cached user info, opens the room and clears the field. Cancelling opens the room straight away
 * with the current nickname unchanged.
 */
package com.dallalor.zenratia.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.EditTextWithDel
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.UserInfoBean
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.net.repository.LoginRepository
import com.dallalor.zenratia.ui.live.LiveParamInfo
import com.dallalor.zenratia.util.AppUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class InputLiveNickDialog(val mContext: Context) : Dialog(mContext, R.style.editTextDialog), View.OnClickListener {

    companion object {
        /**
         * Shared by every instance. It is set by show and reset to null after a room is opened, so
         * the let blocks below skip opening a room when it is null.
         */
        var sLiveParam: LiveParamInfo? = null

        /**
         * 显示一个输入昵称的dialog，然后进入直播
         */
        fun show(context: Context, liveParam: LiveParamInfo) {
            sLiveParam = liveParam
            InputLiveNickDialog(context).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_input_live_nick)
        // Back key and outside taps are both disabled, so the dialog closes only through the
        // button handlers.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_ok).setOnClickListener(this)
        val string = SpannableString("使用独特的昵称可以更好的跟直播老师互动哦")
        // The span covers index 2 up to but not including 7, so five characters starting at the
        // third are drawn in orange.
        string.setSpan(ForegroundColorSpan(Color.parseColor("#FF7C00")), 2, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tv_nick_tip).text = string
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            // Cancel keeps the existing nickname but still enters the live room.
            R.id.tv_cancel -> {
                sLiveParam?.let {
                    AppUtil.startLiveRoom(mContext, it, true)
                }
                dismiss()
                sLiveParam = null
            }
            R.id.tv_ok -> {
                // The input is trimmed, so whitespace-only input counts as empty.
                val nick = findViewById<EditTextWithDel>(R.id.et_input).text.toString().trim()
                if (nick.isEmpty()) {
                    ToastUtil.showToastShort("请输入昵称")
                    return
                }
                // One fixed nickname is refused locally, before any request is sent.
                if ("升本人" == nick) {
                    ToastUtil.showToastShort("昵称被占用，请重新输入")
                    return
                }
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showNetUnAvailableToast()
                    return
                }
                // The main dispatcher lets the toasts, dismiss and room launch touch the UI from
                // the main thread.
                GlobalScope.launch(Dispatchers.Main) {
                    try {
                        val userInfo = UserInfoBean().apply {
                            this.nickname = nick
                        }
                        val response = LoginRepository.getInstance().updateUserInfo(userInfo)
                        if (response.isSuccess()) {
                            // The cached profile changes only after the server accepts the new
                            // name, so the local copy matches the server.
                            NetDataManager.userInfoBean?.nickname = nick
                            sLiveParam?.let {
                                AppUtil.startLiveRoom(mContext, it, true)
                            }
                            dismiss()
                            sLiveParam = null
                        } else {
                            // On rejection the dialog stays open with the server's message, so the
                            // user can try another name.
                            ToastUtil.showToastShort(response.message)
                        }
                    } catch (e: Exception) {
                        // Any thrown exception, including a failed request, ends in a generic
                        // toast, and the dialog stays open.
                        ToastUtil.showToastShort("网络异常")
                    }
                }
            }
        }
    }

}
