/*
 * Exercises batch-entry updates against staffing occupation, the staffing-change judgement and the
 * info-change validators, on an in-memory DataStore that is rebuilt before every test. Each test
 * starts from bill 1, whose mid 9 is the key queryEntryEntities(9L) finds it by. Bill 1 holds one
 * seat of org team 611, which has room for two, while team 612 is already at its capacity of one.
 * Assertions re-read rows through find and DataStore.query, so they check what the services
 * persisted rather than the objects passed in.
 */
package kd.hr.hdm.business.domain.transfer.service;

import static kd.hr.hdm.business.TestStore.find;
import static kd.hr.hdm.business.TestStore.row;
import static kd.hr.hdm.business.domain.transfer.service.TransferSaveAndBatchCheckTest.BILL;
import static kd.hr.hdm.business.domain.transfer.service.TransferSaveAndBatchCheckTest.bill;
import static kd.hr.hdm.business.domain.transfer.service.TransferSaveAndBatchCheckTest.div;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.RowDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.entity.StaffIsUpdateJudgementVO;
import kd.hr.hdm.business.domain.transfer.service.external.TransferStaffService;
import kd.hr.hdm.common.transfer.enums.TransferCrossVerifyEnum;

class TransferStaffAndInfoChangeTest {

    @BeforeEach
    void clear() {
        // Clearing first keeps rows saved by one test out of the next.
        DataStore.clear();
        row("hrpi_person", "id", 201, "name", "张三");
        // Team 611 has staffcount 2 and usecount 1, so one seat is free; team 612 at 1 of 1 is
        // full, which the refusal tests rely on.
        row("haos_staff", "id", 1, "orgteam", 611, "staffcount", 2, "usecount", 1);
        row("haos_staff", "id", 2, "orgteam", 612, "staffcount", 1, "usecount", 1);
        // The existing occupation row for bill 1; the update test checks that its orgteam follows
        // the bill to its new org.
        row("haos_staffuse", "id", 1, "bizbill", 1, "changeevent", "1050_S", "orgteam", 611);
        // Registers laborreltype as a staffing dimension mapped to the bill field of the same
        // name, so a change to that field can count as a staffing change.
        row("haos_staffdimension", "id", 1, "entity", BILL, "staffdimension", "laborreltype", "mapfield", "laborreltype");
        bill(1, 1, "mid", 9, "laborreltype", 1);
    }

    /**
     * Returns usecount of the first haos_staff row whose orgteam equals team; get() throws when
     * nothing matches, so only 611 and 612 can be asked for here.
     */
    private static long used(long team) {
        return Arrays.stream(DataStore.query("haos_staff", null, null, -1)).filter(staff -> staff.getLong("orgteam") == team)
                .findFirst().get().getLong("usecount");
    }

    @Test
    void changedEntryTakesItsPlaceAgainAndUnchangedOneDoesNot() {
        ITransferBatchEntryService service = ITransferBatchEntryService.getInstance();
        assertEquals(1, service.queryEntryEntities(9L).length);

        // Saving the entry unchanged leaves team 611 at usecount 1, so the existing seat is
        // neither released nor taken twice.
        service.update(find(BILL, 1L));
        assertEquals(1, used(611));

        DynamicObject moved = find(BILL, 1L);
        moved.set("arealityorg", 613);
        moved.set("billstatus", "B");
        // Moving to 613 frees the seat at 611 (usecount 1 to 0) and rewrites the staffuse row's
        // orgteam to 613; the stored billstatus reads A even though B was set.
        service.update(moved);
        assertEquals(0, used(611));
        assertEquals(613L, find(BILL, 1L).getLong("arealityorg"));
        assertEquals("A", find(BILL, 1L).getString("billstatus"));
        assertEquals(613L, DataStore.query("haos_staffuse", new QFilter("changeevent", "=", "1050_S").toArray(), null, -1)[0].getLong("orgteam"));
    }

    @Test
    void entryMovedIntoAFullOrgIsRefusedAndNotSaved() {
        DynamicObject moved = find(BILL, 1L);
        moved.set("arealityorg", 612);

        // Team 612 is at usecount 1 of staffcount 1, so taking a seat there throws.
        KDBizException refused = assertThrows(KDBizException.class, () -> ITransferBatchEntryService.getInstance().update(moved));

        assertEquals("编制已满，请联系编制管理员处理", refused.getMessage());
        // After the refusal the stored bill keeps org 611 and team 611 keeps its seat, so nothing
        // is written before the check fails.
        assertEquals(611L, find(BILL, 1L).getLong("arealityorg"));
        assertEquals(1, used(611));
    }

    @Test
    void aFailedDimensionQueryRefusesTheOccupationWithItsMessage() {
        // A null row under key 9 makes the dimension query fail, which occupyStaff reports as a
        // KDBizException with the dimension-query message.
        DataStore.tables().get("haos_staffdimension").put(9L, null);

        KDBizException refused = assertThrows(KDBizException.class, () -> TransferStaffService.getInstance().occupyStaff(List.of(find(BILL, 1L)), false));

        assertEquals("查询维度异常，请联系编制管理员处理", refused.getMessage());
    }

