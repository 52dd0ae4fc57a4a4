/*
 * Relays every engine callback to an application listener on the main thread. Each on* method
 * captures its arguments in a lambda and posts it through HandlerManager, so the calling thread
 * only queues work. When the task runs, the matching dispatch* method reads the volatile
 * externalListener once and calls the same callback on it, or drops the event if no listener is
 * set. setExternalListener can replace or clear that listener at any moment. The listener is read
 * when the task runs, not when the event arrives, so an event raised before a swap goes to
 * whichever listener is set at delivery time.
 */
package org.jaltavia.sdk.adapter.vloudcore;

import android.os.Bundle;

import java.util.ArrayList;

import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.BRTCListener;
import org.jaltavia.sdk.model.output.BRTCStatistics;
import org.jaltavia.sdk.utils.HandlerManager;

/**
 * Forwards every callback to the external listener on the main thread.
 */
public class BRTCListenerProxy implements BRTCListener {

    private static final String TAG = "BRTCListenerProxy";
    /**
     * Written by setExternalListener on any thread and read inside tasks on the main thread;
     * volatile makes the latest write visible to those tasks, and null means every event is
     * discarded.
     */
    private volatile BRTCListener externalListener;

    /**
     * Sets the pattern shared by every override below: post a task through runTaskOnMainThread and
     * return at once. The listener is not called on the engine's thread, so a slow listener cannot
     * block the caller that raised the event.
     */
    @Override
    public void onAudioRecordSilencedNotify(boolean isSilenced) {
        // The lambda captures isSilenced by value, so the flag delivered later is the one passed
        // in here, whatever the engine does next.
        runTaskOnMainThread(() -> {
            dispatchAudioRecordSilencedNotify(isSilenced);
        });
    }

    @Override
    public void onAudioRouteChange(BRTCDef.BRTCAudioRoute route) {
        runTaskOnMainThread(() -> {
            dispatchAudioRouteChange(route);
        });
    }

    @Override
    public void onCameraDidReady() {
        runTaskOnMainThread(() -> {
            dispatchCameraDidReady();
        });
    }

    @Override
    public void onConnectionLost() {
        // Connection events (lost, try to reconnect, recovery) each post their own task; whether
        // they reach the listener in the order raised depends on how HandlerManager schedules
        // tasks.
        runTaskOnMainThread(() -> {
            dispatchConnectionLost();
        });
    }

    @Override
    public void onTryToReconnect() {
        runTaskOnMainThread(() -> {
            dispatchTryToReconnect();
        });
    }
    @Override
    public void onConnectionRecovery() {
        runTaskOnMainThread(() -> {
            dispatchConnectionRecovery();
        });
    }

    @Override
    public void onControlStreamFailed(String userId, int errorCode, int errType, boolean isSubCloud) {
        // All four arguments are captured as given and forwarded unchanged; userId may be null,
        // because nothing here checks it.
        runTaskOnMainThread(() -> {
            dispatchControlStreamFailed(userId, errorCode, errType, isSubCloud);
        });
    }

    @Override
    public void onEnterRoom(long result) {
        // The long result is passed through without narrowing to int, so values outside the int
        // range reach the listener intact.
        runTaskOnMainThread(() -> {
            dispatchEnterRoom(result);
        });
    }

    @Override
    public void onError(int errCode, String errMsg, Bundle extraInfo) {
        // extraInfo is a Bundle captured by reference; the listener sees its contents as they are
        // when the task runs, not as they were when onError was called.
        runTaskOnMainThread(() -> {
            dispatchError(errCode, errMsg, extraInfo);
        });
    }

    @Override
    public void onExitRoom(int reason) {
        runTaskOnMainThread(() -> {
            dispatchExitRoom(reason);
        });
    }

    @Override
    public void onFirstAudioFrame(String userId) {
        runTaskOnMainThread(() -> {
            dispatchFirstAudioFrame(userId);
        });
    }

