/*
 * Tests the operation services that move transfer bills through submit, apply, effect, withdraw,
 * reject and termination, plus their validators and the person-change effect. Each test seeds
 * bills through a local bill helper with an originator code. It then checks the status fields
 * written back and the messages collected under "queue:hpfs_chgrecord_queue" for change records
 * and "hrmp" for messages. In these tests originator "1" drives transferoutstatus, "2" drives
 * transferinstatus and "3" drives billstatus.
 */
package kd.hr.hdm.business.domain.transfer.service;

import static kd.hr.hdm.business.TestStore.find;
import static kd.hr.hdm.business.TestStore.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.RowDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.orm.DataStore;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.entity.ValidateContext;
import kd.hr.hdm.common.transfer.enums.PersonChangeOperateTypeEnum;

class TransferOperationServiceTest {

    private static final String BILL = "hdm_transferbasebill";

    @BeforeEach
    void clear() {
        DataStore.clear();
        row("hrpi_person", "id", 201, "name", "张三", "number", "P201");
        // Employee file 301 carries org 602, which an in-side bill takes as bmainorg on submit.
        row("hspm_ermanfile", "id", 301, "org", 602);
        // This strategy maps realized org 611 under business type 103010 to HR BU 621, the org the
        // submitted bills get.
        row("hrcs_hrbustrategy", "id", 1, "adminorg", 611, "businesstype", 103010, "hrbu", 621);
    }

    /**
     * Extra key/value pairs are appended after the defaults. Tests such as bill(2, "2",
     * "arealityorg", 612) rely on a repeated key taking the later value.
     */
    private static DynamicObject bill(long id, String originator, Object... more) {
        Object[] base = {"id", id, "billno", "TR-" + id, "originator", originator, "transferstage", "1", "person", 201, "bemployee", 101,
                "bdepemp", 401, "ermanfile", 301, "affaction", 1050, "org", 621, "arealityorg", 611, "realitydate", new Date()};
        Object[] all = Arrays.copyOf(base, base.length + more.length);
        System.arraycopy(more, 0, all, base.length, more.length);
        return row(BILL, all);
    }

    private static List<DynamicObject> bills(long... ids) {
        return Arrays.stream(ids).mapToObj(id -> find(BILL, id)).collect(Collectors.toList());
    }

    private static List<Object> sent(String channel) {
        return DataStore.outbox().getOrDefault(channel, List.of());
    }

    @Test
    void submitSetsStatusStageAndMainOrgsPerOriginatorAndSendsCreateNotices() {
        bill(1, "1");
        bill(2, "2", "arealityorg", 612);

        // Bill 1 goes through as originator "1" and bill 2 as originator "2", so each side's
        // status field can be checked separately.
        ITransferOperationService.getInstance().submit(bills(1, 2));

        DynamicObject out = find(BILL, 1L);
        DynamicObject in = find(BILL, 2L);
        assertEquals("1", out.getString("transferstatus"));
        assertEquals("2", out.getString("transferstage"));
        assertEquals("B", out.getString("transferoutstatus"));
        assertEquals(621L, out.getLong("org"));
        assertEquals("B", in.getString("transferinstatus"));
        assertEquals(602L, in.getLong("bmainorg"));
        assertEquals(621L, in.getLong("org"));
        // One change-record notice per bill is queued, and the first carries operation "1".
        assertEquals(2, sent("queue:hpfs_chgrecord_queue").size());
        assertTrue(sent("queue:hpfs_chgrecord_queue").get(0).toString().contains("\"operation\":\"1\""));
    }

    @Test
    void submitWithAnUnknownOriginatorSavesAndSendsNothingAndFails() {
        bill(1, "1");
        bill(3, "3");

        // Originator "3" makes the whole call throw. Bill 1, though valid, is left without a
        // status and no notice is queued, so nothing is written when any bill fails.
        assertThrows(KDBizException.class, () -> ITransferOperationService.getInstance().submit(bills(1, 3)));

        assertNull(find(BILL, 1L).get("transferstatus"));
        assertTrue(sent("queue:hpfs_chgrecord_queue").isEmpty());
    }

