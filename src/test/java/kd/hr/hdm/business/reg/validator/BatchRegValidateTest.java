/*
 * Tests the batch reg validation helpers. They cover the save-and-submit check on each bill, the
 * summary built from the results, and the confirmation asked for when bills fall under another
 * department. They also cover the predicate chain over wrappers built from employee maps. Setup
 * gives two employees labour statuses in classes 1010 and 1020, and files under org 1001. Bills
 * 401 and 402 get admin orgs 2001 and 2002, and batch 61 has org 1001 and affiliated org 2001.
 */
package kd.hr.hdm.business.reg.validator;

import static kd.hr.hdm.business.TestStore.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.RowFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.DataStore;
import kd.hr.hdm.business.reg.domain.service.validate.IBatchRegApplyValidateService;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.parttime.enums.ValidateRangeEnum;
import kd.hr.hdm.common.transfer.enums.TransferOperateTypeEnum;

class BatchRegValidateTest {

    /**
     * Rebuilt before every test, because clear wipes the store.
     */
    private DynamicObject batch;

    @BeforeEach
    void clear() {
        DataStore.clear();
        // Status 601 is in class 1010 and 602 in class 1020, which feeds the labour-status checks.
        row("hbss_laborrelstatus", "id", 601, "labrelstatuscls", 1010);
        row("hbss_laborrelstatus", "id", 602, "labrelstatuscls", 1020);
        for (int n = 1; n <= 2; n++) {
            row("hrpi_employee", "id", 100 + n, "laborrelstatus", 600 + n);
            row("hspm_ermanfile", "id", 300 + n, "org", 1001, "employee", 100 + n, "depemp", 500 + n);
            row("hdm_regbasebill", "id", 400 + n, "billno", "REG-" + n, "person", 200 + n, "bemployee", 100 + n, "ermanfile", 300 + n,
                    "badminorg", 2000 + n, "regcomment", 1010);
        }
        batch = row("hdm_batchregbill", "id", 61, "org", 1001, "affiliationord", 2001);
    }

    private static List<DynamicObject> bills() {
        // Looked up on each call, so the items and the list given to the helper come from separate
        // lookups of the same two bills.
        return Arrays.asList(DataStore.find("hdm_regbasebill", 401L), DataStore.find("hdm_regbasebill", 402L));
    }

    @Test
    void everyPersonIsRefusedByTheLicenceCheckAndCountsAsFailed() {
        // Each bill is wrapped in a DataValidate whose validator context receives that bill's
        // range and messages.
        List<DataValidate<DynamicObject>> items = bills().stream().map(DataValidate::new).collect(Collectors.toList());

        // The fixture holds no licence data, so every person is expected to fail with the
        // RegAppBillValidator_7 message.
        BatchRegValidateHelper.saveAndSubmitValidate(batch, bills(), items);
        // The summary counts the failed and passed persons from the items and takes operatetype
        // from the enum, here "submit".
        Map<String, Object> info = BatchRegValidateHelper.buildOperateInfoByValResult(items, TransferOperateTypeEnum.SUBMIT);

        for (DataValidate<DynamicObject> item : items) {
            assertEquals(ValidateRangeEnum.VALIDATE_ERROR, item.getValidatorContext().getRange());
            assertEquals("未检查到许可人员", item.getValidatorContext().getValidateResult().get("RegAppBillValidator_7"));
        }
        assertEquals(2, info.get("failperson"));
        assertEquals(0, info.get("successperson"));
        assertEquals("submit", info.get("operatetype"));
    }

    @Test
    void anotherDepartmentAsksForConfirmationOnceUnlessConfirmed() {
        AbstractFormPlugin plugin = new AbstractFormPlugin();
        // The plugin needs a view over the batch so the helper can read it and show a confirm
        // form.
        plugin.setView(new RowFormView(batch));
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new FormOperate("submit", OperateOption.create()));

        // The bills' admin orgs 2001 and 2002 are not all the batch's 2001. The first pass should
        // cancel the operation and push a "confirm" form.
        BatchRegValidateHelper.validateAffiliationOrg(args, plugin, batch, bills());

        assertTrue(args.isCancel());
        assertEquals("confirm", ((Map<?, ?>) DataStore.outbox().get("form").get(0)).get("show"));
        OperateOption confirmed = OperateOption.create();
        // The afterconfirm variable marks the second pass as confirmed, so the operation goes
        // ahead without a second prompt.
        confirmed.setVariableValue("afterconfirm", "true");
        BeforeDoOperationEventArgs again = new BeforeDoOperationEventArgs(new FormOperate("submit", confirmed));
        BatchRegValidateHelper.validateAffiliationOrg(again, plugin, batch, bills());
        assertFalse(again.isCancel());
    }

    @Test
    void predicatesRecordBillStatusLabourStatusAndOrgFailures() {
        List<BatchRegValidateWrapper> wrappers = BatchRegValidateWrapper.genBatchRegValidateWrapper(Arrays.asList(
                Map.of("employee_id", 101L, "org_id", 1001L), Map.of("employee_id", 102L, "org_id", 1002L)));
        // matchEmployeeAttachInfo only returns a consumer. Calling accept is what attaches each
        // employee's regstatus to its wrapper before validation.
        BatchRegValidateWrapper.matchEmployeeAttachInfo(Arrays.asList(Map.of("employee_id", 101L, "regstatus", "1010"),
                Map.of("employee_id", 102L, "regstatus", "1040"))).accept(wrappers);

        // Returns true even though wrapper 2 fails, because failures are recorded on each wrapper
        // rather than rejecting the list.
        assertTrue(IBatchRegApplyValidateService.getInstance().batchRegValidate().test(wrappers));
        assertTrue(wrappers.get(0).getValidateContext().getValidateResult().isEmpty());
        // Employee 102's regstatus 1040 breaks two rules, and both messages are joined with "；".
        assertEquals("只可为待转正员工发起转正申请；只可为试用中员工发起转正申请",
                wrappers.get(1).getValidateContext().getAllValidateInfo());
        // Orgs 1001 and 1002 are mixed, so the check fails, while the first wrapper alone passes.
        assertFalse(IBatchRegApplyValidateService.getInstance().validateMainOrg().test(wrappers));
        assertTrue(IBatchRegApplyValidateService.getInstance().validateMainOrg().test(wrappers.subList(0, 1)));
    }
}
