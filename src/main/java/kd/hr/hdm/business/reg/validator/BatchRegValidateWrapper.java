/*
 * Pairs one batch probation-confirmation record, built from a raw field map, with its own
 * ValidateContext. The employee id is read from the record's employee-file map when the object is
 * constructed. genBatchRegValidateWrapper builds the wrappers. matchEmployeeAttachInfo returns a
 * consumer that gives each wrapper the attachment row for its employee id, then runs the extension
 * hook from initExpandData. Wrappers must exist before the consumer is applied, because matching
 * relies on the id cached at construction.
 */
package kd.hr.hdm.business.reg.validator;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.extplugin.PluginProxy;
import kd.hr.hdm.business.domain.transfer.entity.ValidateContext;
import kd.hr.hdm.business.reg.domain.service.impl.proxy.BatchRegConfirmImpl;
import kd.sdk.hr.hdm.business.batch.IBatchRegConfirmProxy;
import kd.hr.hdm.business.reg.entity.BatchRegInfo;

public class BatchRegValidateWrapper implements Serializable {

    BatchRegInfo data;

    ValidateContext validateContext;

    private Long emloyeeId;

    public BatchRegValidateWrapper(BatchRegInfo data, ValidateContext validateContext) {
        this.data = data;
        this.validateContext = validateContext;
        // The id is cast from the "employee_id" entry of the employee-file map. It is the key used
        // to match attachment rows later.
        this.emloyeeId = (Long) data.getErmanfileMap().get("employee_id");
    }

    public BatchRegInfo getData() {
        return data;
    }

    public void setData(BatchRegInfo data) {
        this.data = data;
    }

    public ValidateContext getValidateContext() {
        return validateContext;
    }

    public void setValidateContext(ValidateContext validateContext) {
        this.validateContext = validateContext;
    }

    public Long getEmloyeeId() {
        return emloyeeId;
    }

    public void setEmloyeeId(Long emloyeeId) {
        this.emloyeeId = emloyeeId;
    }

    public static List<BatchRegValidateWrapper> genBatchRegValidateWrapper(List<Map<String, Object>> proxyMap) {
        // Each map yields one record with a new, empty ValidateContext, so results are never
        // shared between wrappers.
        return proxyMap.stream().map(temp -> new BatchRegValidateWrapper(new BatchRegInfo(temp),
                new ValidateContext())).collect(Collectors.toList());
    }

    public static Consumer<List<BatchRegValidateWrapper>> matchEmployeeAttachInfo(List<Map<String, Object>> attachInfo) {
        return batchRegValidateWrappers -> {
            // Grouping is redone on each run of the consumer, and keys are compared to
            // getEmloyeeId by Long equality.
            Map<Long, List<Map<String, Object>>> attchInfoGroupByEmployeeId =
                    attachInfo.stream().collect(Collectors.groupingBy(temp -> (Long) temp.get("employee_id")));
            batchRegValidateWrappers.forEach(batchRegValidateWrapper -> {
                List<Map<String, Object>> attachInfoList = attchInfoGroupByEmployeeId.get(batchRegValidateWrapper.getEmloyeeId());
                // Only the first attachment row grouped under this employee id is kept. The
                // extension hook then runs on the updated record.
                batchRegValidateWrapper.getData().setEmployeeAttachInfo(attachInfoList.get(0));
                initExpandData(batchRegValidateWrapper.getData());
            });
        };
    }

    public static void initExpandData(BatchRegInfo batchRegInfo) {
        // The proxy is created with BatchRegConfirmImpl as its default, under the
        // IBatchRegConfirmProxy interface name. postExecuteProbationMap runs on the record, and
        // the value it returns is not used here.
        PluginProxy<IBatchRegConfirmProxy> pluginProxy = PluginProxy.create(new BatchRegConfirmImpl(),
                IBatchRegConfirmProxy.class,
                "kd.sdk.hr.hdm.business.batch.IBatchRegConfirmProxy", null);
        pluginProxy.callReplaceIfPresent(proxy -> {
            return proxy.postExecuteProbationMap(batchRegInfo);
        });
    }

}
