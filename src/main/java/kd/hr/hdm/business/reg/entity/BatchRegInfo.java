/*
 * Serializable holder for one person's data in a batch reg flow. The ermanfile map is given at
 * construction, while employee attach info and expand data stay null until their setters are
 * called. The maps are stored by reference, and serializing succeeds only if their contents are
 * serializable.
 */
package kd.hr.hdm.business.reg.entity;

import java.io.Serializable;
import java.util.Map;

public class BatchRegInfo implements Serializable {
    private Map<String,Object> ermanfileMap;
    private Map<String,Object> employeeAttachInfo;

    /**
     * Free-form extra data. Null until setExpandData is called.
     */
    private Map<String,Object> expandData;

    public BatchRegInfo(Map<String, Object> ermanfileMap) {
        this.ermanfileMap = ermanfileMap;
    }

    public Map<String, Object> getErmanfileMap() {
        return ermanfileMap;
    }

    public void setErmanfileMap(Map<String, Object> ermanfileMap) {
        this.ermanfileMap = ermanfileMap;
    }

    public Map<String, Object> getEmployeeAttachInfo() {
        return employeeAttachInfo;
    }

    public void setEmployeeAttachInfo(Map<String, Object> employeeAttachInfo) {
        this.employeeAttachInfo = employeeAttachInfo;
    }

    public Map<String, Object> getExpandData() {
        return expandData;
    }

    public void setExpandData(Map<String, Object> expandData) {
        this.expandData = expandData;
    }
}
