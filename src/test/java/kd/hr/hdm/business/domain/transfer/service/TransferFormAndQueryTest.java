/*
 * Tests the form and query helpers around transfer bills: the self-service new-transfer checks,
 * date limits and must-input flags on the form, resetting the company, deriving the main org and
 * HR BU, finding approvers, building the commit-confirmation export and the query API keyed by
 * department employment. It reuses bill, bills and div from TransferSaveAndBatchCheckTest, so bill
 * n belongs to person 200 + n in department employment 400 + n. Form instructions are read back
 * from the "form" outbox channel.
 */
package kd.hr.hdm.business.domain.transfer.service;

import static kd.hr.hdm.business.TestStore.find;
import static kd.hr.hdm.business.TestStore.row;
import static kd.hr.hdm.business.domain.transfer.service.TransferSaveAndBatchCheckTest.BILL;
import static kd.hr.hdm.business.domain.transfer.service.TransferSaveAndBatchCheckTest.bill;
import static kd.hr.hdm.business.domain.transfer.service.TransferSaveAndBatchCheckTest.bills;
import static kd.hr.hdm.business.domain.transfer.service.TransferSaveAndBatchCheckTest.div;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.RowDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.RowFormView;
import kd.bos.orm.DataStore;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;

class TransferFormAndQueryTest {

    @BeforeEach
    void clear() {
        DataStore.clear();
        row("hrpi_person", "id", 201, "name", "张三", "number", "P201");
        row("haos_adminorghr", "id", 610, "name", "华东公司", "charger", 202);
        // Org 611 is a child of 610, and their chargers 204 and 202 are the values the approver
        // test expects.
        row("haos_adminorghr", "id", 611, "name", "研发一部", "parentorg", 610, "charger", 204);
    }

    private static List<Object> form() {
        return DataStore.outbox().getOrDefault("form", List.of());
    }

    @Test
    void myTransferNeedsAnEmployeeFileAndNoBillInHrHands() {
        // The current user's number P201 matches person 201, and the employee file found for it is
        // 301.
        RequestContext.get().setCurrUserId(9001L);
        row("bos_user", "id", 9001, "number", "P201");
        row("hrpi_empposorgrel", "id", 351, "isprimary", "1");
        row("hspm_ermanfile", "id", 301, "person", 201, "empposrel", 351, "businessstatus", "1", "filetype", 1020);
        IMyTransferNewValidatorService service = IMyTransferNewValidatorService.getInstance();
        // With file type 1020 the check throws. Re-rowing id 301 with type 1010 then makes the
        // same file come back.
        assertThrows(KDBizException.class, service::primaryErmanFileValidate);
        row("hspm_ermanfile", "id", 301, "filetype", 1010);
        assertEquals(301L, service.primaryErmanFileValidate().getLong("id"));

        // An open bill for employee 101 with originator "4" and bill status "B" does not block the
        // employee, and it is the one bill listed by getMyTransferBills.
        bill(1, 1, "originator", "4", "billstatus", "B");
        assertTrue(service.inProcessByHrValidate().test(101L));
        assertEquals(1, ITransferBillService.getInstance().getMyTransferBills(101L).length);
        // A second bill for the same employee with bill status "D" makes the check throw a message
        // that names its bill number TR-2.
        bill(2, 1, "billstatus", "D");
        assertEquals("员工已处于调动流程TR-2中，无法新增调动申请，请联系管理员处理。",
                assertThrows(KDBizException.class, () -> service.inProcessByHrValidate().test(101L)).getMessage());
    }

    @Test
    void formHelpersLimitDatesMarkRequiredFieldsAndResetCompanies() {
        row("hrpi_depemp", "id", 401, "startdate", new Date(0));
        // The config marks aposition as not required for originator "1", and the post-pattern call
        // reports this as mustInput false.
        row("hdm_transferdevconfig", "id", 1, "originator", "1", "field", "aposition", "mustinput", "0");
        bill(1, 1, "bcompany", 610, "acompany", 620);
        RowFormView view = new RowFormView(find(BILL, 1L));

        ITransferBillService.getInstance().setTransferBillDateRange().accept(view, view.getModel(), 0);
        // The date-range consumer emits exactly two instructions, for plandate and then
        // transferoutlastdate.
        assertEquals("[plandate, transferoutlastdate]", form().stream().map(one -> ((Map<?, ?>) one).get("key")).collect(Collectors.toList()).toString());

        // The outbox is emptied so that the last form entry can only come from the post-pattern
        // call.
        DataStore.outbox().clear();
        ITransferPostPatternService.getInstance().setPositionMustInputByPostPattern(find(BILL, 1L), view.getModel(), view);
        assertEquals(Map.of("show", "mustInput", "text", false, "key", "aposition"), form().get(form().size() - 1));

        RowDataModel model = new RowDataModel(find(BILL, 1L));
        assertTrue(ITransferPropertyChangeValidatorService.getInstance().isCompanyRemained("bcompany", "acompany", 1060L).apply(view, model, 0));
        assertFalse(ITransferPropertyChangeValidatorService.getInstance().isCompanyRemained("bcompany", "acompany", 1050L).apply(view, model, 0));
        assertEquals(610L, model.getDataEntity().getLong("acompany"));

        row("hrcs_hrbustrategy", "id", 1, "adminorg", 611, "businesstype", 103010, "hrbu", 621);
        // Bill 2 has no realized org, only a realized company 611. Both bills still get org 621
        // from the strategy row for admin org 611 and business type 103010.
        bill(2, 2, "arealityorg", null, "arealitycompany", 611);
        List<DynamicObject> out = bills(1, 2);
        ITransferBillService.getInstance().setAMainOrg(out);
        ITransferBillService.getInstance().setAHrBu(out.get(0));
        assertEquals(621L, out.get(0).getLong("org"));
        assertEquals(621L, out.get(1).getLong("org"));
        assertEquals(621L, out.get(0).getLong("ahrbu"));
    }

