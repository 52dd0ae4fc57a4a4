// Stand-in for the live SDK's broadcast (cloud record) event (com.baijiayun.livecore.models), not served.
package com.baijiayun.livecore.models;


public class LPBroadcastModel {
    public boolean status;
}
