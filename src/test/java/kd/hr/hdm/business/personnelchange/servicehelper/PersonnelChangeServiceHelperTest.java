/*
 * Looks up change actions, the labor statuses they lead to and whether an employee has quit, from
 * rows seeded by RegTestData. Actions 1010 and 1011 share one name and are both linked to bill
 * source hdm_regbasebill, with 1011 flagged as a new action.
 */
package kd.hr.hdm.business.personnelchange.servicehelper;

import static kd.hr.hdm.business.TestStore.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.DataStore;
import kd.hr.hdm.business.reg.RegTestData;

class PersonnelChangeServiceHelperTest {

    @BeforeEach
    void clear() {
        DataStore.clear();
        RegTestData.statusesAndActions();
        // The two link rows are returned by getActionResByBillSource in this order, 1010 then
        // 1011.
        row("hpfs_billchgaction", "id", 1, "billsource", "hdm_regbasebill", "chgaction", 1010);
        row("hpfs_billchgaction", "id", 2, "billsource", "hdm_regbasebill", "chgaction", 1011);
    }

    @Test
    void quitActionsOfABillSourceAndTheirStatusesAreLookedUpAndSameNamedActionsGiveNone() {
        // Status 603 is in class 1030 in the seeded statuses and counts as quit; 601, in class
        // 1010, does not.
        row("hrpi_employee", "id", 101, "laborrelstatus", 603);
        row("hrpi_employee", "id", 102, "laborrelstatus", 601);

        assertTrue(PersonnelChangeServiceHelper.isQuit(101L));
        assertFalse(PersonnelChangeServiceHelper.isQuit(102L));
        assertEquals(Arrays.asList(1010L, 1011L), PersonnelChangeServiceHelper.getActionResByBillSource("hdm_regbasebill"));
        // Of the ids 1010 and 1011, only 1010 appears as a key of the new-action map.
        assertEquals(Set.of("1010"), PersonnelChangeServiceHelper.getNewAffactionMap("id", Set.of("1010", "1011"), "hdm_reg_hpfs_new").keySet());
        // Keyed by name the map is empty because both actions share a name; keyed by id, each id
        // maps to itself.
        assertEquals(Map.of(), PersonnelChangeServiceHelper.getAffactionMap("name", "hdm_regbasebill"));
        assertEquals(Map.of("1010", 1010L, "1011", 1011L), PersonnelChangeServiceHelper.getAffactionMap("id", "hdm_regbasebill"));
        assertEquals(Set.of(1010L), PersonnelChangeServiceHelper.getLaborrelstatusByAffactions(Arrays.asList(1010L, 1011L)).keySet());
        // Before this config only the old action 1010 yields a status; once hdm_reg_hpfs_new is
        // enabled, only the new action 1011 does.
        row("hpfs_newchgactionconfig", "id", 1, "number", "hdm_reg_hpfs_new", "enable", "1");
        assertEquals(Set.of(1011L), PersonnelChangeServiceHelper.getLaborrelstatusByAffactions(Arrays.asList(1010L, 1011L)).keySet());
    }
}
