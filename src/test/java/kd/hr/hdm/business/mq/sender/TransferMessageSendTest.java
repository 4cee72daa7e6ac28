/*
 * Checks the staffing messages and the person-change acknowledgement built from transfer bill 704.
 * Sent messages land in DataStore.outbox by channel. Staffing messages go under hrmp as maps, and
 * the acknowledgement goes under queue:hpfs_perchg_queue as JSON text.
 */
package kd.hr.hdm.business.mq.sender;

import static kd.hr.hdm.business.TestStore.find;
import static kd.hr.hdm.business.TestStore.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.orm.DataStore;
class TransferMessageSendTest {

    @BeforeEach
    void clear() {
        DataStore.clear();
        row("hrpi_person", "id", 201, "name", "张三", "number", "P201");
        row("hspm_ermanfile", "id", 301, "baselocation", 901);
        // Two job relations for employee 101; only 952, with businessstatus 1, shows up in the
        // acknowledgement's hrpi_empjobrel rows.
        row("hrpi_empjobrel", "id", 951, "employee", 101, "businessstatus", "2");
        row("hrpi_empjobrel", "id", 952, "employee", 101, "businessstatus", "1");
        // The labor dimension maps to laborreltype, so the message's other map carries labor with
        // the bill's value 3.
        row("haos_staffdimension", "id", 1, "entity", "hdm_transferbasebill", "staffdimension", "labor", "mapfield", "laborreltype");
        row("hdm_transferbasebill", "id", 704, "billno", "TR-704", "person", 201, "bemployee", 101, "bdepemp", 401, "bcmp", 501,
                "ermanfile", 301, "affaction", 1050, "confirmperson", 9001, "borg", 601, "arealityorg", 611, "arealityjob", 731,
                "laborreltype", 3, "realitydate", new Date(), "transferstatus", "4");
    }

    @Test
    void staffEffectMessageCarriesTheNewAndOldSideOfEachBill() {
        // The first params entry is the new side (arealityorg 611 and the passed depEmpId 4901);
        // the second is the old side (borg 601), with change event 1080_S.
        TransferStaffSend.sendStaffEffectMsg(List.of(find("hdm_transferbasebill", 704L)), 4901L);

        Map<String, Object> message = (Map<String, Object>) DataStore.outbox().get("hrmp").get(0);
        List<Map<String, Object>> params = (List<Map<String, Object>>) message.get("params");
        assertEquals("MP20220926002002", message.get("msgPubNo"));
        assertEquals("张三[P201]编制生效", message.get("msgTitle"));
        assertEquals(4901L, params.get(0).get("depEmpId"));
        assertEquals(611L, params.get(0).get("orgTeamId"));
        assertEquals(Map.of("labor", 3L), params.get(0).get("other"));
        assertEquals(601L, params.get(1).get("orgTeamId"));
        assertEquals("1080_S", params.get(1).get("changeEventNumber"));
        // An empty list sends nothing, so the outbox still holds only the one hrmp message.
        TransferStaffSend.sendStaffTerminalMsg(List.of());
        assertEquals(1, DataStore.outbox().get("hrmp").size());
    }

    @Test
    void ackMessageNamesTheRowsThePersonChangeTouches() {
        // The bill's confirmperson 9001 becomes userId, the file's baselocation 901 fills
        // hrpi_baselocation, and bdepemp 401 becomes oldDepempId.
        TransferAckPersonChangeSend.sendAckPersonChangeMsg(find("hdm_transferbasebill", 704L), 4);

        JSONObject message = JSON.parseObject((String) DataStore.outbox().get("queue:hpfs_perchg_queue").get(0));
        JSONObject bizInfo = message.getJSONObject("billdata").getJSONArray("bizInfoList").getJSONObject(0);
        assertEquals(9001L, message.getJSONObject("billdata").getLongValue("userId"));
        assertEquals(List.of(901), bizInfo.getJSONObject("dataRow").getJSONArray("hrpi_baselocation"));
        assertEquals(List.of(952), bizInfo.getJSONObject("dataRow").getJSONArray("hrpi_empjobrel"));
        assertEquals(401L, bizInfo.getLongValue("oldDepempId"));
    }
}
