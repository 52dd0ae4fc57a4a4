// Stand-in for the live SDK's room (com.baijiayun.livecore.context.LiveRoom), which is not served:
// a plain object holding the room's state, whose observables emit what the stand-in room or a test
// pushes into its subjects. Requests that the live service would answer with a broadcast change
// the state and emit that broadcast here.
package com.baijiayun.livecore.context;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livebase.models.imodels.IUserModel;
import com.baijiayun.livecore.listener.OnSpeakApplyCountDownListener;
import com.baijiayun.livecore.models.*;
import com.baijiayun.livecore.models.imodels.IMediaControlModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.subjects.PublishSubject;

public class LiveRoom {
    public LPUserModel currentUser = new LPUserModel("1", "1", "student", LPConstants.LPUserType.Student);
    public final RoomInfo roomInfo = new RoomInfo();
    public LPConstants.LPMediaType roomMediaType = LPConstants.LPMediaType.Video;
    public final PartnerConfig partnerConfig = new PartnerConfig();
    public boolean classStarted, audition, autoOpenCameraStatus, forbidRaiseHandStatus, forbidAllAudioStatus;
    public LPAdminAuthModel adminAuth;
    public LPConstants.CloudRecordStatus cloudRecordStatus = LPConstants.CloudRecordStatus.Stopped;
    public final PublishSubject<Boolean> h5PPTAuth = PublishSubject.create(), forbidAllAudio = PublishSubject.create(),
            forbidRaiseHand = PublishSubject.create();
    public final PublishSubject<LPBroadcastModel> broadcastBegin = PublishSubject.create();
    public final PublishSubject<Integer> classStart = PublishSubject.create(), classEnd = PublishSubject.create();
    public final PublishSubject<Long> realStartTime = PublishSubject.create();
    public final PublishSubject<LPAdminAuthModel> adminAuthChange = PublishSubject.create();
    public final SpeakQueueVM speakQueueVM = new SpeakQueueVM();
    public final Recorder recorder = new Recorder();
    public final Player player = new Player();
    public final OnlineUserVM onlineUserVM = new OnlineUserVM();
    public final ToolBoxVM toolBoxVM = new ToolBoxVM();
    public final ChatVM chatVM = new ChatVM();
    public final LiveShowVM liveShowVM = new LiveShowVM();

    public static class RoomInfo {
        public LPConstants.LPRoomType roomType = LPConstants.LPRoomType.Multi;
        /** 0: no WebRTC. */
        public int webrtcType = 1;

        public LPConstants.LPRoomType getRoomType() {
            return roomType;
        }
    }

    public static class PartnerConfig {
        public String productSpeakBtnText;
        public boolean enableLiveSellrecommendProductPopup, enableSwitchMirrorMode = true, studentDrawEnabled = true;
        public final PacketLossRate packetLossRate = new PacketLossRate();
    }

    public static class PacketLossRate {
        /** Ascending loss thresholds (%) of good, normal, bad. */
        public List<Double> packetLossRateLevel = new ArrayList<>();
    }

    public IUserModel getCurrentUser() {
        return currentUser;
    }

    public RoomInfo getRoomInfo() {
        return roomInfo;
    }

    public LPConstants.LPMediaType getRoomMediaType() {
        return roomMediaType;
    }

    public PartnerConfig getPartnerConfig() {
        return partnerConfig;
    }

    private boolean staff() {
        return currentUser.type == LPConstants.LPUserType.Teacher || currentUser.type == LPConstants.LPUserType.Assistant;
    }

    public boolean isTeacherOrAssistant() {
        return staff() && currentUser.group == 0;
    }

    /** A teacher or assistant of one group. */
    public boolean isGroupTeacherOrAssistant() {
        return staff() && currentUser.group != 0;
    }

    public boolean isClassStarted() {
        return classStarted;
    }

    public boolean isAudition() {
        return audition;
    }

    public boolean getAutoOpenCameraStatus() {
        return autoOpenCameraStatus;
    }

    public boolean getForbidRaiseHandStatus() {
        return forbidRaiseHandStatus;
    }

    public boolean getForbidAllAudioStatus() {
        return forbidAllAudioStatus;
    }

