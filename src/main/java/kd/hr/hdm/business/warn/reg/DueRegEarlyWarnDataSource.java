/*
 * Runs the default bill query for the warning and returns its rows unchanged. It then computes the
 * receivers for all those rows in one batch call. The result is stored in the context under
 * "receiverMap", where DueRegEarlyWarnCustomReceive looks it up for each record.
 */
package kd.hr.hdm.business.warn.reg;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.earlywarn.impl.DefaultEarlyWarnBillDataSource;
import kd.hr.hdm.business.reg.domain.service.earlywarn.IRegEarlyWarnService;

/**
 * @Description 到期未转正预警数据源插件
 */
public class DueRegEarlyWarnDataSource extends DefaultEarlyWarnBillDataSource {

    private static final Log LOGGER = LogFactory.getLog(DueRegEarlyWarnDataSource.class);

    @Override
    public DynamicObjectCollection getData(String dataSource, List<QFilter> filterList, EarlyWarnContext context) {
        LOGGER.info("DueRegEarlyWarnDataSource.getData start");

        DynamicObjectCollection collection = super.getData(dataSource, filterList, context);

        // On an empty result no receiver map is stored, so the context has no "receiverMap" entry
        // for this run.
        if (collection.isEmpty()) {
            LOGGER.warn("collection is empty");
            return collection;
        }

        // The near-date data source passes all four flags as true, while this call passes the last
        // two as false.
        Map<String, Set<Long>> receiverUserIdMap = IRegEarlyWarnService.getInstance().batchGetReceiver(collection, true, true, false, false);

        context.putCustomData("receiverMap", receiverUserIdMap);

        LOGGER.info("DueRegEarlyWarnDataSource.getData end");

        return collection;
    }
}
