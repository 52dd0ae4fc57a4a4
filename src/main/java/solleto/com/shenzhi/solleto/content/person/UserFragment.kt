/*
 * Drives the personal-center screen: it paints the header and VIP area from UserCache, fills a
 * rotating banner and a card for the most recently watched lesson, and routes its many entries to
 * their screens. onResume and the login_state_changed event both run flushUI, which reads
 * UserCache and, when logged in, asks UserViewModel to reload. The observers in dataObserver write
 * the returned user info back into UserCache and fill the banner and watch-history card. Clicks
 * that need server data (teacher QR, lesson room, distribution status) start a request and call
 * showLoading, and the matching observer calls hideLoading before launching the WeChat mini
 * program, a replay or live room, or a distribution screen. Many entries check UserCache.isLogin()
 * first and otherwise show a toast and open LoginActivity.
 */
package solleto.com.shenzhi.solleto.content.person

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.baijiayun.BJYPlayerSDK
import com.baijiayun.live.ui.LiveSDKWithUI
import com.baijiayun.livebase.context.LPConstants
import com.baijiayun.livebase.models.LPJoinCodeEnterRoomModel
import com.baijiayun.livecore.LiveSDK
import com.baijiayun.videoplayer.ui.PBRoomUI
import com.baijiayun.videoplayer.ui.bean.VideoPlayerConfig
import com.blankj.utilcode.util.GsonUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.youth.banner.Banner
import com.telnovel.ktwing.helper.IntentHelper
import com.telnovel.ktwing.ext.ToastUtil
import com.telnovel.ktwing.ext.hide
import com.telnovel.ktwing.ext.show
import solleto.com.shenzhi.solleto.BaseApplication
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.common.UMengConfig
import solleto.com.shenzhi.solleto.content.MyWebActivity
import solleto.com.shenzhi.solleto.content.classes.ClassesDetailAty
import solleto.com.shenzhi.solleto.content.classes.PlayLessonActivity
import solleto.com.shenzhi.solleto.content.exam.currentaffairs.CurAffairsListAty
import solleto.com.shenzhi.solleto.content.exam.lastpaper.ExamPaperListAty
import solleto.com.shenzhi.solleto.content.fenxiao.CheckStateAty
import solleto.com.shenzhi.solleto.content.fenxiao.DistributionApplyAty
import solleto.com.shenzhi.solleto.content.fenxiao.DistributionCenterAty
import solleto.com.shenzhi.solleto.content.home.adapter.BannerAdapter
import solleto.com.shenzhi.solleto.content.infomations.ElectronicMaterialActivity
import solleto.com.shenzhi.solleto.content.newexam.ExerciseActivity
import solleto.com.shenzhi.solleto.content.online.OnlineServiceAty
import solleto.com.shenzhi.solleto.content.order.OrderListAty
import solleto.com.shenzhi.solleto.content.person.coupon.CanUseCouponAty
import solleto.com.shenzhi.solleto.content.person.examrecord.MyExamRecordAty
import solleto.com.shenzhi.solleto.content.person.mycollect.MyCollectActivity
import solleto.com.shenzhi.solleto.content.person.mydownload.AllPdfActivity
import solleto.com.shenzhi.solleto.content.person.mylesson.LessonWatchRecordAty
import solleto.com.shenzhi.solleto.content.person.mylesson.MyLessonActivity
import solleto.com.shenzhi.solleto.content.person.mynote.MyNoteActivity
import solleto.com.shenzhi.solleto.content.person.myresource.MyResourceAty
import solleto.com.shenzhi.solleto.content.person.signagreement.AgreementListActivity
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseFragment
import solleto.com.shenzhi.solleto.mvvm.base.IMvvmFragment
import solleto.com.shenzhi.solleto.response.HomeRsp
import solleto.com.shenzhi.solleto.response.RoomBaseData
import solleto.com.shenzhi.solleto.utils.WeChatUtils
import solleto.com.shenzhi.solleto.utils.getPercentStr
import solleto.com.shenzhi.solleto.utils.isEmpty
import solleto.com.shenzhi.solleto.utils.load
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.ClassesViewModel
import solleto.com.shenzhi.solleto.vm.DistributionViewModel
import solleto.com.shenzhi.solleto.vm.UserViewModel
import java.lang.reflect.Field
import java.text.SimpleDateFormat

