// Stand-in for the live SDK's constants (com.baijiayun.livebase.context.LPConstants), not served.
package com.baijiayun.livebase.context;

public final class LPConstants {
    private LPConstants() {
    }

    /** Who joins a live room. */
    public enum LPUserType {
        Student, Teacher, Assistant, Visitor
    }
}
