/*
 * Drives the transfer entry import over a seeded store of nine persons, two real companies,
 * virtual orgs, positions, jobs, and grade and level schemes. No licence data is seeded, so a row
 * that passes every other check ends with only the validateLicence error, and the tests read that
 * as success. Some pre-checks stop a row before it is built: duplicates, missing fields, and dates
 * before a record's firstbsed. Lookups and post-build checks instead report alongside the licence
 * error. Large inputs must still get distinct bill numbers.
 */
package kd.hr.hdm.business.domain.transfer.batchimport;

import static kd.hr.hdm.business.TestStore.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.hr.hdm.business.common.batch.EntryImportWrapper;

class TransferEntryImportControllerTest {

    /**
     * Key of the licence check's error; in this store every row that reaches the check fails it.
     */
    private static final String LICENCE = "validateLicence";

    @BeforeEach
    void load() {
        DataStore.clear();
        for (int n = 1; n <= 9; n++) {
            person(n);
        }
        // Each company is its own belongcompany. ORG-A1 and the virtual ORG-V sit under CO-A,
        // ORG-B1 sits under CO-B, and ORG-C sits under the virtual company CO-V.
        org(3101, "CO-A", 3101, false);
        org(3102, "CO-B", 3102, false);
        org(3103, "CO-V", 3103, true);
        org(3111, "ORG-A1", 3101, false);
        org(3113, "ORG-B1", 3102, false);
        org(3114, "ORG-V", 3101, true);
        org(3115, "ORG-C", 3103, false);
        row("hbpm_positionhr", "id", 3201, "number", "POS-A1", "enable", "1");
        // POS-B1 and JOB-2 carry a firstbsed, so a plan date before it fails the business-field
        // date checks.
        row("hbpm_positionhr", "id", 3202, "number", "POS-B1", "enable", "1", "firstbsed", date("2026-01-01"));
        row("hbpm_stposition", "id", 3251, "number", "STD-1", "enable", "1");
        row("hbjm_jobhr", "id", 3301, "number", "JOB-1", "enable", "1");
        // JOB-2 names grade scheme GS-1 and level scheme LS-1. Grade G5 and level L3 lie inside
        // them, while GS-2 holds no grade.
        row("hbjm_jobhr", "id", 3302, "number", "JOB-2", "enable", "1", "jobgradescm", 3401, "joblevelscm", 3451, "firstbsed", date("2026-06-01"));
        row("hbjm_jobgradescm", "id", 3401, "number", "GS-1", "enable", "1");
        row("hbjm_jobgradescm", "id", 3402, "number", "GS-2", "enable", "1");
        row("hbjm_jobgrade", "id", 3411, "number", "G5", "jobgradescm", 3401, "enable", "1");
        row("hbjm_joblevelscm", "id", 3451, "number", "LS-1", "enable", "1");
        row("hbjm_joblevel", "id", 3461, "number", "L3", "joblevelscm", 3451, "enable", "1");
        row("hpfs_chgaction", "id", 1050, "number", "TRANS-IN", "name", "公司内调动", "isnewchgaction", "1");
        row("hpfs_chgaction", "id", 1060, "number", "TRANS-CROSS", "name", "跨公司调动", "isnewchgaction", "1");
        row("hpfs_newchgactionconfig", "number", "hdm_transfer_hpfs_new", "enable", "1");
    }

