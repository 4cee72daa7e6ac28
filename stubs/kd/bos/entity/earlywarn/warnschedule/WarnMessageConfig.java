// Stand-in for the host platform: the message settings of an early-warning schedule: the channels it
// sends on, and whether one message per receiver merges all of that receiver's rows.
package kd.bos.entity.earlywarn.warnschedule;

import java.util.List;

import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageSendType;

public class WarnMessageConfig {

    private final List<WarnMessageSendType> sendTypes;

    private final boolean merge;

    public WarnMessageConfig(List<WarnMessageSendType> sendTypes, boolean merge) {
        this.sendTypes = sendTypes;
        this.merge = merge;
    }

    public List<WarnMessageSendType> getSendTypes() {
        return sendTypes;
    }

    public boolean isMerge() {
        return merge;
    }
}
