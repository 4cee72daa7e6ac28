// Stand-in for the host platform: records the rows a person change writes into the change's entityRecord.
// A new version keeps the business object id ("boid") of the row it replaces.
package kd.sdk.hr.hpfs.business.mservice.helper;

import java.util.ArrayList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.hpfs.business.perchg.executor.enums.ChgModeEnum;
import kd.sdk.hr.hpfs.business.perchg.executor.model.ChgRecordEntryDto;

public class ChgRecordHelper {

    /** Records newHis as the next version of current (invalid, modified ...). */
    public static void updIdsRecord(String entity, DynamicObject current, DynamicObject newHis, PerChgBizInfoNew info, String chgMode) {
        if (newHis.getLong("boid") == 0L) {
            newHis.set("boid", current.getLong("boid") != 0L ? current.getLong("boid") : current.getLong("id"));
        }
        record(entity, info, chgMode, newHis);
    }

    /** Records a new row with the given id. */
    public static void addChgIdRecord(String entity, PerChgBizInfoNew info, long newId, String flowType, DynamicObject newRow) {
        newRow.set("id", newId);
        record(entity, info, ChgModeEnum.ADD_NEW.getChgMode(), newRow);
    }

    static void record(String entity, PerChgBizInfoNew info, String chgMode, DynamicObject row) {
        info.getEntityRecord().computeIfAbsent(entity, key -> new ArrayList<>()).add(new ChgRecordEntryDto(chgMode, row));
    }
}
