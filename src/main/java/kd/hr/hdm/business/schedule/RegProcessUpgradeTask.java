/*
 * Back-fills the person reference on confirmation process records whose person is 0. It takes
 * their employee ids, looks up confirmation bills for those employees to get each employee's
 * person id, and copies that id onto the process records. Before that, it writes the trial-period
 * result for passed or rejected processes straight to t_hrpi_trialperiodrst in a new transaction.
 * If that write fails the back-fill is skipped. Each early return also skips the schedule status
 * update, so only a run that saves the process records reaches it.
 */
package kd.hr.hdm.business.schedule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hdm.business.reg.RegDetailInfoHelper;
import kd.hr.hdm.business.repository.RegProcessRepository;
import kd.hr.hdm.business.reg.domain.service.bill.IRegBillService;
import kd.hr.hdm.common.reg.constants.TrialPeriodResultConstants;
import kd.hr.hdm.common.reg.enums.RegBusinessStatusEnum;

/**
 * 转正流程实例人员信息升级
 */
public class RegProcessUpgradeTask extends AbstractTask {

	private static final Log LOGGER = LogFactory.getLog(RegProcessUpgradeTask.class);

	private final static String REG_SELECT_PROPERTIES = "person,bemployee";

	private final static String REG_PROCESS_SELECT_PROPERTIES = "person,bemployee,regstatus";

	@Override
	public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
		LOGGER.info("RegProcessUpgradeTask start ...");

		// Selects only records whose person is still 0, so records filled by an earlier run are
		// not touched again.
		QFilter personFilter = new QFilter("person", "=", Long.valueOf(0));
		DynamicObject[] regProcessObjects =
			RegProcessRepository.getRepository().query(REG_PROCESS_SELECT_PROPERTIES, new QFilter[] {personFilter});
		if (regProcessObjects == null || regProcessObjects.length < 1) {
			return;
		}
		Long[] employeeIds =
			Arrays.stream(regProcessObjects).map(regProcess -> (regProcess.getLong("bemployee"))).toArray(Long[]::new);

		// The result write below runs only when at least one bill exists, even though it works
		// from the process records alone.
		DynamicObject[] regBillObjects = queryRegBill(employeeIds);
		if (regBillObjects == null || regBillObjects.length < 1) {
			return;
		}
		boolean success = updateProbationResult(regProcessObjects);
		if (!success) {
			return;
		}
		// Maps employee id to person id; when several bills share an employee the first one read
		// is kept, and a process whose employee has no bill gets null as its person.
		Map<Long, Long> employeeMap =
			Arrays.stream(regBillObjects).collect(Collectors.toMap(regBillObject -> (regBillObject.getLong("bemployee.id")),
				regBillObject -> (regBillObject.getLong("person.id")), (oldV, newV) -> oldV));
		for (DynamicObject dynamicObject : regProcessObjects) {
			Long personId = employeeMap.get(dynamicObject.getLong("bemployee"));
			dynamicObject.set("person", personId);
		}
		RegProcessRepository.getRepository().update(regProcessObjects);
		// 任务结束，更新调度运行状态
		RegDetailInfoHelper.getInstance().setSchedule("3=UXSF=+RP1X");

	}

	/**
	 * Splits employees by process status into passed (ALREADY_REGED) and rejected (REJECT_REG)
	 * lists and ignores other statuses. It sets the current-version trial-period result of each to
	 * REG_PASS or REG_NOT_PASS in one batch, and returns false only when that batch throws.
	 */
	private boolean updateProbationResult(DynamicObject[] regProcessObjects) {
		List<Long> alreadyEmployeeIdList = new ArrayList<>();
		List<Long> rejectEmployeeIdList = new ArrayList<>();

		for (DynamicObject regProcess : regProcessObjects) {
			String regStatus = regProcess.getString("regstatus");
			long employeeId = regProcess.getLong("bemployee");
			if (RegBusinessStatusEnum.ALREADY_REGED.getCode().equals(regStatus)) {
				alreadyEmployeeIdList.add(employeeId);
			}
			if (RegBusinessStatusEnum.REJECT_REG.getCode().equals(regStatus)) {
				rejectEmployeeIdList.add(employeeId);
			}
		}
		// requiresNew opens a new transaction; on any exception it is marked for rollback, and
		// close in finally ends it either way.
		TXHandle txHandle = TX.requiresNew();
		try {
			if (alreadyEmployeeIdList.size() > 0 || rejectEmployeeIdList.size() > 0) {
				String sql = "update t_hrpi_trialperiodrst set fprobationrstid = ? where femployeeid = ? and fiscurrentversion = ?";
				List<Object[]> paramsList = new ArrayList<>();
				alreadyEmployeeIdList.forEach(employeeId -> {
					// Parameter order follows the placeholders: result id, employee id, then "1"
					// to match fiscurrentversion.
					Object[] params = new Object[] {TrialPeriodResultConstants.REG_PASS, employeeId, "1"};
					paramsList.add(params);
				});
				rejectEmployeeIdList.forEach(employeeId -> {
					Object[] params = new Object[] {TrialPeriodResultConstants.REG_NOT_PASS, employeeId, "1"};
					paramsList.add(params);
				});
				HRDBUtil.executeBatch(DBRoute.of("hr"), sql, paramsList);
			}
		} catch (Exception e) {
			txHandle.setRollback(true);
			LOGGER.error("update t_hrpi_trialperiodrst error", e);
			return false;
		} finally {
			txHandle.close();
		}
		return true;
	}

	private DynamicObject[] queryRegBill(Long[] employeeIds) {
		QFilter employeeFilter = new QFilter("bemployee", "in", employeeIds);
		return IRegBillService.getInstance().query(REG_SELECT_PROPERTIES, new QFilter[] {employeeFilter});
	}

}
