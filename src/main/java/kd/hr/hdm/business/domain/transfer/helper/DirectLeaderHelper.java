/*
 * Builds one parameter map per transfer bill for a direct superior lookup. For each bill it reads
 * the post pattern and the actual transfer-in position, then decides whether the bill is position
 * based. From that position it derives a manager or business tag and an optional work role. The
 * person comes from the caller's map, and the query date is the current time.
 */
package kd.hr.hdm.business.domain.transfer.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 调动单查询直接上级的参数
 */
public class DirectLeaderHelper {

    /**
     * 任岗模式：岗位
     */
    private static final String POSTPATTERN_POSITION = "1";

    /**
     * 主管岗位
     */
    private static final String TAG_MAJOR = "1";

    /**
     * 业务岗
     */
    private static final String TAG_COMMON = "2";

    /**
     * 每张调动单一组参数：人员标识、岗位属性、任岗模式、调入组织、调入岗位角色、查询日期
     *
     * @param dataEntityArr 调动单
     * @param dynVsIdMap    调动单 -> 查询用的人员标识
     * @return 参数列表
     */
    public static List<Map<String, Object>> buildParamMap(DynamicObject[] dataEntityArr, Map<DynamicObject, Long> dynVsIdMap) {
        List<Map<String, Object>> paramList = Lists.newArrayListWithExpectedSize(dataEntityArr.length);
        for (DynamicObject dataEntity : dataEntityArr) {
            Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(8);
            String postPattern = dataEntity.getString("postpattern");
            DynamicObject position = dataEntity.getDynamicObject("arealityposition");
            // A bill counts as position based only when its pattern is 1 and a position is set;
            // both the tag and the role depend on this.
            boolean isPosition = HRStringUtils.equals(POSTPATTERN_POSITION, postPattern) && position != null;
            // A bill that is missing from dynVsIdMap gets a null person.
            paramMap.put("person", dynVsIdMap.get(dataEntity));
            // Example: pattern 1 with a position whose isleader is 1 gives tag 1. Any other
            // pattern, a missing position or any other isleader value gives tag 2.
            paramMap.put("tag", isPosition && HRStringUtils.equals("1", position.getString("isleader")) ? TAG_MAJOR : TAG_COMMON);
            paramMap.put("apositiontype", postPattern);
            paramMap.put("org", dataEntity.getLong("arealityorg.id"));
            // When the bill is not position based or its position has no work role, the role key
            // is left out entirely rather than set to null.
            if (isPosition && position.getDynamicObject("workrole") != null) {
                paramMap.put("role", position.getLong("workrole.id"));
            }
            // Each map gets its own Date, taken while the list is being built.
            paramMap.put("querydate", new Date());
            paramList.add(paramMap);
        }
        return paramList;
    }
}
