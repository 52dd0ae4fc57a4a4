// Stand-in for the live SDK's question with its replies (com.baijiayun.livecore.models), not served.
package com.baijiayun.livecore.models;

import java.util.ArrayList;
import java.util.List;

public class LPQuestionPullResItem {
    public String id;
    public int status;
    public long lastTime;
    public List<LPQuestionPullListItem> itemList = new ArrayList<>();
}
