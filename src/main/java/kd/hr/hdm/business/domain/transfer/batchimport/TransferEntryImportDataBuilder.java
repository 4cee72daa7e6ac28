/*
 * Fills in each imported transfer row's JSON with ids and derived values through a series of
 * functions that each take and return the same CopyOnWriteArrayList of row wrappers, changing the
 * rows in place. baseDataNumber2Id creates the number-to-id helper whose OrgImportHandler later
 * supplies org ids to getBelongCompany and getOrgChargers, so it has to run before them.
 * getPeopleRecordByNumber loads each person's primary roster record, copies its fields into the
 * row under the names in ermanfileMap and records employee ids in employeeIds, which setBJobInfo
 * then reads to fill job data. Missing matches are recorded as messages on each row's validate
 * context instead of stopping the batch.
 */
package kd.hr.hdm.business.domain.transfer.batchimport;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hdm.business.application.transfer.service.ITransferBillApplicationService;
import kd.hr.hdm.business.common.batch.EntryImportDataBuilder;
import kd.hr.hdm.business.common.batch.EntryImportWrapper;
import kd.hr.hdm.business.common.batch.JsonObjectUtil;
import kd.hr.hdm.business.domain.transfer.batchimport.handler.OrgImportHandler;
import kd.hr.hdm.business.domain.transfer.repository.BatchTransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.external.AdminOrgExternalService;
import kd.hr.hdm.business.domain.transfer.service.external.JobExternalService;
import kd.hr.hdm.business.domain.transfer.service.external.PersonExternalService;
import kd.hr.hdm.common.transfer.enums.TransferStageEnum;
import kd.hr.hdm.common.transfer.enums.TransferTypeEnum;
import kd.hr.hpfs.common.utils.ObjectUtils;

/**
 * 转岗导入专业的数据服务
 * 字段翻译，因为导入文件的字段与转岗的实体字段是有映射的，因此通过字段映射表来进行映射。
 */
public class TransferEntryImportDataBuilder extends EntryImportDataBuilder {

    private static final Log LOGGER = LogFactory.getLog(TransferEntryImportDataBuilder.class);

    /**
     * 定义number转换id的方法
     */
    private TransferEntryImportNumberToIdBO numberToIdBO;

    /**
     * 记录调动前员工的id和导入文件中的数据对象
     */
    private Map<Long, EntryImportWrapper> employeeIds = new HashMap<>(500);
    /**
     * 字段映射，基础资料因为是number，因此单独写出来
     */
    private static final Map<String, String> ermanfileMap = new HashMap<>(64);

    static {
        // Keys are field names on the transfer row and values are roster-record keys. The map is
        // static, filled once here and shared by every builder. Both bdepemp and personfield read
        // depemp_id, and the personfield entry is replaced later in getPeopleRecordByNumber.
        ermanfileMap.put("person", "person_id");//人员
        ermanfileMap.put("bemployee", "employee_id");//员工
        ermanfileMap.put("bmanagescope", "managingscope_id");//行政团队
        ermanfileMap.put("bcmp", "cmpemp_id");//员工任职id
        ermanfileMap.put("bdepemp", "depemp_id");
        ermanfileMap.put("personfield", "depemp_id");
        ermanfileMap.put("ermanfile", "id");//花名册id
        ermanfileMap.put("bhrbu", "org_id");//业务主体
        ermanfileMap.put("bempgroup", "empgroup_id");//员工组
        ermanfileMap.put("baffiliateorg", "affiliateadminorg_id");//所属组织
        ermanfileMap.put("bcountry", "location_country_id");//国家
        ermanfileMap.put("postype", "postype_id");//所属的序列
        ermanfileMap.put("posstatus", "posstatus_id");//岗位状态
        ermanfileMap.put("bcompany", "company_id");//法人组织
        ermanfileMap.put("borg", "adminorg_id");//行政组织
        ermanfileMap.put("bposition", "position_id");//岗位
        ermanfileMap.put("bstposition", "stdposition_id");//标准岗位
        ermanfileMap.put("bbaselocation", "location_id");//基础地点
        ermanfileMap.put("laborreltype", "laborreltype_id");//任职记录-合同关系
        ermanfileMap.put("laborrelstatus", "laborrelstatus_id");//工作关系状态
        /** job相关字段部分导入，部分根据工号查询****/
        ermanfileMap.put("bjob", "job_id");//职位
    }

