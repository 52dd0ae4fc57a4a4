// Stand-in for the live SDK's chat message (com.baijiayun.livecore.models), not served.
package com.baijiayun.livecore.models;

import com.baijiayun.livebase.models.LPDataModel;

public class LPMessageModel extends LPDataModel {
}
