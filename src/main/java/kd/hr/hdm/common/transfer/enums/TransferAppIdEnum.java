/*
 * Holds the app id in the public final field appId, which is read directly because the enum has no
 * getter.
 */
package kd.hr.hdm.common.transfer.enums;

/**
 * 调动所属应用
 */
public enum TransferAppIdEnum {

    /**
     * 人员发展
     */
    hdm("hdm");

    public final String appId;

    TransferAppIdEnum(String appId) {
        this.appId = appId;
    }
}
