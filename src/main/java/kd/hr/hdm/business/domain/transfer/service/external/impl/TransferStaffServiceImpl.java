/*
 * Connects transfer bills to the remote staffing service: it builds query and occupy/release
 * parameters from bills plus dynamically configured dimensions, then calls the service.
 * queryStaffDynamicdimension fetches the dimension list remotely on every call, and getMapFieldSet
 * and getSelectProperties turn it into the field list used to reload stored bills. occupyStaff
 * reloads the stored versions of the given bills and chains parameter builders for each bill into
 * one StaffUseParam. It submits that parameter in a single TCC try. Any failure is routed to
 * dealStaffException, which always ends in a KDBizException, mapping remote error codes to
 * localized messages.
 */
package kd.hr.hdm.business.domain.transfer.service.external.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.exception.ORMDesignException;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DBRoute;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.kdtx.common.exception.KdtxException;
import kd.bos.kdtx.common.exception.TCCTryException;
import kd.bos.kdtx.common.exception.invoke.BranchBizException;
import kd.bos.kdtx.sdk.session.tcc.TCCGlobalSession;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.org.staff.StaffQueryInParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParamMap;
import kd.hr.hbp.common.model.org.staff.StaffResponse;
import kd.hr.hbp.common.model.org.staff.StaffUseInParam;
import kd.hr.hbp.common.model.org.staff.StaffUseParam;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.transfer.entity.TransferStaffVO;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.domain.transfer.service.external.TransferStaffService;
import kd.hr.hdm.business.domain.transfer.service.invoke.InvokeHandler;
import kd.hr.hdm.business.domain.transfer.service.invoke.InvokeParam;
import kd.hr.hdm.common.transfer.util.TransferPageHelperUtil;

/**
 * @Description: 调配时,调用编制对外接口
 */
public class TransferStaffServiceImpl implements TransferStaffService {
    private static final Log LOGGER = LogFactory.getLog(TransferStaffServiceImpl.class);

    /**
     * Builds one StaffQueryInParam per bill from the same queryMode and dimension list, then calls
     * getStaffUseInfoDetail on the haos IHAOSStaffService through InvokeHandler. The untyped
     * result is cast to the declared response. A failed dimension query surfaces here as a
     * KDBizException before any remote query is made.
     */
    @Override
    public StaffResponse<StaffQueryOutParamMap> getStaffUseInfoDetail(String queryMode, List<DynamicObject> transferbills) {
        List<Map<String, String>> dimension = queryStaffDynamicdimension();
        List<StaffQueryInParam> staffQueryInParams =
                transferbills.stream().map(temp -> new TransferStaffVO(temp).genStaffQueryInParam(queryMode, temp, dimension)).collect(Collectors.toList());
        LOGGER.info("getStaffUseInfoDetail staffQueryInParams|{}", staffQueryInParams);
        return (StaffResponse)InvokeHandler.getInstance().invokeService(new InvokeParam("hrmp", "haos", "IHAOSStaffService", "getStaffUseInfoDetail"), staffQueryInParams);
    }

