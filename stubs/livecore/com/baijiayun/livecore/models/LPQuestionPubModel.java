// Stand-in for the live SDK's question publish/answer event (com.baijiayun.livecore.models), not served.
package com.baijiayun.livecore.models;

import java.util.List;

public class LPQuestionPubModel {
    public String id;
    public int status;
    public long lastTime;
    public String owner;
    public List<LPQuestionPullListItem> content;
    public LPQuestionCategoryModel categoryModel = new LPQuestionCategoryModel();
}
