/*
 * Adapts probation-confirmation bills to the HPFS change template. It reloads bills through
 * RegApplyRepository, fills fixed change-type fields before the change runs, and saves bills to
 * hdm_regbasebill. It also gives subclasses a helper that turns change records of trial-period
 * entities into person parameters. getInstance returns one shared instance.
 */
package kd.hr.hdm.business.reg;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.common.HPFSTemplatePropertyHandler;
import kd.hr.hdm.business.repository.RegApplyRepository;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.hpfs.business.perchg.executor.model.ChgRecordEntryDto;

public class RegBaseHPFSTemplateHandler extends HPFSTemplatePropertyHandler {
    private static final RegBaseHPFSTemplateHandler handler = new RegBaseHPFSTemplateHandler();

    /**
     * Trial-period entity numbers that subclasses can pass to setPersonParams.
     */
    protected static final String[] entityNumbers = new String[] { "hrpi_trialperiod",
            "hrpi_trialperiodrst" };

    public static RegBaseHPFSTemplateHandler getInstance() {
        return handler;
    }

    @Override
    protected DynamicObject[] resetBills(DynamicObject[] bills) {
        // Bills are reloaded by id from the repository, so the returned objects carry the stored
        // fields rather than only those passed in. The ids go into a set, so a repeated bill loads
        // once.
        Set<Long> billIds = Arrays.stream(bills).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
        return RegApplyRepository.getRepository().loadDynamicObjectArray(new QFilter("id", "in", billIds).toArray());
    }

    @Override
    public void setPreProperty(DynamicObject bill) {
        bill.set("b_ermanfile", bill.get("ermanfile"));
        bill.set("ba_e_chgtype", null);
        bill.set("bb_d_chgtype", "4");
        bill.set("ba_d_chgtype", null);
        bill.set("bb_p_chgtype", "4");
        bill.set("ba_p_chgtype", null);
    }

    @Override
    public void setBillProperty(DynamicObject dy) {
    }

    @Override
    public void saveEntryFields(DynamicObject[] dys) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hdm_regbasebill");
        helper.save(dys);
    }

    @Override
    public void buildCustomPersonParams(List<PerChgBizInfoNew> perChgBizInfoNews, DynamicObject[] bills) {
    }

    /**
     * For each entity number, puts that entity's change-record data objects into a collection
     * typed by the entity's metadata. It then appends a map holding that collection under hisDyns
     * to the person params' data list, which is changed in place. Each entity number must have an
     * entry in getEntityRecord.
     */
    protected void setPersonParams(PerChgBizInfoNew perChgBizInfoNew, String[] entityNumbers) {
        List<Map<String, Object>> data = (List<Map<String, Object>>) perChgBizInfoNew.getPersonParams().get("data");

        Map<String, List<ChgRecordEntryDto>> entityRecordMap = perChgBizInfoNew.getEntityRecord();

        Arrays.stream(entityNumbers).forEach(entityNumber -> {

            List<ChgRecordEntryDto> chgRecordEntryList = entityRecordMap.get(entityNumber);

            Map<String, Object> map = Maps.newHashMapWithExpectedSize(chgRecordEntryList.size());

            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
            DynamicObjectCollection dynamicObjects = new DynamicObjectCollection(dataEntityType, null);
            chgRecordEntryList.forEach(chgRecordEntry -> {
                dynamicObjects.add(chgRecordEntry.getDataDy());
            });
            map.put("hisDyns", dynamicObjects);
            data.add(map);
        });
    }
}
