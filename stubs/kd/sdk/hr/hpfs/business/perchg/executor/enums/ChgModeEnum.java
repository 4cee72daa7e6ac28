// Stand-in for the host platform: how a person change treats a row (the bb_X_/ba_X_chgtype codes of a bill).
package kd.sdk.hr.hpfs.business.perchg.executor.enums;

public enum ChgModeEnum {
    MODIFY("1"), INVALID("2"), ADD_NEW("3"), UNCHANGED("4");

    private final String chgMode;

    ChgModeEnum(String chgMode) {
        this.chgMode = chgMode;
    }

    public String getChgMode() {
        return chgMode;
    }
}
