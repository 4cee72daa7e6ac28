/*
 * Builds the status filter and the pending count for employees whose regularization date is near,
 * on entity hdm_regnearpredate. A caller's extra filter is ANDed onto a freshly built status
 * condition.
 */
package kd.hr.hdm.business.repository;

import com.google.common.collect.Lists;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.common.reg.enums.RegBusinessStatusEnum;

/**
 * 临近转正日期 Repository
 *
 */
public class RegNearPreDateRepository extends HRBaseServiceHelper {
    private static final RegNearPreDateRepository REPOSITORY = new RegNearPreDateRepository("hdm_regnearpredate");

    public RegNearPreDateRepository(String entityName) {
        super(entityName);
    }

    public static RegNearPreDateRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * 待转正-临近转正  查询条件
     */
    public QFilter getNearPreRegFilter(QFilter customFilter) {
        // Excludes the already-regularized and rejected codes from the status enum, so any other
        // regstatus passes.
        QFilter filter = new QFilter("regstatus", "not in", Lists.newArrayList(RegBusinessStatusEnum.ALREADY_REGED.getCode(),
                RegBusinessStatusEnum.REJECT_REG.getCode()));
        if (customFilter != null) {
            filter.and(customFilter);
        }
        return filter;
    }

    /**
     * 待转正-临近转正 代办数量
     */
    public int nearPreRgeCount(QFilter customFilter) {
        // Counts only the literal regstatus codes 1010 and 1020, unlike the exclusion list used by
        // getNearPreRegFilter.
        QFilter filter = new QFilter("regstatus", "in", Lists.newArrayList("1010", "1020"));
        if (customFilter != null) {
            filter.and(customFilter);
        }
        // Counts on the entity name given here, using the shared instance.
        return REPOSITORY.count("hdm_regnearpredate", new QFilter[]{filter});
    }
}