    @Test
    void approversAreTheOrgChargersOrTheParentOrgsForALeadersPost() {
        // Position 711 is the bill's default target position, and this row marks it as a leader
        // post.
        row("hbpm_positionhr", "id", 711, "isleader", "1");
        bill(1, 1);

        assertEquals(List.of(204L), ITransferBillService.getInstance().getOrgChargers(List.of(611L)));
        // For the leader post the approver is the charger of the parent org 610, 202, not 204 of
        // org 611.
        assertEquals(List.of(202L), ITransferBillService.getInstance().invokeGetSuperiorByRule(find(BILL, 1L)));
    }

    @Test
    void exportSheetsTellWhichBillsCannotGoOn() {
        bill(1, 1, "org", 611, "transferinstatus", "B");
        // Two divs wrap the same bill, and only the second is given a failure reason, so the two
        // rows differ only in legality.
        List<DataDiv> divs = List.of(div(find(BILL, 1L)), div(find(BILL, 1L)));
        divs.get(1).getValidatorContext().setResult("auditstatus", "只可撤销审批状态=已提交/审核中的单据");
        ITransferBillListService service = ITransferBillListService.getInstance();

        // On the "in" side the status column gets an in-side label, and each row is marked legal
        // or not from its div's result map.
        List<Map<String, Object>> rows = service.initCommitConfirmExportData(divs, "in", BILL);
        assertEquals("调入已提交", rows.get(0).get("auditstatus"));
        assertEquals("是", rows.get(0).get("islegal"));
        assertEquals("否", rows.get(1).get("islegal"));
        assertEquals("只可撤销审批状态=已提交/审核中的单据", rows.get(1).get("reason"));
        assertEquals("是否可提交", service.initCommitConfirmExcelHead("提交", "in", BILL).get(5).getTitle());
        // Reasons are keyed by row position, so the reason under key 1 appears on the second row.
        assertEquals("原因", service.inituncommitConfirmExportData(bills(1, 1).toArray(new DynamicObject[0]), Map.of(1, "原因")).get(1).get("reason"));
    }

    @Test
    void queryApiAnswersPerDepartmentEmploymentOrWithItsErrorCode() {
        bill(1, 1, "transferstatus", "1");
        // Filtering on statuses "1" and "4" keeps only bill 1, so only department employment 401
        // appears in the data.
        bill(2, 2, "transferstatus", "0");
        ITransferBillService service = ITransferBillService.getInstance();

        Map<String, Object> found = service.queryTransferBillInfoByBdepempIds(List.of(401L, 402L), new String[] {"1", "4"});
        assertEquals(true, found.get("success"));
        assertEquals("[401]", ((Map<?, ?>) found.get("data")).keySet().toString());
        // No ids gives error 1010 and 501 ids gives 1020, while exactly 500 succeeds, so 500 is
        // the largest batch allowed.
        assertEquals("1010", service.queryTransferBillInfoByBdepempIds(Collections.emptyList(), null).get("errorCode"));
        List<Long> many = LongStream.rangeClosed(1, 501).boxed().collect(Collectors.toList());
        assertEquals("1020", service.queryTransferBillInfoByBdepempIds(many, null).get("errorCode"));
        assertEquals(true, service.queryTransferBillInfoByBdepempIds(many.subList(0, 500), null).get("success"));
        // A null stored row under id 3 makes the query answer with error 1030.
        DataStore.tables().get(BILL).put(3L, null);
        assertEquals("1030", service.queryTransferBillInfoByBdepempIds(List.of(401L), null).get("errorCode"));
    }
}
