/*
 * Marks the regularization process of every warned person as overdue. It takes the person ids from
 * the context's warn data and loads the matching process records with only the person and
 * isoverdue fields. It then sets isoverdue to true on each record and writes them all back in a
 * single update. Each empty step logs a message and returns without writing anything.
 */
package kd.hr.hdm.business.warn.reg;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnWriteOut;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hdm.business.repository.RegProcessRepository;

/**
 * @Description 到期未转正预警写出插件
 */
public class DueRegEarlyWarnWriteOut implements IEarlyWarnWriteOut {

    private static final Log LOGGER = LogFactory.getLog(DueRegEarlyWarnWriteOut.class);

    @Override
    public void writeOut(DynamicObjectCollection dynamicObjectCollection, EarlyWarnContext context) {

        // The rows come from the context's warn data list; the collection argument is not used.
        DynamicObjectCollection warnDataList = context.getWarnDataList();
        if (CollectionUtils.isEmpty(warnDataList)) {
            LOGGER.warn("warnDataList is empty");
            return;
        }

        List<Long> personIds = warnDataList.stream().map(warnData -> warnData.getLong("person.id")).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(personIds)) {
            LOGGER.error("personIds is empty");
            return;
        }

        LOGGER.info("personIds:{}", JSON.toJSONString(personIds));

        RegProcessRepository repository = RegProcessRepository.getRepository();
        // Only "person" and "isoverdue" are selected for the loaded process records.
        Map<Long, DynamicObject> regProcessMap = repository.queryByPersonIds(personIds, new String[]{"person", "isoverdue"});

        if (regProcessMap.size() == 0) {
            LOGGER.warn("regProcessMap is empty");
            return;
        }

        // Every returned record is set to true, whether or not it was already overdue, and all of
        // them go to one update call.
        regProcessMap.values().forEach(dy -> dy.set("isoverdue", true));
        repository.update(regProcessMap.values().toArray(new DynamicObject[]{}));
    }
}
