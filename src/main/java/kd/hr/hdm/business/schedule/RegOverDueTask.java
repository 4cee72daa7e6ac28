/*
 * Flags confirmation processes as overdue by loading bills in the regularized status and keeping
 * each employee's expected actual date. It then matches those dates against trace records of type
 * 1070 for the same employees and marks the processes of employees whose expected date falls
 * before a trace's creation day. Control runs through execute, queryRegBill and validateOverDue,
 * and reaches updateOverDue only when at least one employee qualifies. Data passes between the
 * methods as a map keyed by employee id.
 */
package kd.hr.hdm.business.schedule;

import com.google.common.collect.Maps;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hdm.business.reg.RegDetailInfoHelper;
import kd.hr.hdm.business.repository.RegProcessRepository;
import kd.hr.hdm.business.reg.domain.repository.database.RegTraceRepository;
import kd.hr.hdm.business.reg.domain.service.bill.IRegBillService;
import kd.hr.hdm.common.reg.enums.RegBusinessStatusEnum;

/**
 * 转正是否逾期定时任务
 */
public class RegOverDueTask extends AbstractTask {

	private static final Log LOGGER = LogFactory.getLog(RegOverDueTask.class);

	/**
	 * Fields read from each bill: the expected actual date and the employee reference.
	 */
	private final static String REG_SELECT_PROPERTIES = "preactualdate,bemployee";

	private final static String REG_TRACE_SELECT_PROPERTIES = "bemployee,createtime";

	private final static String REG_PROCESS_SELECT_PROPERTIES = "bemployee,isoverdue";

	@Override
	public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

		LOGGER.info("RegOverDueTask start ...");

		// Any exception thrown below leaves execute before the schedule status update, so only a
		// completed run records itself.
		DynamicObject[] regBillDynamicObjects = queryRegBill();
		if (regBillDynamicObjects != null && regBillDynamicObjects.length > 0) {
			// Keyed by employee id, so when several bills share an employee the last one read
			// wins; bills with no expected date are left out and can never be flagged.
			Map<Long, String> preActualDateMap = Maps.newHashMapWithExpectedSize(regBillDynamicObjects.length);
			for (DynamicObject dynamicObject : regBillDynamicObjects) {
				long employeeId = dynamicObject.getLong("bemployee.id");
				String preActualDate = dynamicObject.getString("preactualdate");
				if (preActualDate != null) {
					preActualDateMap.put(employeeId, preActualDate);
				}
			}
			validateOverDue(preActualDateMap);
		}
		// 任务结束，更新调度运行状态
		RegDetailInfoHelper.getInstance().setSchedule("36NIFIHVSZ2R");

		LOGGER.info("RegOverDueTask end ...");
	}

	/**
	 * Every trace record of an employee is compared, and one match is enough to flag them. An
	 * employee matched by several traces is added more than once, which only repeats an id in the
	 * in-filter of updateOverDue.
	 */
	private void validateOverDue(Map<Long, String> preActualDateMap) {

		List<Long> employeeIdList = new ArrayList<>(preActualDateMap.keySet());

		QFilter employeeFilter = new QFilter("bemployee", "in", employeeIdList);
		QFilter typeFilter = new QFilter("type", "=", "1070");
		DynamicObject[] regTraceObjects =
				RegTraceRepository.getInstance().query(REG_TRACE_SELECT_PROPERTIES, new QFilter[] { employeeFilter, typeFilter });

		// A null result is treated as a query failure and aborts the run, while an empty array
		// just means nobody is flagged.
		if (regTraceObjects == null) {
			throw new KDBizException(" query reg trace exception");
		}

		List<Long> overDueEmployeeList = new ArrayList<>();

		for (DynamicObject dynamicObject : regTraceObjects) {

			long employeeId = dynamicObject.getLong("bemployee.id");
			String preActualDateStr = preActualDateMap.get(employeeId);
			if (preActualDateStr != null) {
				String createTimeStr = dynamicObject.getString("createtime");

				try {
					// Both values are parsed with the yyyy-MM-dd pattern, so the comparison is by
					// day. The employee is flagged when dayBefore reports the expected date as
					// earlier than the trace's creation day.
					Date createTime = HRDateTimeUtils.parseDate(createTimeStr, "yyyy-MM-dd");
					Date preActualDate = HRDateTimeUtils.parseDate(preActualDateStr, "yyyy-MM-dd");
					boolean isBefore = HRDateTimeUtils.dayBefore(preActualDate, createTime);
					if (isBefore) {
						overDueEmployeeList.add(employeeId);
					}
				} catch (ParseException e) {
					LOGGER.error("createTime,preActualDate parse error", e);
					throw new KDBizException("createTime,preActualDate parse exception");
				}
			}
		}
		if (overDueEmployeeList.size() > 0) {
			updateOverDue(overDueEmployeeList);
		}
	}

	/**
	 * Sets isoverdue to true on every confirmation process of the given employees and saves them
	 * in one update call. Finding no process is treated as an error and aborts, which also skips
	 * the schedule status update in execute.
	 */
	private void updateOverDue(List<Long> overDueEmployeeList) {

		QFilter employeeFilter = new QFilter("bemployee", "in", overDueEmployeeList);
		DynamicObject[] regProcessObjects =
				RegProcessRepository.getRepository().query(REG_PROCESS_SELECT_PROPERTIES, new QFilter[] { employeeFilter });

		if (regProcessObjects == null || regProcessObjects.length < 1) {
			throw new KDBizException(" query reg process exception");
		}

		for (DynamicObject dynamicObject : regProcessObjects) {
			dynamicObject.set("isoverdue", true);
		}
		RegProcessRepository.getRepository().update(regProcessObjects);

	}

	/**
	 * Only bills whose regstatus equals the ALREADY_REGED code are returned.
	 */
	private DynamicObject[] queryRegBill() {
		QFilter regStatusFilter = new QFilter("regstatus", "=", RegBusinessStatusEnum.ALREADY_REGED.getCode());
		return IRegBillService.getInstance().query(REG_SELECT_PROPERTIES, new QFilter[] { regStatusFilter });

	}

}
