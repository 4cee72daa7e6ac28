/*
 * Runs three batch validators over two transfer bills and checks which failure keys each bill
 * collects. Every validator writes into the bill's own ValidateContext under a rule key, so each
 * bill's results are read separately afterwards.
 */
package kd.hr.hdm.business.domain.transfer.service;

import static kd.hr.hdm.business.TestStore.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.DataStore;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.entity.ValidateContext;

class TransferValidatorServiceTest {

    @BeforeEach
    void clear() {
        DataStore.clear();
    }

    /**
     * Wraps a transfer bill for employee 100 + id, postpattern 1, the given org and position, and
     * a fixed realitydate that falls before position 711's firstbsed.
     */
    private static DataDiv bill(long id, long org, long position) throws Exception {
        return new DataDiv(row("hdm_transferbasebill", "id", id, "bemployee", 100 + id, "postpattern", "1", "arealityorg", org,
                "arealityposition", position, "realitydate", HRDateTimeUtils.parseDate("2026-06-01", "yyyy-MM-dd")), new ValidateContext());
    }

    @Test
    void disabledBaseDataLaterPostsAndBusyEmployeesAreReported() throws Exception {
        row("haos_adminorghr", "id", 611, "name", "研发一部", "enable", "1");
        // Org 612 has enable 0, so bill 2 fails validateBaseDataEnable with a message built from
        // the action word passed in and the org name.
        row("haos_adminorghr", "id", 612, "name", "研发二部", "enable", "0");
        // Position 711 starts after bill 1's realitydate, so validatePostpatternEffctDate reports
        // bill 1; bill 2's position 0 gives no report.
        row("hbpm_positionhr", "id", 711, "name", "架构师", "firstbsed", HRDateTimeUtils.parseDate("2026-07-01", "yyyy-MM-dd"));
        // Employee 102, bill 2's, has a part-time apply bill in status D. The rule reports bill 2
        // under the key validatePartTimeAndDisPatch, which differs from the method name.
        row("hdm_parttimeapplybill", "id", 1, "bemployee", 102, "billstatus", "D");
        List<DataDiv> dataDivs = List.of(bill(1, 611, 711), bill(2, 612, 0));
        ITransferValidatorService validator = ITransferValidatorService.getInstance();

        validator.validateBaseDataEnable("提交").test(dataDivs);
        validator.validatePostpatternEffctDate("1", "out").test(dataDivs);
        validator.validatePartTimeAndDisPatchProfile(List.of(101L, 102L)).test(dataDivs);

        assertEquals("[validatePostpatternEffctDate]", dataDivs.get(0).getValidatorContext().getValidateResult().keySet().toString());
        assertEquals("[validateBaseDataEnable, validatePartTimeAndDisPatch]",
                dataDivs.get(1).getValidatorContext().getValidateResult().keySet().toString());
        assertEquals("提交失败，研发二部已禁用。", dataDivs.get(1).getValidatorContext().getValidateResult().get("validateBaseDataEnable"));
    }
}
