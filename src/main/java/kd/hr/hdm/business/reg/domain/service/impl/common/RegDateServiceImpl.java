/*
 * Moves an entry date by a count of months, weeks or days, chosen by the unit codes "1", "2" and
 * "3". A zero count, an empty unit or an unknown code logs the input and returns entryDate
 * unchanged.
 */
package kd.hr.hdm.business.reg.domain.service.impl.common;

import java.util.Date;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.hr.hdm.business.reg.domain.service.common.IRegDateService;
import kd.hr.hdm.common.transfer.util.ObjectUtils;

/*
 * 按数量和单位（月、周、日）推算日期
 */
public class RegDateServiceImpl implements IRegDateService {
    private static final Log LOGGER = LogFactory.getLog(RegDateServiceImpl.class);

    private static final String MONTH = "1";
    private static final String WEEK = "2";
    private static final String DAY = "3";

    @Override
    public Date calcDate(Date entryDate, int count, String unit) {
        // Zero is checked before the unit, so count 0 with unit "1" returns the entry date without
        // reaching the switch.
        if (count == 0 || ObjectUtils.isEmpty(unit)) {
            LOGGER.info("illegal param is entry , probation or probationEx : " + count + ";probationUnit or probationUnitEx : " + unit);
            return entryDate;
        }
        switch (unit){
            case MONTH:
                // For example, count 6 with unit "1" gives the entry date plus six months, while
                // count 6 with unit "3" adds six days.
                return DateUtils.addMonths(entryDate, count);
            case WEEK:
                return DateUtils.addWeeks(entryDate, count);
            case DAY:
                return DateUtils.addDays(entryDate, count);
            // Any code other than the three constants falls through to here, so the caller gets
            // the unchanged entry date rather than an error.
            default:
                LOGGER.info("illegal param is entry , probationUnit or probationUnitEx : " + unit);
                return entryDate;
        }
    }
}
