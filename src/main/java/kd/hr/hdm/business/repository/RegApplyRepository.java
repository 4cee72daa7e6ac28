/*
 * Queries registration bills in "hdm_regbasebill". Each lookup builds its filters and then either
 * loads whole objects, when the caller passes no property names, or queries only the named
 * properties; the list lookups then key the result by employee file id or by bill id. It also
 * counts pending extension registrations under a caller-supplied filter.
 */
package kd.hr.hdm.business.repository;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.common.reg.constants.RegProcessConstants;
import kd.hr.hdm.common.reg.enums.PostponeAskResultEnum;
import kd.hr.hdm.common.reg.enums.RegBillStatusEnum;
import kd.hr.hdm.common.reg.enums.RegNewAuditStatusEnum;

public class RegApplyRepository extends HRBaseServiceHelper {

    private static final Log LOGGER = LogFactory.getLog(RegApplyRepository.class);

    /**
     * Built once in the static block; every method goes through this instance.
     */
    private static final RegApplyRepository REPOSITORY;

    static {
        REPOSITORY = new RegApplyRepository("hdm_regbasebill");
    }

    public RegApplyRepository(String entityName) {
        super(entityName);
    }

    public static RegApplyRepository getRepository(){
        return REPOSITORY;
    }

    /**
     * 查询员工的待登记单
     */
    public Map<Long,DynamicObject> queryWaitRegBills(List<Long> erManFileIds,String[] selectProperties) {
        QFilter filter = new QFilter("ermanfile.id","in", erManFileIds);
        // Bills that are abandoned, deleted or rejected in approval are dropped, as are bills
        // whose audit status is abandoned.
        filter.and("billstatus","not in", new String[] {
                RegBillStatusEnum.ABANDONED.getCode(),
                RegBillStatusEnum.DELETED.getCode(),
                RegBillStatusEnum.APPROVEREJECTED.getCode()});
        filter.and("auditstatus",
                "!=", RegNewAuditStatusEnum.ABANDONED.getCode());
        filter.and(new QFilter("regstatus", "in", new String[]{"1010", "1020", "1030"}));
        QFilter[] qFilters = {filter};
        DynamicObject[] regBills;
        if (selectProperties == null || selectProperties.length == 0) {
            regBills = REPOSITORY.loadDynamicObjectArray(qFilters);
        } else {
            regBills = REPOSITORY.query(String.join(",", selectProperties), qFilters);
        }
        // An empty result is logged at error level and returns an empty mutable map, so callers
        // need no null check.
        if (regBills.length == 0) {
            LOGGER.error("regBills is null");
            return new HashMap<>();
        }
        // Keyed by employee file id; when one file has several matching bills the last one in
        // array order wins, and the merge function keeps toMap from throwing on duplicate keys.
        return Arrays.stream(regBills).collect(Collectors.toMap(regBill -> regBill.getLong("ermanfile.id"), regBill -> regBill, (v1, v2) -> v2));
    }

    /**
     * 查询员工的待转正登记
     */
    public Map<Long,DynamicObject> queryNearPreRegBills(List<Long> erManFileIds,String[] selectProperties) {
        QFilter filter = new QFilter("ermanfile.id","in", erManFileIds);
        // Unlike queryWaitRegBills, deleted bills are not excluded here and there is no regstatus
        // condition.
        filter.and("billstatus","not in", Lists.newArrayList(
                RegBillStatusEnum.ABANDONED.getCode(),
                RegBillStatusEnum.APPROVEREJECTED.getCode()));
        filter.and("auditstatus",
                "!=", RegNewAuditStatusEnum.ABANDONED.getCode());
        QFilter delayRegFilter = new QFilter("regcategory", "=", RegProcessConstants.DELAY_REG_CATEGORY_ID)
                .and(new QFilter("billstatus", "!=", RegBillStatusEnum.APPROVEPASSED.getCode()));
        QFilter notDelayRegFilter = new QFilter("regcategory", "!=", RegProcessConstants.DELAY_REG_CATEGORY_ID);
        // Extension-category bills are kept only while not yet approved; bills of any other
        // category pass regardless of approval, so an approved extension bill is dropped while an
        // approved bill of another category is kept.
        QFilter[] qFilters = {filter.and(delayRegFilter.or(notDelayRegFilter))};
        DynamicObject[] regBills;
        if (selectProperties == null || selectProperties.length == 0) {
            regBills = REPOSITORY.loadDynamicObjectArray(qFilters);
        } else {
            regBills = REPOSITORY.query(String.join(",", selectProperties), qFilters);
        }
        if (regBills.length == 0) {
            LOGGER.error("regBills is null");
            return new HashMap<>();
        }
        return Arrays.stream(regBills).collect(Collectors.toMap(regBill -> regBill.getLong("ermanfile.id"), regBill -> regBill, (v1, v2) -> v2));
    }

    /**
     * 延长登记待处理数
     */
    public int proDelayWaitHandleCount(QFilter filter) {
        // The caller's filter is combined with three fixed conditions: extension category, an ask
        // result of pending feedback or disagree, and a bill status of submitted, waiting to
        // resubmit or approving.
        QFilter[] qFilters = {
                filter,
                new QFilter("regcategory", "=", RegProcessConstants.DELAY_REG_CATEGORY_ID),
                new QFilter("postponeaskresult", "in", new String[]{
                        PostponeAskResultEnum.PENDING_FEEDBACK.getCode(), PostponeAskResultEnum.DISAGREE.getCode()
                }),
                new QFilter("billstatus", "in", new String[]{
                        RegBillStatusEnum.ALREADYSUBMIT.getCode(),
                        RegBillStatusEnum.WAITRESUBMIT.getCode(),
                        RegBillStatusEnum.APPROVING.getCode()})
        };
        return REPOSITORY.count("hdm_regbasebill", qFilters);
    }
    /**
     * 查询登记
     */
    public Map<Long,DynamicObject> queryByIds(String[] selectProperties,List<Long> ids) {
        QFilter[] qFilters = {new QFilter("id", "in", ids)};
        DynamicObject[] regBills;
        if (selectProperties == null || selectProperties.length == 0) {
            regBills = REPOSITORY.loadDynamicObjectArray(qFilters);
        } else {
            regBills = REPOSITORY.query(String.join(",", selectProperties), qFilters);
        }
        if (regBills.length == 0) {
            return new HashMap<>();
        }
        // Keyed by bill id; the merge function only matters if the same id appears twice in the
        // result.
        return Arrays.stream(regBills).collect(Collectors.toMap(regBill -> regBill.getLong("id"), regBill -> regBill, (v1, v2) -> v2));
    }

    /**
     * 查询登记单
     */
    public DynamicObject queryById(String[] selectProperties,Long id) {
        // Unlike queryByIds, this uses an "=" filter and returns the object itself rather than a
        // map.
        QFilter[] qFilters = {new QFilter("id", "=", id)};
        if (selectProperties == null || selectProperties.length == 0) {
            return REPOSITORY.loadDynamicObject(qFilters);
        } else {
            return REPOSITORY.queryOne(String.join(",", selectProperties), qFilters);
        }
    }
}
