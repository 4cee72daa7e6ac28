/*
 * Checks how DirectLeaderHelper tags a bill for superior lookup and builds its request maps. For
 * position type "1", the position's isleader flag decides the tag: leader gives "1", member gives
 * "2". A missing position gives an empty tag, and job type "2" is tagged "2". Requests carry the
 * person from the map, the position's workrole as role, and the bill's org.
 */
package kd.hr.hdm.business.domain.parttime.service.impl.helper;

import static kd.hr.hdm.business.TestStore.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

class DirectLeaderHelperTest {

    @Test
    void tagAndRequestOfEachPositionType() {
        DataStore.clear();
        row("hbpm_positionhr", "id", 2401, "isleader", "1", "workrole", 2601);
        row("hbpm_positionhr", "id", 2403, "isleader", "0");
        DynamicObject leader = bill("1", 2401L);
        DynamicObject member = bill("1", 2403L);
        // No position row has id 0, so this bill's tag is expected to be empty.
        DynamicObject noPosition = bill("1", 0L);
        DynamicObject job = bill("2", 0L);
        Map<DynamicObject, Long> persons = new HashMap<>();
        persons.put(leader, 2101L);

        List<Map<String, Object>> requests = DirectLeaderHelper.buildParamMap(new DynamicObject[] {leader, job}, persons);

        assertEquals("1", DirectLeaderHelper.judgePersonTagForSuperior(leader));
        assertEquals("2", DirectLeaderHelper.judgePersonTagForSuperior(member));
        assertEquals("", DirectLeaderHelper.judgePersonTagForSuperior(noPosition));
        assertEquals("2", DirectLeaderHelper.judgePersonTagForSuperior(job));
        assertEquals(2101L, requests.get(0).get("person"));
        assertEquals(2601L, requests.get(0).get("role"));
        assertEquals(2301L, requests.get(0).get("org"));
        // The job bill has no position, so its request has no role key at all, and the map gives
        // it no person.
        assertFalse(requests.get(1).containsKey("role"));
        assertEquals("2", requests.get(1).get("tag"));
    }

    private static DynamicObject bill(String positionType, long position) {
        DynamicObject bill = DataStore.newRow("hdm_parttimeapplybill");
        bill.set("apositiontype", positionType);
        bill.set("aposition", position);
        bill.set("aadminorg", 2301L);
        return bill;
    }
}