    @Test
    void eachPostPatternGetsIdsCompanyJobInfoAndBillNoThenTheLicenceRefuses() {
        // Removal record RM-1 belongs to person 1's employee, so the row naming it resolves
        // appremoverel 3631. The extra org row gives ORG-B1 charger 3701 for the leader field.
        row("hdm_appremoverel", "id", 3631, "appdispatchnum", "RM-1", "employee", employee(1));
        row("haos_adminorghr", "id", 3113, "charger", 3701);
        JSONObject position = entry(1, "TRANS-CROSS", "ORG-B1", "岗位", "aposition", "POS-B1", "aevaluationjob", "JOB-2", "ajobgrade", "G5", "ajoblevel", "L3");
        position.put("appdispatchnum", "RM-1");

        List<EntryImportWrapper> rows = importEntry(position, entry(2, "TRANS-IN", "ORG-A1", "标准岗位", "astposition", "STD-1"),
                entry(3, "TRANS-IN", "ORG-A1", "职位", "ajob", "JOB-1"));

        // Every row's only error is the licence check, so all earlier checks passed.
        rows.forEach(row -> assertEquals(Map.of(LICENCE, "未检查到许可人员"), errors(row)));
        JSONObject built = rows.get(0).getJsonObject();
        // Expected values, in order: the org, position and company of ORG-B1 and POS-B1; action
        // TRANS-CROSS; JOB-2 with its schemes; the named grade and level; the removal record; and
        // bdepemp 100012, which is depemp(1).
        assertEquals(List.of(3113L, 3202L, 3102L, 1060L, 3302L, 3401L, 3411L, 3451L, 3461L, 3631L, 100012L),
                ids(built, "aorg", "aposition", "acompany", "affaction", "aevaluationjob", "ajobgradescm", "ajobgrade", "ajoblevelscm", "ajoblevel",
                        "appremoverel", "bdepemp"));
        assertTrue(built.getString("ebillno").startsWith("HDM_TRANSFERBATCHENTRY-"));
        assertEquals(3701L, built.getJSONArray("arealityorgleader").getJSONObject(0).getLongValue("id"));
        assertEquals(List.of(3251L), ids(rows.get(1).getJsonObject(), "astposition"));
        // bjoborg 3101 is the hrbu of person 3's seeded job relation.
        assertEquals(List.of(3301L, 3101L), ids(rows.get(2).getJsonObject(), "ajob", "bjoborg"));
    }

    @Test
    void aSlashedPlanDateThatThePreCheckReadsReachesTheLicenceCheck() {
        JSONObject slashed = entry(1, "TRANS-IN", "ORG-A1", "岗位", "aposition", "POS-B1");
        // A slashed plan date still passes every check before the licence check.
        slashed.put("plandate", "2027/01/20");

        assertEquals(Map.of(LICENCE, "未检查到许可人员"), errors(importEntry(slashed).get(0)));
    }

    @Test
    void duplicatesMissingFieldsAndLaterFirstDatesStopTheRowBeforeBuilding() {
        JSONObject noDate = entry(4, "TRANS-IN", "ORG-A1", "岗位", "aposition", "POS-A1");
        noDate.remove("plandate");
        JSONObject positionLater = entry(5, "TRANS-IN", "ORG-A1", "岗位", "aposition", "POS-B1");
        positionLater.put("plandate", "2025-06-01");
        JSONObject evaluationJobLater = entry(6, "TRANS-IN", "ORG-A1", "标准岗位", "astposition", "STD-1", "aevaluationjob", "JOB-2");
        evaluationJobLater.put("plandate", "2026-03-01");

        List<EntryImportWrapper> rows = importEntry(entry(1, "TRANS-IN", "ORG-A1", "岗位", "aposition", "POS-A1"),
                entry(1, "TRANS-IN", "ORG-A1", "职位", "ajob", "JOB-1"), entry(2, "TRANS-IN", "ORG-A1", "岗位"), entry(3, "TRANS-IN", "ORG-A1", "职位"),
                noDate, positionLater, evaluationJobLater);

        // Each stopped row has exactly one error key and no licence error. Both rows of person 1
        // are repeats, and persons 2 and 3 lack the field their pattern needs. The last two plan
        // dates fall before the firstbsed of POS-B1 and of the evaluation job JOB-2.
        assertEquals(List.of(Set.of("repeat"), Set.of("repeat"), Set.of("aposition"), Set.of("ajob"), Set.of("plandate"),
                Set.of("validateBusinessFieldDate"), Set.of("validateBusinessFieldDate1")), rows.stream().map(row -> errors(row).keySet()).collect(Collectors.toList()));
        assertNull(rows.get(0).getJsonObject().get("ebillno"));
    }

