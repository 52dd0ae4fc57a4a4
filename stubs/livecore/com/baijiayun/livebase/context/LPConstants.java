// Stand-in for the live SDK's constants (com.baijiayun.livebase.context.LPConstants), not served.
package com.baijiayun.livebase.context;

public final class LPConstants {
    private LPConstants() {
    }

    /** Who joins a live room. */
    public enum LPUserType {
        Student, Teacher, Assistant, Visitor
    }

    public enum LPRoomType {
        Multi, SmallGroup, NewSmallGroup, DoubleTeachers, Single, OneOnOne
    }

    public enum LPMediaType {
        Audio, Video
    }

    public enum PPTEditMode {
        Normal, ShapeMode
    }

    public enum ShapeType {
        Doodle
    }

    public enum CloudRecordStatus {
        Stopped, Recording
    }

    public enum LPForbidChatType {
        TYPE_ALL, TYPE_GROUP
    }
}
