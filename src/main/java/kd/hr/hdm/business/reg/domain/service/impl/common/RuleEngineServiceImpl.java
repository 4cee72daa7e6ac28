/*
 * Builds input payloads for a business-rule engine from employee file records, then returns each
 * file's engine result for two scenes: an early-warning level near the pre-regularization date,
 * and a list of probation-exception results. The public list-based methods filter or group the
 * files and pass ids to the id-based methods. Those call buildInputParamsMaps, which loads each
 * employee file and follows its references to position, job, standard position and job relation
 * records, plus workplace, contract or trial-period records when the scene asks for them, all
 * keyed by employee file id. Engine results are matched back to ids by list position.
 */
package kd.hr.hdm.business.reg.domain.service.impl.common;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.service.brm.IBRMRuleEngineService;
import kd.hr.hdm.business.domain.service.hlcm.IHLCMService;
import kd.hr.hdm.business.domain.service.hrpi.IHRPIService;
import kd.hr.hdm.business.reg.domain.service.common.IRuleEngineService;

/**
 * 规则引擎服务实现类
 *
 */
public class RuleEngineServiceImpl implements IRuleEngineService {

    private static final Log LOGGER = LogFactory.getLog(RuleEngineServiceImpl.class);

    /**
     * Scene number for the pre-regularization-date warning; its payloads carry trial-period data
     * but no workplace or contract data.
     */
    private static final String HPB_REGNEARPREDATE_SCENE = "hpb_regnearpredate";

    /**
     * Scene number for probation exceptions; its payloads carry workplace and contract data but no
     * trial-period data.
     */
    private static final String HPB_PROBATIONEXCEPTION_SCENE = "hpb_probationexception";

    /**
     * Keeps only files with a non-empty org number, then passes their ids on. The call goes
     * through the instance returned by IRuleEngineService.getInstance(), not directly to this
     * object's method.
     */
    @Override
    public Map<Long, String> batchCallRegNearPreDateRuleEngine(List<DynamicObject> erManFileDys) {
        if (CollectionUtils.isEmpty(erManFileDys)) {
            return new HashMap<>(0);
        }

        // If every file lacks an org number, this list is empty and the id-based method returns an
        // empty map.
        List<Long> erManFileIds = erManFileDys.stream()
                .filter(erManFile -> !HRObjectUtils.isEmpty(erManFile.getString("org.number")))
                .map(erManFile -> erManFile.getLong("id"))
                .collect(Collectors.toList());
        return IRuleEngineService.getInstance().batchCallRegNearPreDateRuleEngineByErManFileIds(erManFileIds);
    }

    /**
     * Returns a map from employee file id to early-warning level; ids with no level are absent,
     * and an empty or null id list gives an empty map.
     */
    @Override
    public Map<Long, String> batchCallRegNearPreDateRuleEngineByErManFileIds(List<Long> erManFileIds) {
        if (CollectionUtils.isEmpty(erManFileIds)) {
            return new HashMap<>(0);
        }

        LOGGER.info("batchCallRegNearPreDateRuleEngineByErManFileIds erManFileIds:{}", JSON.toJSONString(erManFileIds));

        // The flags request trial-period data and leave out workplace and contract data, matching
        // what this scene's payload needs.
        List<Map<String, Object>> inputParamsMaps = buildInputParamsMaps(erManFileIds, HPB_REGNEARPREDATE_SCENE, false, false, true);
        List<Map<String, Object>> results = IBRMRuleEngineService.getInstance().batchCallRuleEngine(inputParamsMaps, true);
        if (CollectionUtils.isEmpty(results)) {
            LOGGER.error("batchCallRegNearPreDateRuleEngineByErManFileIds results is empty");
            return new HashMap<>(0);
        }

        // The i-th result is paired with the i-th id, so the results list must hold at least as
        // many entries as there are inputs. Duplicate ids keep the level from their last position.
        Map<Long, String> earlyWarnLevelMap = new HashMap<>(inputParamsMaps.size());
        for (int i = 0; i < inputParamsMaps.size(); i++) {
            Map<String, Object> result = results.get(i);
            // A null result or a missing "earlywarnlevel" key both yield null; any other value
            // becomes its string form, so an Integer 2 becomes "2".
            String earlyWarnLevel = result != null ? Optional.ofNullable(result.get("earlywarnlevel")).map(Object::toString).orElse(null) : null;
            // Null and empty levels are skipped, so callers can treat a missing key as "no
            // warning".
            if (HRStringUtils.isNotEmpty(earlyWarnLevel)) {
                earlyWarnLevelMap.put(erManFileIds.get(i), earlyWarnLevel);
            }
        }

        LOGGER.info("batchCallRegNearPreDateRuleEngineByErManFileIds earlyWarnLevelMap:{}", JSON.toJSONString(earlyWarnLevelMap));

        return earlyWarnLevelMap;
    }

