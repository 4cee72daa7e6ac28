/*
 * Creates, queries and updates transfer bills through TransferBillRepository, and swaps the
 * organization, position, standard position and job references on bills for the version ids
 * returned by AdminOrgExternalService. It also asks PersonExternalService for org chargers,
 * superiors and HR business units, and gives form helpers that set date limits, enable or disable
 * job fields, copy job data from the "b" fields to the "a" fields, and fill labels.
 * setOrgLongNumberAndVid runs the five version-setting steps in a fixed order on the same bill
 * objects and then saves them. Several external calls catch and log their exceptions, which leaves
 * the bills as they were, but setJobVid and setAMainOrg let exceptions reach the caller.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.transfer.entity.ResultBuilder;
import kd.hr.hdm.business.domain.transfer.helper.DirectLeaderHelper;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.HdmConsumer;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.domain.transfer.service.ITransferPersonChangeService;
import kd.hr.hdm.business.domain.transfer.service.external.AdminOrgExternalService;
import kd.hr.hdm.business.domain.transfer.service.external.JobExternalService;
import kd.hr.hdm.business.domain.transfer.service.external.PersonExternalService;
import kd.hr.hdm.common.transfer.enums.PersonChangeOperateTypeEnum;
import kd.hr.hdm.common.transfer.enums.TransferApproveStatusEnum;
import kd.hr.hdm.common.transfer.enums.TransferOriginatorEnum;
import kd.hr.hdm.common.transfer.enums.WorkFlowFlagEnum;
import kd.hr.hdm.common.transfer.util.DyTransferUtil;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferPageHelperUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Has no instance state: the logger, entity helper, limit and field lists are all static, so every
 * instance shares them.
 */
public class TransferBillServiceImpl implements ITransferBillService {

    private static final Log LOGGER = LogFactory.getLog(TransferBillServiceImpl.class);

    /**
     * Bound to the "hdm_transferlayoutbill" entity and used only by generate to build empty bill
     * objects.
     */
    private static final HRBaseServiceHelper BASE_SERVICE_HELPER = new HRBaseServiceHelper("hdm_transferlayoutbill");

    /**
     * Upper limit on the bdepemp ids accepted by queryTransferBillInfoByBdepempIds; a request with
     * 501 ids gets failure code 1020 before any query runs.
     */
    private static final int INTERFACE_MAX_NUMBER = 500;

    /**
     * Bill fields that hold organization references. listAllInvokeAdminOrgId collects ids from all
     * of them, and setOrgVid overwrites each with the "vid" returned for its id.
     */
    private static final List<String> VIDFIELDLIST = new ArrayList<>();
    /**
     * The organization fields whose structure version is written into a companion field named
     * after them, e.g. "borg" goes to "borglonghis"; the field itself is not changed.
     */
    private static final List<String> STRUCTVIDLIST = new ArrayList<>();
    /**
     * The position fields that setPositionVid reads and overwrites with history record ids.
     */
    private static final List<String> POSITIONLIST = new ArrayList<>();
    /**
     * The job fields that setJobVid reads and overwrites; each one is set even when no match is
     * found.
     */
    private static final List<String> JOBFIELDLIST = new ArrayList<>();

    static {
        VIDFIELDLIST.add("bcompany");
        VIDFIELDLIST.add("borg");
        VIDFIELDLIST.add("aplancompany");
        VIDFIELDLIST.add("aplanorg");
        VIDFIELDLIST.add("acompany");
        VIDFIELDLIST.add("aorg");
        VIDFIELDLIST.add("arealitycompany");
        VIDFIELDLIST.add("arealityorg");
        VIDFIELDLIST.add("baffiliateorg");
        VIDFIELDLIST.add("aaffiliateorg");

        STRUCTVIDLIST.add("borg");
        STRUCTVIDLIST.add("aplanorg");
        STRUCTVIDLIST.add("aorg");
        STRUCTVIDLIST.add("arealityorg");
        STRUCTVIDLIST.add("baffiliateorg");
        STRUCTVIDLIST.add("aaffiliateorg");

        POSITIONLIST.add("aposition");
        POSITIONLIST.add("bposition");
        POSITIONLIST.add("aplanposition");
        POSITIONLIST.add("arealityposition");

        JOBFIELDLIST.add("ajob");
        JOBFIELDLIST.add("aplanjob");
        JOBFIELDLIST.add("arealityjob");
        JOBFIELDLIST.add("bjob");
        JOBFIELDLIST.add("aevaluationjob");
    }

    /**
     * 初始化空实体
     */
    @Override
    public DynamicObject generate() {
        return BASE_SERVICE_HELPER.generateEmptyDynamicObject();
    }


    @Override
    public DynamicObjectCollection getSubmitTransferBillById(List<DynamicObject> dynamicObjects) {
        // The two lists are built in the same order as the input, so index i in each belongs to
        // the same bill.
        List<Long> collect = dynamicObjects.stream().map(temp -> (temp.getLong("bdepemp.id"))).collect(Collectors.toList());
        List<Long> id = dynamicObjects.stream().map(temp -> temp.getLong("id")).collect(Collectors.toList());
        return TransferBillRepository.getInstance().getSubmitTransferBillById(collect, id);
    }

