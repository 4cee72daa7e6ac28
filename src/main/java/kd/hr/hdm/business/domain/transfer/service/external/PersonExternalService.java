/*
 * Collects the person, employee, employee-file and org-relation lookups that transfer code needs,
 * behind one interface obtained from HdmDomainServiceFactory. Many methods are batch lookups that
 * take lists of ids or codes and return loosely typed maps, lists of maps, or DynamicObject
 * arrays. A few take a single id: person base info, org relation, the employee-file detail jump,
 * and position info by bill id. Callers must read each result by the keys the remote side uses,
 * because the return types fix no field names.
 */
package kd.hr.hdm.business.domain.transfer.service.external;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.transfer.service.HdmDomainServiceFactory;

/**
 * 人员相关外部服务
 */
public interface PersonExternalService {

    static PersonExternalService getInstance() {
        return HdmDomainServiceFactory.getService(PersonExternalService.class);
    }

    Map<String, Object> invokeGetPersonBaseInfo(long personId);

    Map<String, Object> invokeGetEmpOrgrel(long depempId);

    Map<String, Object> invokeGetEmpOrgrelByPersonId(long personId);

    /**
     * 人员档案卡片字段
     */
    List<Map<String, Object>> invokeGetCardFields(List<Long> ermanFileId);

    DynamicObject[] invokeGetErmanFileByDepempId(List<Long> depempIds);

    /**
     * 组织负责人
     */
    List<Map<String, Object>> invokeGetMainChargeInfoByOrg(List<Long> orgIds);

    List<Map<String, Object>> invokeGetSuperiorByRole(List<Long> roleIdS);

    Map<Long, List<Map<String, Object>>> invokeGetSuperiorByRule(List<Map<String, Object>> paramList);

    Map<Long, List<Map<String, Object>>> listSuperiorByOrg(List<Long> orgIds);

    /**
     * 组织按业务类型对应的人事管理组织
     */
    List<Map<String, Long>> invokeGetHrBuByBusinessType(Map<Long, Set<Long>> map, Long id);

    Map<String, Object> invokeGetJumpErManFileDetail(long erFileId, String billFormId);

    /**
     * TransferConfirmValidatorServiceImpl calls this with one id and reads labrelstatuscls_id from
     * the returned object. An employee with no entry yields null there, and that check treats null
     * as not quit.
     */
    Map<Long, DynamicObject> invokeGetEmployeeStatus(List<Long> employeeIds);

    Map<Long, Object> invokeCheckEmployeeStatus(List<Long> employeeIds);

    DynamicObject[] listPrimaryErmanFilesByEmpnumber(List<String> empnumberList);

    /**
     * 员工附属信息的指定字段
     */
    List<Map<String, Object>> listBatchPropEmployeeAttachs(List<Long> employeeIds, String selectProps, String attachEntityName);

    Map<String, Object> listEmpOrgRelGroup(String sign, List<Object> ids);

    Map<String, Object> getChgRecord(String sign, List<Long> ids, List<String> status, long chgevent);

    List<Long> getAffactionIds(String pageNumber);

    List<Map<String, Object>> getAffactionInfos(String pageNumber);

    Map<String, Object> queryPositionInfoById(Long billPKId);

    List<Map<String, Object>> queryPositionInfoByIds(List<Long> billIds);

    /**
     * 当前用户的人员信息
     */
    Map<String, Object> queryHRPersonMap();
}