    /**
     * Groups files by org number and calls the engine once per group, then merges the per-group
     * maps. For example, files A and C in org X and B in org Y give two calls, [A, C] and [B].
     * Files with an empty org number are dropped.
     */
    @Override
    public Map<Long, List<Map<String, Object>>> batchCallProbationExceptionRuleEngineList(List<DynamicObject> erManFileDys) {
        if (CollectionUtils.isEmpty(erManFileDys)) {
            return new HashMap<>(0);
        }

        Map<String, List<Long>> erManFileIdsMap = erManFileDys.stream()
                .filter(erManFile -> !HRObjectUtils.isEmpty(erManFile.getString("org.number")))
                .collect(Collectors.groupingBy(erManFile -> erManFile.getString("org.number"), Collectors.mapping(erManFile -> (Long) erManFile.get("id"), Collectors.toList())));
        Map<Long, List<Map<String, Object>>> resultMap = new HashMap<>(erManFileIdsMap.size());
        // Calls this object's id-based method directly. putAll lets a later group overwrite an id
        // only if that id appears under two org numbers.
        erManFileIdsMap.values().forEach(fileIds -> resultMap.putAll(batchCallProbationExceptionRuleEngineListByErManFileIds(fileIds)));
        return resultMap;
    }

    /**
     * Returns a map from employee file id to the list of result maps the engine produced for that
     * file; an empty id list is logged as an error and gives an empty map.
     */
    @Override
    public Map<Long, List<Map<String, Object>>> batchCallProbationExceptionRuleEngineListByErManFileIds(List<Long> erManFileIds) {
        if (CollectionUtils.isEmpty(erManFileIds)) {
            LOGGER.error("batchCallProbationExceptionRuleEngineListByErManFileIds erManFileIds is empty");
            return new HashMap<>(0);
        }

        LOGGER.info("batchCallProbationExceptionRuleEngineListByErManFileIds erManFileIds:{}", JSON.toJSONString(erManFileIds));

        // Requests workplace and contract data but no trial-period data for this scene's payloads.
        List<Map<String, Object>> inputParamsMaps = buildInputParamsMaps(erManFileIds, HPB_PROBATIONEXCEPTION_SCENE, true, true, false);
        List<List<Map<String, Object>>> results = IBRMRuleEngineService.getInstance().batchCallRuleEngineResultList(inputParamsMaps, false);
        if (CollectionUtils.isEmpty(results)) {
            LOGGER.error("batchCallProbationExceptionRuleEngineListByErManFileIds results is empty");
            return new HashMap<>(0);
        }

        Map<Long, List<Map<String, Object>>> resultMap = new HashMap<>(inputParamsMaps.size());
        // Pairs results with ids by position, as in the early-warning method; an entry from the
        // results list is stored as is, even if it is null.
        for (int i = 0; i < inputParamsMaps.size(); i++) {
            resultMap.put(erManFileIds.get(i), results.get(i));
        }

        return resultMap;
    }


