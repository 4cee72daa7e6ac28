/*
 * Tests the regularization early-warn plugins against an in-memory DataStore. Each test seeds
 * rows, runs EarlyWarnEngine on hrpi_trialperiod with one data source, receiver plugin and
 * write-out, then reads two results: the "earlywarn" outbox and the rows the plugins wrote back.
 * The employee helper links each employee's rows by offsetting ids from n, so expected ids such as
 * 801 or 1001 follow from n. Receivers are asserted as bos_user ids, which pair with persons
 * through a shared number (301 with 91, and E1 with 94).
 */
package kd.hr.hdm.business.warn.reg;

import static kd.hr.hdm.business.TestStore.find;
import static kd.hr.hdm.business.TestStore.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.service.earlywarn.EarlyWarnEngine;
import kd.hr.hbp.common.util.HRDateTimeUtils;

class RegEarlyWarnTest {

    @BeforeEach
    void clear() {
        DataStore.clear();
        // ORG-A's charger is person 302 (user 92). ORG-B has no charger, so an ORG-B employee with
        // superior 0 has nobody to notify.
        row("haos_adminorghr", "id", 401, "number", "ORG-A", "charger", 302);
        row("haos_adminorghr", "id", 402, "number", "ORG-B");
        person(301, "M1", 91);
        person(302, "C1", 92);
        person(303, "T1", 93);
    }

    private static void person(long id, String number, long userId) {
        row("hrpi_person", "id", id, "number", number, "name", number);
        row("bos_user", "id", userId, "number", number);
    }

