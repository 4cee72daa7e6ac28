/*
 * Clears the in-memory store and seeds everything the part-time tests share, so each test that
 * calls load() sees the same fixed ids. Position POS-1 has two versions. Row 2401 holds job 2501
 * and ends when 2402 begins; 2402 has boid 2401 and job 2502. Tests rely on the effect date
 * picking the right version. ORG-A (2301) belongs to company 2300, and each org's charger is one
 * of the two seeded persons.
 */
package kd.hr.hdm.business.domain.parttime;

import static kd.hr.hdm.business.TestStore.row;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

/**
 * 兼职测试数据：两名人员（主任职档案）、组织、岗位、标准岗位、职位及变动操作
 */
public final class ParttimeTestData {

    private ParttimeTestData() {
    }

    public static void load() {
        DataStore.clear();
        person(1, "PT001");
        person(2, "PT002");
        row("haos_adminorghr", "id", 2300, "number", "CO", "name", "总公司", "enable", "1", "belongcompany", 2300, "charger", 2102);
        row("haos_adminorghr", "id", 2301, "number", "ORG-A", "name", "研发部", "enable", "1", "belongcompany", 2300, "parentorg", 2300, "charger", 2101);
        row("hbpm_positionhr", "id", 2401, "number", "POS-1", "enable", "1", "job", 2501, "isleader", "1", "workrole", 2601,
                "bsed", date("2020-01-01"), "bsled", date("2025-12-31"), "iscurrentversion", "0");
        row("hbpm_positionhr", "id", 2402, "boid", 2401, "number", "POS-1", "enable", "1", "job", 2502, "isleader", "1", "workrole", 2601,
                "bsed", date("2026-01-01"), "iscurrentversion", "1");
        row("hbpm_stposition", "id", 2451, "number", "STD-1", "enable", "1", "job", 2501);
        row("hbjm_jobhr", "id", 2501, "number", "JOB-1", "name", "开发工程师", "enable", "1");
        row("hbjm_jobhr", "id", 2502, "number", "JOB-2", "name", "架构工程师", "enable", "1");
        row("hpfs_chgaction", "id", 2701, "number", "PT-START", "name", "兼职", "isnewchgaction", "1");
        row("hpfs_newchgactionconfig", "id", 2711, "number", "hdm_parttime_hpfs_new", "enable", "1");
    }

    /** 人员 210n、员工 211n、主任职 212n / 214n、档案 220n */
    private static void person(int n, String number) {
        // For n = 2 this gives person 2102, depemp 2122, primary post 2142 and file 2202, the ids
        // that bills for PT002 refer to.
        row("hrpi_person", "id", 2100 + n, "number", number, "name", "人员" + n);
        row("hrpi_depemp", "id", 2120 + n, "person", 2100 + n, "employee", 2110 + n, "iscurrentversion", "1");
        row("hrpi_empposorgrel", "id", 2140 + n, "person", 2100 + n, "depemp", 2120 + n, "isprimary", "1", "iscurrentversion", "1");
        row("hspm_ermanfile", "id", 2200 + n, "person", 2100 + n, "employee", 2110 + n, "depemp", 2120 + n, "empposrel", 2140 + n,
                "cmpemp", 2170 + n, "businessstatus", "1", "iscurrentversion", "1");
    }

    /**
     * Shared by the part-time tests so their seeded date fields and assertions go through one
     * parser, DynamicObject.toDate.
     */
    public static Date date(String text) {
        return DynamicObject.toDate(text);
    }
}
