/*
 * Seeds regularization fixtures into DataStore with the numbering scheme in the class comment. It
 * also reads results back: the current version of an employee's rows, and the person-change
 * requests queued as JSON. Tests call statusesAndActions and employee before bill, because a bill
 * points at the employee, person and file ids that employee creates.
 */
package kd.hr.hdm.business.reg;

import static kd.hr.hdm.business.TestStore.row;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 转正测试数据：员工 n 为员工 100+n、人员 200+n、档案 300+n、单据 400+n、试用期 800+n、结果 810+n、过程 900+n；
 * 用工关系状态 601 试用、602 正式、603 离职；变动动作 1010 旧、1011 新
 */
public final class RegTestData {

    public static final long PROBATION = 601L;

    public static final long QUIT = 603L;

    private RegTestData() {
    }

    /**
     * Offsets the current time by the given days, so days(-3) is three days ago and days(60) sixty
     * days ahead.
     */
    public static Date days(int days) {
        return HRDateTimeUtils.addDay(new Date(), days);
    }

    /**
     * Formats a date as yyyy-MM-dd in the default time zone.
     */
    public static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * Seeds labor statuses 601 to 603 with classes 1010 to 1030. It then seeds actions 1010 and
     * 1011 with the same name and category, flags only 1011 as new, and gives each one entry
     * leading to status 602.
     */
    public static void statusesAndActions() {
        row("hbss_laborrelstatus", "id", 601, "labrelstatuscls", 1010);
        row("hbss_laborrelstatus", "id", 602, "labrelstatuscls", 1020);
        row("hbss_laborrelstatus", "id", 603, "labrelstatuscls", 1030);
        for (long action : new long[] {1010L, 1011L}) {
            // Built with newRow rather than row because the action needs a child entryentity
            // collection.
            DynamicObject row = DataStore.newRow("hpfs_chgaction");
            row.set("id", action);
            row.set("name", "转正");
            row.set("isnewchgaction", action == 1011L);
            row.set("chgcategory", 1101L);
            // The entry is created from the collection's item type so it can be added to that
            // collection.
            DynamicObject entry = new DynamicObject(row.getDynamicObjectCollection("entryentity").getDynamicCollectionItemPropertyType());
            entry.set("laborrelstatus", 602L);
            row.getDynamicObjectCollection("entryentity").add(entry);
            DataStore.save("hpfs_chgaction", row);
        }
    }

    /**
     * For n = 1 this writes employee 101, person 201, file 301, entry relation 701, trial period
     * 801, result 811 and process 901; the file, trial period and result are marked as current
     * versions.
     */
    public static void employee(int n, long labStatus) {
        row("hrpi_employee", "id", 100 + n, "person", 200 + n, "laborrelstatus", labStatus);
        // The probation relation ended three days ago.
        row("hrpi_empentrel", "id", 700 + n, "employee", 100 + n, "isprobation", true, "enddate", days(-3));
        row("hspm_ermanfile", "id", 300 + n, "name", "员工" + n, "person", 200 + n, "employee", 100 + n, "cmpemp", 500 + n,
                "depemp", 510 + n, "empentrel", 700 + n, "iscurrentversion", "1");
        row("hrpi_trialperiod", "id", 800 + n, "employee", 100 + n, "person", 200 + n, "regstatus", "1030", "iscurrentversion", "1");
        row("hrpi_trialperiodrst", "id", 810 + n, "employee", 100 + n, "iscurrentversion", "1");
        row("hdm_regprocess", "id", 900 + n, "bemployee", 100 + n, "person", 200 + n, "regstatus", "1030");
    }

    /**
     * Writes bill 400 + n with billstatus also used as auditstatus; probationex 8 and a
     * postponedate sixty days ahead are what delayReg is checked against.
     */
    public static DynamicObject bill(int n, long action, String regStatus, String billStatus, Date effectDate) {
        return row("hdm_regbasebill", "id", 400 + n, "billno", "REG-" + n, "regstatus", regStatus, "billstatus", billStatus,
                "auditstatus", billStatus, "affaction", action, "person", 200 + n, "bemployee", 100 + n, "ermanfile", 300 + n,
                "effectdate", effectDate, "probationex", 8, "postponedate", days(60), "modifytime", new Date());
    }

    /** The current version of the employee's row of the entity. */
    public static DynamicObject current(String entity, int n) {
        // Returns the first matching row; the [0] throws when the employee has no current row in
        // that entity.
        return DataStore.query(entity, new QFilter[] {new QFilter("employee", "=", 100 + n),
                new QFilter("iscurrentversion", "=", "1")}, null, -1)[0];
    }

    /** The person-change requests sent to hpfs_perchg_queue, as JSON. */
    public static List<JSONObject> perChgMessages() {
        // Gives an empty list when nothing was queued, so callers can assert isEmpty.
        List<Object> sent = DataStore.outbox().getOrDefault("queue:hpfs_perchg_queue", new ArrayList<>());
        return sent.stream().map(message -> JSON.parseObject((String) message)).collect(Collectors.toList());
    }
}