    /**
     * 占用、释放或更新编制
     * @param transferBills 调配单
     * @param isUpdate 是否修改
     */
    @Override
    public void occupyStaff(List<DynamicObject> transferBills, boolean isUpdate) throws KDBizException {
        // A null or empty list returns before any remote call, so no TCC branch is started.
        if (CollectionUtils.isEmpty(transferBills)) {
            return;
        }
        try {
            StaffUseParam staffUseParam = new StaffUseParam();
            List<StaffUseInParam> staffUseInParams = new ArrayList<>(transferBills.size());
            staffUseParam.setStaffUseInParamList(staffUseInParams);
            List<Long> transferBillIds = transferBills.stream().map(temp -> temp.getLong("id")).collect(Collectors.toList());
            DynamicObject[] oldTransferBills = ITransferBillService.getInstance().query(this.getSelectProperties(), new QFilter("id", "in", transferBillIds).toArray());
            Map<Long, DynamicObject> oldTransferBillMap = new HashMap();
            // If nothing is stored, the map stays empty and every bill falls to the new-bill-only
            // branch below.
            if (oldTransferBills != null && oldTransferBills.length > 0) {
                Arrays.stream(oldTransferBills).forEach(oldBill -> {
                    oldTransferBillMap.put(oldBill.getLong("id"), oldBill);
                });
            }

            List<Map<String, String>> dimension = this.queryStaffDynamicdimension();
            transferBills.forEach(newBill -> {
                TransferStaffVO transferStaffVO = new TransferStaffVO(newBill);
                LOGGER.info("TransferStaffServiceImpl before build param,newBill:{},", newBill);
                // Each builder takes and returns the shared StaffUseParam, so andThen runs the new
                // bill's transfer-in part first and then its transfer-out part on the same object.
                Function<StaffUseParam, StaffUseParam> staffUseParamFunction = transferStaffVO.genNewTransferInStaffParam(newBill, isUpdate, dimension).andThen(transferStaffVO.genNewTransferOutStaffParam(newBill, isUpdate));
                DynamicObject oldBill = oldTransferBillMap.get(newBill.getLong("id"));
                // Old-bill parameters are appended only when updating and a stored row exists. For
                // example, with isUpdate true, a stored bill 5 runs four builders, while an
                // unstored bill 6 runs only the two new-bill ones.
                if (isUpdate && oldBill != null) {
                    LOGGER.info("TransferStaffServiceImpl before build param,oldBill:{},", oldBill);
                    staffUseParamFunction.andThen(transferStaffVO.genOldTransferInStaffParam(oldBill, isUpdate, dimension)).andThen(transferStaffVO.genOldTransferOutStaffParam(oldBill, isUpdate)).apply(staffUseParam);
                } else {
                    staffUseParamFunction.apply(staffUseParam);
                }

            });
            LOGGER.info("TransferStaffServiceImpl start invoke tcc param :{}", staffUseParam.toString());
            // All bills go to the remote staff-use service in one TCC try, recorded on the hrb.hdm
            // route. An exception from building the parameters or from the try is caught below.
            TCCGlobalSession.Try("hdm_IHAOSStaffUseService", "hrmp", "haos", "IHAOSStaffUseService", staffUseParam, (Map)null, DBRoute.of("hrb.hdm"));
            LOGGER.info("TransferStaffServiceImpl end invoke tcc");
        } catch (Exception exception) {
            // dealStaffException throws on every path, so a failure never lets this method return
            // normally.
            this.dealStaffException(exception);
        }
    }

    @Override
    public List<Map<String, String>> queryStaffDynamicdimension() throws KDBizException {
        // The default message is set before the try, so it applies both when the service reports
        // failure without messages and when the call itself throws, for example a null result.
        String errorMsg = ResManager.loadKDString("查询维度异常，请联系编制管理员处理", "TransferStaffServiceImpl_3", "hr-hdm-business", new Object[0]);
        try {
            // The entity name hdm_transferbasebill selects the transfer-bill dimension
            // configuration. Each returned map's mapfield entry is a bill property path.
            StaffResponse<List<Map<String, String>>> result = (StaffResponse)HRMServiceHelper.invokeHRMPService("haos", "IHAOSStaffService", "queryStaffDynamicdimension", new Object[]{"hdm_transferbasebill"});
            LOGGER.info("queryStaffDynamicdimension end,result|{}", result);
            if (!result.isSuccess()) {
                List<String> errorList = result.getErrorMsg();
                // The KDBizException thrown next is caught below and replaced by one built from
                // the same errorMsg. The service's first message therefore still reaches the
                // caller, but the replacement has no cause.
                errorMsg = errorList == null || errorList.isEmpty() ? errorMsg : errorList.get(0);
                throw new KDBizException(errorMsg);
            } else {
                return result.getData();
            }
        } catch (Exception e) {
            LOGGER.error("queryStaffDynamicdimension error", e);
            // Because this exception has no KdtxException cause, dealStaffException rethrows it
            // unchanged.
            throw new KDBizException(errorMsg);
        }
    }

    @Override
    public Object getDimensionValue(String mapField, DynamicObject bill) {
        LOGGER.info("TransferStaffServiceImpl.getDimensionValue start mapField:{}",mapField);
        // Only the segment before the first dot is checked against the bill. For example,
        // "aposition.id" passes if the bill has "aposition". A deeper invalid segment is handled
        // by the catch below.
        if (!HRStringUtils.isEmpty(mapField) && bill.containsProperty(mapField.split("\\.")[0])) {
            Object value = null;
            try {
                 // An ORMDesignException on the path is logged and leaves value null, so the
                 // method returns null instead of failing.
                 value = bill.get(mapField);
            } catch (ORMDesignException exception) {
                LOGGER.error("TransferStaffServiceImpl.getDimensionValue invalid mapField",exception);
            }
            LOGGER.info("TransferStaffServiceImpl.getDimensionValue mapField:{},value:{}",mapField,value);
            if (value == null) {
                return null;
            } else if (value instanceof DynamicObject) {
                return ((DynamicObject)value).get("id");
            } else {
                return value instanceof MulBasedataDynamicObjectCollection ? ((MulBasedataDynamicObjectCollection)value).stream().map((item) -> {
                    return item.getLong("fbasedataid.id");
                }).collect(Collectors.toList()) : value;
            }
        } else {
            LOGGER.info("TransferStaffServiceImpl.getDimensionValue invalid mapField:{}",mapField);
            return null;
        }
    }