class UserFragment : BaseFragment(), IMvvmFragment {
    /**
     * UserViewModel is used for user info, watch history and the teacher QR: flushUI and the
     * teacher entries send requests to it, and dataObserver reads its result streams.
     */
    @BindViewModel
    lateinit var viewModel: UserViewModel

    /**
     * Supplies livingData, requested from the watch-history card click and consumed to enter a
     * replay or live room.
     */
    @BindViewModel
    lateinit var vModel: ClassesViewModel

    /**
     * Supplies checkStatusData, requested from the distribution-center entry when the cached share
     * flag is not positive.
     */
    @BindViewModel
    lateinit var distriModel: DistributionViewModel

    /**
     * Stays null until initView builds it, so the userInfoData observer calls notifyDataSetChanged
     * through a safe call.
     */
    private var bannerAdapter: BannerAdapter<HomeRsp.Banner>? = null
    /**
     * This same list instance is handed to the adapter in initView, so banner updates must change
     * its contents in place (clear then addAll) rather than replace the list.
     */
    private val bannerList = arrayListOf<HomeRsp.Banner>()

    /**
     * Reads login and VIP state only from UserCache, so it shows whatever the last login or
     * updateUserInfo stored. It only sets visibility and text and issues requests, so running it
     * repeatedly does no harm.
     */
    private fun flushUI() {
        if (UserCache.isLogin()) {
            requireView().findViewById<ImageView>(R.id.iv_user_photo)
                .load(UserCache.getHeadImg(), 50)
            requireView().findViewById<TextView>(R.id.tv_user_name).text = UserCache.getNickName()
            requireView().findViewById<TextView>(R.id.tv_descrip).hide()
            requireView().findViewById<LinearLayout>(R.id.ll_vip_time).show()

            // VIP users get the first time label and the VIP block; all other logged-in users get
            // the second label and the non-VIP block. Only the VIP path writes tv_vip_time.
            if (UserCache.isVip()) {
                requireView().findViewById<TextView>(R.id.tv_vip_time1).show()
                requireView().findViewById<TextView>(R.id.tv_vip_time2).hide()
                requireView().findViewById<LinearLayout>(R.id.ll_for_no_vip).hide()
                requireView().findViewById<LinearLayout>(R.id.ll_for_vip).show()
                requireView().findViewById<TextView>(R.id.tv_vip_time).text =
                    UserCache.getVipLastTime() + " 到期"
            } else {
                requireView().findViewById<TextView>(R.id.tv_vip_time1).hide()
                requireView().findViewById<TextView>(R.id.tv_vip_time2).show()
                requireView().findViewById<LinearLayout>(R.id.ll_for_no_vip).show()
                requireView().findViewById<LinearLayout>(R.id.ll_for_vip).hide()
            }
            // In this branch flushUI never touches the banner or the watch-history card; their
            // visibility is left to the userInfoData and watchHistoryData observers. These
            // requests are sent on every resume and every login_state_changed event.
            viewModel.requestUserInfo()
            viewModel.refreshCounts()
        } else {
            requireView().findViewById<ImageView>(R.id.iv_user_photo)
                .setImageResource(R.mipmap.img_default_photo)
            requireView().findViewById<TextView>(R.id.tv_user_name).text = "登录/注册"
            requireView().findViewById<TextView>(R.id.tv_descrip).show()
            requireView().findViewById<LinearLayout>(R.id.ll_vip_time).hide()
            // Logged-out users always see the non-VIP block, whatever VIP flag is still cached.
            requireView().findViewById<LinearLayout>(R.id.ll_for_no_vip).show()
            requireView().findViewById<LinearLayout>(R.id.ll_for_vip).hide()
            requireView().findViewById<RelativeLayout>(R.id.rl_watch_history).hide()
            // flushUI hides the watch-history card and banner only in this logged-out branch, so
            // after logout they disappear even though no new data has arrived.
            requireView().findViewById<ConstraintLayout>(R.id.cl_banner).hide()
        }
    }