    /**
     * 基础资料正向缓存 获取idMap
     */
    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> baseDataNumber2Id() {
        return importSource -> {
            // A fresh helper replaces any earlier one, so the org ids used by later steps come
            // from this batch only.
            numberToIdBO = new TransferEntryImportNumberToIdBO();
            // The helper writes the ids into the rows itself; its return value is discarded and
            // the same list is passed on.
            numberToIdBO.number2Id().apply(importSource);
            return importSource;
        };
    }

    /**
     * 根据工号查询花名册信息
     */
    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> getPeopleRecordByNumber() {
        return importSource -> {
            // Gathers every row's employee number, duplicates included, to query the primary
            // roster files in one call, then fetches card fields for the returned ids.
            List<String> personNumbers = importSource.stream().map(temp -> temp.getJsonObject().getString("personnumber")).collect(Collectors.toList());
            DynamicObject[] dynamicObjects = PersonExternalService.getInstance().listPrimaryErmanFilesByEmpnumber(personNumbers);
            List<Long> ermanFileIds = Arrays.asList(dynamicObjects).stream().map(temp -> temp.getLong("id")).collect(Collectors.toList());
            List<Map<String, Object>> ermanfileList = PersonExternalService.getInstance().invokeGetCardFields(ermanFileIds);
            // Rows are keyed by employee number, so a number that appears twice in the batch makes
            // Collectors.toMap throw IllegalStateException; numbers must be unique per import.
            Map<String, EntryImportWrapper> rowsByPersonNumber = importSource.stream().collect(Collectors.toMap(temp -> {
                return (String) temp.getJsonObject().get("personnumber");
            }, temp -> temp));
            // When no roster data comes back, every row gets the same no-match message and no
            // fields are copied.
            if (null == ermanfileList || ermanfileList.isEmpty()) {
                rowsByPersonNumber.forEach((personNumber, entryImportWrapper) -> {
                    entryImportWrapper.getValidateContext().setCompleteValidResult("getPeopleRecordByNumber",
                            ResManager.loadKDString("无匹配的人员，该人员可能已离职/输入的工号有误", "EntryImportDataBuilder_2", "hr-hdm-business", new Object[0]));
                });
                return importSource;
            }
            // Roster results are keyed by their number field so each row can find its own record;
            // a repeated number here would also make toMap throw.
            Map<String, Map<String, Object>> resultMap = ermanfileList.stream().collect(Collectors.toMap(temp -> {
                return (String) temp.get("number");
            }, temp -> temp));
            rowsByPersonNumber.forEach((personNumber, entryImportWrapper) -> {
                Map<String, Object> ermanfile = resultMap.get(personNumber);
                // A row without a matching roster record is flagged and left unchanged. It is also
                // not added to employeeIds, so setBJobInfo skips it.
                if (null == ermanfile) {
                    entryImportWrapper.getValidateContext().setCompleteValidResult("getPeopleRecordByNumber",
                            ResManager.loadKDString("无匹配的人员，该人员可能已离职/输入的工号有误", "EntryImportDataBuilder_2", "hr-hdm-business", new Object[0]));
                    return;
                }
                // Registers the row under its employee id for setBJobInfo; if two rows share an
                // employee id, only the last one is kept.
                employeeIds.put((Long) ermanfile.get("employee_id"), entryImportWrapper);
                JSONObject source = entryImportWrapper.getJsonObject();
                String importName = (String) source.get("ename");
                String ermanfileName = (String) ermanfile.get("name");
                // A missing imported name is taken from the roster. A name that differs flags the
                // row, but the roster fields below are still copied.
                if (importName != null && !importName.equals(ermanfileName)) {
                    entryImportWrapper.getValidateContext().setCompleteValidResult("importname", String.format(
                            ResManager.loadKDString("姓名与工号不匹配", "EntryImportDataBuilder_3", "hr-hdm-business", new Object[0]),
                            personNumber));
                } else {
                    entryImportWrapper.getJsonObject().put("ename", ermanfileName);// 姓名使用花名册的
                }
                // Copies each mapped roster value into the row and overwrites any imported value
                // under that key; for example, the roster's position_id goes to bposition.
                ermanfileMap.forEach((transferMetaField, ermanfileField) -> source.put(transferMetaField, genJSONObject(ermanfile, ermanfileField)));
                // The post pattern is stored as the raw roster value, not wrapped by genJSONObject
                // like the mapped fields.
                source.put("bpostpattern", ermanfile.get("apositiontype"));
                // Replaces the personfield entry written by the loop above with one that also
                // names id as its import property.
                JSONObject personField = new JSONObject();
                personField.put("importprop", "id");
                personField.put("id", ermanfile.get("depemp_id"));
                source.put("personfield", personField);
            });
            return importSource;
        };
    }


