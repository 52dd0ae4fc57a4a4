// Stand-in for the replay SDK's comment page (com.baijiayun.playback.bean.models), not served.
package com.baijiayun.playback.bean.models;

import java.util.List;

public class LPCommentDataModel {
    public int total;
    public List<LPCommentItemModel> comments;

    public static class LPCommentItemModel {
        public String id;
        public String content;
        public String avatar;
        public boolean isLike;
    }
}
