/*
 * A chat screen with an AI that shows the message list held by AiChatUtil.msgList and sends new
 * questions through AiChatUtil. Sending adds the user's message and a waiting entry to that list,
 * starts the request and refreshes the list. Replies arrive as an EventBus event, which redraws
 * the list and scrolls to the end. The activity registers with EventBus in onCreate and
 * unregisters in onDestroy. Tapping the root view closes it with a slide-out animation, and text
 * messages can be copied by long press or by the copy icon.
 */
package com.dallalor.zenratia.ui.ai

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.data.EventEntity
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.EventBusManager
import com.dallalor.core.util.KeyBoardUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ThemeHelper
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.RecyclerMarginClickHelper
import com.dallalor.zenratia.R
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.util.AppUtil
import kotlinx.android.synthetic.main.activity_ai_chat_bottom.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 功能：AI赋能
 */
class AiChatBottomActivity : FragmentActivity(), TextWatcher, View.OnClickListener {

    /**
     * Plays bottom_out as the exit animation and no animation for the screen revealed underneath.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.bottom_out)
    }

    /**
     * With deltaTime this throttles sends: a send passes only if more than 2500 ms of server time
     * have passed since the last accepted one. For example, with the last send at 10000, a press
     * at 12000 (2000 ms later) is refused, and a press at 12600 is accepted.
     */
    var lastTime: Long = 0L
    val deltaTime = 2500L
    lateinit var mAdapter: AiChatMsgAdapter
    lateinit var msgList: ArrayList<AiChatMsgBean>
    var userScroll = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_chat_bottom)
        initData()
        bindEvent()
        // 需要接受消息
        EventBusManager.register(this)
    }

    fun initData() {
        msgList = AiChatUtil.msgList
        mAdapter = AiChatMsgAdapter()
        // header
        val header = LayoutInflater.from(this).inflate(R.layout.header_ai_chat, recycler_view, false)
        mAdapter.addHeaderView(header)
        mAdapter.data = msgList
        recycler_view.adapter = mAdapter
        // Scrolls only when there is more than one message, posting the scroll with a 100 ms delay
        // so it runs after the list has had a chance to lay out.
        if (msgList.size > 1) {
            recycler_view.postDelayed({ scrollBottom() }, 100)
        }
    }

    fun bindEvent() {
        activity_root.setOnClickListener(this)
        et_input.addTextChangedListener(this)
        iv_send.setOnClickListener(this)
        // The library fires these listeners only for the view ids registered through
        // addChildLongClickViewIds and addChildClickViewIds below.
        mAdapter.setOnItemChildLongClickListener { _, view, position ->
            itemLongClick(view, position)
        }
        mAdapter.addChildLongClickViewIds(R.id.ll_chat_bubble, R.id.fl_chat_bubble)
        mAdapter.setOnItemChildClickListener { _, view, position ->
            itemChildClick(view, position)
        }
        mAdapter.addChildClickViewIds(R.id.iv_ai_copy)
        // A tap on the list's empty margin only hides the keyboard.
        RecyclerMarginClickHelper.setOnMarginClickListener(recycler_view) {
            resetViewState()
        }
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // Any change of scroll state hides the keyboard.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                resetViewState()
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    userScroll = true
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            }

        })
    }

    private fun itemChildClick(view: View?, position: Int) {
        when (view?.id) {
            R.id.iv_ai_copy -> {
                try {
                    // Only messages of type IM:TxtMsg are copied; any exception, including an
                    // index outside msgList, is caught and nothing happens.
                    val bean = msgList[position]
                    if (bean.message?.type == "IM:TxtMsg") {
                        val txt = bean.message.content
                        AppUtil.copyText(this, txt, "聊天室")
                    }
                } catch (e: Exception) {

                }
            }
        }
    }

    // 长按item
    private fun itemLongClick(view: View?, position: Int): Boolean {
        when (view?.id) {
            R.id.ll_chat_bubble, R.id.fl_chat_bubble -> {
                try {
                    val bean = msgList[position]
                    if (bean.message?.type == "IM:TxtMsg") {
                        val items = ArrayList<String>()
                        items.add("复制")
                        // The dialog has a single entry, so index 0 is the copy action. Returning
                        // true consumes the long press for text messages, and every other case
                        // returns false.
                        IDialog.getInstance().showItemDialog(this, null, items, null) {
                            if (it == 0) {
                                AppUtil.copyText(this, bean.message.content, "聊天室")
                            }
                        }
                        return true
                    }
                } catch (e: Exception) {
                }
            }
        }
        return false
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.activity_root -> {
                finish()
            }
            R.id.iv_send -> {
                // Checks run in this order: network, non-empty trimmed text, then the throttle.
                // lastTime advances whenever the throttle passes, even if sendMsg then refuses
                // because a request is still pending.
                if (NetworkUtil.isNetworkAvailable()) {
                    val msg = et_input.text.toString().trim()
                    if (msg.isEmpty()) {
                        ToastUtil.showToastShort("请输入内容")
                        return
                    }
                    val nowTime = AppUtil.getServerTime()
                    if (nowTime - lastTime > deltaTime) {
                        lastTime = nowTime
                        sendMsg(msg)
                    } else {
                        ToastUtil.showToastShort("操作太频繁")
                    }
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }
        }
    }


    fun sendMsg(text: String) {
        // Only one request can be pending at a time; while AiChatUtil.isReqIng is set, new text is
        // refused with a toast.
        if (AiChatUtil.isReqIng) {
            ToastUtil.showToastShort("正在等待回复，请稍后...")
            return
        }
        val session = AiChatUtil.sSessionID
        // 自己发送
        val userInfoBean = NetDataManager.userInfoBean
        // The user's own message carries the avatar from NetDataManager.userInfoBean, or null when
        // no user info is loaded.
        val self = AiChatUtil.createChatMsg(text, 1, "自己", userInfoBean?.avatar)
        msgList.add(self)
        // Clearing the input triggers afterTextChanged, which disables the send button again.
        et_input.setText("")
        msgList.add(AiChatUtil.createWaitingMsg())
        // Sent after both entries are in the list, so a fast reply can't land before the question.
        AiChatUtil.qWenSendMessage(text, session)
        mAdapter.notifyDataSetChanged()
        scrollBottom()
        // 重置UI
        resetViewState()
    }

    private fun resetViewState() {
        KeyBoardUtil.hideKeyBoard(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusManager.unregister(this)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // The send button is enabled only when the trimmed text is non-empty, so whitespace-only
        // input keeps it disabled.
        iv_send.isEnabled = et_input.text.trim().isNotEmpty()
    }

    fun scrollBottom() {
        val layoutManager = recycler_view.layoutManager
        if (layoutManager is LinearLayoutManager) {
            // The target adapter position is the header count plus the last message index. For
            // example, with 1 header and 5 messages it is 1 + 5 - 1 = 5, and offset 0 aligns that
            // row's top with the list's top.
            layoutManager.scrollToPositionWithOffset(mAdapter.headerLayoutCount + msgList.size - 1, 0)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        // Only the ai_chat_rcv_msg key is handled, on the main thread. The handler changes no data
        // itself; it just redraws from msgList and scrolls to the end.
        if (event.key == "ai_chat_rcv_msg") {
            mAdapter.notifyDataSetChanged()
            // 滚动到最后
            scrollBottom()
        }
    }

    companion object {
        /**
         * Without a network connection only a toast is shown and the screen does not open.
         * Otherwise ThemeHelper.setTheme runs before the activity starts and slides in with
         * bottom_in.
         */
        fun start(context: Activity) {
            if (NetworkUtil.isNetworkAvailable()) {
                ThemeHelper.setTheme()
                context.startActivity(Intent(context, AiChatBottomActivity::class.java))
                context.overridePendingTransition(R.anim.bottom_in, 0) //0是屏蔽系统动画效果
            } else {
                ToastUtil.showNetUnAvailableToast()
            }
        }
    }

}
