// Stand-in for the live UI's settings page base (com.baijiayun.liveuibase.widgets.setting), not
// served: inflates the subclass's layout, gives it `$` and the room's state, and passes its
// switches on to the LiveRoom.
package com.baijiayun.liveuibase.widgets.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.utils.QueryPlus;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.liveuibase.viewmodel.RouterViewModel;

import java.util.Set;

public abstract class BaseSettingFragment extends Fragment {
    protected QueryPlus $;
    protected RouterViewModel routerViewModel;

    public abstract int getLayoutId();

    protected abstract void init(@Nullable Bundle savedInstanceState);

    /** Ends the page's subscriptions. */
    protected abstract void dispose();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        routerViewModel = new ViewModelProvider(requireActivity()).get(RouterViewModel.class);
        $ = new QueryPlus(view);
        init(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        dispose();
        super.onDestroyView();
    }

    private LiveRoom room() {
        return routerViewModel.getLiveRoom();
    }

    protected boolean isTeacherOrAssistant() {
        return room().isTeacherOrAssistant();
    }

    protected LPConstants.LPRoomType getRoomType() {
        return room().getRoomInfo().roomType;
    }

    protected boolean isClassStart() {
        return room().isClassStarted();
    }

    protected int getWebrtcType() {
        return room().getRoomInfo().webrtcType;
    }

    protected boolean getForbidRaiseHandStatus() {
        return room().getForbidRaiseHandStatus();
    }

    /** Whether all chat is forbidden. */
    protected boolean getForbidStatus() {
        return room().getChatVM().forbidAllChatStatus;
    }

    protected boolean getForbidAllAudioStatus() {
        return room().getForbidAllAudioStatus();
    }

    protected Set<String> getHorizontalMirrorModeSet() {
        return room().getSpeakQueueVM().getHorizontalMirrorModeSet();
    }

    protected Set<String> getVerticalMirrorModeSet() {
        return room().getSpeakQueueVM().getVerticalMirrorModeSet();
    }

    protected void switchForbidRaiseHand() {
        room().requestForbidRaiseHand(!room().getForbidRaiseHandStatus());
    }

    /** Forbids or allows all chat; false (nothing sent) before class starts. */
    protected boolean switchForbidStatus() {
        if (!room().isClassStarted()) return false;
        room().getChatVM().requestForbidAllChat(!getForbidStatus());
        return true;
    }

    protected void switchForbidAllAudio(boolean forbid) {
        room().requestForbidAllAudio(forbid);
    }

    protected void switchAllHorizonMirrorMode(boolean mirror) {
        room().getSpeakQueueVM().requestAllMirrorMode(mirror, null);
    }

    protected void switchAllVerticalMirrorMode(boolean mirror) {
        room().getSpeakQueueVM().requestAllMirrorMode(null, mirror);
    }
}