    @Override
    public void onFirstVideoFrame(String userId, int streamType, int status, int reason) {
        runTaskOnMainThread(() -> {
            dispatchFirstVideoFrame(userId, streamType, status, reason);
        });
    }

    @Override
    public void onLocalVideoFallback(boolean isFallback) {
        runTaskOnMainThread(() -> {
            dispatchLocalVideoFallback(isFallback);
        });
    }

    @Override
    public void onMicDidReady() {
        runTaskOnMainThread(() -> {
            dispatchMicDidReady();
        });
    }

    @Override
    public void onMissCustomCmdMsg(String userId, int cmdID, int errCode, int missed) {
        runTaskOnMainThread(() -> {
            dispatchMissCustomCmdMsg(userId, cmdID, errCode, missed);
        });
    }

    @Override
    public void onQueryUser(String queryKey, String[] userIdArray, String[] userInfoArray) {
        // Both arrays are captured by reference and this class makes no copy, so the listener
        // reads whatever the arrays hold at delivery time.
        runTaskOnMainThread(() -> {
            dispatchQueryUser(queryKey, userIdArray, userInfoArray);
        });
    }

    @Override
    public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {
        // The message byte array is forwarded by reference, not copied; if the producer reuses the
        // buffer before the main-thread task runs, the listener reads the newer contents.
        runTaskOnMainThread(() -> {
            dispatchRecvCustomCmdMsg(userId, cmdID, seq, message);
        });
    }

    @Override
    public void onRecvSEIMsg(String userId, byte[] message) {
        // Same by-reference capture as onRecvCustomCmdMsg: the listener gets the same byte[]
        // instance that was passed here.
        runTaskOnMainThread(() -> {
            dispatchRecvSEIMsg(userId, message);
        });
    }

    @Override
    public void onRemoteUserEnterRoom(String userId) {
        runTaskOnMainThread(() -> {
            dispatchRemoteUserEnterRoom(userId);
        });
    }

    @Override
    public void onRemoteUserLeaveRoom(String userId, int reason) {
        runTaskOnMainThread(() -> {
            dispatchRemoteUserLeaveRoom(userId, reason);
        });
    }

    @Override
    public void onRemoteVideoFallback(String userId, boolean isFallback) {
        runTaskOnMainThread(() -> {
            dispatchRemoteVideoFallback(userId, isFallback);
        });
    }

    @Override
    public void onRoomSynced(String reqKey) {
        runTaskOnMainThread(() -> {
            dispatchRoomSynced(reqKey);
        });
    }

    @Override
    public void onScreenCapturePaused() {
        runTaskOnMainThread(() -> {
            dispatchScreenCapturePaused();
        });
    }

    @Override
    public void onScreenCaptureResumed() {
        runTaskOnMainThread(() -> {
            dispatchScreenCaptureResumed();
        });
    }

    @Override
    public void onScreenCaptureStarted() {
        runTaskOnMainThread(() -> {
            dispatchScreenCaptureStarted();
        });
    }

    @Override
    public void onScreenCaptureStoped(int reason) {
        runTaskOnMainThread(() -> {
            dispatchScreenCaptureStoped(reason);
        });
    }

    @Override
    public void onSendFirstLocalAudioFrame() {
        runTaskOnMainThread(() -> {
            dispatchSendFirstLocalAudioFrame();
        });
    }

    @Override
    public void onSendFirstLocalVideoFrame(int streamType) {
        runTaskOnMainThread(() -> {
            dispatchSendFirstLocalVideoFrame(streamType);
        });
    }

    @Override
    public void onStatistics(BRTCStatistics statistics) {
        // The statistics object is captured by reference, so any change made to it after this call
        // and before delivery is visible to the listener.
        runTaskOnMainThread(() -> {
            dispatchStatistics(statistics);
        });
    }

