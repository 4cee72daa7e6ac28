/*
 * Wraps remote HR services behind PersonExternalService: each method names a target service and
 * method in an InvokeParam and passes its arguments to the shared InvokeHandler instance, or to
 * HRMServiceHelper in a few cases, then casts the untyped result to the type the interface
 * declares. The methods share no state and may be called in any order. Most return the remote
 * result as it comes. The org-relation lookup by person, the two affaction queries and the
 * person-model query first unpack a response map that holds success and data entries.
 */
package kd.hr.hdm.business.domain.transfer.service.external.impl;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.domain.transfer.service.external.PersonExternalService;
import kd.hr.hdm.business.domain.transfer.service.invoke.InvokeHandler;
import kd.hr.hdm.business.domain.transfer.service.invoke.InvokeParam;

import org.apache.commons.collections.MapUtils;

public class PersonExternalServiceImpl implements PersonExternalService {

    @Override
    public Map<String, Object> invokeGetPersonBaseInfo(long personId) {
        return (Map<String, Object>) InvokeHandler.getInstance().invokeService(new InvokeParam("hrmp", "hrpi", "IHRPIPersonService", "getPersonBaseInfo"), personId);
    }

    @Override
    public Map<String, Object> invokeGetEmpOrgrel(long depempId) {
        return (Map<String, Object>) InvokeHandler.getInstance().invokeService(new InvokeParam("hrmp", "hrpi", "IHRPIDepempService", "getEmpOrgrel"), depempId);
    }

    @Override
    public Map<String, Object> invokeGetEmpOrgrelByPersonId(long personId) {
        // Builds the request map that listEmpOrgRelGroup takes: sign says what signList holds, and
        // here signList is a one-element list with the person id.
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("sign", "person");
        List<Object> personList = new ArrayList();
        personList.add(personId);
        requestMap.put("signList", personList);
        Map<String, Object> resultMap = (Map<String, Object>) InvokeHandler.getInstance().invokeService(new InvokeParam("hrmp", "hrpi", "IHRPIDepempService", "listEmpOrgRelGroup"), requestMap);
        // A null response or a false success flag gives an empty map rather than null; the success
        // entry is unboxed, so it has to be present.
        if (resultMap != null && (Boolean)resultMap.get("success")) {
            Map<String, List<Map<String, Object>>> dataMap = (Map<String, List<Map<String, Object>>>)resultMap.get("data");
            // The data map is keyed by the id as a string, so person 1001 is looked up under
            // "1001", and only the first relation in that person's list is returned.
            List<Map<String, Object>> orgrelList = dataMap == null ? null : dataMap.get(String.valueOf(personId));
            // EMPTY_MAP from commons-collections is unmodifiable, so callers must not write into
            // the result.
            return orgrelList == null ? MapUtils.EMPTY_MAP : orgrelList.get(0);
        } else {
            return MapUtils.EMPTY_MAP;
        }
    }

    @Override
    public List<Map<String, Object>> invokeGetCardFields(List<Long> ermanFileId) {
        return (List<Map<String, Object>>)InvokeHandler.getInstance().invokeService(new InvokeParam("hr", "hspm", "IHSPMService", "getCardFields"), ermanFileId);
    }

    @Override
    public DynamicObject[] invokeGetErmanFileByDepempId(List<Long> depempIds) {
        return (DynamicObject[])InvokeHandler.getInstance().invokeService(new InvokeParam("hr", "hspm", "IHSPMService", "getErmanFileByDepempId"), depempIds);
    }

    @Override
    public List<Map<String, Object>> invokeGetMainChargeInfoByOrg(List<Long> orgIds) {
        // The current time is sent with the org ids, so the main-charge lookup is made as of the
        // moment of the call.
        return (List<Map<String, Object>>)InvokeHandler.getInstance().invokeService(new InvokeParam("hrmp", "hrpi", "IHRPIWorkRoleService", "getMainChargeInfoByOrg"), orgIds, new Date());
    }

    @Override
    public List<Map<String, Object>> invokeGetSuperiorByRole(List<Long> roleIdS) {
        return (List<Map<String, Object>>)InvokeHandler.getInstance().invokeService(new InvokeParam("hrmp", "hrpi", "IHRPIWorkRoleService", "getSuperiorByRole"), roleIdS);
    }

    @Override
    public Map<Long, List<Map<String, Object>>> invokeGetSuperiorByRule(List<Map<String, Object>> paramList) {
        return (Map<Long, List<Map<String, Object>>>)InvokeHandler.getInstance().invokeService(new InvokeParam("hrmp", "hrpi", "IHRPIWorkRoleService", "listSuperior"), paramList);
    }

    @Override
    public Map<Long, List<Map<String, Object>>> listSuperiorByOrg(List<Long> orgIds) {
        return (Map<Long, List<Map<String, Object>>>)InvokeHandler.getInstance().invokeService(new InvokeParam("hrmp", "hrpi", "IHRPIWorkRoleService", "listSuperiorByOrg"), orgIds);
    }

    @Override
    public List<Map<String, Long>> invokeGetHrBuByBusinessType(Map<Long, Set<Long>> map, Long id) {
        return (List<Map<String, Long>>)InvokeHandler.getInstance().invokeService(new InvokeParam("hrmp", "hrcs", "IHRCSStrategyService", "getHrBuByBusinessType"), map, id);

    }

