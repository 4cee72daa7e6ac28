package kd.hr.hdm.business.application.reg.service;

import java.util.Map;

import kd.hr.hdm.business.application.transfer.service.HdmAppServiceFactory;

/**
 * 离职登记接口
 */
public interface IRegBillServiceForQuit {

    /**
     * 获取实例
     *
     * @return
     */
    static IRegBillServiceForQuit getInstance() {
        // Resolves the implementation through HdmAppServiceFactory, so callers never construct
        // RegBillServiceForQuitImpl directly.
        return HdmAppServiceFactory.getService(IRegBillServiceForQuit.class);
    }

    /**
     * 离职时更新员工的登记状态
     * 入参需包含 employee_id、alaborrelstatus_id、contractenddate、depemp_id、person_id
     * @param  data 入参数据
     * @return 返回结果 success(Boolean类型,true表示成功) msg(String类型,用于失败时做日志使用)
     */
    Map<String, Object> executePersonQuit(final Map<String, Object> data);

    /**
     * 离职撤销时回退员工的登记状态,入参需包含 employee_ids
     * @param data 入参数据
     * @return 返回结果
     */
    Map<String, Object> executePersonQuitRevoke(final Map<String, Object> data);
}
