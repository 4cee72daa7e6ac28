/*
 * Checks two import-validation helpers against a tiny store. The first is position-type
 * validation: types "0" and "2" with nothing supplied return a message naming the missing standard
 * position or job. The second is a filter that keeps, for an employee number, only that person's
 * files tied to a primary post.
 */
package kd.hr.hdm.business.common.impl;

import static kd.hr.hdm.business.TestStore.find;
import static kd.hr.hdm.business.TestStore.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.common.ImportValidateService;

class ImportValidateServiceImplTest {

    @Test
    void positionTypeNeedsItsBaseDataAndNumbersGiveThePrimaryFiles() {
        DataStore.clear();
        row("hrpi_person", "id", 2101, "number", "PT001");
        row("hrpi_empposorgrel", "id", 2141, "isprimary", "1");
        row("hspm_ermanfile", "id", 2201, "person", 2101, "empposrel", 2141, "businessstatus", "1");
        // File 2211 has the same person and status as 2201 but no empposrel, so the primary-file
        // filter must reject it.
        row("hspm_ermanfile", "id", 2211, "person", 2101, "businessstatus", "1");
        ImportValidateService service = ImportValidateService.getInstance();

        // An empty string means no error; type "1" gets it here with only the file supplied.
        assertEquals("", service.validatePositionType("1", null, find("hspm_ermanfile", 2201), null));
        assertTrue(service.validatePositionType("0", null, null, null).contains("标准岗位"));
        assertTrue(service.validatePositionType("2", null, null, null).contains("职位"));
        QFilter[] filters = service.filterPrimaryErManFilesByEmpNumber(new QFilter[0], Collections.singletonList("PT001"));
        assertTrue(filters[0].test(find("hspm_ermanfile", 2201)));
        assertFalse(filters[0].test(find("hspm_ermanfile", 2211)));
    }
}