    @Test
    void aChangedDimensionCountsAsAStaffingChange() {
        // The second dimension has no mapfield, and only laborreltype differs between the two
        // bills compared below.
        row("haos_staffdimension", "id", 2, "entity", BILL, "staffdimension", "postype");
        DynamicObject other = find(BILL, 1L);
        other.set("laborreltype", 2);

        // Two reads of the same stored bill give isUpdate false; changing laborreltype from 1 to 2
        // turns it true.
        assertFalse(new StaffIsUpdateJudgementVO(find(BILL, 1L), find(BILL, 1L)).isUpdate());
        assertTrue(new StaffIsUpdateJudgementVO(find(BILL, 1L), other).isUpdate());
    }

    @Test
    void infoChangeNeedsAPendingUnsyncedBillThePermissionAndStaffing() {
        // Bill 2 with transferstatus 4 and transfereffectstatus 1 passes confirmInfoChangeValidate
        // where bill 1 fails, yet infochangeValidate still rejects bill 2.
        bill(2, 2, "transferstatus", "4", "transfereffectstatus", "1");
        ITransferInfoChangeValidatorService status = ITransferInfoChangeValidatorService.getInstance();
        assertFalse(status.confirmInfoChangeValidate("x").test(div(find(BILL, 1L))));
        assertTrue(status.confirmInfoChangeValidate("x").test(div(find(BILL, 2L))));
        assertFalse(status.infochangeValidate("x").test(div(find(BILL, 2L))));

        RequestContext.get().setCurrUserId(9001L);
        // Grants current user 9001 item HRQXX0300 on the bill entity only, so validateAuth passes
        // for BILL and fails for hdm_transferbatch.
        row("perm_orgperm", "id", 1, "user", 9001, "appid", "hdm", "entity", BILL, "permitem", "HRQXX0300", "org", 0);
        ITransferInfoChangeDialogValidatorService dialog = ITransferInfoChangeDialogValidatorService.getInstance();
        assertTrue(dialog.validateAuth(BILL).test(div(find(BILL, 1L))));
        assertFalse(dialog.validateAuth("hdm_transferbatch").test(div(find(BILL, 1L))));

        RowDataModel model = new RowDataModel(find(BILL, 1L));
        // Pointing aorg at the full team 612 fails validateStaff and records a message under
        // validateStaff in the DataDiv's result map; team 611, with a free seat, passes.
        model.setValue("aorg", 612);
        DataDiv full = div(find(BILL, 1L));
        assertFalse(dialog.validateStaff(find(BILL, 1L), model, new ThreadLocal<>()).test(full));
        assertTrue(full.getValidatorContext().getValidateResult().containsKey("validateStaff"));
        model.setValue("aorg", 611);
        assertTrue(dialog.validateStaff(find(BILL, 1L), model, new ThreadLocal<>()).test(div(find(BILL, 1L))));
    }

    @Test
    void crossCheckBlocksOnAnotherBillsHoldAndVersionMustBeUnchanged() {
        row("hpfs_chgaction", "id", 1010, "name", "转正");
        // A cross record with billno RG-9; bill 1 is blocked by it while bill 2 is not.
        row("hpfs_perchgcross", "id", 1, "depemp", 401, "billno", "RG-9", "effectdate", new Date(0), "affaction", 1010);
        bill(2, 2);
        ITransferInfoChangeDialogValidatorService dialog = ITransferInfoChangeDialogValidatorService.getInstance();

        // A blocking record makes the returned map's key entry "1".
        assertEquals("1", dialog.excutePerChgCrossValidate(find(BILL, 1L), TransferCrossVerifyEnum.CROSS_INFOCHANGE).get("key"));
        RowDataModel model = new RowDataModel(find(BILL, 1L));
        DataDiv held = div(find(BILL, 1L));
        assertFalse(dialog.perChgCrossValidate(find(BILL, 1L), model).test(held));
        // When blocked, the model's realitydate stays null and the recorded message names the
        // blocking bill number RG-9.
        assertNull(model.getValue("realitydate"));
        assertTrue(held.getValidatorContext().getValidateResult().get("perChgCrossValidate").contains("RG-9"));
        assertTrue(dialog.perChgCrossValidate(find(BILL, 2L), new RowDataModel(find(BILL, 2L))).test(div(find(BILL, 2L))));

        DynamicObject stored = find(BILL, 1L);
        // checkVersion compares the model's modifytime with the stored one: a model read after the
        // save passes, one set back to new Date(0) fails.
        stored.set("modifytime", new Date(1000));
        DataStore.save(BILL, stored);
        assertTrue(dialog.checkVersion(find(BILL, 1L), new RowDataModel(find(BILL, 1L))));
        RowDataModel old = new RowDataModel(find(BILL, 1L));
        old.setValue("modifytime", new Date(0));
        assertFalse(dialog.checkVersion(find(BILL, 1L), old));
    }
}
