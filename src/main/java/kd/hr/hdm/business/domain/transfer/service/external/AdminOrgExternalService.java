/*
 * Puts lookups of admin orgs, positions, standard positions and jobs behind one interface, and
 * returns their results as loosely typed maps; each method's comment records the key layout. Five
 * methods take lists of ids. The three number-based methods take lists of codes plus a date and
 * return the records valid on that date. invokeQueryStandardPosition alone takes no date.
 * getInstance obtains the implementation from HdmDomainServiceFactory.
 */
package kd.hr.hdm.business.domain.transfer.service.external;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.hr.hdm.business.domain.transfer.service.HdmDomainServiceFactory;

/**
 * 组织、岗位、职位外部服务
 */
public interface AdminOrgExternalService {

    static AdminOrgExternalService getInstance() {
        return HdmDomainServiceFactory.getService(AdminOrgExternalService.class);
    }

    /**
     * 组织信息，按组织id文本：{vid, ...}
     */
    Map<String, Map<String, Object>> invokeAdminOrgInfoQuery(List<Long> adminOrgIds);

    /**
     * 组织结构信息，按组织id文本：{adminorgstructvid}
     */
    Map<String, Map<String, Object>> invokeAdminOrgStructQuery(List<Long> adminOrgIds);

    /**
     * 岗位历史版本：{data: {hisdata: [{boid, id}]}}
     */
    Map<String, Object> invokeQueryPositionHis(List<Long> positionIds, Date date);

    /**
     * 标准岗位版本：{data: [{boid, id}]}
     */
    Map<String, Object> invokeQueryStandardPosition(List<Long> stdPositionIds);

    /**
     * 职位历史版本：{data: [{boid, id}]}
     */
    Map<String, Object> invokeSelectJobHisinfo(List<Long> jobIds, Date date);

    /**
     * 按编码查询某日有效的组织，按编码：{id, enable, name}
     */
    Map<String, Map<String, Object>> queryAdminorgByNumber(List<String> numbers, Date date);

    /**
     * 按编码查询某日有效的岗位：{data: [{number, boid, enable, name, firstbsed}]}
     */
    Map<String, Object> queryPositionHisByNumber(List<String> numbers, Date date);

    /**
     * 按编码查询某日有效的标准岗位：{data: [{number, boid, enable, name, firstbsed}]}
     */
    Map<String, Object> queryStdPositionByNumber(List<String> numbers, Date date);
}
