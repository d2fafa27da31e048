/*
 * Keeps AI chat state in a singleton: the message list, an in-flight flag and the last session id.
 * qWenSendMessage sends a prompt on an IO coroutine, trims the list and drops a trailing
 * IM:WAITING entry, so a placeholder from createWaitingMsg added before the call is replaced. It
 * then appends the reply, an error message or a no-data notice. Replies that contain \[..\] or
 * \(..\) math also get a laTex form. In every case it ends by posting "ai_chat_rcv_msg" and
 * clearing isReqIng.
 */
package com.dallalor.zenratia.ui.ai

import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.zenratia.entity.ai.InputBean
import com.dallalor.zenratia.entity.ai.ReqBean
import com.dallalor.zenratia.entity.ai.RespBean
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.AiRepository
import com.dallalor.zenratia.util.AppUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList
import java.util.regex.Pattern

object AiChatUtil {
    /**
     * True from launch until after the event is posted, on success and on failure alike.
     */
    var isReqIng = false
    val MAX_MSG_LEN = 2000
    val msgList = ArrayList<AiChatMsgBean>()

    var sSessionID : String? = null
    fun qWenSendMessage(msg: String?,sessionID: String?) {
        // A null or empty msg does nothing: no request, no event and no flag change.
        if(!msg.isNullOrEmpty()) {
            isReqIng = true
            GlobalScope.launch(Dispatchers.IO) {
                var respBean: RespBean? = null
                var e:Throwable? = null
                try {
                    val reqBean = ReqBean()
                    reqBean.input = InputBean()
                    reqBean.input.session_id = sessionID
                    reqBean.input.prompt = msg
                    respBean = AiRepository.getInstance().sendMessage(reqBean)
                    // A response with empty output text is turned into null and ends in the
                    // no-data branch, because e stays null.
                    if (respBean != null && !respBean.output?.text.isNullOrEmpty()) {
                        // keep the message list within MAX_MSG_LEN
                        val overLen = msgList.size - MAX_MSG_LEN
                        if (overLen > 0) {
                            // The range 0..overLen is inclusive, so it removes overLen+1 items; a
                            // size of 2005 gives overLen 5, removes 6 and leaves 1999.
                            for (i in 0..overLen) {
                                msgList.removeAt(0)
                            }
                        }
                    } else {
                        respBean = null
                    }
                }
                catch (_e:Throwable) {
                    // Any Throwable shows a toast and is kept so the chat can show an error
                    // message.
                    AppUtil.showNetReqErrorToast(_e)
                    e = _e
                    respBean = null
                }
                if(msgList.isNotEmpty()) {
                    // Only the last entry is checked, so a waiting entry anywhere else stays in
                    // the list.
                    if(msgList.last().message.type == "IM:WAITING") {
                        msgList.removeLast()
                    }
                }
                val text = respBean?.output?.text
                if (!text.isNullOrEmpty()) {
                    val aiMsg = createChatMsg(text,0, "小易",null)
                    msgList.add(aiMsg)
                    // The session id is updated only when a reply has text.
                    sSessionID = respBean?.output?.session_id
                    //原始数据
                    LogUtil.writeDebug("regex 原始数据:$text")
                    //处理特殊的数据显示
                    val pattern = Pattern.compile("(?s)\\\\\\[.*?\\\\\\]|(?s)\\\\\\(.*?\\\\\\)")
                    val matcher = pattern.matcher(text)
                    if(matcher.find()) {
                        val regex = "(?s)\\\\\\[.*?\\\\\\]|\\\\\\(.*?\\\\\\)"
                        // Only replies with a math span get laTex and textType 1; other replies
                        // keep just their plain content.
                        aiMsg.message.laTex = StringUtil.replaceAllOutRegex(text,regex,"\n","<br>")
                        LogUtil.writeDebug("regex替换后:${aiMsg.message.laTex}")
                        aiMsg.message.textType = 1
                    }

                    // This second matcher only logs each math span it finds.
                    val matcher0 = Pattern.compile("(?s)\\\\\\[.*?\\\\\\]|\\\\\\(.*?\\\\\\)").matcher(text)
                    while (matcher0.find()) {
                        LogUtil.writeDebug("regex matcher0.group:${matcher0.group()}")
                    }
                }
                else if(e != null) {
                    val aiMsg = createChatMsg(NetPkgUtil.getCommonNetReqErrorString(e),0,"小易",null)
                    // textType -1 makes the adapter color this message red.
                    aiMsg.message.textType = -1
                    msgList.add(aiMsg)
                }
                else {
                    val aiMsg = createChatMsg("未识别到数据",0,"小易",null)
                    msgList.add(aiMsg)
                }
                // Posted from the IO thread after every path that follows a non-empty msg.
                EventBus.getDefault().post(EventEntity("ai_chat_rcv_msg", null))
                isReqIng = false
            }
        }
    }
    /**
     * Builds an IM:TxtMsg for the chat room. The time comes from AppUtil.getServerTime, and sender
     * role is always 0.
     */
    fun createChatMsg(content: String,directMsg: Int,displayName: String,avatar: String?): AiChatMsgBean {
        val msg = AiChatMsgBean()
        //消息推到聊天室
        msg.conversationType = "CHATROOM"
        msg.sender = AiChatMsgBean.SenderBean()
        msg.displayName = displayName
        msg.sender.name = displayName
        msg.directMsg = directMsg
        msg.sender.portrait = avatar
        msg.sendTime = TimeUtil.getyMdHmFormatStr(AppUtil.getServerTime())
        //content
        msg.message = AiChatMsgBean.MessageBean()
        msg.message.type = "IM:TxtMsg"
        msg.message.content = content
        msg.sender.role = 0
        return msg
    }

    /**
     * A bare placeholder with no sender or time. Its type string is the marker qWenSendMessage
     * looks for and removes.
     */
    fun createWaitingMsg(): AiChatMsgBean {
        val msg = AiChatMsgBean()
        msg.conversationType = "CHATROOM"
        msg.message = AiChatMsgBean.MessageBean()
        msg.message.type = "IM:WAITING"
        return msg
    }
}
