// Stand-in for the live SDK's model base (com.baijiayun.livebase.models), not served.
package com.baijiayun.livebase.models;

public class LPDataModel {
}
