// Stand-in for the live SDK's question counts (com.baijiayun.livecore.models), not served.
package com.baijiayun.livecore.models;


public class LPQuestionCategoryModel {
    public int total;
    public int reply;
    public int pub;
    public int replynopub;
}
