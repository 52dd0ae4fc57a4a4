// Stand-in for the BRTC engine's statistics report (org.jaltavia.sdk.model.output), not served.
package org.jaltavia.sdk.model.output;

public class BRTCStatistics {
    public int rtt;
    public int upLoss;
    public int downLoss;
}
