/*
 * Supplies the mappings and callbacks for the part-time-start scenario to the shared HPFS template
 * handling in HPFSTemplatePropertyHandler. It copies the bill's assignment fields into the ba_d_
 * fields, with a fixed position type and status and an open-ended end date. It marks each created
 * position-relation record as non-primary and stores the bill's assignment mode on it. The bills
 * are saved to hdm_parttimeapplybill. The outcome is reported to PartPersonChangeCallBack together
 * with the new employment, department-employee, employee and file ids. Callers use the single
 * eager instance from getInstance.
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

public class ParttimeHPFSTemplateHandler extends HPFSTemplatePropertyHandler {

    private final static ParttimeHPFSTemplateHandler handler = new ParttimeHPFSTemplateHandler();

    private ParttimeHPFSTemplateHandler() {
    }

    public static ParttimeHPFSTemplateHandler getInstance() {
        return handler;
    }

    /**
     * Written to postype on every bill in setBillProperty.
     */
    private static final Long PARTTIME_POSTYPE = 1020L;

    /**
     * Written to posstatus; it holds the same value as PARTTIME_POSTYPE but is a separate
     * constant.
     */
    private static final Long PARTTIME_POSSTATUS = 1020L;


    @Override
    public void setPreProperty(DynamicObject bill) {
        bill.set("b_ermanfile", bill.get("partperson"));
        bill.set("b_effectivedate", bill.get("effectdate"));
    }

    @Override
    protected void updateByAcffactionResult(PerChgBizInfoNew perChgBizInfoNew, boolean affectionRecordResult) {
        JSONObject chgResult = new JSONObject();
        chgResult.put("success", affectionRecordResult);
        chgResult.put("billId", perChgBizInfoNew.getBillId());
        chgResult.put("billSource", perChgBizInfoNew.getBillSource());
        chgResult.put("recordId", perChgBizInfoNew.getChgRecordId());
        chgResult.put("msgSynActionId", perChgBizInfoNew.getChgActionId());
        // Each lookup takes the first element. The change info must therefore hold at least one
        // hspm_ermanfile record, one department-employee entry and one employee entry, or get(0)
        // throws IndexOutOfBoundsException.
        chgResult.put("newComEmpId", perChgBizInfoNew.getEntityRecord().get("hspm_ermanfile").get(0).getDataDy().getLong("cmpemp.id"));
        chgResult.put("newDepEmpId", perChgBizInfoNew.getDepempList().get(0).getaDeempId());
        chgResult.put("newEmployeeId", perChgBizInfoNew.getEmpList().get(0).getaEmpId());
        chgResult.put("newErfileId", perChgBizInfoNew.getDepempList().get(0).getaErfileId());
        new PartPersonChangeCallBack().dealWithMessage(chgResult);
    }

    @Override
    public void setBillProperty(DynamicObject dy) {
        dy.set("ba_d_adminorg", dy.get("aadminorg"));
        dy.set("ba_d_position", dy.get("aposition"));
        dy.set("ba_d_stdposition", dy.get("astdposition"));
        // The job comes from the bjob field, while the other targets come from a-prefixed fields.
        dy.set("ba_d_job", dy.get("bjob"));
        dy.set("ba_d_empgroup", dy.get("empgroup"));
        dy.set("ba_d_org", dy.get("hrbu"));
        dy.set("ba_d_cmpemp", dy.get("acmpemp"));
        dy.set("ba_d_affiliateadminorg", dy.get("affiliateadminorg"));
        dy.set("postype", PARTTIME_POSTYPE);
        dy.set("posstatus", PARTTIME_POSSTATUS);
        dy.set("ba_d_startdate", dy.get("effectdate"));
        // MAX_DATE is inherited from the base handler and leaves the new assignment without an
        // end.
        dy.set("ba_d_enddate", MAX_DATE);
    }

    @Override
    public void saveEntryFields(DynamicObject[] dys) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hdm_parttimeapplybill");
        helper.save(dys);
    }

    @Override
    public void buildCustomPersonParams(List<PerChgBizInfoNew> perChgBizInfoNews, DynamicObject[] bills) {
        // The two inputs are paired by index, so bills[i] must exist for each perChgBizInfoNews
        // entry. The effective date is set here and also in prePersonParamsBuilder.
        for (int index = 0; index < perChgBizInfoNews.size(); index++) {
            PerChgBizInfoNew perChgBizInfoNew = perChgBizInfoNews.get(index);
            perChgBizInfoNew.setEffectivedate(bills[index].getDate("effectdate"));
            Map<String, List<ChgRecordEntryDto>> entityRecord = perChgBizInfoNew.getEntityRecord();
            List<ChgRecordEntryDto> empposorgrels = entityRecord.get("hrpi_empposorgrel");
            for (ChgRecordEntryDto dto : empposorgrels) {
                DynamicObject dataDy = dto.getDataDy();
                //兼职任职记录标记为非主任职，并写入兼职任岗模式
                dataDy.set("isprimary", "0");
                dataDy.set("apositiontype", bills[index].getString("apositiontype"));
            }
        }
    }

    @Override
    protected void prePersonParamsBuilder(PerChgBizInfoNew perChgBizInfoNew, DynamicObject bill) {
        perChgBizInfoNew.setEffectivedate(bill.getDate("effectdate"));
    }

}
