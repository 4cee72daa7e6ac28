/*
 * Validates a batch of probation-confirmation bills before save or submit, then turns the outcome
 * into counts and export rows. saveAndSubmitValidate first runs the license check over all items.
 * Each item not yet at VALIDATE_ERROR then goes through staged checks: labor status, effect date,
 * labor relation status, organization match and cross-bill conflicts. A stage runs only if every
 * earlier stage passed. Messages gather in a per-bill warning/error map and are copied into that
 * item's ValidateContext, and a batch in-process check runs last. buildOperateInfoByValResult
 * reads those contexts afterwards, so it must be called after validation has filled them.
 * validateAffiliationOrg separately asks the user to confirm before an operation when a bill's
 * department differs from the batch's affiliation organization.
 */
package kd.hr.hdm.business.reg.validator;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.reg.domain.service.bill.IPersonAboutService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegBillService;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.parttime.entity.ValidateContext;
import kd.hr.hdm.common.parttime.enums.ValidateRangeEnum;
import kd.hr.hdm.common.reg.enums.RegBillServiceEnum;
import kd.hr.hdm.common.reg.enums.RegCommentEnum;
import kd.hr.hdm.common.transfer.enums.TransferOperateTypeEnum;
import kd.hr.hpfs.business.service.cert.HRCertValidateServiceHelper;

import org.apache.commons.lang3.time.StopWatch;

public class BatchRegValidateHelper {

    private static final Log LOGGER = LogFactory.getLog(BatchRegValidateHelper.class);

    public static final String SUFFIX_ID = "_id";