    @Override
    public void secondSubmit(List<DynamicObject> dynamicObjects) {
        // Each bill gets the SECONDSUBMIT flag and an approval status based on its originator;
        // setSecondApproveStatus throws on an unknown originator, and because that happens before
        // update, a throw leaves this call's changes unsaved.
        dynamicObjects.forEach(temp -> {
            temp.set("workflowflag", WorkFlowFlagEnum.SECONDSUBMIT.getFlag());
            setSecondApproveStatus(temp);
        });
		// Bills are saved before the MODIFY person-change notice goes out, so the notice runs on
		// bills that are already stored.
		this.update(dynamicObjects);
        ITransferPersonChangeService.getInstance().excuteBatchPersonChangeNotice(dynamicObjects, PersonChangeOperateTypeEnum.OPERATE_TYPE_PERSON_CHANGE_MODIFY);
    }

    @Override
    public void update(List<DynamicObject> dynamicObjects){
        TransferBillRepository.getInstance().batchUpdate(dynamicObjects);
    }

    @Override
    public DynamicObject queryOne(String fields, long id) {
        return TransferBillRepository.getInstance().queryOne(fields, id);
    }

    @Override
    public DynamicObject[] query(String fields, QFilter[] qFilters) {
        return TransferBillRepository.getInstance().query(fields, qFilters);
    }

    /**
     * 设置组织patch
     */
    @Override
    public void setOrgLongNumberAndVid(List<DynamicObject> dynamicObjects) {
        // The steps run in sequence on the same objects, so setOrgStuctVid and the later steps
        // read the org fields as setOrgVid left them; changing the order changes the ids they
        // send. Only after all five steps does the batch update save the bills.
        setOrgVid(dynamicObjects);
        setOrgStuctVid(dynamicObjects);
        setPositionVid(dynamicObjects);
        setStdPositionVid(dynamicObjects);
        setJobVid(dynamicObjects);
        ITransferBillService.getInstance().update(dynamicObjects);
    }

    /**
     * 调用人员api获取负责人
     */
    @Override
    public List<Long> getOrgChargers(List<Long> orgIds) {
        LOGGER.info("start TransferBillServiceImpl invokeGetMainChargeInfoByOrg param: {}", orgIds);
        List<Map<String, Object>> maps = PersonExternalService.getInstance().invokeGetMainChargeInfoByOrg(orgIds);
        // A null or empty answer gives an empty list instead of null. Otherwise each result's
        // "person" value is cast to Long, and an entry without that key adds a null element.
        if (null == maps || maps.size() == 0) {
            LOGGER.error("TransferBillServiceImpl invokeGetMainChargeInfoByOrg result is null");
            return new ArrayList<>();
        }
        LOGGER.info("end TransferBillServiceImpl invokeGetMainChargeInfoByOrg result : {}", maps);
        return maps.stream().map(temp -> (Long) temp.get("person")).collect(Collectors.toList());
    }

    @Override
    public List<Long> invokeGetSuperiorByRole(List<Long> roleIds) {
        LOGGER.info("start TransferBillServiceImpl invokeGetSuperiorByRole param: {}", roleIds);
        List<Map<String, Object>> maps = PersonExternalService.getInstance().invokeGetSuperiorByRole(roleIds);
        if (null == maps || maps.size() == 0) {
            LOGGER.error("TransferBillServiceImpl invokeGetSuperiorByRole result is null");
            return new ArrayList<>();
        }
        LOGGER.info("end TransferBillServiceImpl invokeGetSuperiorByRole result : {}", maps);
        // Same handling as getOrgChargers, except the person id is read from the "person.id" key.
        return maps.stream().map(temp -> (Long) temp.get("person.id")).collect(Collectors.toList());
    }


    /**
     * 获取直接上级
     */
    @Override
    public List<Long> invokeGetSuperiorByRule(DynamicObject dyn) {
        // 获取直接上级人员id
        try {
            // A freshly generated id serves as the lookup key: the bill is mapped to it for
            // DirectLeaderHelper, and the leaders are read back from the result map under the same
            // id.
            long personId = ORM.create().genLongId("hrpi_person");
            Map<DynamicObject, Long> dynVsIdMap = Maps.newHashMapWithExpectedSize(1);
            dynVsIdMap.put(dyn, personId);
            List<Map<String, Object>> infInParamList = DirectLeaderHelper.buildParamMap(new DynamicObject[]{dyn}, dynVsIdMap);
            LOGGER.info("start TransferBillServiceImpl invokeGetSuperiorByRule param: {}", infInParamList);
            Map<Long, List<Map<String, Object>>> idVsLeaderListMap = PersonExternalService.getInstance()
                    .invokeGetSuperiorByRule(infInParamList);
            // Both an empty result and any exception give an empty list, so callers never see a
            // failure from this lookup.
            if (CollectionUtils.isEmpty(idVsLeaderListMap)) {
                return Lists.newArrayListWithExpectedSize(1);
            }
            List<Map<String, Object>> leaderList = idVsLeaderListMap.getOrDefault(personId, Lists.newArrayListWithExpectedSize(0));
            // Leader entries without a "person.id" value are dropped, not turned into null ids.
            List<Long> personIdList =
                    leaderList.stream().filter(map -> Objects.nonNull(map.get("person.id"))).map(
                            map -> ((Long) map.get("person.id"))).collect(Collectors.toList());
            LOGGER.info("end TransferBillServiceImpl invokeGetSuperiorByRule personIdList : {}", personIdList);
            return personIdList;
        } catch (Exception exception) {
            LOGGER.error("获取直接上级失败：", exception);
            return Lists.newArrayListWithExpectedSize(1);
        }

    }

