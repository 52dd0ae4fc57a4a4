// Stand-in for the live UI's router (com.baijiayun.liveuibase.viewmodel), not served: the view model
// the room's pieces share through the room activity. It holds the LiveRoom and the actions the
// pieces ask of the room (attach the local camera or mic, open the drawing tools, full screen).
package com.baijiayun.liveuibase.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.baijiayun.livebase.models.imodels.IUserModel;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.liveuibase.speaklist.Switchable;
import com.baijiayun.liveuibase.utils.UtilsKt;
import com.baijiayun.liveuibase.widgets.toolbar.ShapeChangeData;

import java.util.List;

import kotlin.Pair;

public class RouterViewModel extends ViewModel {
    public enum QATabStatus {
        AllStatus, ToAnswer, ToPublish, Published
    }

    private LiveRoom liveRoom;
    public boolean supportLiveShow, liveEE, activeUserAdd, getDrawingAuth;
    public final MutableLiveData<List<IUserModel>> handsupList = new MutableLiveData<>();
    /** 0 not speaking, 1 hand up, 2 speaking. */
    public final MutableLiveData<Integer> speakApplyStatus = new MutableLiveData<>();
    public final MutableLiveData<Boolean> actionAttachLocalVideo = new MutableLiveData<>(), actionAttachLocalAudio = new MutableLiveData<>(),
            actionAttachLocalAVideo = new MutableLiveData<>(), actionNavigateToMain = new MutableLiveData<>();
    public final MutableLiveData<ShapeChangeData> actionNavigateToPPTDrawing = new MutableLiveData<>();
    /** (full screen?, the view shown full screen); null when left. */
    public final MutableLiveData<Pair<Boolean, Switchable>> switch2FullScreen = new MutableLiveData<>();

    public LiveRoom getLiveRoom() {
        return liveRoom;
    }

    public void setLiveRoom(LiveRoom liveRoom) {
        this.liveRoom = liveRoom;
    }

    public MutableLiveData<List<IUserModel>> getHandsupList() {
        return handsupList;
    }

    public MutableLiveData<Integer> getSpeakApplyStatus() {
        return speakApplyStatus;
    }

    public MutableLiveData<Boolean> getActionAttachLocalVideo() {
        return actionAttachLocalVideo;
    }

    public MutableLiveData<Boolean> getActionAttachLocalAudio() {
        return actionAttachLocalAudio;
    }

    public MutableLiveData<Boolean> getActionAttachLocalAVideo() {
        return actionAttachLocalAVideo;
    }

    public MutableLiveData<Boolean> getActionNavigateToMain() {
        return actionNavigateToMain;
    }

    public MutableLiveData<ShapeChangeData> getActionNavigateToPPTDrawing() {
        return actionNavigateToPPTDrawing;
    }

    public MutableLiveData<Pair<Boolean, Switchable>> getSwitch2FullScreen() {
        return switch2FullScreen;
    }

    public boolean isSupportLiveShow() {
        return supportLiveShow;
    }

    public boolean isLiveEE() {
        return liveEE;
    }

    public void setActiveUserAdd(boolean added) {
        activeUserAdd = added;
    }

    public boolean isGetDrawingAuth() {
        return getDrawingAuth;
    }

    public void setGetDrawingAuth(boolean auth) {
        getDrawingAuth = auth;
    }

    public boolean isEnableDrawing() {
        return UtilsKt.isEnableDrawing(liveRoom);
    }

    /** Staff draw when drawing is on; students once given the right to. */
    public boolean canStudentDraw() {
        return isEnableDrawing() && (UtilsKt.isAdmin(liveRoom) || getDrawingAuth);
    }

    public void exitFullScreen() {
        switch2FullScreen.setValue(null);
    }
}
