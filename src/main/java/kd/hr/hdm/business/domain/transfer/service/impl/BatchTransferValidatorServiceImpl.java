/*
 * Runs the batch transfer checks for save, submit and submit-and-effect, and turns their results
 * into a summary for the client. Each validate method wraps every entry bill in a DataDiv with a
 * new ValidateContext. It then runs the shared validator services over the whole list and returns
 * the DataDivs with any failures recorded in their contexts. buildOperateInfoByValResult then
 * reads each context's flag and writes the per-entry result back onto the bill. It also builds
 * counts, an export sheet and an error summary. getExportFieldMap fixes the sheet's columns, and
 * both the header builder and the row builder read it.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.entity.ValidateContext;
import kd.hr.hdm.business.domain.transfer.service.IBatchTransferValidatorService;
import kd.hr.hdm.business.domain.transfer.service.ITransferSaveValidatorService;
import kd.hr.hdm.business.domain.transfer.service.ITransferSubmitValidatorService;
import kd.hr.hdm.business.domain.transfer.service.ITransferValidatorService;
import kd.hr.hdm.common.transfer.enums.TransferAppIdEnum;
import kd.hr.hdm.common.transfer.enums.TransferOperateTypeEnum;
import kd.hr.hdm.common.transfer.enums.TransferPermItermIdEnum;
import kd.hr.hdm.common.transfer.enums.TransferPostpatternEnum;

/**
 * 批量调动校验实现类
 *
 */
public class BatchTransferValidatorServiceImpl implements IBatchTransferValidatorService {
	
	private static final Log LOGGER = LogFactory.getLog(BatchTransferValidatorServiceImpl.class);
	
	 /**
	 * 批量提交生效校验
	 * @param entryTransferBill：调动单据
	 * @param menuFlag
	 * @return
	 */
	@Override
	public List<DataDiv> submitEffectValidate(final List<DynamicObject> entryTransferBill, final String menuFlag) {
		// Builds one DataDiv per entry in input order; an empty entry list gives an empty result
		// list.
		List<DataDiv> dataDivs = entryTransferBill.stream().map(temp -> new DataDiv(temp, new ValidateContext())).collect(Collectors.toList());
		try {
			// Employee ids are gathered once, up front, for the external profile and change record
			// check further down.
			List<Object> bemployeeIds = dataDivs.stream().map(temp -> temp.getDynamicObject().get("bemployee.id")).collect(Collectors.toList());
			// The cast needs the submit validator instance to be this concrete class; if it is
			// not, the ClassCastException is caught below and marks every entry.
			TransferSubmitValidatorServiceImpl transferValidatorService = (TransferSubmitValidatorServiceImpl)ITransferSubmitValidatorService.getInstance();
			
			// Each check here is tested on its own, so every later check still runs against the
			// list even when an earlier one has recorded failures.
			transferValidatorService.checkSubmitDataRule(TransferPermItermIdEnum.SUBMITEFFECT.itermId, TransferAppIdEnum.hdm.appId, "hdm_transferbatch", TransferPermItermIdEnum.getSubmitMsg("batch", TransferOperateTypeEnum.SUBMITEFFECT.getName())).test(dataDivs);
			transferValidatorService.checkRepeat().test(dataDivs);
			transferValidatorService.checkRepeatInDb(entryTransferBill).test(dataDivs);
			// 批量校验外部履历与变动记录
			ITransferValidatorService.getInstance().validateExteranlProfileAndChgRecord(bemployeeIds).test(dataDivs);
			// 校验在变档记录是否存在生效的数据
			transferValidatorService.batchCheckRepeatInPerChg().test(dataDivs);
			// 检验编制是否充足
			transferValidatorService.getStaffInfo().test(dataDivs);
			// 校验任职模式，生效日期
			transferValidatorService.validateSubmitPostpatternEffctDate("1", menuFlag,
					"hdm_transfer_org_createdate_submitvalidate", "hdm_transfer_company_createdate_submitvalidate").test(dataDivs);
			// 校验基础数据是否启用
			ITransferValidatorService.getInstance().validateBaseDataEnable(ResManager.loadKDString("提交并生效", "", "", new Object[0])).test(dataDivs);
		} catch (Exception exception) {
			LOGGER.error("TransferValidatorServiceImpl batchValidate error exception", exception);
			// An exception from any check fails the whole batch: every entry gets an "exception"
			// result carrying the message, added to whatever earlier checks had already recorded.
			dataDivs.forEach(temp -> temp.getValidatorContext().setResult("exception", exception.getMessage()));
		}
		return dataDivs;
	}

