/*
 * Exercises the regularization side of an employee quit and of its revocation against the
 * DataStore. executePersonQuit takes one employee's quit data: with an open bill it closes the
 * bill, its workflow and its change record; without a bill it rejects the probation.
 * executePersonQuitRevoke takes a list of employees and reopens what was rejected. Each test
 * checks stored rows, regtrace counts and sent change messages, not just the returned success
 * flag.
 */
package kd.hr.hdm.business.application.reg.service.impl;

import static kd.hr.hdm.business.TestStore.find;
import static kd.hr.hdm.business.TestStore.row;
import static kd.hr.hdm.business.reg.RegTestData.PROBATION;
import static kd.hr.hdm.business.reg.RegTestData.QUIT;
import static kd.hr.hdm.business.reg.RegTestData.bill;
import static kd.hr.hdm.business.reg.RegTestData.current;
import static kd.hr.hdm.business.reg.RegTestData.day;
import static kd.hr.hdm.business.reg.RegTestData.days;
import static kd.hr.hdm.business.reg.RegTestData.employee;
import static kd.hr.hdm.business.reg.RegTestData.perChgMessages;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.application.reg.service.IRegBillServiceForQuit;

class RegBillServiceForQuitImplTest {

    @BeforeEach
    void clear() {
        // The store is static, so it is cleared before each test. Employees 1 and 2 are then set
        // up in probation, and the quit(n) and bill(n, ...) helpers refer to them by the same n.
        DataStore.clear();
        employee(1, PROBATION);
        employee(2, PROBATION);
    }

    /**
     * Sends quit data for employee n: quit(1) passes employee 101, department employee 511 and
     * person 201, with labor-relation status QUIT and contract end days(10). It returns the
     * service's result map.
     */
    private static Map<String, Object> quit(int n) {
        Map<String, Object> data = new HashMap<>();
        data.put("employee_id", 100L + n);
        data.put("alaborrelstatus_id", QUIT);
        data.put("contractenddate", days(10));
        data.put("depemp_id", 510L + n);
        data.put("person_id", 200L + n);
        return IRegBillServiceForQuit.getInstance().executePersonQuit(data);
    }

    /**
     * Counts every hdm_regtrace row of one type, so the asserts can tell whether a trace was
     * written or removed.
     */
    private static int traces(String type) {
        return DataStore.query("hdm_regtrace", new QFilter[] {new QFilter("type", "=", type)}, null, -1).length;
    }

    @Test
    void quitEndsAnOpenBillAndItsWorkflow() {
        // Sets up an approving ("D") bill in regstatus "1020", stored as 401 as the finds below
        // expect. The workflow instance links to it through businesskey "401" and the change
        // record through billid 401, so the quit can find both.
        bill(1, 1010L, "1020", "D", days(5));
        row("wf_hiprocinst", "id", 71, "processinstanceid", 71, "businesskey", "401", "superprocessinstanceid", 0);
        row("hpfs_perchgcross", "id", 72, "billid", 401, "billsource", "hdm_regbasebill", "status", "1010");

        assertEquals(true, quit(1).get("success"));

        // The bill must end in "1050" and "F"/"F", with the QUIT status, termuser 1 and termdate
        // on the contract-end day. Workflow endtype becomes "20", the change record becomes "1040"
        // and process 901 becomes "1050", with one 1080 trace and one change message.
        DynamicObject bill = find("hdm_regbasebill", 401L);
        assertEquals(Arrays.asList("1050", "F", "F", QUIT, 1L), Arrays.asList(bill.getString("regstatus"), bill.getString("billstatus"),
                bill.getString("auditstatus"), bill.getLong("laborrelstatus"), bill.getLong("termuser")));
        assertEquals(day(days(10)), day(bill.getDate("termdate")));
        assertEquals("20", find("wf_hiprocinst", 71L).getString("endtype"));
        assertEquals("1040", find("hpfs_perchgcross", 72L).getString("status"));
        assertEquals("1050", find("hdm_regprocess", 901L).getString("regstatus"));
        assertEquals(1, traces("1080"));
        assertEquals(1, perChgMessages().size());
    }