    @Override
    public void setAHrBu(DynamicObject transferbillDy) {
        // Sends the arealityorg id with the single code 103010 and the code 1010 as passed. Only
        // the first result's hrBuId is used; with no result, ahrbu keeps its old value, and errors
        // are only logged.
        Long orgId = transferbillDy.getLong("arealityorg.id");
        Map<Long, Set<Long>> map = new HashMap<>();
        Set<Long> set = new HashSet<>();
        set.add(103010L);
        map.put(orgId, set);
        try {
            List<Map<String, Long>> maps = PersonExternalService.getInstance().invokeGetHrBuByBusinessType(map, 1010L);
            if (null == maps || maps.size() == 0) {
                LOGGER.info(MessageFormat.format("ITransferBillService invokeGetHrBuByBusinessType data is null orgId :[{0}]", orgId));
                return;
            }
            LOGGER.info("ITransferBillService invokeGetHrBuByBusinessType data info :[{}]", maps.toString());
            Long hrBuId = maps.get(0).get("hrBuId");
            transferbillDy.set("ahrbu", hrBuId);
        } catch (Exception exception) {
            LOGGER.error("setAHrBu error:", exception);
        }
    }

    /**
     * 获取当前部门人员信息
     */
    @Override
    public Map<String, Object> getEmpOrgrel(Long depempId) {
        // Calls the "hrpi" IHRPIDepempService getEmpOrgrel operation with one depemp id and casts
        // the answer to a map; setTransferBillDateRange reads its "startdate" entry.
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIDepempService", "getEmpOrgrel", new Object[]{depempId});
    }

    @Override
    public void setPositionVid(List<DynamicObject> transferBills) {
        // The ids come from all four position fields with no filter, so -1 is sent whenever one of
        // those fields is empty; the history is queried as of the current time.
        Set<Long> positionIds = buildInvokePositionParam(transferBills);
        try {
            Map<String, Object> stringObjectMap = AdminOrgExternalService.getInstance().invokeQueryPositionHis(
                    new ArrayList<>(positionIds), new Date());
            Map<String, List<Map<String, Object>>> data = (Map<String, List<Map<String, Object>>>) stringObjectMap.get("data");
            LOGGER.info("ITransferBillService start setPostioinVid inoke result info :  {} ", stringObjectMap.toString());
            if (null == data) {
                LOGGER.info("ITransferBillService setPositionVid data is null");
                return;
            }
            List<Map<String, Object>> hisdata = data.get("hisdata");
            if (null == hisdata) {
                LOGGER.info("ITransferBillService setPositionVid hisdata is null");
                return;
            }
            // This toMap has no merge function, so a duplicate boid throws before the loop starts;
            // the catch below logs it and no bill is changed.
            Map<Object, Map<String, Object>> groupByBoid = hisdata.stream().collect(
                    Collectors.toMap(temp -> temp.get("boid"), temp -> temp));
            for (DynamicObject transferBill : transferBills) {
                for (String positionField : POSITIONLIST) {
                    Long positionId = getId(transferBill, positionField);
                    // -1 is how getId reports an empty or unreadable field, so there is nothing to
                    // look up.
                    if (-1 == positionId) {
                        continue;
                    }
                    LOGGER.info("ITransferBillService setPostioinVid boid : {}", positionId);
                    // The key is a boxed Long, so a match needs the returned boid to be a Long
                    // with the same value.
                    Map<String, Object> result = groupByBoid.get(positionId);
                    if (result == null) {
                        LOGGER.info(MessageFormat.format("ITransferBillService setPostioinVid error : positionField:{0},positionId:{1}",
                                positionField, String.valueOf(positionId)));
                        // Leaving the inner loop skips the rest of this bill's position fields,
                        // which keep their old values, and moves on to the next bill.
                        break;
                    }
                    Object id = result.get("id");
                    LOGGER.info("ITransferBillService setPostioinVid fid : {}", id);
                    transferBill.set(positionField, id);
                }
            }
        } catch (Exception exception) {
            LOGGER.error(exception);
        }
        LOGGER.info("end ITransferBillService setPostioinVid");
    }