    @Override
    public void onSwitchRole(int errCode, String errMsg) {
        runTaskOnMainThread(() -> {
            dispatchSwitchRole(errCode, errMsg);
        });
    }

    @Override
    public void onUserAudioAvailable(String userId, boolean isAudioAvailable) {
        runTaskOnMainThread(() -> {
            dispatchUserAudioAvailable(userId, isAudioAvailable);
        });
    }

    @Override
    public void onUserListPageNotify(boolean hasNextPage) {
        runTaskOnMainThread(() -> {
            dispatchUserListPageNotify(hasNextPage);
        });
    }

    @Override
    public void onUserSubStreamAvailable(String userId, boolean isSubStreamAvailable) {
        runTaskOnMainThread(() -> {
            dispatchUserSubStreamAvailable(userId, isSubStreamAvailable);
        });
    }

    @Override
    public void onUserVideoAvailable(String userId, boolean isVideoAvailable) {
        runTaskOnMainThread(() -> {
            dispatchUserVideoAvailable(userId, isVideoAvailable);
        });
    }

    @Override
    public void onUserVoiceVolume(ArrayList<BRTCDef.BRTCVolumeInfo> userVolumes, int totalVolume) {
        // The ArrayList is handed over as the same instance, not a copy, so the listener and the
        // caller share it until the task has run.
        runTaskOnMainThread(() -> {
            dispatchUserVoiceVolume(userVolumes, totalVolume);
        });

    }

    /**
     * The only place where callbacks leave this class for HandlerManager's main-thread runner;
     * changing the threading policy here changes it for all of the callbacks above at once.
     */
    private void runTaskOnMainThread(Runnable runnable) {
        HandlerManager.instance().runTaskOnMainThread(runnable);
    }

    private void dispatchAudioRecordSilencedNotify(boolean isSilenced) {
        // Reads the volatile field once into a local so the null check and the call use the same
        // reference. Without this, a concurrent setExternalListener(null) between the check and
        // the call could cause a NullPointerException.
        BRTCListener externalListener = this.externalListener;
        // With no listener attached, the event is dropped silently; it is neither queued nor
        // replayed when a listener is set later.
        if (externalListener != null) {
            externalListener.onAudioRecordSilencedNotify(isSilenced);
        }
    }

    private void dispatchAudioRouteChange(BRTCDef.BRTCAudioRoute route) {
        // Same read-once-then-check pattern as dispatchAudioRecordSilencedNotify; route is
        // forwarded even if null, because only the listener is checked.
        BRTCListener externalListener = this.externalListener;
        if (externalListener != null) {
            externalListener.onAudioRouteChange(route);
        }
    }

    private void dispatchCameraDidReady() {
        BRTCListener externalListener = this.externalListener;
        if (externalListener != null) {
            externalListener.onCameraDidReady();
        }
    }

    private void dispatchConnectionLost() {
        // Runs on the main thread inside the posted task, so the listener read here is the one set
        // at delivery time, not when onConnectionLost was raised.
        BRTCListener externalListener = this.externalListener;
        if (externalListener != null) {
            externalListener.onConnectionLost();
        }
    }

    private void dispatchTryToReconnect() {
        BRTCListener externalListener = this.externalListener;
        if (externalListener != null) {
            externalListener.onTryToReconnect();
        }
    }

    private void dispatchConnectionRecovery() {
        BRTCListener externalListener = this.externalListener;
        if (externalListener != null) {
            externalListener.onConnectionRecovery();
        }
    }

    private void dispatchControlStreamFailed(String userId, int errorCode, int errType, boolean isSubCloud) {
        // Every dispatch method follows this shape: copy the field, test it for null, forward the
        // arguments unchanged; none of them validates the arguments.
        BRTCListener externalListener = this.externalListener;
        if (externalListener != null) {
            externalListener.onControlStreamFailed(userId, errorCode, errType, isSubCloud);
        }
    }

