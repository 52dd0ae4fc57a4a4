// Stand-in for the live SDK's chat emoji (com.baijiayun.livebase.models), not served.
package com.baijiayun.livebase.models;

public class LPExpressionModel extends LPDataModel {
    public String name;
    public String url;
}
