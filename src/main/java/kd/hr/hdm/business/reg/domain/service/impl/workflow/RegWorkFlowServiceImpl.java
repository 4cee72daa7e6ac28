/*
 * Looks up workflow process instance ids for a list of bill business keys by querying the historic
 * process instance entity wf_hiprocinst. Only top-level instances (superprocessinstanceid 0) that
 * have no end time and whose endtype is not "20" are matched. The result maps each business key to
 * one instance id. Empty input or no matching rows gives an empty, mutable HashMap.
 */
package kd.hr.hdm.business.reg.domain.service.impl.workflow;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.reg.domain.service.workflow.IRegWorkFlowService;

public class RegWorkFlowServiceImpl implements IRegWorkFlowService {
    private static final Log LOGGER = LogFactory.getLog(RegWorkFlowServiceImpl.class);

    public RegWorkFlowServiceImpl() {
    }

    @Override
    public Map<String, Long> getProcessInstanceIdsByBusinessKeys(List<String> businessKeys) {
        if (CollectionUtils.isEmpty(businessKeys)) {
            return new HashMap<>();
        }
        // All four filters in the array must hold together; only the two selected fields are read
        // back.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wf_hiprocinst");
        DynamicObject[] hiProcInstArray = serviceHelper.query(String.join(",",
                        "processinstanceid", "businesskey"),
                new QFilter[]{new QFilter("businesskey", "in", businessKeys),
                        new QFilter("endtype", "!=", "20"),
                        new QFilter("superprocessinstanceid", "=", 0L),
                        QFilter.isNull("endtime")});
        if (hiProcInstArray.length == 0) {
            LOGGER.error("hiProcInstArray is null");
            return new HashMap<>();
        }
        // If two matching instances share a business key, the merge function keeps the one that
        // appears later in the query result, so toMap does not throw on duplicates.
        return Arrays.stream(hiProcInstArray).collect(Collectors.toMap(dy -> dy.getString("businesskey"), dy -> dy.getLong("processinstanceid"), (v1, v2) -> v2));
    }
}
