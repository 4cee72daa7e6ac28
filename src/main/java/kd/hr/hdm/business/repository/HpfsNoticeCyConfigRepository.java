/*
 * Reads reminder-cycle settings from the "hpfs_noticecyconfig" entity. A caller first fetches a
 * config by number, restricted to rows whose enable is "1", then passes the result to
 * getNoticeSendCycle to get the cycle as an int, which is 0 when nothing was found.
 */
package kd.hr.hdm.business.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;

/**
 * 提醒周期配置-仓库层
 */
public class HpfsNoticeCyConfigRepository extends HRBaseServiceHelper {

    private static final HpfsNoticeCyConfigRepository REPOSITORY = new HpfsNoticeCyConfigRepository(
        "hpfs_noticecyconfig");

    /**
     * Field name both selected by the lookup and read back by getNoticeSendCycle, so the two must
     * stay in step.
     */
    private static final String SEND_CYCLE = "sendcycle";
    /**
     * 转正人员提醒模板
     */
    private static final String NEAR_PRE_REG_DATE_EARLY_WARN_NOTICE = "nearPreRegDateEarlyWarnNotice";

    public HpfsNoticeCyConfigRepository(String entityName) {
        super(entityName);
    }

    public static HpfsNoticeCyConfigRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * 获取周期配置，默认只取第一个配置
     * @param number 配置编码
     * @return 周期配置dy
     */
    public DynamicObject getSendCycleConfigByNumber(String number){
        // Only sendcycle is requested, and queryOne is used because one config per number is
        // expected.
        return REPOSITORY.queryOne(SEND_CYCLE,new QFilter[]{new QFilter("enable", "=", "1"),new QFilter("number", "=", number)});
    }

    public DynamicObject getNearPreRegDateEarlyWarnNoticeSendCycle() {
        return getSendCycleConfigByNumber(NEAR_PRE_REG_DATE_EARLY_WARN_NOTICE);
    }

    /**
     * 获取周期配置的周期
     * @param config 单例周期配置dy
     * @return 周期
     */
    public int getNoticeSendCycle(DynamicObject config) {
        return HRObjectUtils.isEmpty(config) ? 0 : config.getInt(SEND_CYCLE);
    }

}
