/*
 * Checks how batch regularization entries take person data from their files during import and
 * save. File 301 links a position relation (admin org 2001), a company relation (scope 3301) and
 * initstatus "2". File 302 has no relations and initstatus "1". The saved entry for 301 must carry
 * both values and status "A", while 302's entry gets no bhrbu.
 */
package kd.hr.hdm.business.application.reg.service.impl;

import static kd.hr.hdm.business.TestStore.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.DataStore;
import kd.hr.hdm.business.application.reg.service.IBatchRegService;
import kd.hr.hdm.business.reg.domain.service.bill.IBatchRegBillService;

class BatchRegServiceImplTest {

    @Test
    void entriesAreFilledFromFinishedFilesOnlyAndSaveResetsTheirStatus() {
        // DataStore state is reached through static calls, so the store is emptied before rows are
        // written.
        DataStore.clear();
        row("hrpi_empposorgrel", "id", 601, "adminorg", 2001);
        row("hrpi_cmpemp", "id", 501, "managingscope", 3301);
        row("hspm_ermanfile", "id", 301, "org", 1001, "empposrel", 601, "cmpemp", 501, "initstatus", "2");
        row("hspm_ermanfile", "id", 302, "org", 1001, "initstatus", "1");
        DynamicObject batch = row("hdm_batchregbill", "id", 61);
        DynamicObjectCollection entries = batch.getDynamicObjectCollection("entryentity");
        for (long file : new long[] {301L, 302L}) {
            // Each entry is built from the collection's own row type and linked to its file by a
            // Long id.
            entries.add(new DynamicObject(entries.getDynamicCollectionItemPropertyType()));
            entries.get(entries.size() - 1).set("ermanfile", file);
        }

        // Import fills the relation fields but leaves entrybillstatus null; the save fill that
        // follows sets it.
        IBatchRegService.getInstance().fillDynamicObjectCollection4Import(entries);
        assertNull(entries.get(0).get("entrybillstatus"));
        IBatchRegService.getInstance().fillDynamicObjectCollection4Save(entries);
        IBatchRegBillService.getInstance().update(new DynamicObject[] {batch});

        // Reading back through queryOne checks what update stored rather than the in-memory rows.
        // cmpemp holds 3301, the managingscope of cmpemp row 501, not the id 501.
        DynamicObject saved = IBatchRegBillService.getInstance().queryOne("entryentity", 61L).getDynamicObjectCollection("entryentity").get(0);
        assertEquals(2001L, saved.getLong("badminorg"));
        assertEquals(3301L, saved.getLong("cmpemp"));
        assertEquals("A", saved.getString("entrybillstatus"));
        assertNull(entries.get(1).get("bhrbu"));
    }
}
