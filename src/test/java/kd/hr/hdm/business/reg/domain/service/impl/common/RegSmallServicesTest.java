/*
 * Covers three small services: moving a date by a count of units, listing only enabled reg
 * categories, and mapping workflow business keys to process instance ids.
 */
package kd.hr.hdm.business.reg.domain.service.impl.common;

import static kd.hr.hdm.business.TestStore.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.hr.hdm.business.reg.domain.service.common.IDataBaseAboutService;
import kd.hr.hdm.business.reg.domain.service.common.IRegDateService;
import kd.hr.hdm.business.reg.domain.service.workflow.IRegWorkFlowService;

class RegSmallServicesTest {

    @Test
    void datesMoveByUnitOnlyEnabledCategoriesListAndWorkflowsAreFoundByBusinessKey() {
        DataStore.clear();
        Date start = DynamicObject.toDate("2026-01-31");
        IRegDateService service = IRegDateService.getInstance();

        // Starting from 2026-01-31: unit "1" moves by months and lands on Feb 28, unit "2" moves 2
        // weeks to Feb 14, unit "3" moves 2 days to Feb 2, and the unknown unit "9" returns the
        // start unchanged.
        assertEquals(DynamicObject.toDate("2026-02-28"), service.calcDate(start, 1, "1"));
        assertEquals(DynamicObject.toDate("2026-02-14"), service.calcDate(start, 2, "2"));
        assertEquals(DynamicObject.toDate("2026-02-02"), service.calcDate(start, 2, "3"));
        assertEquals(start, service.calcDate(start, 2, "9"));
        row("hdm_regcategory", "id", 1010, "name", "正常转正", "enable", "1");
        // Enable "0", so only category 1010 is expected from listRegCateGory.
        row("hdm_regcategory", "id", 1020, "name", "停用", "enable", "0");
        row("wf_hiprocinst", "id", 1, "processinstanceid", 71, "businesskey", "401", "superprocessinstanceid", 0, "endtype", "10");
        // The two instances differ only in processinstanceid and endtype, and only key "401" is
        // expected back, so endtype "20" decides the exclusion.
        row("wf_hiprocinst", "id", 2, "processinstanceid", 72, "businesskey", "402", "superprocessinstanceid", 0, "endtype", "20");

        assertEquals(1, IDataBaseAboutService.getInstance().listRegCateGory().length);
        assertEquals(Map.of("401", 71L), IRegWorkFlowService.getInstance().getProcessInstanceIdsByBusinessKeys(Arrays.asList("401", "402")));
    }
}
