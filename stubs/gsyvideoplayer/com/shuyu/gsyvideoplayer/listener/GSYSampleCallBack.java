// Stand-in for GSYVideoPlayer (com.shuyu:GSYVideoPlayer), which can't be had here: a callback
// that ignores every event, to be overridden where needed.
package com.shuyu.gsyvideoplayer.listener;

public class GSYSampleCallBack implements VideoAllCallBack {
    @Override
    public void onPrepared(String url, Object... objects) {
    }
}
