// Stand-in for the replay UI's comment contract (com.baijiayun.videoplayer.ui.videoplayer), not
// served: the comment list's view and presenter.
package com.baijiayun.videoplayer.ui.videoplayer;

import android.content.Context;

import com.baijiayun.livebase.models.LPExpressionModel;
import com.baijiayun.playback.bean.models.LPCommentDataModel;
import com.baijiayun.videoplayer.ui.activity.PBRoomRouterListener;

import java.util.ArrayList;
import java.util.List;

public interface CommentContract {
    interface View {
        Context getViewContext();

        void updateView();

        void updateList();

        void updateLike(int position);

        void updateDelete(int position);

        void showMessage(String message);
    }

    interface Presenter {
        void subscribe();

        void unSubscribe();

        void destroy();

        void setRouter(PBRoomRouterListener router);

        void refreshComments();

        void loadMoreComments();

        boolean hasMore();

        void sendComment(String comment);

        void likeComment(String commentId, boolean isLike, int position);

        void deleteComment(String commentId, int position);

        List<LPExpressionModel> getExpressions();

        ArrayList<LPCommentDataModel.LPCommentItemModel> getComments();
    }
}
