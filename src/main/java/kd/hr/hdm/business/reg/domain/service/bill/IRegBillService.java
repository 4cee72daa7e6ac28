package kd.hr.hdm.business.reg.domain.service.bill;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.reg.domain.service.ServiceFactory;
import kd.hr.hdm.common.parttime.entity.DataValidate;

/**
 * 转正单服务接口
 */
public interface IRegBillService {

    static IRegBillService getInstance() {
        return ServiceFactory.getService(IRegBillService.class);
    }

    /**
     * 查询转正单
     * @param selectProperties 查询字段
     * @param filters 过滤条件
     * @return 转正单
     */
    DynamicObject[] query(String selectProperties, QFilter[] filters);

    /**
     * 批量更新转正单
     * @param regBills 转正单
     */
    void update(DynamicObject[] regBills);

    /**
     * 更新转正单
     * @param regBill 转正单
     */
    void update(DynamicObject regBill);

    /**
     * 填写终止信息：终止日期与终止原因
     * @param regBill 转正单
     * @param endDate 终止日期（yyyy-MM-dd），为空时取当天
     */
    void fillTerminateInfo(DynamicObject regBill, String endDate);

    /**
     * 更新同步状态
     * @param regBills 转正单
     * @param syncStatus 同步状态
     */
    void updateSyncStatus(List<DynamicObject> regBills, String syncStatus);

    /**
     * 同步转正过程的转正状态
     * @param regBill 转正单
     * @param regStatus 转正状态
     */
    void syncRegProcess(DynamicObject regBill, String regStatus);

    /**
     * 终止单据的审批流程
     * @param billPk 单据id
     */
    void terminateWorkFlow(Object billPk);

    /**
     * 写入转正轨迹
     * @param regBills 转正单
     * @param type 轨迹类型
     * @param userId 操作人
     */
    void syncRegTrace(List<DynamicObject> regBills, String type, Long userId);

    /**
     * 校验实际转正日期：早于预计转正日期时记入校验信息
     * @param regBill 转正单
     * @param errorMap 校验信息：RegBillServiceEnum 的 code -> 信息
     * @param isWarning 为 true 时记为警告，否则记为错误
     * @return 是否记入了错误
     */
    boolean doValidateEffectDateAndPreActualDate(DynamicObject regBill, Map<String, List<String>> errorMap, Boolean isWarning);

    /**
     * 校验转正后用工关系状态：须为变动操作允许的用工关系状态
     * @param regBill 转正单
     * @param errorMap 校验信息：RegBillServiceEnum 的 code -> 信息
     * @return 是否记入了错误
     */
    boolean doValidatelaborrelstatus(DynamicObject regBill, Map<String, List<String>> errorMap);

    /**
     * 校验在途单据：同一员工已有其他在途转正单时记为错误
     * @param dataValidates 待校验的转正单
     */
    void doBatchValidateBillInProcess(List<DataValidate<DynamicObject>> dataValidates);
}
