/*
 * Declares the main transfer bill service used by forms and operations. It covers creating,
 * querying and updating bills, finding in-process bills for the same employment, and resubmission.
 * It also fills version ids, org long numbers and HR management orgs, looks up superiors and org
 * chargers, and sets date range limits and form labels. HdmDomainServiceFactory maps it by simple
 * name to TransferBillServiceImpl.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

/**
 * 调动单服务
 */
public interface ITransferBillService {

    static ITransferBillService getInstance() {
        return HdmDomainServiceFactory.getService(ITransferBillService.class);
    }

    /**
     * 初始化空实体
     */
    DynamicObject generate();

    /**
     * 与给定单据同一部门任职、仍在流程中的其他调动单
     */
    DynamicObjectCollection getSubmitTransferBillById(List<DynamicObject> dynamicObjects);

    /**
     * 二次提交
     */
    void secondSubmit(List<DynamicObject> dynamicObjects);

    void update(List<DynamicObject> dynamicObjects);

    DynamicObject queryOne(String fields, long id);

    DynamicObject[] query(String fields, QFilter[] qFilters);

    /**
     * 保存调入组织长编码及版本
     */
    void setOrgLongNumberAndVid(List<DynamicObject> dynamicObjects);

    /**
     * 组织负责人
     */
    List<Long> getOrgChargers(List<Long> orgIds);

    List<Long> invokeGetSuperiorByRole(List<Long> roleIds);

    /**
     * 直接上级
     */
    List<Long> invokeGetSuperiorByRule(DynamicObject dyn);

    /**
     * 调入人事管理组织
     */
    void setAHrBu(DynamicObject transferbillDy);

    /**
     * 当前部门人员信息
     */
    Map<String, Object> getEmpOrgrel(Long depempId);

    /**
     * These setters fill version ids on the given bills, for positions, org structure, orgs,
     * standard positions and jobs in that order.
     */
    void setPositionVid(List<DynamicObject> transferBills);

    void setOrgStuctVid(List<DynamicObject> transferBills);

    void setOrgVid(List<DynamicObject> transferBills);

    void setStdPositionVid(List<DynamicObject> transferBills);

    void setJobVid(List<DynamicObject> transferBills);

    /**
     * 调入方人事管理组织
     */
    void setAMainOrg(List<DynamicObject> transferBillDys);

    /**
     * 调出方人事管理组织
     */
    void setBMainOrg(DynamicObject transferBillDy);

    /**
     * 限定生效日期与调出最后工作日的可选范围
     */
    HdmConsumer<IFormView, IDataModel, Integer> setTransferBillDateRange();

    /**
     * 按部门任职查询调动单（对外接口）
     */
    Map<String, Object> queryTransferBillInfoByBdepempIds(List<Long> bdepempIds, String[] statusFilters);

    /**
     * 员工本人发起的调动单
     */
    DynamicObject[] getMyTransferBills(long employeeId);

    void setAJobInfoEnable(IFormView formView);

    void setDefaultAEvaluationJobInfo(IDataModel dataModel);

    void setTransferInLabel(IFormView formView, Map<String, String> labelMap);
}
