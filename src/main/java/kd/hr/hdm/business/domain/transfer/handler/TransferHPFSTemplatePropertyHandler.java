/*
 * Turns personnel transfer bills into person-change data. The template property setters copy the
 * bill's after-values into before/after template fields. buildCustomPersonParams then checks each
 * change result and, for bills whose managing scope or base location changed, expires the current
 * records and creates new ones, logging both in each PerChgBizInfoNew's entity record map.
 * Extension services run after that, and the logged records are finally appended to the person
 * params data. updateByAcffactionResult reports the outcome back to the transfer bill through
 * ITransferCallBackService. The single shared instance keeps no mutable fields, so all state
 * travels in the bills and PerChgBizInfoNew objects passed in.
 */
package kd.hr.hdm.business.domain.transfer.handler;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.extplugin.PluginProxy;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.DatePattern;
import kd.hr.hbp.common.util.DateUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.common.HPFSTemplatePropertyHandler;
import kd.hr.hdm.business.domain.transfer.dto.TransferCoordinationMsgDTO;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferCallBackService;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferChgSaveParamsExtendServiceImpl;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferEmpJobRelChgSaveExtendServiceImpl;
import kd.sdk.hr.common.bean.DepempBean;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.hdm.business.transfer.ITransferChgSaveParamsExtendService;
import kd.sdk.hr.hdm.business.transfer.ITransferEmpJobRelChgSaveExtendService;
import kd.sdk.hr.hpfs.business.mservice.helper.ChgRecordHelper;
import kd.sdk.hr.hpfs.business.perchg.executor.enums.ChgFlowTypeEnum;
import kd.sdk.hr.hpfs.business.perchg.executor.enums.ChgModeEnum;
import kd.sdk.hr.hpfs.business.perchg.executor.model.ChgRecordEntryDto;
import kd.sdk.hr.hpfs.utils.ChgActionUtils;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;

public class TransferHPFSTemplatePropertyHandler extends HPFSTemplatePropertyHandler {

    /**
     * One shared instance, reachable only through getInstance because the constructor is private;
     * the instance holds only constants, so sharing it across calls carries no state.
     */
    private static final TransferHPFSTemplatePropertyHandler HANDLER = new TransferHPFSTemplatePropertyHandler();

    /**
     * Entities whose change records setPersonParams copies into the person params data, one data
     * map per entity that has records, in this order.
     */
    private static final String[]CUSTOM_PARAM_ENTITY_NUMBERS = new String[]{
            "hrpi_cmpemp",
            "hrpi_managingscope",
            "hrpi_baselocation",
            "hrpi_empjobrel"
    };

    /**
     * Entities whose first newly added change record is repointed to the new cmpemp record by
     * updateCmpEmp; the code expects each of these to already have a list in the entity record
     * map.
     */
    private static final String[]CMPEMP_PARAM_ENTITY_NUMBERS = new String[]{
            "hspm_ermanfile",
            "hrpi_depemp",
            "hrpi_empposorgrel",
            "hrpi_emporgrelall"
    };


    private TransferHPFSTemplatePropertyHandler() {
    }

    public static TransferHPFSTemplatePropertyHandler getInstance() {
        return HANDLER;
    }

    /**
     * Prepares the change template: the archive file and effective date come from the bill, p and
     * e change types stay unchanged, and the old d record (bb_) is marked invalid while the new
     * one (ba_) is marked as added.
     */
    @Override
    public void setPreProperty(DynamicObject dy) {
        dy.set("b_ermanfile", dy.get("ermanfile"));
        dy.set("b_effectivedate", dy.get("realitydate"));
        dy.set("bb_p_chgtype", ChgModeEnum.UNCHANGED.getChgMode());
        dy.set("bb_e_chgtype", ChgModeEnum.UNCHANGED.getChgMode());
        dy.set("bb_d_chgtype", ChgModeEnum.INVALID.getChgMode());
        dy.set("ba_d_chgtype", ChgModeEnum.ADD_NEW.getChgMode());
    }

    @Override
    protected void prePersonParamsBuilder(PerChgBizInfoNew perChgBizInfoNew, DynamicObject dy){
        perChgBizInfoNew.setEffectivedate(dy.getDate("realitydate"));
    }