    @Override
    public void setOrgStuctVid(List<DynamicObject> transferBills) {
        // The ids queried come from every VIDFIELDLIST field, not just the STRUCTVIDLIST ones, and
        // the result map is keyed by the org id in decimal string form.
        List<Long> longs = buildInvokeAdminOrgQueryInfoParam(transferBills);
        try {
            Map<String, Map<String, Object>> orgLongNumberVid = AdminOrgExternalService.getInstance().invokeAdminOrgStructQuery(
                    longs);
            for (DynamicObject transferBill : transferBills) {
                for (String structVidField : STRUCTVIDLIST) {
                    long orgId = getId(transferBill, structVidField);
                    if (-1 == orgId) {
                        continue;
                    }
                    if (orgLongNumberVid.get(String.valueOf(orgId)) == null) {
                        LOGGER.info(MessageFormat.format("invoke adminOrgStructQuery error : field:{0},orgId:{1}",
                                structVidField, String.valueOf(orgId)));
                        // As in setPositionVid, one missing org ends the field loop for this bill
                        // only, so its later structure fields stay unchanged.
                        break;
                    }
                    // Writes to the "<field>longhis" companion field, e.g. "aorg" with id 42
                    // writes the entry under "42" into "aorglonghis".
                    setStructVid(String.valueOf(orgId), orgLongNumberVid, transferBill,
                            String.format(Locale.ROOT, "%slonghis", structVidField));
                }
            }
        } catch (Exception exception) {
            LOGGER.error(exception);
        }
    }

    @Override
    public void setOrgVid(List<DynamicObject> transferBills) {
        // Uses the same id list as setOrgStuctVid; a missing org here ends this bill's field loop
        // without logging.
        List<Long> longs = buildInvokeAdminOrgQueryInfoParam(transferBills);
        try {
            Map<String, Map<String, Object>> orgLongNumberVid = AdminOrgExternalService.getInstance().invokeAdminOrgInfoQuery(
                    longs);
            for (DynamicObject dynamicObject : transferBills) {
                for (String vidField : VIDFIELDLIST) {
                    long orgId = getId(dynamicObject, vidField);
                    if (-1 == orgId) {
                        continue;
                    }
                    if (orgLongNumberVid.get(String.valueOf(orgId)) == null) {
                        break;
                    }
                    // Unlike setOrgStuctVid, this overwrites the organization field itself with
                    // the returned "vid".
                    setVid(String.valueOf(orgId), orgLongNumberVid, dynamicObject, vidField);
                }
            }
        } catch (Exception exception) {
            LOGGER.error(exception);
        }
    }

    /**
     * Callers already stop at a missing entry, so in their path the null branch here only logs.
     */
    private void setVid(String orgid, Map<String, Map<String, Object>> orgLongNumberVid, DynamicObject dynamicObject,
                        String vidField) {
        Map<String, Object> stringObjectMap = orgLongNumberVid.get(orgid);
        if (stringObjectMap == null) {
            LOGGER.error("invoke adminOrgInfoQuery error : vid is null , orgid : {} ", orgid);
            return;
        }
        dynamicObject.set(vidField, stringObjectMap.get("vid"));
    }

    private void setStructVid(String orgid, Map<String, Map<String, Object>> orgLongNumberVid, DynamicObject dynamicObject
            , String strucVid) {
        Map<String, Object> stringObjectMap = orgLongNumberVid.get(orgid);
        if (stringObjectMap == null) {
            LOGGER.error("invoke adminOrgStructQuery error : strucVid is null , orgid : {}", orgid);
            return;
        }
        // Copies the "adminorgstructvid" value from the org's result entry; a missing key sets
        // null.
        dynamicObject.set(strucVid, stringObjectMap.get("adminorgstructvid"));
    }


    /**
     * One id/date pair for each distinct org id, every pair stamped with the current time when it
     * is built.
     */
    private List<Map<String, Object>> buildInvokeAdminOrgParam(List<DynamicObject> dynamicObjects) {
        Set<Long> adminOrgIds = listAllInvokeAdminOrgId(dynamicObjects);
        List<Map<String, Object>> param = new ArrayList<>(adminOrgIds.size());
        for (Long adminOrgId : adminOrgIds) {
            Map<String, Object> temp = new HashMap<>(4);
            temp.put("id", adminOrgId);
            temp.put("date", new Date());
            param.add(temp);
        }
        return param;
    }

    private List<Long> buildInvokeAdminOrgQueryInfoParam(List<DynamicObject> dynamicObjects) {
        Set<Long> adminOrgIds = listAllInvokeAdminOrgId(dynamicObjects);
        // Copying from a HashSet drops duplicates, but the order is the set's iteration order, not
        // the order of the bills.
        List<Long> list = new ArrayList<>();
        list.addAll(adminOrgIds);
        return list;
    }

