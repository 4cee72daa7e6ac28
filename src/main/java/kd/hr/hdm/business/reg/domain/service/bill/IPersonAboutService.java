package kd.hr.hdm.business.reg.domain.service.bill;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.reg.domain.service.ServiceFactory;

/**
 * 转正相关的人员信息服务接口：用工关系状态、离职信息、试用期信息
 */
public interface IPersonAboutService {

    static IPersonAboutService getInstance() {
        return ServiceFactory.getService(IPersonAboutService.class);
    }

    /**
     * 查询员工的用工关系状态
     * @param employeeIds 员工id
     * @return 员工id -> 用工关系状态（含 labrelstatuscls_id）
     */
    Map<Long, DynamicObject> getLabStatusByEmpId(List<Long> employeeIds);

    /**
     * 已离职的员工
     * @param labStatusByEmpId 员工id -> 用工关系状态
     * @return 用工关系状态分类为离职的员工id
     */
    List<Long> getIdsOfQuitAlready(Map<Long, DynamicObject> labStatusByEmpId);

    /**
     * 查询档案的离职日期
     * @param ermanfileIds 档案id
     * @return 每个档案一行：employee_id、enddate
     */
    List<Map<String, Object>> getQuitEffectTime(List<Long> ermanfileIds);

    /**
     * 员工当前版本的试用期信息（或试用期结果）id
     * @param employeeId 员工id
     * @param entityNumber hrpi_trialperiod 或 hrpi_trialperiodrst
     * @return id
     */
    List<Long> buildTrailsPKs(Long employeeId, String entityNumber);

    /**
     * 员工当前版本的试用期信息
     */
    DynamicObject[] queryTrialPeriodByEmployeeId(List<Long> employeeIds);

    /**
     * 员工当前版本的试用期结果
     */
    DynamicObject[] queryTrialPeriodRstByEmployeeId(List<Long> employeeIds);

    /**
     * 修订后的人员信息保存为新版本
     * @param dynamicObjects 修订后的当前版本
     */
    void reviseVersionBatch(List<DynamicObject> dynamicObjects);

    /**
     * 更新单据的人员跨业务数据状态
     * @param regBill 转正单
     * @param status 状态
     */
    void doUpdatePersonCrossData(DynamicObject regBill, String status);

    /**
     * 新变动动作可选的用工关系状态
     * @param affactionIds 变动动作id
     * @return 变动动作id -> 用工关系状态
     */
    Map<Long, List<DynamicObject>> queryLaborrelstatusStatusByNewAffactions(List<Long> affactionIds);

    /**
     * 旧变动动作可选的用工关系状态
     * @param affactionIds 变动动作id
     * @return 变动动作id -> 用工关系状态
     */
    Map<Long, List<DynamicObject>> queryLaborrelstatusStatusByOldAffactions(List<Long> affactionIds);

    /**
     * 校验员工的用工关系状态：须为试用中
     * @param regBill 转正单
     * @param errorMap 校验信息：RegBillServiceEnum 的 code -> 信息
     * @param labStatus 员工的用工关系状态（含 labrelstatuscls_id），查不到时为 null
     * @param isWarning 为 true 时记为警告，否则记为错误
     * @return 是否记入了错误
     */
    boolean validateLabStatus(DynamicObject regBill, Map<String, List<String>> errorMap, DynamicObject labStatus, Boolean isWarning);

    /**
     * 人员变动交叉校验：员工已处于其他单据的变动流程中时记入校验信息（只记第一条）
     * @param regBill 转正单
     * @param errorMap 校验信息：RegBillServiceEnum 的 code -> 信息
     * @param crossList 该员工任职的交叉校验结果（crossValidRes "0" 为无冲突），可为 null
     * @param isWarning 为 true 时记为警告，否则记为错误
     */
    void doPersonCrossValidateForBatch(DynamicObject regBill, Map<String, List<String>> errorMap, List<Map<String, Object>> crossList, Boolean isWarning);
}
