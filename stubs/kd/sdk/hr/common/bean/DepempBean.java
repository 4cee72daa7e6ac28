// Stand-in for the host platform: the after-change department employment and file of a person change.
package kd.sdk.hr.common.bean;

public class DepempBean {

    private final Long aDeempId;

    private final Long aErfileId;

    public DepempBean(Long aDeempId, Long aErfileId) {
        this.aDeempId = aDeempId;
        this.aErfileId = aErfileId;
    }

    public Long getaDeempId() {
        return aDeempId;
    }

    public Long getaErfileId() {
        return aErfileId;
    }
}