    @Test
    void unknownNumbersOfEachHandlerAndGradesOutsideTheirSchemeAreReported() {
        // Unknown numbers do not stop a row: each row goes on to the licence check, and an unknown
        // org also leaves the company unresolved (getBelongCompany).
        List<EntryImportWrapper> rows = importEntry(
                entry(1, "TRANS-IN", "ORG-X", "岗位", "aposition", "POS-X", "aevaluationjob", "JOB-X", "ajobgradescm", "GS-X", "ajoblevelscm", "LS-X"),
                entry(2, "TRANS-IN", "ORG-A1", "标准岗位", "astposition", "STD-X", "ajobgradescm", "GS-1", "ajobgrade", "G-X", "ajoblevelscm", "LS-1", "ajoblevel", "L-X"),
                entry(3, "TRANS-IN", "ORG-A1", "职位", "ajob", "JOB-X", "ajobgradescm", "GS-2", "ajobgrade", "G5"),
                entry(4, "TRANS-X", "ORG-A1", "岗位", "aposition", "POS-A1"));

        assertTrue(errors(rows.get(0)).keySet().containsAll(Set.of("orgNumber2Id", "positionNumber2Id", "evaluationJobNumber2Id",
                "jobGradeScmNumber2Id", "jobLevelScmNumber2Id", "getBelongCompany", LICENCE)));
        assertTrue(errors(rows.get(1)).keySet().containsAll(Set.of("stpositionNumber2Id", "jobGradeNumber2Id", "jobLevelNumber2Id", LICENCE)));
        // G5 exists but lies in GS-1, so naming it under GS-2 is reported by jobGradeNumber2Id.
        assertTrue(errors(rows.get(2)).keySet().containsAll(Set.of("jobNumber2Id", "jobGradeNumber2Id", LICENCE)));
        // An unknown action is reported only by validateAffaction, beside the licence error.
        assertEquals(Set.of("validateAffaction", LICENCE), errors(rows.get(3)).keySet());
    }

    @Test
    void theEvaluationJobsSchemesFillTheRowAndOverrideTheFileWhenControlled() {
        // The row names GS-2 and G5, while its evaluation job JOB-2 uses GS-1 and LS-1. It is
        // serialized once and parsed for each import, so both runs start from the same input.
        String otherScheme = entry(1, "TRANS-CROSS", "ORG-B1", "岗位", "aposition", "POS-B1", "aevaluationjob", "JOB-2", "ajobgradescm", "GS-2",
                "ajobgrade", "G5").toJSONString();

        EntryImportWrapper free = importEntry(JSONObject.parseObject(otherScheme)).get(0);
        row("hdm_appconfig", "number", "evaluationjobisctr", "value", "1");
        EntryImportWrapper controlled = importEntry(JSONObject.parseObject(otherScheme)).get(0);

        // Without the evaluationjobisctr switch, the row keeps GS-2 (3402), gets JOB-2's LS-1
        // (3451) and fails G5 against GS-2. With the switch, GS-1 (3401) replaces GS-2 and G5
        // resolves to 3411.
        assertEquals(List.of(3402L, 3451L), ids(free.getJsonObject(), "ajobgradescm", "ajoblevelscm"));
        assertTrue(errors(free).containsKey("jobGradeNumber2Id"));
        assertEquals(List.of(3401L, 3411L), ids(controlled.getJsonObject(), "ajobgradescm", "ajobgrade"));
        assertEquals(Set.of(LICENCE), errors(controlled).keySet());
    }