	@Override
	public Map<String, Object> buildOperateInfoByValResult(final List<DataDiv> dataDivs, final TransferOperateTypeEnum operateTypeEnum) {
		Map<String, Object> result = new HashMap<>(16);
		// sumperson counts every entry, so it always equals failperson plus successperson; for
		// example, three entries with one flagged "2" give 3, 1 and 2.
		Integer sumPerson = dataDivs.size();
		Integer failPerson = 0;
		Integer successPerson = 0;
		List<Map<String, Object>> detailExcelDataList = Lists.newArrayListWithExpectedSize(dataDivs.size());
		// 获取导出字段
		Map<String, String> exportFieldMap = getExportFieldMap();
		for (DataDiv dataDiv : dataDivs) {
			ValidateContext validatorContext = dataDiv.getValidatorContext();
			DynamicObject transferbill = dataDiv.getDynamicObject();
			// Only flag "2" counts as failure; any other flag, including none, counts as success
			// and clears the stored message. Both results are written onto the entry bill itself,
			// so the caller's objects change.
			if ("2".equals(validatorContext.getFlag())) {
				transferbill.set("entryvalidateresult", "B");
				transferbill.set("entryerrormsg", validatorContext.getAllValidateInfo());
				failPerson++;
			} else {
				transferbill.set("entryvalidateresult", "A");
				transferbill.set("entryerrormsg", null);
				successPerson++;
			}
			// Every entry becomes one export row, failed or not, built from the same field map as
			// the header so the columns line up.
			detailExcelDataList.add(getDetailExcelData(dataDiv, exportFieldMap));
		}
		result.put("sumperson", sumPerson);
		result.put("failperson", failPerson);
		result.put("successperson", successPerson);
		result.put("headDataList", getDetailExcelHead(exportFieldMap));
		result.put("exportDataList", detailExcelDataList);
		result.put("operatetype", operateTypeEnum.getType());
		result.put("errorreason", buildErrorReasonMsg(dataDivs));
		return result;
	}

	@Override
	public List<DataDiv> saveValidate(final DynamicObject batchTransferBill, final List<DynamicObject> entryTransferBill, final String menuFlag) {
		// Unlike the submit paths, these DataDivs carry the batchBill data type flag. There is no
		// try block, so an exception from a check reaches the caller instead of being recorded on
		// each entry.
		List<DataDiv> dataDivs = entryTransferBill.stream().map(temp -> new DataDiv(temp, new ValidateContext(), DataDiv.DataType.batchBill.getFlag())).collect(Collectors.toList());
		List<Object> bemployeeIds = dataDivs.stream().map(temp -> temp.getDynamicObject().get("bemployee.id")).collect(Collectors.toList());
		ITransferSubmitValidatorService submitValidatorService = ITransferSubmitValidatorService.getInstance();
		ITransferSaveValidatorService saveValidatorService = ITransferSaveValidatorService.getInstance();
			// Save uses the save validator's validateStaffInfo in place of getStaffInfo, passes
			// "0" and the save message keys to the post pattern check, and has no data rule
			// permission check; all checks are combined with and, then tested once.
			submitValidatorService.checkRepeat()
				.and(submitValidatorService.checkRepeatInDb(entryTransferBill)) // 校验库中是否存在重复调动
				.and(ITransferValidatorService.getInstance().validateExteranlProfileAndChgRecord(bemployeeIds)) // 批量校验外部履历
				.and(submitValidatorService.batchCheckRepeatInPerChg()) // 校验在变档记录是否存在生效的数据
				.and(saveValidatorService.validateStaffInfo()) // 校验编制与任职经历
				.and(submitValidatorService.validateSubmitPostpatternEffctDate("0", menuFlag,
						"hdm_transfer_org_createdate_savevalidate", "hdm_transfer_company_createdate_savevalidate")) // 校验任职模式，生效日期
				.and(ITransferValidatorService.getInstance().validateBaseDataEnable(ResManager.loadKDString("保存", "", "", new Object[0]))) //校验数据主体是否启用
				.test(dataDivs);
		return dataDivs;
	}

