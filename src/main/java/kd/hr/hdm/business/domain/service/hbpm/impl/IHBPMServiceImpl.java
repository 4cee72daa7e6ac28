/*
 * Fetches job level and grade data for position versions or standard position versions from the
 * remote "hbpm" app. Both methods use HRMServiceHelper.invokeHRMPService but call different
 * services. Both follow one flow: default the date to now, make the remote call, then unwrap the
 * response's "data" entry. When the response or its data is null, they return an empty map.
 */
package kd.hr.hdm.business.domain.service.hbpm.impl;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.domain.service.hbpm.IHBPMService;

public class IHBPMServiceImpl implements IHBPMService {
	private static final Log LOGGER = LogFactory.getLog(IHBPMServiceImpl.class);

	@Override
	public Map<Long, Object> queryJobLevelGradeRangeAndScmByPositionVersion(List<Long> boIds, Date bSed) {
		// A null bSed becomes the current time before logging and the remote call, so callers may
		// omit the date.
		if (bSed == null) {
			bSed = new Date();
		}
		LOGGER.info("queryJobLevelGradeRangeAndScmByPositionVersion boIds:{},bSed:{}", boIds, bSed);
		Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hbpm", "IPositionService", "queryJobLevelGradeRangeAndScmByPositionVersion", new Object[]{boIds, bSed});
		if (result == null) {
			LOGGER.warn("queryJobLevelGradeRangeAndScmByPositionVersion result is empty");
			return new HashMap<>(0);
		}
		LOGGER.info("queryJobLevelGradeRangeAndScmByPositionVersion result:{}", result);
		// Only the "data" entry is returned, and other entries of the response are dropped.
		Map<Long, Object> data = (Map<Long, Object>) result.get("data");
		if (data == null) {
			LOGGER.warn("queryJobLevelGradeRangeAndScmByPositionVersion data is empty");
			return new HashMap<>(0);
		}
		return data;
	}

	@Override
	public Map<Long, Object> queryJobLevelGradeRangeAndScmByStdPositionVersion(List<Long> boIds, Date bSed) {
		if (bSed == null) {
			bSed = new Date();
		}
		LOGGER.info("queryJobLevelGradeRangeAndScmByStdPositionVersion boIds:{},bSed:{}", boIds, bSed);
		// Same flow as the position-version query, but against IStandardPositionQueryService.
		Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hbpm", "IStandardPositionQueryService", "queryJobLevelGradeRangeAndScmByStdPositionVersion", new Object[]{boIds, bSed});
		if (result == null) {
			LOGGER.warn("queryJobLevelGradeRangeAndScmByStdPositionVersion result is empty");
			return new HashMap<>(0);
		}
		LOGGER.info("queryJobLevelGradeRangeAndScmByStdPositionVersion result:{}", result);
		Map<Long, Object> data = (Map<Long, Object>) result.get("data");
		if (data == null) {
			LOGGER.warn("queryJobLevelGradeRangeAndScmByStdPositionVersion data is empty");
			return new HashMap<>(0);
		}
		return data;
	}
}
