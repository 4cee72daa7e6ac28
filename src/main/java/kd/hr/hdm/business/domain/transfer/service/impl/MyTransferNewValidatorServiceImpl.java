/*
 * Checks run before the logged-in user may start a self-service ("my") transfer.
 * primaryErmanFileValidate resolves the current user's person id, fetches that person's primary
 * employment file through the "hspm" HR service, and returns it only when its file type is
 * FILE_TYPE_EMP. inProcessByHrValidate builds a predicate on an employee id. It throws when a
 * transfer bill not started through the MY originator is already in progress for that employee.
 * Both methods report failure only by throwing KDBizException with a localized message.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.Map;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.IMyTransferNewValidatorService;
import kd.hr.hdm.business.domain.transfer.service.external.PersonExternalService;
import kd.hr.hdm.common.transfer.constants.TransferLabRelConstants;
import kd.hr.hdm.common.transfer.enums.TransferOriginatorEnum;
import kd.hr.hdm.common.transfer.util.ObjectUtils;

/**
 * @description：“我要调动”新增单据的校验的 Custom 实现类
 */
public class MyTransferNewValidatorServiceImpl implements IMyTransferNewValidatorService {
    private static final Log LOGGER = LogFactory.getLog(MyTransferNewValidatorServiceImpl.class);

    /**
     * 查询当前登录用户是否有主任职档案
     */
    @Override
    public DynamicObject primaryErmanFileValidate() {
        Map<String, Object> map = PersonExternalService.getInstance().queryHRPersonMap();
        // The "person" entry is cast straight to Long. An empty value means the user has no HR
        // person record.
        Long personId = (Long) map.get("person");
        if (ObjectUtils.isEmpty(personId)) {
            throw new KDBizException(ResManager.loadKDString("当前用户非HR人员，无法正常使用我要调动。",
                    "MyTransferNewValidatorServiceImpl_0", "hr-hdm-business", new Object[0]));
        }

        try {
            // 获取员工的任职档案信息
            DynamicObject ermanFile = (DynamicObject) HRMServiceHelper.invokeHRService("hspm", "IHSPMService",
                    "getPrimaryErmanfFile", new Object[]{personId});
            // A missing file or a file type other than the employee type both count as no valid
            // employment file.
            if (ermanFile == null || !TransferLabRelConstants.FILE_TYPE_EMP.equals(ermanFile.getLong("filetype.id"))) {
                throw new KDBizException(ResManager.loadKDString("员工不存在有效任职档案，请联系管理员。",
                        "MyTransferNewValidatorServiceImpl_1", "hr-hdm-business", new Object[0]));
            }
            return ermanFile;
        } catch (KDBizException e) {
            LOGGER.error("MyTransferJumpPlugin getErmanFile error: ", e);
            throw new KDBizException(ResManager.loadKDString("员工不存在有效任职档案，请联系管理员。",
                    "MyTransferNewValidatorServiceImpl_1", "hr-hdm-business", new Object[0]));
        }
    }

    /**
     * 校验HRBP处理中在处理本人的调动单
     */
    @Override
    public Predicate<Long> inProcessByHrValidate() {
    	return employeeId->{
    		// Matches bills for this employee whose originator is not MY. The bill status must be
    		// "B" or "D", or the business status must be "4".
    		QFilter originalFilter = new QFilter("originator", "!=",
                    TransferOriginatorEnum.MY.getOriginator());
        	QFilter employeeFilter = new QFilter("bemployee", "=",employeeId );
        	QFilter billStatusFilter = new QFilter("billstatus", "in",new String[]{"B","D"});
        	QFilter businessStatusFilter = new QFilter("transferstatus", "=","4"); 
        	DynamicObject[] dys =TransferBillRepository.getInstance().query("id,billno,mid",
        			new QFilter[]{originalFilter.and(employeeFilter)
        					.and(billStatusFilter.or(businessStatusFilter))});
        	// Only the first matching bill is named in the error, however many match.
        	if(dys!=null&&dys.length>0) {
        		//是变更单取变更申请单号,否则取单据编号
        		String billNo=(dys[0].getDynamicObject("mid")==null)?dys[0].getString("billno"):dys[0].getDynamicObject("mid").getString("billno");
        		throw new KDBizException(String.format(ResManager.loadKDString("员工已处于调动流程%1$s中，无法新增调动申请，请联系管理员处理。",
        				"MyTransferNewValidatorServiceImpl_2", "hr-hdm-formplugin", new Object[0]),billNo ));
        	}
        	// Reaching this line means no blocking bill exists, so the predicate never returns
        	// false.
        	return true;
        };
    }
}