    public LPAdminAuthModel getAdminAuth() {
        return adminAuth;
    }

    /**
     * In this stub the class starts at once: the flag is set and classStart and realStartTime emit
     * on the caller's thread, with no round trip, unlike the live SDK, which sends the request to
     * the live service.
     */
    public void requestClassStart() {
        classStarted = true;
        classStart.onNext(0);
        realStartTime.onNext(System.currentTimeMillis());
    }

    /**
     * This stub only stores the status; no cloud recording starts and nothing is emitted, unlike
     * the live SDK, which asks the live service to record.
     */
    public void requestCloudRecord(LPConstants.CloudRecordStatus status) {
        cloudRecordStatus = status;
    }

    public void requestForbidRaiseHand(boolean forbid) {
        forbidRaiseHandStatus = forbid;
        forbidRaiseHand.onNext(forbid);
    }

    public void requestForbidAllAudio(boolean forbid) {
        forbidAllAudioStatus = forbid;
        forbidAllAudio.onNext(forbid);
    }

    public Observable<Boolean> getObservableOfH5PPTAuth() {
        return h5PPTAuth;
    }

    public Observable<LPBroadcastModel> getObservableOfBroadcastBegin() {
        return broadcastBegin;
    }

    public Observable<Integer> getObservableOfClassStart() {
        return classStart;
    }

    public Observable<Integer> getObservableOfClassEnd() {
        return classEnd;
    }

    public Observable<Long> getObservableOfRealStartTime() {
        return realStartTime;
    }

    public Observable<LPAdminAuthModel> getObservableOfAdminAuth() {
        return adminAuthChange;
    }

    public Observable<Boolean> getObservableOfForbidAllAudioStatus() {
        return forbidAllAudio;
    }

    public Observable<Boolean> getObservableOfForbidRaiseHand() {
        return forbidRaiseHand;
    }

    public SpeakQueueVM getSpeakQueueVM() {
        return speakQueueVM;
    }

    public Recorder getRecorder() {
        return recorder;
    }

    public Player getPlayer() {
        return player;
    }

    public OnlineUserVM getOnlineUserVM() {
        return onlineUserVM;
    }

    public ToolBoxVM getToolBoxVM() {
        return toolBoxVM;
    }

    public ChatVM getChatVM() {
        return chatVM;
    }

    public LiveShowVM getLiveShowVM() {
        return liveShowVM;
    }

    /** Hand-ups, speak answers, invitations, drawing rights and mirror modes. */
    public static class SpeakQueueVM {
        public final List<IUserModel> applyList = new ArrayList<>();
        public final PublishSubject<IMediaControlModel> speakApply = PublishSubject.create(), speakApplyDeny = PublishSubject.create(),
                mediaDeny = PublishSubject.create(), speakResponse = PublishSubject.create(), mediaControl = PublishSubject.create();
        public final PublishSubject<LPSpeakInviteModel> speakInvite = PublishSubject.create();
        public final PublishSubject<Boolean> studentDrawingAuth = PublishSubject.create(), micApply = PublishSubject.create();
        public final PublishSubject<LPMirrorModeModel> mirrorMode = PublishSubject.create();
        public final Set<String> horizontalMirrorModeSet = new HashSet<>(), verticalMirrorModeSet = new HashSet<>();
        /** The pending hand-up's countdown; null when none is pending. */
        public OnSpeakApplyCountDownListener speakApplying;
        public int speakInviteAnswer = -1;
        private LPMirrorModeModel allMirror = new LPMirrorModeModel();

        public List<IUserModel> getApplyList() {
            return applyList;
        }

        public Observable<IMediaControlModel> getObservableOfSpeakApply() {
            return speakApply;
        }

        public Observable<IMediaControlModel> getObservableOfSpeakApplyDeny() {
            return speakApplyDeny;
        }

        public Observable<IMediaControlModel> getObservableOfMediaDeny() {
            return mediaDeny;
        }

        public Observable<IMediaControlModel> getObservableOfSpeakResponse() {
            return speakResponse;
        }

        public Observable<IMediaControlModel> getObservableOfMediaControl() {
            return mediaControl;
        }

