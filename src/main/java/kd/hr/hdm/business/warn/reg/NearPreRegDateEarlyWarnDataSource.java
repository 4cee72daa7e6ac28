/*
 * Builds the row set for the warning and rebuilds the state that the other plugins read. It clears
 * the stored RegNearPreDate rows and runs the default bill query for trial-period rows. It then
 * keeps only rows whose person has a primary erManFile for which the rule engine returns a level.
 * The levels, keyed by erManFile id, and a person-to-erManFile id map are stored in the context
 * for NearPreRegDateEarlyWarnWriteOut. The receivers are stored under "receiverMap" for
 * NearPreRegDateEarlyWarnCustomReceive.
 */
package kd.hr.hdm.business.warn.reg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.earlywarn.impl.DefaultEarlyWarnBillDataSource;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hdm.business.domain.service.hrpi.IHRPIService;
import kd.hr.hdm.business.reg.domain.service.common.IRuleEngineService;
import kd.hr.hdm.business.reg.domain.service.earlywarn.IRegEarlyWarnService;
import kd.hr.hdm.business.repository.RegNearPreDateRepository;

/**
 * @Description 临近预转正预警数据源插件
 */
public class NearPreRegDateEarlyWarnDataSource extends DefaultEarlyWarnBillDataSource {

    private static final Log LOGGER = LogFactory.getLog(NearPreRegDateEarlyWarnDataSource.class);

    @Override
    public DynamicObjectCollection getData(String dataSource, List<QFilter> filterList, EarlyWarnContext context) {
        LOGGER.info("NearPreRegDateEarlyWarnDataSource.getData start");

        // 1. 删除数据
        RegNearPreDateRepository repository = RegNearPreDateRepository.getRepository();
        // The filter id != 0 matches every stored row, so the table is emptied on each run before
        // anything is queried. If the query then returns nothing, the table stays empty.
        int deleteCount = repository.deleteByFilter(new QFilter[]{new QFilter("id", "!=", 0L)});
        LOGGER.info("NearPreRegDateEarlyWarnDataSource.getData deleteCount:{}", deleteCount);

        // 2. 获取试用期记录
        DynamicObjectCollection trailPeriodCollection = super.getData(dataSource, filterList, context);

        if (trailPeriodCollection.isEmpty()) {
            LOGGER.warn("trailPeriodCollection is empty");
            return trailPeriodCollection;
        }

        // 3. 预警规则引擎过滤
        DynamicObjectCollection collection = new DynamicObjectCollection();
        // Starts empty and is filled in place by ruleEngineFilterHandler, together with
        // collection.
        Map<Long, Long> erManFileIdMap = new HashMap<>(trailPeriodCollection.size());
        Map<Long, String> earlyWarnLevelMap = ruleEngineFilterHandler(trailPeriodCollection, collection, erManFileIdMap);
        // The write-out reads both maps back by these exact keys.
        context.putCustomData("earlyWarnLevelMap", earlyWarnLevelMap);
        context.putCustomData("erManFileIdMap", erManFileIdMap);

        // 4. 获取接收人ID
        Map<String, Set<Long>> receiverUserIdMap = IRegEarlyWarnService.getInstance()
                .batchGetReceiver(collection, true, true, true, true);

        // Receivers are computed from the filtered rows only, so rows dropped by the rule engine
        // get no receiver entry.
        context.putCustomData("receiverMap", receiverUserIdMap);

        LOGGER.info("NearPreRegDateEarlyWarnDataSource.getData end");

        // The filtered collection, not the raw query result, becomes the warning data.
        return collection;
    }

    /**
     * Works through the rows in slices of 500 and returns the rule-engine levels keyed by
     * erManFile id. As side effects it adds the kept rows to collection and adds
     * person-id-to-erManFile-id pairs to erManFileIdMap.
     */
    private Map<Long, String> ruleEngineFilterHandler(DynamicObjectCollection trialPeriodCollection,
                                                      DynamicObjectCollection collection,
                                                      Map<Long, Long> erManFileIdMap) {

        int batchSize = 500;
        int dataSize = trialPeriodCollection.size();
        Map<Long, String> earlyWarnLevelMap = new HashMap<>(dataSize);
        // Example: 1200 rows give batch 2, so the loop runs three slices: 0 to 500, 500 to 1000
        // and 1000 to 1200.
        int batch = dataSize / batchSize;

        for (int i = 0; i < batch + 1; i++) {
            int indexStart = i * batchSize;
            int indexEnd = Math.min(indexStart + batchSize, dataSize);

            LOGGER.info("batchSize:{} i:{} indexStart:{} indexEnd:{}", batchSize, i, indexStart, indexEnd);

            List<DynamicObject> trialPeriods = trialPeriodCollection.subList(indexStart, indexEnd);
            // Rows whose person is empty are left out of the erManFile lookup.
            List<Long> personIds = trialPeriods.stream()
                    .filter(dy -> !HRObjectUtils.isEmpty(dy.get("person")))
                    .map(dy -> dy.getLong("person.id"))
                    .collect(Collectors.toList());

            Map<Long, DynamicObject> erManFileDyMap = IHRPIService.getInstance().queryPrimaryErManFileByPersonIds(new String[]{"id", "org", "person"}, personIds);

            // Only this slice is skipped; the remaining slices still run.
            if (erManFileDyMap.isEmpty()) {
                LOGGER.warn("erManFileDyMap is empty");
                continue;
            }

            // The engine is called once per slice with that slice's erManFiles. Its result keys
            // are erManFile ids, since they are matched against each file's id below.
            Map<Long, String> resultMap = IRuleEngineService.getInstance()
                    .batchCallRegNearPreDateRuleEngine(new ArrayList<>(erManFileDyMap.values()));

            earlyWarnLevelMap.putAll(resultMap);

            // Only files that the engine returned a level for become entries. If two files share a
            // person id, the later one wins.
            Map<Long, Long> personErManFileIdMap = erManFileDyMap.values().stream()
                    .filter(dy -> resultMap.containsKey(dy.getLong("id")))
                    .collect(Collectors.toMap(
                            dy -> dy.getLong("person.id"),
                            dy -> dy.getLong("id"),
                            (v1, v2) -> v2));

            erManFileIdMap.putAll(personErManFileIdMap);
            // A trial-period row is kept only when its person id maps to a file that got a level.
            // Rows without a file, or whose file got no level, drop out of the warning.
            collection.addAll(trialPeriods.stream()
                    .filter(trialPeriod -> personErManFileIdMap.containsKey(trialPeriod.getLong("person.id")))
                    .collect(Collectors.toList()));
        }

        return earlyWarnLevelMap;
    }
}
