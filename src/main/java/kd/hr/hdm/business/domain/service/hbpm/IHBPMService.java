package kd.hr.hdm.business.domain.service.hbpm;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.hr.hdm.business.domain.service.ServiceFactory;

/**
 * @description: 职务接口服务类
 */
public interface IHBPMService {

	/**
	 * Resolved through ServiceFactory by simple name, so this name must stay a key there.
	 */
	static IHBPMService getInstance() {
		return ServiceFactory.getService(IHBPMService.class);
	}

	/**
	 * 根据职务版本查询职务版本上的子表-职务职级
	 */
	Map<Long, Object> queryJobLevelGradeRangeAndScmByPositionVersion(List<Long> boIds, Date bSed);

	/**
	 * 根据标准岗位版本查询上的子表-岗位职级
	 */
	Map<Long, Object> queryJobLevelGradeRangeAndScmByStdPositionVersion(List<Long> boIds, Date bSed);

}