    private void dispatchEnterRoom(long result) {
        // Example: if onEnterRoom is posted and setExternalListener(other) runs before the task
        // does, other receives onEnterRoom, not the listener that was set when the event arrived.
        BRTCListener externalListener = this.externalListener;
        if (externalListener != null) {
            externalListener.onEnterRoom(result);
        }
    }

    private void dispatchError(int errCode, String errMsg, Bundle extraInfo) {
        // Any exception thrown by the listener's onError is not caught here, so it propagates out
        // of the posted task.
        BRTCListener externalListener = this.externalListener;
        if (externalListener != null) {
            externalListener.onError(errCode, errMsg, extraInfo);
        }
    }

    private void dispatchExitRoom(int reason) {
        BRTCListener externalListener = this.externalListener;
        if (externalListener != null) {
            externalListener.onExitRoom(reason);
        }
    }

    private void dispatchFirstAudioFrame(String userId) {
        BRTCListener externalListener = this.externalListener;
        if (externalListener != null) {
            externalListener.onFirstAudioFrame(userId);
        }
    }

    private void dispatchFirstVideoFrame(String userId, int streamType, int status, int reason) {
        BRTCListener externalListener = this.externalListener;
        if (externalListener != null) {
            externalListener.onFirstVideoFrame(userId, streamType, status, reason);
        }
    }

    private void dispatchLocalVideoFallback(boolean isFallback) {
        BRTCListener externalListener = this.externalListener;
        if (externalListener != null) {
            externalListener.onLocalVideoFallback(isFallback);
        }
    }

    private void dispatchMicDidReady() {
        BRTCListener externalListener = this.externalListener;
        if (externalListener != null) {
            externalListener.onMicDidReady();
        }
    }

    private void dispatchMissCustomCmdMsg(String userId, int cmdID, int errCode, int missed) {
        // The four ints are forwarded in the same order they arrived; the order of arguments must
        // match BRTCListener.onMissCustomCmdMsg.
        BRTCListener externalListener = this.externalListener;
        if (externalListener != null) {
            externalListener.onMissCustomCmdMsg(userId, cmdID, errCode, missed);
        }
    }

    private void dispatchQueryUser(String queryKey, String[] userIdArray, String[] userInfoArray) {
        BRTCListener externalListener = this.externalListener;
        if (externalListener != null) {
            externalListener.onQueryUser(queryKey, userIdArray, userInfoArray);
        }
    }

    private void dispatchRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {
        // Receives the same byte[] instance that onRecvCustomCmdMsg captured, so no copy exists
        // between the engine and the listener.
        BRTCListener externalListener = this.externalListener;
        if (externalListener != null) {
            externalListener.onRecvCustomCmdMsg(userId, cmdID, seq, message);
        }
    }

    private void dispatchRecvSEIMsg(String userId, byte[] message) {
        BRTCListener externalListener = this.externalListener;
        if (externalListener != null) {
            externalListener.onRecvSEIMsg(userId, message);
        }
    }

    private void dispatchRemoteUserEnterRoom(String userId) {
        BRTCListener externalListener = this.externalListener;
        if (externalListener != null) {
            externalListener.onRemoteUserEnterRoom(userId);
        }
    }

    private void dispatchRemoteUserLeaveRoom(String userId, int reason) {
        // The leave reason is forwarded unchanged; no mapping from engine codes to other values
        // happens in this class.
        BRTCListener externalListener = this.externalListener;
        if (externalListener != null) {
            externalListener.onRemoteUserLeaveRoom(userId, reason);
        }
    }

    private void dispatchRemoteVideoFallback(String userId, boolean isFallback) {
        BRTCListener externalListener = this.externalListener;
        if (externalListener != null) {
            externalListener.onRemoteVideoFallback(userId, isFallback);
        }
    }

    private void dispatchRoomSynced(String reqKey) {
        BRTCListener externalListener = this.externalListener;
        if (externalListener != null) {
            externalListener.onRoomSynced(reqKey);
        }
    }

