/*
 * Checks syncProcessStatus on registration process 901 of employee 101 in two modes. Without a
 * new-action config it queues person-change requests on hpfs_perchg_queue. With an enabled config
 * it copies the process statuses into the current trial-period rows and queues nothing.
 */
package kd.hr.hdm.business.mq.sender;

import static kd.hr.hdm.business.TestStore.row;
import static kd.hr.hdm.business.reg.RegTestData.PROBATION;
import static kd.hr.hdm.business.reg.RegTestData.current;
import static kd.hr.hdm.business.reg.RegTestData.employee;
import static kd.hr.hdm.business.reg.RegTestData.perChgMessages;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.orm.DataStore;

class RegMQHelperTest {

    @BeforeEach
    void clear() {
        DataStore.clear();
        employee(1, PROBATION);
        // These status values are the ones the new-action test expects to find copied into
        // hrpi_trialperiod and hrpi_trialperiodrst.
        row("hdm_regprocess", "id", 901, "regstatus", "1040", "examstatus", "1030", "trialperiodrst", 1010);
        row("hdm_regexamresult", "id", 951, "bemployee", 101);
    }

    @Test
    void oldActionSendsTheHalfActionWithTheRequestedRows() {
        // The first call's request carries action 1030, bill 901 and exam result 951 among its
        // data rows; the second call, with both flags false, sends a request with two data-row
        // entries.
        RegMQHelper.getInstance().syncProcessStatus(301L, true, true);
        RegMQHelper.getInstance().syncProcessStatus(301L, false, false);

        JSONObject bizInfo = perChgMessages().get(0).getJSONObject("billdata").getJSONArray("bizInfoList").getJSONObject(0);
        assertEquals(1030L, bizInfo.getLongValue("actionId"));
        assertEquals(901L, bizInfo.getLongValue("billId"));
        assertEquals(951L, bizInfo.getJSONObject("dataRow").getJSONArray("hdm_regexamresult").getLongValue(0));
        JSONObject dataRow = perChgMessages().get(1).getJSONObject("billdata").getJSONArray("bizInfoList").getJSONObject(0)
                .getJSONObject("dataRow");
        assertEquals(2, dataRow.size());
    }

    @Test
    void newActionWritesTheProcessIntoTheTrialPeriod() {
        // An enabled config numbered hdm_reg_hpfs_new is what switches syncProcessStatus onto the
        // direct-write path.
        row("hpfs_newchgactionconfig", "id", 1, "number", "hdm_reg_hpfs_new", "enable", true);

        RegMQHelper.getInstance().syncProcessStatus(301L, true, false);

        assertEquals("1040", current("hrpi_trialperiod", 1).getString("regstatus"));
        assertEquals("1030", current("hrpi_trialperiod", 1).getString("examstatus"));
        assertEquals(1010L, current("hrpi_trialperiodrst", 1).getLong("probationrst"));
        assertTrue(perChgMessages().isEmpty());
    }
}