    @Override
    protected void updateByAcffactionResult(PerChgBizInfoNew perChgBizInfoNew, boolean affectionRecordResult) {
        LOGGER.info("updateByAcffactionResult param: {}", affectionRecordResult);
        boolean pass = ITransferCallBackService.getInstance().transferStatusValidate(perChgBizInfoNew.getBillId());
        if(!pass){
            return;
        }
        if (!affectionRecordResult) {
            ITransferCallBackService.getInstance().executeFailCallBack(perChgBizInfoNew.getBillId());
        }else{
            TransferCoordinationMsgDTO coordinationMsgDTO = new TransferCoordinationMsgDTO();
            coordinationMsgDTO.setBillId(perChgBizInfoNew.getBillId());
            // getaDeempId returns a boxed Long, so both null and 0 are skipped; for entries with
            // null, 0 and 123 the first match is 123.
            Optional<DepempBean> depempOptional = perChgBizInfoNew.getDepempList().stream().filter(depempBean -> depempBean.getaDeempId()!=null && depempBean.getaDeempId()!=0).findFirst();
            if(depempOptional.isPresent()) {
                Long aDeempId = depempOptional.get().getaDeempId();
                coordinationMsgDTO.setNewDepEmpId(aDeempId);
                ITransferCallBackService.getInstance().executeSuccessCallBack(coordinationMsgDTO);
            }else{
                LOGGER.error("aDeempId is null");
            }
        }
    }

    @Override
    public void saveEntryFields(DynamicObject[] dys) {
        TransferBillRepository.getInstance().batchSave(dys);
    }

    @Override
    public void setBillProperty(DynamicObject dy) {
        dy.set("b_effectivedate", dy.get("realitydate"));
        // 调整后组织
        dy.set("ba_d_adminorg", dy.get("arealityorg"));
        // 调整后岗位
        dy.set("ba_d_position", dy.get("arealityposition"));
        // 调整后职务
        dy.set("ba_d_job", dy.get("arealityjob"));
        // 调整后标准岗位
        dy.set("ba_d_stdposition", dy.get("arealitystposition"));
        // 调整后人力业务组织
        dy.set("ba_d_org", dy.get("ahrbu"));
        // 调整后人力组织范围
        dy.set("ba_d_empgroup", dy.get("aempgroup"));
        // 调整后行政关系组织
        dy.set("ba_d_affiliateadminorg", dy.get("aaffiliateorg"));

        setPosType(dy);


        // The new record runs from realitydate to MAX_DATE and the old one ends the day before, so
        // with realitydate on day 10 bb_d_enddate is day 9, leaving no overlap and no gap.
        dy.set("ba_d_startdate", dy.get("realitydate"));
        dy.set("ba_d_enddate", MAX_DATE);
        dy.set("bb_d_enddate", HRDateTimeUtils.addDay(dy.getDate("realitydate"), -1));

        //任职经历中对任职性质的处理
        setPostPattern(dy);

        //对任职经历中 是否主任职属性给默认值
        setIsPrimary(dy);
    }

    private void setPostPattern(DynamicObject dy) {
        // Copies the bill's postpattern into the position type of the new d record.
        dy.set("ba_d_apositiontype", dy.get("postpattern"));
    }

    private void setPosType(DynamicObject dy) {
        // 常规情况，且岗位类型为空
        if (HRObjectUtils.isEmpty(dy.getDynamicObject("postype"))) {
            dy.set("postype", dy.getDynamicObject("postype"));
        }
        // 常规情况，且岗位状态为空
        if (HRObjectUtils.isEmpty(dy.getDynamicObject("posstatus"))) {
            dy.set("posstatus", dy.getDynamicObject("posstatus"));
        }
        // 变动前岗位状态默认为空
        dy.set("beforeposstatus", null);
    }

    /**
     * Defaults the primary-post flag to "1" only when it is blank, so a value already on the bill
     * is kept.
     */
    private void setIsPrimary(DynamicObject dy) {
        if (HRStringUtils.isEmpty(dy.getString("ba_d_isprimary"))) {
            dy.set("ba_d_isprimary", "1");
        }
    }

