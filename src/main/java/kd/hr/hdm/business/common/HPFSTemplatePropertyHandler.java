/*
 * Base class for making bills effective through PersonChangeEngine. saveHPFSEffectMessage holds
 * the fixed sequence: subclasses fill the four abstract steps and may override three protected
 * hooks that by default change nothing. All bills pass each preparation step before the next step
 * begins, and the change infos are then executed one at a time.
 */
package kd.hr.hdm.business.common;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.hpfs.business.mservice.helper.PersonChangeEngine;

/**
 * 人员变动模板处理基类：把单据按变动模板字段交给人员变动服务生效，并回写生效结果
 * 顺序：resetBills -> 每张单据 setPreProperty、setBillProperty -> saveEntryFields -> 每张单据一条变动信息（prePersonParamsBuilder 后生成标准变动记录）
 * -> buildCustomPersonParams -> 逐条生效 -> updateByAcffactionResult
 */
public abstract class HPFSTemplatePropertyHandler {

    protected static final Log LOGGER = LogFactory.getLog(HPFSTemplatePropertyHandler.class);

    /**
     * 版本的最大结束日期
     */
    protected static final Date MAX_DATE = new GregorianCalendar(2999, Calendar.DECEMBER, 31).getTime();

    /**
     * 新变动动作配置（启用的页面编码）
     */
    private static final HRBaseServiceHelper NEW_CHG_ACTION_CONFIG = new HRBaseServiceHelper("hpfs_newchgactionconfig");

    /**
     * 页面是否启用新变动动作
     * @param pageId 页面编码
     * @return 启用为 true
     */
    public static boolean isNewChgAction(String pageId) {
        // A page counts as enabled when a config row has that number and enable "1".
        return NEW_CHG_ACTION_CONFIG.isExists(new QFilter[]{new QFilter("number", "=", pageId), new QFilter("enable", "=", "1")});
    }

    /**
     * 单据生效：生成变动信息并交人员变动服务执行，每张单据的结果由 updateByAcffactionResult 回写
     * @param bills 单据
     */
    public void saveHPFSEffectMessage(DynamicObject[] bills) {
        // Later steps use the array resetBills returns, so a subclass can filter or replace bills;
        // by default it is the same array.
        DynamicObject[] dys = resetBills(bills);
        for (DynamicObject dy : dys) {
            setPreProperty(dy);
            setBillProperty(dy);
        }
        // Called once with every bill, after each bill has its properties set.
        saveEntryFields(dys);
        // Infos are added in bill order, so buildCustomPersonParams receives them index-aligned
        // with dys.
        List<PerChgBizInfoNew> perChgBizInfoNews = new ArrayList<>(dys.length);
        for (DynamicObject dy : dys) {
            PerChgBizInfoNew perChgBizInfoNew = PersonChangeEngine.newBizInfo(dy);
            // The subclass hook runs on each new info before the engine adds the standard
            // parameters.
            prePersonParamsBuilder(perChgBizInfoNew, dy);
            PersonChangeEngine.buildPersonParams(perChgBizInfoNew, dy);
            perChgBizInfoNews.add(perChgBizInfoNew);
        }
        buildCustomPersonParams(perChgBizInfoNews, dys);
        // A false result does not stop later bills; each bill's result is logged with its error
        // message and passed to the write-back hook.
        for (PerChgBizInfoNew perChgBizInfoNew : perChgBizInfoNews) {
            boolean result = PersonChangeEngine.execute(perChgBizInfoNew);
            LOGGER.info("saveHPFSEffectMessage billId={} result={} {}", perChgBizInfoNew.getBillId(), result, perChgBizInfoNew.getErrMsg());
            updateByAcffactionResult(perChgBizInfoNew, result);
        }
    }

    protected DynamicObject[] resetBills(DynamicObject[] bills) {
        return bills;
    }

    protected void prePersonParamsBuilder(PerChgBizInfoNew perChgBizInfoNew, DynamicObject bill) {
    }

    protected void updateByAcffactionResult(PerChgBizInfoNew perChgBizInfoNew, boolean affectionRecordResult) {
    }

    public abstract void setPreProperty(DynamicObject bill);

    public abstract void setBillProperty(DynamicObject bill);

    public abstract void saveEntryFields(DynamicObject[] bills);

    public abstract void buildCustomPersonParams(List<PerChgBizInfoNew> perChgBizInfoNews, DynamicObject[] bills);
}
