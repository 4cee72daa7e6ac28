// Stand-in for the host platform: whether a change record takes part in the person-change flow.
package kd.sdk.hr.hpfs.business.perchg.executor.enums;

public enum ChgFlowTypeEnum {
    FLOW_UNRELATED("0");

    private final String flowType;

    ChgFlowTypeEnum(String flowType) {
        this.flowType = flowType;
    }

    public String getFlowType() {
        return flowType;
    }
}
