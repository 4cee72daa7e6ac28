/*
 * Builds one parameter map per reg bill and sends them together to the external cross-validation
 * service, returning its data map when the call reports success.
 */
package kd.hr.hdm.business.reg.validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hdm.business.domain.transfer.service.external.PersonalChangeExternalService;

/**
 * 转正申请校验帮助类
 */
public class RegApplyValidatorHelper {

    private static final Log LOGGER = LogFactory.getLog(RegApplyValidatorHelper.class);

    /**
     * 批量人员变动交叉校验
     * @param regBills 转正单
     * @return 任职（ermanfile.depemp_id） -> 交叉校验结果，调用失败时为空
     */
    public static Map<Long, List<Map<String, Object>>> getCrossListMap(List<DynamicObject> regBills) {
        List<Map<String, Object>> params = new ArrayList<>(regBills.size());
        for (DynamicObject regBill : regBills) {
            Map<String, Object> param = new HashMap<>(8);
            param.put("billNo", regBill.getString("billno"));
            param.put("actionId", regBill.getLong("affaction.id"));
            // A bill with no effect date sends 0 as the epoch time instead of null.
            param.put("effectTime", regBill.getDate("effectdate") == null ? 0L : regBill.getDate("effectdate").getTime());
            param.put("personId", regBill.getLong("person.id"));
            param.put("employeeId", regBill.getLong("bemployee.id"));
            param.put("managingScopeId", regBill.getLong("ermanfile.cmpemp.id"));
            param.put("depEmpId", regBill.getLong("ermanfile.depemp.id"));
            params.add(param);
        }
        Map<String, Object> result = PersonalChangeExternalService.getInstance().invokerBatchPerChgCrossValidate(params);
        // A null result, or any success value other than TRUE, is logged and becomes an empty map,
        // so callers see no conflicts instead of an exception.
        if (result == null || !Boolean.TRUE.equals(result.get("success"))) {
            LOGGER.error("getCrossListMap fail: {}", result);
            return new HashMap<>(0);
        }
        // The cast of the data entry is unchecked; a different shape only shows up when callers
        // read it, and a missing entry yields null.
        return (Map<Long, List<Map<String, Object>>>) result.get("data");
    }
}