    override fun dataObserver() {
        // Runs flushUI whenever anything posts on this key; the String payload itself is ignored.
        LiveEventBus.get<String>("login_state_changed").observe(this) {
            flushUI()
        }
        // The fresh user info is stored in UserCache first, so the next flushUI (on resume or
        // login change) reads the updated VIP and profile fields.
        quickObserveSuccess(viewModel.userInfoData) {
            UserCache.updateUserInfo(it)
            // A null response or a null or empty banner list hides the banner area; otherwise the
            // shared list is refilled and the adapter redrawn.
            if (it?.banner.isNullOrEmpty()) {
                requireView().findViewById<ConstraintLayout>(R.id.cl_banner).hide()
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.cl_banner).show()
                bannerList.clear()
                bannerList.addAll(it?.banner ?: emptyList())
                bannerAdapter?.notifyDataSetChanged()
            }
        }

        // Only the first entry of the returned list is shown; a null response or an empty list
        // hides the card.
        quickObserveSuccess(viewModel.watchHistoryData) {
            if (it?.list.isNullOrEmpty()) {
                requireView().findViewById<RelativeLayout>(R.id.rl_watch_history).hide()
            } else {
                requireView().findViewById<RelativeLayout>(R.id.rl_watch_history).show()
                val video = it?.list!![0]
                // Live lessons show either the replay label or a watch time; other lessons show
                // progress from watch_to and count_time.
                if (video.is_live == 1) {
                    // room_base_data is serialized to JSON and parsed back as RoomBaseData, which
                    // converts whatever type the response holds into a typed object; a null
                    // piece_chapter_sub or room_base_data gives a null roomData.
                    val roomData = video.piece_chapter_sub?.room_base_data?.let { roomData ->
                        GsonUtils.fromJson(GsonUtils.toJson(roomData), RoomBaseData::class.java)
                    }
                    val backStatus = roomData?.back_status
                    // The replay label requires back_status to pass the imported isEmpty check as
                    // not empty and to equal 100; anything else falls back to the time text.
                    if (!backStatus.isEmpty() && backStatus == 100) {
                        requireView().findViewById<TextView>(R.id.tv_watch_persent).text = "回放"
                    } else {
                        // watch_to is treated as seconds and multiplied by 1000 to get the
                        // milliseconds SimpleDateFormat expects. For example, 90 becomes 90000 ms,
                        // which is 90 seconds after the epoch in the device's default time zone.
                        requireView().findViewById<TextView>(R.id.tv_watch_persent).text =
                            SimpleDateFormat("yyyy-MM-dd HH:mm").format(video.watch_to * 1000L)
                    }
                } else {
                    requireView().findViewById<TextView>(R.id.tv_watch_persent).text =
                        getPercentStr(video.watch_to, video.count_time)
                }

                // The three labels shift with the depth of the entry. Without sub_name: chapter,
                // piece and a blank third label. With sub_name: sub, chapter and piece.
                if (video.piece_chapter_sub?.sub_name.isNullOrEmpty()) {
                    requireView().findViewById<TextView>(R.id.tv_part1).text =
                        video.piece_chapter_sub?.chapter_name
                    requireView().findViewById<TextView>(R.id.tv_part2).text =
                        video.piece_chapter_sub?.piece_name
                    requireView().findViewById<TextView>(R.id.tv_part3).text = ""
                } else {
                    requireView().findViewById<TextView>(R.id.tv_part1).text =
                        video.piece_chapter_sub?.sub_name
                    requireView().findViewById<TextView>(R.id.tv_part2).text =
                        video.piece_chapter_sub?.chapter_name
                    requireView().findViewById<TextView>(R.id.tv_part3).text =
                        video.piece_chapter_sub?.piece_name
                }

                requireView().findViewById<TextView>(R.id.tv_piece_name).text =
                    "网课：" + video.course_name

                // The listener is replaced on each emission and captures this emission's video, so
                // a click always acts on the latest data shown.
                requireView().findViewById<RelativeLayout>(R.id.rl_watch_history)
                    .setOnClickListener {
                        val subName = video.piece_chapter_sub?.sub_name

                        // For live lessons roomData and back_status are computed again at click
                        // time from the captured video, which gives the same values the label
                        // used. The second argument to getLivingData is 1 when sub_name is empty
                        // and 2 otherwise.
                        if (video.is_live == 1) {
                            val roomData = video.piece_chapter_sub?.room_base_data?.let { roomData ->
                                GsonUtils.fromJson(GsonUtils.toJson(roomData), RoomBaseData::class.java)
                            }
                            val backStatus = roomData?.back_status

                            // Same test as the replay label above: when the card shows the replay
                            // label, a click always requests room data.
                            if (!backStatus.isEmpty() && backStatus == 100) {
                                if (subName.isNullOrEmpty()) {
                                    vModel.getLivingData(video.piece_chapter_sub!!.id, 1)
                                } else {
                                    vModel.getLivingData(video.piece_chapter_sub!!.id, 2)
                                }
                                showLoading()
                            } else {
                                // The op_status values end and forbidden both show the same toast
                                // without any request.
                                if (roomData?.op_status == "end") {
                                    //直播已结束
                                    ToastUtil.toast(this, "直播已结束,回放准备中")
                                } else if (roomData?.op_status == "forbidden") {
                                    //直播被禁止
                                    ToastUtil.toast(this, "直播已结束,回放准备中")
                                } else {
                                    // With any other op_status, a request is made only when
                                    // back_status is empty per isEmpty or equals 100. For example,
                                    // op_status live and back_status 50 ends in the toast.
                                    if (backStatus.isEmpty() || backStatus == 100) {
                                        if (subName.isNullOrEmpty()) {
                                            vModel.getLivingData(video.piece_chapter_sub!!.id, 1)
                                        } else {
                                            vModel.getLivingData(video.piece_chapter_sub!!.id, 2)
                                        }
                                        showLoading()
                                    } else {
                                        ToastUtil.toast(this, "直播已结束,回放准备中")
                                    }
                                }
                            }
                        } else {
                            // is_expires 0 opens the player directly. With sub_name empty this
                            // sends level 1 and chapter_id; otherwise it sends level 2 and
                            // section_id. Both add course_id as classId.
                            if (video.is_expires == 0) {
                                val level = if (subName.isNullOrEmpty()) 1 else 2
                                val id =
                                    if (subName.isNullOrEmpty()) video.chapter_id else video.section_id
                                val i = Intent(context, PlayLessonActivity::class.java)
                                IntentHelper.fillIntentArguments(i, "level" to level, "id" to id, "classId" to video.course_id)
                                activity?.startActivity(i)
                            } else {
                                val i = Intent(context, ClassesDetailAty::class.java)
                                // Here classId is sent as a String, while PlayLessonActivity above
                                // receives course_id in its own type, so each receiver must read
                                // the extra in the matching type.
                                IntentHelper.fillIntentArguments(i, "classId" to video.course_id.toString())
                                activity?.startActivity(i)
                            }
                        }
                    }
            }
        }

