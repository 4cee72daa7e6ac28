/*
 * Runs three scheduled tasks against the store: overdue marking, probation-extension postponement
 * and process upgrade. Each has its own sch_schedule row, set to "1" in setup. The tests expect a
 * run that does its work to leave that row at "0". A run that throws, or finds nothing to update,
 * leaves the row at "1".
 */
package kd.hr.hdm.business.schedule;

import static kd.hr.hdm.business.TestStore.find;
import static kd.hr.hdm.business.TestStore.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.orm.DataStore;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.HRDateTimeUtils;

class RegScheduleTaskTest {

    @BeforeEach
    void clear() {
        DataStore.clear();
        // The ids are used as they stand to look up each task's schedule row afterwards.
        row("sch_schedule", "id", "36NIFIHVSZ2R", "status", "1");
        row("sch_schedule", "id", "35S2YUJJ67V4", "status", "1");
        row("sch_schedule", "id", "3=UXSF=+RP1X", "status", "1");
    }

    private static void run(AbstractTask task) {
        // The current request context and an empty parameter map are all a task receives.
        task.execute(RequestContext.get(), new HashMap<>());
    }

    private static java.util.Date date(String text) throws Exception {
        return HRDateTimeUtils.parseDate(text, "yyyy-MM-dd");
    }

    @Test
    void overDueMarksEmployeesWhoseTraceCameOnALaterDay() throws Exception {
        // Employee 11's 1040 bill has its trace after preactualdate (03-05 vs 03-01), so it is
        // overdue. Employee 12's trace falls on the same day, so it is not. Employee 13's trace is
        // late but the bill is at 1010.
        row("hdm_regbasebill", "id", 1, "regstatus", "1040", "bemployee", 11, "preactualdate", date("2026-03-01"));
        row("hdm_regbasebill", "id", 2, "regstatus", "1040", "bemployee", 12, "preactualdate", date("2026-03-10"));
        row("hdm_regbasebill", "id", 3, "regstatus", "1010", "bemployee", 13, "preactualdate", date("2026-03-01"));
        row("hdm_regtrace", "id", 21, "bemployee", 11, "type", "1070", "createtime", date("2026-03-05"));
        row("hdm_regtrace", "id", 22, "bemployee", 12, "type", "1070", "createtime", date("2026-03-10"));
        row("hdm_regtrace", "id", 23, "bemployee", 13, "type", "1070", "createtime", date("2026-03-05"));
        row("hdm_regprocess", "id", 31, "bemployee", 11, "isoverdue", false);
        row("hdm_regprocess", "id", 32, "bemployee", 12, "isoverdue", false);
        row("hdm_regprocess", "id", 33, "bemployee", 13, "isoverdue", false);

        run(new RegOverDueTask());

        assertTrue(find("hdm_regprocess", 31L).getBoolean("isoverdue"));
        assertFalse(find("hdm_regprocess", 32L).getBoolean("isoverdue"));
        assertFalse(find("hdm_regprocess", 33L).getBoolean("isoverdue"));
        assertEquals("0", find("sch_schedule", "36NIFIHVSZ2R").getString("status"));
    }

    @Test
    void overDueStopsOnAnUnparsableDateOrAMissingProcess() throws Exception {
        row("hdm_regbasebill", "id", 1, "regstatus", "1040", "bemployee", 11, "preactualdate", date("2026-03-01"));
        // The createtime cannot be read as a date, so the task must throw.
        row("hdm_regtrace", "id", 21, "bemployee", 11, "type", "1070", "createtime", "not a date");
        assertThrows(KDBizException.class, () -> run(new RegOverDueTask()));

        // Replacing the trace with a valid date is not enough: employee 11 has no hdm_regprocess
        // row, so the run throws again and the schedule row stays at "1".
        row("hdm_regtrace", "id", 21, "bemployee", 11, "type", "1070", "createtime", date("2026-03-05"));
        assertThrows(KDBizException.class, () -> run(new RegOverDueTask()));
        assertEquals("1", find("sch_schedule", "36NIFIHVSZ2R").getString("status"));
    }