    @Test
    void checksAfterBuildingReportCompanyRulesVirtualOrgsBillsInFlightCrossingChangesAndDates() {
        row("hdm_transferbatch", "id", 3601, "billno", "TB-BATCH-01");
        // Person 6 has bill 3611 inside batch 3601 and person 7 has the standalone bill 3612, so
        // their errors name the batch number and the bill number respectively.
        row("hdm_transferbasebill", "id", 3611, "billno", "TB-0001", "mid", 3601, "bdepemp", depemp(6), "transferstatus", "1", "transfertype", 1563784896172811264L);
        row("hdm_transferbasebill", "id", 3612, "billno", "TB-0002", "bdepemp", depemp(7), "transferstatus", "4", "transfertype", 1L);
        row("hpfs_chgaction", "id", 1099, "number", "QUIT", "name", "离职");
        // A quit crossing change for person 8 under action 1099, reported with its bill number by
        // the cross validate.
        row("hpfs_perchgcross", "billno", "QT-0001", "depemp", depemp(8), "effectdate", date("2027-02-01"), "affaction", 1099);
        // Person 9's plan and last-day dates lie before the depemp start date set in person(), and
        // the test expects both transfer date checks to fail.
        JSONObject early = entry(9, "TRANS-CROSS", "ORG-B1", "岗位", "aposition", "POS-A1");
        early.put("plandate", "2019-06-01");
        early.put("transferoutlastdate", "2019-05-31");

        List<EntryImportWrapper> rows = importEntry(entry(1, "TRANS-IN", "ORG-B1", "岗位", "aposition", "POS-B1"),
                entry(2, "TRANS-CROSS", "ORG-A1", "岗位", "aposition", "POS-B1"), entry(3, "TRANS-IN", "ORG-A1", "岗位", "aposition", "POS-A1"),
                entry(4, "TRANS-IN", "ORG-V", "岗位", "aposition", "POS-A1"), entry(5, "TRANS-CROSS", "ORG-C", "岗位", "aposition", "POS-A1"),
                entry(6, "TRANS-IN", "ORG-V", "职位", "ajob", "JOB-1"), entry(7, "TRANS-CROSS", "ORG-B1", "职位", "ajob", "JOB-1"),
                entry(8, "TRANS-CROSS", "ORG-B1", "职位", "ajob", "JOB-1"), early);

        // Person 1 moves within the company into ORG-B1 of CO-B, and person 2 moves across
        // companies into ORG-A1 of their own CO-A, so each breaks its action's company rule.
        // Person 3 repeats the current post exactly.
        assertEquals("公司内调动下，调入公司应等于调出公司", errors(rows.get(0)).get("acompany"));
        assertEquals("跨公司调动下，调入公司应不等于调出公司", errors(rows.get(1)).get("acompany"));
        assertTrue(errors(rows.get(2)).containsKey("validateInAndOutAllInfoWhetherEquals"));
        // ORG-V is itself virtual, while ORG-C is real but belongs to the virtual company CO-V.
        assertTrue(errors(rows.get(3)).containsKey("checkOrgIsVirtualOrg"));
        assertTrue(errors(rows.get(4)).containsKey("checkCompanyIsVirtualOrg"));
        assertTrue(errors(rows.get(5)).get("checkRepeatInDb").contains("批量调动单据编号为TB-BATCH-01"));
        assertTrue(errors(rows.get(6)).get("checkRepeatInDb").contains("调动单据编码为TB-0002"));
        assertTrue(errors(rows.get(7)).get("excuteBatchPersonChangeCrossValidate").contains("离职单据编号为QT-0001"));
        assertTrue(errors(rows.get(8)).keySet().containsAll(Set.of("validateTransferDate_1", "validateTransferDate_2")));
        // These post-build checks add their errors without replacing the licence error.
        rows.forEach(row -> assertTrue(errors(row).containsKey(LICENCE)));
    }

