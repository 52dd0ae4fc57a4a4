/*
 * Opens an online customer-service chat through the WebChat singleton and manages the visitor
 * session around it. initData registers the message listener and chat styling, then starts the
 * chat with the cached visitor id. Its ServiceCallback uses isLoad to coordinate onSuccess and
 * onLoadFinish, so the message list is fetched by whichever of the two arrives second, or by
 * onLoadFinish alone when an id is already cached. Tapping the service row sends visitor details
 * for logged-in users and opens the chat screen. A back press waits for a state callback before
 * finishing, and onDestroy detaches the listener and state callback from the singleton.
 */
package solleto.com.shenzhi.solleto.content.online

import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.example.weblibrary.Bean.TitleTheme
import com.example.weblibrary.Bean.WebProphetMessage
import com.example.weblibrary.callback.MessageListener as MessageCallback
import com.example.weblibrary.callback.ServiceCallback
import com.example.weblibrary.callback.StateCallback
import com.example.weblibrary.api.WebChat
import com.google.gson.Gson
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.utils.MyLog
import solleto.com.shenzhi.solleto.utils.setOnClick

class OnlineServiceAty : BaseActivity() {

    /**
     * Called from both ServiceCallback branches, each passing the visitor id known at that moment.
     */
    private fun getMsgList(visitorId: String) {
        WebChat.getInstance().getMessageList(visitorId)
    }

    // 注册消息回调并配置聊天界面样式
    private fun initMsgBack() {
        // Registered before startChat in initData and removed again in onDestroy.
        WebChat.getInstance().setMessageListener(MessageListener())
        // The chained styling settings are handed over by the final send() call, and every color
        // is resolved from resources against this activity.
        WebChat.getInstance()
            .getChatConfigBuilder()
            .setInputBoxPosition(ContextCompat.getColor(this@OnlineServiceAty, R.color.color_white))
            .setShowEditButtons(true)
            .setBackIconRes(R.mipmap.ic_back_white)
            .setShowUserName(ContextCompat.getColor(this@OnlineServiceAty, R.color.color_white))
            .setTitleTheme(TitleTheme.black).setShowSystemTips(1)
            .setSystemTipsBackgroundColor(ContextCompat.getColor(this@OnlineServiceAty, R.color.color_white))
            .setSystemTipsTextColor(ContextCompat.getColor(this@OnlineServiceAty, R.color.color_333333))
            .setRightChatBubbleColor(ContextCompat.getColor(this@OnlineServiceAty, R.color.color_3c7bfc))
            .setRightChatTextColor(ContextCompat.getColor(this@OnlineServiceAty, R.color.color_white)) .setRightChatBubbleRadius(5.0)
            .setLeftChatBubbleColor(ContextCompat.getColor(this@OnlineServiceAty, R.color.color_f2f3f3))
            .setLeftChatTextColor(ContextCompat.getColor(this@OnlineServiceAty, R.color.color_333333)).setLeftChatBubbleRadius(5.0)
            .setRefreshingHeaderText("下拉刷新").setRefreshNoMoreDataHeaderText("没有更多消息啦").setWelcomeText("欢迎您的咨询，期待为您服务").setShowTimeInterval(2)
            .setRefreshingHeaderTextColor(ContextCompat.getColor(this@OnlineServiceAty, R.color.color_3c7bfc))
            .send()
    }

    override fun initData() {
        initMsgBack()
        // Starts with the cached id, which is empty on first use; a non-empty id from onSuccess
        // replaces it.
        WebChat.getInstance().startChat(UserCache.vp53VisitorId, object : ServiceCallback {
            override fun onSuccess(p0: String?) {
                MyLog.logI("loginService onLoginSuccess->$p0")
                // Null or empty ids are ignored, so a usable cached id is never overwritten with a
                // blank one.
                if (!p0.isNullOrEmpty()) {
                    UserCache.vp53VisitorId = p0
                    //登录成功回调, 拉取消息列表
                    if (isLoad) {
                        getMsgList(p0)
                    }
                }
            }

            override fun onError(result: String?) {
                MyLog.logI("loginService onLoginError->$result")
            }

            override fun onLoadFinish() {
                MyLog.logI("loginService onLoadFinish")
                // Example: with an id cached from an earlier session, the list is fetched now; on
                // first use the id is empty, so isLoad is set and onSuccess fetches once it stores
                // the new id.
                if (UserCache.vp53VisitorId.isNotEmpty()) {
                    getMsgList(UserCache.vp53VisitorId)
                } else {
                    isLoad = true
                }
            }
        })
    }

    // 加载完成时尚无访客ID，待登录成功后再拉取消息
    private var isLoad = false

    override fun initView() {
        findViewById<RelativeLayout>(R.id.rl_service_msg).setOnClick {
            // Visitor details are sent only for logged-in users; guests open the chat without
            // them.
            if (UserCache.isLogin()) {
                WebChat.getInstance().createVisitorBuilder(
                    "YOUR_COMPANY_ID", UserCache.vp53VisitorId
                )
                    .setName(UserCache.getNickName())
                    .setPhone(UserCache.getUserPhone())
                    .setNotes("会员信息：" + if (UserCache.isVip()) "${UserCache.getVipLastTime()}到期" else "非会员")
                    .send()
            }

            val webProphet1: WebProphetMessage = WebProphetMessage()
            webProphet1.setImg("https://www.53kf.com/main.PNG")
            webProphet1.setMsg("这是预发图文消息")
            webProphet1.setType("1")

            val webProphet2: WebProphetMessage = WebProphetMessage()
            webProphet2.setImg("https://www.53kf.com/main.PNG")
            webProphet2.setType("1")

            val webProphet3: WebProphetMessage = WebProphetMessage()
            webProphet3.setMsg("这是预发纯文本信息")
            webProphet3.setType("1")

            val webProphets =
                mutableListOf<WebProphetMessage>()

            // Opens the chat with this activity as context; the trailing lambda only logs.
            WebChat.getInstance().openChat(
                "YOUR_COMPANY_ID",
                "1",
                "",
                this@OnlineServiceAty,
                webProphets
            ) {
                MyLog.logI("onChatActivityFinished")
            }
        }
    }


    override fun getLayoutId() = R.layout.activity_online_service

    override fun onBackPressed() {
        // Loading stays visible until the state callback reports; both onOpen and onClosed hide it
        // and finish, so the activity closes either way.
        showLoading()
        WebChat.getInstance().setStateCallback(object : StateCallback {
            override fun onOpen() {
                hideLoading()
                MyLog.logI("退出失败，请稍后再试")
                finish()
            }

            override fun onClosed() {
                hideLoading()
                finish()
            }
        })
    }

    override fun onDestroy() {
        // Both hooks are cleared so the singleton does not call back into a destroyed activity.
        WebChat.getInstance().clearMessageListener()
        WebChat.getInstance().setStateCallback(null)
        super.onDestroy()
    }

    /**
     * A nested class rather than an inner class, so it holds no reference to the activity and only
     * logs.
     */
    class MessageListener : MessageCallback {
        override fun onNewMessage(p0: String?) {
            MyLog.logI("onNewMessage->$p0")
            // The payload is parsed into LastMsg, and only a count above zero is logged as unread
            // messages.
            val lastMsg = Gson().fromJson(p0, LastMsg::class.java)
            if (lastMsg.count > 0)
                MyLog.logI("有" + lastMsg.count + "条未读消息")
        }

        override fun onUnreadMessageClear(p0: String?) {
            MyLog.logI("未读消息清空->$p0")
        }

    }

}
