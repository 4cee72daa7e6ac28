/*
 * Tests the rule-engine service against brm_rule rows. Each rule holds a scene, an input field
 * path, an operator, a value and an output map. The near-pre-date scene gives each file one
 * warning level, taken from the first rule it matches. The probation-exception scene collects
 * every matching rule for each file. A rule that carries a bunumber applies only to files whose
 * org has that number.
 */
package kd.hr.hdm.business.reg.domain.service.impl.common;

import static kd.hr.hdm.business.TestStore.find;
import static kd.hr.hdm.business.TestStore.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.DataStore;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hdm.business.reg.domain.service.common.IRuleEngineService;

class RuleEngineServiceImplTest {

    @BeforeEach
    void clear() throws Exception {
        DataStore.clear();
        row("haos_adminorghr", "id", 401, "number", "ORG-A");
        row("haos_adminorghr", "id", 402, "number", "ORG-B");
        // Files 1 and 3 share the date 2026-12-10 and contract period 3. File 2 has a later date
        // and period 1. File 3's org 0 means it has no org.
        file(1, 401, "2026-12-10", 3);
        file(2, 402, "2027-01-20", 1);
        file(3, 0, "2026-12-10", 3);
    }

    /** File 1000+n of person 200+n / employee 100+n, its post 500+n, trial period and labour contract. */
    private static void file(long n, long org, String preRegularDate, long contractPeriod) throws Exception {
        row("hrpi_person", "id", 200 + n, "number", "E" + n);
        row("hrpi_empposorgrel", "id", 500 + n, "position", 610 + n);
        // Files get org 0 when none is meant, and the near-date call is expected to leave such
        // files out.
        row("hspm_ermanfile", "id", 1000 + n, "person", 200 + n, "employee", 100 + n, "org", org, "empposrel", 500 + n);
        // parseDate declares a checked exception, hence the throws clauses on this helper and on
        // clear.
        row("hrpi_trialperiod", "id", 800 + n, "employee", 100 + n, "preregulardate", HRDateTimeUtils.parseDate(preRegularDate, "yyyy-MM-dd"));
        row("hlcm_contract", "id", 1200 + n, "person", 200 + n, "protocoltype", "1", "period", contractPeriod);
    }

    @Test
    void nearPreDateLevelComesFromTheFirstRuleHitAndFilesWithoutOrgOrHitGetNone() {
        // Both rules match file 1, since 12-10 is on or before 12-15 and 12-31. The expected level
        // "1" shows that rule order picks the winner. File 2's 2027-01-20 fails both rules.
        row("brm_rule", "id", 1, "scene", "hpb_regnearpredate", "input", "hrpi_trialperiod.preregulardate", "operator", "<=",
                "value", "2026-12-15", "output", Map.of("earlywarnlevel", "1"));
        row("brm_rule", "id", 2, "scene", "hpb_regnearpredate", "input", "hrpi_trialperiod.preregulardate", "operator", "<=",
                "value", "2026-12-31", "output", Map.of("earlywarnlevel", "2"));

        Map<Long, String> levels = IRuleEngineService.getInstance().batchCallRegNearPreDateRuleEngine(
                List.of(find("hspm_ermanfile", 1001L), find("hspm_ermanfile", 1002L), find("hspm_ermanfile", 1003L)));

        // file 2's date is past both rules; file 3 has no org, so it is not sent
        assertEquals(Map.of(1001L, "1"), levels);
    }

    @Test
    void probationExceptionGivesEveryHitPerFileWithinItsBusinessUnit() {
        // This rule has no bunumber, so it applies to every file. It matches file 1's period 3 but
        // not file 2's period 1.
        row("brm_rule", "id", 3, "scene", "hpb_probationexception", "input", "hlcm_contract.period", "operator", ">=",
                "value", 3, "output", Map.of("exceptiontype", "contract"));
        // File 1's position is 611 (610+1) and its org number is ORG-A, so this rule matches it.
        row("brm_rule", "id", 4, "scene", "hpb_probationexception", "bunumber", "ORG-A", "input", "hrpi_empposorgrel.position",
                "operator", "=", "value", 611, "output", Map.of("exceptiontype", "position"));
        // This rule targets ORG-B, file 2's unit, but file 2's position is 612, so it matches
        // nothing.
        row("brm_rule", "id", 5, "scene", "hpb_probationexception", "bunumber", "ORG-B", "input", "hrpi_empposorgrel.position",
                "operator", "=", "value", 611, "output", Map.of("exceptiontype", "other unit"));

        Map<Long, List<Map<String, Object>>> results = IRuleEngineService.getInstance().batchCallProbationExceptionRuleEngineList(
                List.of(find("hspm_ermanfile", 1001L), find("hspm_ermanfile", 1002L)));

        // The hits appear in rule order, contract before position.
        assertEquals(List.of("contract", "position"), results.get(1001L).stream().map(r -> r.get("exceptiontype")).toList());
        assertNull(results.get(1002L));
        assertEquals(2, results.size());
    }
}
