/*
 * Links transfer bills to headcount control. It queries occupation details, occupies, releases or
 * updates headcount for a list of bills, and maps headcount dimensions onto bill fields.
 * queryStaffDynamicdimension yields pairs of dimension and field, getDimensionValue reads one
 * mapped field from a bill, and getMapFieldSet and getSelectProperties expose the mapped field
 * names. occupyStaff and queryStaffDynamicdimension declare KDBizException. getInstance obtains
 * the implementation from HdmDomainServiceFactory.
 */
package kd.hr.hdm.business.domain.transfer.service.external;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParamMap;
import kd.hr.hbp.common.model.org.staff.StaffResponse;
import kd.hr.hdm.business.domain.transfer.service.HdmDomainServiceFactory;

/**
 * 调动编制外部服务
 */
public interface TransferStaffService {

    static TransferStaffService getInstance() {
        return HdmDomainServiceFactory.getService(TransferStaffService.class);
    }

    /**
     * 查询编制占用详情
     *
     * @param queryMode     查询方式（TransferStaffEnum）
     * @param transferbills 调动单
     */
    StaffResponse<StaffQueryOutParamMap> getStaffUseInfoDetail(String queryMode, List<DynamicObject> transferbills);

    /**
     * 占用、释放或更新编制
     */
    void occupyStaff(List<DynamicObject> transferBills, boolean isUpdate) throws KDBizException;

    /**
     * 编制维度：staffdimension 与单据字段 mapfield
     */
    List<Map<String, String>> queryStaffDynamicdimension() throws KDBizException;

    /**
     * 单据上编制维度字段的值
     */
    Object getDimensionValue(String mapField, DynamicObject bill);

    Set<String> getMapFieldSet();

    /**
     * 编制维度字段加调动单字段
     */
    String getSelectProperties();
}