        public Observable<LPSpeakInviteModel> getObservableOfSpeakInvite() {
            return speakInvite;
        }

        public PublishSubject<Boolean> getPublishSubjectOfStudentDrawingAuth() {
            return studentDrawingAuth;
        }

        public Observable<Boolean> getObservableOfMicApply() {
            return micApply;
        }

        public Observable<LPMirrorModeModel> getObservableOfMirrorMode() {
            return mirrorMode;
        }

        public Set<String> getHorizontalMirrorModeSet() {
            return horizontalMirrorModeSet;
        }

        public Set<String> getVerticalMirrorModeSet() {
            return verticalMirrorModeSet;
        }

        /**
         * This stub only keeps the listener: nothing is sent and the listener is never called, so
         * the hand-up stays pending until cancelSpeakApply. The live SDK sends the hand-up to the
         * room.
         */
        public void requestSpeakApply(OnSpeakApplyCountDownListener listener) {
            speakApplying = listener;
        }

        public void cancelSpeakApply() {
            speakApplying = null;
        }

        public void sendSpeakInvite(int confirm) {
            speakInviteAnswer = confirm;
        }

        /** Mirrors every user's video one way (null: as it is); the service answers with a to-all event. */
        public void requestAllMirrorMode(Boolean horizon, Boolean vertical) {
            LPMirrorModeModel m = new LPMirrorModeModel();
            m.isToAll = true;
            m.horizonMirrorMode = horizon != null ? (horizon ? 1 : 0) : allMirror.horizonMirrorMode;
            m.verticalMirrorMode = vertical != null ? (vertical ? 1 : 0) : allMirror.verticalMirrorMode;
            mirrorMode.onNext(allMirror = m);
        }
    }

    /** The local publisher: mic and camera. */
    public static class Recorder {
        public boolean publishing, audioAttached, videoAttached;
        public final PublishSubject<Boolean> cameraOn = PublishSubject.create(), micOn = PublishSubject.create();
        public final PublishProcessor<BJYStats> upPacketLossRate = PublishProcessor.create();

        public static class BJYStats {
            public double videoPacketsLostRateSent, audioPacketsLostRateSent;
        }

        public boolean isAudioAttached() {
            return audioAttached;
        }

        public boolean isVideoAttached() {
            return videoAttached;
        }

        /**
         * This stub only sets the flag; no camera or microphone stream is published, unlike the
         * live SDK's recorder.
         */
        public void publish() {
            publishing = true;
        }

        public void stopPublishing() {
            publishing = false;
            if (audioAttached) micOn.onNext(audioAttached = false);
            if (videoAttached) cameraOn.onNext(videoAttached = false);
        }

        public void attachAudio() {
            publishing = true;
            micOn.onNext(audioAttached = true);
        }

        public void attachVideo() {
            publishing = true;
            cameraOn.onNext(videoAttached = true);
        }

        public void detachAudio() {
            micOn.onNext(audioAttached = false);
        }

        public void detachVideo() {
            cameraOn.onNext(videoAttached = false);
        }

        public Observable<Boolean> getObservableOfCameraOn() {
            return cameraOn;
        }

        public Observable<Boolean> getObservableOfMicOn() {
            return micOn;
        }

        public Flowable<BJYStats> getObservableOfUpPacketLossRate() {
            return upPacketLossRate;
        }
    }

    public static class Player {
        public final PublishProcessor<RemoteStreamStats> downLinkLossRate = PublishProcessor.create();

        public static class RemoteStreamStats {
            public double receivedVideoLostRate;
        }

        public Flowable<RemoteStreamStats> getObservableOfDownLinkLossRate() {
            return downLinkLossRate;
        }
    }

    /** Users brought on and off the stage by the teacher. */
    public static class OnlineUserVM {
        public final PublishSubject<IMediaControlModel> activeUserAdd = PublishSubject.create(), activeUserRemove = PublishSubject.create(),
                activeUserAddDeny = PublishSubject.create();

        public PublishSubject<IMediaControlModel> getPublishSubjectOfActiveUserAdd() {
            return activeUserAdd;
        }

