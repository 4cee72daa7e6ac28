/*
 * Writes one RegNearPreDate row for each warned trial-period record. Each row combines
 * trial-period fields, erManFile card data and the warning level. The level map and the
 * person-to-erManFile id map come from what NearPreRegDateEarlyWarnDataSource stored in the
 * context. Work proceeds in slices of 500 primary keys: each slice's trial periods are reloaded
 * from hrpi_trialperiod, their primary erManFiles are found by person number, and their card
 * fields are read. Each slice's new rows are saved in one call, and records without card data or a
 * level are skipped.
 */
package kd.hr.hdm.business.warn.reg;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnWriteOut;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.service.hrpi.IHRPIService;
import kd.hr.hdm.business.domain.service.hspm.IHSPMService;
import kd.hr.hdm.business.repository.RegNearPreDateRepository;
import kd.hr.hdm.common.reg.enums.RegBusinessStatusEnum;

/**
 * @Description 临近预转正预警写出插件
 */
public class NearPreRegDateEarlyWarnWriteOut implements IEarlyWarnWriteOut {

    private static final Log LOGGER = LogFactory.getLog(NearPreRegDateEarlyWarnWriteOut.class);

    @Override
    public void writeOut(DynamicObjectCollection collection, EarlyWarnContext context) {
        // An empty warning set writes nothing.
        if (collection.isEmpty()) {
            LOGGER.warn("early warn data is empty");
            return;
        }

        String selectProperties = String.join(",", "probation", "probationunit", "preregulardate", "preregulardate", "entrydate", "person", "regstatus");
        // These are the primary keys of the rows the data source kept. They drive the reload by id
        // below.
        List<Object> pkValues = collection.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList());

        Map<Long, String> earlyWarnLevelMap = (Map<Long, String>) context.getCustomData("earlyWarnLevelMap");
        Map<Long, Long> erManFileIdMap = (Map<Long, Long>) context.getCustomData("erManFileIdMap");

        // Without levels no record could pass the per-record check, so the method stops before
        // querying anything.
        if (earlyWarnLevelMap == null || earlyWarnLevelMap.isEmpty()) {
            LOGGER.warn("earlyWarnLevelMap is empty");
            return;
        }

        int batchSize = 500;
        int dataSize = pkValues.size();
        // Slicing matches the data source: 1200 keys give batch 2 and three slices of 500, 500 and
        // 200 keys.
        int batch = dataSize / batchSize;

        for (int i = 0; i < batch + 1; i++) {
            int indexStart = i * batchSize;
            int indexEnd = Math.min(indexStart + batchSize, dataSize);

            LOGGER.info("batchSize:{} i:{} indexStart:{} indexEnd:{}", batchSize, i, indexStart, indexEnd);

            DynamicObject[] trialPeriods = IHRPIService.getInstance().listFieldsFilterInfo(selectProperties,
                    new QFilter("id", "in", pkValues.subList(indexStart, indexEnd)), "hrpi_trialperiod");

            // The person numbers of the reloaded slice select the primary erManFiles below.
            List<String> empNumbers = Arrays.stream(trialPeriods)
                    .map(dy -> dy.getString("person.number"))
                    .collect(Collectors.toList());

            DynamicObject[] erManFileDys = IHSPMService.getInstance().listPrimaryErManFilesByEmpNumber(empNumbers);

            // Only this slice is skipped; the remaining slices still run.
            if (erManFileDys == null || erManFileDys.length == 0) {
                LOGGER.warn("erManFileDys.length == 0");
                continue;
            }

            List<Long> erManFileIds = Arrays.stream(erManFileDys).map(dy -> dy.getLong("id")).collect(Collectors.toList());
            // Card fields come back per erManFile. The lookup below passes the long person id
            // boxed to Long, so an entry is found only when its map key equals that Long.
            Map<Object, Map<String, Object>> erManFileMap = IHSPMService.getInstance().getCardFieldByErManFileIds(erManFileIds, "person_id");

            if (erManFileMap == null || erManFileMap.isEmpty()) {
                LOGGER.warn("erManFileMap is empty");
                continue;
            }

            RegNearPreDateRepository repository = RegNearPreDateRepository.getRepository();
            DynamicObjectCollection regNearPreDatePeronList = new DynamicObjectCollection();
            Arrays.stream(trialPeriods).forEach(trialPeriod -> {
                // The empty object is created before the checks, so a skipped record just discards
                // it.
                DynamicObject dy = repository.generateEmptyDynamicObject();

                long personId = trialPeriod.getLong("person.id");
                String personNumber = trialPeriod.getString("person.number");
                LOGGER.info("trialPeriodId:{} personId:{} personNumber:{}", trialPeriod.getLong("id"), personId, personNumber);

                // Returning from the lambda skips only this record; forEach goes on with the next
                // one.
                Map<String, Object> erManFile = erManFileMap.get(personId);
                if (HRObjectUtils.isEmpty(erManFile)) {
                    LOGGER.warn("{} erManFile is empty", personNumber);
                    return;
                }

                // A person missing from erManFileIdMap gives a null id. That finds no level, so
                // the record is skipped.
                Long erManFileId = erManFileIdMap.get(personId);
                String earlyWarnLevel = earlyWarnLevelMap.get(erManFileId);
                if (HRStringUtils.isEmpty(earlyWarnLevel)) {
                    LOGGER.warn("{} earlyWarnLevel is empty", personNumber);
                    return;
                }

                // Adding before the fields are set is fine, because the list holds the same object
                // that is filled in below.
                regNearPreDatePeronList.add(dy);

                dy.set("earlywarnlevel", earlyWarnLevel);

                // The row's id is its erManFile id, the same value stored in ermainfile.
                dy.set("id", erManFileId);

                dy.set("ermainfile", erManFileId);
                dy.set("person", personId);
                dy.set("name", trialPeriod.getString("person.name"));
                dy.set("number", personNumber);
                // Organisation fields are copied from the card data by their "_id" keys. A key
                // absent from the card map sets null.
                dy.set("empgroup", erManFile.get("empgroup_id"));
                dy.set("affiliateadminorg", erManFile.get("affiliateadminorg_id"));
                dy.set("org", erManFile.get("org_id"));
                dy.set("company", erManFile.get("company_id"));
                dy.set("position", erManFile.get("position_id"));
                dy.set("job", erManFile.get("job_id"));
                dy.set("adminorg", erManFile.get("adminorg_id"));
                dy.set("stdposition", erManFile.get("stdposition_id"));

                dy.set("probation", trialPeriod.get("probation"));
                dy.set("probationunit", trialPeriod.get("probationunit"));
                dy.set("preregulardate", trialPeriod.get("preregulardate"));
                String regStatus = trialPeriod.getString("regstatus");
                // An empty regstatus on the trial period defaults to the WAIT_REG code.
                dy.set("regstatus", HRStringUtils.isEmpty(regStatus) ? RegBusinessStatusEnum.WAIT_REG.getCode() : regStatus);
                dy.set("entrydate", trialPeriod.get("entrydate"));
            });

            int size = regNearPreDatePeronList.size();
            LOGGER.info("regNearPreDatePeronList size:{}", size);
            // Each slice saves its own rows, so rows from earlier slices stay saved even when a
            // later slice is skipped.
            if (size > 0) {
                repository.save(regNearPreDatePeronList);
            }
        }
    }
}
