// Stand-in for the replay UI's list spacing (com.baijiayun.videoplayer.ui.playback.ppt), not served.
package com.baijiayun.videoplayer.ui.playback.ppt;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ListSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    /** Space in px below each row. */
    public ListSpacingDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = space;
    }
}