    @Override
    public Set<String> getMapFieldSet() {
        List<Map<String, String>> dimension = this.queryStaffDynamicdimension();
        // The set removes duplicate map fields when several dimensions point to the same property.
        Set<String> mapFieldSet = new HashSet(16);
        if (dimension != null && !dimension.isEmpty()) {
            dimension.forEach(item -> {
                mapFieldSet.add(item.get("mapfield"));
            });
        }
        return mapFieldSet;
    }

    @Override
    public String getSelectProperties() {
        Set<String> selectProperties = this.getMapFieldSet();
        // With map fields {aorg, aposition}, this gives "aorg,aposition," followed by QUERYFIELD.
        // Their order follows HashSet iteration. With no dimensions, only QUERYFIELD is used.
        return selectProperties.isEmpty() ? TransferPageHelperUtil.QUERYFIELD : String.join(",", selectProperties) + "," + TransferPageHelperUtil.QUERYFIELD;
    }

    /**
     * 处理编制占编异常
     * @param exception 异常
     */
    private void dealStaffException(Exception exception) {
        LOGGER.error("TransferStaffServiceImpl.dealStaffException stacktrace :", exception);
        // The class checks use exact equality, so a subclass of KDBizException or TCCTryException
        // falls to the generic message in the last branch.
        Class<? extends Exception> aClass = exception.getClass();
        if (aClass.equals(KDBizException.class)) {
            // Expects the cause chain KDBizException -> KdtxException -> cause. Only a cause of
            // exactly KDBizException has its error code passed on. A KDBizException without that
            // chain (e.g. the failed dimension query) is thrown on with its own message.
            if (!(exception.getCause() instanceof KdtxException)) {
                throw (KDBizException) exception;
            }
            KdtxException kdtxException = (KdtxException)exception.getCause();
            if (!KDBizException.class.equals(kdtxException.getCause().getClass())) {
                throw new KDBizException(ResManager.loadKDString("占编异常，请联系编制管理员", "TransferStaffServiceImpl_0", "hr-hdm-business", new Object[0]));
            } else {
                KDBizException bizException = (KDBizException)kdtxException.getCause();
                ErrorCode errorCode = bizException.getErrorCode();
                String code = errorCode.getCode();
                // The outer exception is passed as the cause of the mapped exception, keeping the
                // full chain.
                this.throwExceptionByCode(exception, code);
            }
        } else if (aClass.equals(TCCTryException.class)) {
            // The casts expect the chain TCCTryException, then KdtxException, then
            // BranchBizException, with the innermost cause supplying the error code.
            KdtxException kdtxException = (KdtxException)exception.getCause();
            BranchBizException branchBizException = (BranchBizException)kdtxException.getCause();
            if (!KDBizException.class.equals(branchBizException.getCause().getClass())) {
                throw new KDBizException(ResManager.loadKDString("占编异常，请联系编制管理员", "TransferStaffServiceImpl_0", "hr-hdm-business", new Object[0]));
            } else {
                KDBizException kdBizException = (KDBizException)branchBizException.getCause();
                String errorCode = kdBizException.getErrorCode().getCode();
                this.throwExceptionByCode(exception, errorCode);
            }
        } else {
            throw new KDBizException(ResManager.loadKDString("占编异常，请联系编制管理员", "TransferStaffServiceImpl_0", "hr-hdm-business", new Object[0]));
        }
    }

    /**
     * 处理抛出对应的异常
     * @param exception
     * @param errorCode
     * @throws KDBizException
     */
    private void throwExceptionByCode(Exception exception, String errorCode) {
        // overStaffing maps to the staffing-full message, wrongParams to the parameter message,
        // and any other code to the generic call message. Each branch keeps the remote code in the
        // ErrorCode and the original exception as cause.
        if (!HRStringUtils.equals(errorCode, "hrmp.haos.overStaffing")) {
            if (!HRStringUtils.equals(errorCode, "hrmp.haos.wrongParams")) {
                throw new KDBizException(exception, new ErrorCode(errorCode, ResManager.loadKDString("编制调用异常，请联系系统管理员处理", "TransferStaffServiceImpl_4", "hr-hdm-business", new Object[0])), new Object[0]);
            } else {
                throw new KDBizException(exception, new ErrorCode(errorCode, ResManager.loadKDString("编制调用时参数异常，请联系系统管理员处理", "TransferStaffServiceImpl_2", "hr-hdm-business", new Object[0])), new Object[0]);
            }
        } else {
            throw new KDBizException(exception, new ErrorCode(errorCode, ResManager.loadKDString("编制已满，请联系编制管理员处理", "TransferStaffServiceImpl_1", "hr-hdm-business", new Object[0])), new Object[0]);
        }
    }
}