    @Override
    public Map<String, Object> invokeGetJumpErManFileDetail(long erFileId, String billFormId){
        return (Map<String, Object>)InvokeHandler.getInstance().invokeService(new InvokeParam("hr", "hspm", "IHSPMService", "jumpErManFileDetail"), erFileId, billFormId);
    }

    @Override
    public Map<Long, DynamicObject> invokeGetEmployeeStatus(List<Long> employeeIds){
        return (Map<Long, DynamicObject>) InvokeHandler.getInstance().invokeService(new InvokeParam("hrmp", "hrpi", "IHRPIEmployeeService", "getEmployeeStatus"), employeeIds);
    }

    @Override
    public Map<Long, Object> invokeCheckEmployeeStatus(List<Long> employeeIds) {
        // Goes through HRMServiceHelper instead of InvokeHandler and sends the ids with the fixed
        // type "employee"; the raw Map cast leaves key and value types unchecked.
        return (Map)HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService", "checkEmployeeStatus", new Object[]{employeeIds, "employee"});
    }

    @Override
    public DynamicObject[] listPrimaryErmanFilesByEmpnumber(List<String> empnumberList) {
        return (DynamicObject[])InvokeHandler.getInstance().invokeService(new InvokeParam("hr", "hspm", "IHSPMService", "listPrimaryErmanFilesByEmpnumber"), empnumberList);
    }

    @Override
    public List<Map<String, Object>> listBatchPropEmployeeAttachs(List<Long> employeeIds, String selectProps, String attachEntityName) {
        return (List)InvokeHandler.getInstance().invokeService(new InvokeParam("hrmp", "hrpi", "IHRPIEmployeeService", "listBatchPropEmployeeAttachs"), employeeIds, selectProps, attachEntityName);
    }

    @Override
    public Map<String, Object> listEmpOrgRelGroup(String sign, List<Object> ids) {
        // The request has the same shape as in invokeGetEmpOrgrelByPersonId, but the caller picks
        // sign and ids and gets back the whole response, success flag included, without unpacking.
        Map<String, Object> invokeParam = new HashMap<>();
        invokeParam.put("sign", sign);
        invokeParam.put("signList", ids);
        return (Map) InvokeHandler.getInstance().invokeService(new InvokeParam("hrmp", "hrpi", "IHRPIDepempService", "listEmpOrgRelGroup"), invokeParam);
    }

    @Override
    public Map<String, Object>  getChgRecord(String sign, List<Long> ids, List<String> status,long chgevent){
        Map<String, Object> invokeParam = new HashMap<>();
        invokeParam.put("sign", sign);
        invokeParam.put("signList", ids);
        invokeParam.put("chgevent",chgevent);
        // The given statuses are sent; without them, the fixed list "0", "2".
        invokeParam.put("status", status == null ? Lists.newArrayList("0","2") : status);
        return (Map<String, Object>) InvokeHandler.getInstance().invokeService(new InvokeParam("hr", "hpfs", "IHPFSPersonChgService", "getChgRecord"), invokeParam);
    }

    @Override
    public List<Long> getAffactionIds(String pageNumber){
        // Returns the response's data entry, or null when the response is null or has no data
        // entry; the cast to List<Long> is unchecked, so the elements are not verified.
        Map<String, Object> response = (Map<String, Object>) HRMServiceHelper.invokeHRService( "hpfs", "IHPFSPersonChgService", "getActionResByBill", new Object[]{pageNumber});
        return (List<Long>) Optional.ofNullable(response)
                .map(res -> res.get("data"))
                .orElse(null);
    }

    @Override
    public List<Map<String, Object>>  getAffactionInfos(String pageNumber){
        // Unpacks the response the same way as getAffactionIds, but calls getActionResByBillNew
        // and returns the data entry as a list of maps.
        Map<String, Object> response = (Map<String, Object>) HRMServiceHelper.invokeHRService( "hpfs", "IHPFSPersonChgService", "getActionResByBillNew", new Object[]{pageNumber});
        return (List<Map<String, Object>>) Optional.ofNullable(response)
                .map(res -> res.get("data"))
                .orElse(null);
    }

    @Override
    public Map<String, Object> queryPositionInfoById(Long billPKId) {
        // Asks the hdm app's IPartBillService for one bill's position info by primary key; the
        // batch form below takes a list of bill ids.
        return (Map<String, Object>)InvokeHandler.getInstance().invokeService(new InvokeParam("hr", "hdm", "IPartBillService", "queryPositionInfoById"), billPKId);
    }

    @Override
    public List<Map<String, Object>> queryPositionInfoByIds(List<Long> billIds) {
        return (List<Map<String, Object>>)InvokeHandler.getInstance().invokeService(new InvokeParam("hr", "hdm", "IPartBillService", "queryPositionInfoByIds"), billIds);
    }

    @Override
    public Map<String, Object> queryHRPersonMap() {
        Map<String, Object> map = (Map)HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "getPersonModelId", new Object[0]);
        // The data entry is read before success is checked, but it is returned only when success
        // is true.
        Map<String, Object> resultMap =(Map<String, Object>)map.get("data");
        if (!(boolean)map.get("success")){
            // A false success flag becomes a KDBizException whose message is loaded from the
            // hr-hdm-business resources under key PersonExternalServiceImpl_0.
            throw new KDBizException(ResManager.loadKDString("获取系统人员异常，请联系管理员","PersonExternalServiceImpl_0", "hr-hdm-business", new Object[0]));
        }
        return resultMap;
    }
}
