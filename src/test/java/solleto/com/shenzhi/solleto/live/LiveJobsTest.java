/*
 * Exercises live-room and replay pieces of the com.baijiayun UI libraries inside
 * StandInRoomActivity. enter builds the activity and gives its LiveRoom a current user with id 7
 * of the requested type; tests then push values into the room's subjects and public fields and
 * read back LiveData, router values and the requests the room records. The main looper is idled
 * after each push so observers have run before the asserts. Fragments and dialogs are attached
 * with room.show and their views clicked directly. A shadow puts a HashMap behind MMKV for the
 * settings test, and a reflective proxy records the callbacks BRTCListenerProxy passes on.
 */
package solleto.com.shenzhi.solleto.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.live.ui.StandInRoomActivity;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livebase.widgets.dialog.NoteDialog;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPLiveProductModel;
import com.baijiayun.livecore.models.LPQuestionPullResItem;
import com.baijiayun.livecore.models.LPQuestionPullResModel;
import com.baijiayun.livecore.models.LPQuestionSendModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaControlModel;
import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.base.BaseUIConstant;
import com.baijiayun.liveuibase.liveshow.like.TCAbstractPathAnimator;
import com.baijiayun.liveuibase.liveshow.like.TCPathAnimator;
import com.baijiayun.liveuibase.liveshow.shop.ProductAdapter;
import com.baijiayun.liveuibase.liveshow.shop.ProductSettingFragment;
import com.baijiayun.liveuibase.liveshow.shop.SearchFragment;
import com.baijiayun.liveuibase.liveshow.shop.ShopExplainFragment;
import com.baijiayun.liveuibase.ppt.PPTViewModel;
import com.baijiayun.liveuibase.toolbox.questionanswer.QAViewModel;
import com.baijiayun.liveuibase.viewmodel.TopMenuViewModel;
import com.baijiayun.liveuibase.widgets.toolbar.ShapeChangeData;
import com.baijiayun.playback.bean.roomOutline.RoomOutlineBean;
import com.baijiayun.videoplayer.StandInVideoPlayer;
import com.baijiayun.videoplayer.bean.TripartiteScreen;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.ui.bean.SignModel;
import com.baijiayun.videoplayer.ui.component.roomoutline.PPTPointsFragment;
import com.baijiayun.videoplayer.ui.playback.ppt.PPTOutlineFragment;
import com.baijiayun.videoplayer.ui.videoplayer.CommentContract;
import com.baijiayun.videoplayer.ui.videoplayer.CommentPresenter;
import com.baijiayun.videoplayer.ui.widget.VideoMessageSendFragment;

import org.jaltavia.sdk.BRTCListener;
import org.jaltavia.sdk.adapter.vloudcore.BRTCListenerProxy;
import com.baijiayun.liveuibase.widgets.SettingSwitch;
import com.baijiayun.liveuibase.widgets.setting.fragment.SettingRoomControlFragment;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import solleto.com.shenzhi.solleto.StandIn;

