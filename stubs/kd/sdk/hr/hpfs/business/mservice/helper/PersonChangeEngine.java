// Stand-in for the host platform: the person-change engine that a template handler hands its bills to.
// newBizInfo starts one change per bill (bill id and entity, change action "affaction", effective date
// "b_effectivedate"). buildPersonParams records the standard rows from the template fields the handler set
// on the bill: the file "b_ermanfile" and, for the person (p), employee (e) and department employment (d,
// with its post and org relations and the file), "bb_X_chgtype" for the current row (INVALID ends it, with
// "bb_X_enddate" or the day before; MODIFY gives it a new version with the "ba_X_*" values) and
// "ba_X_chgtype" (ADD_NEW, also when "ba_X_*" values are given for no MODIFY) for a new row with those values
// (the department employment's with the bill's "postype" and "posstatus");
// a post that ends with no new one ends its file.
// execute writes every recorded row as the current version of its business object ("boid"), ends the
// version it replaces the day before, keeps a "hpfs_chgrecord" row and answers success; a change without
// a change action fails, and a failed write is undone. A new post's file refers to the new post.
package kd.sdk.hr.hpfs.business.mservice.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sdk.hr.common.bean.DepempBean;
import kd.sdk.hr.common.bean.EmpBean;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.hpfs.business.perchg.executor.enums.ChgModeEnum;
import kd.sdk.hr.hpfs.business.perchg.executor.model.ChgRecordEntryDto;

public final class PersonChangeEngine {

    private static final String FILE = "hspm_ermanfile";

    private static final String[] DEPEMP_ENTITIES = {"hrpi_depemp", "hrpi_empposorgrel", "hrpi_emporgrelall", FILE};

    private static final Date MAX_DATE = DynamicObject.toDate("2999-12-31");

    private PersonChangeEngine() {
    }

    public static PerChgBizInfoNew newBizInfo(DynamicObject bill) {
        PerChgBizInfoNew info = new PerChgBizInfoNew();
        info.setBillId(bill.getLong("id"));
        info.setBillSource(bill.getDataEntityType().getName());
        info.setChgActionId(bill.getLong("affaction"));
        info.setEffectivedate(bill.getDate("b_effectivedate"));
        return info;
    }

    public static void buildPersonParams(PerChgBizInfoNew info, DynamicObject bill) {
        DynamicObject file = DataStore.find(FILE, bill.getLong("b_ermanfile"));
        if (file == null) {
            info.fail("no file " + bill.getLong("b_ermanfile") + " for bill " + info.getBillId());
            return;
        }
        Date date = info.getEffectivedate();
        long employeeId = file.getLong("employee");
        long depempId = file.getLong("depemp");
        long fileId = file.getLong("id");
        for (String part : new String[] {"p", "e", "d"}) {
            String entity = "p".equals(part) ? "hrpi_person" : "e".equals(part) ? "hrpi_employee" : DEPEMP_ENTITIES[0];
            Map<String, Object> values = new LinkedHashMap<>();
            bill.getValues().forEach((field, value) -> {
                if (field.startsWith("ba_" + part + "_") && !field.endsWith("_chgtype") && value != null) {
                    values.put(field.substring(5), value);
                }
            });
            // The post type and status that the handler sets go with the department employment's new values.
            for (String field : "d".equals(part) && !values.isEmpty() ? new String[] {"postype", "posstatus"} : new String[0]) {
                if (bill.get(field) != null) {
                    values.put(field, bill.get(field));
                }
            }
            String before = bill.getString("bb_" + part + "_chgtype");
            String after = bill.getString("ba_" + part + "_chgtype");
            boolean modify = ChgModeEnum.MODIFY.getChgMode().equals(before) && !values.isEmpty();
            after = after == null && !values.isEmpty() && !modify ? ChgModeEnum.ADD_NEW.getChgMode() : after;
            boolean invalid = ChgModeEnum.INVALID.getChgMode().equals(before);
            boolean addNew = ChgModeEnum.ADD_NEW.getChgMode().equals(after);
            List<DynamicObject[]> current = new ArrayList<>();
            long currentId = "p".equals(part) ? file.getLong("person") : "e".equals(part) ? employeeId : depempId;
            current.add(new DynamicObject[] {DataStore.find(entity, currentId)});
            if ("d".equals(part) && (invalid || addNew)) {
                for (String one : DEPEMP_ENTITIES) {
                    info.getEntityRecord().putIfAbsent(one, new ArrayList<>());
                }
                current.add(DataStore.query(DEPEMP_ENTITIES[1], new QFilter[] {new QFilter("depemp", "=", depempId), new QFilter("iscurrentversion", "=", "1")}, null, -1));
                current.add(DataStore.query(DEPEMP_ENTITIES[2], new QFilter[] {new QFilter("depemp", "=", depempId), new QFilter("iscurrentversion", "=", "1")}, null, -1));
                // A post that ends with no new one ends its file too.
                current.add(new DynamicObject[] {addNew ? null : file});
            }
            for (int i = 0; (invalid || modify) && i < current.size(); i++) {
                for (DynamicObject row : current.get(i)) {
                    if (row == null) {
                        continue;
                    }
                    DynamicObject version = version(row, date);
                    if (invalid) {
                        version.set("businessstatus", "2");
                        Date end = bill.getDate("bb_" + part + "_enddate");
                        version.set("enddate", end != null ? end : HRDateTimeUtils.addDay(date, -1L));
                    } else {
                        values.forEach(version::set);
                    }
                    ChgRecordHelper.updIdsRecord(DEPEMP_ENTITIES[0].equals(entity) ? DEPEMP_ENTITIES[i] : entity, row, version, info, before);
                }
            }
            if (addNew) {
                DynamicObject row = newRow(entity, values, date, file.getLong("person"), employeeId);
                ChgRecordHelper.addChgIdRecord(entity, info, row.getLong("id"), null, row);
                if ("e".equals(part)) {
                    employeeId = row.getLong("id");
                } else if ("d".equals(part)) {
                    depempId = row.getLong("id");
                    long postId = 0L;
                    for (int i = 1; i < DEPEMP_ENTITIES.length - 1; i++) {
                        DynamicObject relation = newRow(DEPEMP_ENTITIES[i], values, date, file.getLong("person"), employeeId);
                        relation.set("depemp", depempId);
                        ChgRecordHelper.addChgIdRecord(DEPEMP_ENTITIES[i], info, relation.getLong("id"), null, relation);
                        postId = i == 1 ? relation.getLong("id") : postId;
                    }
                    // A post that ends the old one takes the file over (a new version); one beside it gets a file of its own.
                    // Either way the file follows the new post.
                    DynamicObject newFile = version(file, date);
                    newFile.set("boid", invalid ? (file.getLong("boid") != 0L ? file.getLong("boid") : fileId) : 0L);
                    newFile.set("empposrel", postId);
                    newFile.set("depemp", depempId);
                    newFile.set("employee", employeeId);
                    ChgRecordHelper.record(FILE, info, ChgModeEnum.ADD_NEW.getChgMode(), newFile);
                    fileId = newFile.getLong("id");
                }
            }
        }
        info.getEmpList().add(new EmpBean(employeeId));
        info.getDepempList().add(new DepempBean(depempId, fileId));
    }