    @Test
    void probationExWritesThePostponementInTheSameUnitOrInDays() throws Exception {
        // Bill 1 goes from 6 to 8 in the same unit "1", so the postponement is 2 in unit "1". Bill
        // 2 extends in a different unit, so the postponement is counted in days from preactualdate
        // 05-01 to postponedate 05-31: 30 days in unit "3".
        row("hdm_regbasebill", "id", 1, "regcategory", 1030, "probation", 6, "probationunit", "1", "probationex", 8,
                "probationunitex", "1");
        row("hdm_regbasebill", "id", 2, "regcategory", 1030, "probation", 3, "probationunit", "1", "probationex", 20,
                "probationunitex", "2", "preactualdate", date("2026-05-01"), "postponedate", date("2026-05-31"));
        // Like bill 2 but with no postponedate, so no postponement unit is written.
        row("hdm_regbasebill", "id", 3, "regcategory", 1030, "probation", 3, "probationunit", "1", "probationex", 20,
                "probationunitex", "2", "preactualdate", date("2026-05-01"));

        run(new RegProbationexTask());

        assertEquals(2, find("hdm_regbasebill", 1L).getInt("postponeprobation"));
        assertEquals("1", find("hdm_regbasebill", 1L).getString("postponeprobationunit"));
        assertEquals(30, find("hdm_regbasebill", 2L).getInt("postponeprobation"));
        assertEquals("3", find("hdm_regbasebill", 2L).getString("postponeprobationunit"));
        assertEquals(null, find("hdm_regbasebill", 3L).getString("postponeprobationunit"));
        assertEquals("0", find("sch_schedule", "35S2YUJJ67V4").getString("status"));
    }

    @Test
    void processUpgradeFillsThePersonAndTheCurrentTrialPeriodResult() {
        // Processes with person 0 take the person from the bill of the same bemployee. The current
        // trial-period result of each employee gets probationrst 1010 when the process is at 1040
        // and 1020 when it is at 1050.
        row("hdm_regprocess", "id", 31, "bemployee", 11, "person", 0, "regstatus", "1040");
        row("hdm_regprocess", "id", 32, "bemployee", 12, "person", 0, "regstatus", "1050");
        row("hdm_regbasebill", "id", 1, "bemployee", 11, "person", 41);
        row("hdm_regbasebill", "id", 2, "bemployee", 12, "person", 42);
        row("hrpi_trialperiodrst", "id", 51, "employee", 11, "iscurrentversion", true);
        row("hrpi_trialperiodrst", "id", 52, "employee", 12, "iscurrentversion", true);
        // Not the current version, so it must keep probationrst 0.
        row("hrpi_trialperiodrst", "id", 53, "employee", 12, "iscurrentversion", false);

        run(new RegProcessUpgradeTask());

        assertEquals(41L, find("hdm_regprocess", 31L).getLong("person"));
        assertEquals(42L, find("hdm_regprocess", 32L).getLong("person"));
        assertEquals(1010L, find("hrpi_trialperiodrst", 51L).getLong("probationrst"));
        assertEquals(1020L, find("hrpi_trialperiodrst", 52L).getLong("probationrst"));
        assertEquals(0L, find("hrpi_trialperiodrst", 53L).getLong("probationrst"));
        assertEquals("0", find("sch_schedule", "3=UXSF=+RP1X").getString("status"));
    }

    @Test
    void processUpgradeLeavesRowsWhoseEmployeeHasNoBill() {
        // Employee 11 has no bill, so neither row changes and the schedule row stays at "1".
        row("hdm_regprocess", "id", 31, "bemployee", 11, "person", 0, "regstatus", "1040");
        row("hrpi_trialperiodrst", "id", 51, "employee", 11, "iscurrentversion", true);

        run(new RegProcessUpgradeTask());

        assertEquals(0L, find("hdm_regprocess", 31L).getLong("person"));
        assertEquals(0L, find("hrpi_trialperiodrst", 51L).getLong("probationrst"));
        assertEquals("1", find("sch_schedule", "3=UXSF=+RP1X").getString("status"));
    }
}
