/*
 * Reads one property of a base-data row through a single shared instance, giving null rather than
 * throwing when the row itself is null.
 */
package kd.hr.hdm.business.application.transfer.service.handler;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 基础资料取值：基础资料为空时取值为空
 */
public class HdmBaseDataHandler {

    private static final HdmBaseDataHandler INSTANCE = new HdmBaseDataHandler();

    public static HdmBaseDataHandler getInstance() {
        return INSTANCE;
    }

    public Object getProperty(DynamicObject baseData, String property) {
        return baseData == null ? null : baseData.get(property);
    }
}
