/*
 * Runs the scheduled reg effect over a mix of bills and checks each outcome. Due bills are
 * regularized, bills of quit employees are terminated, and bills whose employee has no labour
 * status or whose date lies ahead stay as they are. The bill's change action sets the route:
 * action 1010 bills produce person-change messages, and bill 405 is retried after a failed sync.
 * Action 1011 bills write a new trial-period version directly and are marked synced. The
 * assertions assume the RegTestData numbering: employee n maps to employee id 100+n, bill 400+n,
 * process 900+n and trial period 800+n.
 */
package kd.hr.hdm.business.reg.domain.service.impl.bill;

import static kd.hr.hdm.business.TestStore.find;
import static kd.hr.hdm.business.TestStore.row;
import static kd.hr.hdm.business.reg.RegTestData.PROBATION;
import static kd.hr.hdm.business.reg.RegTestData.QUIT;
import static kd.hr.hdm.business.reg.RegTestData.bill;
import static kd.hr.hdm.business.reg.RegTestData.current;
import static kd.hr.hdm.business.reg.RegTestData.day;
import static kd.hr.hdm.business.reg.RegTestData.days;
import static kd.hr.hdm.business.reg.RegTestData.employee;
import static kd.hr.hdm.business.reg.RegTestData.perChgMessages;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.reg.RegTestData;
import kd.hr.hdm.business.reg.domain.service.bill.IRegPersonChangeService;

class RegPersonChangeServiceImplTest {

    @BeforeEach
    void clear() {
        DataStore.clear();
        RegTestData.statusesAndActions();
    }

    @Test
    void effectRunRegularizesDueBillsRejectsQuitEmployeesAndPushesTheChanges() {
        employee(1, PROBATION);
        employee(2, PROBATION);
        employee(3, QUIT);
        // Labour status 0 leaves employee 4 without one, so bill 404 must keep regstatus 1030.
        employee(4, 0L);
        employee(5, PROBATION);
        employee(6, PROBATION);
        bill(1, 1010L, "1030", "C", days(-2));
        bill(2, 1011L, "1030", "C", days(-1));
        bill(3, 1010L, "1030", "C", days(-2));
        bill(4, 1010L, "1030", "C", days(-2));
        bill(5, 1010L, "1040", "C", days(-9));
        // This row gives bill 405, which is already at 1040, a syncstatus of "0". The expected
        // message list treats it as a sync to retry.
        row("hdm_regbasebill", "id", 405, "syncstatus", "0");
        // Due in 30 days, so bill 406 must still be at 1030 after the run.
        bill(6, 1010L, "1030", "C", days(30));

        // One call handles every bill in the store; the assertions below cover each branch.
        IRegPersonChangeService.getInstance().executeRegEffect();

        DynamicObject old = find("hdm_regbasebill", 401L);
        assertEquals("1040", old.getString("regstatus"));
        assertEquals(602L, old.getLong("laborrelstatus"));
        // "-1" is expected on a bill whose change went out as a message and has not yet been
        // confirmed.
        assertEquals("-1", old.getString("syncstatus"));
        assertEquals("1040", find("hdm_regprocess", 901L).getString("regstatus"));
        assertEquals(1010L, find("hdm_regprocess", 901L).getLong("trialperiodrst"));
        // 新变动动作：试用期新版本经人员变动生效，回写同步成功
        assertEquals("1", find("hdm_regbasebill", 402L).getString("syncstatus"));
        DynamicObject trialPeriod = current("hrpi_trialperiod", 2);
        assertEquals("1040", trialPeriod.getString("regstatus"));
        assertEquals(1010L, trialPeriod.getLong("trialperiodrst"));
        // Both sides pass through day(), so the bill's effectdate and the trial period's
        // realregulardate only need to fall on the same calendar day.
        assertEquals(day(find("hdm_regbasebill", 402L).getDate("effectdate")), day(trialPeriod.getDate("realregulardate")));
        // 已离职：不予转正并填写终止信息
        DynamicObject quit = find("hdm_regbasebill", 403L);
        assertEquals("1050", quit.getString("regstatus"));
        assertEquals(1L, quit.getLong("termuser"));
        assertEquals(day(days(-3)), day(quit.getDate("termdate")));
        assertEquals(1020L, find("hdm_regprocess", 903L).getLong("trialperiodrst"));
        // Exactly one trace of type 1080 is expected for the quit employee 103, so a second run or
        // a duplicate write would fail here.
        assertEquals(1, DataStore.query("hdm_regtrace", new QFilter[] {new QFilter("bemployee", "=", 103L), new QFilter("type", "=", "1080")}, null, -1).length);
        // 无用工关系状态的、未到生效日期的单据不变
        assertEquals("1030", find("hdm_regbasebill", 404L).getString("regstatus"));
        assertEquals("1030", find("hdm_regbasebill", 406L).getString("regstatus"));
        // 旧变动动作（含同步失败重试）发送人员变动消息
        assertEquals(Arrays.asList(401L, 405L), perChgMessages().stream().map(this::billId).collect(Collectors.toList()));
        JSONObject billData = perChgMessages().get(0).getJSONObject("billdata");
        assertEquals("hdm_reg_perchg_result_queue", billData.getString("resultCallBackQueue"));
        JSONObject dataRow = billData.getJSONArray("bizInfoList").getJSONObject(0).getJSONObject("dataRow");
        // The first message's dataRow carries the ids of trial period 801, trial-period result 811
        // and process 901 behind bill 401.
        assertEquals(Arrays.asList(801L, 811L, 901L), Arrays.asList(dataRow.getJSONArray("hrpi_trialperiod").getLong(0),
                dataRow.getJSONArray("hrpi_trialperiodrst").getLong(0), dataRow.getJSONArray("hdm_regprocess").getLong(0)));
    }

    private long billId(JSONObject message) {
        // Reads only the first bizInfoList entry, so it assumes one bill per message.
        return message.getJSONObject("billdata").getJSONArray("bizInfoList").getJSONObject(0).getLongValue("billId");
    }
}
