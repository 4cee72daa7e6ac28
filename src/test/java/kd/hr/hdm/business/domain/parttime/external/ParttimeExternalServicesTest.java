/*
 * Checks that the authorized-org lookup for a bill field returns the orgs the current user's data
 * rule grants for the given permission item. User 1 with item P1 on org 2301 yields exactly
 * [2301].
 */
package kd.hr.hdm.business.domain.parttime.external;

import static kd.hr.hdm.business.TestStore.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.hr.hdm.business.domain.parttime.ParttimeTestData;

class ParttimeExternalServicesTest {

    @Test
    void authorizedOrgsAreTheUsersOwn() {
        ParttimeTestData.load();
        RequestContext.get().setCurrUserId(1L);
        row("hrcs_datarule", "id", 2851, "user", 1, "permitem", "P1", "org", 2301);

        assertEquals(Collections.singletonList(2301L),
                IParttimeAdminOrgExternalService.getInstance().invokeGetAuthorizedAdminOrgSet("hdm_parttimeapplybill", "P1", "aadminorg"));
    }
}