    /** Writes the recorded rows; false (and nothing written) when the change failed or a write failed. */
    public static boolean execute(PerChgBizInfoNew info) {
        if (info.isSuccess() && (info.getChgActionId() == null || info.getChgActionId() == 0L)) {
            info.fail("no change action for bill " + info.getBillId());
        }
        if (!info.isSuccess()) {
            return false;
        }
        try (TXHandle handle = TX.required()) {
            try {
                for (Map.Entry<String, List<ChgRecordEntryDto>> records : info.getEntityRecord().entrySet()) {
                    for (ChgRecordEntryDto record : records.getValue()) {
                        if (!ChgModeEnum.UNCHANGED.getChgMode().equals(record.getChgMode())) {
                            saveVersion(records.getKey(), record.getDataDy());
                        }
                    }
                }
                DynamicObject chgRecord = DataStore.newRow("hpfs_chgrecord");
                chgRecord.set("billid", info.getBillId());
                chgRecord.set("billsource", info.getBillSource());
                chgRecord.set("chgaction", info.getChgActionId());
                chgRecord.set("effectivedate", info.getEffectivedate());
                info.setChgRecordId(DataStore.save("hpfs_chgrecord", chgRecord).getLong("id"));
                return true;
            } catch (RuntimeException e) {
                handle.markRollback();
                info.fail(e.toString());
                return false;
            }
        }
    }

    /** Saves the row as the current version of its business object ("boid"); the version it replaces ends the day before. */
    public static void saveVersion(String entity, DynamicObject row) {
        if (row.getLong("id") == 0L) {
            row.set("id", DataStore.nextId());
        }
        long boid = row.getLong("boid") != 0L ? row.getLong("boid") : row.getLong("id");
        row.set("boid", boid);
        row.set("iscurrentversion", "1");
        DataStore.save(entity, row);
        QFilter sameObject = new QFilter("boid", "=", boid).or(new QFilter("id", "=", boid));
        for (DynamicObject old : DataStore.query(entity, new QFilter[] {sameObject, new QFilter("iscurrentversion", "=", "1"),
                new QFilter("id", "!=", row.getLong("id"))}, null, -1)) {
            old.set("iscurrentversion", "0");
            if (row.getDate("bsed") != null) {
                old.set("bsled", HRDateTimeUtils.addDay(row.getDate("bsed"), -1L));
            }
            DataStore.save(entity, old);
        }
    }

    private static DynamicObject version(DynamicObject row, Date date) {
        DynamicObject version = row.copy();
        version.set("id", DataStore.nextId());
        version.set("bsed", date);
        version.set("bsled", MAX_DATE);
        return version;
    }

    private static DynamicObject newRow(String entity, Map<String, Object> values, Date date, long personId, long employeeId) {
        DynamicObject row = DataStore.newRow(entity);
        row.set("id", DataStore.nextId());
        row.set("person", personId);
        row.set("employee", employeeId);
        values.forEach(row::set);
        row.set("bsed", date);
        row.set("bsled", MAX_DATE);
        row.set("businessstatus", "1");
        return row;
    }
}
