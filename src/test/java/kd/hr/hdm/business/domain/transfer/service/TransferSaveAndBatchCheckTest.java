/*
 * Tests the save checks, the save hook, the change-record lookup and the batch save and submit
 * checks for transfer bills. It also provides the bill, bills and div helpers that
 * TransferFormAndQueryTest imports. Staffing rows leave org 611 one free place (2 posts, 1 used)
 * and org 612 none, so moving a bill's realized org to 612 trips the staffing checks. Outcomes are
 * read from each DataDiv's result map, keyed by check name.
 */
package kd.hr.hdm.business.domain.transfer.service;

import static kd.hr.hdm.business.TestStore.find;
import static kd.hr.hdm.business.TestStore.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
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
import kd.bos.form.RowFormView;
import kd.bos.orm.DataStore;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.entity.ValidateContext;
import kd.hr.hdm.business.domain.transfer.service.external.PersonExternalService;
import kd.hr.hdm.business.domain.transfer.service.impl.TansferSaveExtendServiceImpl;
import kd.hr.hdm.common.transfer.enums.TransferOperateTypeEnum;

class TransferSaveAndBatchCheckTest {

    static final String BILL = "hdm_transferbasebill";

    @BeforeEach
    void clear() {
        DataStore.clear();
        row("hrpi_person", "id", 201, "name", "张三");
        row("hrpi_person", "id", 202, "name", "李四");
        row("haos_staff", "id", 1, "orgteam", 611, "staffcount", 2, "usecount", 1);
        row("haos_staff", "id", 2, "orgteam", 612, "staffcount", 1, "usecount", 1);
    }

    /** A bill of person 200 + n in department employment 400 + n, going to org 611 on position 711. */
    static DynamicObject bill(long id, long n, Object... more) {
        // Defaults: originator "1", bill status "A", transferstatus "0", moving from org 601 and
        // position 701 to org 611 and position 711. Extra pairs are appended after these.
        Object[] base = {"id", id, "billno", "TR-" + id, "originator", "1", "billstatus", "A", "transferstatus", "0", "person", 200 + n,
                "bemployee", 100 + n, "bdepemp", 400 + n, "affaction", 1050, "borg", 601, "aorg", 611, "arealityorg", 611,
                "postpattern", "1", "bposition", 701, "aposition", 711, "arealityposition", 711, "realitydate", new Date()};
        Object[] all = Arrays.copyOf(base, base.length + more.length);
        System.arraycopy(more, 0, all, base.length, more.length);
        return row(BILL, all);
    }

    static List<DynamicObject> bills(long... ids) {
        return Arrays.stream(ids).mapToObj(id -> find(BILL, id)).collect(Collectors.toList());
    }

    static DataDiv div(DynamicObject bill) {
        return new DataDiv(bill, new ValidateContext());
    }

    @Test
    void saveChecksRefuseTerminatedBillsAndFullStaffing() {
        bill(1, 1);
        bill(2, 2, "transferstatus", "3");
        ITransferSaveValidatorService service = ITransferSaveValidatorService.getInstance();
        DataDiv open = div(find(BILL, 1L));
        DataDiv terminated = div(find(BILL, 2L));

        // Only the bill in status "3" is refused, and its message names the person of bill 2.
        assertTrue(service.validateBillStatus().test(open));
        assertFalse(service.validateBillStatus().test(terminated));
        assertEquals("保存失败，李四的调动流程已终止。", terminated.getValidatorContext().getValidateResult().get("validateBillStatus"));

        // find returns a separate copy, so moving this one to 612 leaves the stored bill and the
        // open div at 611.
        DynamicObject moved = find(BILL, 1L);
        moved.set("arealityorg", 612);
        DataDiv full = div(moved);
        // validateStaffInfo takes the stored bill as the earlier state and the div's bill as the
        // current one. Only the copy moved into full org 612 fails, and its message names 612.
        assertTrue(service.validateStaffInfo(find(BILL, 1L)).test(open));
        assertFalse(service.validateStaffInfo(find(BILL, 1L)).test(full));
        assertTrue(full.getValidatorContext().getValidateResult().get("validateStaffInfo").contains("612"));
    }

    @Test
    void submittedBillIsCheckedForStaffingOnlyWhenItsPostChanges() {
        // The submitted bill already sits in full org 612. Unchanged it passes, and a new actual
        // date makes it fail.
        bill(1, 1, "billstatus", "B", "arealityorg", 612);
        DynamicObject unchanged = find(BILL, 1L);
        DynamicObject changed = find(BILL, 1L);
        changed.set("realitydate", new Date(0));

        assertTrue(ITransferSaveValidatorService.getInstance().validateStaffInfo(find(BILL, 1L)).test(div(unchanged)));
        assertFalse(ITransferSaveValidatorService.getInstance().validateStaffInfo(find(BILL, 1L)).test(div(changed)));
    }