    /**
     * 保存及提交校验
     * @param batchRegBill 批量转正单
     * @param regBillList 转正申请单集合
     * @param dataValidateList 待校验数据及校验上下文
     */
    public static void saveAndSubmitValidate(DynamicObject batchRegBill, List<DynamicObject> regBillList, List<DataValidate<DynamicObject>> dataValidateList){
        // Employee ids are collected up front so labor statuses for all bills are fetched in one
        // call and then looked up per bill by employee id.
        List<Long> empIds = regBillList.stream().map(regBill -> regBill.getLong("bemployee.id")).collect(Collectors.toList());
        Map<Long, DynamicObject> labStatusMap = IPersonAboutService.getInstance().getLabStatusByEmpId(empIds);
        // The license check runs before the loop, so its results are already in each context when
        // the loop's range filter is evaluated.
        validateLicense(dataValidateList);
        StopWatch clock = new StopWatch("BatchRegValidateHelper_saveAndSubmitValidate");
        clock.start();
        // Cross-bill data is loaded once for the whole list and keyed by the depemp id used in the
        // last stage; the stopwatch only measures this load and logs it in nanoseconds.
        Map<Long, List<Map<String, Object>>> crossListMap = RegApplyValidatorHelper.getCrossListMap(regBillList);
        clock.stop();
        LOGGER.info("BatchRegValidateHelper_saveAndSubmitValidate doPersonCrossValidateBatch ,cost time :{}", clock.getNanoTime());
        // Items already at VALIDATE_ERROR skip every stage below and get no further messages.
        dataValidateList.stream()
            .filter(dataDiv -> ValidateRangeEnum.VALIDATE_ERROR != dataDiv.getValidatorContext().getRange())
            .forEach(dataValidate -> {
                // Both the warning and the error list must be created here, because the stages
                // append to them directly and convert iterates both with no null check.
                Map<String, List<String>> errorMap = Maps.newHashMapWithExpectedSize(regBillList.size());
                errorMap.put(RegBillServiceEnum.WARNING.getCode(), new ArrayList<>());
                errorMap.put(RegBillServiceEnum.ERROR.getCode(), new ArrayList<>());
                DynamicObject regBill = dataValidate.getData();
                long empId = regBill.getLong("bemployee.id");
                // A true result means labor status produced an error, and every later stage is
                // skipped for this bill. The status passed in is null when the lookup held nothing
                // for this employee.
                boolean hitErrorMsg = IPersonAboutService.getInstance().validateLabStatus(regBill, errorMap, labStatusMap.get(empId), Boolean.FALSE);
                //validateLabStatus 校验不通过则不再继续后续校验
                if(!hitErrorMsg){
                    // With an "agree" comment and no effect date, an error is recorded directly.
                    // Otherwise the effect date is checked against the pre-actual date, and the
                    // result replaces the flag.
                    if(RegCommentEnum.AGREE.getId().equals(regBill.getLong("regcomment.id"))
                            && regBill.getDate("effectdate") == null){
                        errorMap.get(RegBillServiceEnum.ERROR.getCode()).add(ResManager.loadKDString("同意转正下，实际转正日期不能为空",
                                "RegBillServiceImpl_28", "hr-hdm-business", new Object[0]));
                        hitErrorMsg = true;
                    }else {
                        hitErrorMsg = IRegBillService.getInstance().doValidateEffectDateAndPreActualDate(regBill, errorMap, Boolean.FALSE);
                    }
                    // The labor relation status check uses |= in the else branch, so an
                    // effect-date error found just above is not cleared by a passing result here.
                    if(RegCommentEnum.AGREE.getId().equals(regBill.getLong("regcomment.id"))
                            && regBill.getDynamicObject("laborrelstatus") == null){
                        errorMap.get(RegBillServiceEnum.ERROR.getCode())
                                .add(ResManager.loadKDString("同意转正下，转正后用工关系状态不能为空",
                                        "RegBillServiceImpl_30", "hr-hdm-business", new Object[0]));
                        hitErrorMsg = true;
                    }else {
                        hitErrorMsg |= IRegBillService.getInstance().doValidatelaborrelstatus(regBill, errorMap);
                    }
                }
                // The organization match runs only when every labor status and date check passed.
                if(!hitErrorMsg){
                    hitErrorMsg = entryHrbuValidate(batchRegBill,regBill,errorMap);
                }
                // The cross-bill conflict check is last. It looks up the preloaded list by the
                // employee file's depemp_id and receives null when nothing was loaded for that id.
                if(!hitErrorMsg){
                    Long depEmpId = regBill.getDynamicObject("ermanfile").getLong("depemp_id");
                    IPersonAboutService.getInstance().doPersonCrossValidateForBatch(regBill, errorMap, crossListMap.get(depEmpId), Boolean.FALSE);
                }
                // Runs for every bill that reached the loop, whatever stage stopped it, so all
                // gathered warnings and errors reach the context.
                convert(errorMap, dataValidate.getValidatorContext());
            });
        //对未校验失败的数据批量校验在途单据
        IRegBillService.getInstance().doBatchValidateBillInProcess(dataValidateList.stream().filter(dataDiv -> ValidateRangeEnum.VALIDATE_ERROR != dataDiv.getValidatorContext().getRange()).collect(Collectors.toList()));
    }

    /**
     * 校验批量转正单的人事管理组织与员工主档案的人事管理组织是否一致，不一致时返回true
     */
    private static boolean entryHrbuValidate(DynamicObject batchRegBill,DynamicObject regBill,
                                             Map<String, List<String>> errorMap){
        // The batch bill's org id is compared with the org on the employee's file. For example,
        // 100 against 200 adds the mismatch error and returns true, which stops the cross-bill
        // check.
        long batchgRegBillOrgId = batchRegBill.getLong("org.id");
        //获取员工主档案中的人事组织信息
        long personHrbu = regBill.getLong("ermanfile.org.id");
        if(batchgRegBillOrgId!=personHrbu){
            List<String> errorMsgList = errorMap.get(RegBillServiceEnum.ERROR.getCode());
            errorMsgList.add(ResManager.loadKDString("该员工的主档案所属人事管理组织与当前单据的人事管理组织不一致，"
                            + "导致无法继续发起转正申请",
                    "BatchRegValidateHelper_5", "hr-hdm-business", new Object[0]));
            return true;
        }
        return false;
    }

