package kd.hr.hdm.business.reg.domain.service.impl.bill;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hdm.business.reg.RegProcessServiceHelper;
import kd.hr.hdm.business.reg.RegTraceServiceHelper;
import kd.hr.hdm.business.reg.domain.service.bill.IRegBillService;
import kd.hr.hdm.business.reg.domain.service.workflow.IRegWorkFlowService;
import kd.hr.hdm.business.repository.RegApplyRepository;

/**
 * 转正单服务实现类
 */
public class RegBillServiceImpl implements IRegBillService {

    @Override
    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return RegApplyRepository.getRepository().query(selectProperties, filters);
    }

    @Override
    public void update(DynamicObject[] regBills) {
        RegApplyRepository.getRepository().update(regBills);
    }

    @Override
    public void update(DynamicObject regBill) {
        RegApplyRepository.getRepository().updateOne(regBill);
    }

    @Override
    public void fillTerminateInfo(DynamicObject regBill, String endDate) {
        Date termDate = new Date();
        if (endDate != null) {
            try {
                termDate = new SimpleDateFormat("yyyy-MM-dd").parse(endDate);
            } catch (ParseException e) {
                throw new KDBizException(String.format(ResManager.loadKDString("终止日期格式错误：%s", "RegBillServiceImpl_0", "hr-hdm-business", new Object[0]), endDate));
            }
        }
        regBill.set("termdate", termDate);
        regBill.set("termreason", ResManager.loadKDString("员工已离职", "RegBillServiceImpl_1", "hr-hdm-business", new Object[0]));
    }

    @Override
    public void updateSyncStatus(List<DynamicObject> regBills, String syncStatus) {
        regBills.forEach(regBill -> regBill.set("syncstatus", syncStatus));
        update(regBills.toArray(new DynamicObject[0]));
    }

    @Override
    public void syncRegProcess(DynamicObject regBill, String regStatus) {
        RegProcessServiceHelper.updateWhenRegBatch(Collections.singletonList(regBill.getLong("bemployee.id")),
                Collections.singletonList(regBill.getLong("person.id")), false, regStatus, null);
    }

    @Override
    public void terminateWorkFlow(Object billPk) {
        IRegWorkFlowService.getInstance().getProcessInstanceIdsByBusinessKeys(Collections.singletonList(String.valueOf(billPk)))
                .values().forEach(WorkflowServiceHelper::abandon);
    }

    @Override
    public void syncRegTrace(List<DynamicObject> regBills, String type, Long userId) {
        RegTraceServiceHelper.logBatchRegular(regBills.stream().map(regBill -> regBill.getLong("bemployee.id")).collect(Collectors.toList()),
                regBills.stream().map(regBill -> regBill.getLong("person.id")).collect(Collectors.toList()), userId, type);
    }
}
