// Stand-in for the live SDK's assistant rights (com.baijiayun.livecore.models), not served.
package com.baijiayun.livecore.models;


public class LPAdminAuthModel {
    public boolean painter;
}