    @Override
    public void buildCustomPersonParams(List<PerChgBizInfoNew> perChgBizInfoNews, DynamicObject[] bills) {
        Map<Long, PerChgBizInfoNew> perChgBizInfoNewMap = Maps.newHashMapWithExpectedSize(perChgBizInfoNews.size());
        for(PerChgBizInfoNew  perChgBizInfoNew: perChgBizInfoNews){
            if (!perChgBizInfoNew.isSuccess()) {
                throw new KDBizException(perChgBizInfoNew.getErrMsg());
            }
            perChgBizInfoNewMap.put(perChgBizInfoNew.getBillId(), perChgBizInfoNew);
        }
        setCustomPersonParams(bills, perChgBizInfoNewMap);

    }

    /**
     * Order matters: the cmpemp, base location, job relation and extension steps all add entries
     * to each entity record map, and setPersonParams must run last so it copies those entries into
     * the params data.
     */
    private void setCustomPersonParams(DynamicObject[] bills,Map<Long, PerChgBizInfoNew> perChgBizInfoNewMap) {
        setCmpEmp(bills, perChgBizInfoNewMap);
        setBaseLocation(bills, perChgBizInfoNewMap);
        setEmpJobRel(bills, perChgBizInfoNewMap);
        setCustomPersonParamsExtend(bills, perChgBizInfoNewMap);
        perChgBizInfoNewMap.values().forEach(this::setPersonParams);
    }

    /**
     * Hands the bills and the result map to the change-params extension service through
     * PluginProxy, with TransferChgSaveParamsExtendServiceImpl as the default implementation; the
     * empty string returned by the lambda is not used.
     */
    private void setCustomPersonParamsExtend(DynamicObject[] bills,Map<Long, PerChgBizInfoNew> perChgBizInfoNewMap){

        // 调用人员异动参数扩展接口
        PluginProxy<ITransferChgSaveParamsExtendService> pluginProxy = PluginProxy.create(new TransferChgSaveParamsExtendServiceImpl(),
                ITransferChgSaveParamsExtendService.class,
                "kd.sdk.hr.hdm.business.transfer.ITransferChgSaveParamsExtendService", null);
        pluginProxy.callReplaceIfPresent(iTransferChgSaveParamsExtendService -> {
            iTransferChgSaveParamsExtendService.setCustomPersonParamsExtend(bills, perChgBizInfoNewMap);
            return "";
        });
    }

    /**
     * 管理范围变化时，更新管理范围、任职信息
     */
    private void setCmpEmp(DynamicObject[] bills,Map<Long, PerChgBizInfoNew> perChgBizInfoNewMap) {
        Map<Long, DynamicObject> todoMap = Maps.newHashMapWithExpectedSize(bills.length);
        List<Long> cmpEmpIds = new ArrayList<>();
        for (DynamicObject bill : bills) {
            // 承担管理范围若发生变化
            if (bill.getLong("bmanagescope.id") != bill.getLong("amanagescope.id")) {
                todoMap.put(bill.getLong("id"), bill);
                cmpEmpIds.add(bill.getLong("ermanfile.cmpemp.id"));
            }
        }

        // 管理范围
        Map<Long,DynamicObject> managingScopeMap = listManagingScope(cmpEmpIds);
        Map<Long,DynamicObject> cmpEmpMap = listCmpEmp(cmpEmpIds);
        // Action types are looked up for the change action of every result, not only for the bills
        // collected above.
        List<Long> chgActionIds = perChgBizInfoNewMap.values().stream().map(item -> item.getChgActionId()).collect(Collectors.toList());
        Map<Long,DynamicObject> actionTypeMap = ChgActionUtils.getChgCategoryActionType(chgActionIds);

        for (Map.Entry<Long, DynamicObject> entry : todoMap.entrySet()) {
            DynamicObject bill = entry.getValue();
            PerChgBizInfoNew perChgBizInfoNew = perChgBizInfoNewMap.get(bill.getLong("id"));
            long cmpEmpId = bill.getLong("ermanfile.cmpemp.id");
            DynamicObject managingScope = managingScopeMap.get(cmpEmpId);
            DynamicObject cmpEmp = cmpEmpMap.get(cmpEmpId);
            // 管理范围若存在,对管理范围和任职信息做无效
            if (managingScope != null) {
                // 无效管理范围
                DynamicObject hisManagingScope = expireManagingScope(bill, managingScope);
                ChgRecordHelper.updIdsRecord("hrpi_managingscope", managingScope, hisManagingScope, perChgBizInfoNew,
                        ChgModeEnum.INVALID.getChgMode());

                // 无效管理范围和任职的关联关系信息
                DynamicObject hisCmpEmp = expireCmpEmp(bill, cmpEmp);
                ChgRecordHelper.updIdsRecord("hrpi_cmpemp", cmpEmp, hisCmpEmp, perChgBizInfoNew,
                        ChgModeEnum.INVALID.getChgMode());
            }

            // 新增管理范围和任职的关联关系
            DynamicObject newManagingScope = createManagingScope(bill,actionTypeMap);
            DynamicObject newCmpEmp = createCmpEmp(newManagingScope, bill);

            ChgRecordHelper.addChgIdRecord("hrpi_managingscope", perChgBizInfoNew, newManagingScope.getLong("id"),
                    ChgFlowTypeEnum.FLOW_UNRELATED.getFlowType(), newManagingScope);
            ChgRecordHelper.addChgIdRecord("hrpi_cmpemp", perChgBizInfoNew, newCmpEmp.getLong("id"),
                    ChgFlowTypeEnum.FLOW_UNRELATED.getFlowType(), newCmpEmp);

            LOGGER.info("newCmpEmp:{}",perChgBizInfoNew.getEntityRecord().get("hrpi_cmpemp"));
            // 更新任职信息
            Map<String,List<ChgRecordEntryDto>> entityRecordMap =  perChgBizInfoNew.getEntityRecord();
            // Points the records newly added for the CMPEMP_PARAM_ENTITY_NUMBERS entities at the
            // new cmpemp, so they reference it instead of the expired one.
            this.updateCmpEmp(newCmpEmp,entityRecordMap);
        }
    }