    /**
     * 操作执行前校验员工主任职部门与单据所属组织是否一致，不一致且未确认时弹出确认框并取消操作
     */
    public static void validateAffiliationOrg(BeforeDoOperationEventArgs args,
                                              AbstractFormPlugin formPlugin,
                                              DynamicObject batchRegBill, List<DynamicObject> regBillList) {
        // Each bill's badminorg id is compared with the batch bill's affiliation org, in list
        // order.
        long affiliationOrgId = batchRegBill.getLong("affiliationord.id");
        // 找到第一个不一致的员工即处理并结束
        for (DynamicObject regBill : regBillList) {
            long adminOrgId = regBill.getLong("badminorg.id");
            if (affiliationOrgId != adminOrgId) {
                // The operation's "afterconfirm" variable is taken as the sign that the user
                // already answered the dialog. When it is present, the mismatch is let through.
                FormOperate operate = (FormOperate) args.getSource();
                RefObject<String> afterConfirm = new RefObject<>();
                if (!operate.getOption().tryGetVariableValue("afterconfirm", afterConfirm)) {
                    // The callback is keyed by the operation key, so the user's answer comes back
                    // to formPlugin for that same operation.
                    ConfirmCallBackListener confirmCallBacks =
                            new ConfirmCallBackListener(operate.getOperateKey(), formPlugin);
                    String confirmTip = ResManager.loadKDString("存在员工的主任职部门与当前单据的所属组织不一致，请再次确定",
                            "BatchRegValidateHelper_6",
                            "hr-hdm-business", new Object[0]);
                    formPlugin.getView().showConfirm(confirmTip, MessageBoxOptions.OKCancel,
                            ConfirmTypes.Default,
                            confirmCallBacks);
                    // The current run is cancelled so the operation does not execute before the
                    // user confirms.
                    args.setCancel(true);
                }
                // The loop stops at the first mismatch whether or not a dialog was shown, so at
                // most one dialog appears per call.
                break;
            }
        }
    }

    /**
     * 根据校验结果统计人数并构建导出明细
     */
    public static Map<String, Object> buildOperateInfoByValResult(List<DataValidate<DynamicObject>> dataValidateList, TransferOperateTypeEnum operateTypeEnum) {
        // failperson counts items at VALIDATE_ERROR, and successperson counts all others,
        // including those with only warnings. For example, 5 items with 2 errors give sumperson 5,
        // failperson 2 and successperson 3.
        Map<String, Object> retMap = new HashMap<>(16);
        Integer sumPerson = dataValidateList.size();
        Integer failPerson = 0, successPerson = 0;
        List<Map<String, Object>> detailExcelDataList = Lists.newArrayListWithExpectedSize(dataValidateList.size());
        // One ordered field map drives both the header and each data row, so their columns stay
        // aligned.
        Map<String, String> exportFieldMap = getExportFieldMap();
        for (DataValidate dataDiv : dataValidateList) {
            ValidateContext validatorContext = dataDiv.getValidatorContext();
            if (ValidateRangeEnum.VALIDATE_ERROR == validatorContext.getRange()) {
                failPerson++;
            } else {
                successPerson++;
            }
            Map<String, Object> detailExcelData = getDetailExcelData(dataDiv, exportFieldMap);
            detailExcelDataList.add(detailExcelData);
        }
        retMap.put("sumperson", sumPerson);
        retMap.put("failperson", failPerson);
        retMap.put("successperson", successPerson);
        retMap.put("headDataList", getDetailExcelHead(exportFieldMap));
        retMap.put("exportDataList", detailExcelDataList);
        retMap.put("operatetype", operateTypeEnum.getType());
        return retMap;
    }

