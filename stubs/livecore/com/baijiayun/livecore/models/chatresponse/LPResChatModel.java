// Stand-in for the base of the live SDK's chat responses (com.baijiayun.livecore.models.chatresponse).
package com.baijiayun.livecore.models.chatresponse;

import com.baijiayun.livebase.models.LPDataModel;

public class LPResChatModel extends LPDataModel {
}
