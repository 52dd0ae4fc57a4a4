// Stand-in for the live SDK's error (com.baijiayun.livebase.context.LPError), not served.
package com.baijiayun.livebase.context;

public class LPError {
    private final long code;

    public LPError(long code) {
        this.code = code;
    }

    public long getCode() {
        return code;
    }
}
