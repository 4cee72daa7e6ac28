/*
 * Returns the user ids that receive the warning for one record. It reads the map that
 * DueRegEarlyWarnDataSource.getData stores in the warning context under "receiverMap", which is
 * keyed by person number, and copies out the set for the record's person.
 */
package kd.hr.hdm.business.warn.reg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnCustomReceiver;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * @Description 到期未转正预警自定义接收人
 */
public class DueRegEarlyWarnCustomReceive implements IEarlyWarnCustomReceiver {

    private static final Log LOGGER = LogFactory.getLog(DueRegEarlyWarnCustomReceive.class);

    @Override
    public List<Long> getReceiverIds(EarlyWarnContext earlyWarnContext, DynamicObject[] dynamicObjects) {
        LOGGER.info("DueRegEarlyWarnCustomReceive.getReceiverIds start");

        List<Long> userIds = new ArrayList<>();
        // With no records the list stays empty. Only the first record's person number is read; any
        // later records in the array are ignored.
        if (dynamicObjects.length > 0) {
            Map<String, Set<Long>> receiverUserIdMap = (Map<String, Set<Long>>) earlyWarnContext.getCustomData("receiverMap");
            String number = dynamicObjects[0].getString("person.number");
            Set<Long> receiverUserIdSet = receiverUserIdMap.get(number);
            // A person with no entry in the map gets an empty receiver list rather than an error.
            if (receiverUserIdSet != null) {
                userIds.addAll(receiverUserIdSet);
            }

            LOGGER.info("DueRegEarlyWarnCustomReceive.getReceiverIds userIds:{}", userIds);
        }

        return userIds;
    }
}
