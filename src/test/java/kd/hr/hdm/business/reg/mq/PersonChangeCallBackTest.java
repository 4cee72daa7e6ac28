/*
 * Feeds JSON results to the person-change callback through the MQ factory. It then checks each
 * bill's sync status, the staff message sent out and the queue acknowledgements. Setup gives two
 * probation employees bill 401 (action 1010) and bill 402 (action 1011), both at status 1040 and
 * effective yesterday.
 */
package kd.hr.hdm.business.reg.mq;

import static kd.hr.hdm.business.TestStore.find;
import static kd.hr.hdm.business.reg.RegTestData.PROBATION;
import static kd.hr.hdm.business.reg.RegTestData.bill;
import static kd.hr.hdm.business.reg.RegTestData.days;
import static kd.hr.hdm.business.reg.RegTestData.employee;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.mq.MQFactory;
import kd.bos.orm.DataStore;
import kd.hr.hdm.business.reg.RegTestData;

class PersonChangeCallBackTest {

    @BeforeEach
    void clear() {
        DataStore.clear();
        RegTestData.statusesAndActions();
        employee(1, PROBATION);
        employee(2, PROBATION);
        bill(1, 1010L, "1040", "C", days(-1));
        bill(2, 1011L, "1040", "C", days(-1));
    }

    private static void deliver(String message) {
        // A new consumer is built for each delivery, so no state carries over between messages.
        MQFactory.get().deliver(new PersonChangeCallBack(), message);
    }

    @Test
    void successOfTheRegularizationActionIsSyncedAndAnnounced() {
        // A successful result for action 1010 should set syncstatus "1" and send one hrmp message
        // built from the bill and its employee.
        deliver("[{\"success\": true, \"billId\": 401, \"recordId\": 77, \"msgSynActionId\": 1010}]");

        assertEquals("1", find("hdm_regbasebill", 401L).getString("syncstatus"));
        List<Object> sent = DataStore.outbox().get("hrmp");
        Map<?, ?> message = (Map<?, ?>) sent.get(0);
        assertEquals("401", message.get("msgNumber"));
        assertEquals("员工1转正", message.get("msgTitle"));
        Map<?, ?> params = (Map<?, ?>) message.get("params");
        // 1101 is expected to come from the change actions that statusesAndActions sets up.
        assertEquals(1101L, params.get("chgcategoryId"));
        // Compared through Number because the parsed JSON number type is not fixed.
        assertEquals(77, ((Number) params.get("recordId")).intValue());
    }

    @Test
    void failureOrANewActionSendsNoMessage() {
        // A failed result sets bill 401 back to "0".
        deliver("[{\"success\": false, \"billId\": 401, \"recordId\": 77, \"msgSynActionId\": 1010}]");
        // Action 1011 succeeds and is synced, but it sends no staff message.
        deliver("[{\"success\": true, \"billId\": 402, \"recordId\": 78, \"msgSynActionId\": 1011}]");
        // A bare object rather than an array. The three deliveries are expected to produce two
        // acks and one deny.
        deliver("{\"success\": true, \"billId\": 402}");

        assertEquals("0", find("hdm_regbasebill", 401L).getString("syncstatus"));
        assertEquals("1", find("hdm_regbasebill", 402L).getString("syncstatus"));
        assertNull(DataStore.outbox().get("hrmp"));
        // 处理完的消息确认，处理失败的拒收
        assertEquals(2, DataStore.outbox().get("queue.ack").size());
        assertEquals(1, DataStore.outbox().get("queue.deny").size());
    }
}
