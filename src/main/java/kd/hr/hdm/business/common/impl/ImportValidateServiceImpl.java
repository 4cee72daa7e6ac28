/*
 * Validates imported part-time assignment rows and narrows employee-file queries.
 * validatePositionType checks that the reference required by the chosen assignment mode is
 * present, and returns a localized message or an empty string. filterPrimaryErManFilesByEmpNumber
 * adds an id restriction to the caller's filters, built from the primary employee files found for
 * the given employee numbers.
 */
package kd.hr.hdm.business.common.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.common.ImportValidateService;
import kd.hr.hdm.business.domain.service.hspm.IHSPMService;

public class ImportValidateServiceImpl implements ImportValidateService {

    private static final Log LOGGER = LogFactory.getLog(ImportValidateServiceImpl.class);

    /**
     * 兼职任岗模式必填项校验
     *
     * @param apositiontype 兼职任岗模式：标准岗位 0，岗位 1，职位 2
     * @param aStdPosition 标准岗位
     * @param position 岗位
     * @param job 职位
     * @return 错误信息，校验通过时为空字符串
     */
    @Override
    public String validatePositionType(String apositiontype, DynamicObject aStdPosition, DynamicObject position, DynamicObject job
    ) {
        String errorMsg = "";
        // A null mode throws NullPointerException here, because a switch on a String calls its
        // hashCode. Any code other than "0", "1" or "2" falls to default and passes with "".
        switch (apositiontype) {
            case "0":
                if (aStdPosition == null) {
                    errorMsg = ResManager.loadKDString("兼职任岗模式为标准岗位，标准岗位必须填写。", "PartPersonInfoImportOp_0",
                            "hr-hdm-opplugin", new Object[0]);
                }
                break;
            case "1":
                if (position == null) {
                    errorMsg = ResManager.loadKDString("兼职任岗模式为岗位，岗位必须填写。", "PartPersonInfoImportOp_1",
                            "hr-hdm-opplugin", new Object[0]);
                }
                break;
            case "2":
                if (job == null) {
                    errorMsg = ResManager.loadKDString("兼职任岗模式为职位，兼职职位必须填写。", "PartPersonInfoImportOp_2",
                            "hr-hdm-opplugin", new Object[0]);
                }
                break;
            default:
                break;
        }
        // Logged on every call, including the empty result on success.
        LOGGER.info("validatePositionType errorMsg = {}", errorMsg);
        return errorMsg;
    }

    @Override
    public QFilter[] filterPrimaryErManFilesByEmpNumber(QFilter[] filters, List<String> empNumberList) {
        // The filters are copied into a new list, so the caller's array is left unchanged and one
        // more filter can be added.
        List<QFilter> filterList = new ArrayList<>(filters.length);
        for (QFilter filter : filters) {
            filterList.add(filter);
        }
        DynamicObject[] dynamicObjects = IHSPMService.getInstance().listPrimaryErManFilesByEmpNumber(empNumberList);
        // Collecting into a set drops repeated ids: two records with id 100 give one entry.
        Set<Long> ermanfileIds = Arrays.stream(dynamicObjects).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
        // The id filter goes after the caller's filters, so the returned array has filters.length
        // + 1 entries.
        filterList.add(new QFilter("id", "in", ermanfileIds));
        return filterList.toArray(new QFilter[filterList.size()]);
    }
}