    /**
     * The "data" entry of the person params is cast to a list of maps and appended to, so it must
     * be a mutable list. Each entity with records adds one map whose "hisDyns" holds the data
     * objects of all its records, both invalidated and added, and entities with no records add
     * nothing.
     */
    private void setPersonParams(PerChgBizInfoNew perChgBizInfoNew) {
        List<Map<String, Object>> data = (List<Map<String, Object>>) perChgBizInfoNew.getPersonParams().get("data");
        Map<String, List<ChgRecordEntryDto>> entityRecordMap = perChgBizInfoNew.getEntityRecord();
        Arrays.stream(CUSTOM_PARAM_ENTITY_NUMBERS).forEach(entityNumber -> {
            List<ChgRecordEntryDto> chgRecordEntryList = entityRecordMap.get(entityNumber);
            if (HRCollUtil.isNotEmpty(chgRecordEntryList)) {
                Map<String, Object> map = Maps.newHashMapWithExpectedSize(chgRecordEntryList.size());
                MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
                DynamicObjectCollection dynamicObjects = new DynamicObjectCollection(dataEntityType, null);
                chgRecordEntryList.forEach(chgRecordEntry -> dynamicObjects.add(chgRecordEntry.getDataDy()));
                map.put("hisDyns", dynamicObjects);
                data.add(map);
            }
        });
    }

    /**
     * Only the first ADD_NEW record of each listed entity is changed; for entries INVALID,
     * ADD_NEW, ADD_NEW only the second gets cmpemp set.
     */
    private void updateCmpEmp(DynamicObject newCmpEmp, Map<String,List<ChgRecordEntryDto>> entityRecordMap){
        Arrays.stream(CMPEMP_PARAM_ENTITY_NUMBERS).forEach(entityName -> {
            List<ChgRecordEntryDto> chgRecordEntryDTOs = entityRecordMap.get(entityName);
            Optional<ChgRecordEntryDto> optional = chgRecordEntryDTOs.stream()
                    .filter(chgRecordEntryDTO -> ChgModeEnum.ADD_NEW.getChgMode().equals(chgRecordEntryDTO.getChgMode()))
                    .findFirst();
            optional.ifPresent(chgRecordEntryDto -> chgRecordEntryDto.getDataDy().set("cmpemp", newCmpEmp));
        });
    }


