/*
 * Checks that the primary-file query keyed by person id returns only person 201. The two persons
 * are set up alike apart from ids and labrelstatusprd (1010 against 1020), so that field alone
 * decides the result.
 */
package kd.hr.hdm.business.domain.service;

import static kd.hr.hdm.business.TestStore.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.orm.DataStore;
import kd.hr.hdm.business.domain.service.hrpi.IHRPIService;

class DomainServiceFacadeTest {

    @Test
    void primaryFilesAreThoseOfPersonsStillOnProbation() {
        DataStore.clear();
        for (int n = 1; n <= 2; n++) {
            row("hrpi_person", "id", 200 + n, "number", "P" + n);
            row("hrpi_empposorgrel", "id", 600 + n, "isprimary", "1");
            row("hrpi_empentrel", "id", 700 + n, "labrelstatusprd", 1000 + 10 * n);
            row("hspm_ermanfile", "id", 300 + n, "number", "P" + n, "person", 200 + n, "empposrel", 600 + n, "empentrel", 700 + n, "businessstatus", "1");
        }

        // Only the id field is requested; the map keys are person ids.
        assertEquals(Set.of(201L), IHRPIService.getInstance().queryPrimaryErManFileByPersonIds(new String[] {"id"}, Arrays.asList(201L, 202L)).keySet());
    }
}
