/*
 * Checks that the reg init service finds the current user's HR file and fills a new
 * hdm_regbasebill from it, and that it refuses a user with no matching person. The fixture links
 * user 9001 to person 201 only through the shared number P001. File 301 then points at person 201,
 * employee 101 and that employee's post, entry and company-employment rows. The trial period is
 * tied to employee 101, not to the file, so it is found through the employee.
 */
package kd.hr.hdm.business.reg.domain.service.impl.bill;

import static kd.hr.hdm.business.TestStore.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.DataStore;
import kd.hr.hdm.business.reg.RegTestData;
import kd.hr.hdm.business.reg.domain.service.bill.IRegInitService;

class RegInitServiceImplTest {

    /**
     * Kept as constants so the assertions compare against the very Date values written into the
     * fixture rows.
     */
    private static final Date ENTRY = RegTestData.days(-90);

    private static final Date DUE = RegTestData.days(0);

    @BeforeEach
    void clear() {
        DataStore.clear();
        row("bos_user", "id", 9001, "number", "P001");
        // X002 matches no hrpi_person number, and the refusal test depends on that gap.
        row("bos_user", "id", 9002, "number", "X002");
        row("hrpi_person", "id", 201, "number", "P001");
        row("hrpi_empposorgrel", "id", 601, "adminorg", 2001, "position", 4001, "job", 4201, "isprimary", "1");
        row("hrpi_empentrel", "id", 701, "startdate", ENTRY);
        row("hrpi_cmpemp", "id", 501, "managingscope", 3301);
        // The file is the hub: the bill's bhrbu, badminorg, cmpemp and entrydate are expected to
        // come from its org, empposrel, cmpemp and empentrel links.
        row("hspm_ermanfile", "id", 301, "person", 201, "employee", 101, "org", 1001, "empposrel", 601, "empentrel", 701,
                "cmpemp", 501, "businessstatus", "1");
        // Probation 3 with unit "1" is expected to appear as "3个月" in probationtext, and
        // preregulardate is expected to become the bill's effectdate.
        row("hrpi_trialperiod", "id", 801, "employee", 101, "probation", 3, "probationunit", "1", "preregulardate", DUE,
                "iscurrentversion", "1");
    }

    @Test
    void newApplicationIsFilledFromTheUsersPrimaryFileAndTrialPeriod() {
        // getErmanFileBySysId takes no argument, so the user id has to be on the request context
        // before the call.
        RequestContext.get().setCurrUserId(9001L);
        DynamicObject bill = DataStore.newRow("hdm_regbasebill");

        DynamicObject file = IRegInitService.getInstance().getErmanFileBySysId();
        IRegInitService.getInstance().initDynamicObjectByErmanFile(bill, file);

        assertEquals(301L, bill.getLong("ermanfile"));
        assertEquals(1001L, bill.getLong("bhrbu"));
        assertEquals(2001L, bill.getLong("badminorg"));
        assertEquals(3301L, bill.getLong("cmpemp"));
        assertEquals("3个月", bill.getString("probationtext"));
        assertEquals(DUE, bill.getDate("effectdate"));
        assertEquals(ENTRY, bill.getDate("entrydate"));
        assertEquals("A", bill.getString("billstatus"));
    }

    @Test
    void aUserWithoutAnHrPersonIsRefused() {
        RequestContext.get().setCurrUserId(9002L);
        // The lookup itself throws, before any bill is touched.
        assertThrows(KDBizException.class, () -> IRegInitService.getInstance().getErmanFileBySysId());
    }
}