    /**
     * Builds the expired history copy of the cmpemp record and sets lastworkdate to the bill's
     * realitydate.
     */
    private DynamicObject expireCmpEmp(DynamicObject bill, DynamicObject cmpEmp) {
        DynamicObject newHisDy = createNewHisDy(bill, cmpEmp, "hrpi_cmpemp");
        newHisDy.set("lastworkdate", bill.getDate("realitydate"));
        return newHisDy;
    }

    /**
     * Same as expireCmpEmp but for the managing scope record.
     */
    private DynamicObject expireManagingScope(DynamicObject bill, DynamicObject managingScope) {
        DynamicObject newHisDy = createNewHisDy(bill, managingScope, "hrpi_managingscope");
        newHisDy.set("lastworkdate", bill.getDate("realitydate"));
        return newHisDy;
    }

    /**
     * Copies the current record into a new instance with its own id, businessstatus "2",
     * sysenddate set to realitydate and enddate to the day before. Because listEmployeeAttach only
     * queries businessstatus "1", these copies no longer match that query.
     */
    private DynamicObject createNewHisDy(DynamicObject bill, DynamicObject currentDy, String entityNumber) {
        // 其他无效
        DynamicObjectType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        DynamicObject newHisDy = (DynamicObject)dataEntityType.createInstance();
        HRDynamicObjectUtils.copy(currentDy, newHisDy);
        // A fresh id keeps the copy a separate row while the original keeps its own id.
        newHisDy.set("id", ORM.create().genLongId(dataEntityType));
        newHisDy.set("bsled", MAX_DATE);
        newHisDy.set("businessstatus", "2");
        newHisDy.set("sysenddate", bill.getDate("realitydate"));
        newHisDy.set("enddate", HRDateTimeUtils.addDay(bill.getDate("realitydate"), -1));
        return newHisDy;
    }

    /**
     * Expires a base location without setting lastworkdate, unlike the cmpemp and managing scope
     * copies.
     */
    private DynamicObject expireLocation(DynamicObject bill, DynamicObject location) {
        return createNewHisDy(bill, location, "hrpi_baselocation");
    }

    /**
     * Expires a job relation record the same way as a base location.
     */
    public DynamicObject expireEmpJobRel(DynamicObject bill, DynamicObject empJobRel) {
        return createNewHisDy(bill, empJobRel, "hrpi_empjobrel");
    }

    /**
     * Base for every new record: a new id, person from the bill, employee from bemployee, validity
     * from realitydate to MAX_DATE, businessstatus "1", initstatus "2" and datastatus "1".
     */
    private DynamicObject createDynamicObject(DynamicObject bill, String entityNumber) {
        DynamicObjectType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        DynamicObject dataEntity = new DynamicObject(dataEntityType, null);
        long id = ORM.create().genLongId(entityNumber);
        dataEntity.set("id", id);
        dataEntity.set("person", bill.getDynamicObject("person"));
        dataEntity.set("employee", bill.getDynamicObject("bemployee"));
        dataEntity.set("startdate", bill.getDate("realitydate"));
        dataEntity.set("bsed", bill.getDate("realitydate"));
        dataEntity.set("bsled", MAX_DATE);
        dataEntity.set("enddate", MAX_DATE);
        dataEntity.set("businessstatus", "1");
        dataEntity.set("initstatus", "2");
        dataEntity.set("datastatus", "1");
        return dataEntity;
    }

    /**
     * variationtype is set only when the action type map is non-empty, taken by the bill's
     * affaction id, so an id absent from a non-empty map sets null.
     */
    private DynamicObject createManagingScope(DynamicObject bill,Map<Long,DynamicObject> actionTypeMap) {
        DynamicObject managingScope = createDynamicObject(bill, "hrpi_managingscope");
        if(actionTypeMap!=null && !actionTypeMap.isEmpty()){
            managingScope.set("variationtype",actionTypeMap.get(bill.getLong("affaction.id")));
        }
        managingScope.set("managingscope", bill.getDynamicObject("amanagescope"));
        managingScope.set("workplace", bill.getDynamicObject("arealitybaselocation"));
        // Pregenerates the id of the paired cmpemp so both new records can refer to each other
        // before either is saved.
        managingScope.set("cmpemp_id", ORM.create().genLongId("hrpi_cmpemp"));
        managingScope.set("isprimaryscope",'1');
        // lastworkdate is parsed from a fixed string rather than taken from MAX_DATE.
        managingScope.set("lastworkdate", DateUtils.stringToDate("2999-12-31", DatePattern.YYYY_MM_DD));
        return managingScope;
    }