        // Answers the teacher entries in initView: it ends their loading state and opens the
        // WeChat mini program at a path carrying wecom_qr.
        quickObserveSuccess(viewModel.teacherQrData) {
            hideLoading()
            val api = BaseApplication.wxApi()
            val req = WXLaunchMiniProgram.Req().apply {
                userName = UMengConfig.MINI_GRAM_ID
                // If the response or wecom_qr is null, Kotlin string templates insert the text
                // null into the query.
                path = "packOther/pages/beikao/index?qr=${it?.data?.wecom_qr}"
                // release version of the mini program
                miniprogramType = 0
            }
            // When BaseApplication.wxApi() returns null, nothing is sent and no message is shown.
            api?.sendReq(req)
        }

        // Answers the watch-history click: it ends loading, then enters a room according to the
        // response.
        quickObserveSuccess(vModel.livingData) {
            hideLoading()
            val data = it?.data ?: return@quickObserveSuccess
            // Any non-200 code stops here. Its message is shown when there is one.
            if (data.code != 200) {
                if (!data.msg.isNullOrEmpty()) ToastUtil.toast(this, data.msg)
                return@quickObserveSuccess
            }

            // No room_code means a replay: the player SDK is built with the response's prefix as
            // its custom domain and encryption on, then the replay room opens in landscape with
            // the response's user name and id. Room-entry errors are shown as toasts, with an
            // empty string for a null message.
            if (data.room_code.isNullOrEmpty()) {
                BJYPlayerSDK.Builder(requireContext()).setCustomDomain(data.prefix)
                    .setEncrypt(true).build()
                val config = VideoPlayerConfig().apply {
                    isLandscape = true
                    userName = data.user_name
                    userId = data.user_id.toString()
                }
                PBRoomUI.enterPBRoom(
                    requireContext(),
                    data.room_id,
                    data.token,
                    "-1",
                    config
                ) { msg ->
                    ToastUtil.toast(this, msg ?: "")
                }
            } else {
                // The prefix is assigned to the static LiveSDK field before enterRoom, so the room
                // is entered under this response's environment; the user joins as a student by
                // join code.
                LiveSDK.customEnvironmentPrefix = data.prefix
                LiveSDKWithUI.enterRoom(
                    requireContext(), LPJoinCodeEnterRoomModel(
                        data.room_code,
                        data.user_name,
                        data.user_avatar,
                        LPConstants.LPUserType.Student
                    )
                )
            }
        }