    @Test
    void quitWithoutBillRejectsTheProbationOrLeavesItsResult() {
        // Trial period 802 is stored as "1040" and process 901 is deleted, so neither quit has a
        // bill to close.
        row("hrpi_trialperiod", "id", 802, "regstatus", "1040");
        DataStore.delete("hdm_regprocess", new QFilter[] {new QFilter("id", "=", 901L)});

        assertEquals(true, quit(1).get("success"));
        // quit(2) returns no success value and leaves process 902 at "1030". quit(1) leaves a
        // process for employee 101 in "1050", with result 1020 and person 201, plus one 2010 trace
        // and one message.
        assertEquals(null, quit(2).get("success"));

        DynamicObject process = DataStore.query("hdm_regprocess", new QFilter[] {new QFilter("bemployee", "=", 101L)}, null, -1)[0];
        assertEquals(Arrays.asList("1050", 1020L, 201L), Arrays.asList(process.getString("regstatus"), process.getLong("trialperiodrst"),
                process.getLong("person")));
        assertEquals("1030", find("hdm_regprocess", 902L).getString("regstatus"));
        assertEquals(1, traces("2010"));
        assertEquals(1, perChgMessages().size());
    }

    @Test
    void aSettledBillStaysAndMissingKeysAreRefused() {
        // Sets up a bill already in "1040" and checked ("C") at days(-5). The quit still reports
        // success but must not change the bill or write a 1080 trace.
        bill(1, 1010L, "1040", "C", days(-5));

        assertEquals(true, quit(1).get("success"));
        // An empty map has none of the required keys, so the call reports success false instead of
        // throwing.
        assertEquals(false, IRegBillServiceForQuit.getInstance().executePersonQuit(new HashMap<>()).get("success"));

        assertEquals("1040", find("hdm_regbasebill", 401L).getString("regstatus"));
        assertEquals(0, traces("1080"));
    }

    @Test
    void revokeReopensRejectedBillsAndResetsProcessTraceAndTrialPeriod() {
        // Sets up rejected state: bill 401 abandoned, process 902 and trial period 802 with result
        // 1020 (trial period number "REG-2"), and employee 102 holding one 2010 and one 1080
        // trace.
        bill(1, 1010L, "1050", "F", days(-5));
        row("hdm_regprocess", "id", 902, "regstatus", "1050", "trialperiodrst", 1020);
        row("hrpi_trialperiod", "id", 802, "regstatus", "1050", "trialperiodrst", 1020, "number", "REG-2");
        row("hdm_regtrace", "id", 61, "bemployee", 102, "type", "2010");
        row("hdm_regtrace", "id", 62, "bemployee", 102, "type", "1080");
        Map<String, Object> data = new HashMap<>();
        // Revoke takes a list of ids under employee_ids, unlike quit's single employee_id.
        data.put("employee_ids", Arrays.asList(101L, 102L));

        assertEquals(true, IRegBillServiceForQuit.getInstance().executePersonQuitRevoke(data).get("success"));

        // The bill and process 902 go back to "1010", the process's trialperiodrst reads as 0, and
        // only the 2010 trace is deleted.
        assertEquals("1010", find("hdm_regbasebill", 401L).getString("regstatus"));
        assertEquals(Arrays.asList("1010", 0L), Arrays.asList(find("hdm_regprocess", 902L).getString("regstatus"),
                find("hdm_regprocess", 902L).getLong("trialperiodrst")));
        assertEquals(0, traces("2010"));
        assertEquals(1, traces("1080"));
        // Employee 2's current trial period has id other than 802, status "1010", no result and no
        // number. So the revoke must write a new reset row rather than edit 802 in place.
        DynamicObject trialPeriod = current("hrpi_trialperiod", 2);
        assertEquals(Arrays.asList("1010", 0L, null), Arrays.asList(trialPeriod.getString("regstatus"), trialPeriod.getLong("trialperiodrst"),
                trialPeriod.getString("number")));
        assertTrue(trialPeriod.getLong("id") != 802L);
    }
}
