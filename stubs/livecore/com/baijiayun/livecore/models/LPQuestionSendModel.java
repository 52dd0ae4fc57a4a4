// Stand-in for the live SDK's sent question event (com.baijiayun.livecore.models), not served.
package com.baijiayun.livecore.models;

import com.baijiayun.livebase.models.LPUserModel;

public class LPQuestionSendModel {
    public String id;
    public int status;
    public long lastTime;
    public long time;
    public String content;
    public LPUserModel from;
    public LPQuestionCategoryModel lpQuestionCategoryModel = new LPQuestionCategoryModel();
}