    @Test
    void submitApplyAndSubmitEffectFailWhenTheNoticeFails() {
        // With neither an actual nor a transfer date the notice cannot be built.
        bill(1, "3", "realitydate", null);
        ITransferOperationService service = ITransferOperationService.getInstance();

        // Both calls throw before any notice is queued.
        assertThrows(RuntimeException.class, () -> service.submitApply(bills(1)));
        assertThrows(RuntimeException.class, () -> service.submitEffect(bills(1)));
        assertTrue(sent("queue:hpfs_chgrecord_queue").isEmpty());
    }

    @Test
    void submitApplySecondSubmitAndSubmitEffectSetTheirStatuses() {
        bill(1, "1");
        bill(2, "2");

        ITransferOperationService.getInstance().submitApply(bills(1));
        ITransferBillService.getInstance().secondSubmit(bills(2));
        // Across these three calls the second queued notice carries operation "2".
        ITransferOperationService.getInstance().submitEffect(bills(1));

        assertEquals("B", find(BILL, 2L).getString("transferoutstatus"));
        assertEquals("1", find(BILL, 2L).getString("workflowflag"));
        assertEquals("4", find(BILL, 1L).getString("transferstatus"));
        assertEquals("C", find(BILL, 1L).getString("auditstatus"));
        assertTrue(sent("queue:hpfs_chgrecord_queue").get(1).toString().contains("\"operation\":\"2\""));
        // Second submission refuses originator "3".
        assertThrows(KDBizException.class, () -> ITransferBillService.getInstance().secondSubmit(List.of(bill(3, "3"))));
    }

    @Test
    void withdrawResetsEachOriginatorsSideAndSendsTerminalMessages() {
        bill(1, "1", "transferstatus", "1", "auditstatus", "B");
        bill(2, "2", "transferstatus", "1", "auditstatus", "D");
        bill(3, "3", "transferstatus", "1", "auditstatus", "B", "billstatus", "B");

        // Each bill has its own side reset to "A", and stage and status both drop to "0".
        ITransferOperationService.getInstance().uncommitTransfer(bills(1, 2, 3));

        assertEquals("A", find(BILL, 1L).getString("transferoutstatus"));
        assertEquals("A", find(BILL, 2L).getString("transferinstatus"));
        assertEquals("A", find(BILL, 3L).getString("billstatus"));
        bills(1, 2, 3).forEach(bill -> assertEquals("00", bill.getString("transferstage") + bill.getString("transferstatus")));
        // A single message covers all three bills, with one params entry per bill, and the
        // change-record notice carries operation "3".
        Map<String, Object> message = (Map<String, Object>) sent("hrmp").get(0);
        assertEquals("MP20220926002003", message.get("msgPubNo"));
        assertEquals(3, ((List<?>) message.get("params")).size());
        assertTrue(sent("queue:hpfs_chgrecord_queue").get(0).toString().contains("\"operation\":\"3\""));
    }

    @Test
    void batchWithdrawKeepsTerminatedBills() {
        row("hdm_transferbatch", "id", 801, "billstatus", "B");
        bill(1, "1", "transferstatus", "1", "auditstatus", "B", "mid", 801);
        // Bill 2 is already terminated, with status "3" and audit "F".
        bill(2, "1", "transferstatus", "3", "auditstatus", "F", "mid", 801);
        DynamicObject batch = find("hdm_transferbatch", 801L);

        // The batch returns to "A" and the open bill drops to status "0", while the terminated
        // bill keeps audit "F". Two notices are still queued.
        IBatchTransferBillService.getInstance().unsubmitBatchTransfer(batch, bills(1, 2));

        assertEquals("A", batch.getString("billstatus"));
        assertEquals("0", find(BILL, 1L).getString("transferstatus"));
        assertEquals("F", find(BILL, 2L).getString("auditstatus"));
        assertEquals(2, sent("queue:hpfs_chgrecord_queue").size());
    }