/** The live and replay pieces, each through the stand-in room. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {
    /**
     * Built anew by enter in each test; live is its LiveRoom, whose public fields tests both set
     * and read.
     */
    private StandInRoomActivity room;
    private LiveRoom live;

    @Before
    public void server() {
        // Only started; the result is not kept.
        StandIn.server();
    }

    private void enter(LPConstants.LPUserType type) {
        room = Robolectric.buildActivity(StandInRoomActivity.class).setup().get();
        live = room.getLiveRoom();
        // User "7" named "小王" with the requested type; the top-menu test changes this type in
        // place.
        live.currentUser = new LPUserModel("7", "n7", "小王", type);
    }

    private static void idle() {
        // Runs every task already queued on the main looper, so observers of a value just pushed
        // have run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void letCallsComeBack() {
        StandIn.settle();
    }

    @Test
    public void questionsAreSentPulledByTabAndPublished() {
        enter(LPConstants.LPUserType.Student);
        QAViewModel qa = room.getQaViewModel();
        // generateQuestion returns null for this student's question, and its text is recorded in
        // questionsSent.
        assertNull(qa.generateQuestion("导数怎么求?"));
        assertEquals(Collections.singletonList("导数怎么求?"), live.toolBoxVM.questionsSent);
        // Loading more with status 15 records a pull request whose isSelf is 1.
        qa.loadMoreQuestions(15, true);
        assertEquals(15, live.toolBoxVM.pullRequests.get(0).status);
        assertEquals(1, live.toolBoxVM.pullRequests.get(0).isSelf);
        LPQuestionPullResModel page = new LPQuestionPullResModel();
        page.isSelf = true;
        page.list = new ArrayList<>(Collections.singletonList(item("q1", 10)));
        page.lpQuestionCategoryModel.total = 1;
        // A pull response with one item fills the question list to one entry.
        live.toolBoxVM.questionPullRes.onNext(page);
        idle();
        assertEquals(1, qa.getQuestionList().getValue().size());
        LPQuestionSendModel sent = new LPQuestionSendModel();
        sent.id = "q2";
        sent.status = 5;
        sent.lastTime = 20;
        sent.content = "导数怎么求?";
        sent.from = live.currentUser;
        sent.lpQuestionCategoryModel.total = 2;
        // A send response with id "q2" is added at index 1 and sets the scroll flag.
        live.toolBoxVM.questionSendRes.onNext(sent);
        idle();
        assertEquals("q2", qa.getQuestionList().getValue().get(1).id);
        assertTrue(qa.getNeedScroll());
        // Publishing an answer records a pub request whose status is 8 | 2, that is 10, carrying
        // the answer text.
        qa.publishAnswer("q2", "求极限");
        assertEquals(8 | 2, live.toolBoxVM.pubRequests.get(0).status);
        assertEquals("求极限", live.toolBoxVM.pubRequests.get(0).content);
    }

    private static LPQuestionPullResItem item(String id, long time) {
        // A pulled question with status 10 and the given lastTime.
        LPQuestionPullResItem item = new LPQuestionPullResItem();
        item.id = id;
        item.status = 10;
        item.lastTime = time;
        return item;
    }

    @Test
    public void slidesDrawingNeedsAuthAndClassAndSpeakingLeavesFullScreen() {
        enter(LPConstants.LPUserType.Student);
        PPTViewModel ppt = room.getPptViewModel();
        ShapeChangeData pen = new ShapeChangeData(BaseUIConstant.SelectSrc.Brush, LPConstants.PPTEditMode.ShapeMode, LPConstants.ShapeType.Doodle);
        // Without drawing authorisation a brush change only posts the live_cant_draw message.
        ppt.changeDrawing(pen);
        idle();
        assertEquals(R.string.live_cant_draw, (int) ppt.showToastMessage.getValue());
        // Granting authorisation shows the draw button and sets the router's flag; before class
        // starts a change posts live_cant_draw_class_not_start, and after requestClassStart the
        // shape goes to actionNavigateToPPTDrawing.
        live.speakQueueVM.studentDrawingAuth.onNext(true);
        StandIn.await("drawing auth", () -> Boolean.TRUE.equals(ppt.getShowPPTDrawBtn().getValue()));
        assertTrue(room.getRouter().isGetDrawingAuth());
        ppt.changeDrawing(pen);
        idle();
        assertEquals(R.string.live_cant_draw_class_not_start, (int) ppt.showToastMessage.getValue());
        live.requestClassStart();
        ppt.changeDrawing(pen);
        assertEquals(pen, room.getRouter().actionNavigateToPPTDrawing.getValue());

        LPUserModel other = new LPUserModel("8", "n8", "小李", LPConstants.LPUserType.Student);
        // Another student's application is added to applyList and then pushed; it lands in
        // handsupList and marks the list unread.
        live.speakQueueVM.applyList.add(other);
        live.speakQueueVM.speakApply.onNext(new LPResRoomMediaControlModel(other, false, true, false, "8"));
        idle();
        assertEquals(Collections.singletonList(other), room.getRouter().handsupList.getValue());
        assertEquals(Boolean.FALSE, ppt.getHasRead().getValue());
        // Full screen is set, then a speak response for the current user clears it, sets
        // speakApplyStatus to 2 and attaches audio.
        room.getRouter().switch2FullScreen.setValue(new Pair<>(true, null));
        live.speakQueueVM.speakResponse.onNext(new LPResRoomMediaControlModel(live.currentUser, true, true, false, "t1"));
        idle();
        assertNull(room.getRouter().switch2FullScreen.getValue());
        assertEquals(2, (int) room.getRouter().speakApplyStatus.getValue());
        assertTrue(live.recorder.audioAttached);
    }

    @Test
    public void topMenuCountsClassTimeEndsClassAndRecordHandlesSpeakAndMic() {
        enter(LPConstants.LPUserType.Teacher);
        TopMenuViewModel top = room.getTopMenuViewModel();
        // classStartTime reads -1 before class, 0 after classStart, elapsed seconds after
        // realStartTime (90 s ago, so at least 90) and -2 after classEnd.
        assertEquals(-1, (int) top.getClassStartTime().getValue());
        live.classStart.onNext(0);
        idle();
        assertEquals(0, (int) top.getClassStartTime().getValue());
        live.classStarted = true;
        live.realStartTime.onNext(System.currentTimeMillis() - 90_000);
        StandIn.await("class time", () -> top.getClassStartTime().getValue() >= 90);
        // Cloud recording still running at classEnd is stopped.
        live.cloudRecordStatus = LPConstants.CloudRecordStatus.Recording;
        live.classEnd.onNext(0);
        idle();
        assertEquals(-2, (int) top.getClassStartTime().getValue());
        assertEquals(LPConstants.CloudRecordStatus.Stopped, live.cloudRecordStatus);

        // Now a student: speakApply sets status 1, and the applying timer's timeout sets it back
        // to 0 and clears speakApplying.
        live.currentUser.type = LPConstants.LPUserType.Student;
        PPTViewModel ppt = room.getPptViewModel();
        ppt.speakApply();
        assertEquals(1, (int) room.getRouter().speakApplyStatus.getValue());
        live.speakQueueVM.speakApplying.onTimeOut();
        assertEquals(0, (int) room.getRouter().speakApplyStatus.getValue());
        assertNull(live.speakQueueVM.speakApplying);
        // With raising hands forbidden, speakApply starts no application.
        live.forbidRaiseHandStatus = true;
        ppt.speakApply();
        assertNull(live.speakQueueVM.speakApplying);
        // Toggling audio attaches it and shows the audio status; toggling video shows the video
        // status.
        ppt.changeAudio();
        idle();
        assertTrue(live.recorder.audioAttached);
        assertEquals(Boolean.TRUE, ppt.getShowAudioStatus().getValue());
        ppt.changeVideo();
        idle();
        assertEquals(Boolean.TRUE, ppt.getShowVideoStatus().getValue());
    }

    private static LPLiveProductModel product(String id, String name, double price) {
        // price is twice discountPrice; the explain card's real price shows the discount, so 12
        // gives "¥12.00".
        LPLiveProductModel p = new LPLiveProductModel();
        p.id = id;
        p.name = name;
        p.price = price * 2;
        p.discountPrice = price;
        return p;
    }

    @Test
    public void shopExplainsSearchesAndHidesPrices() {
        enter(LPConstants.LPUserType.Student);
        ShopExplainFragment explain = ShopExplainFragment.Companion.newInstance();
        // The explain fragment is attached and the room entered before a product is pushed, and
        // that product fills its card.
        room.show(explain);
        room.entered();
        live.liveShowVM.productExplain.onNext(product("p1", "高数讲义", 12));
        idle();
        View view = explain.requireView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.shop_explain_product_container).getVisibility());
        assertEquals("高数讲义", ((TextView) view.findViewById(R.id.shop_explain_product_name)).getText().toString());
        assertEquals("¥12.00", ((TextView) view.findViewById(R.id.shop_explain_product_real_price)).getText().toString());

        ProductSettingFragment setting = new ProductSettingFragment();
        room.show(setting);
        // The price switch makes liveShowVM report prices hidden and hides the explain card's
        // price container.
        setting.requireView().findViewById(R.id.sw_price).performClick();
        idle();
        assertFalse(live.liveShowVM.isProductPriceVisible());
        assertEquals(View.GONE, view.findViewById(R.id.shop_explain_product_price_container).getVisibility());

        // Two products for sale; searching "英语" matches one, and the count text is awaited as
        // "共1个搜索结果".
        live.liveShowVM.setSellProducts(Arrays.asList(product("p1", "高数讲义", 12), product("p2", "英语词汇", 8)));
        SearchFragment search = new SearchFragment(new ProductAdapter.ProductCallback() {
            public void onBackToShop(androidx.fragment.app.Fragment f) {
            }

            public void onOpenProduct(LPLiveProductModel p) {
            }
        });
        room.show(search);
        View sv = search.requireView();
        ((EditText) sv.findViewById(R.id.et_search_content)).setText("英语");
        sv.findViewById(R.id.iv_start_search).performClick();
        TextView count = sv.findViewById(R.id.tv_search_result_count);
        StandIn.await("search", () -> count.getText().toString().equals("共1个搜索结果"));
        assertEquals(1, ((RecyclerView) sv.findViewById(R.id.recycler_search_result)).getAdapter().getItemCount());
        // A product with blank id and name hides the explain card.
        live.liveShowVM.productExplain.onNext(product("", "", 0));
        idle();
        assertEquals(View.GONE, view.findViewById(R.id.shop_explain_product_container).getVisibility());
    }

    /** MMKV's store is native and doesn't load on the JVM: a map in its place. */
    @Implements(MMKV.class)
    public static class ShadowMMKV {
        /**
         * Static and never cleared, so values written here stay for the rest of the JVM.
         */
        static final Map<String, Boolean> STORE = new HashMap<>();

        @Implementation
        protected static MMKV defaultMMKV() {
            // An MMKV made through its constructor taking a long, with 1L; code asking for the
            // default instance gets it, and its reads and writes go to the methods below.
            return ReflectionHelpers.callConstructor(MMKV.class, ReflectionHelpers.ClassParameter.from(long.class, 1L));
        }

        @Implementation
        protected boolean decodeBool(String key, boolean fallback) {
            // A key never written gives the caller's fallback.
            return STORE.getOrDefault(key, fallback);
        }

        @Implementation
        protected boolean encode(String key, boolean value) {
            // Reports success on every write.
            STORE.put(key, value);
            return true;
        }
    }

    @Test
    @Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
    public void roomSettingsForbidChatRaiseHandMirrorAndPip() {
        enter(LPConstants.LPUserType.Teacher);
        live.classStarted = true;
        SettingRoomControlFragment settings = new SettingRoomControlFragment();
        room.show(settings);
        View v = settings.requireView();
        SettingSwitch forbidAll = v.findViewById(R.id.bjy_base_setting_forbid_all_switch);
        // Forbid-all sets chatVM's flag and checks the switch; forbid raise hands sets
        // forbidRaiseHandStatus; mirror-open becomes selected and disabled.
        forbidAll.performClick();
        idle();
        assertTrue(live.chatVM.forbidAllChatStatus);
        assertTrue(forbidAll.isChecked());
        v.findViewById(R.id.bjy_base_setting_forbid_raise_hands_switch).performClick();
        idle();
        assertTrue(live.forbidRaiseHandStatus);
        View mirrorOn = v.findViewById(R.id.bjy_base_setting_all_horizontal_mirror_open);
        mirrorOn.performClick();
        idle();
        assertTrue(mirrorOn.isSelected());
        assertFalse(mirrorOn.isEnabled());
        SettingSwitch pip = v.findViewById(R.id.bjy_base_setting_auto_pip_switch);
        // Auto PiP starts checked; a click writes false under the key "pip" into the map.
        assertTrue(pip.isChecked());
        pip.performClick();
        assertEquals(Boolean.FALSE, ShadowMMKV.STORE.get("pip"));
    }

    @Test
    public void noteDialogAnswersAndLikesFloatAway() {
        enter(LPConstants.LPUserType.Student);
        NoteDialog note = new NoteDialog();
        note.setMainText("确定退出教室吗?");
        List<Boolean> answers = new ArrayList<>();
        // The listener records the checked flag; a tap on positive gives false and removes the
        // dialog.
        note.setOnPositiveClickListener((dialog, checked) -> answers.add(checked));
        room.show(note);
        View v = note.requireView();
        assertEquals("确定退出教室吗?", ((TextView) v.findViewById(com.baijiayun.livebase.R.id.tvMainText)).getText().toString());
        v.findViewById(com.baijiayun.livebase.R.id.tvPositive).performClick();
        idle();
        assertEquals(Collections.singletonList(false), answers);
        assertFalse(note.isAdded());

        RelativeLayout parent = new RelativeLayout(room);
        room.setContentView(parent);
        // The animated view is added to parent at start and is gone after two seconds of looper
        // clock and an idle.
        new TCPathAnimator(new TCAbstractPathAnimator.Config(90, 90, 1000, 300, 150)).start(new View(room), parent, 0);
        assertEquals(1, parent.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idle();
        assertEquals(0, parent.getChildCount());
    }

    @Test
    public void replayStopsAtSignPointsListsOutlineAndComments() {
        enter(LPConstants.LPUserType.Student);
        StandInVideoPlayer player = new StandInVideoPlayer();
        // A sign point at 30 s; tick(30) shows the sign dialog for 30 seconds and pauses the
        // player.
        room.getVideoPlayViewModel().setSignModelList(new ArrayList<>(Arrays.asList(new SignModel(30))));
        room.playback(player);
        VideoItem video = new VideoItem();
        video.tripartiteScreen = new TripartiteScreen();
        // The 60 s entry is added before the 0 s one, yet after prepare the LiveData's first entry
        // is "导言" at 0.
        video.tripartiteScreen.txt.content.addAll(Arrays.asList(new TripartiteScreen.Content(60, "极限"), new TripartiteScreen.Content(0, "导言")));
        player.play();
        player.prepare(video);
        idle();
        assertEquals("导言", room.getVideoPlayViewModel().getTripartiteScreenLiveData().getValue().txt.content.get(0).text);
        player.tick(30);
        assertEquals(30, room.getVideoPlayViewModel().getShowSignDialog().getValue().seconds);
        assertFalse(player.playing);

        PPTOutlineFragment outline = PPTOutlineFragment.Companion.newInstance(false);
        room.show(outline);
        idle();
        // Outline row 1 seeks the player to 60, the "极限" entry.
        rowOf(outline, 1).performClick();
        assertEquals(60, player.time);

        List<Integer> picked = new ArrayList<>();
        // A point at 1500 reports 2 to the click listener.
        PPTPointsFragment points = PPTPointsFragment.Companion.newInstance(Collections.singletonList(new RoomOutlineBean("第二节", 1500)));
        points.setOnItemClickListener((view, seconds) -> {
            picked.add(seconds);
            return kotlin.Unit.INSTANCE;
        });
        room.show(points);
        rowOf(points, 0).performClick();
        assertEquals(Collections.singletonList(2), picked);

        List<String> messages = new ArrayList<>();
        // Presenter for video "v9" with token "tok"; send, like and delete change the comment list
        // and show no message.
        CommentPresenter comments = new CommentPresenter(new CommentContract.View() {
            public android.content.Context getViewContext() {
                return room;
            }

            public void updateView() {
            }

            public void updateList() {
            }

            public void updateLike(int position) {
            }

            public void updateDelete(int position) {
            }

            public void showMessage(String message) {
                messages.add(message);
            }
        }, "v9", "tok", null);
        comments.subscribe();
        comments.sendComment("讲得清楚");
        assertEquals("讲得清楚", comments.getComments().get(0).content);
        comments.likeComment(comments.getComments().get(0).id, true, 0);
        assertTrue(comments.getComments().get(0).isLike);
        comments.deleteComment(comments.getComments().get(0).id, 0);
        assertTrue(comments.getComments().isEmpty());
        assertTrue(messages.isEmpty());

        // The send button is disabled while the message box is empty and enabled once it has text.
        VideoMessageSendFragment send = VideoMessageSendFragment.Companion.newInstance(true);
        room.show(send);
        View sv = send.requireView();
        assertFalse(sv.findViewById(com.baijiayun.videoplayer.ui.R.id.tvSend).isEnabled());
        ((EditText) sv.findViewById(com.baijiayun.videoplayer.ui.R.id.etMsgSend)).setText("好");
        assertTrue(sv.findViewById(com.baijiayun.videoplayer.ui.R.id.tvSend).isEnabled());
    }

    /** The row at the position of the list that is the fragment's view, laid out. */
    private static View rowOf(androidx.fragment.app.Fragment f, int position) {
        // The fragment's root view must be the RecyclerView itself; an exact 500 by 500 layout
        // binds its rows.
        RecyclerView list = (RecyclerView) f.requireView();
        int exactly = View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY);
        list.measure(exactly, exactly);
        list.layout(0, 0, 500, 500);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void brtcProxyHandsEachEventToItsListener() {
        List<String> heard = new ArrayList<>();
        // A dynamic proxy records each invoked method's name with its arguments, "[]" when there
        // are none.
        BRTCListener listener = (BRTCListener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BRTCListener.class}, (p, m, args) -> heard.add(m.getName() + (args == null ? "[]" : Arrays.toString(args))));
        BRTCListenerProxy proxy = new BRTCListenerProxy();
        // This first call comes before a listener is set and is not heard; the three after it are
        // passed on in order.
        proxy.onUserAudioAvailable("u1", true);
        proxy.setExternalListener(listener);
        proxy.onUserAudioAvailable("u1", true);
        proxy.onRemoteUserLeaveRoom("u2", 3);
        proxy.onCameraDidReady();
        idle();
        assertEquals(Arrays.asList("onUserAudioAvailable[u1, true]", "onRemoteUserLeaveRoom[u2, 3]", "onCameraDidReady[]"), heard);
    }
}
