/*
 * Finds transfer bills that are due to take effect and applies each one. excuteEffectTransfer
 * queries bills whose actual effect date is not after now, whose business status is "4" and whose
 * effect status is not "1", then passes each bill to effectTransfer. effectTransfer wraps the bill
 * in a DataDiv with a fresh ValidateContext and runs four checks in fixed order: quit,
 * person-change cross validation, required fields, and enabled base data. It stops with a log
 * entry at the first failure, and only a bill that passes all four reaches the person-change
 * effect, which runs inside a transaction. Failures are logged rather than thrown, so one bad bill
 * does not stop the rest.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.entity.ValidateContext;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.IEffectTransferService;
import kd.hr.hdm.business.domain.transfer.service.ITransferEffectForSecondDevelopService;
import kd.hr.hdm.business.domain.transfer.service.ITransferScheduleEffectValidatorService;
import kd.hr.hdm.business.domain.transfer.service.ITransferValidatorService;
import kd.hr.hdm.common.transfer.enums.PersonChangeOperateTypeEnum;

public class EffectTransferServiceImpl implements IEffectTransferService {

	private static final Log LOGGER = LogFactory.getLog(EffectTransferServiceImpl.class);

	// 查询的字段集合
	private static final String SELECT_FIELDS = "id,billno,,effectdate,bemployee,bmanagescope"
			+ ",transferdate,auditstatus,plandate,person,org,transferstatus,postype"
			+ ",transferinstatus,transferoutstatus,billstatus,workflowflag,originator,transferstage"
			+ ",bdepemp,borg,postpattern,arealitystposition,arealitybaselocation,bcountry,realitydate"
			+ ",transferclassify,affaction,isinternationaltransfer,bcompany,isinternationaltransfer,bcompany"
			+ ",aplancompany,aplanorg,acompany,aorg,arealitycompany,arealityorg"
			+ ",baffiliateorg,aaffiliateorg,borglonghis,aplanorglonghis,aorglonghis,ahrbu,arealityorglonghis"
			+ ",baffiliateorglonghis,aaffiliateorglonghis,aposition,bposition,aplanposition,arealityposition"
			+ ",ajob,arealityjob,aevaluationjob,bevaluationjob,ajobclasstext,bjobclasstext,"
			+ "transfertype";

	/**
	 * Batch entry point. It takes no arguments and reads the current time on each call, so a bill
	 * becomes eligible once its actual effect date has passed.
	 */
	@Override
	public void excuteEffectTransfer() {
		// The query is inside this catch, so a query error is logged and swallowed and the method
		// returns normally.
		try {
			// 实际生效日期不晚于当前时间
			Calendar now = Calendar.getInstance();
			// Uses "<=", so a bill whose actual effect date equals the current instant is
			// included.
			QFilter effectDateFilter = new QFilter("realitydate", "<=", now.getTime());
			// 业务状态为4
			QFilter transferStatusFilter = new QFilter("transferstatus", "=", "4");
			// 生效状态不能为生效成功
			QFilter transferEffectStatusFilter = new QFilter("transfereffectstatus", "!=", "1");
			// The three conditions are passed to the repository together as one filter array.
			QFilter[] qFilters = new QFilter[] { effectDateFilter, transferStatusFilter, transferEffectStatusFilter };

			DynamicObject[] transBills = TransferBillRepository.getInstance().query(SELECT_FIELDS, qFilters);
			LOGGER.info("To_effect transferbills counts:{}", transBills.length);
			// An empty result ends the run after the count has been logged.
			if (0 == transBills.length) {
				return;
			}
			// Bills are handled one at a time. effectTransfer catches its own exceptions, so a
			// failing bill does not end the loop.
			for (DynamicObject transBill : transBills) {
				this.effectTransfer(transBill);
			}
		} catch (Exception e) {
			LOGGER.error("excuteEffectTransfer exception:", e);
		}
	}

	/**
	 * 对调动单进行生效处理，
	 * 
	 * @param transBill 调动单数据
	 */
	@Override
	public void effectTransfer(DynamicObject transBill) {
		try {
			TransferScheduleEffectValidatorServiceImpl transferValidatorService 
			=(TransferScheduleEffectValidatorServiceImpl) ITransferScheduleEffectValidatorService
					.getInstance();
			// 初始化数据包装类
			DataDiv dataDiv = new DataDiv(transBill, new ValidateContext());
			// 校验员工是否已经离职
			boolean quitValideBoolean = transferValidatorService.getQuitPredicate().test(dataDiv);
			// The quit predicate returns false when the person has already left. The bill is then
			// left untouched and no later check runs.
			if (!quitValideBoolean) {
			    LOGGER.warn("the person has quit, transfer effective terminate, the transferbill id is [{}]",
                        transBill.getLong("id"));
			    return;
			}
			// 人员异动交叉校验
			transferValidatorService.excutePersonChangeCrossValidate(dataDiv);
			// The cross validation reports failure through the context's result level rather than
			// a return value. Level "1" is treated as a blocking failure.
			if ("1".equals(dataDiv.getValidatorContext().getResultLevel())) {
				LOGGER.warn(
						"the transfer bill execute person change cross validate fail, the billId is :[{}], "
								+ "the validate message is :[{}]",
						transBill.getLong("id"), dataDiv.getValidatorContext().getValidateResult());
				return;
			}
			// 校验部分关键字段是否为空
			boolean validatePass = this.validateMustInputFields().test(dataDiv);
			if (!validatePass) {
				LOGGER.warn("the transfer bill execute must input fields fail, the billId is :[{}], "
								+ "the validate message is :[{}]",
						transBill.getLong("id"), dataDiv.getValidatorContext().getValidateResult());
				return;
			}
			// 校验相关的基础辅助资料是否已经禁用
			ITransferValidatorService.getInstance()
					.validateBaseDataEnable(ResManager.loadKDString("保存", "", "", new Object[0]))
					.test(Collections.singletonList(dataDiv));
			if (dataDiv.getValidatorContext().getValidateResult().size() > 0) {
				LOGGER.error("validateBaseDataEnable error the billId is :[{}],, the validate message is :[{}]",
						transBill.getLong("id"), dataDiv.getValidatorContext().getValidateResult());
				return;
			}

			LOGGER.info("Start event change service:");
			// 生效时进行员工异动的处理
			TransferEffectForSecondDevelopServiceImpl effectForSecondDevelopService = 
			(TransferEffectForSecondDevelopServiceImpl) ITransferEffectForSecondDevelopService
					.getInstance();
			// The effect call runs inside a required transaction. If it throws, the transaction is
			// marked for rollback and the error is only logged. close in the finally block ends
			// the transaction on both paths.
			TXHandle tx = TX.required();
			try {
				effectForSecondDevelopService.excutePersonChangeEffect(transBill.getLong("id"),
						PersonChangeOperateTypeEnum.OPERATE_TYPE_PERSON_CHANGE_EFFECT);
			} catch (Exception e) {
				tx.markRollback();
				LOGGER.error("effectForSecondDevelopService  excutePersonChangeEffect error:", e);
			} finally {
				tx.close();
			}
			// This is logged even when the effect call failed, because that exception is not
			// rethrown.
			LOGGER.info("End  event change service");
		} catch (Exception e) {
			// The outer catch covers the validations and the service lookups. It logs the bill's
			// primary key together with the exception.
			LOGGER.error("Transfer effect fail bills [{}], reason:{}", transBill.getPkValue(), e);
		}
	}

	/**
	 * 校验： 部分字段必录
	 */
	@Override
	public Predicate<DataDiv> validateMustInputFields() {
		// Collects the display label of every missing field. Company and department are always
		// required, and the mode "postpattern" must not be blank. The mode then selects one more
		// required field: "0" needs the standard position, "1" the position and "2" the job.
		// Example: mode "1" with company and department set but no position gives one label, so
		// the predicate returns false.
		return dataDiv -> {
			DynamicObject data = dataDiv.getDynamicObject();
			List<String> fieldsNameList = new ArrayList<>(4);
			DynamicObject arealityCompany = data.getDynamicObject("arealitycompany");
			DynamicObject arealityOrg = data.getDynamicObject("arealityorg");
			DynamicObject arealityStPosition = data.getDynamicObject("arealitystposition");
			DynamicObject arealityPosition = data.getDynamicObject("arealityposition");
			DynamicObject arealityJob = data.getDynamicObject("arealityjob");

			if (Objects.isNull(arealityCompany)) {
				String fieldsName = ResManager.loadKDString("“实际调入公司”", "EffectTransferServiceImpl_1",
						"hr-hdm-business", new Object[0]);
				fieldsNameList.add(fieldsName);
			}
			if (Objects.isNull(arealityOrg)) {
				String fieldsName = ResManager.loadKDString("“实际调入部门”", "EffectTransferServiceImpl_2",
						"hr-hdm-business", new Object[0]);
				fieldsNameList.add(fieldsName);
			}
			String postPattern = data.getString("postpattern");
			// A blank mode matches none of the "0", "1" or "2" branches below, so no position-type
			// field is checked for it.
			if (StringUtils.isBlank(postPattern)) {
				String fieldsName = ResManager.loadKDString("“任岗模式”", "EffectTransferServiceImpl_3",
						"hr-hdm-business", new Object[0]);
				fieldsNameList.add(fieldsName);
			}
			if ("0".equals(postPattern) && Objects.isNull(arealityStPosition)) {
				String fieldsName = ResManager.loadKDString("“实际调入标准岗位”", "EffectTransferServiceImpl_4",
						"hr-hdm-business", new Object[0]);
				fieldsNameList.add(fieldsName);
			}
			if ("1".equals(postPattern) && Objects.isNull(arealityPosition)) {
				String fieldsName = ResManager.loadKDString("“实际调入岗位”", "EffectTransferServiceImpl_5",
						"hr-hdm-business", new Object[0]);
				fieldsNameList.add(fieldsName);
			}
			if ("2".equals(postPattern) && Objects.isNull(arealityJob)) {
				String fieldsName = ResManager.loadKDString("“实际调入任职职位”", "EffectTransferServiceImpl_6",
						"hr-hdm-business", new Object[0]);
				fieldsNameList.add(fieldsName);
			}
			// The collected labels go only to the log. The context receives a single generic
			// message under the key EffectTransferServiceImpl_7, whichever fields were missing.
			if (!CollectionUtils.isEmpty(fieldsNameList)) {
				LOGGER.warn("EffectTransferServiceImpl.validateMustInputFields error msg:{}", fieldsNameList);
				String errMsg = ResManager.loadKDString("请前往“更多-信息变更”补充信息", "EffectTransferServiceImpl_7",
						"hr-hdm-business", new Object[0]);
				dataDiv.getValidatorContext().setResult("EffectTransferServiceImpl_7", errMsg);
				return false;
			}
			return true;
		};
	}

}