    private static void convert(Map<String, List<String>> errorMsgListMap, ValidateContext validateContext) {
        // Warnings are written before errors, with one index counter shared by both loops so the
        // result keys never collide. For example, 2 warnings and 1 error give keys "0" and "1" as
        // VALIDATE_WARN and "2" as VALIDATE_ERROR.
        List<String> errorMsgList = errorMsgListMap.get(RegBillServiceEnum.ERROR.getCode());
        List<String> warningMsgList = errorMsgListMap.get(RegBillServiceEnum.WARNING.getCode());
        int index = 0;
        for (String warningMsg : warningMsgList) {
            validateContext.setResult(ValidateRangeEnum.VALIDATE_WARN, String.valueOf(index), warningMsg);
            index++;
        }
        for (String errorMsg : errorMsgList) {
            validateContext.setResult(ValidateRangeEnum.VALIDATE_ERROR, String.valueOf(index), errorMsg);
            index++;
        }
    }

    private static List<HRExportHeadObject> getDetailExcelHead(Map<String, String> exportFieldMap) {
        // Columns follow the field map's insertion order, then the two fixed result columns
        // valresult and errormsg are appended.
        List<HRExportHeadObject> excelHeadList = exportFieldMap.entrySet().stream()
                .map(entry -> new HRExportHeadObject(entry.getKey(), entry.getValue()))
                .collect(Collectors.toList());
        excelHeadList.add(new HRExportHeadObject("valresult", ResManager.loadKDString("校验结果",
                "BatchTransferValidatorServiceImpl_18", "hr-hdm-business", new Object[0])));
        excelHeadList.add(new HRExportHeadObject("errormsg", ResManager.loadKDString("校验说明",
                "BatchTransferValidatorServiceImpl_19", "hr-hdm-business", new Object[0])));
        return excelHeadList;
    }

    private static Map<String, Object> getDetailExcelData(DataValidate dataDiv, Map<String, String> exportFieldMap) {
        ValidateContext validatorContext = dataDiv.getValidatorContext();
        DynamicObject regBill = (DynamicObject) dataDiv.getData();
        Map<String, Object> data = new HashMap<>(32);
        // Fields with a null value are left out of the row map, so that cell has no entry.
        exportFieldMap.forEach((k, v) -> putValueToMap(k).accept(regBill, data));
        // Only the result label depends on the range. Both branches join every message in the
        // context with a full-width semicolon, so a passed item can still show warning text.
        if (ValidateRangeEnum.VALIDATE_ERROR == validatorContext.getRange()) {
            data.put("valresult", ResManager.loadKDString("校验失败",
                    "BatchTransferValidatorServiceImpl_20", "hr-hdm-business", new Object[0]));
            data.put("errormsg", String.join("；", validatorContext.getValidateResult().values()));
        } else {
            data.put("valresult", ResManager.loadKDString("校验通过",
                    "BatchTransferValidatorServiceImpl_21", "hr-hdm-business", new Object[0]));
            data.put("errormsg", String.join("；", validatorContext.getValidateResult().values()));
        }
        return data;
    }

    /**
     * Values are formatted by exact class. A DynamicObject becomes its "name" property and a Date
     * becomes yyyy-MM-dd. Any other value, including a Date subclass, falls to toString().
     */
    private static BiConsumer<DynamicObject, Map<String, Object>> putValueToMap(String field) {
        return (dy, map) -> {
            Object value = dy.get(field);
            if (value == null) {
                return;
            }
            if (DynamicObject.class.equals(value.getClass())) {
                map.put(field, ((DynamicObject) value).getString("name"));
            } else if (Date.class.equals(value.getClass())) {
                map.put(field, HRDateTimeUtils.format((Date) value, "yyyy-MM-dd"));
            } else {
                map.put(field, value.toString());
            }
        };
    }

    private static Map<String, String> getExportFieldMap() {
        // Keys are the property paths read through DynamicObject.get, and their insertion order
        // becomes the export column order.
        Map<String, String> exportFieldMap = new LinkedHashMap<>(16);
        exportFieldMap.put("ermanfile.person.name", ResManager.loadKDString("姓名", "BatchRegValidateHelper_1",
                "hr-hdm-business", new Object[0]));
        exportFieldMap.put("ermanfile.person.number", ResManager.loadKDString("工号",
                "BatchRegValidateHelper_0", "hr-hdm-business", new Object[0]));
        exportFieldMap.put("entrydate", ResManager.loadKDString("入职日期",
                "BatchRegValidateHelper_2", "hr-hdm-business", new Object[0]));
        exportFieldMap.put("probationtext", ResManager.loadKDString("试用期",
                "BatchRegValidateHelper_3", "hr-hdm-business", new Object[0]));
        exportFieldMap.put("preactualdate", ResManager.loadKDString("预转正日期",
                "BatchRegValidateHelper_4", "hr-hdm-business", new Object[0]));
        return exportFieldMap;
    }

