/*
 * Exposes one data-rule permission query, which takes a user id, app, page, permission item, a
 * QFilter array and an extra object; getInstance obtains the implementation from
 * HdmDomainServiceFactory.
 */
package kd.hr.hdm.business.domain.transfer.service.external;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.domain.transfer.service.HdmDomainServiceFactory;

/**
 * 权限外部服务
 */
public interface HrcsExternalService {

    static HrcsExternalService getInstance() {
        return HdmDomainServiceFactory.getService(HrcsExternalService.class);
    }

    /**
     * 数据规则校验
     *
     * @return 单据id -> 是否有权限
     */
    Map<Object, Boolean> invokeMatchDataRule(long userId, String appId, String pageId, String permItemId, QFilter[] filters, Object extra);
}