	@Override
	public List<DataDiv> submitValidate(final DynamicObject batchTransferBill, final List<DynamicObject> entryTransferBill, final String menuFlag) {
		List<DataDiv> dataDivs = entryTransferBill.stream().map(temp -> new DataDiv(temp, new ValidateContext())).collect(Collectors.toList());
		try {
			List<Object> bemployeeIds = dataDivs.stream().map(temp -> temp.getDynamicObject().get("bemployee.id")).collect(Collectors.toList());
			TransferSubmitValidatorServiceImpl transferValidatorService = (TransferSubmitValidatorServiceImpl)ITransferSubmitValidatorService.getInstance();

			// Runs the same checks as submitEffectValidate, but with the SUBMIT permission item
			// and name, combined with and into one test call instead of being tested one by one.
			transferValidatorService.checkSubmitDataRule(TransferPermItermIdEnum.SUBMIT.itermId, TransferAppIdEnum.hdm.appId, "hdm_transferbatch", TransferPermItermIdEnum.getSubmitMsg("batch", TransferOperateTypeEnum.SUBMIT.getName()))
					.and(transferValidatorService.checkRepeat()) // 校验是否存在重复调动
					.and(transferValidatorService.checkRepeatInDb(entryTransferBill)) // 校验库中是否存在重复调动
					.and(ITransferValidatorService.getInstance().validateExteranlProfileAndChgRecord(bemployeeIds)) // 批量校验外部履历
					.and(transferValidatorService.batchCheckRepeatInPerChg()) // 校验在变档记录是否存在生效的数据
					.and(transferValidatorService.getStaffInfo()) // 校验编制与任职经历
					.and(transferValidatorService.validateSubmitPostpatternEffctDate("1", menuFlag,
							"hdm_transfer_org_createdate_submitvalidate", "hdm_transfer_company_createdate_submitvalidate")) // 校验任职模式，生效日期
					.and(ITransferValidatorService.getInstance().validateBaseDataEnable(ResManager.loadKDString("提交", "", "", new Object[0]))) //校验数据主体是否启用
					.test(dataDivs);
		} catch (Exception exception) {
			// Only the exception message is logged here, not the stack trace; every entry is still
			// marked with an "exception" result, as in submitEffectValidate.
			LOGGER.error("TransferValidatorServiceImpl batchValidate error exception:{}", exception.getMessage());
			dataDivs.forEach(temp -> temp.getValidatorContext().setResult("exception", exception.getMessage()));
		}
		return dataDivs;
	}

	@Override
	public boolean isMvpFieldChanged(final DynamicObject newTransferBill, final DynamicObject oldTransferBill) {
		// A difference in any of the three reality ids returns true; the reality date is compared
		// with HRDateTimeUtils.dayEquals, not with Date equality.
		return newTransferBill.getLong("arealityorg.id") != oldTransferBill.getLong("arealityorg.id") ||
				newTransferBill.getLong("arealityjob.id") != oldTransferBill.getLong("arealityjob.id") ||
				newTransferBill.getLong("arealityposition.id") != oldTransferBill.getLong("arealityposition.id") ||
				!HRDateTimeUtils.dayEquals(newTransferBill.getDate("realitydate"), oldTransferBill.getDate("realitydate"));
	}

	/**
	 * 获取导出明细表头
	 *
	 * @return
	 */
	private List<HRExportHeadObject> getDetailExcelHead(Map<String, String> exportFieldMap) {
		// Header columns follow the field map's insertion order, then two fixed columns whose
		// keys, valresult and errormsg, match the keys getDetailExcelData writes.
		List<HRExportHeadObject> excelHeadList = exportFieldMap.entrySet().stream().map(entry -> new HRExportHeadObject(entry.getKey(), entry.getValue())).collect(Collectors.toList());
		excelHeadList.add(new HRExportHeadObject("valresult", ResManager.loadKDString("校验结果", "BatchTransferValidatorServiceImpl_18", "hr-hdm-business", new Object[0])));
		excelHeadList.add(new HRExportHeadObject("errormsg", ResManager.loadKDString("错误原因", "BatchTransferValidatorServiceImpl_27", "hr-hdm-business", new Object[0])));
		return excelHeadList;
	}

