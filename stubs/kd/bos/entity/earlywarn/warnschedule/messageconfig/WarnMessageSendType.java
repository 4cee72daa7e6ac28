// Stand-in for the host platform: one channel an early warning is sent on.
package kd.bos.entity.earlywarn.warnschedule.messageconfig;

public class WarnMessageSendType {

    private final SendType sendType;

    public WarnMessageSendType(SendType sendType) {
        this.sendType = sendType;
    }

    public SendType getSendType() {
        return sendType;
    }

    public enum SendType {
        MESSAGE("message"), EMAIL("email"), SMS("sms");

        private final String value;

        SendType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public static SendType of(String value) {
            for (SendType type : values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            throw new IllegalArgumentException("unknown early-warning channel " + value);
        }
    }
}
