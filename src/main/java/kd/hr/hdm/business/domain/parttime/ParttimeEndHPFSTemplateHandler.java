/*
 * Supplies the field mappings and callbacks for the part-time-end scenario to the shared HPFS
 * template handling in HPFSTemplatePropertyHandler. It copies bill fields into the b_ and bb_
 * fields that the template reads. It pairs each personnel-change info with its bill to stamp the
 * end date onto the position-relation records, and writes the bills to hdm_parttimeendbill. It
 * then forwards the outcome of the change record to PartPersonChangeCallBack as a JSON message.
 * One shared instance is created eagerly and reached through getInstance.
 */
package kd.hr.hdm.business.domain.parttime;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.common.HPFSTemplatePropertyHandler;
import kd.hr.hdm.business.mq.consumer.PartPersonChangeCallBack;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.hpfs.business.perchg.executor.model.ChgRecordEntryDto;

/**
 * 兼职结束hpfs场景下的模板处理类
 */
public class ParttimeEndHPFSTemplateHandler extends HPFSTemplatePropertyHandler {

    /**
     * Built eagerly; the private constructor keeps this the only instance.
     */
    private final static ParttimeEndHPFSTemplateHandler handler = new ParttimeEndHPFSTemplateHandler();

    private ParttimeEndHPFSTemplateHandler() {
    }

    public static ParttimeEndHPFSTemplateHandler getInstance() {
        return handler;
    }

    @Override
    public void setPreProperty(DynamicObject bill) {
        bill.set("b_ermanfile", bill.get("partfile"));
        bill.set("b_effectivedate", bill.getDate("effectdate"));

        // Fixed change-type codes for the d, e and p sections; the e and p sections share the same
        // code.
        bill.set("bb_d_chgtype", "2");
        bill.set("bb_e_chgtype", "4");
        bill.set("bb_p_chgtype", "4");
    }

    @Override
    protected void updateByAcffactionResult(PerChgBizInfoNew perChgBizInfoNew, boolean affectionRecordResult) {
        // Only the outcome and the bill, source, record and action ids are sent; no new employee
        // or file ids are added for this scenario.
        JSONObject chgResult = new JSONObject();
        chgResult.put("success", affectionRecordResult);
        chgResult.put("billId", perChgBizInfoNew.getBillId());
        chgResult.put("billSource", perChgBizInfoNew.getBillSource());
        chgResult.put("recordId", perChgBizInfoNew.getChgRecordId());
        chgResult.put("msgSynActionId", perChgBizInfoNew.getChgActionId());
        new PartPersonChangeCallBack().dealWithMessage(chgResult);
    }

    @Override
    public void setBillProperty(DynamicObject dy) {
        dy.set("beforepostype", dy.get("bdepemp.postype"));
        // The before-status is cleared rather than copied from the department-employee record.
        dy.set("beforeposstatus", null);

        dy.set("bb_d_enddate", dy.getDate("enddate"));
    }

    @Override
    public void saveEntryFields(DynamicObject[] dys) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hdm_parttimeendbill");
        helper.save(dys);
    }

    @Override
    public void buildCustomPersonParams(List<PerChgBizInfoNew> perChgBizInfoNews, DynamicObject[] bills) {
        // The two inputs are paired by position: perChgBizInfoNews[i] belongs to bills[i], so
        // bills must have at least as many entries as the list.
        for (int index = 0; index < perChgBizInfoNews.size(); index++) {
            PerChgBizInfoNew perChgBizInfoNew = perChgBizInfoNews.get(index);
            Map<String, List<ChgRecordEntryDto>> entityRecord = perChgBizInfoNew.getEntityRecord();
            List<ChgRecordEntryDto> empposorgrels = entityRecord.get("hrpi_empposorgrel");
            for (ChgRecordEntryDto dto : empposorgrels) {
                DynamicObject dataDy = dto.getDataDy();
                //将单据的结束日期写入任职记录的最后工作日
                dataDy.set("lastworkdate", bills[index].getDate("enddate"));
            }
        }
    }

    @Override
    protected void prePersonParamsBuilder(PerChgBizInfoNew perChgBizInfoNew, DynamicObject bill) {
        perChgBizInfoNew.setEffectivedate(bill.getDate("effectdate"));
    }

}