        // Answers the distribution-center entry. Status 0 opens the application screen, 1 or 3
        // opens the check-state screen with the whole response as statusData, and 2 opens the
        // center. Any other value, or a null response, only hides the loading state.
        quickObserveSuccess(distriModel.checkStatusData) {
            hideLoading()

            when (it?.status) {
                0 -> {
                    val i = Intent(context, DistributionApplyAty::class.java)
                    activity?.startActivity(i)
                }
                1, 3 -> {
                    val i = Intent(context, CheckStateAty::class.java)
                    IntentHelper.fillIntentArguments(i, "statusData" to it)
                    activity?.startActivity(i)
                }
                2 -> {
                    val i = Intent(context, DistributionCenterAty::class.java)
                    activity?.startActivity(i)
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_person

    override fun initView() {

        // Banner clicks have three cases. A route starting with http opens the in-app web page,
        // passing the banner name as title and the route as name. A banner with login 1 opens
        // LoginActivity while logged out. Any other banner opens the activity class named by
        // android_activity.
        bannerAdapter = BannerAdapter(bannerList) {
            if (it.route.startsWith("http")) {
                //内部url
                val intent = Intent(context, MyWebActivity::class.java)
                IntentHelper.fillIntentArguments(intent, "title" to it.name, "name" to it.route)
                activity?.startActivity(intent)
            } else {
                if (it.login == 1 && !UserCache.isLogin()) {
                    ToastUtil.toast(this, "请先登录")
                    val i = Intent(context, LoginActivity::class.java)
                    activity?.startActivity(i)
                } else {
                    // A failure anywhere in this block (class lookup, construction, the cast,
                    // field reading or startActivity) ends the click with no message.
                    try {
                        // The named class must have a public no-argument constructor and be an
                        // Activity subclass; the instance is only used to get its runtime class
                        // for the Intent.
                        val activity = Class.forName(it.android_activity)
                            .getConstructor().newInstance() as Activity
                        val intent = Intent(requireContext(), activity::class.java)

                        //这里解析activity 的参数
                        val hashMap = HashMap<String, Any>()
                        // Every field declared on android_param's runtime class (not inherited
                        // ones) becomes an extra under its field name. For example, a param object
                        // with a field classId holding 5 adds the extra classId = 5.
                        val clazz: Class<Any> = it.android_param.javaClass
                        val declaredFields: Array<Field> = clazz.declaredFields
                        for (field in declaredFields) {
                            field.isAccessible = true
                            hashMap[field.name] = field[it.android_param]
                        }
                        // A param type with no declared fields adds no extras.
                        if (hashMap.isNotEmpty()) {
                            IntentHelper.fillIntentArguments(intent, *hashMap.map { i -> i.key to i.value }.toTypedArray())
                        }
                        startActivity(intent)
                    } catch (e: Exception) {
                    }
                }
            }
        }

        // The banner advances every 3000 ms.
        requireView().findViewById<Banner<*, *>>(R.id.person_banner).setLoopTime(3000)
        // The fragment is registered with the banner as its lifecycle observer, and the adapter
        // built above, which shares bannerList, is attached here.
        requireView().findViewById<Banner<*, *>>(R.id.person_banner)
            .addBannerLifecycleObserver(this).setAdapter(bannerAdapter)
        // Opens the same screen as tv_online_service below.
        requireView().findViewById<ImageView>(R.id.iv_notification).setOnClick {
            //在线客服
            val intent = Intent(context, OnlineServiceAty::class.java)
            activity?.startActivity(intent)
        }
        requireView().findViewById<ImageView>(R.id.iv_scan_qr).setOnClick {
        }

        requireView().findViewById<ImageView>(R.id.iv_setting).setOnClick {
            if (UserCache.isLogin()) {
                val i = Intent(context, SettingActivity::class.java)
                activity?.startActivity(i)
            } else {
                ToastUtil.toast(this, "请先登录")
                val i = Intent(context, LoginActivity::class.java)
                activity?.startActivity(i)
            }
        }

        // Tapping the header only acts while logged out, when it opens login.
        requireView().findViewById<LinearLayout>(R.id.ll_person).setOnClick {
            if (!UserCache.isLogin()) {
                val i = Intent(context, LoginActivity::class.java)
                activity?.startActivity(i)
            }
        }

        requireView().findViewById<RelativeLayout>(R.id.iv_go_vip).setOnClick {
            if (UserCache.isLogin()) {
                //VIP中心
                val i = Intent(context, VipCenterActivity::class.java)
                activity?.startActivity(i)
            } else {
                ToastUtil.toast(this, "请先登录")
                val i = Intent(context, LoginActivity::class.java)
                activity?.startActivity(i)
            }
        }

        // This VIP entry, unlike iv_go_vip above, opens the VIP center without checking login.
        requireView().findViewById<LinearLayout>(R.id.ll_go_vip).setOnClick {
            //VIP中心
            val i = Intent(context, VipCenterActivity::class.java)
            activity?.startActivity(i)
        }

        requireView().findViewById<TextView>(R.id.tv_vip_lesson).setOnClick {
            //VIP专区
            val i = Intent(context, VipLessonActivity::class.java)
            activity?.startActivity(i)
        }

        requireView().findViewById<LinearLayout>(R.id.ll_resource).setOnClick {
            val i = Intent(context, ElectronicMaterialActivity::class.java)
            activity?.startActivity(i)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_lastpaper).setOnClick {
            val intent = Intent(context, ExamPaperListAty::class.java)
            activity?.startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_affair).setOnClick {
            val intent = Intent(context, CurAffairsListAty::class.java)
            activity?.startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_easywrong).setOnClick {
            val i = Intent(context, ExerciseActivity::class.java)
            IntentHelper.fillIntentArguments(i, "type" to 8)
            activity?.startActivity(i)
        }
        // The QR request is sent only when logged in and WeChat is installed; its result arrives
        // in the teacherQrData observer, which hides the loading state started here.
        requireView().findViewById<RelativeLayout>(R.id.iv_go_teacher).setOnClick {
            if (UserCache.isLogin()) {
                if (!WeChatUtils.isWeChatInstalled()) {
                    ToastUtil.toastRes(this, R.string.wechat_uninstall_tip)
                    return@setOnClick
                }
                viewModel.requestTeacherQr()
                showLoading()
            } else {
                ToastUtil.toast(this, "请先登录")
                val i = Intent(context, LoginActivity::class.java)
                activity?.startActivity(i)
            }

        }

        // Same request as iv_go_teacher, but gated only on WeChat being installed, with no login
        // check.
        requireView().findViewById<LinearLayout>(R.id.ll_go_teacher).setOnClick {
            if (!WeChatUtils.isWeChatInstalled()) {
                ToastUtil.toastRes(this, R.string.wechat_uninstall_tip)
                return@setOnClick
            }
            viewModel.requestTeacherQr()
            showLoading()
        }

        // From here on, every handler except tv_my_downloads and tv_online_service uses the login
        // gate: logged in opens the screen, otherwise a toast and LoginActivity.
        requireView().findViewById<TextView>(R.id.tv_my_lessons).setOnClick {
            if (UserCache.isLogin()) {
                //我的课程
                val i = Intent(context, MyLessonActivity::class.java)
                activity?.startActivity(i)
            } else {
                ToastUtil.toast(this, "请先登录")
                val i = Intent(context, LoginActivity::class.java)
                activity?.startActivity(i)
            }
        }
        requireView().findViewById<TextView>(R.id.tv_my_downloads).setOnClick {
            //我的下载
            val i = Intent(context, AllPdfActivity::class.java)
            activity?.startActivity(i)
        }
        requireView().findViewById<TextView>(R.id.tv_my_resources).setOnClick {
            if (UserCache.isLogin()) {
                val i = Intent(context, MyResourceAty::class.java)
                activity?.startActivity(i)
            } else {
                ToastUtil.toast(this, "请先登录")
                val i = Intent(context, LoginActivity::class.java)
                activity?.startActivity(i)
            }
        }
        requireView().findViewById<TextView>(R.id.tv_my_notes).setOnClick {
            //我的笔记
            if (UserCache.isLogin()) {
                val i = Intent(context, MyNoteActivity::class.java)
                activity?.startActivity(i)
            } else {
                ToastUtil.toast(this, "请先登录")
                val i = Intent(context, LoginActivity::class.java)
                activity?.startActivity(i)
            }
        }

        requireView().findViewById<TextView>(R.id.tv_my_wrongs).setOnClick {
            //我的试题
            if (UserCache.isLogin()) {
                val i = Intent(context, MyExamRecordAty::class.java)
                activity?.startActivity(i)
            } else {
                ToastUtil.toast(this, "请先登录")
                val i = Intent(context, LoginActivity::class.java)
                activity?.startActivity(i)
            }
        }

        requireView().findViewById<TextView>(R.id.tv_my_collect).setOnClick {
            if (UserCache.isLogin()) {
                val i = Intent(context, MyCollectActivity::class.java)
                activity?.startActivity(i)
            } else {
                ToastUtil.toast(this, "请先登录")
                val i = Intent(context, LoginActivity::class.java)
                activity?.startActivity(i)
            }
        }
        requireView().findViewById<TextView>(R.id.tv_my_order).setOnClick {
            //我的订单
            if (UserCache.isLogin()) {
                val i = Intent(context, OrderListAty::class.java)
                activity?.startActivity(i)
            } else {
                ToastUtil.toast(this, "请先登录")
                val i = Intent(context, LoginActivity::class.java)
                activity?.startActivity(i)
            }
        }
        requireView().findViewById<TextView>(R.id.tv_online_service).setOnClick {
            //在线客服
            val i = Intent(context, OnlineServiceAty::class.java)
            activity?.startActivity(i)
        }
        requireView().findViewById<TextView>(R.id.tv_near_more).setOnClick {
            if (UserCache.isLogin()) {
                val i = Intent(context, LessonWatchRecordAty::class.java)
                activity?.startActivity(i)
            } else {
                ToastUtil.toast(this, "请先登录")
                val i = Intent(context, LoginActivity::class.java)
                activity?.startActivity(i)
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_go_coupon).setOnClick {
            if (UserCache.isLogin()) {
                val i = Intent(context, CanUseCouponAty::class.java)
                activity?.startActivity(i)
            } else {
                ToastUtil.toast(this, "请先登录")
                val i = Intent(context, LoginActivity::class.java)
                activity?.startActivity(i)
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_share_award).setOnClick {
            if (UserCache.isLogin()) {
                val i = Intent(context, ShareAwardActivity::class.java)
                activity?.startActivity(i)
            } else {
                ToastUtil.toast(this, "请先登录")
                val i = Intent(context, LoginActivity::class.java)
                activity?.startActivity(i)
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_use_code).setOnClick {
            if (UserCache.isLogin()) {
                val i = Intent(context, UseCodeActivity::class.java)
                activity?.startActivity(i)
            } else {
                ToastUtil.toast(this, "请先登录")
                val i = Intent(context, LoginActivity::class.java)
                activity?.startActivity(i)
            }
        }
        // A positive cached share flag opens the distribution center directly; otherwise the
        // current status is fetched, and the checkStatusData observer picks the screen.
        requireView().findViewById<RelativeLayout>(R.id.rl_fenxiao_center).setOnClick {
            if (UserCache.isLogin()) {
                if (UserCache.getIsShare() > 0) {
                    val i = Intent(context, DistributionCenterAty::class.java)
                    activity?.startActivity(i)
                } else {
                    distriModel.requestCheckStatus()
                    showLoading()
                }
            } else {
                ToastUtil.toast(this, "请先登录")
                val i = Intent(context, LoginActivity::class.java)
                activity?.startActivity(i)
            }
        }

        requireView().findViewById<RelativeLayout>(R.id.rl_ele_sign).setOnClick {
            if (UserCache.isLogin()) {
                //电子签名
                val i = Intent(context, AgreementListActivity::class.java)
                activity?.startActivity(i)
            } else {
                ToastUtil.toast(this, "请先登录")
                val i = Intent(context, LoginActivity::class.java)
                activity?.startActivity(i)
            }

        }

    }

    /**
     * Repainting on every resume keeps the header in step with UserCache after the user returns
     * from login, settings or VIP screens.
     */
    override fun onResume() {
        super.onResume()
        flushUI()
    }
}