    private void dispatchScreenCapturePaused() {
        BRTCListener externalListener = this.externalListener;
        if (externalListener != null) {
            externalListener.onScreenCapturePaused();
        }
    }

    private void dispatchScreenCaptureResumed() {
        BRTCListener externalListener = this.externalListener;
        if (externalListener != null) {
            externalListener.onScreenCaptureResumed();
        }
    }

    private void dispatchScreenCaptureStarted() {
        BRTCListener externalListener = this.externalListener;
        if (externalListener != null) {
            externalListener.onScreenCaptureStarted();
        }
    }

    private void dispatchScreenCaptureStoped(int reason) {
        // Forwards to onScreenCaptureStoped, spelled as the interface declares it; renaming either
        // the override or this call requires the interface to change too.
        BRTCListener externalListener = this.externalListener;
        if (externalListener != null) {
            externalListener.onScreenCaptureStoped(reason);
        }
    }

    private void dispatchSendFirstLocalAudioFrame() {
        BRTCListener externalListener = this.externalListener;
        if (externalListener != null) {
            externalListener.onSendFirstLocalAudioFrame();
        }
    }

    private void dispatchSendFirstLocalVideoFrame(int streamType) {
        BRTCListener externalListener = this.externalListener;
        if (externalListener != null) {
            externalListener.onSendFirstLocalVideoFrame(streamType);
        }
    }

    private void dispatchStatistics(BRTCStatistics statistics) {
        // The listener gets the exact BRTCStatistics instance captured in onStatistics, with
        // nothing copied on the way.
        BRTCListener externalListener = this.externalListener;
        if (externalListener != null) {
            externalListener.onStatistics(statistics);
        }
    }

    private void dispatchSwitchRole(int errCode, String errMsg) {
        BRTCListener externalListener = this.externalListener;
        if (externalListener != null) {
            externalListener.onSwitchRole(errCode, errMsg);
        }
    }

    private void dispatchUserAudioAvailable(String userId, boolean isAudioAvailable) {
        BRTCListener externalListener = this.externalListener;
        if (externalListener != null) {
            externalListener.onUserAudioAvailable(userId, isAudioAvailable);
        }
    }

    private void dispatchUserListPageNotify(boolean hasNextPage) {
        // hasNextPage is a primitive captured by value, so it reflects the moment
        // onUserListPageNotify was called.
        BRTCListener externalListener = this.externalListener;
        if (externalListener != null) {
            externalListener.onUserListPageNotify(hasNextPage);
        }
    }

    private void dispatchUserSubStreamAvailable(String userId, boolean isSubStreamAvailable) {
        BRTCListener externalListener = this.externalListener;
        if (externalListener != null) {
            externalListener.onUserSubStreamAvailable(userId, isSubStreamAvailable);
        }
    }

    private void dispatchUserVideoAvailable(String userId, boolean isVideoAvailable) {
        BRTCListener externalListener = this.externalListener;
        if (externalListener != null) {
            externalListener.onUserVideoAvailable(userId, isVideoAvailable);
        }
    }

    private void dispatchUserVoiceVolume(ArrayList<BRTCDef.BRTCVolumeInfo> userVolumes, int totalVolume) {
        // userVolumes is the same list passed to onUserVoiceVolume; if the producer mutates it
        // concurrently, this call is not synchronized against that.
        BRTCListener externalListener = this.externalListener;
        if (externalListener != null) {
            externalListener.onUserVoiceVolume(userVolumes, totalVolume);
        }
    }

    /**
     * Can be called from any thread and takes effect for every task that has not yet run. Passing
     * null detaches the listener: for example, if three events are queued and null is set before
     * they run, all three are discarded. Setting a new listener does not replay events that were
     * already dropped.
     */
    public void setExternalListener(BRTCListener externalListener) {
        this.externalListener = externalListener;
    }
}
