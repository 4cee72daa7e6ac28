/*
 * Declares remote lookups of employee status, employment relations and employment files for
 * part-time processing, obtained through ParttimeServiceFactory.
 */
package kd.hr.hdm.business.domain.parttime.external;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.parttime.ParttimeServiceFactory;

public interface IParttimePersonService {

    /**
     * 获得接口实例
     */
    static IParttimePersonService getInstance() {
        return ParttimeServiceFactory.getService(IParttimePersonService.class);
    }

    /**
     * 批量查询人员最新在职状态信息
     *
     * @param personIds 人员ID
     * @return 在职状态列表
     */
    Map<Long, DynamicObject> getEmployeeStatus(List<Long> personIds);

    /**
     * 批量获取人员的主要任职经历
     *
     * @param personIds 人员ID
     * @return Map<Long, DynamicObject> key=人员ID，value=任职经历
     */
    Map<Long, DynamicObject> listPrimaryErmanfFile(List<Long> personIds);

    Map<String, Object> getEmpentrel( long employeeId);

    /**
     * ParttimePersonServiceImpl returns an empty array instead of null when the remote call yields
     * nothing, so the result can be iterated directly.
     */
    DynamicObject[] listErManFileByPkIds(List<Long> errmanfileAllIds);

    Map<String, Object> getErManFile(Long pkId);
}
