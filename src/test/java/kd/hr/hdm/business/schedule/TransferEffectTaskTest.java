/*
 * Tests the transfer effect task on transfer bills that the bill helper creates in status "4" with
 * effect status "0". A bill whose action is marked new and whose reality date has passed is
 * applied directly. It writes new current versions of department employment, company employment,
 * managing scope, base location and job relation, and the bill goes to "2"/"2". A due bill with
 * the old action is sent to the person-change queue and only gets effect status "1". A bill that
 * fails a check, or whose change cannot be built, keeps its status, and nothing is written or
 * sent.
 */
package kd.hr.hdm.business.schedule;

import static kd.hr.hdm.business.TestStore.find;
import static kd.hr.hdm.business.TestStore.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;

class TransferEffectTaskTest {

    private static final String BILL = "hdm_transferbasebill";

    /**
     * Three days in the past, so bills with this reality date are due.
     */
    private static final Date DUE = HRDateTimeUtils.addDay(new Date(), -3L);

    @BeforeEach
    void clear() {
        DataStore.clear();
        // 1050 and 201050 share category 1105 and differ only in isnewchgaction, which decides
        // between the queue and the direct route.
        row("hpfs_chgaction", "id", 1050, "name", "调动", "isnewchgaction", false, "chgcategory", 1105);
        row("hpfs_chgaction", "id", 201050, "name", "调动", "isnewchgaction", true, "chgcategory", 1105);
        row("hpfs_chgaction", "id", 1030, "name", "离职", "chgcategory", 1103);
        // Class 1030 is used to put employee 104 in a quit state in the check test.
        row("hbss_laborrelstatus", "id", 603, "labrelstatuscls", 1030);
        // The structure ids are expected on the bill: 8611 ends up in arealityorglonghis for
        // target org 611.
        row("haos_adminorghr", "id", 601, "adminorgstruct", 8601);
        row("haos_adminorghr", "id", 611, "adminorgstruct", 8611);
        // Position 711 ended the day before DUE and is not current. Row 7111 continues it (boid
        // 711) from DUE, so an effected bill's position is expected to become 7111.
        row("hbpm_positionhr", "id", 711, "bsled", HRDateTimeUtils.addDay(DUE, -1L), "iscurrentversion", "0");
        row("hbpm_positionhr", "id", 7111, "boid", 711, "bsed", DUE);
        // Disabled, so bill 7, which targets it, must be refused.
        row("hbss_baselocation", "id", 903, "name", "成都", "enable", "0");
    }

    /** An employee with his file, department employment and its relations, company employment, managing scope, base location and job relation. */
    private static void employee(long id) {
        // Ids are offset from the employee id: person 200, file 300, department employment and its
        // relations 400, company employment 500, managing scope 600, base location 700 and job
        // relation 800.
        row("hrpi_person", "id", 200 + id, "name", "P" + id, "number", "P" + id);
        row("hrpi_employee", "id", id, "person", 200 + id);
        row("hspm_ermanfile", "id", 300 + id, "person", 200 + id, "employee", id, "cmpemp", 500 + id, "depemp", 400 + id, "iscurrentversion", "1");
        // All three entities use the same id 400+id, each in its own table.
        for (String entity : new String[] {"hrpi_depemp", "hrpi_empposorgrel", "hrpi_emporgrelall"}) {
            row(entity, "id", 400 + id, "employee", id, "depemp", 400 + id, "adminorg", 601, "businessstatus", "1", "iscurrentversion", "1");
        }
        row("hrpi_cmpemp", "id", 500 + id, "employee", id, "managingscope", 1, "businessstatus", "1", "iscurrentversion", "1");
        row("hrpi_managingscope", "id", 600 + id, "employee", id, "cmpemp", 500 + id, "managingscope", 1, "businessstatus", "1", "iscurrentversion", "1");
        row("hrpi_baselocation", "id", 700 + id, "employee", id, "location", 901, "businessstatus", "1", "iscurrentversion", "1");
        row("hrpi_empjobrel", "id", 800 + id, "employee", id, "job", 731, "businessstatus", "1", "iscurrentversion", "1");
    }

    private static void bill(long id, long employee, long action, Date realityDate, Object... more) {
        // Trailing pairs in more may repeat a key. Bill 1's amanagescope 2 and
        // arealitybaselocation 902 show that the later pair is expected to win.
        Object[] base = {"id", id, "billno", "TR-" + id, "transferstatus", "4", "transfereffectstatus", "0", "person", 200 + employee,
                "bemployee", employee, "bdepemp", 400 + employee, "bcmp", 500 + employee, "ermanfile", 300 + employee, "affaction", action,
                "borg", 601, "arealitycompany", 610, "arealityorg", 611, "postpattern", "1", "arealityposition", 711,
                "bmanagescope", 1, "amanagescope", 1, "bbaselocation", 901, "arealitybaselocation", 901, "realitydate", realityDate};
        // Concatenates base and more into one array of alternating field names and values.
        Object[] all = Arrays.copyOf(base, base.length + more.length);
        System.arraycopy(more, 0, all, base.length, more.length);
        row(BILL, all);
    }

    private static DynamicObject[] current(String entity, long employee) {
        // Once a bill is effected, element 0 is expected to be the new version, so any replaced
        // row must no longer be current and active.
        return DataStore.query(entity, new QFilter[] {new QFilter("employee", "=", employee), new QFilter("iscurrentversion", "=", "1"),
                new QFilter("businessstatus", "=", "1")}, null, -1);
    }

    private static void runTask() {
        new TransferEffectTask().execute(RequestContext.get(), new HashMap<>());
    }