    private Set<Long> buildInvokePositionParam(List<DynamicObject> dynamicObjects) {
        Set<Long> positionId = new HashSet<>();
        for (DynamicObject dynamicObject : dynamicObjects) {
            for (String positionField : POSITIONLIST) {
                // Unlike listAllInvokeAdminOrgId, nothing is filtered out here, so -1 joins the
                // set once if any position field is empty.
                positionId.add(getId(dynamicObject, positionField));
            }
        }
        return positionId;
    }

    /**
     * Gathers ids from the four standard position fields of every bill; duplicates collapse and -1
     * is kept for empty fields.
     */
    private List<Long> buildInvokeStdPositionParam(List<DynamicObject> dynamicObjects) {
        Set<Long> positionId = new HashSet<>(8);
        for (DynamicObject dynamicObject : dynamicObjects) {
            positionId.add(getId(dynamicObject, "bstposition"));
            positionId.add(getId(dynamicObject, "aplanstposition"));
            positionId.add(getId(dynamicObject, "astposition"));
            positionId.add(getId(dynamicObject, "arealitystposition"));
        }
        List<Long> objects = new ArrayList<>();
        objects.addAll(positionId);
        return objects;
    }

    private Set<Long> listAllInvokeAdminOrgId(List<DynamicObject> dynamicObjects) {
        Set<Long> orgIds = new HashSet<>();
        for (DynamicObject dynamicObject : dynamicObjects) {
            for (String vidField : VIDFIELDLIST) {
                long orgId = getId(dynamicObject, vidField);
                // Empty fields (-1) are skipped, so the org queries only get real ids.
                if (-1 != orgId) {
                    orgIds.add(orgId);
                }
            }
        }
        return orgIds;
    }

    /**
     * Returns the id of a referenced DynamicObject, or a raw Long value. null and any other type,
     * such as an Integer, give -1, which callers treat as no reference. A referenced object with
     * id 0 gives 0, not -1.
     */
    private long getId(DynamicObject dynamicObject, String field) {
        Object result = dynamicObject.get(field);
        if (null == result) {
            return -1;
        }
        if (result instanceof DynamicObject) {
            DynamicObject dy = (DynamicObject) result;
            return dy.getLong("id");
        }
        if (result instanceof Long) {
            return (long) result;
        }
        return -1;
    }

    private void setSecondApproveStatus(DynamicObject dynamicObject) {
        String workflowflag = dynamicObject.getString("workflowflag");
        String originator = dynamicObject.getString("originator");
        LOGGER.info("TransferBillServiceImpl setApproveStatus workflowflag :{} , originator : {}", workflowflag,
                originator);
        // Originator "1" sets transferinstatus and "2" sets transferoutstatus; every other value
        // stops the second submit with a KDBizException.
        if (originator.equals("1")) {
            dynamicObject.set("transferinstatus", TransferApproveStatusEnum.transferOutSubmit.getApproveStatus());
        } else if (originator.equals("2")) {
            dynamicObject.set("transferoutstatus", TransferApproveStatusEnum.transferInSubmit.getApproveStatus());
        } else {
            throw new KDBizException("get transfer originator error");
        }
    }

    @Override
    public void setStdPositionVid(List<DynamicObject> transferBills) {
        // Standard position ids, including -1 for empty fields, are queried in one call, and the
        // answer's "data" list is expected to be a list of maps.
        List<Long> stdPositionIds = buildInvokeStdPositionParam(transferBills);
        try {
            Map<String, Object> stdMap = AdminOrgExternalService.getInstance().invokeQueryStandardPosition(stdPositionIds);
            Object data = stdMap.get("data");
            if (null == data) {
                LOGGER.info("invoke setStdPositionVid result is null ");
                return;
            }
            List<Map<String, Object>> resultList = (List<Map<String, Object>>) data;
            // Both boid and id go through String.valueOf, so matching works on the decimal text
            // whatever numeric type the service returns. A duplicate boid makes toMap throw, which
            // the catch logs, and then no bill is changed.
            Map<String, String> collect =
                    resultList.stream().collect(Collectors.toMap(temp -> String.valueOf(temp.get("boid")),
                            temp -> String.valueOf(temp.get("id"))));
            LOGGER.info("invoke setStdPositionVid result : {}", collect.toString());
            for (DynamicObject transferBill : transferBills) {
                long bpositionId = getId(transferBill, "bstposition");
                long aplanpositionId = getId(transferBill, "aplanstposition");
                long astpositionId = getId(transferBill, "astposition");
                long areleatystpositionId = getId(transferBill, "arealitystposition");
                // Example: a bstposition id of 1001 is looked up as "1001"; if it maps to "2002",
                // the field becomes 2002L. Fields with no entry keep their old value.
                String bposition = collect.get(String.valueOf(bpositionId));
                if (HRStringUtils.isNotEmpty(bposition)) {
                    transferBill.set("bstposition", Long.valueOf(bposition));
                    LOGGER.info("ITransferBillService.setStdPositionVid bstposition:{},fvid:{}", bpositionId, bposition);
                }
                String aplanposition = collect.get(String.valueOf(aplanpositionId));
                if (HRStringUtils.isNotEmpty(aplanposition)) {
                    transferBill.set("aplanstposition", Long.valueOf(aplanposition));
                    LOGGER.info("ITransferBillService.setStdPositionVid aplanstposition:{},fvid:{}", aplanpositionId,
                            aplanposition);
                }
                String astposition = collect.get(String.valueOf(astpositionId));
                if (HRStringUtils.isNotEmpty(astposition)) {
                    transferBill.set("astposition", Long.valueOf(astposition));
                    LOGGER.info("ITransferBillService.setStdPositionVid astposition:{},fvid:{}", astpositionId,
                            astposition);
                }
                String areleatystposition = collect.get(String.valueOf(areleatystpositionId));
                if (HRStringUtils.isNotEmpty(areleatystposition)) {
                    transferBill.set("arealitystposition", Long.valueOf(areleatystposition));
                    LOGGER.info("ITransferBillService.setStdPositionVid arealitystposition:{},fvid:{}",
                            areleatystpositionId, areleatystposition);
                }
            }
        } catch (Exception exception) {
            LOGGER.error(exception);
        }
    }