    /**
     * 设置默认值
     */
    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> setDefaultFieldValue() {
        return importSource -> {
            // Every row gets the same fixed values, which overwrite anything the file supplied
            // under these keys.
            importSource.forEach(temp -> {
                JSONObject importdata = temp.getJsonObject();
                importdata.put("entryauditstatus", "A");// 操作状态 默认暂存
                importdata.put("entrybillstatus", "A");//单据状态的默认值应该为暂存A
                importdata.put("originator", "0");//发起方 人为发起
                importdata.put("transferstage", TransferStageEnum.INIT.getName());//异动阶段 转岗
                importdata.put("transfertype", genJSONObject(TransferTypeEnum.BATCH.getType()));// 异动类型
                importdata.put("aempgroup", genJSONObject(1010L));//设置员工组
            });
            return importSource;
        };
    }

    /**
     * 设置变动操作
     */
    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> setAffaction() {
        return importSource -> {
            // Delegates to the inherited setAffactionId, passing this entity key and the no-match
            // message it uses.
            setAffactionId(importSource, "hdm_transfer_hpfs_new", ResManager.loadKDString("变动操作无匹配的基础资料", "EntryImportValidateServiceImpl_32", "hr-hdm-business", new Object[0]));
            return importSource;
        };
    }

    /**
     * 设置法人的信息
     */
    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> getBelongCompany() {
        return importSource -> {
            // Relies on baseDataNumber2Id having already run on this builder; otherwise
            // numberToIdBO is still null here.
            OrgImportHandler orgImportHandler = (OrgImportHandler) numberToIdBO.getExecuteHandler().get("OrgImportHandler");
            List<Long> orgIds = orgImportHandler.getOrgIds();
            Map<String, Map<String, Object>> adminOrgInfoQuery = AdminOrgExternalService.getInstance().invokeAdminOrgInfoQuery(orgIds);
            for (EntryImportWrapper temp : importSource) {
                try {
                    JSONObject jsonObject = temp.getJsonObject();
                    // Looks up the row's after-transfer org by its id as a string key; for
                    // example, an aorg id of 100 is looked up as "100".
                    Map<String, Object> adminOrg = adminOrgInfoQuery.get(JsonObjectUtil.jsonObject2Long.apply(temp.getJsonObject(), "aorg").toString());
                    Long belongCompany = (Long) adminOrg.get("belongcompany");
                    // Both the company and the actual company are set to the org's belongcompany.
                    jsonObject.put("acompany", JsonObjectUtil.genJSONObject.apply(belongCompany));
                    jsonObject.put("arealitycompany", JsonObjectUtil.genJSONObject.apply(belongCompany));
                } catch (Exception exception) {
                    // Any failure for a row, such as no info returned for its org, records a
                    // no-company message and the loop moves on to the next row.
                    temp.getValidateContext().setCompleteValidResult("getBelongCompany",
                            ResManager.loadKDString("部门没有匹配对应的公司", "EntryImportDataBuilder_23", "hr-hdm-business", new Object[0]));
                }
            }
            return importSource;
        };
    }

