// Stand-in for the live SDK's question or reply entry (com.baijiayun.livecore.models), not served.
package com.baijiayun.livecore.models;

import com.baijiayun.livebase.models.LPUserModel;

public class LPQuestionPullListItem {
    public LPUserModel from;
    public String content;
    public long time;
}
