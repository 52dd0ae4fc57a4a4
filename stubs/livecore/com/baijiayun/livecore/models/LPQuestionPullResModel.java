// Stand-in for the live SDK's question list page (com.baijiayun.livecore.models), not served.
package com.baijiayun.livecore.models;

import java.util.List;

public class LPQuestionPullResModel {
    public int status;
    public boolean isSelf;
    public List<LPQuestionPullResItem> list;
    public LPQuestionCategoryModel lpQuestionCategoryModel = new LPQuestionCategoryModel();
}