    /**
     * 查询获取行政组织的负责人
     */
    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> getOrgChargers() {
        return importSource -> {
            OrgImportHandler orgImportHandler = (OrgImportHandler) numberToIdBO.getExecuteHandler().get("OrgImportHandler");
            List<Long> orgIds = orgImportHandler.getOrgIds();//行政组id
            List<Map<String, Object>> maps = PersonExternalService.getInstance().invokeGetMainChargeInfoByOrg(orgIds);
            // Groups charger person ids by org, merging repeats; for example, records (org 10,
            // person 1) and (org 10, person 2) give 10 -> [1, 2].
            Map<Long, List<Long>> orgChargerIds = maps.stream().collect(Collectors.toMap(temp -> {
                return (Long) temp.get("adminorg");
            }, temp -> {
                ArrayList<Long> list = new ArrayList<>();
                list.add((Long) temp.get("person"));
                return list;
            }, (oldValue, newValue) -> {
                oldValue.addAll(newValue);
                return oldValue;
            }));
            importSource.forEach(temp -> {
                JSONObject aorgJsonObject = temp.getJsonObject().getJSONObject("aorg");
                // Rows whose org has no charger keep arealityorgleader unset.
                Long orgid = aorgJsonObject.getLong("id");
                List<Long> orgPersonChargerIds = orgChargerIds.get(orgid);
                if (orgPersonChargerIds == null) {
                    return;
                }
                // Builds one JSON entry per charger, in query order, to form the multi-value
                // leader field.
                JSONArray jsonArray = new JSONArray();
                orgPersonChargerIds.forEach(chargerId -> {
                    JSONObject jsonObject = genJSONObject(chargerId);
                    jsonArray.add(jsonObject);
                });
                temp.getJsonObject().put("arealityorgleader", jsonArray);
            });
            return importSource;
        };
    }


    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> setPositionJob() {
        // Passes the rows through unchanged.
        return importSource -> {
            return importSource;
        };
    }

    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> setStpositionJob() {
        // Passes the rows through unchanged.
        return importSource -> {
            return importSource;
        };
    }

    @Override
    public Predicate<List<EntryImportWrapper>> validateStdPosition() {
        // Accepts every list, so no row fails standard-position validation here.
        return entryImportWrapperList -> {
            return true;
        };
    }


