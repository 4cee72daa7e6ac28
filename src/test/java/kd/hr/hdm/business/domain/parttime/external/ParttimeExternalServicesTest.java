package kd.hr.hdm.business.domain.parttime.external;

import static kd.hr.hdm.business.TestStore.row;
import static kd.hr.hdm.business.domain.parttime.ParttimeTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.hr.hdm.business.domain.parttime.ParttimeTestData;

class ParttimeExternalServicesTest {

    @Test
    void facadesAnswerFromTheStore() {
        ParttimeTestData.load();
        RequestContext.get().setCurrUserId(1L);
        row("hpfs_perchgcross", "id", 2801, "billno", "TB-1", "depemp", 2122, "status", "1010");
        row("hrcs_datarule", "id", 2851, "user", 1, "permitem", "P1", "org", 2301);
        IParttimeAdminOrgExternalService adminOrg = IParttimeAdminOrgExternalService.getInstance();

        assertEquals(2202L, IParttimePersonService.getInstance().listPrimaryErmanfFile(Collections.singletonList(2102L)).get(2102L).getLong("id"));
        assertEquals(2122L, IParttimePersonService.getInstance().getErManFile(2202L).get("depemp_id"));
        Map<Long, List<Map<String, Object>>> crosses = (Map<Long, List<Map<String, Object>>>) IParttimePersonalChangeService.getInstance()
                .invokerBatchCrossValidate(Collections.singletonList(Map.of("depEmpId", 2122L, "billNo", "PTA-1"))).get("data");
        assertEquals("TB-1", crosses.get(2122L).get(0).get("billNo"));
        assertEquals(2502L, ((List<Map<String, Object>>) IJobExternalService.getInstance()
                .selectJobHisInfo(Collections.singletonList(2502L), date("2026-06-01")).get("data")).get(0).get("id"));
        assertEquals(2401L, ((Map<String, List<Map<String, Object>>>) adminOrg.invokeQueryPositionHisByVid(Collections.singletonList(2402L))
                .get("data")).get("hisdata").get(0).get("boid"));
        assertEquals(Collections.singletonList(2301L), adminOrg.invokeGetAuthorizedAdminOrgSet("hdm_parttimeapplybill", "P1", "aadminorg"));
        assertEquals(Collections.singletonList(2301L), adminOrg.invokeGetEntityDimValue(new Object[] {1L, "hdm", "hdm_parttimeapplybill", "P1", "org"}));
    }
}
