/*
 * Manages a Socket.IO chat connection. getSocket builds a handshake query from the stored user
 * profile and token, replaces any earlier socket, binds the events and connects. Connection events
 * and new_message payloads are passed to the two listener properties. joinChatRoom stores the room
 * id that the quit, status and send calls use.
 */
package com.dallalor.zenratia.chatroom

import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.SystemUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.bean.ChatMsgBean
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.data.SP_KEY_TOKEN
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.RetrofitManager
import com.dallalor.zenratia.util.SharePreferencesUtil

import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket

import java.net.URISyntaxException
import java.net.URLEncoder

import org.json.JSONObject

/**
 *   Socket.IO的客户端,使用前,需要先websocket连接
 */
class IMClient{

    var mSocket :Socket?=null

    var connStatusListener:((String?)->Unit)?=null

    var msgListener:((ChatMsgBean)->Unit)?=null

    var chatRoomId:String?=null


    /**
     * A stored user info is required, because the !! can throw and the try only catches
     * URISyntaxException. On that exception the old reference is kept, and connect is still called
     * on it.
     */
    fun getSocket(url: String):Socket? {
        try {
            val opt = IO.Options()
            //userInfo拼接
            val userInfoBean = NetDataManager.getUserInfoBean()!!
            var username = userInfoBean.nickname
            // With no nickname, the mobile is used and masked when it is longer than 8 characters:
            // 12345678901 becomes 123****8901.
            if (StringUtil.isEmpty(username)) {
                username = userInfoBean.mobile
                if (username != null && username.length > 8) {
                    username = username.substring(0, 3) + "****" + username.substring(7)
                }
            }
            var cachedToken = SharePreferencesUtil.getString(SP_KEY_TOKEN)
            // Without a saved token, the device UUID is sent as the token.
            if (cachedToken.isNullOrEmpty()) {
                cachedToken = SystemUtil.getDeviceUUID(HlsApp.appContext)
            }
            // The username and avatar are URL-encoded so characters such as & or = cannot split
            // the query.
            val userInfo = "uid=${userInfoBean.ID}&username=${URLEncoder.encode("$username", "UTF-8")}&portrait=${URLEncoder.encode("${userInfoBean.avatar}", "UTF-8")}&token=${cachedToken}&platform=Android"
            opt.query = userInfo
            LogUtil.writeDebug("连接地址:$url")
            // token不写入日志
            LogUtil.writeDebug("连接参数:${opt.query.replace("token=$cachedToken", "token=****")}")
            // The old socket is disconnected and all its listeners are removed, so its events
            // cannot reach the listeners after it is replaced.
            if (mSocket!=null){
                mSocket?.disconnect()
            }
            if (mSocket!=null){
                mSocket?.off()
            }
            // Both transports go through the app's OkHttp client, which the backend setting points at this machine.
            NetPkgUtil.okClientBuilder().build().let { opt.callFactory = it; opt.webSocketFactory = it }
            mSocket = IO.socket(url, opt)
            // The handlers are bound before connect so that the first connection event is caught.
            bindEvent()
        } catch (e: URISyntaxException) {
            e.printStackTrace()
        }
        mSocket?.connect()
        return mSocket

    }

    /**
     * 初始化connect监听器
     */
    fun bindEvent() {
        mSocket?.on("connect"){connStatusListener?.invoke("connect")}
        mSocket?.on("connect_error"){connStatusListener?.invoke("connect_error")}
        mSocket?.on("connect_timeout"){connStatusListener?.invoke("connect_timeout")}
        mSocket?.on("reconnect"){connStatusListener?.invoke("reconnect")}
        // For connectStatus, the first argument is passed on when it is a String, and null
        // otherwise.
        mSocket?.on("connectStatus"){str->
            connStatusListener?.invoke(str[0] as? String)
        }
        // A payload that is not a JSONObject, or that Gson cannot parse, is printed and dropped
        // without calling msgListener.
        mSocket?.on("new_message") { args ->
            try {
                val json = args[0] as JSONObject
                //json转ChatMsgBean
                val chatMsgBean = RetrofitManager.gson.fromJson(json.toString(), ChatMsgBean::class.java)
                msgListener?.invoke(chatMsgBean)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 断开连接
     */
    fun disConnect(){
        mSocket?.disconnect()
        // With the reference cleared, every later emit through the safe calls does nothing until
        // getSocket runs again.
        mSocket=null
    }
    /**
     * 连接状态监听
     */
    fun setConnectionStatusListener(lis:((String?)->Unit)?){
        connStatusListener = lis
    }

    fun setOnReceiveMessageListener(lis:((ChatMsgBean)->Unit)?){
        msgListener = lis
    }

    /**
     * 加入直播间
     */
    fun joinChatRoom(chatRoomId:String,ack:Ack?){
        this.chatRoomId = chatRoomId
        mSocket?.emit("joinChatRoom",chatRoomId,ack)
    }


    /**
     * 退出直播间
     */
    fun quitChatRoom(){
        // Quit is only sent on a live connection, with an empty ack.
        if (mSocket?.connected() == true) {
            mSocket?.emit("quitChatRoom", chatRoomId, Ack { })
        }
    }

    fun getLivingStatus(ack:Ack?){
        // Without a connection nothing is emitted, and the ack is never invoked.
        if (mSocket?.connected() == true) {
            mSocket?.emit("getLivingStatus", chatRoomId, ack)
        }
    }

    /**
     * 发送聊天消息
     */
    fun sendChatMsg(type:String,content:String,ack: Ack?):ChatMsgBean{


        //组装消息数据类
        //需要显示的数据包含用户昵称、头像、PrinID、直播间的LiveID、消息类型，消息内容
        val chatMsgBean = ChatMsgBean().apply {
            conversationType = "CHATROOM"
            sender = ChatMsgBean.TargetBean().apply {
                //自己的信息
                val user = NetDataManager.getUserInfoBean()!!
                id = user.ID
                var nickName = user.nickname
                if (StringUtil.isEmpty(nickName)) {
                    nickName = user.mobile
                    if (nickName != null && nickName.length > 8) {
                        nickName = nickName.substring(0, 3) + "****" + nickName.substring(7)
                    }
                }
                name = nickName
                portrait = user.avatar
            }
            target = ChatMsgBean.TargetBean().apply {
                // This is the id stored by joinChatRoom, and it is null if no room was joined.
                id = chatRoomId
            }
            message = ChatMsgBean.MessageBean().apply {
                this.type = type
                this.content = content
            }

        }
        //转化为pojo传输
        val jsonStr = RetrofitManager.gson.toJson(chatMsgBean)
        // The Gson output is parsed again into a JSONObject so that Socket.IO sends it as an
        // object. The message is returned even when no socket exists.
        val json = JSONObject(jsonStr)
        mSocket?.emit("send_message", json, ack)
        return chatMsgBean
    }
}