    @Test
    void withdrawChecksRefuseOtherStatusesAndNonOriginators() {
        List<DataDiv> dataDivs = Arrays.asList(new DataDiv(bill(1, "1", "auditstatus", "A"), new ValidateContext()),
                new DataDiv(bill(2, "1", "auditstatus", "B"), new ValidateContext()),
                new DataDiv(bill(3, "4", "auditstatus", "D"), new ValidateContext()));

        // Under "in", the bill with audit "A" fails on auditstatus, and the out-side bill in audit
        // "B" fails on originator.
        ITransferUnSubmitValidatorService.getInstance().unsubmitValidate("in").test(dataDivs);

        assertTrue(dataDivs.get(0).getValidatorContext().getValidateResult().containsKey("auditstatus"));
        assertTrue(dataDivs.get(1).getValidatorContext().getValidateResult().containsKey("originator"));
        DataDiv my = new DataDiv(find(BILL, 3L), new ValidateContext());
        ITransferUnSubmitValidatorService.getInstance().unsubmitValidate("apply").test(List.of(my));
        // The same originator "4" bill with audit "D" gets flag "2" under "apply".
        assertEquals("2", my.getValidatorContext().getFlag());
        // Audit "A" allows submitting but not withdrawing.
        assertFalse(ITransferBillValidateService.getInstance().isEnableUnSubmitByAuditStatus(find(BILL, 1L)));
        assertTrue(ITransferBillValidateService.getInstance().isEnableSubmiteByAuditStatus(find(BILL, 1L)));
    }

    @Test
    void withdrawDataRuleNeedsARuleForTheBillsOrg() {
        bill(1, "1");
        bill(2, "1", "org", 622);
        // The current user holds UNSUBMIT only on org 621, so bill 2 at org 622 is refused.
        row("hrcs_datarule", "id", 1, "user", RequestContext.get().getCurrUserId(), "permitem", "UNSUBMIT", "org", 621);
        List<DataDiv> dataDivs = bills(1, 2).stream().map(bill -> new DataDiv(bill, new ValidateContext())).collect(Collectors.toList());

        ITransferUnSubmitValidatorService.getInstance().checkUnSubmitDataRule("UNSUBMIT", "hdm", BILL, "无权限").test(dataDivs);

        // The permitted bill gets flag "1", and the other bill gets the caller's message under
        // "dataRule".
        assertEquals("1", dataDivs.get(0).getValidatorContext().getFlag());
        assertEquals("无权限", dataDivs.get(1).getValidatorContext().getValidateResult().get("dataRule"));
    }

    @Test
    void rejectSendsTheBillBackToTheSubmitter() {
        bill(1, "1", "transferstatus", "1", "auditstatus", "B");
        bill(2, "2", "transferstatus", "1", "auditstatus", "D");

        ITransferOperationService.getInstance().rejectToSubmitTransfer(bills(1, 2));

        // Both bills, whatever their originator, end as transferstatus "1", audit "A", bill status
        // "G" and stage "0", and one message is sent for the pair.
        bills(1, 2).forEach(bill -> assertEquals("1AG0", bill.getString("transferstatus") + bill.getString("auditstatus")
                + bill.getString("billstatus") + bill.getString("transferstage")));
        assertEquals(1, sent("hrmp").size());
    }

    @Test
    void terminationAbandonsTheWorkflowUnlessPendingEffectAndSkipsFinishedBills() {
        row("hdm_transferterminate", "id", 1, "terminationreason", 31, "terminationdesc", "放弃");
        // The workflow instance's businesskey "1" ties it to bill 1.
        row("wf_hiprocinst", "id", 1, "processinstanceid", 77, "businesskey", "1", "superprocessinstanceid", 0);
        bill(1, "1", "transferstatus", "1");
        bill(2, "1", "transferstatus", "2");
        RowDataModel model = new RowDataModel(find("hdm_transferterminate", 1L));

        // Bill 1 in status "1" is terminated. Bill 2 in status "2" returns item1 true and keeps
        // its status.
        ITransferOperationService.getInstance().handleTermination(1L, model);
        assertTrue(ITransferOperationService.getInstance().handleTermination(2L, model).getItem1());

        DynamicObject terminated = find(BILL, 1L);
        // Status "3" and "F" on audit, in-side and out-side together give "3FFF". The reason 31 is
        // copied from the termination form.
        assertEquals("3FFF", terminated.getString("transferstatus") + terminated.getString("auditstatus")
                + terminated.getString("transferinstatus") + terminated.getString("transferoutstatus"));
        assertEquals(31L, terminated.getLong("terminationreason"));
        // The linked workflow instance is closed with end type "20".
        assertEquals("20", find("wf_hiprocinst", 1L).getString("endtype"));
        assertEquals("2", find(BILL, 2L).getString("transferstatus"));
        assertEquals(1, sent("hrmp").size());
    }