	/**
	 * 根据校验结果构造导出数据
	 *
	 * @param dataDiv
	 * @return
	 */
	private Map<String, Object> getDetailExcelData(DataDiv dataDiv, Map<String, String> exportFieldMap) {
		DynamicObject transferBill = dataDiv.getDynamicObject();
		ValidateContext validatorContext = dataDiv.getValidatorContext();
		Map<String, Object> data = new HashMap<>(32);
		exportFieldMap.forEach((key, value) -> {
			// postpattern holds a code, so the row gets the name of the matching
			// TransferPostpatternEnum instead of the raw value.
			if ("postpattern".equals(key)) {
				data.put("postpattern", TransferPostpatternEnum.getEnumByCode(transferBill.getString("postpattern")).getName());
			} else {
				putValueToMap(key).accept(transferBill, data);
			}
		});
		if ("2".equals(validatorContext.getFlag())) {
			data.put("valresult", ResManager.loadKDString("校验失败", "BatchTransferValidatorServiceImpl_20", "hr-hdm-business", new Object[0]));
			// The error cell joins every message in the validate result with a full-width
			// semicolon, while passing rows get no errormsg key. The bill's entryerrormsg comes
			// from getAllValidateInfo instead.
			data.put("errormsg", String.join("；", validatorContext.getValidateResult().values()));
		} else {
			data.put("valresult", ResManager.loadKDString("校验通过", "BatchTransferValidatorServiceImpl_21", "hr-hdm-business", new Object[0]));
		}
		return data;
	}

	/**
	 * 把调动单字段值放到map中
	 *
	 * @param field
	 * @return
	 */
	private BiConsumer<DynamicObject, Map<String, Object>> putValueToMap(String field) {
		return (transferBill, map) -> {
			Object value = transferBill.get(field);
			// A null value is skipped, so the row has no entry for that column.
			if (value == null) {
				return;
			}
			// Only a value whose class is exactly DynamicObject is shown by its name property; any
			// other type is written with toString, so a date appears in its toString form.
			if (DynamicObject.class.equals(value.getClass())) {
				map.put(field, ((DynamicObject) transferBill.get(field)).getString("name"));
			} else {
				map.put(field, transferBill.get(field).toString());
			}
		};
	}

	/**
	 * 构造导出字段
	 *
	 * @return
	 */
	private Map<String, String> getExportFieldMap() {
		// LinkedHashMap keeps insertion order, which becomes the column order of both the header
		// and the rows; keys such as person.number are property paths read from the bill with get.
		Map<String, String> exportFieldMap = new LinkedHashMap<>(32);
		exportFieldMap.put("person.number", ResManager.loadKDString("工号", "BatchTransferValidatorServiceImpl_0", "hr-hdm-business", new Object[0]));
		exportFieldMap.put("person.name", ResManager.loadKDString("姓名", "BatchTransferValidatorServiceImpl_1", "hr-hdm-business", new Object[0]));
		exportFieldMap.put("affaction", ResManager.loadKDString("变动操作","BatchTransferValidatorServiceImpl_2", "hr-hdm-business", new Object[0]));
		exportFieldMap.put("transfertype", ResManager.loadKDString("调动类别", "BatchTransferValidatorServiceImpl_3", "hr-hdm-business", new Object[0]));
		exportFieldMap.put("transferreason", ResManager.loadKDString("调动原因", "BatchTransferValidatorServiceImpl_4", "hr-hdm-business", new Object[0]));
		exportFieldMap.put("transferdate", ResManager.loadKDString("调动日期", "BatchTransferValidatorServiceImpl_5", "hr-hdm-business", new Object[0]));
		exportFieldMap.put("transferoutlastdate", ResManager.loadKDString("调出部门最后工作日", "BatchTransferValidatorServiceImpl_6", "hr-hdm-business", new Object[0]));
		exportFieldMap.put("aorg", ResManager.loadKDString("调入部门", "BatchTransferValidatorServiceImpl_7", "hr-hdm-business", new Object[0]));
		exportFieldMap.put("amanagescope", ResManager.loadKDString("调入所属管理范围", "BatchTransferValidatorServiceImpl_8", "hr-hdm-business", new Object[0]));
		exportFieldMap.put("postpattern", ResManager.loadKDString("任岗模式", "BatchTransferValidatorServiceImpl_9", "hr-hdm-business", new Object[0]));
		exportFieldMap.put("aposition", ResManager.loadKDString("调入岗位", "BatchTransferValidatorServiceImpl_10", "hr-hdm-business", new Object[0]));
		exportFieldMap.put("astposition", ResManager.loadKDString("调入标准岗位", "BatchTransferValidatorServiceImpl_11", "hr-hdm-business", new Object[0]));
		exportFieldMap.put("ajob", ResManager.loadKDString("调入任职职位", "BatchTransferValidatorServiceImpl_12", "hr-hdm-business", new Object[0]));
		exportFieldMap.put("abaselocation", ResManager.loadKDString("调入常驻工作地", "BatchTransferValidatorServiceImpl_13", "hr-hdm-business", new Object[0]));
		exportFieldMap.put("aevaluationjob", ResManager.loadKDString("调动后评定职位", "BatchTransferValidatorServiceImpl_14", "hr-hdm-business", new Object[0]));
		exportFieldMap.put("ajobgradescm", ResManager.loadKDString("调动后职等方案", "BatchTransferValidatorServiceImpl_15", "hr-hdm-business", new Object[0]));
		exportFieldMap.put("ajobgrade", ResManager.loadKDString("调动后职等", "BatchTransferValidatorServiceImpl_16", "hr-hdm-business", new Object[0]));
		exportFieldMap.put("ajoblevel", ResManager.loadKDString("调动后职级", "BatchTransferValidatorServiceImpl_17", "hr-hdm-business", new Object[0]));
		return exportFieldMap;
	}

