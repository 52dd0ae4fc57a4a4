// Stand-in for the live SDK's question publish request (com.baijiayun.livecore.models), not served.
package com.baijiayun.livecore.models;

import com.baijiayun.livebase.models.imodels.IUserModel;

public class LPQuestionPubTriggerModel {
    public String id;
    public int status;
    public String content;
    public IUserModel from;

    public LPQuestionPubTriggerModel(String id, int status, IUserModel from) {
        this.id = id;
        this.status = status;
        this.from = from;
    }

    public LPQuestionPubTriggerModel(String id, int status, String content, IUserModel from) {
        this(id, status, from);
        this.content = content;
    }
}
