package kd.hr.hdm.business.domain.service;

import static kd.hr.hdm.business.TestStore.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.orm.DataStore;
import kd.hr.hdm.business.domain.service.hbpm.IHBPMService;
import kd.hr.hdm.business.domain.service.hcrs.IHRCSService;
import kd.hr.hdm.business.domain.service.hlcm.IHLCMService;
import kd.hr.hdm.business.domain.service.hrpi.IHRPIService;
import kd.hr.hdm.business.domain.service.hspm.IHSPMService;

class DomainServiceFacadeTest {

    @Test
    void masterDataFacadesAnswerFromTheOtherApps() {
        DataStore.clear();
        RequestContext.get().setCurrUserId(9001L);
        for (int n = 1; n <= 2; n++) {
            row("hrpi_person", "id", 200 + n, "number", "P" + n);
            row("hrpi_empposorgrel", "id", 600 + n, "isprimary", "1", "position", 4000 + n);
            row("hrpi_empentrel", "id", 700 + n, "labrelstatusprd", 1000 + 10 * n);
            row("hspm_ermanfile", "id", 300 + n, "number", "P" + n, "person", 200 + n, "empposrel", 600 + n, "empentrel", 700 + n, "businessstatus", "1");
            row("hlcm_contract", "id", 10 + n, "person", 200 + n, "protocoltype", "1");
            row("hbpm_positionhr", "id", 4000 + n);
        }
        String[] perm = {"hdm_probationquery", "47150e89000000ac", "affiliateadminorg"};

        assertEquals(Set.of(201L), IHRPIService.getInstance().queryPrimaryErManFileByPersonIds(new String[] {"id"}, Arrays.asList(201L, 202L)).keySet());
        assertEquals(4001L, IHSPMService.getInstance().getCardFieldByNumbers(Arrays.asList("P1", "P2")).get("P1").get("position_id"));
        assertEquals(2, IHLCMService.getInstance().queryContractByEmpNumbers(Arrays.asList("P1", "P2")).size());
        assertNull(IHLCMService.getInstance().queryContractByEmpNumber("P9"));
        assertEquals(2, IHBPMService.getInstance().queryJobLevelGradeRangeAndScmByPositionVersion(Arrays.asList(4001L, 4002L), null).size());
        assertNull(IHRCSService.getInstance().getAuthorizedAdminOrgsF7(perm[0], perm[1], perm[2]));
        row("hrcs_datarule", "id", 1, "user", 9001, "permitem", perm[1], "org", 0);
        assertTrue(IHRCSService.getInstance().getAuthorizedAdminOrgsF7(perm[0], perm[1], perm[2]).isHasAllOrgPerm());
    }
}
