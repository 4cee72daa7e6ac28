/*
 * Tests the probation-person query repository's counters and org filters over
 * hspm_regprobationpersonquery rows joined to their trial periods. Each entry of the trials table
 * gives regstatus, examstatus, askstatus and a day offset for preregulardate. Entry n becomes
 * query row 301+n and trial period 801+n.
 */
package kd.hr.hdm.business.repository;

import static kd.hr.hdm.business.TestStore.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.RowFormView;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.reg.RegTestData;

class RegHomePageRepositoryTest {

    private static final RegProbationPersonQueryRepository QUERY = RegProbationPersonQueryRepository.getInstance();

    @BeforeEach
    void clear() {
        DataStore.clear();
        RequestContext.get().setCurrUserId(9001L);
        row("hbss_erfiletype", "id", 1, "erfiletypeassign", 1010);
        row("hrpi_empentrel", "id", 701, "isprobation", true, "iscurrentversion", "1");
        row("hrpi_empposorgrel", "id", 601, "isprimary", "1", "iscurrentversion", "1");
        // Orgs are 1001, 1001, 1001 and 1002. Affiliated orgs alternate 2001, 2002, 2001, 2002.
        String[][] trials = {{"1010", "1020", "1030", "-1"}, {"1020", "1030", "1020", "-2"}, {"1040", "1020", "1020", "-3"}, {"1010", "1020", "1020", "9"}};
        for (int n = 0; n < trials.length; n++) {
            row("hrpi_trialperiod", "id", 801 + n, "regstatus", trials[n][0], "examstatus", trials[n][1], "askstatus", trials[n][2],
                    "preregulardate", RegTestData.days(Integer.parseInt(trials[n][3])), "iscurrentversion", "1");
            row("hspm_regprobationpersonquery", "id", 301 + n, "org", n == 3 ? 1002 : 1001, "affiliateadminorg", 2001 + n % 2,
                    "filetype", 1, "hrpi_empentrel", 701, "hrpi_empposorgrel", 601, "hrpi_trialperiod", 801 + n,
                    "iscurrentversion", "1", "businessstatus", "1", "datastatus", "1");
        }
    }

    @Test
    void countsJoinTheTrialPeriodAndHonourTheHomePageOrgs() {
        // Two entries have regstatus 1010 (the first and the last).
        assertEquals(2, QUERY.dueRgeCount(null));
        // Three entries have examstatus 1020 (the first, third and fourth).
        assertEquals(3, QUERY.regExamCount(null));
        // Two entries have askstatus 1020 in org 1001 (the second and third). The fourth also has
        // 1020 but sits in org 1002.
        assertEquals(2, QUERY.regAskCount(new QFilter("org", "=", 1001L)));
        row("hdm_apphome_reg", "id", 1, "borg", "[\"1001\"]", "baffiliateadminorg", "[\"2002\"]");

        // The home-page row limits orgs to 1001 and affiliated orgs to 2002, and one due row
        // passes the resulting filter.
        QFilter pageFilter = QUERY.getOrgAndAffiliateAdminOrgFilter(new RowFormView(DataStore.find("hdm_apphome_reg", 1L)), "affiliateadminorg", "org");

        assertEquals(1, QUERY.dueRgeCount(pageFilter));
        // A view whose data has neither field gives a null filter instead of one that matches
        // nothing.
        assertNull(QUERY.getOrgAndAffiliateAdminOrgFilter(new RowFormView(DataStore.find("hrpi_empentrel", 701L)), "affiliateadminorg", "org"));
    }

    @Test
    void permissionsGiveTheUsersCurrentOrgsAllOrNone() {
        row("haos_adminorghr", "id", 2001, "iscurrentversion", "1", "enable", "1");
        row("haos_adminorghr", "id", 2002, "iscurrentversion", "0", "enable", "1");
        // User 9001 has data rules for 2001, which is current and enabled, and for 2002, which is
        // not current. Only 2001 should count, leaving the first entry.
        row("hrcs_datarule", "id", 1, "user", 9001, "permitem", "47150e89000000ac", "org", 2001);
        row("hrcs_datarule", "id", 2, "user", 9001, "permitem", "47150e89000000ac", "org", 2002);

        assertEquals(1, QUERY.dueRgeCount(QUERY.getAdminOrgPermissionFilter("affiliateadminorg")));
        // With no perm_orgperm rows, the org filter matches no row at all.
        assertEquals(0, QUERY.dueRgeCount(QUERY.getOrgPermissionFilter("org")));
        row("perm_orgperm", "id", 1, "user", 9001, "appid", "hpb", "entity", "hdm_probationquery", "permitem", "47150e89000000ac", "org", 0);
        // Once an org permission row with org 0 exists, the filter is null, meaning no
        // restriction.
        assertNull(QUERY.getOrgPermissionFilter("org"));
    }
}
