/*
 * Exercises the part-time bill service against two seeded apply bills. Bill 3001 is a
 * position-type bill for PT001's file. Bill 3002 is a job-type bill for PT002 whose effect date
 * lies far ahead. Each test starts from a fresh ParttimeTestData load plus these two bills, so
 * changes made in one test do not carry into the next.
 */
package kd.hr.hdm.business.domain.parttime.service.impl;

import static kd.hr.hdm.business.TestStore.find;
import static kd.hr.hdm.business.TestStore.row;
import static kd.hr.hdm.business.domain.parttime.ParttimeTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.RowFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.DataStore;
import kd.hr.hdm.business.domain.parttime.ParttimeTestData;
import kd.hr.hdm.business.domain.parttime.service.IParttimeBatchService;
import kd.hr.hdm.business.domain.parttime.service.IParttimeBillService;

class PartimeBillServiceImplTest {

    private final IParttimeBillService service = IParttimeBillService.getInstance();

    @BeforeEach
    void load() {
        ParttimeTestData.load();
        row("hdm_parttimeapplybill", "id", 3001, "partperson", 2201, "effectdate", date("2026-12-01"), "affaction", 2701, "billstatus", "B",
                "apositiontype", "1", "aadminorg", 2301, "aposition", 2402, "bjob", 2502, "parttimestatus", "0");
        row("hdm_parttimeapplybill", "id", 3002, "partperson", 2202, "effectdate", date("2099-01-01"), "affaction", 2701, "billstatus", "B",
                "apositiontype", "2", "aadminorg", 2301, "bjob", 2501, "parttimestatus", "0");
    }

    @Test
    void versionIdsAndJobsOfPositions() {
        DynamicObject bill = find("hdm_parttimeapplybill", 3001);

        // changeToBoId swaps version 2402 for its boid 2401 in place, and changeBoIdToVId swaps it
        // back.
        service.changeToBoId(new DynamicObject[] {bill});
        assertEquals(2401L, bill.getLong("aposition"));
        service.changeBoIdToVId(bill);
        assertEquals(2402L, bill.getLong("aposition"));
        // The lookup date falls inside the older version's range, so the job is 2501, not the
        // current 2502.
        assertEquals(2501L, service.getJobHisOfPosition(2401L, date("2025-06-01")).get("job"));
        assertEquals(2501L, service.getJobHisOfStdPosition(2451L, date("2026-06-01")).get("jobvid"));
    }

    @Test
    void jobBillsGetADarkPositionOrAnError() {
        DynamicObject bill = find("hdm_parttimeapplybill", 3002);
        Map<String, Object> errors = new HashMap<>();
        // Job bill 3002 gets a dark position whose job is its bjob, 2501. Position bill 3001 goes
        // along in the same array and raises no error.
        service.fillTheDarkPosition(new DynamicObject[] {bill, find("hdm_parttimeapplybill", 3001)}, errors);
        assertTrue(errors.isEmpty());
        assertEquals("1", bill.getString("aposition.isdark"));
        assertEquals(2501L, bill.getLong("aposition.job"));

        bill.set("bjob", 2599L);
        // Job 2599 is not seeded, so no dark position is built and the error is keyed by the bill
        // id as a string.
        service.fillTheDarkPosition(new DynamicObject[] {bill}, errors);
        assertTrue(errors.containsKey("3002"));
    }

    @Test
    void quitEndsThePersonsOpenBills() {
        // Person 2101 owns only bill 3001, through file 2201, so only that bill is listed and set
        // to parttimestatus "2". A message without person_id reports success false.
        assertEquals(Collections.singletonList(3001L), service.dealQuitMessage(Collections.singletonMap("person_id", 2101L)).get("billIds"));
        assertEquals("2", find("hdm_parttimeapplybill", 3001).getString("parttimestatus"));
        assertEquals(false, service.dealQuitMessage(new HashMap<>()).get("success"));
    }

    @Test
    void leadersChargersAndRoleHolders() {
        // Person 2102 gets a post on position 2402, the bill's position, whose workrole is 2601.
        // The test expects 2102 as the leader found for 2101 and as the holder of role 2601.
        row("hrpi_empposorgrel", "id", 2149, "person", 2102, "position", 2402, "iscurrentversion", "1");
        List<Map<String, Object>> requests = service.createReqList(new DynamicObject[] {find("hdm_parttimeapplybill", 3001)});

        assertEquals(2102L, service.getLeaderByRuleFromHRPI(requests).get(2101L).get(0).get("person.id"));
        assertEquals(Collections.singletonList(2101L), service.getOrgChargers(Collections.singletonList(2301L)));
        assertEquals(Collections.singletonList(2102L), service.invokeGetSuperiorByRole(Collections.singletonList(2601L)).get(2601L));
    }

    @Test
    void auditPassTakesDueBillsIntoEffect() {
        // Both bills are audited together, but only 3001 is synced. Bill 3002, with the later
        // effect date, is set to billstatus C and keeps parttimestatus "0".
        service.auditPassEvent(new DynamicObject[] {find("hdm_parttimeapplybill", 3001), find("hdm_parttimeapplybill", 3002)});

        assertEquals("1", find("hdm_parttimeapplybill", 3001).getString("syncstatus"));
        assertEquals("C", find("hdm_parttimeapplybill", 3002).getString("billstatus"));
        assertEquals("0", find("hdm_parttimeapplybill", 3002).getString("parttimestatus"));
    }

    @Test
    void unsubmitAndDeleteGuardsByStatusThenConfirm() {
        AbstractFormPlugin plugin = new AbstractFormPlugin();
        plugin.setView(new RowFormView(find("hdm_parttimeapplybill", 3001)));
        BeforeDoOperationEventArgs unsubmit = operation("unsubmit", false);
        service.beforeValidateUnSubmit(plugin, unsubmit, "B");
        BeforeDoOperationEventArgs delete = operation("delete", false);
        IParttimeBatchService.getInstance().beforeValidateDelete(plugin, delete, "C");
        BeforeDoOperationEventArgs confirmed = operation("delete", true);
        IParttimeBatchService.getInstance().beforeValidateDelete(plugin, confirmed, "A");

        // Unsubmit in status B and delete in status C are cancelled. A delete in status A that
        // already carries the confirm flag goes ahead. The first form the outbox records is a
        // confirm dialog.
        assertTrue(unsubmit.isCancel() && delete.isCancel());
        assertFalse(confirmed.isCancel());
        assertEquals("confirm", ((Map<?, ?>) DataStore.outbox().get("form").get(0)).get("show"));
    }

    /**
     * Builds operation args for the given key; when confirmed is true, the options also carry
     * afterconfirm = "true".
     */
    private static BeforeDoOperationEventArgs operation(String key, boolean confirmed) {
        OperateOption option = OperateOption.create();
        if (confirmed) {
            option.setVariableValue("afterconfirm", "true");
        }
        return new BeforeDoOperationEventArgs(new FormOperate(key, option));
    }
}
