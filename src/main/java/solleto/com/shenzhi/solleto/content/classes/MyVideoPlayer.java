package solleto.com.shenzhi.solleto.content.classes;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * The course player: GSY's standard player with a speed button in its bottom bar and a trial
 * limit. [canWatchTime] (ms, 0 = none) stops a seek past it and reports it by failBack;
 * [watchTime] is the second watched last. A tap on the player hides or shows its controls.
 */
public class MyVideoPlayer extends StandardGSYVideoPlayer {
    /** The player's events the screen hears. */
    public interface PlayerCallBack {
        /** A seek went past the trial limit. */
        void failBack();

        /** The controls were hidden (pop-ups over them close). */
        void hideAllView();

        /** The video played to its end. */
        void playNext();

        /** The controls were shown. */
        void showAllView();
    }

    private TextView speedSettingTv;
    private int watchTime;
    private int canWatchTime;
    private PlayerCallBack tryBack;

    public MyVideoPlayer(Context context) {
        super(context);
    }

    public MyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        speedSettingTv = new TextView(context);
        speedSettingTv.setText("1.0X");
        speedSettingTv.setTextColor(Color.WHITE);
        speedSettingTv.setPadding(20, 10, 20, 10);
        mBottomContainer.addView(speedSettingTv, 0);
        setOnClickListener(v -> {
            boolean hide = mBottomContainer.getVisibility() == View.VISIBLE;
            mBottomContainer.setVisibility(hide ? View.GONE : View.VISIBLE);
            if (tryBack == null) return;
            if (hide) tryBack.hideAllView();
            else tryBack.showAllView();
        });
    }

    @Override
    public void seekTo(long position) {
        if (canWatchTime > 0 && position > canWatchTime) {
            if (tryBack != null) tryBack.failBack();
            return;
        }
        super.seekTo(position);
    }

    /** The end of the video: the screen may play the next one. */
    public void onAutoCompletion() {
        mCurrentState = CURRENT_STATE_NORMAL;
        if (tryBack != null) tryBack.playNext();
    }

    public TextView getSpeedSettingTv() {
        return speedSettingTv;
    }

    public int getWatchTime() {
        return watchTime;
    }

    public void setWatchTime(int watchTime) {
        this.watchTime = watchTime;
    }

    public int getCanWatchTime() {
        return canWatchTime;
    }

    public void setCanWatchTime(int canWatchTime) {
        this.canWatchTime = canWatchTime;
    }

    public void setTryBack(PlayerCallBack tryBack) {
        this.tryBack = tryBack;
    }
}