    /** Employee n: person 200+n, employee 100+n, post 500+n, file 1000+n, trial period 800+n, process 900+n. */
    private static void employee(long n, long org, long superior, String preRegularDate) throws Exception {
        row("hrpi_person", "id", 200 + n, "number", "E" + n, "name", "E" + n);
        row("hrpi_empposorgrel", "id", 500 + n, "isprimary", true, "adminorg", org, "superior", superior);
        // The employee's employment relation, with labrelstatusprd 1010. It is reached from the
        // file through empentrel 550+n, which the id list above does not name.
        row("hrpi_empentrel", "id", 550 + n, "labrelstatusprd", 1010L);
        row("hspm_ermanfile", "id", 1000 + n, "number", "E" + n, "person", 200 + n, "employee", 100 + n, "org", org,
                "empposrel", 500 + n, "empentrel", 550 + n, "businessstatus", "1");
        row("hrpi_trialperiod", "id", 800 + n, "person", 200 + n, "employee", 100 + n, "regstatus", "1010",
                "preregulardate", HRDateTimeUtils.parseDate(preRegularDate, "yyyy-MM-dd"));
        // Every regularization process starts with isoverdue false, so a true value in a test
        // shows that the write-out set it.
        row("hdm_regprocess", "id", 900 + n, "person", 200 + n, "bemployee", 100 + n, "isoverdue", false);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> warnings() {
        // Gives an empty list when nothing was sent, so size asserts still work. The cast goes
        // through List<?> because Java forbids a direct cast between these parameterized types.
        return (List<Map<String, Object>>) (List<?>) DataStore.outbox().getOrDefault("earlywarn", List.of());
    }

    private static Set<Object> receivers(Map<String, Object> warning) {
        // Copied into a set so that receiver asserts ignore order and duplicates.
        return new HashSet<>((List<?>) warning.get("receivers"));
    }

    @Test
    void dueWarningGoesToSuperiorsAndChargersAndMarksEveryDuePersonOverdue() throws Exception {
        // The schedule filter keeps preregulardate up to 2026-12-31, so employee 4 (2027-02-20) is
        // out of scope.
        row("bos_warnschedule", "id", 1, "datasource", DueRegEarlyWarnDataSource.class.getName(), "sendtypes", List.of("message"),
                "filters", List.of(List.of("preregulardate", "<=", HRDateTimeUtils.parseDate("2026-12-31", "yyyy-MM-dd"))));
        employee(1, 401, 301, "2026-12-10");
        employee(2, 401, 301, "2026-12-20");
        employee(3, 402, 0, "2026-12-14");
        employee(4, 401, 301, "2027-02-20");

        EarlyWarnEngine.run("hrpi_trialperiod", new DueRegEarlyWarnDataSource(), new DueRegEarlyWarnCustomReceive(),
                new DueRegEarlyWarnMessageHandler(), new DueRegEarlyWarnWriteOut());

        // employee 3 has neither superior nor charger: no warning for that row
        assertEquals(2, warnings().size());
        // One warning per row. 801 and 802 (ORG-A, superior 301) each get their own warning, and
        // 803 is dropped because it has no receiver.
        assertEquals(List.of(801L), warnings().get(0).get("rows"));
        assertEquals(List.of(802L), warnings().get(1).get("rows"));
        // 91 is superior 301 (M1) and 92 is ORG-A's charger 302 (C1).
        assertEquals(Set.of(91L, 92L), receivers(warnings().get(0)));
        assertEquals(Set.of(91L, 92L), receivers(warnings().get(1)));
        assertTrue(warnings().get(0).get("contenturl").toString().endsWith("?formId=bos_list&type=list&billFormId=hdm_regduepersonquerylist"));
        assertTrue(find("hdm_regprocess", 901L).getBoolean("isoverdue"));
        assertTrue(find("hdm_regprocess", 902L).getBoolean("isoverdue"));
        // Employee 3 is marked overdue although no warning went out for that row, while 904 stays
        // false because the filter excluded it.
        assertTrue(find("hdm_regprocess", 903L).getBoolean("isoverdue"));
        assertFalse(find("hdm_regprocess", 904L).getBoolean("isoverdue"));
    }

    @Test
    void nearPreDateWarningKeepsLevelledFilesAndSkipsReceiversNotifiedWithinTheCycle() throws Exception {
        row("bos_warnschedule", "id", 2, "datasource", NearPreRegDateEarlyWarnDataSource.class.getName(), "sendtypes", List.of("message", "email"),
                "filters", List.of(List.of("regstatus", "=", "1010")));
        // The level rule gives earlywarnlevel "1" when preregulardate is 2026-12-15 or earlier.
        // Employees 1 (12-10) and 3 (12-14) match; employee 2 (2027-01-20) does not.
        row("brm_rule", "id", 1, "scene", "hpb_regnearpredate", "input", "hrpi_trialperiod.preregulardate", "operator", "<=",
                "value", "2026-12-15", "output", Map.of("earlywarnlevel", "1"));
        employee(1, 401, 301, "2026-12-10");
        employee(2, 401, 301, "2027-01-20");
        employee(3, 402, 0, "2026-12-14");
        // This user shares number E1 with employee 1, so employee 1 is expected among the
        // receivers as user 94.
        row("bos_user", "id", 94, "number", "E1");
        // Makes person 303 (T1, user 93) the tutor of employee 101, which adds user 93 as a
        // receiver for row 801.
        row("hrpi_emptutor", "id", 851, "employee", 101, "tutor", 303);
        // A stale level row, which must be gone after the run.
        row("hdm_regnearpredate", "id", 1099, "earlywarnlevel", "2");
        // A 7-day send cycle. Send records inside this window are expected to hold back a
        // receiver.
        row("hpfs_noticecyconfig", "id", 1301, "number", "nearPreRegDateEarlyWarnNotice", "enable", "1", "sendcycle", 7);
        // Times are relative to now, so the cycle check gives the same result on any run date.
        Date yesterday = HRDateTimeUtils.addDay(new Date(), -1);
        Date monthAgo = HRDateTimeUtils.addDay(new Date(), -30);
        // M1 (91) has both channels inside the cycle, so M1 is skipped. C1 (92) has only message,
        // and T1's (93) records are 30 days old, outside the 7 days; both are still notified.
        sent(1401, 91, "message", yesterday);
        sent(1402, 91, "email", yesterday);
        sent(1403, 92, "message", yesterday);
        sent(1404, 93, "message", monthAgo);
        sent(1405, 93, "email", monthAgo);

        EarlyWarnEngine.run("hrpi_trialperiod", new NearPreRegDateEarlyWarnDataSource(), new NearPreRegDateEarlyWarnCustomReceive(),
                new NearPreRegDateEarlyWarnWriteOut());

        // the table is rebuilt: employee 2 has no level; employee 3 has a level but no receiver
        assertNull(find("hdm_regnearpredate", 1099L));
        assertNull(find("hdm_regnearpredate", 1002L));
        // Level rows take the file id 1000+n, so 1001 is employee 1 and 1003 is employee 3.
        DynamicObject near = find("hdm_regnearpredate", 1001L);
        assertEquals("1", near.getString("earlywarnlevel"));
        assertEquals(1001L, near.getLong("ermainfile"));
        assertEquals(401L, near.getLong("org"));
        assertEquals("E1", near.getString("number"));
        assertEquals("1", find("hdm_regnearpredate", 1003L).getString("earlywarnlevel"));
        // M1 was sent on every channel yesterday; C1 only by message; T1 a month ago
        assertEquals(1, warnings().size());
        assertEquals(List.of(801L), warnings().get(0).get("rows"));
        assertEquals(Set.of(92L, 93L, 94L), receivers(warnings().get(0)));
        // Records above 1405 are the ones this run wrote. A receiver who was not skipped gets a
        // record on both channels, so 92 gets a new message record even though one was sent
        // yesterday.
        DynamicObject[] records = DataStore.query("hpfs_noticesendrecord", new QFilter[] {new QFilter("id", ">", 1405L)}, null, -1);
        assertEquals(Set.of("92message", "92email", "93message", "93email", "94message", "94email"),
                Arrays.stream(records).map(r -> r.getLong("user") + r.getString("channel")).collect(Collectors.toSet()));
        assertTrue(Arrays.stream(records).allMatch(r -> r.getLong("datasourceid") == 801L && r.getLong("noticecyconfig") == 1301L));
    }

    /**
     * Seeds an earlier warning send for trial period 801 under cycle config 1301, on one channel
     * for one user.
     */
    private static void sent(long id, long userId, String channel, Date createTime) {
        row("hpfs_noticesendrecord", "id", id, "noticecyconfig", 1301, "datasourceid", 801, "type", "warning",
                "channel", channel, "user", userId, "createtime", createTime);
    }
}