    /**
     * Loads every related record in bulk before building payloads, so each record type costs one
     * query rather than one per file. Files load first because every later map is derived from
     * them. The position, job and standard-position maps depend on the employee-position relation
     * map. Optional maps stay empty when their flag is false.
     */
    private List<Map<String, Object>> buildInputParamsMaps(List<Long> erManFileIds, String sceneNumber, boolean hasWorkplace, boolean hasContract, boolean hasTrailPeriod) {
        Map<Long, DynamicObject> erManFileMap = getErManFileMap(erManFileIds);
        Map<Long, DynamicObject> empPosOrgElMap = getEmpPosOrgElMap(erManFileMap);
        Map<Long, DynamicObject> empPosOrgElJobMap = getEmpPosOrgElJobMap(empPosOrgElMap);
        Map<Long, DynamicObject> empPosOrgElPositionMap = getEmpPosOrgElPositionMap(empPosOrgElMap);
        Map<Long, DynamicObject> empPosOrgElStdPositionMap = getEmpPosOrgElStdPositionMap(empPosOrgElMap);
        Map<Long, DynamicObject> empJobRelMap = getEmpJobRelMap(erManFileMap);

        int size = erManFileIds.size();
        Map<Long, DynamicObject> workplaceMap = new HashMap<>(size);
        if (hasWorkplace) {
            workplaceMap.putAll(getWorkplaceMap(erManFileMap));
        }
        Map<Long, DynamicObject> contractMap = new HashMap<>(size);
        if (hasContract) {
            contractMap.putAll(getContractMap(erManFileMap));
        }
        Map<Long, DynamicObject> trailPeriodMap = new HashMap<>(size);
        if (hasTrailPeriod) {
            trailPeriodMap.putAll(getTrailPeriodMap(erManFileMap));
        }

        // Builds exactly one payload per id, in input order, including duplicate ids and ids whose
        // file was not found. A missing file leaves out both "hspm_ermanfile" and "buNumber".
        return erManFileIds.stream().map(erManFileId -> {
            Map<String, Object> inputParamsMap = new HashMap<>(16);
            inputParamsMap.put("bizApp", "hpb");
            inputParamsMap.put("sceneNumber", sceneNumber);
            // The id is sent as a decimal string, so 1001L becomes "1001", letting each payload be
            // traced back to its file.
            inputParamsMap.put("serialNumber", erManFileId + "");
            Map<String, Object> inputParams = new HashMap<>(16);
            DynamicObject erManFileDy = erManFileMap.get(erManFileId);
            if (!HRObjectUtils.isEmpty(erManFileDy)) {
                inputParams.put("hspm_ermanfile", erManFileDy);
                // The business-unit number is read from the freshly loaded file, not from the
                // caller's objects.
                inputParamsMap.put("buNumber", erManFileDy.getString("org.number"));
            }
            DynamicObject empPosOrgElDy = empPosOrgElMap.get(erManFileId);
            if (!HRObjectUtils.isEmpty(empPosOrgElDy)) {
                inputParams.put("hrpi_empposorgrel", empPosOrgElDy);
            }

            DynamicObject empPosOrgElJobDy = empPosOrgElJobMap.get(erManFileId);
            if (!HRObjectUtils.isEmpty(empPosOrgElJobDy)) {
                inputParams.put("hbjm_jobhr", empPosOrgElJobDy);
            }

            DynamicObject empPosOrgElPositionDy = empPosOrgElPositionMap.get(erManFileId);
            if (!HRObjectUtils.isEmpty(empPosOrgElPositionDy)) {
                inputParams.put("hbpm_positionhr", empPosOrgElPositionDy);
            }

            DynamicObject empPosOrgElStdPositionDy = empPosOrgElStdPositionMap.get(erManFileId);
            if (!HRObjectUtils.isEmpty(empPosOrgElStdPositionDy)) {
                inputParams.put("hbpm_stposition", empPosOrgElStdPositionDy);
            }

            DynamicObject empJobRelDy = empJobRelMap.get(erManFileId);
            if (!HRObjectUtils.isEmpty(empJobRelDy)) {
                inputParams.put("hrpi_empjobrel", empJobRelDy);
            }

            if (hasWorkplace) {
                DynamicObject workplaceDy = workplaceMap.get(erManFileId);
                if (!HRObjectUtils.isEmpty(workplaceDy)) {
                    inputParams.put("hbss_workplace", workplaceDy);
                }
            }

            if (hasContract) {
                DynamicObject contractDy = contractMap.get(erManFileId);
                if (!HRObjectUtils.isEmpty(contractDy)) {
                    inputParams.put("hlcm_contract", contractDy);
                }
            }

            if (hasTrailPeriod) {
                DynamicObject trailPeriodDy = trailPeriodMap.get(erManFileId);
                if (!HRObjectUtils.isEmpty(trailPeriodDy)) {
                    inputParams.put("hrpi_trialperiod", trailPeriodDy);
                }
            }

            // Entity records are nested under "inputParams", keyed by entity name; any record that
            // could not be found is simply left out of this map rather than set to null.
            inputParamsMap.put("inputParams", inputParams);

            return inputParamsMap;
        }).collect(Collectors.toList());
    }