    @Test
    void dueBillsTakeEffectThroughTheTemplateOrTheQueueAndTheOthersWait() {
        employee(101);
        employee(102);
        employee(103);
        employee(104);
        // A job relation with grade 41 and no employee. Bill 4 keeps job 731 and grade 41, and
        // after the run 904 is expected as employee 104's current job relation.
        row("hrpi_empjobrel", "id", 904, "jobgrade", 41);
        // Bill 1 changes managing scope, base location, company, evaluation job and job grade, so
        // every relation gets a new version.
        bill(1, 101, 201050, DUE, "amanagescope", 2, "abaselocation", 902, "arealitybaselocation", 902, "acompany", 610,
                "aevaluationjob", 732, "ajobgrade", 41);
        bill(2, 102, 1050, DUE);
        bill(3, 103, 201050, HRDateTimeUtils.addDay(new Date(), 30L));
        bill(4, 104, 201050, DUE, "aevaluationjob", 731, "ajobgrade", 41);

        runTask();

        DynamicObject effected = find(BILL, 1L);
        assertEquals("2", effected.getString("transferstatus"));
        assertEquals("2", effected.getString("transfereffectstatus"));
        assertEquals(7111L, effected.getLong("arealityposition"));
        assertEquals(8611L, effected.getLong("arealityorglonghis"));
        DynamicObject depemp = current("hrpi_depemp", 101)[0];
        assertEquals(611L, depemp.getLong("adminorg"));
        DynamicObject cmpemp = current("hrpi_cmpemp", 101)[0];
        assertEquals(2L, cmpemp.getLong("managingscope"));
        // The new company employment must be linked from the new managing scope and from the file
        // that points at the new department employment.
        assertEquals(cmpemp.getLong("id"), current("hrpi_managingscope", 101)[0].getLong("cmpemp"));
        assertEquals(cmpemp.getLong("id"), DataStore.query("hspm_ermanfile", new QFilter[] {new QFilter("depemp", "=", depemp.getLong("id"))},
                null, -1)[0].getLong("cmpemp"));
        assertEquals(902L, current("hrpi_baselocation", 101)[0].getLong("location"));
        assertEquals(41L, current("hrpi_empjobrel", 101)[0].getLong("jobgrade"));
        // The job relation's variationtype is expected to take the action's category 1105.
        assertEquals(1105L, current("hrpi_empjobrel", 101)[0].getLong("variationtype"));
        List<Object> staff = DataStore.outbox().get("hrmp");
        // The staff message is only checked for containing this template code.
        assertTrue(staff.get(0).toString().contains("MP20220926002002"));

        // Bill 2 uses the old action: it waits at status "4" with effect status "1" after its
        // billId goes onto hpfs_perchg_queue.
        assertEquals("1", find(BILL, 2L).getString("transfereffectstatus"));
        assertEquals("4", find(BILL, 2L).getString("transferstatus"));
        assertTrue(DataStore.outbox().get("queue:hpfs_perchg_queue").get(0).toString().contains("\"billId\":2"));
        assertEquals("0", find(BILL, 3L).getString("transfereffectstatus"));
        // Bill 3 is not due, so employee 103 still has exactly one current job relation.
        assertEquals(1, current("hrpi_empjobrel", 103).length);
        assertEquals("2", find(BILL, 4L).getString("transferstatus"));
        assertEquals(611L, current("hrpi_depemp", 104)[0].getLong("adminorg"));
        // Bill 4 changes neither managing scope nor job, so rows 704 and 904 are expected as the
        // current ones.
        assertEquals(704L, current("hrpi_managingscope", 104)[0].getLong("id"));
        assertEquals(904L, current("hrpi_empjobrel", 104)[0].getLong("id"));
    }

    @Test
    void aBillThatFailsACheckIsLeftAsItIs() {
        employee(104);
        employee(105);
        employee(106);
        employee(107);
        // Places employee 104 in the quit labour class.
        row("hrpi_employee", "id", 104, "laborrelstatus", 603);
        // Each of bills 4–7 trips one check. 104 has quit, and this quit change record dated DUE
        // is the only extra input for bill 5. Bill 6 has no reality position, and bill 7 targets
        // disabled location 903.
        row("hpfs_perchgcross", "id", 1, "billno", "QUIT-1", "depemp", 505, "affaction", 1030, "effectdate", DUE);
        bill(4, 104, 201050, DUE);
        bill(5, 105, 201050, DUE);
        bill(6, 106, 201050, DUE, "arealityposition", 0);
        bill(7, 107, 201050, DUE, "arealitybaselocation", 903);

        runTask();

        for (long id = 4; id <= 7; id++) {
            assertEquals("4", find(BILL, id).getString("transferstatus"));
            assertEquals("0", find(BILL, id).getString("transfereffectstatus"));
            // No b_ermanfile value is written on a refused bill.
            assertNull(find(BILL, id).get("b_ermanfile"));
        }
        // Four current department-employment rows remain, one per employee, so no new version was
        // written.
        assertEquals(4, DataStore.query("hrpi_depemp", new QFilter[] {new QFilter("iscurrentversion", "=", "1")}, null, -1).length);
        assertTrue(DataStore.outbox().isEmpty());
    }

    @Test
    void aPersonChangeThatCannotBeBuiltIsRolledBack() {
        employee(108);
        // File 399 does not exist (employee 108's file is 408), so the change cannot be built.
        bill(8, 108, 201050, DUE, "ermanfile", 399);

        runTask();

        assertEquals("0", find(BILL, 8L).getString("transfereffectstatus"));
        assertNull(find(BILL, 8L).get("b_ermanfile"));
        // No change record may remain once the bill is left at effect status "0".
        assertEquals(0, DataStore.query("hpfs_chgrecord", null, null, -1).length);
    }
}
