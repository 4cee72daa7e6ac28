/*
 * Recomputes how long each postponed confirmation bill delays probation: it loads bills of the
 * POSTPHONE category and writes postponeprobation and postponeprobationunit on each. It then saves
 * the whole array in one update before recording the schedule status.
 */
package kd.hr.hdm.business.schedule;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hdm.business.reg.RegDetailInfoHelper;
import kd.hr.hdm.business.reg.domain.service.bill.IRegBillService;
import kd.hr.hdm.common.reg.enums.RegCategoryEnum;
import kd.hr.hdm.common.reg.enums.RegDateUnitEnum;

/**
 * 延期转正单据推迟试用期时长计算定时任务
 */
public class RegProbationexTask extends AbstractTask {

	private static final Log LOGGER = LogFactory.getLog(RegProbationexTask.class);

	/**
	 * Holds the probation length and unit before and after postponement, plus the two dates used
	 * when those units differ.
	 */
	private final static String REG_SELECT_PROPERTIES = "preactualdate,probation,probationunit,probationex,probationunitex,postponedate,postponeprobation,postponeprobationunit";

	@Override
	public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
		LOGGER.info("RegProbationexTask start ...");

		DynamicObject[] regBillDynamicObjects = queryRegBill();
		if (regBillDynamicObjects != null && regBillDynamicObjects.length > 0) {
			updatePostponeProbation(regBillDynamicObjects);
		}
		// 任务结束，更新调度运行状态
		RegDetailInfoHelper.getInstance().setSchedule("35S2YUJJ67V4");

		LOGGER.info("RegProbationexTask end ...");
	}

	private DynamicObject[] queryRegBill() {
		QFilter regCategoryFilter = new QFilter("regcategory", "=", RegCategoryEnum.POSTPHONE.getId());
		return IRegBillService.getInstance().query(REG_SELECT_PROPERTIES, new QFilter[] { regCategoryFilter });
	}

	private void updatePostponeProbation(DynamicObject[] regBillDynamicObjects) {
		for (DynamicObject regBill : regBillDynamicObjects) {
			String probationUnit = regBill.getString("probationunit");
			String probationEXunit = regBill.getString("probationunitex");
			// Bills missing either unit keep their current values, though they are still passed to
			// the final update.
			if (StringUtils.isEmpty(probationUnit) || StringUtils.isEmpty(probationEXunit)) {
				continue;
			}
			// 推迟试用期单位和试用期单位一致，根据推迟试用期时长-试用期时长计算推迟时长
			if (probationUnit.equals(probationEXunit)) {
				// Example: probation 6 and probationex 9 in the same unit store a postponement of
				// 3 in that unit. The difference is stored as is, so it can be zero or negative.
				int probationEx = regBill.getInt("probationex");
				int probation = regBill.getInt("probation");
				regBill.set("postponeprobation", probationEx - probation);
				regBill.set("postponeprobationunit", probationUnit);
			} else {
				// 推迟试用期单位和试用期单位不一致，根据预计实际转正日期与推迟转正日期的天数差计算推迟时长，单位为天
				Date preActualDate = regBill.getDate("preactualdate");
				Date postponeDate = regBill.getDate("postponedate");
				if (preActualDate == null || postponeDate == null) {
					continue;
				}
				long dateDiff = HRDateTimeUtils.dateDiff("d", preActualDate, postponeDate);
				regBill.set("postponeprobation", dateDiff);
				regBill.set("postponeprobationunit", RegDateUnitEnum.DAY.getCode());
			}
		}
		// All queried bills are written back in one call, including any skipped above.
		IRegBillService.getInstance().update(regBillDynamicObjects);
	}
}
