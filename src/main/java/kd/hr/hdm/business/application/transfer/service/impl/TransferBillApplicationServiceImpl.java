/*
 * Finds the appointment-removal link row for a dispatch number and an employee in
 * hdm_appremoverel, loading only its id field.
 */
package kd.hr.hdm.business.application.transfer.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.application.transfer.service.ITransferBillApplicationService;

/**
 * 调动单应用服务实现
 */
public class TransferBillApplicationServiceImpl implements ITransferBillApplicationService {

    /**
     * 任免关联（发文编号 appdispatchnum，员工 employee）
     */
    private static final HRBaseServiceHelper APP_REMOVE_REL = new HRBaseServiceHelper("hdm_appremoverel");

    @Override
    public DynamicObject getAppointRemoveRelObj(String appDispatchNum, Long employeeId) {
        // A null or empty dispatch number returns null without running a query.
        if (HRStringUtils.isEmpty(appDispatchNum)) {
            return null;
        }
        // Both filters apply together, so the row must match both the number and the employee.
        return APP_REMOVE_REL.queryOne("id", new QFilter[]{new QFilter("appdispatchnum", "=", appDispatchNum),
                new QFilter("employee", "=", employeeId)});
    }
}
