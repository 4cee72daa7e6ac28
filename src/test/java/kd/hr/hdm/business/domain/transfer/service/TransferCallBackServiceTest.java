/*
 * Tests the two callbacks that write a transfer's coordination outcome back onto the stored bill.
 * ITransferCallBackService works from a bill id or a TransferCoordinationMsgDTO, and
 * ITransferPersonCallBackService works from the bill row plus a JSON result. Both tests run
 * against the same four seeded bills for person 201. They read fields back with find and count the
 * messages collected under the "hrmp" outbox channel.
 */
package kd.hr.hdm.business.domain.transfer.service;

import static kd.hr.hdm.business.TestStore.find;
import static kd.hr.hdm.business.TestStore.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.orm.DataStore;
import kd.hr.hdm.business.domain.transfer.dto.TransferCoordinationMsgDTO;

class TransferCallBackServiceTest {

    private static final String BILL = "hdm_transferbasebill";

    @BeforeEach
    void clear() {
        DataStore.clear();
        row("hrpi_person", "id", 201, "name", "张三", "number", "P201");
        row("hpfs_chgaction", "id", 1050, "name", "调动", "chgcategory", 1105);
        row("hpfs_chgaction", "id", 1070, "name", "借调", "chgcategory", 1105);
        row("haos_adminorghr", "id", 611, "adminorgstruct", 8611);
        row("hbjm_jobhr", "id", 7321, "boid", 732);
        for (long id = 1; id <= 4; id++) {
            // Bill 1 alone gets transferstatus "4" and bills 2 to 4 take their own id as status,
            // which gives the validation check distinct statuses to refuse. Bill 4 alone uses
            // action 1070 instead of 1050, and both actions share category 1105.
            row(BILL, "id", id, "billno", "TR-" + id, "transferstatus", id == 1 ? "4" : String.valueOf(id), "transfereffectstatus", "1",
                    "person", 201, "bemployee", 101, "bdepemp", 401, "affaction", id == 4 ? 1070 : 1050, "arealityorg", 611,
                    "arealityjob", 732, "realitydate", new Date());
        }
    }

    private static List<Object> hrmp() {
        // An empty list is returned when nothing has been sent, so size checks work before the
        // first message.
        return DataStore.outbox().getOrDefault("hrmp", List.of());
    }

    @Test
    void theTemplateCallbackSkipsFinishedOrTerminatedBillsAndRecordsTheOutcome() {
        ITransferCallBackService service = ITransferCallBackService.getInstance();
        // Only bill 1, in status "4", passes the status check; bills 2 and 3 are refused.
        assertTrue(service.transferStatusValidate(1L));
        assertFalse(service.transferStatusValidate(2L));
        assertFalse(service.transferStatusValidate(3L));

        // A failure sets only the effect status to "3" and leaves transferstatus at "4".
        service.executeFailCallBack(1L);
        assertEquals("3", find(BILL, 1L).getString("transfereffectstatus"));
        assertEquals("4", find(BILL, 1L).getString("transferstatus"));

        TransferCoordinationMsgDTO dto = new TransferCoordinationMsgDTO();
        dto.setBillId(1L);
        dto.setNewDepEmpId(4901L);
        service.executeSuccessCallBack(dto);
        assertEquals("2", find(BILL, 1L).getString("transferstatus"));
        assertEquals("2", find(BILL, 1L).getString("transfereffectstatus"));
        // The realized org 611 is replaced by its adminorgstruct 8611, and the job 732 by the
        // jobhr row 7321 whose boid is 732.
        assertEquals(8611L, find(BILL, 1L).getLong("arealityorglonghis"));
        assertEquals(7321L, find(BILL, 1L).getLong("arealityjob"));
        assertEquals(1, hrmp().size());
    }

    @Test
    void theQueueCallbackAlsoAnnouncesTransfersAndCrossTransfers() {
        ITransferPersonCallBackService service = ITransferPersonCallBackService.getInstance();
        JSONObject result = new JSONObject(Map.of("billId", 1, "newDepEmpId", 4901L, "msgSynActionId", 12801L, "recordId", 5001L));
        // The failure path marks the effect status "3" here as well.
        service.executeFailCallBack(find(BILL, 1L), result, 1L);
        assertEquals("3", find(BILL, 1L).getString("transfereffectstatus"));

        service.executeSuccessCallBack(find(BILL, 1L), result, 1L, new JSONArray());

        assertEquals("2", find(BILL, 1L).getString("transferstatus"));
        // The first message takes actionId from msgSynActionId 12801, and its params come from the
        // bill's action 1050, that action's category 1105 and the result's recordId 5001.
        Map<String, Object> announce = (Map<String, Object>) hrmp().get(0);
        assertEquals("MP20220402000103", announce.get("msgPubNo"));
        assertEquals(12801L, announce.get("actionId"));
        assertEquals(Map.of("affactionId", 1050L, "chgcategoryId", 1105L, "recordId", 5001L), announce.get("params"));
        // A second message with a different publication number follows for the same bill 1.
        assertEquals("MP20220926002002", ((Map<String, Object>) hrmp().get(1)).get("msgPubNo"));

        service.executeSuccessCallBack(find(BILL, 4L), result, 4L, new JSONArray());
        // Bill 1 with action 1050 produced two messages, while bill 4 with action 1070 adds only
        // one, giving three.
        assertEquals(3, hrmp().size());
    }
}