    @Test
    void batchTerminationEndsOpenEntriesOnly() {
        row("hdm_transferbatch", "id", 801, "billstatus", "D", "entryentity", null);
        DynamicObject batch = find("hdm_transferbatch", 801L);
        // Entries are pairs of entry bill status and effect status: an open one, an already ended
        // one, and an open one with effect status "1".
        Object[][] entries = {{"B", "0"}, {"F", "0"}, {"B", "1"}};
        for (int i = 0; i < entries.length; i++) {
            DynamicObject entry = new DynamicObject(batch.getDynamicObjectCollection("entryentity").getDynamicCollectionItemPropertyType());
            entry.set("id", 900L + i);
            entry.set("entrybillstatus", entries[i][0]);
            entry.set("transfereffectstatus", entries[i][1]);
            entry.set("person", 201L);
            entry.set("bdepemp", 401L);
            entry.set("realitydate", new Date());
            batch.getDynamicObjectCollection("entryentity").add(entry);
        }
        DataStore.save("hdm_transferbatch", batch);

        ITransferOperationService.getInstance().batchHandleTermination(801L, null);

        DynamicObject saved = find("hdm_transferbatch", 801L);
        // The batch becomes "F"/"H". Only the first entry is ended, since the second is already
        // "F" and the third with effect status "1" stays "B", so exactly one notice is queued.
        assertEquals("FH", saved.getString("billstatus") + saved.getString("auditstatus"));
        assertEquals("FFB", saved.getDynamicObjectCollection("entryentity").stream().map(entry -> entry.getString("entrybillstatus"))
                .collect(Collectors.joining()));
        assertEquals(1, sent("queue:hpfs_chgrecord_queue").size());
    }

    @Test
    void terminalCheckPassesOnlyOngoingOrPendingUnsyncedBills() {
        DataDiv dataDiv = new DataDiv(bill(1, "1"), new ValidateContext());
        ITransferTerminalValidatorService validator = ITransferTerminalValidatorService.getInstance();

        // Pairs ("1","0") and ("4","3") pass, while ("4","1") and ("3","0") fail and leave a
        // "terminalvalidate" reason on the div.
        assertTrue(validator.terminalValidate("1", "0").test(dataDiv));
        assertTrue(validator.terminalValidate("4", "3").test(dataDiv));
        assertFalse(validator.terminalValidate("4", "1").test(dataDiv));
        assertFalse(validator.terminalValidate("3", "0").test(dataDiv));
        assertTrue(dataDiv.getValidatorContext().getValidateResult().containsKey("terminalvalidate"));
    }

    @Test
    void effectMarksTheBillSyncingAndItsOutcomeIsWrittenBack() throws Exception {
        bill(1, "1", "transferstatus", "4");
        ITransferPersonChangeService service = ITransferPersonChangeService.getInstance();

        // Starting the effect sets effect status "1" and queues a person-change message with
        // operatetype 4.
        service.excutePersonChangeEffect(1L, PersonChangeOperateTypeEnum.OPERATE_TYPE_PERSON_CHANGE_EFFECT);
        assertEquals("1", find(BILL, 1L).getString("transfereffectstatus"));
        assertTrue(sent("queue:hpfs_perchg_queue").get(0).toString().contains("\"operatetype\":4"));

        service.excutePersonChangeEffectFail(1L);
        assertEquals("3", find(BILL, 1L).getString("transfereffectstatus"));
        // Failure sets effect status "3". A later success sets both effect status and
        // transferstatus to "2".
        service.excutePersonChangeEffectSuccess(1L);
        assertEquals("22", find(BILL, 1L).getString("transfereffectstatus") + find(BILL, 1L).getString("transferstatus"));
    }
}
