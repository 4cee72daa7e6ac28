/*
 * Declares the validation checks used when importing part-time staff; getInstance resolves the
 * implementation through ServiceFactory by this interface's class.
 */
package kd.hr.hdm.business.common;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.domain.service.ServiceFactory;

/**
 * 兼职人员导入校验服务
 */
public interface ImportValidateService {

    static ImportValidateService getInstance() {
        return ServiceFactory.getService(ImportValidateService.class);
    }

    /**
     * 兼职任岗模式必填项校验，通过时为空字符串
     */
    String validatePositionType(String apositiontype, DynamicObject aStdPosition, DynamicObject position, DynamicObject job);

    /**
     * 在过滤条件后追加工号对应的主任职档案id条件
     */
    QFilter[] filterPrimaryErManFilesByEmpNumber(QFilter[] filters, List<String> empNumberList);
}
