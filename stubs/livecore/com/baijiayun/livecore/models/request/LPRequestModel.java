// Stand-in for the base of the live SDK's requests (com.baijiayun.livecore.models.request), not served.
package com.baijiayun.livecore.models.request;

public class LPRequestModel {
}