    @Test
    void saveHookResetsTheCompanyAndRefusesAnUnchangedPost() {
        row("haos_adminorghr", "id", 610, "name", "华东公司");
        bill(1, 1, "bcompany", 610, "acompany", 620);
        RowDataModel model = new RowDataModel(find(BILL, 1L));

        // With companies 610 and 620 the hook passes, resets acompany to 610 and clears aorg.
        assertTrue(new TansferSaveExtendServiceImpl().affactionSaveValidate(find(BILL, 1L), model, new RowFormView(find(BILL, 1L))));
        assertEquals(610L, model.getDataEntity().getLong("acompany"));
        assertNull(model.getValue("aorg"));

        model.setValue("aorg", 601);
        model.setValue("aposition", 701);
        // Setting org 601 and position 701, the same as the before values, makes the hook refuse
        // and clear aposition.
        assertFalse(new TansferSaveExtendServiceImpl().affactionSaveValidate(find(BILL, 1L), model, new RowFormView(find(BILL, 1L))));
        assertNull(model.getValue("aposition"));
    }

    @Test
    void changeRecordsAreReadInTheGivenStatuses() {
        row("hpfs_chgrecord", "id", 1, "depemp", 401, "status", "0", "billno", "PC-1");
        row("hpfs_chgrecord", "id", 2, "depemp", 401, "status", "1", "billno", "PC-2");

        // Only records whose status is in the given list come back, so only PC-2 with status "1"
        // is found.
        Map<Long, List<Map<String, Object>>> records = (Map<Long, List<Map<String, Object>>>) PersonExternalService.getInstance()
                .getChgRecord("depemp", List.of(401L), List.of("1"), 0L).get("data");

        assertEquals("[PC-2]", records.get(401L).stream().map(record -> record.get("billno")).collect(Collectors.toList()).toString());
    }

    @Test
    void batchSaveReportsRepeatsBillsInFlightAndStaffingThenSummarises() {
        bill(1, 1);
        bill(2, 2, "arealityorg", 612, "transferstatus", "0");
        bill(3, 2, "transferstatus", "1", "billno", "TR-3");
        row("hpfs_chgrecord", "id", 1, "depemp", 401, "employee", 101, "status", "0", "billno", "PC-1");
        IBatchTransferValidatorService service = IBatchTransferValidatorService.getInstance();

        // Bill 1 is passed twice. The first entry is flagged on bdepemp and on its open change
        // record PC-1. The bill 2 entry is flagged because TR-3 for the same department employment
        // is in status "1", and also for staffing at 612.
        List<DataDiv> result = service.saveValidate(null, bills(1, 1, 2), "out");

        assertEquals("[bdepemp, getChgRecord]", result.get(0).getValidatorContext().getValidateResult().keySet().toString());
        assertEquals("[bdepemp, validateStaffInfo]", result.get(2).getValidatorContext().getValidateResult().keySet().toString());
        assertEquals("李四已处于调动流程TR-3中。", result.get(2).getValidatorContext().getValidateResult().get("bdepemp"));

        // All three entries count as failed, and the first bill is marked "B" in
        // entryvalidateresult.
        Map<String, Object> summary = service.buildOperateInfoByValResult(result, TransferOperateTypeEnum.SUBMIT);
        assertEquals(3, summary.get("failperson"));
        assertEquals("submit", summary.get("operatetype"));
        assertEquals("B", result.get(0).getDynamicObject().getString("entryvalidateresult"));
    }

    @Test
    void batchSubmitChecksTheDataRuleAndReportsStaffingAsSuch() {
        bill(1, 1, "org", 601);
        bill(2, 2, "org", 602, "arealityorg", 612);
        DynamicObject batch = DataStore.newRow("hdm_transferbatch");
        batch.set("id", 9L);
        batch.getDynamicObjectCollection("entryentity").addAll(bills(1, 2));
        DataStore.save("hdm_transferbatch", batch);
        RequestContext.get().setCurrUserId(9001L);
        // User 9001 holds the rule only on org 601, so bill 2 at org 602 fails the data rule and
        // its full org 612 fails queryStaff.
        row("hrcs_datarule", "id", 1, "user", 9001, "permitem", "HRQXX0004", "org", 601);

        List<DataDiv> result = IBatchTransferValidatorService.getInstance().submitValidate(batch, bills(1, 2), "out");

        assertTrue(result.get(0).getValidatorContext().getValidateResult().isEmpty());
        assertEquals("[dataRule, queryStaff]", result.get(1).getValidatorContext().getValidateResult().keySet().toString());
        Map<String, Object> summary = IBatchTransferValidatorService.getInstance().buildOperateInfoByValResult(result, TransferOperateTypeEnum.SUBMIT);
        // The summary's error reason carries the staffing error text from the queryStaff failure.
        assertTrue(summary.get("errorreason").toString().contains("编制异常"));
    }

    @Test
    void realityOrgJobPositionOrDayChangeTheMvpFields() {
        bill(1, 1);
        DynamicObject later = find(BILL, 1L);
        // Moving the actual date two days later counts as a changed field, while two identical
        // copies do not.
        later.set("realitydate", new Date(System.currentTimeMillis() + 2 * 86_400_000L));

        assertFalse(IBatchTransferValidatorService.getInstance().isMvpFieldChanged(find(BILL, 1L), find(BILL, 1L)));
        assertTrue(IBatchTransferValidatorService.getInstance().isMvpFieldChanged(later, find(BILL, 1L)));
    }
}
