// Stand-in for the replay UI's visitor limit (com.baijiayun.videoplayer.ui.bean), not served: where a
// visitor's watching stops; never, unless set.
package com.baijiayun.videoplayer.ui.bean;

public class VisitorModel {
    public int seconds = Integer.MAX_VALUE;
}
