package kd.hr.hdm.business.reg.domain.service.impl.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.reg.domain.service.bill.IRegBillService;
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
}