    private DynamicObject createLocation(DynamicObject bill) {
        DynamicObject location = createDynamicObject(bill, "hrpi_baselocation");
        location.set("location", bill.getDynamicObject("abaselocation"));
        return location;
    }

    /**
     * Builds a new job relation record from the bill's after-values; variationtype follows the
     * same non-empty-map rule as createManagingScope.
     */
    public DynamicObject createEmpJobRel(DynamicObject bill, Map<Long, DynamicObject> actionTypeMap) {
        DynamicObject empJobRel = createDynamicObject(bill, "hrpi_empjobrel");
        // 行政组织
        empJobRel.set("adminorg", bill.get("arealityorg"));
        // 职务序列
        empJobRel.set("jobclass", bill.get("ajobclass"));
        // 职等
        empJobRel.set("joblevel", bill.get("ajoblevel"));
        // 职务体系
        empJobRel.set("jobscm", bill.get("ajobscm"));
        // 人力业务组织
        empJobRel.set("hrbu", bill.get("ajoborg"));
        // 职位序列
        empJobRel.set("jobseq", bill.get("ajobseq"));
        //职级体系
        empJobRel.set("jobgradescm", bill.get("ajobgradescm"));
        //职级
        empJobRel.set("jobgrade", bill.get("ajobgrade"));
        //职位族
        empJobRel.set("jobfamily", bill.get("ajobfamily"));
        if(actionTypeMap!=null && !actionTypeMap.isEmpty()){
            empJobRel.set("variationtype",actionTypeMap.get(bill.getLong("affaction.id")));
        }
        //职等体系
        empJobRel.set("joblevelscm", bill.get("ajoblevelscm"));
        //法人组织
        empJobRel.set("company", bill.get("arealitycompany"));
        //岗位
        empJobRel.set("position", bill.get("arealityposition"));
        //标准岗位
        empJobRel.set("job", bill.get("aevaluationjob"));

        return empJobRel;
    }

    /**
     * Replaces the id generated by createDynamicObject with the scope's pregenerated cmpemp_id, so
     * the scope's link matches this record.
     */
    private DynamicObject createCmpEmp(DynamicObject managingScope, DynamicObject bill) {
        DynamicObject cmpEmp = createDynamicObject(bill, "hrpi_cmpemp");
        cmpEmp.set("id", managingScope.getLong("cmpemp_id"));
        cmpEmp.set("managingscope", managingScope.getDynamicObject("managingscope"));
        cmpEmp.set("isprimaryscope",'1');
        cmpEmp.set("company", bill.getDynamicObject("acompany"));
        return cmpEmp;
    }

    /**
     * 任职地点有变化的时候，更新hrpi_baselocation
     */
    private void setBaseLocation(DynamicObject[] bills, Map<Long, PerChgBizInfoNew> perChgBizInfoNewMap) {
        Map<Long, DynamicObject> todoMap = Maps.newHashMapWithExpectedSize(bills.length);
        List<Long> employeeIds = new ArrayList<>();
        for (DynamicObject bill : bills) {
            // 任职地点若发生变化
            if (bill.getLong("bbaselocation.id") != bill.getLong("arealitybaselocation.id")) {
                todoMap.put(bill.getLong("id"), bill);
                employeeIds.add(bill.getLong("bemployee.id"));
            }
        }

        Map<Long,DynamicObject> locationMap = listLocation(employeeIds);
        for (Map.Entry<Long, DynamicObject> entry : todoMap.entrySet()) {
            DynamicObject bill = entry.getValue();
            PerChgBizInfoNew perChgBizInfoNew = perChgBizInfoNewMap.get(bill.getLong("id"));
            long employeeId = bill.getLong("bemployee.id");
            DynamicObject location = locationMap.get(employeeId);
            // 任职地点若存在,对任职地点做无效
            if (location != null) {
                DynamicObject hisLocation = expireLocation(bill, location);
                ChgRecordHelper.updIdsRecord("hrpi_baselocation", location, hisLocation, perChgBizInfoNew,
                        ChgModeEnum.INVALID.getChgMode());
            }

            // 新增任职地点
            DynamicObject newLocation = createLocation(bill);
            ChgRecordHelper.addChgIdRecord("hrpi_baselocation", perChgBizInfoNew, newLocation.getLong("id"),
                    ChgFlowTypeEnum.FLOW_UNRELATED.getFlowType(), newLocation);
        }
    }