	/**
	 * 构造错误原因
	 *
	 * @param dataDivs
	 * @return
	 */
	private String buildErrorReasonMsg(List<DataDiv> dataDivs) {
		// Maps validate result keys to summary texts. Several keys share the cross-transaction
		// text, so four resource ids are used in all, and any key not listed falls back to
		// "other".
		Map<String, String> errorMsgMap = new HashMap<>();
		errorMsgMap.put("other", ResManager.loadKDString("数据异常", "BatchTransferValidatorServiceImpl_23", "hr-hdm-business", new Object[0]));
		errorMsgMap.put("queryStaff", ResManager.loadKDString("编制异常", "BatchTransferValidatorServiceImpl_24", "hr-hdm-business", new Object[0]));
		errorMsgMap.put("bdepemp", ResManager.loadKDString("有重复的调动人员", "BatchTransferValidatorServiceImpl_25", "hr-hdm-business", new Object[0]));
		errorMsgMap.put("crossinterface", ResManager.loadKDString("交叉事务校验不通过", "BatchTransferValidatorServiceImpl_26", "hr-hdm-business", new Object[0]));
		errorMsgMap.put("validatePartTimeAndDisPatch", ResManager.loadKDString("交叉事务校验不通过", "BatchTransferValidatorServiceImpl_26", "hr-hdm-business", new Object[0]));
		errorMsgMap.put("getChgRecord", ResManager.loadKDString("交叉事务校验不通过", "BatchTransferValidatorServiceImpl_26", "hr-hdm-business", new Object[0]));
		errorMsgMap.put("transferdate", ResManager.loadKDString("交叉事务校验不通过", "BatchTransferValidatorServiceImpl_26", "hr-hdm-business", new Object[0]));
		Set<String> tipsSet = new HashSet<>();
		dataDivs.stream().forEach(dataDiv -> {
			// Entries whose flag is not "1" contribute, including entries with no flag at all.
			// Once the set holds four texts, the number of resource ids above, later entries add
			// nothing.
			if (!"1".equals(dataDiv.getValidatorContext().getFlag()) && tipsSet.size() != 4) {
				Map<String,String> validateResult = dataDiv.getValidatorContext().getValidateResult();
				validateResult.entrySet().stream().forEach(entry -> {
					if (errorMsgMap.containsKey(entry.getKey())) {
						tipsSet.add(errorMsgMap.get(entry.getKey()));
					} else {
						tipsSet.add(errorMsgMap.get("other"));
					}
				});
			}
		});
		// A HashSet keeps no order, so the order of the joined texts is not fixed; with no
		// contributing entry the result is an empty string.
		return String.join("、", tipsSet);
	}
}