    /**
     * Runs only while the context is still VALIDATE_PASS. If HRDateTimeUtils.dayBefore reports the
     * effect date before the entry's start date, one error is stored under key "all", with the
     * start date in the message.
     */
    private void validateEffectDate(DataValidate<DynamicObject> dataValidate, DynamicObject entryDynamicObject) {
        //仅在此前校验通过时，再校验生效日期是否早于入职日期
        if (ValidateRangeEnum.VALIDATE_PASS != dataValidate.getValidatorContext().getRange()) {
            return;
        }
        DynamicObject data = dataValidate.getData();
        Date effectDate = data.getDate("effectdate");
        Date startDate = entryDynamicObject.getDate("startdate");
        if (HRDateTimeUtils.dayBefore(effectDate, startDate)) {
            String errorMsg = ResManager.loadKDString("兼职开始日期不可早于入职日期({0})", "PartBillPChValidator_11", "hr-hdm-opplugin", new Object[]{startDate});
            dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "all", errorMsg);
        }
    }

    private static void validateLicense(List<DataValidate<DynamicObject>> dataValidates) {
        // Person ids of all items are gathered so licenses are checked in one batch call.
        List<Long> personIds = new ArrayList<>(dataValidates.size());
        dataValidates.forEach(dataValidate -> {
            DynamicObject regBill = (DynamicObject) dataValidate.getData();
            personIds.add(regBill.getLong("person.id"));
        });
        Map<Long, Map<String, Object>> personLicensesMap = HRCertValidateServiceHelper.checkPersonLicenses(personIds);
        dataValidates.stream().forEach(dataValidate -> {
            DynamicObject regAppBill = (DynamicObject) dataValidate.getData();
            long personId = regAppBill.getLong("person_id");
            Map<String, Object> personInfo = personLicensesMap.get(personId);
            String errMsg = null;
            try {
                // An empty result means no license record was found for this person, and a status
                // of Boolean.FALSE means the license failed. A null or missing status produces no
                // message.
                if (HRMapUtils.isEmpty(personInfo)) {
                    errMsg = ResManager.loadKDString("未检查到许可人员", "RegAppBillValidator_9", "hr-hdm-opplugin", new Object[0]);
                } else if (Boolean.FALSE.equals(personInfo.get("status"))) {
                    String name = (String) personInfo.get("name");
                    String number = (String) personInfo.get("number");
                    // Locale.ROOT keeps formatting locale-independent, and the positional
                    // arguments place name first and number second.
                    errMsg = String.format(Locale.ROOT, ResManager.loadKDString("%1$s（%2$s）许可校验异常，无法发起转正，请联系系统管理员确认许可信息！",
                        "RegAppBillValidator_10", "hr-hdm-opplugin", new Object[0]), name, number);
                }
            } catch (Exception e) {
                errMsg = ResManager.loadKDString("校验许可异常", "RegAppBillValidator_11", "hr-hdm-opplugin", new Object[0]);
                LOGGER.error("###RegAppBillValidator.validateLicense error:", e);
            }
            // The message is logged for every person and is null when the license passed.
            LOGGER.info("###RegAppBillValidator.validateLicense msg:{}, personId:{}", errMsg, personId);
            // Only a non-blank message is recorded, always under the fixed key
            // "RegAppBillValidator_7", so one item carries at most one license error.
            if (!HRStringUtils.isBlank(errMsg)) {
                dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "RegAppBillValidator_7", errMsg);
            }
        });
    }
}