    /**
     * 调配异动任职扩展字段的保存
     */
    private void setEmpJobRel(DynamicObject[] bills, Map<Long, PerChgBizInfoNew> perChgBizInfoNewMap) {
        PluginProxy<ITransferEmpJobRelChgSaveExtendService> pluginProxy = PluginProxy.create(new TransferEmpJobRelChgSaveExtendServiceImpl(),
                ITransferEmpJobRelChgSaveExtendService.class, "kd.sdk.hr.hdm.business.transfer.ITransferEmpJobRelChgSaveExtendService", null);
        pluginProxy.callReplaceIfPresent(iTransferEmpJobRelChgSaveExtendService -> {
            iTransferEmpJobRelChgSaveExtendService.setEmpJobRelExtend(bills, perChgBizInfoNewMap);
            return "";
        });
    }

    /**
     * 根据人员id批量查询任职记录
     */
    public Map<Long, DynamicObject> listEmpJobRel(List<Long> employeeIds) {
        QFilter qFilters = new QFilter("employee", "in", employeeIds);
        DynamicObject[] dynamicObjects = this.listEmployeeAttach("hrpi_empjobrel", qFilters);
        if (dynamicObjects == null || dynamicObjects.length < 1) {
            return new HashMap<>();
        }
        return Arrays.stream(dynamicObjects)
                .collect(Collectors.toMap(dy -> dy.getLong("employee.id"), dy -> dy, (o, n) -> n));
    }

    /**
     * Keyed by record id, matching the ermanfile.cmpemp.id values that setCmpEmp uses for lookup.
     */
    private Map<Long, DynamicObject> listCmpEmp(List<Long> cmpEmpIdList) {
        QFilter qFilters = new QFilter("id", "in", cmpEmpIdList);
        DynamicObject[] dynamicObjects = listEmployeeAttach("hrpi_cmpemp", qFilters);
        if (dynamicObjects == null || dynamicObjects.length < 1)
            return new HashMap<>();
        return Arrays.stream(dynamicObjects)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (o, n) -> n));
    }


    /**
     * Keyed by cmpemp id rather than the scope's own id, so setCmpEmp can fetch the scope with the
     * same cmpEmpId it uses for cmpemp; a duplicate keeps the last one.
     */
    private Map<Long, DynamicObject> listManagingScope(List<Long> cmpEmpIdList) {
        QFilter qFilters = new QFilter("cmpemp", "in", cmpEmpIdList);
        DynamicObject[] dynamicObjects = listEmployeeAttach("hrpi_managingscope", qFilters);
        if (dynamicObjects == null || dynamicObjects.length < 1)
            return new HashMap<>();
        return Arrays.stream(dynamicObjects)
                .collect(Collectors.toMap(dy -> dy.getLong("cmpemp.id"), dy -> dy, (o, n) -> n));
    }


    /**
     * Keyed by employee id, matching the bemployee.id lookup in setBaseLocation; a duplicate keeps
     * the last one.
     */
    private Map<Long, DynamicObject> listLocation(List<Long> employeeIds) {
        QFilter qFilters = new QFilter("employee", "in", employeeIds);
        DynamicObject[] dynamicObjects = this.listEmployeeAttach("hrpi_baselocation", qFilters);
        if (dynamicObjects == null || dynamicObjects.length < 1)
            return new HashMap<>();
        return Arrays.stream(dynamicObjects)
                .collect(Collectors.toMap(dy -> dy.getLong("employee.id"), dy -> dy, (o, n) -> n));
    }

    private DynamicObject[] listEmployeeAttach(String entityName, QFilter qFilters) {
        // and() adds the current-version and businessstatus "1" conditions to the caller's filter
        // itself, so the passed QFilter is changed by this call.
        qFilters.and(new QFilter("iscurrentversion", "=", "1")).and(new QFilter("businessstatus", "=", "1"));
        return RepositoryUtils.queryDynamicObjects(entityName, null, new QFilter[]{qFilters});
    }
}