        public PublishSubject<IMediaControlModel> getPublishSubjectOfActiveUserRemove() {
            return activeUserRemove;
        }

        public PublishSubject<IMediaControlModel> getPublishSubjectOfActiveUserAddDeny() {
            return activeUserAddDeny;
        }
    }

    /** Questions and answers: requests are kept in order; answers come through the subjects. */
    public static class ToolBoxVM {
        public final List<String> questionsSent = new ArrayList<>();
        public final List<LPQuestionPullReqModel> pullRequests = new ArrayList<>();
        public final List<LPQuestionPubTriggerModel> pubRequests = new ArrayList<>();
        public final PublishSubject<LPQuestionPullResModel> questionPullRes = PublishSubject.create();
        public final PublishSubject<LPQuestionPubModel> questionPub = PublishSubject.create();
        public final PublishSubject<LPQuestionSendModel> questionSendRes = PublishSubject.create();

        /**
         * This stub records the question and returns null (no error), but sends nothing, unlike
         * the live SDK, which sends the question to the live service. No reply arrives on
         * questionSendRes unless a test pushes one.
         */
        public com.baijiayun.livebase.context.LPError requestQuestionSend(String content) {
            questionsSent.add(content);
            return null;
        }

        public com.baijiayun.livebase.context.LPError requestQuestionPullReq(LPQuestionPullReqModel request) {
            pullRequests.add(request);
            return null;
        }

        public void requestQuestionPub(LPQuestionPubTriggerModel model) {
            pubRequests.add(model);
        }

        public Observable<LPQuestionPullResModel> getObservableOfQuestionPullRes() {
            return questionPullRes;
        }

        public Observable<LPQuestionPubModel> getObservableOfQuestionPub() {
            return questionPub;
        }

        public Observable<LPQuestionSendModel> getObservableOfQuestionSendRes() {
            return questionSendRes;
        }
    }

    public static class ChatVM {
        public boolean forbidAllChatStatus;
        public final PublishSubject<LPRoomForbidChatResult> forbidAllChat = PublishSubject.create();

        public void requestForbidAllChat(boolean forbid) {
            forbidAllChatStatus = forbid;
            forbidAllChat.onNext(new LPRoomForbidChatResult(LPConstants.LPForbidChatType.TYPE_ALL, forbid));
        }

        public Observable<LPRoomForbidChatResult> getObservableOfForbidAllChatStatus() {
            return forbidAllChat;
        }
    }

    /** The live shop: products on sale, the one being explained, price visibility. */
    public static class LiveShowVM {
        private boolean productPriceVisible = true;
        private List<LPLiveProductModel> products = Collections.emptyList();
        public final PublishSubject<Boolean> productPriceVisibleChange = PublishSubject.create();
        public final PublishSubject<List<LPLiveProductModel>> sellProducts = PublishSubject.create();
        public final PublishSubject<LPLiveProductModel> productExplain = PublishSubject.create();

        public static class SearchResult {
            public final List<LPLiveProductModel> productModels;

            SearchResult(List<LPLiveProductModel> productModels) {
                this.productModels = productModels;
            }
        }

        public boolean isProductPriceVisible() {
            return productPriceVisible;
        }

        public void setProductPriceVisible(boolean visible) {
            productPriceVisible = visible;
            productPriceVisibleChange.onNext(visible);
        }

        public void setSellProducts(List<LPLiveProductModel> list) {
            products = new ArrayList<>(list);
            sellProducts.onNext(products);
        }

        public Observable<Boolean> getObservableOfProductPriceVisible() {
            return productPriceVisibleChange;
        }

        public Observable<List<LPLiveProductModel>> getObservableOfSellProducts() {
            return sellProducts;
        }

        public Observable<LPLiveProductModel> getObservableOfProductExplain() {
            return productExplain;
        }

        /** The products on sale whose name holds the keyword. */
        public Observable<SearchResult> getObservableOfSearchResults(String keyword) {
            List<LPLiveProductModel> found = new ArrayList<>();
            for (LPLiveProductModel p : products) if (p.name != null && p.name.contains(keyword)) found.add(p);
            return Observable.just(new SearchResult(found));
        }
    }
}
