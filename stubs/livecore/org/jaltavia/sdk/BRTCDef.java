// Stand-in for the BRTC engine's definitions (org.jaltavia.sdk.BRTCDef), not served.
package org.jaltavia.sdk;

public final class BRTCDef {
    private BRTCDef() {
    }

    public enum BRTCAudioRoute {
        Speakerphone, Earpiece
    }

    /** The volume of one user, 0-100. */
    public static class BRTCVolumeInfo {
        public String userId;
        public int volume;
    }
}