    @Override
    public void setJobVid(List<DynamicObject> transferBills) {
        // Ids from all five job fields are sent as a list, keeping duplicates and -1 for empty
        // fields. This method has no try/catch, so a failing call reaches the caller.
        List<Long> jobIds = new ArrayList<>();
        transferBills.forEach(transferbill -> JOBFIELDLIST.forEach(jobField ->
                jobIds.add(getId(transferbill, jobField))));
        Map<String, Object> invokeResult = AdminOrgExternalService.getInstance().invokeSelectJobHisinfo(jobIds, new Date());
        if (null == invokeResult || 0 == invokeResult.size()) {
            return;
        }
        Object object = invokeResult.get("data");
        if (null == object) {
            return;
        }
        List<Map<String, Object>> data = (List<Map<String, Object>>) object;
        // On a duplicate boid the first id is kept, so unlike the other setters a duplicate does
        // not abort the update.
        Map<Object, Object> jobBoidAndVid = data.stream().collect(Collectors.toMap(temp -> temp.get("boid"),
                temp -> temp.get("id"), (o1, o2) -> o1));
        // Every job field is overwritten: a field whose boxed Long id has no matching boid,
        // including an empty field looked up as -1, is set to null.
        transferBills.forEach(transferbill -> JOBFIELDLIST.forEach(jobField -> {
            Object jobvid = jobBoidAndVid.get(getId(transferbill, jobField));
            transferbill.set(jobField, jobvid);
        }));
    }

    @Override
    public void setAMainOrg(List<DynamicObject> transferBillDys) {
        Set<Long> set = new HashSet<>();
        set.add(103010L);
        // Only bills with the OUT originator are used. The key is the arealityorg id, or the
        // arealitycompany id when the org id is 0, and every key maps to the same shared set
        // holding 103010. Bills with the same key collapse into one entry.
        Map<Long, Set<Long>> invokeParam = transferBillDys.stream().filter(temp -> TransferOriginatorEnum.OUT.
                getOriginator().equals(temp.getString("originator"))).collect(Collectors.toMap(temp -> Optional.
                of(temp.getLong("arealityorg.id")).filter(id -> id != 0L).orElseGet(() -> temp.getLong("arealitycompany.id")),
                temp -> set, (k1, k2) -> k1));
        List<Map<String, Long>> hrbuList = PersonExternalService.getInstance().invokeGetHrBuByBusinessType(invokeParam,
                1010L);
        // With no result, no OUT bill's "org" is changed.
        if (ObjectUtils.isEmpty(hrbuList)) {
            return;
        }
        // Result entries are indexed by adminOrgId; when an adminOrgId repeats, its first hrBuId
        // is kept.
        Map<Long, Long> adminOrgIdMap = hrbuList.stream().collect(Collectors.toMap(temp -> temp.get("adminOrgId"),
                temp -> temp.get("hrBuId"), (k1, k2) -> k1));
        // The "org" field of each OUT bill is assigned from the returned map. A bill whose org id
        // is absent from the map gets null.
        transferBillDys.stream().filter(temp -> TransferOriginatorEnum.OUT.getOriginator().equals(temp.getString("originator")))
                .forEach(transferBillDy -> {
            // The key is chosen by the same org-then-company rule used to build the request, so
            // each bill finds the entry asked for on its behalf.
            Long orgId = Optional.of(transferBillDy.getLong("arealityorg.id")).filter(id -> id != 0L).
                    orElseGet(() -> transferBillDy.getLong("arealitycompany.id"));
            transferBillDy.set("org", adminOrgIdMap.get(orgId));
        });
    }

    @Override
    public void setBMainOrg(DynamicObject transferBillDy) {
        // Bills with any other originator keep their bmainorg value.
        String originator = transferBillDy.getString("originator");
        /**
         * 转调入，调出业务组织从调入人员岗位信息中获取
         */
        if (TransferOriginatorEnum.IN.getOriginator().equals(originator)) {
            transferBillDy.set("bmainorg", transferBillDy.get("ermanfile.org"));
        }
    }

