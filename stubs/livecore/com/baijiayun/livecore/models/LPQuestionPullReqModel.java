// Stand-in for the live SDK's question list request (com.baijiayun.livecore.models), not served.
package com.baijiayun.livecore.models;


public class LPQuestionPullReqModel {
    public int page;
    public int countPerPage;
    /** Bits of QuestionStatus. */
    public int status;
    /** 1: only the asker's own questions. */
    public int isSelf;
}
