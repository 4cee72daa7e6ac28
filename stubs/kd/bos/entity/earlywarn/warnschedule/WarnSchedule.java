// Stand-in for the host platform: a configured early-warning schedule (only its message settings).
package kd.bos.entity.earlywarn.warnschedule;

public class WarnSchedule {

    private final WarnMessageConfig messageConfig;

    public WarnSchedule(WarnMessageConfig messageConfig) {
        this.messageConfig = messageConfig;
    }

    public WarnMessageConfig getMessageConfig() {
        return messageConfig;
    }
}