    /**
     * Finds one contract per employee file through the person number. Contract ids are first
     * fetched by employee numbers, then the contract records are reloaded with the period fields.
     */
    private Map<Long, DynamicObject> getContractMap(Map<Long, DynamicObject> erManFileMap) {
        if (erManFileMap.isEmpty()) {
            return new HashMap<>(0);
        }

        // When two files share a person number, the last file id wins, so only that file receives
        // the contract.
        Map<String, Long> empNumberMap = erManFileMap.values()
                .stream()
                .collect(Collectors.toMap(dy -> dy.getString("person.number"), dy -> dy.getLong("id"), (v1, v2) -> v2));
        IHLCMService ihlcmService = IHLCMService.getInstance();
        List<Map<String, Object>> contractMaps = ihlcmService.queryContractByEmpNumbers(new ArrayList<>(empNumberMap.keySet()));
        if (contractMaps == null || contractMaps.size() == 0) {
            return new HashMap<>(0);
        }
        // Only the ids from the first lookup are used; the contract fields come from the second
        // query on hlcm_contract.
        List<Object> contractIds = contractMaps.stream()
                .map(contract -> contract.get("id"))
                .collect(Collectors.toList());
        //查询合同数据
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hlcm_contract");
        DynamicObject[] contracts = serviceHelper.query(String.join(",", "periodunit", "period", "person", "periodtype"),
                new QFilter[]{new QFilter("id", "in", contractIds)});
        if (contracts.length == 0) {
            return new HashMap<>(0);
        }
        // The result is keyed by file id through the contract's person number. If a person has
        // several contracts, the last one in the query result wins.
        return Arrays.stream(contracts)
                .collect(Collectors.toMap(dy -> empNumberMap.get(dy.getString("person.number")), dy -> dy, (v1, v2) -> v2));
    }

