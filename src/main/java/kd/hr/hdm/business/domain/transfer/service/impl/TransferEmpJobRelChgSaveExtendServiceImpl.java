/*
 * Records job grade and level changes from submitted transfer bills as employee job relation
 * changes. Qualifying bills are gathered first, and the current job relation records of their
 * employees are loaded in one batch. Change action types are resolved for every entry in paramMap,
 * which holds each bill's change info under the bill id. For each gathered bill that differs from
 * the current record, that record is expired and logged as invalidated, then a new record is
 * created and logged as added.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.transfer.handler.TransferHPFSTemplatePropertyHandler;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.hdm.business.transfer.ITransferEmpJobRelChgSaveExtendService;
import kd.sdk.hr.hpfs.business.mservice.helper.ChgRecordHelper;
import kd.sdk.hr.hpfs.business.perchg.executor.enums.ChgFlowTypeEnum;
import kd.sdk.hr.hpfs.business.perchg.executor.enums.ChgModeEnum;
import kd.sdk.hr.hpfs.utils.ChgActionUtils;

/**
 * 调动单提交生成异动处理业务实现
 */
public class TransferEmpJobRelChgSaveExtendServiceImpl implements ITransferEmpJobRelChgSaveExtendService {


    @Override
    public void setEmpJobRelExtend(DynamicObject[] bills, Map<Long, ? extends PerChgBizInfoNew> paramMap) {
        Map<Long, DynamicObject> todoMap = Maps.newHashMapWithExpectedSize(bills.length);//待办理的调动单，以调动单ID做key
        List<Long> employeeIds = new ArrayList<>();
        for (DynamicObject bill : bills) {
            // A zero id means the field is unset, so a bill qualifies when either the grade id or
            // the level id is set; bills with neither are left out of every later step.
            if (0 != bill.getLong("ajobgrade.id") || 0 != bill.getLong("ajoblevel.id")) {
                todoMap.put(bill.getLong("id"), bill);
                employeeIds.add(bill.getLong("bemployee.id"));
            }
        }
        Map<Long, DynamicObject> empJobRelMap = TransferHPFSTemplatePropertyHandler.getInstance().listEmpJobRel(employeeIds);
        //根据异动id获取异动所属模板类型
        List<Long> chgActionIds = paramMap.values().stream().map(PerChgBizInfoNew::getChgActionId).collect(Collectors.toList());
        Map<Long, DynamicObject> actionTypeMap = ChgActionUtils.getChgCategoryActionType(chgActionIds);
        for (Map.Entry<Long, DynamicObject> entry : todoMap.entrySet()) {
            DynamicObject bill = entry.getValue();
            DynamicObject empJobRel = empJobRelMap.get(bill.getLong("bemployee.id"));
            PerChgBizInfoNew perChgBizInfoNew = paramMap.get(bill.getLong("id"));
            if (null != empJobRel) {
                // An unchanged relation is skipped entirely. For example, current job 10, grade 5,
                // level 3 against aevaluationjob 10, ajobgrade 5, ajoblevel 3 creates no records,
                // while any one differing id leads to expiry and replacement.
                if (empJobRel.getLong("job.id") == bill.getLong("aevaluationjob.id") && empJobRel.getLong("jobgrade.id") == bill.getLong("ajobgrade.id") && empJobRel.getLong("joblevel.id") == bill.getLong("ajoblevel.id")) {
                    continue;
                }
                //将原任职经历置失效
                DynamicObject hisEmpJobRel = TransferHPFSTemplatePropertyHandler.getInstance().expireEmpJobRel(bill, empJobRel);
                ChgRecordHelper.updIdsRecord("hrpi_empjobrel", empJobRel,
                        hisEmpJobRel, perChgBizInfoNew, ChgModeEnum.INVALID.getChgMode());
            }
            //生成一条新的任职经历
            DynamicObject newEmpJobRel = TransferHPFSTemplatePropertyHandler.getInstance().createEmpJobRel(bill, actionTypeMap);
            //记录任职经历和异动信息
            ChgRecordHelper.addChgIdRecord("hrpi_empjobrel", perChgBizInfoNew, newEmpJobRel.getLong("id"),
                    ChgFlowTypeEnum.FLOW_UNRELATED.getFlowType(), newEmpJobRel);
        }
    }

}
