/*
 * Tests the delay, effect and update of regularization bills for employees 101 and 102, both on
 * probation. Bill 401 uses old action 1010 and bill 402 new action 1011. New-action bills write
 * the trial period directly, while old-action bills queue a request on hpfs_perchg_queue.
 */
package kd.hr.hdm.business.reg.domain.service.impl.bill;

import static kd.hr.hdm.business.TestStore.find;
import static kd.hr.hdm.business.reg.RegTestData.PROBATION;
import static kd.hr.hdm.business.reg.RegTestData.bill;
import static kd.hr.hdm.business.reg.RegTestData.current;
import static kd.hr.hdm.business.reg.RegTestData.days;
import static kd.hr.hdm.business.reg.RegTestData.employee;
import static kd.hr.hdm.business.reg.RegTestData.perChgMessages;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.hr.hdm.business.reg.RegTestData;
import kd.hr.hdm.business.reg.domain.service.bill.IRegEffectService;

class RegEffectServiceImplTest {

    @BeforeEach
    void clear() {
        DataStore.clear();
        RegTestData.statusesAndActions();
        employee(1, PROBATION);
        employee(2, PROBATION);
    }

    @Test
    void delayRegWritesThePostponedTrialPeriodOrSendsTheDelayAction() {
        DynamicObject oldBill = bill(1, 1010L, "1030", "C", days(-1));
        DynamicObject newBill = bill(2, 1011L, "1030", "C", days(-1));

        // Delaying new-action bill 402 sets trial period 802's probation to the bill's probationex
        // 8 and its preregulardate to the bill's postponedate. Delaying old-action bill 401 queues
        // one request with action 1020, no resultCallBackQueue and two data-row entries, alongside
        // a change record with action 1020.
        IRegEffectService.getInstance().delayReg(Collections.singletonList(find("hdm_regbasebill", newBill.getPkValue())));
        IRegEffectService.getInstance().delayReg(find("hdm_regbasebill", oldBill.getPkValue()));

        DynamicObject trialPeriod = current("hrpi_trialperiod", 2);
        assertEquals(8, trialPeriod.getInt("probation"));
        assertEquals(find("hdm_regbasebill", 402L).getDate("postponedate"), trialPeriod.getDate("preregulardate"));
        assertEquals(1020L, DataStore.query("hpfs_chgrecord", null, null, -1)[0].getLong("chgaction"));
        JSONObject billData = perChgMessages().get(0).getJSONObject("billdata");
        assertNull(billData.get("resultCallBackQueue"));
        JSONObject bizInfo = billData.getJSONArray("bizInfoList").getJSONObject(0);
        assertEquals(1020L, bizInfo.getLongValue("actionId"));
        assertEquals(2, bizInfo.getJSONObject("dataRow").size());
    }

    @Test
    void aListGoesTheWayOfItsFirstBill() {
        bill(1, 1010L, "1040", "C", days(-1));
        bill(2, 1011L, "1040", "C", days(-1));

        // Bill 402 comes first, so both bills take the new-action path: trial period 801 gets
        // regstatus 1040, bill 401 gets syncstatus 1 and nothing is queued.
        IRegEffectService.getInstance().effectReg(Arrays.asList(find("hdm_regbasebill", 402L), find("hdm_regbasebill", 401L)));

        assertEquals("1040", current("hrpi_trialperiod", 1).getString("regstatus"));
        assertEquals("1", find("hdm_regbasebill", 401L).getString("syncstatus"));
        assertTrue(perChgMessages().isEmpty());
    }

    @Test
    void updateRegSwallowsAFailedSync() {
        bill(1, 1010L, "1050", "F", days(-1));
        // Deleting every process row makes the sync fail; updateReg must not throw, and no request
        // is queued.
        DataStore.delete("hdm_regprocess", null);

        IRegEffectService.getInstance().updateReg(find("hdm_regbasebill", 401L));

        assertTrue(perChgMessages().isEmpty());
    }
}
