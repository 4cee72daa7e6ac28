/*
 * Builds the checks run by the transfer info-change dialog: function permission, staffing quota,
 * cross-validation against other person changes, bill status, external profile and change records,
 * and business field effect dates. Most checks are returned as predicates over a DataDiv. On
 * failure a predicate writes a message into the DataDiv's validator context under its own key and
 * returns false, so the caller reads both the boolean and the recorded result. The staff check
 * also copies the dialog's values onto the bill and leaves its update judgement in a
 * caller-supplied ThreadLocal. checkVersion separately compares modification times for concurrency
 * control.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParamMap;
import kd.hr.hbp.common.model.org.staff.StaffResponse;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.entity.StaffIsUpdateJudgementVO;
import kd.hr.hdm.business.domain.transfer.entity.TransferStaffVO;
import kd.hr.hdm.business.domain.transfer.repository.PermissionRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferInfoChangeDialogValidatorService;
import kd.hr.hdm.business.domain.transfer.service.ITransferPersonChangeService;
import kd.hr.hdm.business.domain.transfer.service.ITransferValidatorService;
import kd.hr.hdm.business.domain.transfer.service.external.TransferStaffService;
import kd.hr.hdm.common.transfer.enums.TransferCrossVerifyEnum;
import kd.hr.hdm.common.transfer.enums.TransferStaffEnum;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;

public class TransferInfoChangeDialogValidatorServiceImpl implements ITransferInfoChangeDialogValidatorService {


    /**
     * Passes customParam and the permission item code HRQXX0300 to the permission repository; a
     * refusal records a message under the "validateAuth" key.
     */
    @Override
    public Predicate<DataDiv> validateAuth(String customParam) {
        return dataDiv ->{
            //返回true时，功能权限校验通过
            if (!PermissionRepository.getInstance().checkOperatePermission(customParam, "HRQXX0300")){
                dataDiv.getValidatorContext().setResult("validateAuth",
                        ResManager.loadKDString("您没有“信息变更“操作的功能权限", "TransferInfoChangeEdit_0", "hr-hdm-formplugin", new Object[0]));
                return  false;
            }
            return true;
        };
    }

    @Override
    public Predicate<DataDiv> validateStaff(DynamicObject transferBill, IDataModel model,ThreadLocal<StaffIsUpdateJudgementVO> cache) {
        return dataDiv->{
            //赋值，不然无法判断
            StaffIsUpdateJudgementVO staffIsUpdateJudgementVO = new StaffIsUpdateJudgementVO(transferBill, model);
            transferBill.set("realitydate", model.getValue("realitydate"));
            transferBill.set("ajob", model.getValue("ajob"));
            transferBill.set("arealityjob", model.getValue("arealityjob"));
            transferBill.set("aposition", model.getValue("aposition"));
            transferBill.set("arealityposition", model.getValue("arealityposition"));
            transferBill.set("astposition", model.getValue("astposition"));
            transferBill.set("arealitystposition", model.getValue("arealitystposition"));
            transferBill.set("postpattern", model.getValue("postpattern"));
            transferBill.set("aorg", model.getValue("aorg"));
            transferBill.set("arealityorg", model.getValue("arealityorg"));
            transferBill.set("acompany", model.getValue("acompany"));
            transferBill.set("arealitycompany", model.getValue("arealitycompany"));
            transferBill.set("aevaluationjob", model.getValue("aevaluationjob"));
            // The judgement is stored on every run, whether or not an update is needed, so later
            // code on the same thread can read it from the cache.
            cache.set(staffIsUpdateJudgementVO);
            boolean update = staffIsUpdateJudgementVO.isUpdate();
            // The staffing quota is only queried when the judgement reports an update; otherwise
            // the predicate passes without any staff call.
            if (update){

                // Runs before the query so the quota lookup sees the bill's actual-value fields
                // filled from the dialog.
                setInfoChange(transferBill,model);
                //获取编制占用信息 - 原任职-更新
                StaffResponse<StaffQueryOutParamMap> staffUseInfoDetail = TransferStaffService.getInstance().getStaffUseInfoDetail(
                        TransferStaffEnum.UPDATE.name(), Collections.singletonList(transferBill));

                // A null response is treated as a failure of the staffing interface and blocks the
                // change.
                if (staffUseInfoDetail == null) {
                    dataDiv.getValidatorContext().setResult("validateStaff",
                            ResManager.loadKDString("编制查询接口异常，请联系管理员", "TransferInfoChangeEdit_4", "hr-hdm-formplugin", new Object[0]));
                    return false;
                }
                StaffQueryOutParamMap staffUseInfoDetailData = staffUseInfoDetail.getData();
                // Results are keyed by the bill's staff query key, and the same bill was sent in
                // the query, so the lookup uses the same key.
                StaffQueryOutParam staffQueryOutParam = staffUseInfoDetailData.get(TransferStaffVO.getQueryStaffKey(transferBill));
                boolean allow = staffQueryOutParam.isAllow();
                if (!allow) {
                    // The failure message is the reason list's toString text, recorded as is.
                    dataDiv.getValidatorContext().setResult("validateStaff", staffQueryOutParam.getReasonList().toString());
                    return false;
                }
            }
           return true;
        };
    }

    @Override
    public Predicate<DataDiv> perChgCrossValidate(DynamicObject transferBill, IDataModel model) {
        return dataDiv->{
            // Routes the result by its "key" entry. "999" and "1" clear the model's realitydate
            // and fail under "perChgCrossValidate". "0" fails under the distinct
            // "perChgCrossValidate_callBack" key, so the caller can tell the cases apart. Any
            // other key passes.
            Map<String, Object> crossResultMap = excutePerChgCrossValidate(transferBill, TransferCrossVerifyEnum.CROSS_INFOCHANGE);
            switch ((String) crossResultMap.get("key")) {
                case "999":
                case "1":
                    model.setValue("realitydate", null);
                    dataDiv.getValidatorContext().setResult("perChgCrossValidate", (String) crossResultMap.get("info"));
                    return false;
                case "0":
                    dataDiv.getValidatorContext().setResult("perChgCrossValidate_callBack", (String) crossResultMap.get("info"));
                    return false;
                default:
                    return true;
            }
        };
    }

    /**
     * Both modification times are formatted with the shared standard date formatter, and the two
     * strings are compared. Times that format to the same string count as the same version, so the
     * form's copy has not been overtaken.
     */
    @Override
    public boolean checkVersion(DynamicObject lastestTransferBill, IDataModel oldVersion){
        //并发控制
        Date version1 = lastestTransferBill.getDate("modifytime");
        Date version2 = (Date) oldVersion.getValue("modifytime");
        String v1 = TransferCommonUtil.formatStandardDate.apply(version1);
        String v2 = TransferCommonUtil.formatStandardDate.apply(version2);
        return v1.equals(v2);
    }
    @Override
    public Predicate<DataDiv> validateBillStatus() {
        return dataDiv ->{
            DynamicObject transferbill = dataDiv.getDynamicObject();
            String transferStatus = transferbill.getString("transferstatus");
            // A transferstatus of "3" blocks the change with a message naming the person and the
            // bill number.
            if (HRStringUtils.equals(transferStatus, "3")) {
                dataDiv.getValidatorContext().setResult(
                        "validateBillStatus",
                        String.format(ResManager.loadKDString("信息变更失败，%1$s的调动单（%2$s）已被终止。", "TransferInfoChangeEdit_3", "hr-hdm-formplugin", new Object[0]), transferbill.getString("person.name"), transferbill.getString("billno"))
                );
                return false;
            }
            return true;
        };
    }

    @Override
    public Predicate<DataDiv> validateExteranlProfileAndChgRecord(Long employeeId) {
        return dataDiv->{
            // 异动校验
            ITransferValidatorService.getInstance().validateExteranlProfileAndChgRecord(Collections.singletonList(employeeId)).test(Collections.singletonList(dataDiv));
            if (dataDiv.getValidatorContext().getValidateResult().size() > 0) {
                return false;
            }
            return true;
        };
    }

    @Override
    public Predicate<DataDiv> validateSavePostpatternEffctDate(String condition, String menuFlag, String orgValidateConfig, String companyValidateConfig) {
        // Wraps the shared effect-date validator on a one-element list and returns its result
        // directly.
        return dataDiv -> ITransferValidatorService.getInstance().validateBusinessFieldEffectDate(condition, menuFlag, orgValidateConfig, companyValidateConfig).test(Collections.singletonList(dataDiv));
    }

    @Override
    public Map<String, Object> excutePerChgCrossValidate(DynamicObject ermanfile, TransferCrossVerifyEnum corss) {
        return ITransferPersonChangeService.getInstance().excutePerChgCrossValidate(ermanfile, corss);
    }

    /**
     * 信息更新「异动记录-校验-数据回显」
     * 将信息变更页脚已填字段值赋值到异动单对应字段，
     * 用于根据异动记录校验对需要变更的字段进行判断
     **/
    private void setInfoChange(DynamicObject data, IDataModel model) {

        // Values read from acompany, aorg, aposition, astposition and ajob are written into the
        // bill's arealitycompany, arealityorg, arealityposition, arealitystposition and
        // arealityjob fields. abaselocation goes to arealitybaselocation. The other values keep
        // their own names.
        DynamicObject arealitycompany = (DynamicObject) model.getValue("acompany");
        DynamicObject arealityorg = (DynamicObject) model.getValue("aorg");
        DynamicObject arealityposition = (DynamicObject) model.getValue("aposition");
        DynamicObject arealitystposition = (DynamicObject) model.getValue("astposition");
        DynamicObject arealitybaselocation = (DynamicObject) model.getValue("abaselocation");
        Date realitydate = (Date) model.getValue("realitydate");
        DynamicObject amanagescope = (DynamicObject) model.getValue("amanagescope");
        DynamicObject workingplan = (DynamicObject) model.getValue("workingplan");
        DynamicObject ajob = (DynamicObject) model.getValue("ajob");
        DynamicObjectCollection arealitysuperior = (DynamicObjectCollection) model.getValue("arealitysuperior");
        DynamicObjectCollection arealityorgleader = (DynamicObjectCollection) model.getValue("arealityorgleader");

        data.set("arealitycompany", arealitycompany);
        data.set("arealityorg", arealityorg);
        data.set("arealityposition", arealityposition);
        data.set("arealitystposition", arealitystposition);
        data.set("arealitybaselocation", arealitybaselocation);
        data.set("realitydate", realitydate);
        data.set("amanagescope", amanagescope);
        data.set("arealitysuperior", arealitysuperior);
        data.set("arealityorgleader", arealityorgleader);
        // aaffiliateorg receives the same org object as arealityorg.
        data.set("aaffiliateorg", arealityorg);
        data.set("workingplan", workingplan);
        data.set("arealityjob", ajob);
        data.set("postpattern", model.getValue("postpattern"));
        // transferoutlastdate becomes the day before realitydate, as computed by the shared
        // GETYESTERDAY function.
        data.set("transferoutlastdate", TransferCommonUtil.GETYESTERDAY.apply(realitydate));

    }

}