    /**
     * 根据员工工号查Job变动信息
     */
    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> setBJobInfo() {
        return importSource -> {
            //根据Employeeid查询员工任职经历
            String selectProps = "hrbu,joblevel,jobgrade,job,jobscm,jobclass,jobfamily,jobseq,joblevel.joblevelscm,jobgrade.jobgradescm,employee";
            // employeeIds is filled by getPeopleRecordByNumber, which must run first; rows without
            // a roster match are absent from it.
            List<Long> employeeIdList = new ArrayList<>(employeeIds.keySet());
            List<Map<String, Object>> jobGradeList = PersonExternalService.getInstance().listBatchPropEmployeeAttachs(employeeIdList, selectProps, "hrpi_empjobrel");
            // A null result flags every row with the same error, while an empty result leaves all
            // rows unchanged.
            if (jobGradeList == null) {
                importSource.forEach(temp -> temp.getValidateContext()
                        .setCompleteValidResult("setBJobInfo", "listBatchPropEmployeeAttachs error"));
                return importSource;
            }
            if (jobGradeList.isEmpty() || jobGradeList.size() == 0) {
                return importSource;
            }

            // 查询JobClassNames
            List<Long> jobIds = jobGradeList.stream().map(temp -> {
                // A record with no job key contributes 0L to the class-name query.
                return (Long) temp.getOrDefault("job", 0L);
            }).collect(Collectors.toList());
            // Job class long names are looked up as of the current date.
            Map<Long, String> jobClassInfoMap = JobExternalService.getInstance().invokeGetJobClassLongNameByJobAndBsed(jobIds, new Date());

            jobGradeList.forEach(jobInfo -> {
                Long bjoborg = (Long) jobInfo.get("hrbu");
                Long employee = (Long) jobInfo.get("employee");
                EntryImportWrapper entryImportWrapper = employeeIds.get(employee);
                // Records for employees not in this batch are ignored.
                if (entryImportWrapper == null) {
                    return;
                }
                LOGGER.info("Transferbill jobhrbu is {}.", bjoborg);
                // An hrbu of 0 flags the row, but its job fields are still filled below.
                if (bjoborg == 0) {
                    entryImportWrapper.getValidateContext().setCompleteValidResult("setBJobInfo", "listBatchPropEmployeeAttachs error");
                }
                JSONObject importInfo = entryImportWrapper.getJsonObject();
                // Before-transfer job fields are always taken from the current record.
                importInfo.put("bjoborg", genJSONObject(jobInfo.get("hrbu")));//业务主体
                importInfo.put("bevaluationjob", genJSONObject(jobInfo.get("job")));//评估职位
                importInfo.put("bjobgradescm", genJSONObject(jobInfo.get("jobgrade.jobgradescm")));//评估职级管理
                importInfo.put("bjobgrade", genJSONObject(jobInfo.get("jobgrade")));//评估职级
                importInfo.put("bjoblevelscm", genJSONObject(jobInfo.get("joblevel.joblevelscm")));//评估职位等级管理
                importInfo.put("bjoblevel", genJSONObject(jobInfo.get("joblevel")));//评估职位等级

                importInfo.put("ajoborg", genJSONObject(jobInfo.get("hrbu")));//业务主体
                // After-transfer fields default to the current values only when none of the three
                // were imported. If any one of them is given, none of these fields are filled, and
                // neither are the class texts.
                if (importInfo.get("aevaluationjob") == null && importInfo.get("ajoblevel") == null && importInfo.get("ajobgrade") == null) {//如果后面三个都没就取之前job信息的
                    importInfo.put("aevaluationjob", genJSONObject(jobInfo.get("job")));//评估职位
                    importInfo.put("ajobgradescm", genJSONObject(jobInfo.get("jobgrade.jobgradescm")));//评估职级管理
                    importInfo.put("ajobgrade", genJSONObject(jobInfo.get("jobgrade")));//评估职级
                    importInfo.put("ajoblevelscm", genJSONObject(jobInfo.get("joblevel.joblevelscm")));//评估职位等级管理
                    importInfo.put("ajoblevel", genJSONObject(jobInfo.get("joblevel")));//评估职位等级
                    importInfo.put("ajobscm", genJSONObject(jobInfo.get("jobscm")));//职类
                    importInfo.put("ajobfamily", genJSONObject(jobInfo.get("jobfamily")));//职种
                    importInfo.put("ajobclass", genJSONObject(jobInfo.get("jobclass")));//职族
                    importInfo.put("ajobseq", genJSONObject(jobInfo.get("jobseq")));//序列
                    // The before and after class texts share the same long name, and a job with no
                    // name gets an empty string.
                    String jobAllClass = jobClassInfoMap.getOrDefault((Long) jobInfo.get("job"), "");
                    importInfo.put("bjobclasstext", jobAllClass);
                    importInfo.put("ajobclasstext", jobAllClass);
                }
            });
            return importSource;
        };
    }

    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> setRealityDate() {
        return importSource -> {
            importSource.forEach(temp -> {
                JSONObject jsonObject = temp.getJsonObject();
                // The imported plan date becomes both the transfer date and the actual date.
                Date date = jsonObject.getDate("plandate");
                jsonObject.put("transferdate", date);//转岗日期=生效日期=计划日期
                jsonObject.put("realitydate", date);//将计划日期保存至实际日期、异动日期
            });


            return importSource;
        };
    }

    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> genBillNo() {
        return importSource -> {
            // One empty bill object is built once and serves as the code-rule template for all
            // rows.
            DynamicObject dynamicObject = BatchTransferBillRepository.getServiceHelper().generateEmptyDynamicObject();
            importSource.forEach(temp -> {
                // Each row makes its own code-rule call and takes the first number it returns.
                List<String> billNumbers = CodeRuleServiceHelper.getNumbers("hdm_transferbatchentry", Collections.singletonList(dynamicObject));
                temp.getJsonObject().put("ebillno", billNumbers.get(0));
            });
            return importSource;
        };
    }

    /**
     * 设置关联的任免信息
     * 发文编号
     */
    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> setAppremoveInfo() {
        return importSource -> {
            importSource.forEach(temp -> {
                //发文编号获取数据
                String appDispatchNum = temp.getJsonObject().getString("appdispatchnum");
                JSONObject employee = temp.getJsonObject().getJSONObject("bemployee");
                Long employeeId = employee == null ? null : employee.getLong("id");
                // Rows without a before-transfer employee id are skipped; this includes rows that
                // had no roster match, since only a match writes bemployee.
                if (ObjectUtils.isEmpty(employeeId)) {
                    return;
                }
                DynamicObject appointRemoveRelObj = ITransferBillApplicationService.getInstance().getAppointRemoveRelObj(appDispatchNum, employeeId);
                // appremoverel is set, to the relation's id, only when a relation is found.
                if (!HRObjectUtils.isEmpty(appointRemoveRelObj)) {
                    temp.getJsonObject().put("appremoverel", JsonObjectUtil.genJSONObject.apply(appointRemoveRelObj.getLong("id")));
                }

            });
            return importSource;
        };
    }

    @Override
    public Map<String, String> getErmanfileMappingMap() {
        // Returns the shared static map itself rather than a copy, so any change made through it
        // affects every builder.
        return ermanfileMap;
    }
}