    /**
     * Resolves each file's workplace in three steps: file to employee, employee to agreed work
     * location from the contract work-location records, then location id to the hbss_workplace
     * record holding its country.
     */
    private Map<Long, DynamicObject> getWorkplaceMap(Map<Long, DynamicObject> erManFileMap) {
        if (erManFileMap.isEmpty()) {
            return new HashMap<>(0);
        }

        // Keyed by file id, so files sharing an employee each keep their own entry and both
        // receive the same workplace.
        Map<Long, Long> employeeIdMap = erManFileMap.values()
                .stream()
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("employee.id"), (v1, v2) -> v2));
        IHRPIService ihrpiService = IHRPIService.getInstance();
        DynamicObject[] contrWorkLocDys = ihrpiService.listFieldsFilterInfo(String.join(",", "agreedlocation", "employee"),
                new QFilter("employee.id", "in", employeeIdMap.values()),
                "hrpi_contrworkloc");
        if (contrWorkLocDys.length == 0) {
            return new HashMap<>(0);
        }

        // If an employee has several work-location records, the last agreed location read wins.
        Map<Long, Long> contrWorkLocIdMap = Arrays.stream(contrWorkLocDys)
                .collect(Collectors.toMap(dy -> dy.getLong("employee.id"), dy -> dy.getLong("agreedlocation.id"), (v1, v2) -> v2));
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbss_workplace");
        DynamicObject[] workplaceDys = serviceHelper.query("country", new QFilter[]{new QFilter("id", "in", new ArrayList<>(contrWorkLocIdMap.values()))});
        if (workplaceDys.length == 0) {
            return new HashMap<>(0);
        }

        Map<Long, DynamicObject> workplaceDyMap = Arrays.stream(workplaceDys).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (v1, v2) -> v2));
        Map<Long, DynamicObject> workplaceMap = new HashMap<>(workplaceDyMap.size());
        // Joins the three lookups. For example, file 1 → employee 10 → location 500 → workplace
        // 500. A file is absent if any step finds nothing.
        employeeIdMap.forEach((erManFileId, employeeId) -> {
            DynamicObject workplace = workplaceDyMap.get(contrWorkLocIdMap.get(employeeId));
            if (!HRObjectUtils.isEmpty(workplace)) {
                workplaceMap.put(erManFileId, workplace);
            }
        });

        return workplaceMap;

    }

    /**
     * Loads trial-period records holding the pre-regularization date for the files' employees,
     * keyed back to file id.
     */
    private Map<Long, DynamicObject> getTrailPeriodMap(Map<Long, DynamicObject> erManFileMap) {
        if (erManFileMap.isEmpty()) {
            return new HashMap<>(0);
        }

        // Keyed by employee id, unlike the workplace lookup, so when two files share an employee
        // only the last file id receives the trial period.
        Map<Long, Long> employeeIdMap = erManFileMap.values()
                .stream()
                .collect(Collectors.toMap(dy -> dy.getLong("employee.id"), dy -> dy.getLong("id"), (v1, v2) -> v2));
        IHRPIService instance = IHRPIService.getInstance();
        DynamicObject[] trailPeriodDys = instance.listFieldsFilterInfo(String.join(",", "preregulardate", "employee"),
                new QFilter("employee.id", "in", employeeIdMap.keySet()),
                "hrpi_trialperiod");
        if (trailPeriodDys.length == 0) {
            return new HashMap<>(0);
        }

        // If an employee has several trial-period records, the last one in the query result wins.
        return Arrays.stream(trailPeriodDys)
                .collect(Collectors.toMap(dy -> employeeIdMap.get(dy.getLong("employee.id")), dy -> dy, (v1, v2) -> v2));
    }

    /**
     * Loads each employee's job relation with its job level, grade, sequence, class and family
     * fields, keyed back to file id. When two files share an employee, only the last file keeps
     * it.
     */
    private Map<Long, DynamicObject> getEmpJobRelMap(Map<Long, DynamicObject> erManFileMap) {
        if (erManFileMap.isEmpty()) {
            return new HashMap<>(0);
        }

        Map<Long, Long> employeeIdMap = erManFileMap.values()
                .stream()
                .collect(Collectors.toMap(dy -> dy.getLong("employee.id"), dy -> dy.getLong("id"), (v1, v2) -> v2));
        IHRPIService ihrpiService = IHRPIService.getInstance();
        DynamicObject[] empJobRelDys = ihrpiService.listFieldsFilterInfo(String.join(",",
                        "joblevel", "jobgrade", "job", "joblevelscm",
                        "jobgradescm", "hrbu", "jobseq", "jobscm",
                        "jobclass", "jobfamily", "employee"),
                new QFilter("employee.id", "in", employeeIdMap.keySet()),
                "hrpi_empjobrel");
        if (empJobRelDys.length == 0) {
            return new HashMap<>(0);
        }
        // With several job relations for one employee, the last one read wins.
        return Arrays.stream(empJobRelDys)
                .collect(Collectors.toMap(dy -> employeeIdMap.get(dy.getLong("employee.id")), dy -> dy, (v1, v2) -> v2));
    }

    /**
     * Looks up the standard position named by each file's employee-position relation and returns
     * it keyed by file id. Files whose standard position is not found are left out.
     */
    private Map<Long, DynamicObject> getEmpPosOrgElStdPositionMap(Map<Long, DynamicObject> empPosOrgElMap) {
        if (empPosOrgElMap == null || empPosOrgElMap.isEmpty()) {
            return new HashMap<>(0);
        }
        Map<Long, Long> empPosRelStdPositionIdMap = new HashMap<>(empPosOrgElMap.size());
        // Several files may point at the same standard position; each of them then maps to the
        // same record.
        empPosOrgElMap.forEach((erManFileId, empPosOrgElDy) -> empPosRelStdPositionIdMap.put(erManFileId, empPosOrgElDy.getLong("stdposition.id")));
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_stposition");
        DynamicObject[] empPosRelStdPositionDys = serviceHelper.query(String.join(",", "positionclassify", "positiontype"),
                new QFilter[]{new QFilter("id", "in", empPosRelStdPositionIdMap.values())});
        if (empPosRelStdPositionDys.length == 0) {
            return new HashMap<>(0);
        }
        Map<Long, DynamicObject> empPosRelStdPositionDyMap = Arrays.stream(empPosRelStdPositionDys)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (v1, v2) -> v2));

        Map<Long, DynamicObject> empPosRelStdPositionMap = new HashMap<>(empPosOrgElMap.size());
        empPosRelStdPositionIdMap.forEach((erManFileId, empPosRelStdPositionId) -> {
            DynamicObject empPosRelStdPositionDy = empPosRelStdPositionDyMap.get(empPosRelStdPositionId);
            if (!HRObjectUtils.isEmpty(empPosRelStdPositionDy)) {
                empPosRelStdPositionMap.put(erManFileId, empPosRelStdPositionDy);
            }
        });

        return empPosRelStdPositionMap;
    }

    /**
     * Same lookup pattern as the standard-position map, applied to the relation's position id and
     * the hbpm_positionhr fields such as key position, leader and sensitivity flags.
     */
    private Map<Long, DynamicObject> getEmpPosOrgElPositionMap(Map<Long, DynamicObject> empPosOrgElMap) {
        if (empPosOrgElMap == null || empPosOrgElMap.isEmpty()) {
            return new HashMap<>(0);
        }
        Map<Long, Long> empPosRelPositionIdMap = new HashMap<>(empPosOrgElMap.size());
        empPosOrgElMap.forEach((erManFileId, empPosOrgElDy) -> empPosRelPositionIdMap.put(erManFileId, empPosOrgElDy.getLong("position.id")));
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_positionhr");
        DynamicObject[] empPosRelPositionDys = serviceHelper.query(String.join(",", "group", "positionclassify", "positiontype",
                        "keyposition", "isleader", "deputytype", "issensitive"),
                new QFilter[]{new QFilter("id", "in", empPosRelPositionIdMap.values())});
        if (empPosRelPositionDys.length == 0) {
            return new HashMap<>(0);
        }
        Map<Long, DynamicObject> empPosRelPositionDyMap = Arrays.stream(empPosRelPositionDys)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (v1, v2) -> v2));

        // Sized to the relation map, since at most one position is stored per file id.
        Map<Long, DynamicObject> empPosRelPositionMap = new HashMap<>(empPosOrgElMap.size());
        empPosRelPositionIdMap.forEach((erManFileId, empPosRelPositionId) -> {
            DynamicObject empPosRelPositionDy = empPosRelPositionDyMap.get(empPosRelPositionId);
            if (!HRObjectUtils.isEmpty(empPosRelPositionDy)) {
                empPosRelPositionMap.put(erManFileId, empPosRelPositionDy);
            }
        });

        return empPosRelPositionMap;
    }

    /**
     * Same lookup pattern again, resolving the relation's job id to the hbjm_jobhr record with its
     * job scheme, sequence, family and class.
     */
    private Map<Long, DynamicObject> getEmpPosOrgElJobMap(Map<Long, DynamicObject> empPosOrgElMap) {
        if (empPosOrgElMap == null || empPosOrgElMap.isEmpty()) {
            return new HashMap<>(0);
        }
        Map<Long, Long> empPosRelJobIdMap = new HashMap<>(empPosOrgElMap.size());
        empPosOrgElMap.forEach((erManFileId, empPosOrgElDy) -> empPosRelJobIdMap.put(erManFileId, empPosOrgElDy.getLong("job.id")));
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobhr");
        DynamicObject[] empPosRelJobDys = serviceHelper.query(String.join(",", "jobscm", "jobseq", "jobfamily", "jobclass"),
                new QFilter[]{new QFilter("id", "in", empPosRelJobIdMap.values())});
        if (empPosRelJobDys.length == 0) {
            return new HashMap<>(0);
        }
        Map<Long, DynamicObject> empPosRelJobDyMap = Arrays.stream(empPosRelJobDys)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (v1, v2) -> v2));

        Map<Long, DynamicObject> empPosRelJobMap = new HashMap<>(empPosOrgElMap.size());
        empPosRelJobIdMap.forEach((erManFileId, empPosRelJobId) -> {
            DynamicObject empPosRelJobDy = empPosRelJobDyMap.get(empPosRelJobId);
            if (!HRObjectUtils.isEmpty(empPosRelJobDy)) {
                empPosRelJobMap.put(erManFileId, empPosRelJobDy);
            }
        });

        return empPosRelJobMap;

    }

    /**
     * Bulk-loads the employee files with the reference fields later steps need (org, person,
     * employee, empposrel). Ids not found are absent from the map, and duplicate ids collapse to
     * one entry.
     */
    private Map<Long, DynamicObject> getErManFileMap(List<Long> erManFileIds) {
        if (CollectionUtils.isEmpty(erManFileIds)) {
            return new HashMap<>(0);
        }
        IHRPIService ihrpiService = IHRPIService.getInstance();
        DynamicObject[] erManFileDys = ihrpiService.listFieldsFilterInfo(String.join(",", "empgroup", "org", "dependency",
                "affiliateadminorg", "hbsscmpemp", "empposrel", "person", "employee"),
                new QFilter("id", "in", erManFileIds),
                "hspm_ermanfile");
        if (erManFileDys.length == 0) {
            return new HashMap<>(0);
        }
        return Arrays.stream(erManFileDys).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (v1, v2) -> v2));
    }

    /**
     * Resolves each file's empposrel reference to the full employee-position relation record. The
     * company, job, position and standard-position ids read later come from here.
     */
    private Map<Long, DynamicObject> getEmpPosOrgElMap(Map<Long, DynamicObject> erManFileMap) {
        if (erManFileMap == null || erManFileMap.isEmpty()) {
            return new HashMap<>(0);
        }

        // Keyed by file id, so two files referencing the same relation both receive it.
        Map<Long, Long> empPosRelIdMap = erManFileMap.values()
                .stream()
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("empposrel.id"), (v1, v2) -> v2));

        IHRPIService ihrpiService = IHRPIService.getInstance();
        DynamicObject[] empPosOrgRelDys = ihrpiService.listFieldsFilterInfo(String.join(",",
                "company", "job", "position", "stdposition", "postype", "adminorg", "cmpemp", "workplace", "apositiontype"),
                new QFilter("id", "in", empPosRelIdMap.values()),
                "hrpi_empposorgrel");
        if (empPosOrgRelDys.length == 0) {
            return new HashMap<>(0);
        }

        Map<Long, DynamicObject> empPosRelDyMap = Arrays.stream(empPosOrgRelDys)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (v1, v2) -> v2));

        Map<Long, DynamicObject> empPosRelMap = new HashMap<>(empPosRelDyMap.size());
        // Files whose relation id matches no loaded record are left out, so the dependent job,
        // position and standard-position maps also have no entry for them.
        empPosRelIdMap.forEach((erManFileId, empPosRelId) -> {
            DynamicObject empPosRelDy = empPosRelDyMap.get(empPosRelId);
            if (!HRObjectUtils.isEmpty(empPosRelDy)) {
                empPosRelMap.put(erManFileId, empPosRelDy);
            }
        });

        return empPosRelMap;

    }
}