    @Test
    void moreThan499RowsAreCheckedAndBuiltInSlicesOnThePool() {
        List<JSONObject> source = new ArrayList<>();
        // Persons 10 to 529 give 520 rows, each a cross-company move to ORG-B1 and POS-B1, and the
        // distinct bill numbers show that numbering does not repeat however the rows are split.
        for (int n = 10; n < 530; n++) {
            person(n);
            source.add(entry(n, "TRANS-CROSS", "ORG-B1", "岗位", "aposition", "POS-B1"));
        }

        List<EntryImportWrapper> rows = TransferEntryImportController.getInstance().importEntry(source);

        assertEquals(520, rows.stream().filter(row -> errors(row).keySet().equals(Set.of(LICENCE))
                && ids(row.getJsonObject(), "aposition").equals(List.of(3202L))).count());
        assertEquals(520, rows.stream().map(row -> row.getJsonObject().getString("ebillno")).distinct().count());
    }

    /** 人员 n：员工、任职、主任职岗位（ORG-A1、CO-A、POS-A1）、档案（工号 Pn）、职位任职（JOB-1） */
    private static void person(int n) {
        // For n = 1 this gives person 100011, depemp 100012, employee 100013, primary post 100014,
        // file 100015 and job relation 100016. The step of 10 keeps each person's six ids apart
        // from the next person's.
        long base = 100000 + 10L * n;
        row("hrpi_person", "id", base + 1, "number", "P" + n, "name", "人员" + n);
        row("hrpi_depemp", "id", depemp(n), "employee", employee(n), "startdate", date("2020-01-01"));
        // Every person's primary post is ORG-A1, CO-A and POS-A1, the out side each transfer is
        // compared against.
        row("hrpi_empposorgrel", "id", base + 4, "isprimary", "1", "adminorg", 3111, "company", 3101, "position", 3201);
        row("hspm_ermanfile", "id", base + 5, "number", "P" + n, "person", base + 1, "employee", employee(n), "depemp", depemp(n),
                "empposrel", base + 4, "businessstatus", "1");
        row("hrpi_empjobrel", "id", base + 6, "employee", employee(n), "hrbu", 3101, "job", 3301);
    }

    private static long employee(int n) {
        return 100003 + 10L * n;
    }

    /**
     * Matches the depemp id person() writes, base + 2; for n = 6 it is 100062.
     */
    private static long depemp(int n) {
        return 100002 + 10L * n;
    }

    private static void org(long id, String number, long company, boolean virtual) {
        row("haos_adminorghr", "id", id, "number", number, "name", number, "enable", "1", "belongcompany", company, "isvirtualorg", virtual);
    }

    /**
     * fieldNumbers holds field and number pairs; an odd count makes fieldNumbers[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private static JSONObject entry(int person, String action, String org, String pattern, String... fieldNumbers) {
        JSONObject row = new JSONObject();
        row.put("personnumber", "P" + person);
        row.put("affaction", number(action));
        row.put("transferreason", number("TR01"));
        row.put("aorg", number(org));
        row.put("amanagescope", number("MS01"));
        row.put("postpattern", pattern);
        row.put("abaselocation", number("BL01"));
        row.put("plandate", "2027-01-01");
        for (int i = 0; i < fieldNumbers.length; i += 2) {
            row.put(fieldNumbers[i], number(fieldNumbers[i + 1]));
        }
        return row;
    }

    private static JSONObject number(String number) {
        JSONObject baseData = new JSONObject();
        baseData.put("number", number);
        return baseData;
    }

    private static List<EntryImportWrapper> importEntry(JSONObject... rows) {
        return TransferEntryImportController.getInstance().importEntry(List.of(rows));
    }

    /**
     * Reads the id of each named base-data field in order. A field absent from the row makes
     * getJSONObject return null, and the call then throws.
     */
    private static List<Long> ids(JSONObject row, String... fields) {
        List<Long> ids = new ArrayList<>();
        for (String field : fields) {
            ids.add(row.getJSONObject(field).getLong("id"));
        }
        return ids;
    }

    private static Map<String, String> errors(EntryImportWrapper row) {
        return row.getValidateContext().getValidateResult();
    }

    private static Date date(String text) {
        return DynamicObject.toDate(text);
    }
}
