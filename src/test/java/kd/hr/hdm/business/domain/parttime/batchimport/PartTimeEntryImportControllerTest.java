/*
 * Runs part-time entry import rows and checks what the controller resolves and which checks fail.
 * Each row is a JSON map whose base-data fields hold only a number. A clean row comes back with
 * ids, company, org leader, file and bill number filled. Failures are read from each row's
 * validate result, keyed by the check that raised them. The tests also show how far one failure
 * spreads: a failing step marks every row of the call, or only the rows of its slice when the
 * input is large.
 */
package kd.hr.hdm.business.domain.parttime.batchimport;

import static kd.hr.hdm.business.TestStore.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.hr.hdm.business.common.batch.EntryImportWrapper;
import kd.hr.hdm.business.domain.parttime.ParttimeTestData;

class PartTimeEntryImportControllerTest {

    @BeforeEach
    void load() {
        ParttimeTestData.load();
    }

    @Test
    void eachPositionTypeGetsIdsJobCompanyChargerAndBillNo() {
        List<EntryImportWrapper> rows = importEntry(entry("PT001", "岗位", "aposition", "POS-1"),
                entry("PT002", "标准岗位", "astdposition", "STD-1"), entry("PT001", "职位", "bjob", "JOB-1"));

        rows.forEach(row -> assertTrue(row.getValidateContext().getValidateResult().isEmpty(), row.getValidateContext().map2String()));
        JSONObject position = rows.get(0).getJsonObject();
        // POS-1 resolves to boid 2401, yet bjob is 2502, the job of version 2402, which is in
        // force on the row's effect date.
        assertEquals(2401L, id(position, "aposition"));
        assertEquals(2502L, id(position, "bjob"));
        // Company 2300 and leader 2101 are ORG-A's belongcompany and charger; partperson 2201 is
        // PT001's file.
        assertEquals(2300L, id(position, "acompany"));
        assertEquals(2701L, id(position, "affaction"));
        assertEquals(2201L, id(position, "partperson"));
        assertEquals(2101L, position.getJSONArray("aorgleader").getJSONObject(0).getLongValue("id"));
        assertNotNull(position.getString("billno"));
        // The standard-position row takes bjob from STD-1's job, 2501.
        assertEquals(2501L, id(rows.get(1).getJsonObject(), "bjob"));
    }

    @Test
    void unknownNumbersMissingTypeAndCrossingChangesGetTheirErrors() {
        // A crossing change on depemp 2122 (PT002) with the same effect date the rows use, so
        // every row for PT002 is expected to report bill TB-1.
        row("hpfs_perchgcross", "id", 2801, "billno", "TB-1", "depemp", 2122, "effectdate", ParttimeTestData.date("2027-01-01"), "status", "1010");
        JSONObject unknownOrg = entry("PT001", "岗位", "aposition", "POS-X");
        unknownOrg.put("aadminorg", number("ORG-X"));

        List<EntryImportWrapper> rows = importEntry(unknownOrg, entry("PT001", "职位", "bjob", "JOB-X"),
                entry("PT001", "标准岗位", "astdposition", "STD-X"), entry("PT001", null, null, null), entry("PT002", "岗位", "aposition", "POS-1"));

        assertTrue(errors(rows.get(0)).containsKey("orgNumber2Id"));
        assertTrue(errors(rows.get(0)).containsKey("positionNumber2Id"));
        assertTrue(errors(rows.get(1)).containsKey("jobNumber2Id"));
        assertTrue(errors(rows.get(2)).containsKey("stpositionNumber2Id"));
        // A row with no position type gets exactly one error key; no lookup error is added for it.
        assertEquals(Collections.singleton("apositiontype"), errors(rows.get(3)).keySet());
        assertTrue(errors(rows.get(4)).get("validateCross").contains("TB-1"));
    }

    @Test
    void everyRowOfAHeldPersonGetsTheCrossingError() {
        row("hpfs_perchgcross", "id", 2801, "billno", "TB-1", "depemp", 2122, "effectdate", ParttimeTestData.date("2027-01-01"), "status", "1010");

        List<EntryImportWrapper> rows = importEntry(entry("PT002", "岗位", "aposition", "POS-1"), entry("PT002", "职位", "bjob", "JOB-1"));

        rows.forEach(row -> assertTrue(errors(row).get("validateCross").contains("TB-1")));
    }

    @Test
    void aFailingStepMarksEveryRowOfItsImportOrSlice() {
        JSONObject unreadableDate = entry("PT001", "岗位", "aposition", "POS-1");
        unreadableDate.put("effectdate", "下月一日");
        // PT003 is not seeded and one row's effect date cannot be parsed. The test expects both
        // rows to be marked by the importEntry step rather than each getting its own error.
        importEntry(unreadableDate, entry("PT003", "标准岗位", "astdposition", "STD-1"))
                .forEach(row -> assertTrue(errors(row).containsKey("importEntry")));

        List<JSONObject> many = new ArrayList<>();
        for (int n = 0; n < 500; n++) {
            many.add(entry("PT001", "岗位", "aposition", "POS-1"));
        }
        many.get(0).put("effectdate", "下月一日");
        List<EntryImportWrapper> rows = PartTimeEntryImportController.getInstance().importEntry(many);
        // Rows 0 to 498 form one slice of 499 and share row 0's failure; row 499 falls in the next
        // slice and stays clean.
        assertTrue(errors(rows.get(498)).containsKey("importEntry"));
        assertTrue(errors(rows.get(499)).isEmpty());
    }

    private static List<EntryImportWrapper> importEntry(JSONObject... rows) {
        return PartTimeEntryImportController.getInstance().importEntry(List.of(rows));
    }

    private static JSONObject entry(String person, String type, String field, String number) {
        JSONObject row = new JSONObject();
        row.put("personnumber", person);
        row.put("affaction", number("PT-START"));
        row.put("effectdate", "2027-01-01");
        row.put("aadminorg", number("ORG-A"));
        row.put("apositiontype", type);
        // With a null field the row carries only the fixed fields, so no position-type base data
        // is set.
        if (field != null) {
            row.put(field, number(number));
        }
        return row;
    }

    private static JSONObject number(String number) {
        JSONObject baseData = new JSONObject();
        baseData.put("number", number);
        return baseData;
    }

    private static long id(JSONObject row, String field) {
        return row.getJSONObject(field).getLongValue("id");
    }

    private static Map<String, String> errors(EntryImportWrapper row) {
        return row.getValidateContext().getValidateResult();
    }
}
