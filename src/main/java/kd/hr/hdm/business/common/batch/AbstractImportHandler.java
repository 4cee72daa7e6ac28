/*
 * Handlers turn imported base-data numbers into ids in three steps that EntryImportNumberToIdBO
 * drives. cacheNumnbers gathers each row's numbers, listAllIdByNumber loads ids for the whole
 * batch at once, and number2Id writes the ids back into each row. The protected helpers build
 * number-to-boid maps from history rows and read the id or number from a nested JSON reference.
 */
package kd.hr.hdm.business.common.batch;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.util.CollectionUtils;

public abstract class AbstractImportHandler {

    public EntryImportNumberToIdBO entryImportNumberToIdBO;

    public AbstractImportHandler(EntryImportNumberToIdBO entryImportNumberToIdBO) {
        this.entryImportNumberToIdBO = entryImportNumberToIdBO;
    }

    public abstract void cacheNumnbers(EntryImportWrapper entryImportWrapper);

    public abstract Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> listAllIdByNumber();

    public abstract void number2Id(EntryImportWrapper entryImportWrapper);

    /**
     * Only rows whose "enable" equals the string "1" are kept. When numbers repeat, the first boid
     * wins, so rows A→1, A→2, B→3 give {A=1, B=3}.
     */
    protected Map<String, Long> hisBaseDataToNumberBoIdGroupMap(DynamicObjectCollection collection) {
        return collection.stream().filter(temp -> temp.get("enable").equals("1")).collect(Collectors.toMap(temp -> (String) temp.get("number"), temp -> (Long) temp.get("boid"), (k1, k2) -> k1));
    }

    /**
     * Keeps the same enable and first-wins rules for plain map rows. An empty list returns an
     * empty map before any stream work.
     */
    protected Map<String, Long> hisBaseDataMapToNumberBoIdGroupMap(List<Map<String, Object>> hisBaseDataList) {
        if (CollectionUtils.isEmpty(hisBaseDataList)) {
            return new HashMap<>(0);
        }
        return hisBaseDataList.stream().filter(temp -> temp.get("enable").equals("1")).collect(Collectors.toMap(temp -> (String) temp.get("number"), temp -> (Long) temp.get("boid"), (k1, k2) -> k1));
    }

    /**
     * Returns 0 when the field has no nested object or that object has no "id".
     */
    protected long getJsonBaseDataDyId(JSONObject jsonObject,String baseDataField){
        return Optional.ofNullable(jsonObject.getJSONObject(baseDataField)).map(baseData-> baseData.getLong("id")).orElse(0L);
    }

    /**
     * Returns null when the field has no nested object or that object has no "number".
     */
    protected String getJsonBaseDataDyNumber(JSONObject jsonObject,String baseDataField){
        return Optional.ofNullable(jsonObject.getJSONObject(baseDataField)).map(baseData-> baseData.getString("number")).orElse(null);
    }

}
