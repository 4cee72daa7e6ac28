/*
 * Builds the parameter maps used to look up a person's direct superior from part-time entry data.
 * buildParamMap turns each data entity into one map holding the person id from dynVsIdMap, a tag
 * from judgePersonTagForSuperior, the position type, the admin org id, an optional work role id
 * and the current time. judgePersonTagForSuperior classifies the entry from its position type and
 * the position's isleader flag.
 */
package kd.hr.hdm.business.domain.parttime.service.impl.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.common.parttime.enums.PosTypeEnum;

/**
 * @description 查询直接上级工具类
 */
public class DirectLeaderHelper {
    // 日志
    private static final Log LOGGER = LogFactory.getLog(DirectLeaderHelper.class);
    // 此岗位不是主管岗位
    private static String TAG_NOT_MAJOR = "0";
    // 此岗位是主管岗位
    private static String TAG_MAJOR = "1";
    // 人员是业务岗;
    private static String TAG_COMMON = "2";

    /**
     * 构建参数paramList： List<Map{key:value,...}>
     * @param dataEntityArr { 数据包 }
     * @param dynVsIdMap { 查询的人员列表， Map<DynamicObject, Long>: { Key:dataentity, Value: 人员dataid } }
     * @return List<Map<String, Object>> paramList
     */
    public static List<Map<String, Object>> buildParamMap(DynamicObject[] dataEntityArr, Map<DynamicObject, Long> dynVsIdMap) {
        // One map is added per entity, in array order; dataEntityArr must not be null, and an
        // entity missing from dynVsIdMap gets a null person.
        List<Map<String, Object>> paramList = Lists.newArrayListWithExpectedSize(1);
        for (DynamicObject dataEntity : dataEntityArr) {
            Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(16);
            paramMap.put("person", dynVsIdMap.get(dataEntity));
            paramMap.put("tag", judgePersonTagForSuperior(dataEntity));
            String aPositionType = dataEntity.getString("apositiontype");
            paramMap.put("apositiontype", aPositionType);
            DynamicObject adminOrgDyn = dataEntity.getDynamicObject("aadminorg");
            if (Objects.nonNull(adminOrgDyn)) {
                paramMap.put("org", adminOrgDyn.getLong("id"));
            } else {
                LOGGER.info("DirectLeaderHelper.buildParamMap orgid is null");
                // A missing admin org is stored as 0L rather than left out, so every map carries
                // an org key.
                paramMap.put("org", 0L);
            }
            // The role key is set only for position-type entries whose position has a work role;
            // other maps have no role key at all.
            if (HRStringUtils.equals(aPositionType, PosTypeEnum.POS.getCode())) {
                DynamicObject positionDy = dataEntity.getDynamicObject("aposition");
                if (positionDy != null) {
                    DynamicObject roleDyn = positionDy.getDynamicObject("workrole");
                    if (Objects.nonNull(roleDyn)) {
                        paramMap.put("role", roleDyn.getLong("id"));
                    }
                }
            }
            paramMap.put("querydate", new Date());
            paramList.add(paramMap);
        }
        return paramList;
    }


    /**
     * 岗位属性
     * @param dyn { 数据包 dataEntity }
     * @return { "岗位" -- "业务" }
     */
    public static String judgePersonTagForSuperior(DynamicObject dyn) {
        String aPositionType = dyn.getString("apositiontype");
        // Example: a type equal to the POS code with isleader "1" gives "1", and with isleader "0"
        // gives "2". The POS type with no position gives an empty string, and any other type gives
        // "2".
        if (HRStringUtils.equals(aPositionType, PosTypeEnum.POS.getCode())) {
            DynamicObject positionDyn = dyn.getDynamicObject("aposition");
            if (Objects.nonNull(positionDyn)) {
                String isLeader = positionDyn.getString("isleader");      // 判断主管岗位
                if (HRStringUtils.equals(isLeader, "1")) {
                    return TAG_MAJOR;
                } else {
                    return TAG_COMMON;
                }
            } else {
                return "";
            }
        }
        // 人员不是岗位类型,断定为业务
        return TAG_COMMON;
    }
}