    @Override
    public HdmConsumer<IFormView, IDataModel, Integer> setTransferBillDateRange() {
        // Nothing runs until the form calls the returned consumer; every call fetches the
        // employee's org relation again.
        return (view, model, rowIndex) -> {
            DynamicObject depempDy = (DynamicObject) model.getValue("bdepemp");
            if (!ObjectUtils.isEmpty(depempDy)) {
                // When bdepemp is empty the consumer does nothing and the date limits stay as they
                // are.
                Map<String, Object> map = ITransferBillService.getInstance().getEmpOrgrel(depempDy.getLong("id"));
                DateTimeEdit planDate = view.getControl("plandate");
                // 获取当前部门人员在当前部门的生效日期
                Date tempDate = (Date) map.get("startdate");
                LOGGER.info("Invoke person interface return date : {}", tempDate);
                // Both the plan date and the transfer-out last date get the same lower limit; a
                // missing start date leaves both limits alone.
                if (tempDate != null) {
                    //异动生效日期为当前部门人员在当前部门的最小生效日
                    planDate.setMinDate(tempDate);
                    DateTimeEdit transferOutLastDate = view.getControl("transferoutlastdate");
                    transferOutLastDate.setMinDate(tempDate);
                }
            }
        };
    }

    @Override
    public Map<String, Object> queryTransferBillInfoByBdepempIds(List<Long> bdepempIds, String[] statusFilters) {
        // Checks run in order: an empty list gives code 1010, more than the limit gives 1020, and
        // any failure during the query or grouping gives 1030.
        if (ObjectUtils.isEmpty(bdepempIds)) {
            return ResultBuilder.failed("1010", "bdepempIds are empty.").get();
        }
        if (bdepempIds.size() > INTERFACE_MAX_NUMBER) {
            return ResultBuilder.failed("1020", "Exceeded the maximum number of requests.").get();
        }
        try {
            DynamicObject[] dynamicObjects = TransferBillRepository.getInstance().queryTransferBillInfoByBdepempIds(
                    bdepempIds, statusFilters);
            // Groups the bills by bdepemp id. Each bill becomes a list with its property map, or
            // an empty list if the map is empty, and lists with the same key are joined. Example:
            // two bills for bdepemp 7 and one for 9 give key 7 with two maps and key 9 with one.
            Map<Long, List<Map<String, Object>>> collect = Arrays.stream(dynamicObjects).collect(
                    Collectors.toMap(o -> (Long) o.get("bdepemp.id"),
                            dynamicObject -> {
                                List<Map<String, Object>> resultList = new ArrayList<>();
                                Map<String, Object> dyMap = DyTransferUtil.getPropMap(dynamicObject, null, true);
                                if (!dyMap.isEmpty()) {
                                    resultList.add(dyMap);
                                }
                                return resultList;
                            }, (k1, k2) -> {
                                k1.addAll(k2);
                                return k1;
                            }));
            return ResultBuilder.success(collect).get();
        } catch (Exception ex) {
            LOGGER.error("QueryTransferBillInfoByBdepempIds Exception：", ex);
            return ResultBuilder.failed("1030", "Query deal exception.").get();
        }
    }

    @Override
    public DynamicObject[] getMyTransferBills(long employeeId) {
        // Selects bills whose bemployee matches and whose originator is "4", returning the fields
        // listed in TransferPageHelperUtil.QUERYFIELD.
        QFilter employeeFilter = new QFilter("bemployee", "=", employeeId);
        QFilter originatorQFilter = new QFilter("originator", "=", "4");
        return TransferBillRepository.getInstance().query(TransferPageHelperUtil.QUERYFIELD,
                new QFilter[]{employeeFilter, originatorQFilter});
    }

