// Stand-in for the replay SDK's data service (com.baijiayun.playback.dataloader), not served: there
// is no replay service here, so it keeps the videos' comments and the albums in memory and answers
// from them.
package com.baijiayun.playback.dataloader;

import android.content.Context;

import com.baijiayun.playback.bean.models.LPCommentDataModel;
import com.baijiayun.videoplayer.bean.AlbumInfoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.Single;

public class PlayerDataLoader {
    private static PlayerDataLoader instance;
    private final Map<String, List<LPCommentDataModel.LPCommentItemModel>> comments = new HashMap<>();
    /** Albums by number; the test or the stand-in room fills them. */
    public final Map<String, List<AlbumInfoModel>> albums = new HashMap<>();
    private int nextId;

    public static class PlayInfo {
        public String videoId;
        public String playerToken;
    }

    public static synchronized PlayerDataLoader getInstance(Context context) {
        if (instance == null) instance = new PlayerDataLoader();
        return instance;
    }

    private synchronized List<LPCommentDataModel.LPCommentItemModel> of(String videoId) {
        List<LPCommentDataModel.LPCommentItemModel> list = comments.get(videoId);
        if (list == null) comments.put(videoId, list = new ArrayList<>());
        return list;
    }

    private LPCommentDataModel.LPCommentItemModel find(String videoId, String commentId) {
        for (LPCommentDataModel.LPCommentItemModel c : of(videoId)) if (c.id.equals(commentId)) return c;
        return null;
    }

    /** Newest first; page from 1. */
    public Single<LPCommentDataModel> getVideoCommentList(String auth, String videoId, int page, int pageSize) {
        return Single.fromCallable(() -> {
            List<LPCommentDataModel.LPCommentItemModel> all = of(videoId);
            LPCommentDataModel m = new LPCommentDataModel();
            m.total = all.size();
            int from = Math.min((page - 1) * pageSize, all.size());
            m.comments = new ArrayList<>(all.subList(from, Math.min(from + pageSize, all.size())));
            return m;
        });
    }

    public Single<Boolean> postComment(String auth, String videoId, String content, String avatar) {
        return Single.fromCallable(() -> {
            LPCommentDataModel.LPCommentItemModel c = new LPCommentDataModel.LPCommentItemModel();
            c.id = String.valueOf(++nextId);
            c.content = content;
            c.avatar = avatar;
            of(videoId).add(0, c);
            return true;
        });
    }

    public Single<Boolean> likeComment(String auth, String videoId, String commentId, boolean isLike) {
        return Single.fromCallable(() -> {
            LPCommentDataModel.LPCommentItemModel c = find(videoId, commentId);
            if (c != null) c.isLike = isLike;
            return c != null;
        });
    }

    public Single<Boolean> deleteComment(String auth, String videoId, String commentId) {
        return Single.fromCallable(() -> of(videoId).remove(find(videoId, commentId)));
    }

    public Observable<List<AlbumInfoModel>> getObservableOfAlbumInfoVideoList(String albumNo) {
        List<AlbumInfoModel> album = albums.get(albumNo);
        return album == null ? Observable.error(new IllegalArgumentException("no album " + albumNo)) : Observable.just(album);
    }

    /** The play info of a video of an album, with a token to play it by. */
    public Observable<PlayInfo> getObservableOfPlayInfoByAlbum(String albumNo, String videoId) {
        PlayInfo info = new PlayInfo();
        info.videoId = videoId;
        info.playerToken = "pb-" + albumNo + "-" + videoId;
        return Observable.just(info);
    }
}
