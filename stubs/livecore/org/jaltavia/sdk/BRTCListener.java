// Stand-in for the BRTC engine's listener (org.jaltavia.sdk, the live SDK's RTC core, not served):
// the callbacks the engine calls, as BRTCListenerProxy passes them on.
package org.jaltavia.sdk;

import android.os.Bundle;

import java.util.ArrayList;

import org.jaltavia.sdk.model.output.BRTCStatistics;

public interface BRTCListener {
    void onAudioRecordSilencedNotify(boolean isSilenced);
    void onAudioRouteChange(BRTCDef.BRTCAudioRoute route);
    void onCameraDidReady();
    void onConnectionLost();
    void onTryToReconnect();
    void onConnectionRecovery();
    void onControlStreamFailed(String userId, int errorCode, int errType, boolean isSubCloud);
    void onEnterRoom(long result);
    void onError(int errCode, String errMsg, Bundle extraInfo);
    void onExitRoom(int reason);
    void onFirstAudioFrame(String userId);
    void onFirstVideoFrame(String userId, int streamType, int status, int reason);
    void onLocalVideoFallback(boolean isFallback);
    void onMicDidReady();
    void onMissCustomCmdMsg(String userId, int cmdID, int errCode, int missed);
    void onQueryUser(String queryKey, String[] userIdArray, String[] userInfoArray);
    void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message);
    void onRecvSEIMsg(String userId, byte[] message);
    void onRemoteUserEnterRoom(String userId);
    void onRemoteUserLeaveRoom(String userId, int reason);
    void onRemoteVideoFallback(String userId, boolean isFallback);
    void onRoomSynced(String reqKey);
    void onScreenCapturePaused();
    void onScreenCaptureResumed();
    void onScreenCaptureStarted();
    void onScreenCaptureStoped(int reason);
    void onSendFirstLocalAudioFrame();
    void onSendFirstLocalVideoFrame(int streamType);
    void onStatistics(BRTCStatistics statistics);
    void onSwitchRole(int errCode, String errMsg);
    void onUserAudioAvailable(String userId, boolean isAudioAvailable);
    void onUserListPageNotify(boolean hasNextPage);
    void onUserSubStreamAvailable(String userId, boolean isSubStreamAvailable);
    void onUserVideoAvailable(String userId, boolean isVideoAvailable);
    void onUserVoiceVolume(ArrayList<BRTCDef.BRTCVolumeInfo> userVolumes, int totalVolume);
}
