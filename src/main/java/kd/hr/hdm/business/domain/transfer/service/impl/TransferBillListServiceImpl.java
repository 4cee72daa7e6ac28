/*
 * Builds the column headers and row maps for exporting transfer-bill confirmation results. A
 * commit-style confirmation gets one row per DataDiv, with organization, transfer status, approval
 * status and the validator's verdict. An uncommit (revoke) confirmation gets only a can-revoke
 * flag and reason per bill. The menuFlag ("in", "out", "apply") and confirmPageId choose which
 * organization, which status field and which labels are used, so the header and data builders must
 * get the same flags for the "auditstatus" column to match its heading. Status codes become labels
 * through a static map and through a map that audistatusMapping builds on each call.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.entity.ValidateContext;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillListService;

public class TransferBillListServiceImpl implements ITransferBillListService {

    /**
     * Resource project name passed to every ResManager.loadKDString call in this class.
     */
    private static final String HRDM_BUS = "hr-hdm-business";

    /**
     * Keys shared by the header objects and the row maps; a row value appears under a column only
     * when both use the same key.
     */
    private static final String FIELD_ISLEGAL = "islegal";
    private static final String FIELD_REASON = "reason";

    /**
     * Keys "0" to "4" are transferstatus codes. This map is read only by transferStatusMapping.
     */
    private static final Map<String ,String> TRANSFER_STATUS_MAPPING= new HashMap<>();
    static{
        // Labels for this map are loaded once, in the static initializer, while audistatusMapping
        // loads its labels again on each call.
        TRANSFER_STATUS_MAPPING.put("0", ResManager.loadKDString("待调动","TransferBillListServiceImpl_14",HRDM_BUS,new Object[0]));
        TRANSFER_STATUS_MAPPING.put("1", ResManager.loadKDString("调动中","TransferBillListServiceImpl_15",HRDM_BUS,new Object[0]));
        TRANSFER_STATUS_MAPPING.put("2", ResManager.loadKDString("调动完成","TransferBillListServiceImpl_16",HRDM_BUS,new Object[0]));
        TRANSFER_STATUS_MAPPING.put("3", ResManager.loadKDString("调动终止","TransferBillListServiceImpl_17",HRDM_BUS,new Object[0]));
        TRANSFER_STATUS_MAPPING.put("4", ResManager.loadKDString("待生效","TransferBillListServiceImpl_18",HRDM_BUS,new Object[0]));

    }

    @Override
    public List<HRExportHeadObject> initCommitConfirmExcelHead(String keywords, String menuFlag,String confirmPageId) {
        List<HRExportHeadObject> headObjectList = new ArrayList<>();
        // Stays empty unless menuFlag is "in" or "out". For "apply", "%s审批状态" is then formatted
        // with an empty string and the header reads just 审批状态.
        String audistatus = "";
        if ("in".equals(menuFlag)) {
            audistatus = ResManager.loadKDString("调入","TransferBillListServiceImpl_0",HRDM_BUS,new Object[0]);
        } else if ("out".equals(menuFlag)) {
            audistatus = ResManager.loadKDString("调出","TransferBillListServiceImpl_1",HRDM_BUS,new Object[0]);
        }
        headObjectList.add(new HRExportHeadObject("name", ResManager.loadKDString("姓名","TransferBillListServiceImpl_2",HRDM_BUS,new Object[0])));
        headObjectList.add(new HRExportHeadObject("person.number", ResManager.loadKDString("工号","TransferBillListServiceImpl_3",HRDM_BUS,new Object[0])));
        headObjectList.add(new HRExportHeadObject("org", ResManager.loadKDString("人事管理组织","TransferBillListServiceImpl_4",HRDM_BUS,new Object[0])));
        headObjectList.add(new HRExportHeadObject("transferstatus", ResManager.loadKDString("调动状态","TransferBillListServiceImpl_5",HRDM_BUS,new Object[0])));
        // The delete-confirm page under the apply menu shows bill status instead of approval
        // status, matching the billstatus field read for the same case in
        // initCommitConfirmExportData.
        if ("hdm_deletecomfirm".equals(confirmPageId) && "apply".equals(menuFlag)){
            headObjectList.add(new HRExportHeadObject("auditstatus", ResManager.loadKDString("单据状态","TransferBillListServiceImpl_31",HRDM_BUS,new Object[0])));
        }else {
            headObjectList.add(new HRExportHeadObject("auditstatus", String.format(Locale.ROOT, ResManager.loadKDString("%s审批状态","TransferBillListServiceImpl_6",HRDM_BUS,new Object[0]), audistatus)));
        }
        // The keywords text fills the verb in both the "can X" and "reason cannot X" headers, e.g.
        // keywords 提交 gives 是否可提交 and 不可提交原因.
        headObjectList.add(new HRExportHeadObject(FIELD_ISLEGAL, String.format(Locale.ROOT, ResManager.loadKDString("是否可%s","TransferBillListServiceImpl_7",HRDM_BUS,new Object[0]), keywords)));
        headObjectList.add(new HRExportHeadObject(FIELD_REASON, String.format(Locale.ROOT, ResManager.loadKDString("不可%s原因","TransferBillListServiceImpl_8",HRDM_BUS,new Object[0]), keywords)));
        return headObjectList;
    }

    @Override
    public List<Map<String, Object>> initCommitConfirmExportData(List<DataDiv> transferBills,String menuFlag,String confirmPageId) {
        // Only a capacity hint; the list grows as needed, and one map is added per input element.
        List<Map<String, Object>> exportDataList = Lists.newArrayListWithExpectedSize(transferBills.size() << 1);

        for (int index = 0; index < transferBills.size(); index++) {
            DynamicObject transferBill = transferBills.get(index).getDynamicObject();
            Map<String, Object> exportData = Maps.newHashMapWithExpectedSize(16);
            exportData.put("id", transferBill.getLong("id"));
            exportData.put("name", transferBill.getString("person.name"));
            exportData.put("person.number", transferBill.getString("person.number"));
            String orgName;
            // The "out" menu shows the bmainorg name; every other menu shows the org name.
            if ("out".equals(menuFlag)){
                orgName = transferBill.getDynamicObject("bmainorg").getLocaleString("name").toString();
            }else {
                orgName = transferBill.getDynamicObject("org").getLocaleString("name").toString();
            }
            exportData.put("org", orgName);
            // Status codes outside "0" to "4", including null, map to a null label.
            exportData.put("transferstatus",transferStatusMapping(transferBill.getString("transferstatus")));
            String status;
            // The status field depends on the menu: "in" reads transferinstatus and "out" reads
            // transferoutstatus. Any other flag reads billstatus on the delete-confirm page under
            // "apply", and auditstatus otherwise.
            if("in".equals(menuFlag)){
                status = transferBill.getString("transferinstatus");
            }else if("out".equals(menuFlag)){
                status = transferBill.getString("transferoutstatus");
            }else{
                if ("hdm_deletecomfirm".equals(confirmPageId) && "apply".equals(menuFlag)){
                    status = transferBill.getString("billstatus");
                }else{
                    status = transferBill.getString("auditstatus");
                }

            }
            // The same menuFlag and confirmPageId are passed on, so a code gets the label for that
            // direction and page, e.g. "D" under "out" becomes 调出审批中.
            exportData.put("auditstatus", audistatusMapping(status,menuFlag,confirmPageId));

            ValidateContext validateContext = transferBills.get(index).getValidatorContext();
            String level = validateContext.getResultLevel();
            // Result level "1" marks the bill as not allowed, and map2String supplies the reason.
            // Any other level gives 是 and no reason key, so that cell is left empty.
            if("1".equals(level)){
                exportData.put(FIELD_ISLEGAL, ResManager.loadKDString("否","TransferBillListServiceImpl_9",HRDM_BUS,new Object[0]));
                exportData.put(FIELD_REASON, validateContext.map2String());
            }else{
                exportData.put(FIELD_ISLEGAL, ResManager.loadKDString("是","TransferBillListServiceImpl_10",HRDM_BUS,new Object[0]));
            }
            exportDataList.add(exportData);
        }
        return exportDataList;
    }

    @Override
    public List<HRExportHeadObject> inituncommitConfirmExcelHead() {
        List<HRExportHeadObject> headObjectList = new ArrayList<>();
        headObjectList.add(new HRExportHeadObject("name", ResManager.loadKDString("姓名","TransferBillListServiceImpl_2",HRDM_BUS,new Object[0])));
        headObjectList.add(new HRExportHeadObject(FIELD_ISLEGAL, ResManager.loadKDString("是否可撤销","TransferBillListServiceImpl_12",HRDM_BUS,new Object[0])));
        headObjectList.add(new HRExportHeadObject(FIELD_REASON, ResManager.loadKDString("不可撤销原因","TransferBillListServiceImpl_13",HRDM_BUS,new Object[0])));
        return headObjectList;
    }

    @Override
    public List<Map<String, Object>> inituncommitConfirmExportData(DynamicObject[] quitBills, Map<Integer,String> errorlog) {
        // quitBills and errorlog are matched by array position, not by bill id.
        List<Map<String, Object>> exportDataList = Lists.newArrayListWithExpectedSize(quitBills.length );

        for (int index = 0; index < quitBills.length; index++) {
            DynamicObject quitBill = quitBills[index];
            Map<String, Object> exportData = Maps.newHashMapWithExpectedSize(16);
            exportData.put("id", quitBill.getLong("id"));
            // An errorlog entry for an index marks that bill 否 with the entry text as reason. For
            // example, an entry at key 2 applies to quitBills[2]. Indexes with no entry get 是 and
            // no reason.
            if(errorlog.get(index)!=null){
                exportData.put(FIELD_ISLEGAL, ResManager.loadKDString("否","TransferBillListServiceImpl_9",HRDM_BUS,new Object[0]));
                exportData.put(FIELD_REASON,errorlog.get(index));
            }else{
                exportData.put(FIELD_ISLEGAL, ResManager.loadKDString("是","TransferBillListServiceImpl_10",HRDM_BUS,new Object[0]));
            }
            exportDataList.add(exportData);
        }
        return exportDataList;
    }

    /**
     * Returns null for any code not among the five keys.
     */
    private static String transferStatusMapping(String transferStatus){
        return TRANSFER_STATUS_MAPPING.get(transferStatus);
    }

    /**
     * Builds a fresh map on every call, i.e. once per exported row. The title is 调入 or 调出 for "in"
     * or "out" and empty otherwise. Codes B, D, E, F and LD get the same labels on every menu. A,
     * G and C depend on the menu, and H is only labelled under "apply" off the delete-confirm
     * page. Any code without an entry returns null.
     */
    private static String audistatusMapping(String audistatus,String menuFlag, String confirmPageId ){
        Map<String, String> mapping= new HashMap<>();
        String title = "";
        if ("in".equals(menuFlag)){
            title = ResManager.loadKDString("调入","TransferBillListServiceImpl_0",HRDM_BUS,new Object[0]);
        }
        else if ("out".equals(menuFlag)){
            title = ResManager.loadKDString("调出","TransferBillListServiceImpl_1",HRDM_BUS,new Object[0]);
        }
        if("apply".equals(menuFlag)){
            mapping.put("A",ResManager.loadKDString("暂存","TransferBillListServiceImpl_27",HRDM_BUS,new Object[0]));
            mapping.put("G",ResManager.loadKDString("待重新提交","TransferBillListServiceImpl_28",HRDM_BUS,new Object[0]));
            // On the delete-confirm page, "apply" labels C with the approval text, where the title
            // is empty, and leaves H unmapped, so an H bill gets a null label there.
            if ("hdm_deletecomfirm".equals(confirmPageId)){
                mapping.put("C",String.format(Locale.ROOT,ResManager.loadKDString("%s审批通过","TransferBillListServiceImpl_21",HRDM_BUS,new Object[0]),title));
            }else{
                mapping.put("C",ResManager.loadKDString("已审核","TransferBillListServiceImpl_29",HRDM_BUS,new Object[0]));
                mapping.put("H",ResManager.loadKDString("处理完成","TransferBillListServiceImpl_30",HRDM_BUS,new Object[0]));
            }

        }else {
            // Non-apply menus label A and G as waiting for the in or out department, e.g. under
            // "in" A becomes 待调入部门提交.
            mapping.put("A",String.format(Locale.ROOT,ResManager.loadKDString("待%s部门提交","TransferBillListServiceImpl_19",HRDM_BUS,new Object[0]),title));
            mapping.put("G",String.format(Locale.ROOT,ResManager.loadKDString("待%s部门重新提交","TransferBillListServiceImpl_25",HRDM_BUS,new Object[0]),title));
            mapping.put("C",String.format(Locale.ROOT,ResManager.loadKDString("%s审批通过","TransferBillListServiceImpl_21",HRDM_BUS,new Object[0]),title));
        }

        // Under "apply" the title is empty, so these labels lose their direction prefix, e.g. B
        // becomes just 已提交.
        mapping.put("B",String.format(Locale.ROOT,ResManager.loadKDString("%s已提交","TransferBillListServiceImpl_20",HRDM_BUS,new Object[0]),title));
        mapping.put("D",String.format(Locale.ROOT,ResManager.loadKDString("%s审批中","TransferBillListServiceImpl_22",HRDM_BUS,new Object[0]),title));
        mapping.put("E",String.format(Locale.ROOT,ResManager.loadKDString("%s审批不通过","TransferBillListServiceImpl_23",HRDM_BUS,new Object[0]),title));
        mapping.put("F",ResManager.loadKDString("已废弃","TransferBillListServiceImpl_24",HRDM_BUS,new Object[0]));
        mapping.put("LD",String.format(Locale.ROOT,ResManager.loadKDString("%s已删除","TransferBillListServiceImpl_26",HRDM_BUS,new Object[0]),title));

        return mapping.get(audistatus);
    }
}
