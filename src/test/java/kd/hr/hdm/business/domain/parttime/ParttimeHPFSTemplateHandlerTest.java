/*
 * Drives the start and end handlers of part-time bills through saveHPFSEffectMessage and checks
 * what each writes back to the store. Both tests pass two bills in one array: one with an
 * affaction and one without. The complete bill must end with syncstatus "1" and its effect
 * applied. The bill lacking affaction keeps syncstatus "0", and its failure does not stop the
 * other bill. People, orgs and positions come from ParttimeTestData, reloaded before each test.
 */
package kd.hr.hdm.business.domain.parttime;

import static kd.hr.hdm.business.TestStore.find;
import static kd.hr.hdm.business.TestStore.row;
import static kd.hr.hdm.business.domain.parttime.ParttimeTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

class ParttimeHPFSTemplateHandlerTest {

    @BeforeEach
    void load() {
        ParttimeTestData.load();
    }

    @Test
    void startAddsANonPrimaryPostAndTheCallbackRecordsItOrTheFailure() {
        row("hdm_parttimeapplybill", "id", 3001, "partperson", 2201, "effectdate", date("2026-12-01"), "affaction", 2701,
                "apositiontype", "1", "aadminorg", 2301, "aposition", 2402, "bjob", 2502, "parttimestatus", "0");
        // Bill 3002 has no affaction, org, position or job, so it is the failing half of the pair.
        row("hdm_parttimeapplybill", "id", 3002, "partperson", 2202, "effectdate", date("2026-12-01"), "apositiontype", "1", "parttimestatus", "0");

        ParttimeHPFSTemplateHandler.getInstance().saveHPFSEffectMessage(new DynamicObject[] {
                find("hdm_parttimeapplybill", 3001), find("hdm_parttimeapplybill", 3002)});

        DynamicObject bill = find("hdm_parttimeapplybill", 3001);
        assertEquals("1", bill.getString("syncstatus"));
        assertEquals("1", bill.getString("parttimestatus"));
        // The handler is expected to link a new part-time file. Its post is non-primary, carries
        // the bill's position type and version id 2402, and its depemp points at org 2301.
        DynamicObject partFile = bill.getDynamicObject("partfile");
        assertEquals("0", partFile.getString("empposrel.isprimary"));
        assertEquals("1", partFile.getString("empposrel.apositiontype"));
        assertEquals(2402L, partFile.getLong("empposrel.position"));
        assertEquals(2301L, partFile.getLong("depemp.adminorg"));
        // The person's main file 2201 must stay the current version after the part-time post is
        // added.
        assertEquals("1", find("hspm_ermanfile", 2201).getString("iscurrentversion"));
        assertEquals("0", find("hdm_parttimeapplybill", 3002).getString("syncstatus"));
    }

    @Test
    void endEndsThePostOnTheLastWorkingDay() {
        // Depemp 2131 carries postype 1020, which the end handler must copy to the bill as
        // beforepostype.
        row("hrpi_depemp", "id", 2131, "postype", 1020, "iscurrentversion", "1");
        row("hrpi_empposorgrel", "id", 2151, "depemp", 2131, "isprimary", "0", "iscurrentversion", "1");
        row("hspm_ermanfile", "id", 2211, "person", 2102, "employee", 2112, "depemp", 2131, "empposrel", 2151, "businessstatus", "1");
        row("hdm_parttimeendbill", "id", 3101, "partfile", 2211, "bdepemp", 2131, "effectdate", date("2026-12-01"), "enddate", date("2026-11-30"), "affaction", 2701);
        row("hdm_parttimeendbill", "id", 3102, "partfile", 2211, "bdepemp", 2131, "effectdate", date("2026-12-01"), "enddate", date("2026-11-30"));

        ParttimeEndHPFSTemplateHandler.getInstance().saveHPFSEffectMessage(new DynamicObject[] {
                find("hdm_parttimeendbill", 3101), find("hdm_parttimeendbill", 3102)});

        // Filtering by boid plus the current flag reads whichever row is now the current version
        // of post 2151. The check therefore holds whether the handler edits that row or writes a
        // new version.
        DynamicObject post = DataStore.query("hrpi_empposorgrel", new QFilter[] {new QFilter("boid", "=", 2151L),
                new QFilter("iscurrentversion", "=", "1")}, null, -1)[0];
        assertEquals(date("2026-11-30"), post.getDate("lastworkdate"));
        assertEquals("2", post.getString("businessstatus"));
        assertEquals(1020L, find("hdm_parttimeendbill", 3101).getLong("beforepostype"));
        assertEquals("1", find("hdm_parttimeendbill", 3101).getString("syncstatus"));
        assertEquals("0", find("hdm_parttimeendbill", 3102).getString("syncstatus"));
    }
}
