/*
 * Supplies transfer-confirmation checks. The quit predicate looks up each bill's employee status
 * through PersonExternalService. When the relation-status class equals LabRelConstants.QUIT, it
 * stores a localized message under the key quit in that bill's validator context and fails the
 * bill. A separate public helper reads the per-originator field settings from
 * hdm_transferdevconfig into a map of field name to required flag.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.service.ITransferConfirmValidatorService;
import kd.hr.hdm.business.domain.transfer.service.external.PersonExternalService;
import kd.hr.hdm.common.reg.constants.LabRelConstants;

/**
 * 调动确认校验服务实现
 */
public class TransferConfirmValidatorServiceImpl implements ITransferConfirmValidatorService {

    /**
     * A static helper bound to the hdm_transferdevconfig entity, created once when the class
     * loads; in this class only getDevConfigFieldsByOriginator uses it.
     */
    private static final HRBaseServiceHelper DEV_CONFIG = new HRBaseServiceHelper("hdm_transferdevconfig");

    /**
     * 员工用工关系状态分类为离职时不通过
     */
    @Override
    public Predicate<DataDiv> getQuitPredicate() {
        return dataDiv -> {
            DynamicObject transferBill = dataDiv.getDynamicObject();
            long employeeId = transferBill.getLong("bemployee.id");
            // Makes one status lookup per bill, so testing N bills makes N calls. get(employeeId)
            // returns null when the service has no entry for that employee.
            DynamicObject labStatus = PersonExternalService.getInstance()
                    .invokeGetEmployeeStatus(Collections.singletonList(employeeId)).get(employeeId);
            // Only the quit class fails the bill. Any other class, or a null status, lets it pass.
            // The message fills placeholder {0} with person.name.
            if (labStatus != null && LabRelConstants.QUIT.equals(labStatus.getLong("labrelstatuscls_id"))) {
                dataDiv.getValidatorContext().setResult("quit", MessageFormat.format(ResManager.loadKDString(
                        "{0}已离职。", "TransferConfirmValidatorServiceImpl_0", "hr-hdm-business", new Object[0]),
                        transferBill.getString("person.name")));
                return false;
            }
            return true;
        };
    }

    /**
     * 发起方配置的调入岗位字段必录（hdm_transferdevconfig：originator、field、mustinput）
     *
     * @return 字段 -> 是否必录，未配置的字段不在其中
     */
    public Map<String, Boolean> getDevConfigFieldsByOriginator(String originator) {
        Map<String, Boolean> fieldConfigMap = new HashMap<>();
        // Every row matching the originator goes into the map. If two rows name the same field,
        // the row returned later wins, because put overwrites. With no matching rows the map is
        // empty.
        for (DynamicObject config : DEV_CONFIG.query("field,mustinput", new QFilter("originator", "=", originator).toArray())) {
            fieldConfigMap.put(config.getString("field"), config.getBoolean("mustinput"));
        }
        return fieldConfigMap;
    }
}