    @Override
    public void setAJobInfoEnable(IFormView formView) {
        IDataModel model = formView.getModel();
        Object jobOrg = model.getValue("ajoborg");
        Object jobGradeScm = model.getValue("ajobgradescm");
        Object jobLevelScm = model.getValue("ajoblevelscm");
        // 调入岗位职类为空时，调入评估岗位置为disabled（不可用）
        if (null == jobOrg) {
            formView.setEnable(Boolean.FALSE, "aevaluationjob");
        }
        // 调入岗位职等体系为空时，调入岗位职等置为disabled（不可用）
        if (null == jobGradeScm) {
            formView.setEnable(Boolean.FALSE, "ajobgrade");
        }
        // 调入岗位等级体系为空 ，调入岗位等级置为disabled（不可用）
        if (null == jobLevelScm) {
            formView.setEnable(Boolean.FALSE, "ajoblevel");
        }

        try {
            DynamicObject evaluationJob = (DynamicObject) model.getValue("aevaluationjob");
            // With job org set but no evaluation job, both scheme fields are enabled so the user
            // can pick them directly.
            if (null == evaluationJob &&  jobOrg != null) {
                formView.setEnable(Boolean.TRUE, "ajobgradescm", "ajoblevelscm");
            } else if (null != evaluationJob) {
                long jobId = evaluationJob.getLong("id");
                List<Long> jobIds = Collections.singletonList(jobId);
                JobExternalService jobExternalService = JobExternalService.getInstance();
                // 获取岗位的职等体系和等级体系
                Map<Long, Map<String, Object>> gradeResult = jobExternalService.getJobGradeRangeByJobId(jobIds, new Date());
                Map<String, Object> gradeInfoMap = gradeResult.get(jobId);
                Object gradeScmId = gradeInfoMap.get("jobGradeScmId");
                Map<Long, Map<String, Object>> levelResult = jobExternalService.getJobLevelRangeByJobId(jobIds, new Date());
                Map<String, Object> levelInfoMap = levelResult.get(jobId);
                Object levelScmId = levelInfoMap.get("jobLevelScmId");
                // 判断岗位等级和岗位等级体系是否可修改
                if (null != gradeScmId && (Long) gradeScmId != 0L) {
                    formView.setEnable(Boolean.FALSE, "ajobgradescm");
                } else {
                    formView.setEnable(Boolean.FALSE, "ajobgradescm","ajobgrade");
                }
                if (null != levelScmId && (Long) levelScmId != 0L) {
                    formView.setEnable(Boolean.FALSE, "ajoblevelscm");
                } else {
                    formView.setEnable(Boolean.FALSE, "ajoblevelscm","ajoblevel");
                }
            }
        } catch (Exception e) {
            LOGGER.error("TransferBillServiceImpl setAJobInfoEnable error", e);
            formView.setEnable(Boolean.FALSE, "ajobgradescm", "ajoblevelscm");
        }

    }

    @Override
    public void setDefaultAEvaluationJobInfo(IDataModel dataModel) {
        DynamicObject dataEntity = dataModel.getDataEntity();
        DynamicObject aEvaluationJob = dataEntity.getDynamicObject("aevaluationjob");
        DynamicObject aJobGrade = dataEntity.getDynamicObject("ajobgrade");
        DynamicObject aJobLevel = dataEntity.getDynamicObject("ajoblevel");
        // Defaults are copied only when evaluation job, grade and level on the "a" side are all
        // empty, so values the user already entered are never overwritten.
        if (aEvaluationJob == null && aJobGrade == null && aJobLevel == null) {
            dataModel.setValue("ajoborg", dataEntity.get("bjoborg"));
            DynamicObject bEvaluationJob = dataEntity.getDynamicObject("bevaluationjob");
            dataModel.setValue("aevaluationjob", bEvaluationJob);
            Object bJobGradeScm = dataEntity.get("bjobgradescm");
            dataModel.setValue("ajobgradescm", bJobGradeScm);
            Object bJobGrade = dataEntity.get("bjobgrade");
            dataModel.setValue("ajobgrade", bJobGrade);
            Object bJobLevelScm = dataEntity.get("bjoblevelscm");
            dataModel.setValue("ajoblevelscm", bJobLevelScm);
            Object bJobLevel = dataEntity.get("bjoblevel");
            dataModel.setValue("ajoblevel", bJobLevel);
            Object bJobClassText = dataEntity.get("bjobclasstext");
            dataModel.setValue("ajobclasstext", bJobClassText);
            // The classification fields come from the "b" evaluation job itself; when there is
            // none, the "a" classification fields keep their current values.
            if (null != bEvaluationJob) {
                Object jobScm = bEvaluationJob.get("jobscm");
                dataModel.setValue("ajobscm", jobScm);
                Object jobFamily = bEvaluationJob.get("jobfamily");
                dataModel.setValue("ajobfamily", jobFamily);
                Object jobClass = bEvaluationJob.get("jobclass");
                dataModel.setValue("ajobclass", jobClass);
                Object jobSeq = bEvaluationJob.get("jobseq");
                dataModel.setValue("ajobseq", jobSeq);
            }
        }
    }

    @Override
    public void setTransferInLabel(IFormView formView, Map<String, String> labelMap) {
        // A null or empty map means there are no labels to fill.
        if (labelMap == null || labelMap.size() < 1) {
            return;
        }
        IDataModel model = formView.getModel();
        // Each map key names a label control and its value names the model field shown in it: a
        // referenced object shows its non-empty name, and a String is shown as it is.
        labelMap.forEach((labelName, labelValue) -> {
            Label lblSource = formView.getControl(labelName);
            Object value = model.getValue(labelValue);
            if (value instanceof DynamicObject) {
                DynamicObject dy = (DynamicObject) value;
                if(StringUtils.isNotEmpty(dy.getString("name"))) {
                    lblSource.setText(dy.getString("name"));
                }
            }
            if (value instanceof String) {
                lblSource.setText(String.valueOf(value));
            }
            // The empty check runs last, so whenever HRObjectUtils.isEmpty holds, "-" replaces any
            // text set above; values of other types that are not empty leave the label unchanged.
            if (HRObjectUtils.isEmpty(value)) {
                lblSource.setText("-");
            }
        });
    }

}
